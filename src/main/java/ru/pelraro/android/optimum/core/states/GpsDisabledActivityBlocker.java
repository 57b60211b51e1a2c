/*
 * Blocks the activity with a non-cancelable dialog while GPS tracking with mock blocking is
 * switched on and the device's GPS is off. The activity extension rechecks this each time the
 * activity gains focus, and then shows or dismisses the dialog. The dialog is looked up by a fixed
 * fragment tag, so a fragment manager holds at most one. The dialog also rechecks when its own
 * window gains focus, which covers the user coming back from the location settings screen while
 * the dialog is on top. Its buttons either open the system location settings or stop the
 * application.
 */
package ru.pelraro.android.optimum.core.states;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;

import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.AppRunner;
import ru.pelraro.android.optimum.core.common.BaseActivityExtension;
import ru.pelraro.android.optimum.core.common.BaseDialogWindowCallback;
import ru.pelraro.android.optimum.gps.PositionManager;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;

public class GpsDisabledActivityBlocker extends BaseActivityExtension implements Serializable {
    /**
     * Fragment tag shared by show and close. It is the only link between the extension and the
     * dialog fragment it added.
     */
    private static final String DIALOG_GPS_DISABLED = "gps_disabled";

    @Override
    public void onWindowFocusChanged(BaseActivity activity, boolean hasFocus) {
        // Losing focus changes nothing; checks run only when focus returns, for example after the
        // user comes back from another screen.
        if (!hasFocus)
            return;

        // Both flags must be on and GPS must be off to block. In every other case any open dialog
        // is dismissed, so enabling GPS or turning either flag off lifts the block at the next
        // focus gain.
        if (isBlockMocking() && !PositionManager.isGpsEnabled(activity)) {
            showGpsDisabledMessage(activity);
        } else {
            closeGpsDisabledMessage(activity);
        }
    }

    private static void showGpsDisabledMessage(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        DialogFragment dialogFragment = (DialogFragment)fragmentManager.findFragmentByTag(DIALOG_GPS_DISABLED);
        // A fragment already under the tag means the dialog is up, so repeated focus gains do not
        // stack dialogs.
        if(dialogFragment == null){
            dialogFragment = new BlockerDialogFragment();
            // Non-cancelable, so the back press and outside touches do not close it, leaving only
            // the two buttons.
            dialogFragment.setCancelable(false);
            dialogFragment.show(fragmentManager, DIALOG_GPS_DISABLED);
        }
    }

    private static void closeGpsDisabledMessage(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        DialogFragment dialogFragment = (DialogFragment)fragmentManager.findFragmentByTag(DIALOG_GPS_DISABLED);
        // With no fragment under the tag there is nothing to dismiss, so calling this while no
        // dialog is shown does nothing.
        if(dialogFragment != null){
            dialogFragment.dismiss();
        }
    }

    private static boolean isBlockMocking() {
        // Blocking needs both tracking and mock blocking enabled in ClientLocationManager. Either
        // one off disables both this extension's check and the dialog's own recheck.
        return ClientLocationManager.isGPSTrackingEnabled() && ClientLocationManager.isBlockMocking();
    }

    /**
     * Public and static with an implicit no-argument constructor, as the fragment manager requires
     * to recreate it; it keeps no state of its own.
     */
    public static class BlockerDialogFragment extends DialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog  = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.dialog_gps_gps_disabled)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The settings screen starts in its own cleared task rather than on
                            // top of this activity's back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getActivity().startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel does not dismiss the dialog; it stops the application through
                            // AppRunner.
                            AppRunner.stopApplication(getActivity());
                        }
                    })
                    .create();

            // Logged on every dialog creation, including when the fragment recreates its dialog.
            ActionLog.logBlockGpsDisabled();

            return dialog;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            final Dialog dialog = getDialog();

            // While the dialog is on top, returning focus goes to the dialog's window rather than
            // the activity's, so this callback is what notices GPS having been switched on
            // meanwhile.
            dialog.getWindow().setCallback(new BaseDialogWindowCallback(dialog) {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    // this здесь указывает на саму анонимную реализацию (а не окружающий BlockerDialogFragment)
                    if (hasFocus) {
                        final FragmentActivity activity = BlockerDialogFragment.this.getActivity();

                        // Exact inverse of the show condition used by the extension.
                        if (!isBlockMocking() || PositionManager.isGpsEnabled(activity)) {
                            // The dismiss is posted to the main looper so it runs after this focus
                            // callback returns rather than from inside the dialog window's own
                            // callback.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    closeGpsDisabledMessage(activity);
                                }
                            });
                        }
                    }

                    // Runs for every focus change, so the base callback's handling is kept whether
                    // or not a close was posted.
                    super.onWindowFocusChanged(hasFocus);
                }
            });
        }
    }

}
