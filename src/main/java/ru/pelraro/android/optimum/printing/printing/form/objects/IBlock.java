package ru.pelraro.android.optimum.printing.printing.form.objects;

import ru.pelraro.android.optimum.printing.printing.form.IFormatProvider;
import ru.pelraro.android.optimum.printing.printing.form.Page;
import ru.pelraro.android.optimum.printing.printing.form.PrintResult;

/**
* An interface of the blocks: sets of rows that share some properties and should be printed together. 
* Each block has header and footer. If the block does not fit to the current page, the block's header will be printed on the new page.
*/
public interface IBlock {

	/**
	 * Indicates is there more rows to print in the block.
	 * @param page - current page
	 * @param format - format used for printing
	 * @return - true if there is more rows to print, otherwise - false 
	 */
	boolean hasMoreRows(Page page, IFormatProvider format);
	
	
	/**
	 * Prints the next row of the block.
	 * @param page - page with printed rows to detect if page overflow occurs
	 * @param x
	 * @param y
	 * @param format - format used for printing
	 * @return PrintResult object which provide information about printing
	 */
	PrintResult printRow(Page page, int x, int y, IFormatProvider format);
	
	/**
	 * Prints block's header
	 * @param page - current page
	 * @param x
	 * @param y
	 * @param format
	 * @return PrintResult object which provide information about printing
	 */
	PrintResult printHeader(Page page, int x, int y, IFormatProvider format);

	/**
	 * Prints block's page footer.
	 * @param page - current page
	 * @param x
	 * @param y
	 * @param format
	 * @return PrintResult object which provide information about printing
	 */
	PrintResult printPageEnd(Page page, int x, int y, IFormatProvider format);
	
	/**
	 * Prints block's footer
	 * @param page - current page
	 * @param x
	 * @param y
	 * @param format
	 * @return PrintResult object which provide information about printing
	 */
	PrintResult printFooter(Page page, int x, int y, IFormatProvider format);
	
	/**
	 * Reset block index and other values to print form very beginning
	 */
	void reset();
}
