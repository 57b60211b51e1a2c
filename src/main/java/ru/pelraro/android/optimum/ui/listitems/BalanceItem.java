package ru.pelraro.android.optimum.ui.listitems;

import java.util.Date;

/**
 * One client balance row; a null color means theme defaults are used.
 */
public class BalanceItem implements Item {
	
	/** Client Name */
	public String clientName;
	
	/** Client Balance */
	public double balance;
	
	/** Balance Date */
	public Date date;
	
	/** Client debt */
	public double debt;

	/** Balance limit */
	public double limit;

	/** Client services days */
	public int daysLeft;
	
	/** color representation */ 
	public Integer color;
}
