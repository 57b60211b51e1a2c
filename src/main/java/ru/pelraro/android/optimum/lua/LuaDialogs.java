package ru.pelraro.android.optimum.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

import ru.pelraro.android.optimum.R;

/**
 * Class for providing dialogs for Lua scripts
 */
public class LuaDialogs
{
	/**
	 * Dialog styles available for LuaScript
	 */
	public enum Styles
	{
		Ok,
		YesNo,
		YesNoCancel
	}
	
	/**
	 * Monitor class for getting result of Dialog
	 */
	public static class Monitor
	{
		/**
		 * Integer.MIN_VALUE means no button was pressed yet; the button constants are small
		 * negative values, so they never collide with it.
		 */
		private volatile int _result = Integer.MIN_VALUE;
		private volatile boolean _isCompleted = false;
		private Exception _exception = null;
		
		/**
		 * Information about dialog state
		 * @return True if dialog completed. False - otherwise.
		 */
		public boolean isCompleted()
		{
			return _isCompleted;
		}
		
		/**
		 * Set dialog completed
		 */
		public void setCompleted()
		{
			_isCompleted = true;
		}
		
		/**
		 * Getting of dialog result
		 * @return Result value
		 */
		public int getResult()
		{
			return _result;
		}
		
		/**
		 * Getting last dialog exception
		 * @return Exception
		 */
		public Exception getException()
		{
			return _exception;
		}
		
		/**
		 * Set throwned exception
		 * @param e Exception
		 */
		public void setException(Exception e)
		{
			_exception = e;
		}
	}
	
	/**
	 * Creating of some general dialog 
	 * @param context - Activity
	 * @param title - Dialog's title
	 * @param text - Text message
	 * @param style - Dialog buttons style
	 * @param monitor - Listener object 
	 * @return - New dialog
	 */
	public static Dialog createDialog(final Activity context, String title, String text, 
			Styles style, final Monitor monitor)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		// Not cancelable, so the only way to finish is a button press, which always sets the
		// monitor result.
		builder.setCancelable(false);
		
		if (title != null)
		{
			builder.setTitle(title);
		}
		
		if (text != null)
		{
			builder.setMessage(text);
		}
		
		OnClickListener listener = new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The script side polls isCompleted and then reads the result, so the result is
				// set first.
				monitor._result = which;
				monitor._isCompleted = true;
				
				dialog.dismiss();
			}
		};
		
		switch (style)
		{
			case Ok:
				builder.setPositiveButton(R.string.btn_ok, listener);
				break;
			case YesNo:
				builder.setPositiveButton(R.string.btn_yes, listener);
				builder.setNegativeButton(R.string.btn_no, listener);
				break;
			case YesNoCancel:
				builder.setPositiveButton(R.string.btn_yes, listener);
				builder.setNegativeButton(R.string.btn_no, listener);
				builder.setNeutralButton(R.string.btn_cancel, listener);
				break;
		}
		
		builder.setOnKeyListener(new OnKeyListener()															 
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Prevent search button usage
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
				{
					return true;
				}
				
				return false;
			}
		});
		
		return builder.create();
	}

	/**
	 * Creating of waiting dialog
	 * @param context - Activity
	 * @return - Dialog
	 */
    public static Dialog createWaiter(Activity context)
    {
        return createWaiter(context, context.getString(R.string.printing_process));
    }
    
    public static Dialog createWaiter(Activity context, String message)
    {
        ProgressDialog dialog = new ProgressDialog(context)
        {
            // Returning false keeps the search UI from opening over the waiter.
            public boolean onSearchRequested() {
                return false;
            }
        };
        
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
		dialog.setOwnerActivity(context);
        return dialog;
    }
}
