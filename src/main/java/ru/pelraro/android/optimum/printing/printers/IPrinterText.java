/*
 * A printer that takes its output as text lines rather than raster rows.
 */
package ru.pelraro.android.optimum.printing.printers;

public interface IPrinterText extends IPrinter
{
	void printText(String line);
}
