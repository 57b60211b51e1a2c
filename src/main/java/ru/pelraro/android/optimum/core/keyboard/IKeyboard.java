package ru.pelraro.android.optimum.core.keyboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * On-screen numeric keyboard with an optional units spinner.
 */
public interface IKeyboard {

	/**
	 * Interface definition for a callback to be invoked
	 * when value has changed.
	 */
	interface OnValueChangeListener {
		/**
		 * Value has changed.
		 *
		 * @param bundle Bundle with value items
		 */
		void onValueChange(Bundle bundle);
	}

	/**
	 * Interface definition for a callback to be invoked
	 * when Enter button clicked.
	 */
	interface OnEnterClickListener {
		/**
		 * Enter button clicked.
		 */
		void onEnterClick();
	}

	/**
	 * Inflate keyboard layout into the given view and return the view.
	 *
	 * @param inflater to inflate given layout
	 * @param parent parent view
	 * @return inflated view
	 */
	View inflateKeyboard(LayoutInflater inflater, ViewGroup parent);

	/**
	 * Set the text into the keyboard view.
	 *
	 * @param value to set into view
	 */
	void setValue(String value);

	/**
	 * Show or hide the units spinner view.
	 *
	 * @param visible of the spinner view
	 */
	void setSpinnerVisibility(boolean visible);

	/**
	 * Update items and selection of the spinner view.
	 *
	 * @param units units array
	 * @param selectionIndex index of the item in units array to select
	 */
	void updateSpinner(String[] units, int selectionIndex);
}
