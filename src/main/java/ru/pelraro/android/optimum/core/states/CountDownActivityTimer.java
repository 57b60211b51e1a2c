/*
 * Shows a countdown timer fragment in the action bar's custom view while work-time blocking
 * applies, and reacts to the timer's warning and goal events with dialogs. onResume and onPause
 * keep the foreground activity in _activity, and onEveGoal and onGoal show a dialog only while
 * that reference is set. Each time the window gains focus, DayManager state decides whether the
 * timer is added or removed. Fragments and dialogs are looked up by tag, so repeated focus changes
 * or events reuse the existing instance instead of stacking copies.
 */
package ru.pelraro.android.optimum.core.states;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.app.AppRunner;
import ru.pelraro.android.optimum.core.common.BaseActivityExtension;
import ru.pelraro.android.optimum.core.fragments.daymanager.CountDownTimerFragment;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.logic.WorkTimeManager;
import ru.pelraro.android.optimum.logic.common.Options;

/**
 * Вотчер таймера обратного отсчета для Activity <br>
 * Класс можно использовать только для Activity, так как он использует
 * FragmentManager для управления жизненным циклом внутри тела Activity
 */
public class CountDownActivityTimer extends BaseActivityExtension
    implements CountDownTimerFragment.ICountDownTimerListener
{
    /**
     * Tag under which the timer fragment is added and later found, both to reuse it and to remove
     * it.
     */
    private static final String COUNTDOWN_TIMER = "countdown_timer";

    /**
     * Set in onResume and cleared in onPause, so it is non-null only between the two; a null value
     * means the timer events are ignored.
     */
    private BaseActivity _activity;

    public CountDownActivityTimer()
    {
    }

    @Override
    public void onResume(BaseActivity activity)
    {
        _activity = activity;
    }

    @Override
    public void onPause(BaseActivity activity)
    {
        _activity = null;
    }

    @Override
    public void onWindowFocusChanged(BaseActivity activity, boolean hasFocus)
    {
        // Losing focus changes nothing; the timer is re-evaluated only when focus returns.
        if (!hasFocus) return;

        // Both conditions must hold, so the timer is removed when blocking is disabled or when the
        // day status is anything other than not blocked.
        boolean isTimeBlocking = DayManager.useWorkTimeBlocking() &&
            DayManager.getInstance().isNotBlocked();
        if (isTimeBlocking)
        {
            long finishTime = WorkTimeManager.getInstance().getEndTime();
            addTimerToActionBar(activity, finishTime);
        }
        else
        {
            removeTimerFromActionBar(activity);
        }
    }

    /* (non-Javadoc)
     * @see ru.pelraro.android.optimum.core.fragments.daymanager.CountDownTimerFragment.ICountDownTimerListener#onEveGoal()
     */
    @Override
    public void onEveGoal()
    {
        // A goal event arriving while no activity is resumed is dropped, not queued.
        if (_activity != null)
        {
            showWarningMessage(_activity);
        }
    }

    /* (non-Javadoc)
     * @see ru.pelraro.android.optimum.core.fragments.daymanager.CountDownTimerFragment.ICountDownTimerListener#onGoal()
     */
    @Override
    public void onGoal()
    {
        if (_activity != null)
        {
            showShutDownMessage(_activity);
        }
    }

    /**
     * Добавление таймера в ActionBar
     */
    private void addTimerToActionBar(BaseActivity activity, long finishMillis)
    {
        // An existing fragment found by tag is reused as it is, so finishMillis only reaches a
        // newly created fragment through the "key_goal_time" argument.
        FragmentManager manager = activity.getSupportFragmentManager();
        CountDownTimerFragment countDownTimerFragment = (CountDownTimerFragment)
            manager.findFragmentByTag(COUNTDOWN_TIMER);
        if (countDownTimerFragment == null)
        {
            Bundle arguments = new Bundle();
            arguments.putLong("key_goal_time",
                finishMillis);
            countDownTimerFragment =
                CountDownTimerFragment.getInstance(arguments);
        }
        // The listener is re-attached on every call, including for a fragment found by tag.
        countDownTimerFragment.setListener(this);
        FragmentTransaction transaction = manager.beginTransaction();
        // replace puts the timer into R.id.custom_view and takes out whatever fragment was in that
        // container.
        transaction.replace(R.id.custom_view, countDownTimerFragment,
            COUNTDOWN_TIMER);
        // commitAllowingStateLoss does not throw if the activity state is already saved, but the
        // change may then be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Удаляет таймер из ActionBar
     */
    private void removeTimerFromActionBar(BaseActivity activity)
    {
        FragmentManager manager = activity.getSupportFragmentManager();
        CountDownTimerFragment countDownTimerFragment = (CountDownTimerFragment)
            manager.findFragmentByTag(COUNTDOWN_TIMER);
        if (countDownTimerFragment != null)
        {
            // останавливаем таймер
            countDownTimerFragment.stopAllTimers();

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(countDownTimerFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Tag for the shutdown dialog; the lookup by tag keeps repeated onGoal calls from opening a
     * second dialog.
     */
    private static final String DIALOG_SHUTDOWN = "shutdown";

    /**
     * Отображение сообщения о закрытии работы в приложении
     * @param activity активити
     */
    private void showShutDownMessage(FragmentActivity activity)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager
            .findFragmentByTag(DIALOG_SHUTDOWN);
        if (dialog == null)
        {
            dialog = new ShutdownDialogFragment();
            // Being non-cancelable, the dialog cannot be closed with back or an outside touch, so
            // the only way out is its button.
            dialog.setCancelable(false);
            dialog.show(fragmentManager, DIALOG_SHUTDOWN);
        }
    }

    /**
     * Tag for the warning dialog, used the same way to avoid showing duplicates.
     */
    private static final String DIALOG_WARNING = "warning";

    private void showWarningMessage(FragmentActivity activity)
    {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        DialogFragment dialog = (DialogFragment) fragmentManager
            .findFragmentByTag(DIALOG_WARNING);
        if (dialog == null)
        {
            dialog = new WarningDialogFragment();
            dialog.setCancelable(false);
            dialog.show(fragmentManager, DIALOG_WARNING);
        }
    }


    /**
     * Диалог отображения сообщения об окончании рабочего времени
     */
    public static class ShutdownDialogFragment extends DialogFragment
    {
        /* (non-Javadoc)
         * @see androidx.fragment.app.DialogFragment#onCreateDialog(android.os.Bundle)
         */
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Set again here so the dialog is also non-cancelable when the fragment manager
            // recreates it without going through showShutDownMessage.
            setCancelable(false);
            return new AlertDialog.Builder(getActivity()).setMessage(
                R.string.msg_working_time_over).setPositiveButton(
                R.string.btn_quit_app,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The option is written before stopApplication is called.
                        Options.getInstance().set(
                            "LastPinCodeInserted", "0");
                        AppRunner.stopApplication(getActivity());
                    }
                }).create();
        }
    }

    /**
     * Warning shown on the eve of the goal; its OK button has no listener, so pressing it only
     * dismisses the dialog.
     */
    public static class WarningDialogFragment extends DialogFragment
    {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            return new AlertDialog.Builder(getActivity()).setMessage(
                R.string.msg_working_time_soon_over).setPositiveButton(
                R.string.btn_ok, null).create();
        }
    }
}
