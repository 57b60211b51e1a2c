/*
 * Contract for a printable form block. Callers ask hasMoreRows, print one row at a time at page
 * coordinates, print header, page-end and footer parts, and call reset to restart.
 */
package ru.pelraro.android.optimum.printing.form.objects;

import ru.pelraro.android.optimum.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.form.Page;
import ru.pelraro.android.optimum.printing.form.PrintResult;

public interface IBlock
{
	PrintResult printRow(Page page, int x, int y, IFormatProvider format);
	
	boolean hasMoreRows(Page page, IFormatProvider format);
	
	PrintResult printHeader(Page page, int x, int y, IFormatProvider format);
	
	PrintResult printPageEnd(Page page, int x, int y, IFormatProvider format);
	
	PrintResult printFooter(Page page, int x, int y, IFormatProvider format);
	
	void reset();
}
