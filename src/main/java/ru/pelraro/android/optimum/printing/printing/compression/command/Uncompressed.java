/*
 * Literal command: high bit clear, offset up to 15, count up to 7.
 */
package ru.pelraro.android.optimum.printing.printing.compression.command;

public class Uncompressed extends CommandByte {

    public Uncompressed() {
        super(0x00, 0xF << 3, 0x07, 3);
    }
}
