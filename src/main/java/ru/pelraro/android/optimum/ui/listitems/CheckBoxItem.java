/*
 * Selects the check-on or check-off drawable as its icon from a mutable boolean state. The fifth
 * superclass argument is always true.
 */
package ru.pelraro.android.optimum.ui.listitems;

import ru.pelraro.android.optimum.R;

/**
 * Item that supports checked state
 */
public class CheckBoxItem extends SimpleItem {

	private boolean _state;
	
	public CheckBoxItem(int id, boolean state, String name, String value, boolean isEditable) {
		super(id, name, value, isEditable, true);
		_state = state;
	}
	
	public CheckBoxItem(int id, boolean state, String name, String value) {
		// The short form is never editable.
		this(id, state, name, value, false);
	}
	
	@Override
	public int iconId() {
		// Read on each call, so setState shows on the next redraw without building a new item.
		return (_state ? R.drawable.btn_check_on : R.drawable.btn_check_off);
	}
	
	public boolean getState() {
		return _state;
	}
	
	public void setState(boolean state) {
		_state = state;
	}

}
