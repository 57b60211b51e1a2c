package ru.pelraro.optimum.cache;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Fixed-size bit storage. Capacity is rounded up to a multiple of 8; bit 0 is kept in the last byte.
 */
public class BitArray {
    private final byte[] bits;

    BitArray(int size) {
        if (size < 0) throw new NegativeArraySizeException(Integer.toString(size));
        // Rounds up to whole bytes; for example, 10 bits take 2 bytes.
        bits = new byte[(size + 7) / 8];
    }

    /**
     * Get bit value
     *
     * @param index index of bit; indexes beyond capacity read as unset
     * @return value
     */
    public boolean get(int index) {
        if (index < 0) throw new IndexOutOfBoundsException("index < 0: " + index);
        int aIndex = index >>> 3;
        byte[] bits = this.bits;
        if (aIndex >= bits.length) return false;
        // Bit 0 lives in the lowest bit of the last byte, so the bytes read as one big-endian
        // number.
        return (bits[bits.length - aIndex - 1] & (1 << (index & 0x7))) != 0;
    }

    /**
     * Set bit value
     *
     * @param index index of bit in range of [0..capacity)
     */
    public void set(int index) {
        int aIndex = index >>> 3;
        // Unlike get, writes beyond capacity or at negative indexes throw instead of being
        // ignored.
        if (index < 0 || aIndex >= bits.length) {
            throw new IndexOutOfBoundsException("index < 0 or index >= array capacity");
        }
        bits[bits.length - aIndex - 1] |= 1 << (index & 0x7);
    }

    /**
     * Get capacity in bits (multiple of 8)
     *
     * @return capacity in bits
     */
    public int size() {
        return bits.length * 8;
    }

    void clear() {
        Arrays.fill(bits, (byte) 0);
    }

    void writeTo(DataOutput out) throws IOException {
        // Writes the raw bytes only; the reader must know the capacity beforehand to read them
        // back.
        out.write(bits, 0, bits.length);
    }

    void readFrom(DataInput in) throws IOException {
        in.readFully(bits);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(size());
        // Prints the highest bit first, matching the big-endian byte layout.
        for (int i = size(); --i >= 0; ) {
            sb.append(get(i) ? '1' : '0');
        }
        return sb.toString();
    }

}
