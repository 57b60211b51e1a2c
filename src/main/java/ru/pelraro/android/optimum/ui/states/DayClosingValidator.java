/*
 * Runs a chain of dialogs for closing the working day. closeDay stores the caller's callbacks and
 * shows a yes/no prompt. Choosing yes runs check, which validates the day results when the day is
 * not blocked, and shows a new dialog for each failure. Every dialog takes its message, buttons
 * and handlers from the shared _errorContext, which getErrorContext exposes to the dialog
 * provider, so the context is replaced before each showErrorDialog call. A missing attribute can
 * be skipped and the check repeated. Other errors end with the not-closed callback.
 */
package ru.pelraro.android.optimum.ui.states;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.DayManager;
import ru.pelraro.android.optimum.logic.DayResults;
import ru.pelraro.android.optimum.logic.exception.AttributeNotAssignedException;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.ui.common.ISimpleCallback;
import ru.pelraro.android.optimum.ui.util.CommonErrorDialogContext;
import ru.pelraro.android.optimum.ui.util.IErrorDialogCallback;
import ru.pelraro.android.optimum.ui.util.IErrorDialogContext;

public class DayClosingValidator {

	/**
	 * Created on the first getInstance call and shared afterwards, so its fields persist between
	 * closing attempts until closeDay resets them.
	 */
	private static DayClosingValidator _instance;
	
	private ISimpleCallback _closeDayCallback;
	private ISimpleCallback _dayNotClosedCallback; 
	private DayClosingErrorContext _errorContext;

	private IErrorDialogCallback _closeDay = new IErrorDialogCallback() {
		
		@Override
		public void callback(IErrorContext dialogProvider) {
			check(dialogProvider);
		}
	};
	
	private IErrorDialogCallback _continueCallback = new IErrorDialogCallback() {
		
		@Override
		public void callback(IErrorContext dialogProvider) {
			BusinessLogicException ble = _errorContext.getException();
			// Only the continue button of the missing-attribute dialog has this handler, so the
			// stored exception is always an AttributeNotAssignedException here.
			AttributeNotAssignedException e = (AttributeNotAssignedException) ble;
			int missedAttrID = e.getDocumentAttribute().id();
			// The skipped id joins _missedAttrIDs, which the repeated check hands to
			// checkDayResult.
			_missedAttrIDs.add(missedAttrID);
			check(dialogProvider);
		}
	};
	
	private IErrorDialogCallback _cancelCallback = new IErrorDialogCallback() {
		
		@Override
		public void callback(IErrorContext dialogProvider) {
			if (_dayNotClosedCallback != null) {
				_dayNotClosedCallback.callback();
			}
		}
	};
	
	private ArrayList<Integer> _missedAttrIDs = new ArrayList<Integer>();
	
	public static DayClosingValidator getInstance() {
		if (_instance == null)
			_instance = new DayClosingValidator();
		return _instance;
	}

	private DayClosingValidator() {
		// this constructor is empty
	}

	public IErrorDialogContext getErrorContext() {
		return _errorContext;
	}
	
	public void closeDay(IErrorContext dialogProvider, ISimpleCallback closeDayCallback, ISimpleCallback dayNotClosedCallback) {
		_errorContext = null;
		_closeDayCallback = closeDayCallback;
		_dayNotClosedCallback = dayNotClosedCallback;
		// Drops ids skipped during an earlier closing attempt.
		_missedAttrIDs.clear();
		
		OptimumApplication app = OptimumApplication.app();
		
		int[] buttons = new int[] {R.string.btn_yes, R.string.btn_no};
		// The 'no' button gets no handler here, so neither caller callback is attached to it.
		IErrorDialogCallback[] handlers =  new IErrorDialogCallback[] {_closeDay, null};
		
		_errorContext = new DayClosingErrorContext(null, 
				app.getString(R.string.msg_close_day), 
				buttons, 
				handlers);
		
		dialogProvider.showErrorDialog();		
	}
	
	private void check(IErrorContext dialogProvider) {
		OptimumApplication app = OptimumApplication.app();
		DayManager.Status status = DayManager.getInstance().getStatus();
		// In any other status, validation is skipped and the day closes at once.
		if(status == DayManager.Status.NotBlocked) {
			try {
				DayResults.checkDayResult(_missedAttrIDs);

			} catch (AttributeNotAssignedException e) {

				int[] buttons = new int[] {R.string.btn_ok, R.string.btn_cancel};
				IErrorDialogCallback[] handlers =  new IErrorDialogCallback[] {_continueCallback, _cancelCallback}; 
				
				String message = e.getMessage() + "\n"
						+ app.getString(R.string.MSG_CONTINUE);
				
				_errorContext = new DayClosingErrorContext(e, message, buttons, handlers);
				dialogProvider.showErrorDialog();
				return;

			} catch (BusinessLogicException e) {
				
				int[] buttons = new int[] {R.string.btn_ok};
				IErrorDialogCallback[] handlers =  new IErrorDialogCallback[] {_cancelCallback};
				
				String message = e.getMessage();
				_errorContext = new DayClosingErrorContext(e, message, buttons, handlers);
				dialogProvider.showErrorDialog();
				return;
			}			
		}
		doCloseDay();
	}

	private void doCloseDay() {
		if (_closeDayCallback != null)
			_closeDayCallback.callback();
	}

	/**
	 * A dialog context that also keeps the exception behind it, null for the first prompt, so the
	 * continue handler can read the missing attribute.
	 */
	private class DayClosingErrorContext extends CommonErrorDialogContext {
		
		private BusinessLogicException _exception;
		
		public DayClosingErrorContext(BusinessLogicException e, 
				String message, 
				int[] variants, 
				IErrorDialogCallback[] callbacks) {
			
			super(message, variants, callbacks);
			_exception = e;
		}
		
		public BusinessLogicException getException() {
			return _exception;
		}
		
	}

}
