/*
 * Builds non-cancelable Android dialogs for scripts: a question dialog with one to three buttons,
 * and an indeterminate progress waiter. The pressed button is written into a shared Monitor from
 * the click listener. Its result and completion fields are volatile, so a thread other than the UI
 * thread can poll isCompleted and then read getResult.
 */
package ru.pelraro.android.optimum.core.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import ru.pelraro.android.optimum.core.R;

public class LuaDialogs {

    // Styles from Lua : DialogOk, DialogYesNo, DialogYesNoCancel
    public enum Styles {
        Ok, YesNo, YesNoCancel;
    }

    public static class Monitor {
        /**
         * Holds the DialogInterface button code passed to onClick, for example BUTTON_POSITIVE for
         * Ok or Yes; it stays Integer.MIN_VALUE until a button is pressed.
         */
        private volatile int _result = Integer.MIN_VALUE;
        private volatile boolean _isCompleted = false;
        private Exception _exception = null;

        public boolean isCompleted() {
            return _isCompleted;
        }

        public void setCompleted() {
            _isCompleted = true;
        }

        public int getResult() {
            return _result;
        }

        public Exception getException() {
            return _exception;
        }

        public void setException(Exception exception) {
            _exception = exception;
        }
    }

    /**
     * Creates dialog with specified style; the pressed button is reported to the monitor
     */
    public static Dialog createDialog(Activity activity, String title, String text, Styles ask, final Monitor monitor) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The back key cannot close the dialog, so it ends only through a button and the monitor
        // is always completed by onClick.
        builder.setCancelable(false);

        if (title != null)
            builder.setTitle(title);
        if (text != null)
            builder.setMessage(text);

        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The result is written before the completion flag, so a poller that sees
                // _isCompleted true reads the button code of this press.
                monitor._result = which;
                monitor._isCompleted = true;

                dialog.dismiss();
            }
        };

        // Every style uses the same listener, so the button code is the only thing that tells the
        // choices apart; for example No reports BUTTON_NEGATIVE.
        switch (ask) {
            case Ok:
                builder.setPositiveButton(R.string.btn_ok, onClick);
                break;
            case YesNo:
                builder.setPositiveButton(R.string.btn_yes, onClick);
                builder.setNegativeButton(R.string.btn_no, onClick);
                break;
            case YesNoCancel:
                builder.setPositiveButton(R.string.btn_yes, onClick);
                builder.setNegativeButton(R.string.btn_no, onClick);
                builder.setNeutralButton(R.string.btn_cancel, onClick);
                break;
        }

        builder.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first press of the search key is consumed, so it cannot start search over
                // the dialog; repeats and other keys are passed on.
                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });

        return builder.create();
    }

    /**
     * Creates waiter progress dialog
     */
    public static Dialog createWaiter(Activity activity) {
        // The printing message string resource is used as the default text.
        return createWaiter(activity, activity.getString(R.string.printing_process));
    }

    /**
     * Creates waiter progress dialog with specified message
     */
    public static Dialog createWaiter(Activity activity, String text) {
        // Returning false from onSearchRequested keeps the search key from opening search while
        // the waiter is shown.
        ProgressDialog dialog = new ProgressDialog(activity) {
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };
        dialog.setMessage(text);
        dialog.setIndeterminate(true);
        // Not cancelable, so only code can dismiss the waiter.
        dialog.setCancelable(false);
        dialog.setOwnerActivity(activity);

        return dialog;
    }
}
