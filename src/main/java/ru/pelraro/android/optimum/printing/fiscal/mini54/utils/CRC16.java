/*
 * Computes the checksum bit by bit with the reflected polynomial: it shifts right and XORs in
 * 0xA001 whenever the bit shifted out is set.
 */
package ru.pelraro.android.optimum.printing.fiscal.mini54.utils;

/**
 * Checksum of a Mini54 frame: CRC-16 (polynomial 0x8005, reflected as 0xA001, initial value 0)
 * over every byte before the checksum, sent low byte first.
 */
public final class CRC16 {
    private static final int POLYNOMIAL = 0xA001;

    private CRC16() {
    }

    /**
     * @return two bytes: low byte, then high byte of the checksum.
     */
    public static byte[] calculate(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            // The mask stops a negative byte such as 0x80 from sign-extending into the upper bits.
            // For the single byte 0x01 the loop ends at 0xC0C1, returned as C1 C0; empty input
            // gives 00 00.
            crc ^= (b & 0xFF);
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1) != 0)
                    crc = (crc >>> 1) ^ POLYNOMIAL;
                else
                    crc >>>= 1;
            }
        }
        return new byte[] { (byte) (crc & 0xFF), (byte) ((crc >> 8) & 0xFF) };
    }
}
