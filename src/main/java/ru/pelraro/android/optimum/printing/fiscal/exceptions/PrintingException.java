/*
 * Checked exception for a failed printer command, whose toString returns the message of its
 * Reason.
 */
package ru.pelraro.android.optimum.printing.fiscal.exceptions;

import ru.pelraro.android.optimum.printing.PrintService;
import ru.pelraro.android.optimum.R;

public class PrintingException extends Exception {
	private static final long serialVersionUID = -6892155644693643869L;
	
	
	public static enum Reason {
		/**
		 * The text is read from a string resource when the enum is first initialized, so
		 * PrintService.getContext() must already return a usable context by then.
		 */
		CommandFailed(PrintService.getContext().getString(R.string.bill_unknown));
		
		public final String message;
		
		private Reason(String msg) {
			message = msg;
		}
	}
	
	protected final Reason _reason;
	
	public PrintingException(Reason reason) {
		_reason = reason;
	}
	
	public Reason getReason() {
		return _reason;
	}
	
	public String toString() {
		return _reason.message;
	}
}
