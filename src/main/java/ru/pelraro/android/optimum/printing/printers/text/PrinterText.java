package ru.pelraro.android.optimum.printing.printers.text;

import java.util.List;

import ru.pelraro.android.optimum.printing.object.Barcode;
import ru.pelraro.android.optimum.printing.printers.IPrinterText;
import ru.pelraro.android.optimum.printing.printers.PrinterBase;

/**
 * Текстовое печатающее устройство. Базовый функционал.
 *
 */
public abstract class PrinterText extends PrinterBase implements IPrinterText
{
	/**
	 * Printing barcode
	 * @param barcode
	 */
	protected abstract void printBarcode(Barcode barcode);
	
	/**
	 * Parsing given string for barcodes. Found barcodes are sent for printing.
	 * @param str Incoming string
	 * @return String without barcodes.
	 */
	protected String handleBarcode(String str) {
		String result = str;
		if (str != null) {
			// The returned list holds the barcodes found in the string, and getParsed returns the
			// string with them removed.
			final Barcode.BarcodeParseResult results = Barcode.create(str, null, null);
			final List<Barcode> barcodes = results.getBarcodes();

			// Barcodes are printed in the order they appear, before the caller prints the
			// remaining text.
			for (int i = 0; i < barcodes.size(); i++) {
				printBarcode(barcodes.get(i));
			}
			result = results.getParsed();
		}
		
		return result;
	}
}
