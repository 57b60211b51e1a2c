/*
 * Variant of the CMP30 driver: after the parent's prepare has selected the font and connected, it
 * sends an initialize command, switches text encoding to CP855, and sends a fixed parameter block.
 */
package ru.pelraro.android.optimum.printing.printing.printers.text;

import java.io.IOException;

import ru.pelraro.android.optimum.printing.PrintUtils;
import ru.pelraro.android.optimum.printing.printing.connection.IConnection;

public class Woosim extends DatecsCMP30Printer
{
	private static final byte [] INITIALIZE = {0x1B, 0x40};
	private static final byte [] PARAMS = {0x1B, 0x74, 0x10, 0x1B, 0x21, 0x01};
	
	@Override
	public void prepare(IConnection connection) throws IOException
	{
		super.prepare(connection);
		sendDirect(INITIALIZE);
		// This only changes how later text is encoded; nothing is sent to the printer.
		setCodePage(PrintUtils.CodePage.CP855);
		sendDirect(PARAMS);
	}

}
