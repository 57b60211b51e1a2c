/*
 * Run command: high bit set, offset up to 3, count up to 31.
 */
package ru.pelraro.android.optimum.printing.printing.compression.command;

public class Compressed extends CommandByte {
    public Compressed() {
        super(0x80, 0x3 << 5, 0x1F, 5);
    }
}
