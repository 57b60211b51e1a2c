/*
 * Chooser context over a single date at index 0. choose(Date) replaces that date and writes its
 * short date-time text into the given PropertiesItem.
 */
package ru.pelraro.android.optimum.ui.common;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.common.ToString;

public class DateChooser implements IChooserContext<Date> {
	
	protected ArrayList<Date> _dates = new ArrayList<Date>();
	protected PropertiesItem _property = null;
	protected String _title = null;
	
	public DateChooser(String title, Date date, PropertiesItem property){
		_property = property;
		_title = title;
		
		_dates.add(date);
	}
	
	public ArrayList<Date> items() {
		return _dates;
	}

	public int selection() {
		return 0;
	}

	public String caption() {
		return _title;
	}

	public void choose(int which) {
		
	}

	public void choose(Date value) {
		
		// A null choice leaves both the stored date and the property unchanged.
		if(value != null){
			_dates.set(0, value);
			String date = ToString.dateShortTime(value);
			_property.setValue(date);
		}
	}

}
