/*
 * Sends each text line to the printer as a SendText command. Characters in the unsupported list
 * become '+', the column and row delimiters become '|' and '-', and barcodes are removed from the
 * line first. prepare fixes the layout at 32 characters per line and 1000 lines per page, then
 * connects. printBarcode only logs an error, so barcode markup is dropped from the output.
 */
package ru.pelraro.android.optimum.printing.printers.text;

import java.io.IOException;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.printing.connection.IConnection;
import ru.pelraro.android.optimum.printing.object.Barcode;
import ru.pelraro.android.optimum.printing.printers.PaperType;
import ru.pelraro.android.optimum.printing.printers.text.datecscmp10.Command;
import ru.pelraro.android.optimum.printing.printers.text.datecscmp10.Commands;
import ru.pelraro.android.optimum.printing.printers.text.datecscmp10.InvalidParameters;
import ru.pelraro.android.optimum.printing.printers.text.datecscmp10.Parameter;

/**
 * Driver for Datecs CMP 10 Printer.
 */
public class DatecsCMP10Printer extends PrinterText {

	public static final char COLUMN_DELIMETER = 9474;
	public static final char ROW_DELIMETER = 9472;
	public static final char PLUS = '+';
	
	public DatecsCMP10Printer() {
	}
	
	char[] unsupported = { 9532, 9508, 9500, 9516, 9524, 9484, 9488, 9492, 9496 };

	@Override
	public void printText(String lineText) {
		try 
		{
			final String str;
			
			if (null != lineText) 
			{
				for (int i = 0; i < unsupported.length; i++)
					lineText = lineText.replace(unsupported[i], PLUS);

				lineText = lineText.replace(COLUMN_DELIMETER,'|');
				lineText = lineText.replace(ROW_DELIMETER,'-');
			}
			
			// A null line skips the replacements and is passed on unchanged.
			str = handleBarcode(lineText);

			final Command cmp = Command.create(Commands.SendText,
					new Parameter[] {
							Parameter.create(Parameter.Type.String,
									str)
					});

			sendDirect(cmp.getData());
			// An interrupt only ends the 100 ms pause early; the line has already been sent.
			try {
				// pause after sending the line
				Thread.sleep(100);
			} catch (InterruptedException iex) {
				;
			}
			
		} catch (InvalidParameters iex) {
			throw new RuntimeException(iex);
		} 
	}
	
	@Override
	public void prepare(IConnection connection) throws IOException {
		
		super.prepare(connection);
		
		_lineWidth = 32;
		_linesPerPage = 1000;

		_connection.connect();

		_prepared = true;
	}

	@Override
	public void setPaperType(PaperType paperType) throws IllegalStateException {
		// не на всех принтерах поддерживается.
	}

	@Override
	protected void printBarcode(Barcode barcode) {
		Logger.error("Datecs CMP 10", "Could not print Barcode. Operation is not supported.");
	}
}
