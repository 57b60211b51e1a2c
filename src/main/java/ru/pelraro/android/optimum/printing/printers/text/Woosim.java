/*
 * Prepares the printer as the CMP 30 driver does, then sends an initialize command, switches text
 * encoding to CP855 and sends further parameter bytes.
 */
package ru.pelraro.android.optimum.printing.printers.text;

import java.io.IOException;

import ru.pelraro.android.optimum.printing.connection.IConnection;
import ru.pelraro.android.optimum.printing.utils.Utils;

/**
 * Driver for Woosim  Printer.
 */
public class Woosim extends DatecsCMP30Printer {

	private static final byte[] INITIALIZE = { 0x1B, 0x40 };
	private static final byte[] PARAMS = { 0x1B, 0x74, 0x10, 0x1B, 0x21, 0x01 };

	public Woosim() {
	}

	@Override
	public void prepare(IConnection connection) throws IOException {

		super.prepare(connection);
		sendDirect(INITIALIZE);
		// From here on, printed lines are encoded in CP855 instead of cp-1251.
		setCodePage(Utils.CodePage.CP855);
		sendDirect(PARAMS);
	}
}
