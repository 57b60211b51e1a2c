package ru.pelraro.android.optimum.printing.utils;

import ru.pelraro.android.optimum.common.log.Logger;

/**
 * Buffer to write bytes. Used in printing operations and other features
 *
 */
public class ByteBuffer {

	/**
	 * Initial size of buffer
	 */
	public static final int INITIAL_SIZE = 2048;
					
	/**
	 * Multiply for Overflow increase 
	 */
	public static final double OVERFLOW_MULTIPLY = 1.5;	
	
	/**
	 * Flag defines that byte buffer increases size in overflow situation.
	 * if true size will increased with OVERFLOW_MULTIPLY times everytime
	 * else
	 * size will increased on minimum size need to push new data
	 */
	private boolean _overflowIncrease = false;
	
	/**
	 * Number of bytes written to buffer
	 */
	int _length = 0;
	
	/**
	 * Bytes array 
	 */
	byte[] _bytes = null;
		
	/**
	 * Construct ByteBuffer with size and with or without increase in overflow situation
	 * 
	 * @param initSize			Initial size of buffer 
	 * @param overflowIncrease	Defines behavior with overflow increase
	 */
	public ByteBuffer(int initSize, boolean overflowIncrease) {
		_bytes = new byte[initSize];
		_overflowIncrease = overflowIncrease;
	}	
	
	/**
	 * Construct ByteBuffer with default size and without increase in overflow situation
	 */
	public ByteBuffer() {
		this(INITIAL_SIZE);
	}
	
	/**
	 * Construct ByteBuffer with specified size and without increase in overflow situation
	 * 
	 * @param initSize		Initial size of buffer
	 */
	public ByteBuffer(int initSize) {
		this(initSize, false);
	}
	
	private static byte[] convert(Byte[] source)
	{
		byte[] bytes = null;
		if (source != null) {
			bytes = new byte[source.length];
			for (int i = 0; i < source.length; i++) {
				// A null element in the source array throws NullPointerException during unboxing.
				bytes[i] = source[i].byteValue();
			}
		}
		return bytes;
	}
	
	public void write(Byte one) {
		// Unboxing a null Byte here throws NullPointerException.
		byte[] bytes = {one};
		write(bytes, 1);
	}
	
	public void write(byte one) {
		byte[] bytes = {one};
		write(bytes, 1);
	}
		
	/**
	 * Function writes array of bytes to buffer. Null array is ignored
	 * 
	 * @param one		array of bytes.
	 *
	 */
	public void write(Byte[] one) {
		if (one != null) {
			byte[] b = convert(one);
			write(b, b.length);
		}
	}
	
	/**
	 * Function writes array of bytes to buffer
	 * 
	 * @param one			bytes to write
	 */
	public void write(byte[] one) {
		// A null array throws NullPointerException here, unlike the Byte[] overload which ignores
		// null.
		write(one, one.length);
	}
	
	
	/**
	 * Function writes array of bytes to buffer. Function requirement lenght param so you can
	 * push to buffer only part of the byte array
	 * 
	 * @param one		array of bytes.
	 * @param lenght	amount of bytes to write
	 */
	public void write(byte[] one, int lenght) {
			
		// Checked only when assertions are enabled; otherwise an oversized lenght fails in the
		// paths that copy lenght bytes without capping.
		assert one.length >= lenght : "ByteBuffer.write(byte[] one, int lenght); Length can not be bigger than one's lenght";
				
		// Reached only when no array is held; the buffer is rebuilt with exactly
		// the incoming bytes.
		if (_bytes == null) {
			_bytes = new byte[lenght];
			for (int i = 0; i < lenght; i++) {
				_bytes[i] = one[i];
			}
			_length = lenght;
		} else if (_bytes.length - _length < lenght) {
			byte[] tmps = null;
			if (_overflowIncrease) {
				// Grows to 1.5 times the old size plus the incoming length, e.g. 2048 + 100 gives
				// 3222 bytes, so later writes need fewer reallocations.
				tmps = new byte[(int)((_bytes.length+lenght) * OVERFLOW_MULTIPLY)];	
				Logger.info("ByteBuffer", 
                    "Size of ByteBuffer increased to %d with Overflow increase with multiple %s", 
                    tmps.length, OVERFLOW_MULTIPLY);
			} else {
				// Grows to the old size plus the incoming length, so the next write that does not
				// fit reallocates again.
				tmps = new byte[_bytes.length+lenght];
				Logger.info("ByteBuffer", 
                    "Size of ByteBuffer increased to %d without Overflow increase", tmps.length);
			}				
			for (int i = 0; i < _length; i++) {
				tmps[i] = _bytes[i];
			}	
			// Caps the copy at the source length so a lenght larger than the array cannot read
			// past its end when assertions are off.
			int oneSize = Math.min(lenght, one.length);
			for (int i = _length; i < tmps.length && i-_length < oneSize; i++) {
				tmps[i] = one[i-_length];
			}
			_bytes = tmps;
			_length += oneSize;			
		} else {
			for (int i = 0; i < lenght; i++) {
				_bytes[_length+i] = one[i];
			}
			_length += lenght;
		}		
	}	

    /**
     * Get array of bytes contains in buffer
     * 
     * @return bytes buffer
     */
	public byte[] getBytes() {
        byte[] res;
        if (_bytes == null) {
            // With no array held a single zero byte is returned, not an empty array.
            res = new byte[] {0};
        } else if (_length == _bytes.length) {
            // When full the internal array itself is returned and the buffer keeps using it, so
            // later writes can change the returned bytes.
            res = _bytes;
        } else {
            res = new byte[_length];
            for (int i = 0; i < _length && i < _bytes.length; i++) {
                res[i] = _bytes[i];
            }
            // Once the trimmed copy is made the buffer keeps it as its internal array, so the
            // written bytes are kept and the next write grows from them.
            _bytes = res;
        }
        return res;
	}

    /**
     * Get number of bytes written to buffer
     * 
     * @return number of bytes written
     */
	public int getLenght() {
		return _length;
	}
}
