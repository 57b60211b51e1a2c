/*
 * UI side of a state: refresh notifications, a pre-finish hook and the owning activity.
 */
package ru.pelraro.android.optimum.ui.states;

import android.app.Activity;

public interface IStateUI
{
	void notifyListChanged();
	void notifyDataChanged();
	void beforeFinish();
	Activity getActivity();
}
