/*
 * Drives the saving of an editing session. It asks the user whether to save and whether to accept,
 * validates every document through a lazily built DocumentsCollectionConstraint, turns each
 * validation exception into an error dialog, and finally closes the session through the editing
 * manager. A dialog is never built on the spot: each one is described by a ValidationErrorContext
 * stored in _errorContext, and then dialogProvider.showErrorDialog() is called. The pressed button
 * runs one of the IErrorDialogCallback fields, which either re-enter saveSession, go back to the
 * invalid document, discard the session, or repair the document first. _savingOption keeps the
 * user's choice between calls, and while it is not Unknown the public saveSession does not start a
 * new save.
 */
package ru.pelraro.android.optimum.ui.states;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.CollectionUtil;
import ru.pelraro.android.optimum.common.ObjId;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.logic.MerchandisingFieldsAccessDirector;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.PaymentTypesManager;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.IDocumentsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.MerchendisingPhoto;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.docs.constraints.Constraints;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.exception.AmountException;
import ru.pelraro.android.optimum.logic.exception.AttrConditionException;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.DocumentRestrictionException;
import ru.pelraro.android.optimum.logic.exception.LimitOverdraftException;
import ru.pelraro.android.optimum.logic.exception.MissingItemsException;
import ru.pelraro.android.optimum.logic.exception.NoItemsException;
import ru.pelraro.android.optimum.logic.exception.NoLegalPersonException;
import ru.pelraro.android.optimum.logic.exception.NoPaymentTypeException;
import ru.pelraro.android.optimum.logic.exception.NoPriceListException;
import ru.pelraro.android.optimum.logic.exception.NoRequiredAttribute;
import ru.pelraro.android.optimum.logic.exception.NoRequiredObject;
import ru.pelraro.android.optimum.logic.exception.NoShippingDateEndException;
import ru.pelraro.android.optimum.logic.exception.NoShippingDateException;
import ru.pelraro.android.optimum.logic.exception.NoVanWarehouseException;
import ru.pelraro.android.optimum.logic.exception.NotFullException;
import ru.pelraro.android.optimum.logic.exception.OwnFirmMissingException;
import ru.pelraro.android.optimum.logic.exception.PersonalTradeRestrictionException;
import ru.pelraro.android.optimum.logic.exception.RemoveMeException;
import ru.pelraro.android.optimum.logic.exception.SetException;
import ru.pelraro.android.optimum.logic.exception.TrimmingConflictException;
import ru.pelraro.android.optimum.logic.exception.UncompletedSaleActionsException;
import ru.pelraro.android.optimum.logic.exception.ZeroCostException;
import ru.pelraro.android.optimum.logic.productfilter.DocumentPredicate;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.lua.ILuaListener;
import ru.pelraro.android.optimum.lua.LuaEngine;
import ru.pelraro.android.optimum.lua.LuaScriptNotExistsException;
import ru.pelraro.android.optimum.ui.common.ISaveCallback;
import ru.pelraro.android.optimum.ui.util.CommonErrorDialogContext;
import ru.pelraro.android.optimum.ui.util.IErrorDialogCallback;
import ru.pelraro.android.optimum.ui.util.IErrorDialogContext;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Выполняет валидацию сессии и документов при попытке ее сохранения.
 */
public class SessionValidator implements ISessionValidator {

	/**
	 * Answer chosen by the user for the current save attempt. Unknown means no answer yet, and
	 * only in that state does the public saveSession open a new round of dialogs.
	 */
	private enum SavingOptions {
		Unknown,
		Save, 
		Accept
	}
	
	/**
	 * Created on first use by constraint() and kept afterwards. It also remembers which document
	 * failed validation, and the back, truncate, cash payment and create payment callbacks read
	 * that document.
	 */
	private DocumentsCollectionConstraint _constraint;
	/**
	 * Context of the most recently built dialog. The overdraft callbacks read their exception back
	 * from it, so it must not be replaced between showing that dialog and the button press.
	 */
	private ValidationErrorContext _errorContext;
	private SavingOptions _savingOption;
	private IEditingManager _editManager;
	/**
	 * Run by closeSession before the editing manager closes the session, with the save flag passed
	 * through.
	 */
	private ISaveCallback _beforeSaveSession = null; 
	/**
	 * Run by closeSession after the session is closed. In script mode it is also called when a
	 * public saveSession arrives while a choice is already recorded.
	 */
	private ISaveCallback _afterCloseSession = null;
	/**
	 * Taken from the public saveSession call and forwarded unchanged to the editing manager's
	 * closeSession.
	 */
	private boolean _gotoNextStep = false;

	/**
	 * Создает объект-обработчик ошибок во время сохранения сессии или документов.
	 * 
	 * @param editManager Менеджер документов
	 * @param mfad Объект, предоставляющий информацию по доступу к полям мерч. документов
	 * @param requiredObjects Список обязательных объектов
	 * @param notUIFilter Список условий фильтра обязательных объектов
	 */
	public SessionValidator(IEditingManager editManager,
			MerchandisingFieldsAccessDirector mfad,
			List<ProductTreeItem> requiredObjects,
			IProductFilter notUIFilter) {
		// The arguments are only stored here; constraint() hands them to the constraint when the
		// first validation runs.
		_requiredObjects = requiredObjects;
		_editManager = editManager;
		_notUIFilter = notUIFilter;
		_mfad = mfad;
		// Starts with no saving choice, so the first saveSession call opens the dialogs.
		reset();
	}

	/**
	 * Objects that must be present in the session; they are passed to the constraint when it is
	 * created.
	 */
	private List<ProductTreeItem> _requiredObjects;
	private MerchandisingFieldsAccessDirector _mfad;
	private IProductFilter _notUIFilter = null;
	
	/**
	 * Clears the user's choice. It is called from the constructor and from the back callback, so
	 * after 'Back & Correct' the next save attempt asks again.
	 */
	private final void reset() {
		_savingOption = SavingOptions.Unknown;
	}
	
	/**
	 * The callbacks and gotoNextStep are overwritten on every call. With no choice yet: in script
	 * mode, gotoNextStep true goes straight to the accept question and false first asks whether to
	 * save. Outside script mode the method always asks whether to save. If a choice is already
	 * recorded, the call only notifies _afterCloseSession in script mode.
	 */
	@Override
	public void saveSession(IErrorContext dialogProvider, ISaveCallback beforeSaveSession, 
			ISaveCallback afterCloseSession, boolean gotoNextStep) {
		_beforeSaveSession = beforeSaveSession; 
		_afterCloseSession = afterCloseSession;
		_gotoNextStep = gotoNextStep;
		if (_savingOption == SavingOptions.Unknown) {

			if (_editManager.isScriptSupported())
			{
				if (gotoNextStep) {
					Logger.debug(getClass().toString(), "BACK pressed in script = user wants save the session!");
					// скриптовая сессия и нажата кнопка BACK
					saveSessionIntent(dialogProvider);
				}else{
					Logger.debug(getClass().toString(), "ShowScriptMenu = ask user about session saving!");
					// пользователь вошел в меню скриптов, спросить его - сохранять ли сессию???
					dialogSaveYesNoCancel(dialogProvider);
				}
			}else{
				Logger.debug(getClass().toString(), "BACK pressed on single session = user wants save the session!");
				dialogSaveYesNoCancel(dialogProvider);
			}
		}else{
			// The flag compares against Save only, so a recorded Accept is passed as false and
			// Save as true.
			if (_editManager.isScriptSupported() && _afterCloseSession != null) _afterCloseSession.callback(_savingOption == SavingOptions.Save);
			Logger.debug(getClass().toString(), "!!!BACK pressing ignored!!!");
		}
		
	}
	
	// выполнение сохранения параметров сессии/документов
	private void saveSession(IErrorContext dialogProvider) {
		// Saves directly when scripting is supported. Otherwise, when the provider is an Android
		// Context, it starts the SessionAcceptBefore Lua script with the context and session in
		// its environment, and _listener performs the save once the script completes. If neither
		// condition holds, the method returns without saving and without showing a dialog.
		if (_editManager.isScriptSupported()) {
			// обычная схема
			save(dialogProvider);
		} else if (dialogProvider instanceof Context) {
			// выполнить скрипт
			Map<LuaEngine.Environment, Object> environment = new HashMap<LuaEngine.Environment, Object>();
			environment.put(LuaEngine.Environment.Context, (Context) dialogProvider);
			environment.put(LuaEngine.Environment.Session, _editManager.getSession());
			LuaEngine engine = LuaEngine.getInstance();
			try {
				// The listener is set before execution so that its completed callback can continue
				// with save.
				engine.setListener(_listener);
				engine.executeScript(LuaEngine.Events.SessionAcceptBefore, environment);
			} catch (LuaScriptNotExistsException e) {
				Logger.info("SessionValidator", "Events.SessionAcceptBefore does not exists");
				engine.setListener(null);
				// скрипт не задан
				save(dialogProvider);
			}
		}
		// если скрипт SessionAcceptBefore запущен, сохранение сессии будет вызвано
		// из слушателя по его завершении
	}
	
	// обычное сохранение
	private void save(IErrorContext dialogProvider) {
		// Runs the validating save and turns every BusinessLogicException into a dialog. The order
		// of the catches decides which message is used, and the generic BusinessLogicException
		// comes last as the fallback.
		OptimumApplication app = (OptimumApplication) OptimumApplication.app();
		try {
        	// A SetException bundles several failures. Only the first one is rethrown and handled
        	// by the catches below, so the others are not reported in this pass.
        	try {
          		Logger.debug(this.getClass().toString(), "perform saveSession %s", _savingOption == SavingOptions.Accept ? "Accept" : "Save");
        		saveSession(_savingOption == SavingOptions.Accept);
        	}
        	catch (SetException e) {
        		throw (BusinessLogicException) e.getExceptions().get(0);
        	}
        } catch (OwnFirmMissingException e) {
        	criticalError(dialogProvider, e, getString(R.string.MSG_OWN_FIRM_MISSING));
        } catch (NoVanWarehouseException e) {
        	criticalError(dialogProvider, e, getString(R.string.MSG_VAN_WAREHOUSE_MISSING));
        } catch (NoItemsException e) {
        	// ignore() chooses between a dialog that still allows saving and one that only allows
        	// skipping or going back.
        	if(e.ignore()) {
        		noncriticalError(dialogProvider, e, getString(R.string.MSG_NO_ITEMS_IN_DOCUMENT));
        	} else {
        		errorNoItems(dialogProvider, e, getString(R.string.MSG_NO_ITEMS_IN_DOCUMENT));
        	}
        } catch (NoPriceListException e) {
        	String str = app.getString(R.string.MSG_FIELD_VALUE_NOT_ASSIGNED, getString(R.string.price));
        	criticalError(dialogProvider, e, str);
        } catch (NoPaymentTypeException e) {
        	String str = app.getString(R.string.MSG_FIELD_VALUE_NOT_ASSIGNED, getString(R.string.payment_type));
        	criticalError(dialogProvider, e, str);
        } catch (NoLegalPersonException e) {
        	String str = app.getString(R.string.MSG_FIELD_VALUE_NOT_ASSIGNED, getString(R.string.legal_name));
        	criticalError(dialogProvider, e, str);
        } catch (NoShippingDateException e) {
        	String str = app.getString(R.string.MSG_FIELD_VALUE_NOT_ASSIGNED, getString(R.string.shipment_date));
        	criticalError(dialogProvider, e, str);
        } catch (NoShippingDateEndException e) {
        	String str = app.getString(R.string.MSG_FIELD_VALUE_NOT_ASSIGNED, getString(R.string.shipment_date_end));
        	criticalError(dialogProvider, e, str);
        } catch (NotFullException e) {
        	// Подсвечиваем все товары, которых не доставало до полного комплекта
        	criticalError(dialogProvider, e, getString(R.string.MSG_NOT_FULL));
        	
        	// After the dialog is requested, the product filter switches to items not in the
        	// document, so the missing ones are listed.
        	dialogProvider.setFilterValue(
        			ProductFilters.Type.Document,
        			DocumentPredicate.Values.NotInDocument);
        } catch (NoRequiredAttribute e) {
        	String str = app.getString(R.string.MSG_FIELD_VALUE_NOT_ASSIGNED, e.getDocumentAttribute().getShortName());
        	criticalError(dialogProvider, e, str);
        } catch (NoRequiredObject e) {
        	// The message names the attribute only when the exception carries one; otherwise it
        	// names just the missing item.
        	criticalError(dialogProvider,
        				  e,
        				  e.attribute() == null
        				  ? app.getString(R.string.MSG_REQUIRED_OBJECT_ABSENT, e.item().name())
        				  : app.getString(R.string.MSG_REQUIRED_OBJECT_ATTRIBUTE_ABSENT,
        						  		  e.attribute(),
        						  		  e.item().name()));
        } catch (ZeroCostException e) {
        	criticalError(dialogProvider, e, getString(R.string.MSG_ZERO_COST_EXCEPTION));
        } catch (AttrConditionException e) {
        	if (e.ignore()) {
        		noncriticalError(dialogProvider, e, getString(R.string.MSG_ATTR_CONDITION_ERROR));
        	} else {
        		criticalError(dialogProvider, e, getString(R.string.MSG_ATTR_CONDITION_ERROR));
        	}
        } catch (TrimmingConflictException e) {
        	// Always non-critical: the message embeds the exception text, and the user may still
        	// save.
        	String message = app.getString(R.string.MSG_ATTR_TRIMMING_ERROR, e.getMessage());
        	noncriticalError(dialogProvider, e, message);
        } catch (LimitOverdraftException e) {
        	// Overdraft has its own handler, which can offer automatic repairs before falling back
        	// to plain error dialogs.
        	limitOverdraftHandler(dialogProvider, e);
        } catch (MissingItemsException e) {
        	String message = app.getString(R.string.MSG_MISSING_ITEMS_EXCEPTION, e.action(), e.count());
        	if (e.ignore()) {
        		noncriticalError(dialogProvider, e, message);
        	} else {
        		criticalError(dialogProvider, e, message);
        	}
        } catch (DocumentRestrictionException e) {
        	if (e.ignore())
        		noncriticalError(dialogProvider, e, e.getMessage());
        	else 
        		criticalError(dialogProvider, e, e.getMessage());
        } catch (AmountException e) {
        	// No dialog is shown for a reason outside these two cases.
        	switch (e.getReason()) {
        	case CIS_NOT_RESERVED:
        		criticalError(dialogProvider, e, app.getString(R.string.MSG_AMOUNT_NO_RESERVED, e.getProductName()));
        		break;
        	case STORAGE_NOT_ENOUGH:
        		criticalError(dialogProvider, e, app.getString(R.string.MSG_AMOUNT_NO_ENOUGH, e.getProductName()));
        		break;
        	}
        } catch (PersonalTradeRestrictionException e) {
        	criticalError(dialogProvider, e, app.getString(R.string.MSG_ONLY_CASH_ALLOWED, e.getMessage()));
        } catch (UncompletedSaleActionsException e) {
        	// Always lets the user save anyway; noncriticalError also leaves out the generic
        	// heading for this exception type.
        	noncriticalError(dialogProvider, e, e.getMessage());
        } catch (AcceptException e) {
        	criticalError(dialogProvider, e, getString(R.string.MSG_ACCEPT_EXCEPTION));
        } catch (BusinessLogicException e) {
        	// Any business exception not matched above gets the generic attribute-condition
        	// message.
        	criticalError(dialogProvider, e, getString(R.string.MSG_ATTR_CONDITION_ERROR));
        }

	}
	
	@Override
	public IErrorDialogContext getErrorContext() {
		// Null until the first dialog has been built; afterwards it holds the last context built
		// here.
		return _errorContext;
	}
	
	private DocumentsCollectionConstraint constraint() {
		// Built on the first call from the session context, script flag, field access director,
		// required objects and filter. Later calls return the same object, whose state is cleared
		// only by its own reset().
		if (_constraint == null)
		{
			_constraint = new DocumentsCollectionConstraint (_editManager.getSessionContext(), 
					_editManager.isScriptSupported(), _mfad, _requiredObjects, _notUIFilter);
		}
		return _constraint;
	}
	
	/*********************/
	/*     Callbacks     */
	/*********************/
	
	// callback, вызываемый по завершении скрипта SessionAcceptBefore
	private ILuaListener _listener = new ILuaListener() {
		@Override
		public void completed(
				String scriptName, 
				Object result, 
				Exception exception, 
				Map<LuaEngine.Environment, Object> environment) {
			
			// Runs after SessionAcceptBefore ends. The script's result and exception are not
			// inspected, and the save goes ahead only if the stored context also implements
			// IErrorContext.
			Context context = (Context) environment.get(LuaEngine.Environment.Context);
			if (context instanceof IErrorContext) {
				save((IErrorContext) context);
			}
		}
	};
	/*****************/
	/* error dialogs */
	/*****************/
	
	private IErrorDialogCallback _saveCallback = new IErrorDialogCallback() {
		@Override
		public void callback(IErrorContext dialogProvider) {
			// 'Ignore & Save' re-enters saveSession with _savingOption unchanged, so the same
			// Accept or Save choice goes through the constraint check again from the start.
			Logger.info(this.getClass().getSimpleName(), "'Ignore & Save' BTN");
			saveSession(dialogProvider);
		}
	};
	
	private IErrorDialogCallback _backCallback = new IErrorDialogCallback() {
		@Override
		public void callback(IErrorContext dialogProvider) {
			Logger.info(this.getClass().getSimpleName(), "'Back & Correct' BTN");
			// The failing document is read before the constraint is reset. Then both states are
			// cleared, and the editor moves to that document unless none was recorded or it is
			// already the current one.
			Document invalidDocument = constraint().getDocument();
			constraint().reset();
			reset();
			if (invalidDocument != null && invalidDocument != dialogProvider.getCurrentDocument()) {
				_editManager.gotoDocument(invalidDocument);
			}
		}
	};
	
	private IErrorDialogCallback _discardCallback = new IErrorDialogCallback() {
		@Override
		public void callback(IErrorContext dialogProvider) {
			Logger.info(this.getClass().getSimpleName(), "'DontSave & Skip' BTN");
			// Closes the session without saving; the before and after callbacks still run, with
			// false.
			closeSession(false);
		}
	};
	
	private IErrorDialogCallback _saveSessionIntent = new IErrorDialogCallback() {
		@Override
		public void callback(IErrorContext dialogProvider) {
			// Leads from the 'exit with saving' button to the accept question.
			saveSessionIntent(dialogProvider);
		}
	};
	
	private IErrorDialogCallback _acceptSession = new IErrorDialogCallback() {
		@Override
		public void callback(IErrorContext dialogProvider) {
			// The choice is recorded before saving, so save() picks accept or unaccept and further
			// public saveSession calls start no new save.
			_savingOption = SavingOptions.Accept;
			saveSession(dialogProvider);
		}
	};
	
	private IErrorDialogCallback _saveNotAccepted = new IErrorDialogCallback() {
		@Override
		public void callback(IErrorContext dialogProvider) {
			_savingOption = SavingOptions.Save;
			saveSession(dialogProvider);
		}
	};
	
	private IErrorDialogCallback _onAutoTruncate = new IErrorDialogCallback() {
		@Override
		public void callback(IErrorContext dialogProvider) {
			
			// The cast relies on _errorContext still holding the context built by
			// dialogAutoTruncate. The document is cut down to the permissible sum, and the user is
			// then sent back to it just as with 'Back & Correct'.
			LimitOverdraftException e = (LimitOverdraftException) _errorContext.getException();
			double sum = e.permissibleSum();
			Document invalidDocument = constraint().getDocument();
			truncateDocument(invalidDocument, sum);
			_backCallback.callback(dialogProvider);
		}
	};
	
	private IErrorDialogCallback _onAutoTruncateNo = new IErrorDialogCallback() {
		@Override
		public void callback(IErrorContext dialogProvider) {
			// Declining truncation either saves anyway or goes back, depending on whether the
			// overdraft may be ignored.
			LimitOverdraftException e = (LimitOverdraftException) _errorContext.getException();
			if (e.ignore()) {
				_saveCallback.callback(dialogProvider);
			} else {
				_backCallback.callback(dialogProvider);
			}
		}
	};
	
	private IErrorDialogCallback _onSetCashPaymentType = new IErrorDialogCallback() {
		@Override
		public void callback(IErrorContext dialogProvider) {
			// On success the user goes back to the document, which now has a cash payment type. If
			// none could be set, a critical dialog with no exception and a fixed message is shown.
			if (setCashPaymentType()) {
				_backCallback.callback(dialogProvider);
			} else {
				String message = "Error! There is no cash payment type!";
				criticalError(dialogProvider, null, message);
			}
		}
	};
	
	private IErrorDialogCallback _onCreatePayment = new IErrorDialogCallback() {
		@Override
		public void callback(IErrorContext dialogProvider) {
			// Creates a payment for the failing document with the sum the exception requires and
			// adds it to the session in the background. It then repeats the save, so validation
			// runs again with the payment present.
			LimitOverdraftException e = (LimitOverdraftException) _errorContext.getException();
			Payment p = Documents.createPaymentFor(((ItemsDocument) constraint().getDocument()), e.requiredPaymentSum());
			_editManager.getSession().addNewDocumentInBackground(p, false);
			_saveCallback.callback(dialogProvider);
		}
	};
	
	private void saveSessionIntent(IErrorContext dialogProvider) {
		// Three cases. If unaccepting is not allowed and creating unaccepted documents is not
		// denied, the user picks Accept, Save not accepted or Cancel. If creating unaccepted
		// documents is denied, only Accept or No is offered, whatever the unaccept flag says. If
		// unaccepting is allowed and not denied, the session is accepted without a question.
		boolean isCanUnaccept = isCanUnaccept();
		boolean isDenyCreateUnaccept = isDenyCreateUnaccepted();
		if (!isCanUnaccept && !isDenyCreateUnaccept)
			dialogSaveAcceptCancel(dialogProvider);
		else if (isDenyCreateUnaccept)
			dialogAcceptCancel(dialogProvider);
		else {
	 		_savingOption = SavingOptions.Accept;
	 		saveSession(dialogProvider);
		}
	}
	
	private boolean isCanUnaccept() {
		// Only the session's first document decides the flag for the whole session.
		Document document = _editManager.getSession().first();
		return isCanUnaccept(document);
	}
	
	private boolean isCanUnaccept(Document document) {
		// Merchandising and merchandising photo documents can always be unaccepted; every other
		// document reads the flag from its type attribute.
		return document instanceof Merchandising
				|| document instanceof MerchendisingPhoto 
				? true
				: DocumentTypes.getAttributeValueBoolean(document.type(), Attributes.ID.ATTR_CAN_UNACCEPT_DOCUMENT);
	}
	
	private boolean isDenyCreateUnaccepted() {
		// Like isCanUnaccept, this looks only at the first document of the session.
		return DocumentTypes.getAttributeValueBoolean(
				_editManager.getSession().first().type(),
				Attributes.ID.ATTR_DENY_CREATE_UNACCEPT_DOCUMENT);
	}
	
	private boolean isSessionChanged() {
		// Returns true as soon as any document reports a change; an empty collection counts as
		// unchanged.
		for (Document doc : collection())
		{
			if (doc.isChanged())
				return true;
		}
		return false;
	}
	
	private IDocumentsCollection collection() {
		// Script mode validates the session's documents. Otherwise the editing manager itself
		// serves as the collection, so in that mode it must implement IDocumentsCollection.
		if (_editManager.isScriptSupported())
			return _editManager.getSession();
		else
			return (IDocumentsCollection) _editManager;
	}
	
	private void saveSession(boolean accept) 
			throws BusinessLogicException 
	{	
		// Validation runs before any document changes state, so a thrown exception leaves every
		// document as it was and the session open.
		IDocumentsCollection collection = collection();
		try {
			constraint().check(collection);
		} catch (RemoveMeException e) {
			// The document named by RemoveMeException is deleted and validation runs once more
			// from a reset constraint. Any failure in that second check propagates to save().
			_editManager.deleteDocument(e.document());
			constraint().reset();
			constraint().check(collection);
		}
		// Each document is accepted or unaccepted with empty constraints once the collection check
		// above has passed.
		for (Document doc : collection)
		{
			if(accept) {
				doc.accept(Constraints.EMPTY);
			} else {
				// This assertion is checked only when assertions are enabled. It expects an
				// accepted document to be unaccepted only when isCanUnaccept allows it.
				assert !doc.isAccepted() || isCanUnaccept(doc) : "Unable to mark accepted document as NotAccepted!";
				doc.unaccept(Constraints.EMPTY);
			}
		}
		closeSession(true);
	}

	private void closeSession(boolean saveCurrentSession) {
		// The order is fixed: the before callback, then the editing manager closes the session,
		// then the after callback, each given the same save flag.
		if (_beforeSaveSession != null) _beforeSaveSession.callback(saveCurrentSession);
		Logger.debug(this.getClass().toString(), "perform closeSession");
		_editManager.closeSession(saveCurrentSession, false,  _gotoNextStep);
		if (_afterCloseSession != null) _afterCloseSession.callback(saveCurrentSession);
	}
	
	/****************/
	/* error making */
	/****************/
	
	private static class ValidationErrorContext 
		extends CommonErrorDialogContext {
		
		/**
		 * Exception that produced the dialog, or null for plain questions; the overdraft callbacks
		 * read it back.
		 */
		private BusinessLogicException _exception;
		
		public ValidationErrorContext(
				BusinessLogicException e, 
				String message, 
				int[] variants, 
				IErrorDialogCallback[] callbacks) 
		{
			super(message, variants, callbacks);
			_exception = e;
		}
		
		public BusinessLogicException getException() {
			return _exception;
		}
	}
	
	private void criticalError(IErrorContext dialogProvider, BusinessLogicException e, String message) {
		
		// A required session can only be corrected: its single OK button goes back. Otherwise the
		// user may skip, which discards the session without saving, or go back and correct, and
		// the message gets a critical-error heading. Button ids and handlers are built position by
		// position in the same order.
		boolean isRequiredDoc = _editManager.isSessionRequired(); 
		if (isRequiredDoc) {
			//info error
			IErrorDialogCallback[] handlers = {_backCallback};
			int[] buttons = { R.string.btn_ok };
			_errorContext = new ValidationErrorContext(e, message, buttons, handlers);
		} else {
			//critical error
			IErrorDialogCallback[] handlers = {_discardCallback, _backCallback};
			String errorMessage = getString(R.string.script_document_critical_error) + "\n" + message;
			_errorContext = new ValidationErrorContext(
					e, 
					errorMessage,
					new int[] {
						R.string.btn_script_document_skip, 
						R.string.btn_script_document_return_and_correct },
					handlers);
		}
		
		dialogProvider.showErrorDialog();
	}
	
	private void noncriticalError(IErrorContext dialogProvider, BusinessLogicException e, String message) {
		// Like criticalError, but saving stays possible. For a required session OK saves and
		// Cancel goes back, with the save question appended. Otherwise the user can skip, ignore
		// and save, or return and correct.
		boolean isRequiredDoc = _editManager.isSessionRequired(); 
		if (isRequiredDoc) {
			//info error
			int[] buttons = { R.string.btn_ok, R.string.btn_cancel };
			IErrorDialogCallback[] handlers = { _saveCallback, _backCallback };
			String errorMessage = message + "\n" + getString(R.string.qst_save);
			_errorContext = new ValidationErrorContext(e, errorMessage, buttons, handlers);
		} else {
			//non-critical error
			int[] buttons = {
				R.string.btn_script_document_skip, 
				R.string.btn_script_document_ignore_and_save, 
				R.string.btn_script_document_return_and_correct
			};
			IErrorDialogCallback[] handlers = {_discardCallback, _saveCallback, _backCallback};
			StringBuffer sb = new StringBuffer();
			// UncompletedSaleActionsException is shown without the generic non-critical heading.
			if (!(e instanceof UncompletedSaleActionsException)) {
				sb.append(getString(R.string.script_document_noncritical_error));
				sb.append("\n");
			}
			sb.append(message);
			_errorContext = new ValidationErrorContext(e, sb.toString(), buttons, handlers);
		}
		
		dialogProvider.showErrorDialog();
	}
	
	private void errorNoItems(IErrorContext dialogProvider, BusinessLogicException e, String message) {
		// Same buttons and handlers as criticalError. Only the text differs: an attention prefix
		// on the same line replaces the critical-error heading.
		boolean isRequiredDoc = _editManager.isSessionRequired(); 
		if (isRequiredDoc) {
			//info error
			IErrorDialogCallback[] handlers = {_backCallback};
			int[] buttons = { R.string.btn_ok };
			_errorContext = new ValidationErrorContext(e, message, buttons, handlers);
		} else {
			//critical error
			IErrorDialogCallback[] handlers = {_discardCallback, _backCallback};
			String errorMessage = getString(R.string.MSG_ATTENTION) + " " + message;
			_errorContext = new ValidationErrorContext(
					e, 
					errorMessage,
					new int[] {
						R.string.btn_script_document_skip, 
						R.string.btn_script_document_return_and_correct },
					handlers);
		}
		
		dialogProvider.showErrorDialog();
	}
	
	private void dialogSaveAcceptCancel(IErrorContext dialogProvider) {
		// Cancel has a null handler and leaves _savingOption Unknown, so a later saveSession call
		// starts over.
		int[] buttons = { R.string.btn_accept, R.string.btn_accept_no, R.string.btn_cancel };
		IErrorDialogCallback[] handlers = { _acceptSession, _saveNotAccepted, null };
		String message = getString(R.string.dialog_save_accepted_saved);
		_errorContext = new ValidationErrorContext(null, message, buttons, handlers);
		dialogProvider.showErrorDialog();
	}
	
	private void dialogAcceptCancel(IErrorContext dialogProvider) {
		int[] buttons = { R.string.btn_yes, R.string.btn_no };
		// Only accepting is possible here; No has no handler.
		IErrorDialogCallback[] handlers = { _acceptSession, null };
		String message = getString(R.string.dialog_save_accepted);
		_errorContext = new ValidationErrorContext(null, message, buttons, handlers);
		dialogProvider.showErrorDialog();
	}
	
	private void dialogSaveYesNoCancel(IErrorContext dialogProvider) {
		// An unchanged session is closed without saving and without asking.
		if (!isSessionChanged()) {
            closeSession(false);
        } else {
            int[] buttons = { R.string.btn_exit_with_saving, R.string.btn_exit_without_saving, R.string.btn_cancel };
            IErrorDialogCallback[] handlers = { _saveSessionIntent, _discardCallback, null };
            String message = getString(R.string.qst_save);
            _errorContext = new ValidationErrorContext(null, message, buttons, handlers);
            dialogProvider.showErrorDialog();
        }
	}
	
	private void dialogAutoTruncate(
			IErrorContext dialogProvider, String message, LimitOverdraftException e) 
	{
		// Yes truncates the document to the permissible sum. No saves or goes back, depending on
		// ignore().
		int[] buttons = { R.string.btn_yes, R.string.btn_no };
		IErrorDialogCallback[] handlers = { _onAutoTruncate, _onAutoTruncateNo };
		String errorMessage = message + "\n" + getString(R.string.dialog_use_autotruncation);
		_errorContext = new ValidationErrorContext(e, errorMessage, buttons, handlers);
		dialogProvider.showErrorDialog();
	}
	
	private void dialogChangePaymentType(
			IErrorContext dialogProvider, String message, LimitOverdraftException e) 
	{
		// Yes tries to switch the document to a cash payment type; No goes back to the document.
		int[] buttons = { R.string.btn_yes, R.string.btn_no };
		IErrorDialogCallback[] handlers = { _onSetCashPaymentType, _backCallback };
		String errorMessage = message + "\n" + getString(R.string.dialog_use_cash_payment_type);
		_errorContext = new ValidationErrorContext(e, errorMessage, buttons, handlers);
		dialogProvider.showErrorDialog();
	}
	
	private void dialogCreatePayment(
			IErrorContext dialogProvider, String message, LimitOverdraftException e)
	{
		int[] buttons = { R.string.btn_yes, R.string.btn_no };
		IErrorDialogCallback[] handlers = { _onCreatePayment, _backCallback };
		// The message states the sum of the payment that would be created.
		String errorMessage = message + "\n" + ((OptimumApplication) OptimumApplication.app()).
				getString(R.string.MSG_CREATE_PAYMENT_SUM, ToString.money(e.requiredPaymentSum()));
		_errorContext = new ValidationErrorContext(e, errorMessage, buttons, handlers);
		dialogProvider.showErrorDialog();
	}
	
	private void limitOverdraftHandler(IErrorContext dialogProvider, LimitOverdraftException e) {
		// The message shows the balance, limit, document sum and permissible sum.
		String message = ((OptimumApplication) OptimumApplication.app()).
		getString(
				R.string.MSG_BALANCE_OVERDRAFT,
				ToString.money(e.balance()),
				ToString.money(e.limit()),
				ToString.money(e.sum()),
				ToString.money(e.permissibleSum())
				);
		// Remedies are tried in a fixed order: payment type change, then payment creation, then
		// automatic truncation when the document type allows it. Only when none applies is a plain
		// dialog shown, non-critical if the overdraft may be ignored.
		if (e.applyPaymentTypeChange()) {
			dialogChangePaymentType(dialogProvider, message, e);
		} else if (e.performPaymentCreation()) {
			dialogCreatePayment(dialogProvider, message, e);
		} else if (isAutoTruncation()) {
			dialogAutoTruncate(dialogProvider, message, e);
		} else if (e.ignore()) {
			noncriticalError(dialogProvider, e, message);
		} else {
			criticalError(dialogProvider, e, message);
		}
	}
	
	private String getString(int resId) {
		OptimumApplication app = (OptimumApplication) OptimumApplication.app();
		return app.getString(resId);
	}
	
	/***************/
	/*  Utilities  */
	/***************/
	
	private final boolean setCashPaymentType() {
		// Works on the document that failed validation. Only if its current payment type is among
		// those the PaymentTypesManager offers does it take the first cash type in that list and
		// let the PriceManager react. It then sets the price list id to -1 when the current list
		// is no longer available. Returns false when the current type is not offered or no cash
		// type exists.
		ItemsDocument doc = (ItemsDocument) (ItemsDocument) constraint().getDocument();
		
		PaymentTypesManager ptm = new PaymentTypesManager(doc);
		if (ptm.getPaymentTypes().contains(doc.paymentType())) {
			for ( PaymentType type : ptm.getPaymentTypes() ) {
				if (type.isCash()) {
					doc.setPaymentTypeId(type.id());
					PriceManager plm = new PriceManager();
					plm.onPaymentTypeChanged(ptm, doc);
					if (!CollectionUtil.isExists(plm.getPriceLists(), doc.getPriceListId()))
						doc.setPriceListId(-1);
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean isAutoTruncation() {
		// Only pricing documents whose type sets the auto-cut attribute are truncated
		// automatically. The constraint must have recorded a failing document before this is
		// called.
		Document invalidDocument = constraint().getDocument();
		return invalidDocument.isPricing() 
			? DocumentTypes.getAttributeValueBoolean(invalidDocument.type(), 
					Attributes.ID.ATTR_USE_ORDER_AUTOCUT)
			: false;
	}
	
	/**
	 * Усекает документ до допустимой суммы, удаляя позиции с конца.
	 * Сначала удаляются только позиции, не подходящие под фильтр периода силы;
	 * если этого недостаточно, удаляются любые позиции.
	 * 
	 * @param invalidDocument Документ, сумма которого превышает лимит (валидируемый документ).
	 * @param permissibleDocumentSum Допустимая сумма документа
	 */
	private void truncateDocument(Document invalidDocument, double permissibleDocumentSum) {
		// Two passes. The first removes only items that do not match the client's power period
		// filter. If the sum is still above the limit, the second removes any remaining items from
		// the end.
		ItemsDocument doc = (ItemsDocument) invalidDocument;
		
		IProductFilter powerPeriodChecker = ProductFilters.powerPeriodFilter(doc.getClient());
		boolean done = truncateDocumentItems(doc, permissibleDocumentSum, powerPeriodChecker);
		if (!done) {
			truncateDocumentItems(doc, permissibleDocumentSum, null);
		}
	}
	
	/**
	 * Перебирает все позиции текущего документа в обратном порядке. 
	 * Удаляет позиции, не удовлетворяющие условиям фильтра (при отсутствии фильтра - все).
	 * Продолжает обрезку, пока сумма документа не станет не больше лимита или пока позиции не закончатся.
	 * 
	 * @param doc текущий документ
	 * @param permissibleSum Макс. сумма документа
	 * @param powerPeriodChecher Фильтр позиций, которые не удаляются
	 * @return True -- если сумма документа стала не больше лимита. 
	 */
	private boolean truncateDocumentItems(ItemsDocument doc, double permissibleSum, IProductFilter powerPeriodChecher) {
		DocumentItemsCollection items = doc.getItems();
		// The keys are walked from the last to the first, so the most recently ordered keys are
		// removed first. For example, with keys 1, 2, 3 summing 100, 200, 300 and a limit of 350
		// without a filter, key 3 is removed, the sum becomes 300 and the method returns true.
		ArrayList<Integer> keys = doc.getItems().getKeys();
		ListIterator<Integer> keyIterator = keys.listIterator (keys.size());
		
		while (keyIterator.hasPrevious()) {
			int key = keyIterator.previous();
			ObjId id = new ObjId(1, items.getById(key).getItemId());
			ProductsTree productTree = Products.getProductHierarchy();
			ProductTreeNode node = productTree.find(id);
			// Items whose product is missing from the hierarchy are skipped: they are neither
			// removed nor followed by a sum check.
			if (node == null) continue;
			
			// With a filter, matching items are kept. The sum is checked after every visited item,
			// whether removed or not, and false means the list ran out while the sum was still
			// above the limit.
			if (powerPeriodChecher == null || !(powerPeriodChecher.match(node)))
			{ 
				items.remove(key);
			}
			
			if (doc.getSumRoubles() <= permissibleSum) {
				return true;
			}
		}
		return false;
	}
}
