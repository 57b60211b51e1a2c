/*
 * Printer command codes; each value is the byte Command.create writes into the command position.
 */
package ru.pelraro.android.optimum.printing.printers.datecscmp10;

public enum Commands {
	Reboot(0xF3), GetInfo(0x80), OpenFreeText(0x60), SendText(0x61);

	public final int command;

	Commands(int command) {
		this.command = command;
	}

}
