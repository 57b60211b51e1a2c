package ru.pelraro.android.optimum.core.dashboard.base;

import androidx.fragment.app.DialogFragment;

/**
 * Host-side callbacks a card uses to show its dialogs and request a reload.
 */
public interface DashboardCardListener {
    /**
     * Show pop-up dialog for the given card.
     * {@link DialogFragment} will handle through {@link DashboardCard#onDialogClose(int, int)} method.
     *
     * @param card      Card object to show dialog for
     * @param dialog    {@link DialogFragment} to show on screen
     * @param requestCode Some code that {@link DialogFragment} must to return.
     */
    void showDialog(DashboardCard card, DialogFragment dialog, int requestCode);

    /**
     * Called by a card when its data should be loaded again.
     */
    void onReload(DashboardCard card);
}
