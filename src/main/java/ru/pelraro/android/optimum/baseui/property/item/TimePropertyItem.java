/*
 * Holds a Date, shows it as a time string through ToString.time and opens a time dialog for
 * editing.
 */
package ru.pelraro.android.optimum.baseui.property.item;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.Date;

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.common.util.ToString;

public class TimePropertyItem extends PropertyItem {

	/**
	 * May be null.
	 */
	private Date _date;
		
	public TimePropertyItem(int id, String name, Date date) {
		super(id, name);
		
		_date = date;
	}

	@Override
	public String getValue() {
		return ToString.time(_date);
	}
	
	/**
	 * Использует диалог для редактирования времени.
	 */
	@Override
	public void action(Fragment fragment) {
		if (!isEditable())
			return;
		
		Bundle args = new Bundle();
		
		args.putString("title", name());
		// With no date, "date_value" is left out of the Bundle.
		if (_date != null)
			args.putLong("date_value", _date.getTime());
		DialogsFragment.timeDialog(fragment, id(), args);
	}

	@Override
	public boolean hasUniqueView() {
		return false;
	}
}
