/*
 * Serializes primitives, their arrays, booleans and strings into big-endian byte arrays. Array
 * overloads call the single-value overloads and copy each result into a fixed-width slot, so
 * element i lands at offset i times its width. A null array gives an empty byte array instead of
 * an exception. Floats and doubles reuse the int and long encoders through their raw IEEE 754
 * bits. The boolean and String array encoders start with a 4-byte big-endian count, and the String
 * encoder also stores each string's byte length so the payload can be split apart again.
 */
package ru.pelraro.android.optimum.common.util;

import androidx.annotation.NonNull;

public class ConvertToByte {
    @NonNull
    public static byte[] toByte(byte b) {
        return new byte[] { b };
    }

    @NonNull
    public static byte[] toByte(short s) {
        byte[] result = new byte[2];
        // The most significant byte comes first: s = 0x1234 gives {0x12, 0x34}. For -1 both bytes
        // are 0xFF, because the mask keeps only the low eight bits after the sign-extending shift.
        result[0] = (byte) ((s >> 8) & 0xFF);
        result[1] = (byte) ((s >> 0) & 0xFF);
        return result;
    }

    @NonNull
    public static byte[] toByte(short[] sArray) {
        if (sArray == null) return new byte[0];
        byte[] result = new byte[2 * sArray.length];
        for (int i = 0; i < sArray.length; i++) {
            byte[] s = toByte(sArray[i]);
            System.arraycopy(s, 0, result, i * 2, 2);
        }
        return result;
    }

    @NonNull
    public static byte[] toByte(char c) {
        byte[] result = new byte[2];
        // Same big-endian layout as the short overload; char is unsigned, so 'A' (0x0041) gives
        // {0x00, 0x41}.
        result[0] = (byte) ((c >> 8) & 0xFF);
        result[1] = (byte) ((c >> 0) & 0xFF);
        return result;
    }

    @NonNull
    public static byte[] toByte(char[] cArray) {
        if (cArray == null) return new byte[0];
        byte[] result = new byte[2 * cArray.length];
        for (int i = 0; i < cArray.length; i++) {
            byte[] c = toByte(cArray[i]);
            System.arraycopy(c, 0, result, i * 2, 2);
        }
        return result;
    }

    @NonNull
    public static byte[] toByte(int i) {
        byte[] result = new byte[4];
        // Four bytes with the high byte first, so 0x01020304 becomes {1, 2, 3, 4}.
        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) ((i >> 0) & 0xFF);
        return result;
    }

    @NonNull
    public static byte[] toByte(int[] iArray) {
        if (iArray == null) return new byte[0];
        byte[] result = new byte[4 * iArray.length];
        for (int i = 0; i < iArray.length; i++) {
            byte[] intByteArray = toByte(iArray[i]);
            System.arraycopy(intByteArray, 0, result, i * 4, 4);
        }
        return result;
    }

    @NonNull
    public static byte[] toByte(long l) {
        byte[] result = new byte[8];
        // Eight bytes with the high byte first, the int pattern extended to 64 bits.
        result[0] = (byte) ((l >> 56) & 0xFF);
        result[1] = (byte) ((l >> 48) & 0xFF);
        result[2] = (byte) ((l >> 40) & 0xFF);
        result[3] = (byte) ((l >> 32) & 0xFF);
        result[4] = (byte) ((l >> 24) & 0xFF);
        result[5] = (byte) ((l >> 16) & 0xFF);
        result[6] = (byte) ((l >> 8) & 0xFF);
        result[7] = (byte) ((l >> 0) & 0xFF);
        return result;
    }

    @NonNull
    public static byte[] toByte(long[] lArray) {
        if (lArray == null) return new byte[0];
        byte[] result = new byte[8 * lArray.length];
        for (int i = 0; i < lArray.length; i++) {
            byte[] longByteArray = toByte(lArray[i]);
            System.arraycopy(longByteArray, 0, result, i * 8, 8);
        }

        return result;
    }

    @NonNull
    public static byte[] toByte(float f) {
        // Raw bits keep every NaN payload as it is, whereas floatToIntBits collapses NaNs to one
        // pattern; 1.0f encodes as {0x3F, 0x80, 0x00, 0x00}.
        return toByte(Float.floatToRawIntBits(f));
    }

    @NonNull
    public static byte[] toByte(float[] fArray) {
        if (fArray == null) return new byte[0];
        byte[] result = new byte[4 * fArray.length];
        for (int i = 0; i < fArray.length; i++) {
            byte[] floatByteArray = toByte(fArray[i]);
            System.arraycopy(floatByteArray, 0, result, i * 4, 4);
        }
        return result;
    }

    @NonNull
    public static byte[] toByte(double d) {
        // Same approach for double, so 1.0 gives {0x3F, 0xF0, 0, 0, 0, 0, 0, 0}.
        return toByte(Double.doubleToRawLongBits(d));
    }

    @NonNull
    public static byte[] toByte(double[] dArray) {
        if (dArray == null) return new byte[0];
        byte[] result = new byte[8 * dArray.length];
        for (int i = 0; i < dArray.length; i++) {
            byte[] doubleByteArray = toByte(dArray[i]);
            System.arraycopy(doubleByteArray, 0, result, i * 8, 8);
        }
        return result;
    }

    @NonNull
    public static byte[] toByte(boolean bit) {
        // One whole byte per flag, 1 or 0, unlike the array overload, which packs eight flags into
        // each byte.
        return new byte[] { (byte)(bit ? 1 : 0) };
    }

    @NonNull
    public static byte[] toByte(boolean[] bitArray) {
        if (bitArray == null) return new byte[0];

        // currentBit walks from the most significant bit (7) down to 0, and byteN is the output
        // byte being filled, which starts just after the length header.
        int currentBit = 7;
        int byteN = 0;
        int length = bitArray.length;
        byte[] lengthArray = toByte(length);
        // The size is the 4-byte header plus the flag count rounded up to whole bytes, so 10 flags
        // need 4 + 1 + 1 = 6 bytes.
        byte[] result = new byte[lengthArray.length + length / 8 + (length % 8 != 0 ? 1 : 0)];
        System.arraycopy(lengthArray, 0, result, 0, lengthArray.length);
        byteN += lengthArray.length;

        for(int i = 0; i < bitArray.length; i++) {
            // Flags fill each byte from its high bit downward: {true, false, true} makes the first
            // data byte 1010 0000 (0xA0), and unused low bits stay zero.
            result[byteN] |= (bitArray[i] ? 1 : 0) << (currentBit--);
            // Once bit 0 is written, move to the next byte and restart at bit 7.
            if(currentBit < 0) {
                currentBit = 7;
                byteN++;
            }
        }

        return result;
    }

    @NonNull
    public static byte[] toByte(String string) {
        // String.getBytes() with no argument uses the platform default charset, so the byte count
        // can differ from the character count for non-ASCII text.
        return string == null ? new byte[0] : string.getBytes();
    }

    @NonNull
    public static byte[] toByte(String[] stringArray) {
        if (stringArray == null) return new byte[0];
        // The layout is a 4-byte count, then one 4-byte length per string, then the strings' bytes
        // back to back. For example, {"ab", null} takes 4 + 8 + 2 = 14 bytes.
        int offset = 0;
        int resultLength = 0;
        byte[] stringCountArray = toByte(stringArray.length);
        resultLength += stringCountArray.length;

        int[] stringLengthArray = new int[stringArray.length];
        // Reserves four bytes per string for the length table.
        resultLength += (stringLengthArray.length * 4);
        byte[][] stringByteArray = new byte[stringArray.length][];
        for(int i = 0; i < stringArray.length; i++) {
            if(stringArray[i] != null) {
                stringByteArray[i] = toByte(stringArray[i]);
                stringLengthArray[i] = stringByteArray[i].length;
                resultLength += stringByteArray[i].length;
            } else {
                // A null element is stored as length 0 with no bytes, which reads back the same as
                // an empty string.
                stringLengthArray[i] = 0;
                stringByteArray[i] = new byte[] { };
            }

        }
        byte[] result = new byte[resultLength];
        System.arraycopy(stringCountArray, 0, result, offset, 4);
        offset += stringCountArray.length;

        // The int[] overload turns the whole length table into big-endian ints in one pass.
        byte[] stringLengthByteArrayFull = toByte(stringLengthArray);
        System.arraycopy(stringLengthByteArrayFull, 0, result, offset, stringLengthByteArrayFull.length);
        offset += stringLengthByteArrayFull.length;
        for(byte[] str : stringByteArray) {
            System.arraycopy(str, 0, result, offset, str.length);
            offset += str.length;
        }

        return result;
    }
}
