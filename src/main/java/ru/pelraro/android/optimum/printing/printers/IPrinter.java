/*
 * The contract every printer shares: prepare binds a connection and readies the device, and finish
 * ends the job. In the implementations shown, the page and paper setters throw
 * IllegalStateException while prepared, and prepare fills in the line width and lines per page.
 */
package ru.pelraro.android.optimum.printing.printers;

import java.io.IOException;

import ru.pelraro.android.optimum.printing.PageOrientation;
import ru.pelraro.android.optimum.printing.PageSize;
import ru.pelraro.android.optimum.printing.connection.IConnection;

public interface IPrinter
{
	boolean isPrepared();
	void prepare(IConnection connection) throws IOException;
	void finish();
	
	void setTightLines(boolean value);
	boolean isTightLines();
	
	void setPaperType(PaperType type) throws IllegalStateException;
	
	int getLineWidth() throws IllegalStateException;
	int getLinesPerPage() throws IllegalStateException;
	void setFontSize(double privateFontSize);
	double getFontSize();
	
	void setPageOrientation(PageOrientation orient) throws IllegalStateException;
	PageOrientation getPageOrientation();
	void setPageSize(PageSize size) throws IllegalStateException;
	PageSize getPageSize();
	
}
