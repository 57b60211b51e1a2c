/*
 * Builds the app's standard dialogs: a blocking wait spinner and a two-button message box that
 * maps button presses and cancellation onto simple callbacks. The wait-dialog overloads chain from
 * the no-argument form, to a string resource, to a plain string. The message-box listeners come
 * from the private Helper, which wraps a callback that may be null as an Android listener.
 */
package ru.pelraro.android.optimum.core.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.states.ISimpleCallback;

public class Dialogs
{
    public static ProgressDialog createWaitDialog(Context context, String text)
    {
        // Overriding onSearchRequested to return false stops the search key from opening search
        // over the wait dialog.
        ProgressDialog waitDialog = new ProgressDialog(context)
        {
            @Override
            public boolean onSearchRequested() {
                return false;
            }
        };
        waitDialog.setMessage(text);
        waitDialog.setIndeterminate(true);
        // Back cannot close this dialog, so the caller must dismiss it when the work ends.
        waitDialog.setCancelable(false);
        
        return waitDialog;
    }

    public static ProgressDialog createWaitDialog(Context context, int resId)
    {
        final String text = context.getString(resId);
        return createWaitDialog(context, text);
    }

    public static ProgressDialog createWaitDialog(Context context)
    {
        return createWaitDialog(context, R.string.dialog_loading_data);
    }
    
    public static Dialog createCommonTwoButtonsMsgBox(
            Context context,
            String message,
            String actionText,
            String cancelText,
            ISimpleCallback actionCallback,
            ISimpleCallback cancelCallback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(
                actionText, Helper.toListener(actionCallback));
        builder.setNegativeButton(
                cancelText, Helper.toListener(cancelCallback));
        
        builder.setCancelable(true);
        // Pressing back cancels the dialog and runs the same cancelCallback as the negative
        // button, so both ways of declining lead to one handler.
        builder.setOnCancelListener(Helper.toCancelListener(cancelCallback));
        
        return builder.create();
    }
    
    private static class Helper
    {
        private static DialogInterface.OnClickListener toListener(
                final ISimpleCallback callback)
        {
            return new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Dismisses first and then runs the callback; a null callback just closes the
                    // dialog.
                    dialog.dismiss();
                    if (callback != null)
                    {
                        callback.callback();
                    }
                }
            };
        }
        
        private static DialogInterface.OnCancelListener toCancelListener(
                final ISimpleCallback callback)
        {
            return new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Cancelling already closes the dialog, so only the callback is run here,
                    // skipped when null.
                    if (callback != null)
                    {
                        callback.callback();
                    }
                }
            };
        }
    }
}
