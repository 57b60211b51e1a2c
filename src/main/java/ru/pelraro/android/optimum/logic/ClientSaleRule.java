/*
 * Maps a sales-information database record (ID, flags, begin and end dates, comment text) onto a
 * serializable object and exposes it to search, with the comment text serving as title, search
 * name and search data.
 */
package ru.pelraro.android.optimum.logic;

import java.io.Serializable;
import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.common.ISearchable;

/**
 * Сведения по продажам
 */
public class ClientSaleRule implements ISearchable, Serializable {	
	@DatabaseField(name = "ID")
	private int _id;
	/**
	 * Unlike the other fields it is protected, so subclasses can read the flags directly.
	 */
	@DatabaseField(name = "Flags")
	protected int _flag;
	@DatabaseField(name = "BeginDate")
	private Date _beginDate;
	@DatabaseField(name = "EndDate")
	private Date _endDate;
	@DatabaseField(name = "Comment")
	private String _name;
	
	public int id() {
		return _id;
	}
	
	public String getTitle() {
		return _name;
	}
	
	public Date getStartDate() {
		return _beginDate;
	}
	
	public Date getEndDate() {
		return _endDate;
	}
	
	@Override
	public int searchId() {
		return _id;
	}
	
	@Override
	public String searchName() {
		return _name;
	}
	
	@Override
	public String searchComment() {
		// Always null, so search sees no comment beyond the name.
		return null;
	}
	
	@Override
	public String getSearchData() {
		return _name;
	}
	

}
