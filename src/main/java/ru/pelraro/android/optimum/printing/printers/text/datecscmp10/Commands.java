/*
 * Lists the command codes that Command.create writes into the command byte of each outgoing frame.
 */
package ru.pelraro.android.optimum.printing.printers.text.datecscmp10;

public enum Commands {
    Reboot(0xF3),
    GetInfo(0x80),
    OpenFreeText(0x60),
    SendText(0x61),
    ;
	public final int command;
	
	Commands(int id) {
		this.command = id;
	}	
}
