/*
 * Accepts one document against a set of constraints and turns each failure into an error dialog.
 * saveSession loads the document's session and builds the constraint once, calls
 * Documents.acceptDocument, and on success runs the after-close callback; on failure it stores an
 * error context and asks the dialog provider to show it. The dialog's buttons call back into the
 * validator: continue reruns saveSession with the same session and constraint, and cancel records
 * the exception and runs the after-close callback.
 */
package ru.pelraro.android.optimum.ui.states;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraint;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraints;
import ru.pelraro.android.optimum.logic.exception.AmountException;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.LimitOverdraftException;
import ru.pelraro.android.optimum.logic.exception.TrimmingConflictException;
import ru.pelraro.android.optimum.ui.common.ISaveCallback;
import ru.pelraro.android.optimum.ui.util.CommonErrorDialogContext;
import ru.pelraro.android.optimum.ui.util.IErrorDialogCallback;
import ru.pelraro.android.optimum.ui.util.IErrorDialogContext;

public class AcceptValidator implements ISessionValidator {
	private Document _document; // документ
	private Session _session; // сессия
	private Constraint _acceptor; // валидатор сессии

	private ISaveCallback _afterCloseSession = null; // callback, вызываемый после закрытия
														// сессии
	private AcceptValidationErrorContext _errorContext; // контекст ошибки
	/**
	 * Written by the AcceptValidationErrorContext constructor, so it holds the exception of the
	 * latest error context.
	 */
	private BusinessLogicException _exception;

	// callback, повторяющий принятие документа после подтверждения
	private IErrorDialogCallback _continueAccept = new IErrorDialogCallback() {
		@Override
		public void callback(IErrorContext dialogProvider) {
			// Retries with no tester and the stored after-close callback; the cached session and
			// constraint are reused.
			saveSession(dialogProvider, null, _afterCloseSession, false);
		}
	};

	// callback, отменяющий принятие документа
	private IErrorDialogCallback _cancelAccept = new IErrorDialogCallback() {
		@Override
		public void callback(IErrorContext dialogProvider) {
			_exception = _errorContext.getException();
			// The callback receives true on cancel as well as on success.
			_afterCloseSession.callback(true);
		}
	};

	/**
	 * Конструктор.
	 * 
	 * @param document
	 *            документ
	 */
	public AcceptValidator(Document document) {
		_document = document;
	}

	/**
	 * Возвращает сессию.
	 * 
	 * @return client session.
	 */
	public Session session() {
		// Throws until saveSession has loaded the session.
		if (_session == null) {
			throw new IllegalStateException(
					"commit called before saveSession");
		}
		return _session;
	}

	// implements ISessionValidator
	/**
	 * Валидирует и принимает документ сессии.
	 * 
	 * @param dialogProvider
	 *            контекст ошибки
	 * @param tester
	 *            проверка перед запуском валидации
	 * @param afterCloseSession
	 *            действия после закрытия сессии
	 */
	public void saveSession(IErrorContext dialogProvider,
			ISaveCallback tester,
			ISaveCallback afterCloseSession, boolean commit) {
		// Stored before any check because the dialog callbacks read it later.
		_afterCloseSession = afterCloseSession; // callback, вызываемый вспомогательным
									// диалогом после проверок
		if (_session == null) {
			_session = Documents.loadSessionFor(_document, false);
		}

		// Built once per validator from the trimming, amount, restriction and balance checks plus
		// the document's own validation constraint; retries reuse it.
		if (_acceptor == null) {
			_acceptor = new Constraint();
			_acceptor.add(Constraints.trimming(_document));
			_acceptor.add(Constraints.amount(_document));
			_acceptor.add(Constraints.restriction(_document));
			_acceptor.add(Constraints.balance(_document));
			_acceptor.add(_document.getValidationConstraint());
		}
		// The subclass catches must come before BusinessLogicException, which would otherwise take
		// them all; any other exception is shown by its text with no stored exception.
		try {
			Documents.acceptDocument(_session, _acceptor, _document);
			_afterCloseSession.callback(true);

		} catch (LimitOverdraftException e) {
			limitOverdraftError(dialogProvider,
					e,
					OptimumApplication.app()
							.getString(
									R.string.MSG_CANNOT_ACCEPT_DOCUMENT));
		} catch (TrimmingConflictException e) {
			trimmingConflictError(dialogProvider, e);
		} catch (AmountException e) {
			// CIS_NOT_RESERVED selects the not-reserved message and any other reason the
			// not-enough one; both are filled with the product name.
			acceptError(dialogProvider, e, OptimumApplication.app().getString(
					e.getReason() == AmountException.AmountExceed.CIS_NOT_RESERVED
							? R.string.MSG_AMOUNT_NO_RESERVED : R.string.MSG_AMOUNT_NO_ENOUGH,
					e.getProductName()));
		} catch (BusinessLogicException be) {
			// Falls back to the generic acceptance message when the exception has no text.
			acceptError(dialogProvider, be, be.getMessage() != null ? be.getMessage()
					: OptimumApplication.app().getString(R.string.MSG_ACCEPT_EXCEPTION));
		} catch (Exception e) {
			acceptError(dialogProvider, null, e.toString());
		}
	}

	public IErrorDialogContext getErrorContext() {
		return _errorContext;
	}

	// Сообщение о превышении лимита
	private void limitOverdraftError(IErrorContext dialogProvider,
			LimitOverdraftException e, String msg) {
		// When the configuration allows ignoring the limit, the user may continue with Yes or
		// cancel with No; otherwise only OK is offered, which cancels.
		if (e.ignore()) { // В конфигурации установлен параметр игнорирования
							// проверки
			IErrorDialogCallback[] callback = {
					_continueAccept, _cancelAccept
			}; // callback, вызываемый
					// после
					// диалога
			int captions[] = {
					R.string.btn_yes, R.string.btn_no
			}; // подпись кнопок на диалоге
			_errorContext = new AcceptValidationErrorContext(e,
					msg,
					captions,
					callback);

			// The final message formats balance, limit and permissible sum as money, and its
			// context replaces the one built just above.
			msg = OptimumApplication.app()
					.getString(
							R.string.MSG_WARNING_LIMITOVERDRAFT, ToString
									.money(
											e.balance()),
									ToString
									.money(e.limit()),
											ToString.money(e
													.permissibleSum()));

			_errorContext = new AcceptValidationErrorContext(e,
					msg, captions,
					callback);

		} else { // В конфигурации не игнорируется проверка
			IErrorDialogCallback[] callback = {
				_cancelAccept
			}; // callback, вызываемый после диалога
			int captions[] = {
				R.string.btn_ok
			}; // подпись кнопок на диалоге
			msg = OptimumApplication.app()
					.getString(
							R.string.MSG_CANNOT_ACCEPT_DOCUMENT, ToString
									.money(
											e.balance()),
									ToString
									.money(e.limit()),
											ToString.money(e
													.permissibleSum()));
			_errorContext = new AcceptValidationErrorContext(e,
					msg, captions,
					callback);
		}

		// Every error path stores a new error context before asking the provider to show the
		// dialog.
		dialogProvider.showErrorDialog();

	}

	// Сообщение об ошибке с разъяснением конфликта по окаймлению атрибутов
	private void trimmingConflictError(IErrorContext dialogProvider,
			TrimmingConflictException e) {
		String msg = OptimumApplication.app()
				.getString(
						R.string.MSG_ATTR_TRIMMING_ERROR_ACCEPT, e
								.getMessage());

		IErrorDialogCallback[] callback = {
				_continueAccept, _cancelAccept
		};
		// Captions are listed in the same order as the callbacks: Yes continues, No cancels.
		int captions[] = {
				R.string.btn_yes, R.string.btn_no
		};

		_errorContext = new AcceptValidationErrorContext(e,
				msg, captions, callback);

		dialogProvider.showErrorDialog();
	}

	// Сообщение об ошибке принятия документа
	private void acceptError(IErrorContext dialogProvider,
			BusinessLogicException e, String msg) {
		IErrorDialogCallback[] callback = {
			_cancelAccept
		};
		int captions[] = {
			R.string.btn_ok
		};
		_errorContext = new AcceptValidationErrorContext(e,
				msg, captions, callback);
		dialogProvider.showErrorDialog();
	}

	/**
	 * Its exception getter reads the validator's field, which the constructor overwrites.
	 */
	private class AcceptValidationErrorContext extends
			CommonErrorDialogContext {
		public AcceptValidationErrorContext(BusinessLogicException e, String errorString,
				int[] errorMessages,
				IErrorDialogCallback[] callback) {
			super(errorString, errorMessages, callback);
			_exception = e;
		}

		public BusinessLogicException getException() {
			return _exception;
		}

	}
}
