/*
 * Plain holder for a calendar's id, name, account and account type, which
 * CalendarProvider.getCalendars fills one setter at a time; toString builds a display label from
 * them.
 */
package ru.pelraro.android.optimum.logic.calendar;

/*
 * Class for representation of calendar from Android Internal Native Calendar.
 */
public class Calendar 
{		
	private int _id = 0;
	private String _name = null;
	private String _account = null;
	private String _accountType = null;
	
    /**
     * 
     * @return Calendar ID
     */
	public int getId() {		
		return _id;
	}
	
	public void setId(int id) {
		_id = id;
	}
   
	/**
	 * 
	 * @return Calendar name
	 */
	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public void setAccountType(String accountType)
	{
		_accountType = accountType;
	}
	
	public String getAccountType()
	{
		return _accountType;
	}
	
	public void setAccount(String account)
	{		
		_account = account;
	}
	
	public String getAccount()
	{
		return _account;
	}
	
	public String toString()
	{
		// The label falls back from name to account to the numeric id, e.g. null name, null
		// account and id 3 give "3".
		String name = _name != null ? _name: _account;
		
		if (name == null)
		{
			name = String.valueOf(_id);
		}
		
		return name;
	}	
}
