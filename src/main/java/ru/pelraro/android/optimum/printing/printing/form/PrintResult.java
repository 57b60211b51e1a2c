/*
 * Carries the outcome of printing: the page, a line count and a printed flag, set in the
 * constructor and read through getters.
 */
package ru.pelraro.android.optimum.printing.printing.form;

public class PrintResult {
	protected Page _page =  null;
	protected int _count =  0;
	protected boolean _isPrinted =  false;
	
	public PrintResult(Page page, int count, boolean isPrinted){
		_page =  page;
		_count =  count;
		_isPrinted =  isPrinted;
	}
	
	public Page	 getPage(){
		return _page;
	}
	public int	 getLineCount(){
		return _count;
	}
	public boolean  isPrinted(){
		return _isPrinted;
	}
}
