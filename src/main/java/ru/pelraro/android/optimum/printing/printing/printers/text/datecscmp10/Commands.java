package ru.pelraro.android.optimum.printing.printing.printers.text.datecscmp10;

/**
 * Commands which can be sent to the printer
 * 
 */
public enum Commands
{
	/**
	 * Each constant carries the code byte placed at offset 3 of a Command frame.
	 */
	Reboot(243), GetInfo(128), OpenFreeText(96), SendText(97);

	public final int command;

	private Commands(int cmd)
	{
		this.command = cmd;
	}

};
