/*
 * Pairs an integer key with a display string for a choice dialog. toString returns the string so
 * list adapters show it, and items stay enabled until setEnabled(false) is called.
 */
package ru.pelraro.android.optimum.common;

import android.util.Pair;

import ru.pelraro.android.optimum.ui.IChooseDialogItem;

public class SelectDialogItem extends Pair<Integer, String> implements
		IChooseDialogItem {

	private boolean _isEnabled = true;

	public SelectDialogItem(final Integer first, final String second) {
		super(first, second);
	}

	@Override
	public String toString() {
		return second;
	}

	public void setEnabled(final boolean value) {
		_isEnabled = value;
	}

	@Override
	public boolean isEnabled() {
		return _isEnabled;
	}
}
