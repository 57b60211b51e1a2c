/*
 * Shows an hour-and-minute picker in an AlertDialog and hands the chosen time back to a target
 * fragment. parseArguments reads the title and a starting time in milliseconds into the shared
 * Calendar _value. The picker's listener writes every change into that Calendar. sendResult puts
 * the Calendar's time back into the argument Bundle and delivers it through the target's
 * onActivityResult. OK, Cancel and dialog cancel all end in sendResult, each with its own result
 * code.
 */
package ru.pelraro.android.optimum.baseui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.utils.HtmlUtil;

public class TimePickerDialogFragment extends BaseDialogFragment {
    private String _title;

    private Calendar _value;

    public static TimePickerDialogFragment newInstance(Bundle params) {

        TimePickerDialogFragment f = new TimePickerDialogFragment();

        f.setArguments(params);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are parsed each time the dialog is built. Because sendResult writes date_value
        // back into the same argument Bundle, a dialog rebuilt after a result starts from the last
        // time that was sent.
        parseArguments(getArguments());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(HtmlUtil.fromHtml(_title));

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View picker = inflater.inflate(R.layout.baseui_dialog_time, null);

        TimePicker timePicker = (TimePicker) picker
                .findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        // Only the hour and minute are overwritten, so the date part of _value stays as
        // parseArguments set it.
        timePicker
                .setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay,
                                              int minute) {
                        _value.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        _value.set(Calendar.MINUTE, minute);
                    }
                });

        // The picker starts at the Calendar's time. When no date_value was given, that is the
        // current time.
        int hour = _value.get(Calendar.HOUR_OF_DAY);
        int minute = _value.get(Calendar.MINUTE);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        builder.setView(picker);

        builder.setPositiveButton(R.string.baseui_btn_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int id) {
                        sendResult(Activity.RESULT_OK);
                    }
                });
        builder.setNegativeButton(R.string.baseui_btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(Activity.RESULT_CANCELED);
                    }
                });

        return builder.create();
    }

    /**
     * Cancelling also delivers _value, so the target gets the last picked time along with
     * RESULT_CANCELED.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        sendResult(Activity.RESULT_CANCELED);
    }

    /**
     * A title resource id takes precedence over a literal title. If neither key is present, _title
     * keeps its earlier value, which is null on first use.
     */
    protected void parseArguments(Bundle p) {
        if (p.containsKey("title_resid")) {
            _title = getString(p.getInt("title_resid"));
        } else if (p.containsKey("title")) {
            _title = p.getString("title");
        }

        // -1 marks a missing value. For example, with no date_value key, millis is -1 and _value
        // stays at Calendar.getInstance(), the current moment.
        long millis = p.getLong("date_value", -1);
        _value = Calendar.getInstance();
        if (millis != -1) {
            _value.setTimeInMillis(millis);
        }
    }

    /**
     * Nothing is sent without a target fragment. The intent carries the fragment's own argument
     * Bundle under KEY_BUNDLE, so the target receives every original argument along with the
     * updated date_value.
     */
    protected void sendResult(int resultCode) {
        if (getTargetFragment() == null) {
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = getArguments();

        // date_value is removed first, so the Bundle is left without that key when _value is null,
        // which only happens if parseArguments never ran.
        bundle.remove("date_value");
        if (_value != null) {
            bundle.putLong("date_value", _value.getTime().getTime());
        }

        intent.putExtra("KEY_BUNDLE", bundle);
        getTargetFragment().onActivityResult(getTargetRequestCode(),
                resultCode, intent);
    }
}
