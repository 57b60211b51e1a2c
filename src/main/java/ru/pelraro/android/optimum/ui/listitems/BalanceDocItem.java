package ru.pelraro.android.optimum.ui.listitems;

import java.util.Date;

public class BalanceDocItem implements Item {
	
	/** Date */
	public Date date;
	
	/** Short Type Doc */
	public String shortNameTypeDoc;
	
	/** Number Doc */
	public String numberDoc;
	
	/** Summ Doc */
	public double summDoc;
	
	/** Balance Doc */
	public double balanceDoc;
}
