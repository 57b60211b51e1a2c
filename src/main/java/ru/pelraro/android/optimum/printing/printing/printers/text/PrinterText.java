/*
 * Shared base for text printers. It scans a line for barcode markup, hands each barcode found to
 * the subclass's printBarcode in order, and returns the parsed text for the subclass to send. Null
 * text is returned unchanged without parsing.
 */
package ru.pelraro.android.optimum.printing.printing.printers.text;

import java.util.List;

import ru.pelraro.android.optimum.printing.printing.object.Barcode;
import ru.pelraro.android.optimum.printing.printing.object.BarcodeRasterParser;
import ru.pelraro.android.optimum.printing.printing.printers.IPrinterText;
import ru.pelraro.android.optimum.printing.printing.printers.PrinterBase;

public abstract class PrinterText extends PrinterBase implements IPrinterText
{	
	protected String handleBarcode(String text)
	{
		if (text != null)
		{
			Barcode.BarcodeParseResult result = new BarcodeRasterParser(text, null, null).parse();
			List<Barcode> barcodes = result.getBarcodes();

			for (int i = 0; i < barcodes.size(); i++)
			{
				Barcode barcode = barcodes.get(i);
				printBarcode(barcode);
			}
			
			text = result.getParsed();
		}
		return text;
		
	}
	
	/**
	 * Called once per parsed barcode, before the surrounding text is sent.
	 */
	protected abstract void printBarcode(Barcode barcode);
}
