package ru.pelraro.android.optimum.printing.printing.printers;

import java.io.IOException;

import ru.pelraro.android.optimum.printing.printing.PageOrientation;
import ru.pelraro.android.optimum.printing.printing.PageSize;
import ru.pelraro.android.optimum.printing.printing.connection.IConnection;

/**
 * interface for printer capable to print current text
 *
 */
public interface IPrinter {

	/**
	 * @return witdh of line in symbols 
	 * @throws IllegalStateException when printed is not prepared
	 */
	public int getLineWidth() throws IllegalStateException;
	
	/**
	 * @return number of lines on page
	 * @throws IllegalStateException when printed is not prepared
	 */
	public int getLinesPerPage() throws IllegalStateException;
	
	/**
	 * @return true if printer is prepared
	 */
	public boolean isPrepared();
	
	/**
	 * set if lines should be tight  
	 * @param tightLines
	 */
	public void setTightLines(boolean tightLines);
	
	/**
	 * @return if printer has tight lines setting
	 */
	public boolean isTightLines();
	
	/**
	 * @return current font size for printer
	 */
	public double getFontSize();
	
	/**
	 * @return current page size for printed
	 */
	public PageSize getPageSize();
	
	/**
	 * set page size for printer
	 * @param size - size of page
	 * @throws IllegalStateException - if settings cannot be changed
	 */
	public void setPageSize(PageSize size) throws IllegalStateException;
	
	/**
	 * @return current page orientation
	 */
	public PageOrientation getPageOrientation();
	
	/**
	 * set page orientation
	 * @throws IllegalStateException  - if settings cannot be changed
	 * @see PageOrientation
	 */
	public void setPageOrientation(PageOrientation orientation) throws IllegalStateException;
	
	public void prepare(IConnection con) throws IOException;
	
	public void finish();
	
	public void setPaperType(PaperType type) throws IllegalStateException;
	
	public void setFontSize(double size);
}
