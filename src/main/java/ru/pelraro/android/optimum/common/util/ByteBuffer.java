/*
 * A growable byte array. _bytes is the capacity, _length counts the bytes written, and each write
 * appends at _length, reallocating when the data does not fit. getBytes returns exactly the
 * written bytes. clear drops the array, so the next write allocates a new one.
 */
package ru.pelraro.android.optimum.common.util;

import androidx.annotation.NonNull;

public class ByteBuffer {
    public final static int INITIAL_SIZE = 2 * 1024;
    public final static double OVERFLOW_MULTIPLY = 1.5;

    public ByteBuffer(int totalSize, boolean overflowIncrease) { 
        _bytes = new byte[totalSize]; 
        _overflowIncrease = overflowIncrease;
    }
    public ByteBuffer(int totalSize)    { this(totalSize, false); }
    public ByteBuffer()                 { this(INITIAL_SIZE); }

    private static byte[] convert(Byte[] src) {
        byte[] retval = null;
        if (src != null) {
            retval = new byte[src.length];
            for (int idx = 0; idx < src.length; idx++) {
                retval[idx] = src[idx];
            }
        }
        return retval;
    }

    public void write(Byte ch) { write(new byte[] {ch}, 1); }
    public void write(byte ch) { write(new byte[] {ch}, 1); }
    public void write(Byte[] data) { if (data != null) { byte[] c = convert(data); write(c, c.length); } }
    public void write(byte[] data) { write(data, data.length); }

    /**
     * Copies the first size bytes of data, so size must not exceed data.length.
     */
    public void write(byte[] data, int size) {
        if (_bytes == null) {
            // After clear, the array is rebuilt at exactly size with no spare room.
            _bytes  = new byte[size];
            for (int i = 0; i < size; i++) {
                _bytes[i] = data[i];
            }
            _length = size;
        } else if (_bytes.length - _length < size) {
            byte[] newBuffer;
            if (_overflowIncrease == true)
                newBuffer= new byte[(int)((_bytes.length + size) * OVERFLOW_MULTIPLY)];
            else
                newBuffer= new byte[_bytes.length + size];

            for (int i = 0; i < _length; i++) {
                newBuffer[i] = _bytes[i];
            }
            int dataSize = size;
            for (int i = _length; i < newBuffer.length && i - _length < dataSize; i++) {
                newBuffer[i] = data[i - _length];
            }
            _bytes = newBuffer;
            _length += dataSize;
        } else {
            for (int i = 0; i < size; i++) {
                _bytes[_length + i] = data[i];
            }
            _length += size;
        }
    }

    @NonNull
    public byte[] getBytes() {
        if (_bytes == null) {
            return new byte[] {};
        }
        // When the buffer is exactly full, the internal array itself is returned, so changing the
        // result changes the buffer. Otherwise a trimmed copy is returned.
        if (_length == _bytes.length) {
            return _bytes;
        }
        byte[] copy = new byte[_length];
        for (int i = 0; i < _length && i < _bytes.length; i++) {
            copy[i] = _bytes[i];
        }
        return copy;
    }

    public int getLength() {
        return _length;
    }

    public void clear() {
        _length = 0;
        _bytes = null;
    }


    private boolean _overflowIncrease = false;

    int _length = 0;
    byte[] _bytes = null;
}
