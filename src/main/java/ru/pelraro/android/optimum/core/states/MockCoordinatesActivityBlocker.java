/*
 * Blocks the activity with a non-cancelable dialog when GPS tracking with mock blocking is on and
 * mocked locations are detected, using two detection paths split at API level 23. From API 23 the
 * extension registers as a raw coordinate listener between onResume and onPause, and shows the
 * dialog when a received coordinate is flagged as mocked. Below API 23 it instead reads the system
 * mock-location setting each time the activity gains focus. A fixed fragment tag keeps at most one
 * dialog, whose buttons open developer settings or stop the application.
 */
package ru.pelraro.android.optimum.core.states;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.AppRunner;
import ru.pelraro.android.optimum.core.common.BaseActivityExtension;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.ICoordinateListener;
import ru.pelraro.android.optimum.gps.PositionManager;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;

public class MockCoordinatesActivityBlocker extends BaseActivityExtension implements ICoordinateListener {
    private static final String DIALOG_GPS_MOCKING_ENABLED = "gps_mocking_enabled";

    /**
     * Activity of the current resumed period. It is set in onResume, cleared in onPause, and read
     * by onUpdate to show the dialog.
     */
    private BaseActivity _activity;

    @Override
    public boolean onUpdate(Coordinate coordinate) {
        // Null coordinates are ignored. One mocked coordinate is enough to raise the dialog; later
        // mocked updates add nothing because the show method skips an existing tag.
        if (isBlockMocking() && coordinate != null && coordinate.isMocked()) {
            showMockingEnabledMessage(_activity);
        }
        // Returns false for every coordinate, mocked or not.
        return false;
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onResume(BaseActivity activity) {
        _activity = activity;

        // Raw-listener detection is used only from API 23; older versions rely on the settings
        // check in onWindowFocusChanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PositionManager pm = Services.getPositionManager();
            // When no position manager is registered, no coordinates arrive and this activity gets
            // no mock detection from coordinates.
            if (pm != null) {
                pm.addRawListener(this);
            }
        }
    }

    @Override
    public void onPause(BaseActivity activity) {
        // Mirrors onResume, so the listener is removed under the same API condition under which it
        // was added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PositionManager pm = Services.getPositionManager();
            if (pm != null) {
                pm.removeRawListener(this);
            }
        }

        // Cleared after the listener is removed, so the extension holds no reference to the paused
        // activity.
        _activity = null;
    }

    @Override
    public void onWindowFocusChanged(BaseActivity activity, boolean hasFocus) {
        if (!hasFocus)
            return;

        // The SDK check limits this branch to versions below API 23. From 23 on, focus gain always
        // reaches the else branch and dismisses any open mocking dialog, which onUpdate raises
        // again on the next mocked coordinate.
        if (isBlockMocking() && PositionManager.isGpsEnabled(activity)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && PositionManager.isMockSettingsON(activity)) {
            showMockingEnabledMessage(activity);
        } else {
            closeMockingEnabledMessage(activity);
        }
    }

    private static void showMockingEnabledMessage(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        DialogFragment dialogFragment = (DialogFragment)fragmentManager.findFragmentByTag(DIALOG_GPS_MOCKING_ENABLED);
        // An existing fragment under the tag means the dialog is already shown, so nothing is
        // added.
        if(dialogFragment == null){
            dialogFragment = new BlockerDialogFragment();
            // Non-cancelable, so only the two buttons can act on it.
            dialogFragment.setCancelable(false);
            dialogFragment.show(fragmentManager, DIALOG_GPS_MOCKING_ENABLED);
        }
    }

    private static void closeMockingEnabledMessage(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        DialogFragment dialogFragment = (DialogFragment)fragmentManager.findFragmentByTag(DIALOG_GPS_MOCKING_ENABLED);
        if(dialogFragment != null){
            dialogFragment.dismiss();
        }
    }

    private static boolean isBlockMocking() {
        // Same rule as the GPS blocker: both tracking and mock blocking must be enabled.
        return ClientLocationManager.isGPSTrackingEnabled() && ClientLocationManager.isBlockMocking();
    }

    public static class BlockerDialogFragment extends DialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.dialog_gps_mock_allowed)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens developer options, where the mock location setting is found.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // Unlike the GPS blocker, this uses the fragment's own startActivity,
                            // which needs the fragment to still be attached.
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel stops the application instead of dismissing the dialog.
                            AppRunner.stopApplication(getActivity());
                        }
                    })
                    .create();

            // Logged on every dialog creation, including recreation.
            ActionLog.logBlockMockCoordinates();

            return dialog;
        }
    }
}
