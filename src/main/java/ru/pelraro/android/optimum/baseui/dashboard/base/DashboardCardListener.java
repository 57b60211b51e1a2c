/*
 * Callbacks a card uses to ask its host to reload it or to show a dialog for it.
 */
package ru.pelraro.android.optimum.baseui.dashboard.base;

import androidx.fragment.app.DialogFragment;

public interface DashboardCardListener {
	void onReload(DashboardCard card);
	void showDialog(DashboardCard card, DialogFragment dialog, int id);
}
