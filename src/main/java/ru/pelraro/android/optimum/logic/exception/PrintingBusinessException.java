/*
 * Exception for a refused print, whose message is a localized string chosen by its reason. Reason
 * messages are resolved when the enum is first loaded, so LogicService must already hold a context
 * at that point.
 */
package ru.pelraro.android.optimum.logic.exception;

import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.common.LogicService;

public class PrintingBusinessException extends Exception {
	public enum Reason {
		NOT_ACCEPTED(LogicService.getContext().getString(R.string.MSG_PRINTING_OF_NOT_ACCEPTED_DOCUMENTS_FORBIDDEN)),
		UNPRINTABLE_TYPE(LogicService.getContext().getString(R.string.MSG_UNABLE_TO_PRINT));
		
		public final String _message;
		private Reason(String message) {
			_message = message;
		}
	}
	
	private static final long serialVersionUID = 3208685070216957652L;
	private Reason _reason = Reason.UNPRINTABLE_TYPE;
	
	/**
	 * A null reason keeps the default, UNPRINTABLE_TYPE.
	 */
	public PrintingBusinessException(Reason reason) {
		if (reason != null) {
			_reason = reason;
		}
	}
	
	@Override
	public String getMessage() {
		return _reason._message;
	}
}
