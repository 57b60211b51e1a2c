/*
 * Checks the device clock against the time kept by FaithfulTimeManager whenever that check is
 * enabled. When an activity is created without a faithful time, it opens FaithfulTimeActivity to
 * obtain one. Each time an activity window gains focus it checks again: a divergence shows a
 * dialog that cannot be dismissed by back or outside taps, and a missing time reopens
 * FaithfulTimeActivity. The dialog offers the system date settings or stopping the application.
 */
package ru.pelraro.android.optimum.core.states;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.FaithfulTimeActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.AppRunner;
import ru.pelraro.android.optimum.core.common.BaseActivityExtension;
import ru.pelraro.android.optimum.core.common.FaithfulTimeManager;

public class FaithfulActivityTimer extends BaseActivityExtension {

    /**
     * Fragment tag used to find an already shown dialog.
     */
    private static final String DIALOG_FAITHFUL_TIMER = "faithful_timer";

    @Override
    public void onCreate(BaseActivity activity, Bundle savedInstanceState) {
        Context context = activity.getApplicationContext();

        if (FaithfulTimeManager.needCheckFaithfulTime()) {
            FaithfulTimeManager timeManager = FaithfulTimeManager.getInstance(context);
            if (!timeManager.hasFaithfulTime()) {
                requestFaithfulTime(activity);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(BaseActivity activity, boolean hasFocus) {
        // Losing focus is ignored, so the check runs each time the window regains focus, for
        // example after another screen on top of it closes.
        if (!hasFocus) {
            return;
        }

        if (FaithfulTimeManager.needCheckFaithfulTime()) {
            try {
                FaithfulTimeManager timeManager = FaithfulTimeManager.getInstance(activity.getApplicationContext());
                if (timeManager.isTimeDivergence()) {
                    showFaithfulTimeDialog(activity);
                }
            } catch (FaithfulTimeManager.NoFaithfulTimeException e) {
                requestFaithfulTime(activity);
            }
        }
    }

    /**
     * Takes a Context since only startActivity is needed; callers pass the activity itself.
     */
    private void requestFaithfulTime(Context activity) {
        Intent intent = new Intent(activity, FaithfulTimeActivity.class);
        activity.startActivity(intent);
    }

    private void showFaithfulTimeDialog(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Looking the dialog up by tag keeps repeated focus changes from stacking several dialogs.
        DialogFragment dialog = (DialogFragment) fragmentManager.findFragmentByTag(DIALOG_FAITHFUL_TIMER);

        if (dialog != null) {
            // Already shown
            return;
        }

        dialog = new FaithfulDialogFragment();
        // Back presses and outside taps cannot dismiss it, so the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.show(fragmentManager, DIALOG_FAITHFUL_TIMER);
    }

    public static class FaithfulDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(this.getActivity())
                    .setMessage(R.string.msg_time_divergence_failed)
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                            // Launches the date settings as the root of a fresh task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel stops the whole application through AppRunner.
                            AppRunner.stopApplication(FaithfulDialogFragment.this.getActivity());
                        }
                    })
                    .create();
        }
    }
}
