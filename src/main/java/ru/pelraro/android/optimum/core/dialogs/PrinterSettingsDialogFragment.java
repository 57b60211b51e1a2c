/*
 * Offers to open printer settings after a print error. create builds the message and arguments,
 * sets the calling fragment as the target and adds the dialog through a transaction. createButtons
 * then takes over the positive button so that it starts PrinterPrefsActivity.
 */
package ru.pelraro.android.optimum.core.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.PrinterPrefsActivity;

public class PrinterSettingsDialogFragment extends TwoButtonDialogFragment {
    public static final String TAG =
        PrinterSettingsDialogFragment.class.getName();

    public static void create(Fragment caller) {
        // -1 selects the default print error message.
        create(caller, -1);
    }

    public static void create(Fragment caller, int messageId) {
        final PrinterSettingsDialogFragment dialog =
                new PrinterSettingsDialogFragment();
        dialog.prepareArguments(caller, messageId);
        // Request code -1 is what the target receives with any result sent through the parent
        // class.
        dialog.setTargetFragment(caller, -1);

        final FragmentTransaction transaction =
                caller.getFragmentManager().beginTransaction();
        transaction.add(dialog, TAG);
        // commitAllowingStateLoss lets this run even after the caller's state was saved, at the
        // cost that the dialog may be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void prepareArguments(Fragment caller, int messageId) {
        StringBuilder message = new StringBuilder();
        if (messageId == -1) {
            messageId = R.string.print_error_message;
        }
        final Bundle arguments = new Bundle();

        // Message layout: the error title, a space, the specific message, a newline, then the
        // question.
        message.append(caller.getString(R.string.print_error_title)).append(" ")
               .append(caller.getString(messageId)).append("\n")
               .append(caller.getString(R.string.print_error_question));

        arguments.putString("message", message.toString());
        arguments.putInt("button_positive_resid", R.string.btn_script_action_go);

        setArguments(arguments);
    }

    @Override
    protected void createButtons(AlertDialog.Builder builder) {
        super.createButtons(builder);
        // Setting the positive button again replaces any listener set by super.createButtons, so
        // this button opens the settings screen instead of sending a result.
        builder.setPositiveButton(_positiveButton,
                                  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Intent intent = new Intent(getActivity(),
                        PrinterPrefsActivity.class);
                startActivity(intent);
            }
        });
    }
}
