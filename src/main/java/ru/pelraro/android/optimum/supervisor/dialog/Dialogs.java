/*
 * Static factories for plain dialogs. createWaitDialog builds an indeterminate spinner that can't
 * be cancelled, with the message given as text or as a string resource. The three-button message
 * box wraps each ISimpleCallback in a listener through Helper; it also sends cancellation to the
 * neutral callback, so BACK and the third button lead to the same code.
 */
package ru.pelraro.android.optimum.supervisor.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialogs {

	/**
	 * ProgressDialog never cancellable!
	 */
	public static ProgressDialog createWaitDialog(Context context, String message) {
		ProgressDialog dlg = new ProgressDialog(context) {
		    @Override
		    public boolean onSearchRequested() {
		    	// disables 'search' key (otherwise, onCancel() is called...)		    	
		        return false;
		    }
		};

		dlg.setMessage(message);
		dlg.setIndeterminate(true);
		
		dlg.setCancelable(false);		
		return dlg;
	}
	
	/**
	 * ProgressDialog never cancellable!
	 */
	public static ProgressDialog createWaitDialog(Context context, int resId) {
		String msg = context.getString(resId);
		return createWaitDialog(context, msg);
	}
	
	/**
	 * Cancellable! (Cancel btn is neutralCallback with correspond text)<br>
	 * Cancelling the dialog (BACK button etc.) also calls neutralCallback (third one)<br>
	 */
	public static Dialog createCommonThreeButtonsMsgBox(Context context, String msg,
			String okTitle, String nkTitle, String cancelTitle, 
			ISimpleCallback positiveCallback, ISimpleCallback negativeCallback, ISimpleCallback neutralCallback) 
	{
		// Any callback may be null; its button then only closes the dialog.
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		
		b.setMessage(msg);

		b.setPositiveButton(okTitle, Helper.toListener(positiveCallback));
		b.setNegativeButton(nkTitle, Helper.toListener(negativeCallback));
		b.setNeutralButton(cancelTitle, Helper.toListener(neutralCallback));

		// BACK push = neutral button push
		b.setCancelable(true);
		b.setOnCancelListener(Helper.toCancelListener(neutralCallback));

		return b.create();
	}
	
	
	private static class Helper {

		/**
		 * Dismisses before running the callback, so the callback runs after the dialog is asked to
		 * close and may open another dialog.
		 */
		private static DialogInterface.OnClickListener toListener(final ISimpleCallback callback) {
			return new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (callback != null) {
						callback.callback();
					}
				}
			};
		}
		
		/**
		 * Doesn't dismiss, since cancelling already closes the dialog; it only forwards to the
		 * callback.
		 */
		private static DialogInterface.OnCancelListener toCancelListener(final ISimpleCallback callback) {
			return new DialogInterface.OnCancelListener() {				
				@Override
				public void onCancel(DialogInterface dialog) {				
					if (callback != null) {
						callback.callback();
					}
				}
			};
		}
		
		
	}


}
