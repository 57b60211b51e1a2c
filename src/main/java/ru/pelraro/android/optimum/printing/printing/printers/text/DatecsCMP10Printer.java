/*
 * Text-mode driver that rewrites Unicode box-drawing characters to ASCII, lets the base class pull
 * barcodes out of the text, and sends what remains as one SendText command, pausing 100 ms after
 * each send. prepare fixes 32 characters per line and 1000 lines per page, connects, and marks the
 * printer prepared. Barcodes are not printed; the attempt is only logged.
 */
package ru.pelraro.android.optimum.printing.printing.printers.text;

import java.io.IOException;

import ru.pelraro.android.optimum.printing.log.Logger;
import ru.pelraro.android.optimum.printing.printing.connection.IConnection;
import ru.pelraro.android.optimum.printing.printing.object.Barcode;
import ru.pelraro.android.optimum.printing.printing.printers.PaperType;
import ru.pelraro.android.optimum.printing.printing.printers.text.datecscmp10.Command;
import ru.pelraro.android.optimum.printing.printing.printers.text.datecscmp10.Commands;
import ru.pelraro.android.optimum.printing.printing.printers.text.datecscmp10.InvalidParameters;
import ru.pelraro.android.optimum.printing.printing.printers.text.datecscmp10.Parameter;

public class DatecsCMP10Printer extends PrinterText
{
	public static final char COLUMN_DELIMETER = '\u2502'; 
	public static final char ROW_DELIMETER = '\u2500'; 
	public static final char PLUS = '+'; 
	
	/**
	 * Box-drawing junctions and corners, each printed as PLUS.
	 */
	char[] unsupported = {
			'\u253c',
			'\u2524',
			'\u251c',
			'\u252c',
			'\u2534',
			'\u250c',
			'\u2510',
			'\u2514',
			'\u2518'
	}; 
	

	@Override
	public void printText(String text) 
	{
		try 
		{
			if (text != null)
			{
				for (int i = 0; i < unsupported.length; i++)
				{
					// Junctions become '+' first, then the remaining vertical and horizontal lines
					// become '|' and '-', so a drawn table keeps its columns aligned.
					text = text.replace(unsupported[i], PLUS);
				}
				text = text.replace(COLUMN_DELIMETER, '|');
				text = text.replace(ROW_DELIMETER, '-');
			}
			
			text = handleBarcode(text);
			
			sendDirect(Command.create(Commands.SendText, new Parameter[] {
							Parameter.create(Parameter.Type.String, text) }).getData());
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException ex)
			{}
		} 
		catch (InvalidParameters e) 
		{
			Logger.error("Datecs CMP 10", "Could not print text: " + e.getMessage());
			throw new RuntimeException(e);
		}
	}
	

	@Override
	public void prepare(IConnection connection) throws IOException 
	{
		super.prepare(connection);
		_lineWidth = 32;
		_linesPerPage = 1000;
		_connection.connect();
		_prepared = true;
	}
	

	@Override
	public void setPaperType(PaperType type)  throws IllegalStateException 
	{
	}


	@Override
	protected void printBarcode(Barcode barcode)
	{
		Logger.error("Datecs CMP 10", "Could not print Barcode. Operation is not supported.");
	}
}
