/*
 * Shows a PIN entry dialog with the current date and checks the entered code against a value
 * derived from the agent's exId and that date. The date is taken once when the dialog is built, so
 * the shown date, the checked code and the stored timestamp all match. On a correct code it stores
 * that time in Options under LastPinCodeInserted and reports RESULT_OK to the target fragment;
 * otherwise it reports 0. The expected code is the decimal CRC32 of the tag, cut to its last six
 * digits.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.zip.CRC32;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Options;

public class PinInsertDialogFragment extends DialogFragment {
    private Date _now = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        _now = DateUtils.nowDate();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.pin_code_title));
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.dialog_pin_insert, null);

        TextView date = (TextView)v.findViewById(R.id.date);
        date.setText(ToString.date(_now));

        builder.setView(v);

        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Editable pin = ((EditText)getDialog().findViewById(R.id.pin)).getText();

                if (isPinValid(pin.toString())) {
                    // Stores the time as milliseconds since the epoch, written as a string.
                    Options.getInstance().set("LastPinCodeInserted", String.valueOf(_now.getTime()));
                    sendResult(Activity.RESULT_OK);
                } else {
                    // 0 equals Activity.RESULT_CANCELED.
                    sendResult(0);
                }
            }
        });

        return builder.create();
    }

    protected void sendResult(int resultCode) {
        // Without a target fragment the result is dropped.
        Fragment target = getTargetFragment();
        if (target == null)
            return;
        Intent i = new Intent();
        target.onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    private boolean isPinValid(String code) {

        Person agent = Persons.getAgent();
        
        // With no agent there is no tag to check against, so every code fails.
        if (agent == null || code == null) {
            return false;
        }

        // The tag is the exId followed directly by _now formatted as year-month-day with dashes.
        return checkPinCode(String.format("%1$s%2$tY-%2$tm-%2$td", agent.exId(), _now), code);
    }

    private static final int PIN_WIDTH = 6;
    
    private boolean checkPinCode(String tag, String inputPin) {
        
        byte[] bytes = (tag).getBytes(Charset.forName("windows-1251"));

        CRC32 crc32 = new CRC32();
        crc32.update(bytes);

        String verString = String.valueOf(crc32.getValue());

        // CRC32 values can reach ten digits and only the last six are kept: a value of 3456789012
        // gives 789012, while a value of six or fewer digits is used whole.
        if (verString.length() > PIN_WIDTH) {
             verString = verString.substring(verString.length() - PIN_WIDTH);
        }

        try {
            // Both sides are compared as integers, so leading zeros do not matter: if the last six
            // digits are 012345, both 12345 and 012345 pass. Empty or non-numeric input throws and
            // fails.
            int inputVer = Integer.parseInt(inputPin);
            int calcVer = Integer.parseInt(verString);

            if (inputVer == calcVer) {
                return true;
            }
        } catch (NumberFormatException nfe) {
            return false;
        }
        return false;
    }
}
