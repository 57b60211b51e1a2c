/*
 * Holds one calendar row's id, name, account and account type as filled in by
 * CalendarProvider.getCalendars; toString shows the name, else the account, else the id, so a
 * calendar with id 7 and no name or account shows "7".
 */
package ru.pelraro.android.optimum.common.providers;

public class Calendar {

	private int _id = 0;
	private String _name = null;
	private String _account = null;
	private String _accountType = null;

	public Calendar() {
	}

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		_id = id;
	}
	
	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		_name = name;
	}

	public void setAccountType(String accountType) {
		_accountType = accountType;
	}

	public String getAccountType() {
		return _accountType;
	}
	
	public void setAccount(String account) {
		_account = account;
	}
	
	public String getAccount() {
		return _account;
	}
	
	@Override
	public String toString() {
		String str = _name;
		if (str == null)
			str = _account;
		if (str == null)
			str = String.valueOf(_id);

		return str;
	}
}
