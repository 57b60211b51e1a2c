package ru.pelraro.android.optimum.printing.printing.printers;

/**
 * interface for printer capable to print specific text
 *
 */
public interface IPrinterText extends IPrinter {

	/**
	 * print text with printers settings
	 * @param text - printer text to print
	 */
	public void printText(String text);
	
}
