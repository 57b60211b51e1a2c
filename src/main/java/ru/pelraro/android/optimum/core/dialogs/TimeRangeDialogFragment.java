/*
 * Lets the user pick a begin time and an end time on two tabs and returns both to the target
 * fragment as milliseconds. The starting times come from the TIME_BEGIN and TIME_END arguments.
 * createDialog builds the tabbed view and keeps the two pickers in fields, and both onStart and
 * sendResult read those fields. OK closes the dialog only when the begin time is not after the end
 * time; otherwise a toast is shown and the dialog stays open.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TimePicker;

import java.sql.Time;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.util.TimeUtils;
import ru.pelraro.android.optimum.core.util.Toaster;

public class TimeRangeDialogFragment extends DialogFragment {
    /**
     * Both pickers use the 24-hour display.
     */
    private static final boolean IS_24_HOUR = true;

    public static final String TIME_BEGIN = "time_begin";
    public static final String TIME_END = "time_end";
    public static final String TAG = TimeRangeDialogFragment.class.getSimpleName();

    private TimePicker _beginTimePicker;
    private TimePicker _endTimePicker;

    public static TimeRangeDialogFragment newInstance(Bundle arguments) {
        TimeRangeDialogFragment fragment = new TimeRangeDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // A missing key reads as 0, so that picker starts from Time(0).
        Time beginTime = new Time(args.getLong(TIME_BEGIN));
        Time endTime = new Time(args.getLong(TIME_END));

        return createDialog(beginTime, endTime);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after the dialog is shown, so the positive Button exists here. The cast
        // holds because createDialog always returns an AlertDialog.
        final AlertDialog dialog = (AlertDialog) getDialog();

        if (dialog != null) {
            // Validate the range before closing the dialog
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Time timeFrom = TimeUtils.createTimeFrom(_beginTimePicker);
                    Time timeTo = TimeUtils.createTimeFrom(_endTimePicker);

                    // On an invalid range no result is sent and the dialog is not dismissed, so
                    // the user can correct the pickers.
                    if (isTimeRangeCorrect(timeFrom, timeTo)) {
                        sendResult(Activity.RESULT_OK);
                        dismiss();
                    } else {
                        Toaster.showShortToast(getContext(), R.string.incorrect_time_range);
                    }
                }
            });
        }
    }

    private AlertDialog createDialog(Time time1, Time time2) {
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_time_range, null);

        TabHost tabHost = (TabHost) dialogView.findViewById(android.R.id.tabhost);
        // setup() is required before addTab on a TabHost found with findViewById.
        tabHost.setup();

        TabHost.TabSpec specBegin = tabHost.newTabSpec(TIME_BEGIN);
        specBegin.setIndicator(getString(R.string.time_begin_title));
        // Each tab shows a picker that already sits inside the inflated layout, chosen by its view
        // id.
        specBegin.setContent(R.id.time_begin);

        tabHost.addTab(specBegin);

        TabHost.TabSpec specEnd = tabHost.newTabSpec(TIME_END);
        specEnd.setIndicator(getString(R.string.time_end_title));
        specEnd.setContent(R.id.time_end);
        tabHost.addTab(specEnd);

        tabHost.setCurrentTabByTag(TIME_BEGIN);

        _beginTimePicker = (TimePicker) dialogView.findViewById(R.id.time_begin);
        _beginTimePicker.setIs24HourView(IS_24_HOUR);
        _endTimePicker = (TimePicker) dialogView.findViewById(R.id.time_end);
        _endTimePicker.setIs24HourView(IS_24_HOUR);

        // The pickers are filled only after their 24-hour mode is set.
        TimePickerCompat.setTime(_beginTimePicker, time1);
        TimePickerCompat.setTime(_endTimePicker, time2);

        return new AlertDialog.Builder(activity)
                .setView(dialogView)
                .setPositiveButton(R.string.btn_ok, null)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the two buttons report a result; the cancel path also sends the
                        // times the pickers show at that moment.
                        sendResult(Activity.RESULT_CANCELED);
                    }
                })
                .create();
    }

    /**
     * Time.compareTo compares millisecond values, so equal times pass. For example, 09:00 to 09:00
     * is accepted, while a begin of 18:00 and an end of 08:00 on the same base date is rejected.
     */
    private boolean isTimeRangeCorrect(@NonNull Time timeFrom, @NonNull Time timeTo) {
        return timeFrom.compareTo(timeTo) <= 0;
    }

    /**
     * Both times are read fresh from the pickers and placed in a new Bundle, not in the arguments.
     */
    private void sendResult(int resultCode) {
        if (getTargetFragment() == null)
            return;

        Time beginTime = TimeUtils.createTimeFrom(_beginTimePicker);
        Time endTime = TimeUtils.createTimeFrom(_endTimePicker);
        Bundle bundle = new Bundle();
        bundle.putLong(TIME_BEGIN, beginTime.getTime());
        bundle.putLong(TIME_END, endTime.getTime());

        Intent intent = new Intent();
        intent.putExtra("KEY_BUNDLE", bundle);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
    }

    /**
     * Routes picker access to the API of the running platform level.
     */
    private static class TimePickerCompat {
        static void setHour(@NonNull TimePicker picker, int hour) {
            // setHour and getHour exist from API 23 (M); earlier levels only have setCurrentHour
            // and getCurrentHour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                picker.setHour(hour);
            } else {
                //noinspection deprecation
                picker.setCurrentHour(hour);
            }
        }

        static void setMinute(@NonNull TimePicker picker, int minute) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                picker.setMinute(minute);
            } else {
                //noinspection deprecation
                picker.setCurrentMinute(minute);
            }
        }

        static void setTime(@NonNull TimePicker picker, @NonNull Time time) {
            setTime(picker, TimeUtils.getHour(time), TimeUtils.getMinute(time));
        }

        static void setTime(@NonNull TimePicker picker, int hour, int minute) {
            setHour(picker, hour);
            setMinute(picker, minute);
        }

        static int getHour(@NonNull TimePicker picker) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return picker.getHour();
            } else {
                //noinspection deprecation
                return picker.getCurrentHour();
            }
        }

        static int getMinute(@NonNull TimePicker picker) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return picker.getMinute();
            } else {
                //noinspection deprecation
                return picker.getCurrentMinute();
            }
        }
    }
}
