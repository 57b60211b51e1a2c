/*
 * Runs the end of a document-editing flow: it saves, discards or rejects the current editing
 * session or all sessions, then moves to the next step or closes the activity. Each decision goes
 * through a DialogsFragment dialog, and the answer comes back to onActivityResult under one of the
 * DIALOG_* request codes, which picks the next step. The steps share the SessionManager taken from
 * Services, a lazily built SessionChecker, the Mode and the target step read from the arguments.
 * The flow ends in one of three ways: closeFragment drops the user back into editing, recreate
 * shows another session, or finishActivity runs after the background SavingTask and the accept
 * sequence finish.
 */
package ru.pelraro.android.optimum.core.fragments.saver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.DocumentViewActivity;
import ru.pelraro.android.optimum.core.PaymentConfirmationActivity;
import ru.pelraro.android.optimum.core.PaymentsListActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.RelatedVisitViewActivity;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.lua.LuaSessionAcceptSequence;
import ru.pelraro.android.optimum.core.states.ReferenceVisitAssociator;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionChecker;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.RejectReason;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.states.Session;

public class DocumentSaverFragment extends Fragment {

	/**
	 * Request codes passed to DialogsFragment and matched in onActivityResult. The handlers read
	 * RESULT_OK as the positive button, RESULT_CANCELED as the negative button and 1 as the third
	 * button of three-button dialogs.
	 */
	public static final int DIALOG_CONFIRM_CREATE_SALEACTION = 100;
	public static final int DIALOG_CONFIRM_ACCEPTED = 101;
	public static final int DIALOG_CONFIRM_SAVE_OR_ACCEPTED = 102;
	public static final int DIALOG_BACK = 103;
	public static final int DIALOG_SAVE_BACK = 104;
	public static final int DIALOG_DISCARD_BACK = 105;
	public static final int DIALOG_SAVE_DISCARD_BACK = 106;
	public static final int DIALOG_AUTO_TRUNCATE = 107;
	public static final int DIALOG_CREATE_PAYMENT = 108;
	public static final int DIALOG_SET_CASH_PAYMENT_TYPE = 109;
	public static final int DIALOG_CONFIRM_SAVE_OR_DISCARD = 110;
	public static final int DIALOG_SCRIPT_CONTROL = 111;
	public static final int DIALOG_REJECT_REASONS = 112;
	public static final int DIALOG_CANNOT_SAVE_EVENT = 113;
	public static final int DIALOG_CONFIRM_DELETE_SALE_ACTION = 114;
	public static final int DIALOG_SCRIPT_RESET = 115;
	public static final int DIALOG_FORWARD_QUESTION = 116;

	/**
	 * Keys read in onActivityResult from the "KEY_BUNDLE" extra of the returned intent; a missing
	 * sum reads as 0 and a missing ignore flag as false.
	 */
	public static final String KEY_AUTO_TRUNCATE_SUM = "KEY_AUTO_TRUNCATE_SUM";
	public static final String KEY_AUTO_TRUNCATE_IGNORE = "KEY_AUTO_TRUNCATE_IGNORE";
	public static final String KEY_PAYMENT_SUM = "KEY_PAYMENT_SUM";

	/**
	 * An activity that implements this hears onSaverFragmentClose when closeFragment removes the
	 * fragment, and onFinishSaving at the start of finishCurrentStep, before the next session or
	 * the end of the flow.
	 */
	public interface CloseSaverFragmentListener {
		public void onSaverFragmentClose();
		public void onFinishSaving();
	}

	/**
	 * KEY_MODE holds a serialized Mode and falls back to SAVE_DOCUMENT when absent; KEY_NEXT_STEP
	 * holds the target session index, with -1 meaning none.
	 */
	public static final String KEY_MODE = "key_mode";
	public static final String KEY_NEXT_STEP = "key_next_step";

	public enum Mode {
		/**
		 * Just save
		 */
		SAVE_DOCUMENT,

		/**
		 * Just discard
		 */
		CANCEL_DOCUMENT,

		/**
		 * Ask for saving in case of fixed script
		 */
		SCRIPT_CONTROL,

		/**
		 * Treated like SCRIPT_CONTROL in startSaving, but once the step is done it leads to
		 * finishCurrentStep instead of the close-script dialog.
		 */
		SKIP_TO_STEP	
	}

	/**
	 * Set once in onActivityCreated; because the instance is retained, a non-null value there
	 * means saving has already started.
	 */
	private SessionManager _editingManager;
	/**
	 * Created on demand by getSessionValidator; saveAllSessions replaces it for each session it
	 * checks, so later dialog answers act on the last session checked.
	 */
	private SessionChecker _validator;

	private ProgressDialog _waitDialog;
	private PowerManager.WakeLock _wl;
	private Mode _mode;
	/**
	 * Set by acceptDocument instead of marking the document accepted; finishActivity then opens
	 * PaymentConfirmationActivity.
	 */
	private boolean _hasPostponedPayment;
	private View _progressBar;
	/**
	 * Target session index from the arguments; -1 means no explicit target, which askStepQuestions
	 * reads as a forward move.
	 */
	private int _nextStep = -1;
	
	/**
	 * Loaded once and kept so the position chosen in the reject dialog indexes the same list that
	 * was shown.
	 */
	private ArrayList<RejectReason> _rejectReasons;
	/**
	 * Kept in a field so the running accept sequence stays referenced until its callback calls
	 * finishActivity.
	 */
	private LuaSessionAcceptSequence _sequence;

	/**
	 * The arguments may carry KEY_MODE and KEY_NEXT_STEP; without them the fragment saves the
	 * document and has no target step.
	 */
	public static DocumentSaverFragment getInstance(Bundle arguments) {
		DocumentSaverFragment instance = new DocumentSaverFragment();
		instance.setArguments(arguments);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.fragment_runner, container, false);
		// The progress bar is hidden only when a postponed payment screen is opened in
		// finishActivity.
		_progressBar = ret.findViewById(R.id.progressBar);
		return ret;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fields survive configuration changes, so onActivityCreated runs again after rotation;
		// the null check below stops the saving flow from starting a second time.
		setRetainInstance(true);

		if(_editingManager != null) {
			return;
		}

		_editingManager = Services.getSessionManager();
		// parseArguments returns true in every case, so only a missing session manager closes the
		// fragment here.
		if(_editingManager == null || !parseArguments(getArguments())) {
			closeFragment();
			return;
		}
		startSaving();		
	}

	/**
	 * Chooses the first step from the mode. In script modes the save question appears only for an
	 * editable session in a fixed-order script; otherwise changes are dropped and the flow moves
	 * on.
	 */
	private void startSaving() {
		switch(_mode) {
		case SAVE_DOCUMENT:
			logWithCurrentDoc("Save document");
			saveDocument(); break;
		case CANCEL_DOCUMENT:
			logWithCurrentDoc("Discard document");
			discardDocument(); break;
		case SCRIPT_CONTROL:
		case SKIP_TO_STEP:
			if(!_editingManager.isScriptFixedMoving() || _editingManager.isCurrentSessionReadOnly()) {
				discardSavingAndGoNext();
			} else {
				saveOrDiscardDialog();
			}
			break;
		default:
			finishActivity();
			break;
		}

	}

	/**
	 * Yes calls saveSession, Cancel (code 1) closes the fragment, and No discards the changes and
	 * moves to the next step.
	 */
	private void saveOrDiscardDialog() {
		Bundle params = new Bundle();
		params.putInt("message_resid", R.string.qst_save_changes);
		params.putInt("button_positive_resid", R.string.btn_yes);
		params.putInt("button_neutral_resid", R.string.btn_cancel);
		params.putInt("button_negative_resid", R.string.btn_no);
		DialogsFragment.threeButtonDialog(this, DIALOG_CONFIRM_SAVE_OR_DISCARD, params);
	}

	/**
	 * In a fixed-order script, a required document cannot be skipped unless the session is a
	 * balance view. The user gets a message and the fragment closes without discarding, so editing
	 * stays on that document.
	 */
	private void discardDocument() {
		if(_editingManager.isScriptSupported()) {
			if(_editingManager.isScriptFixedMoving() && _editingManager.isDocumentRequired() && !_editingManager.getSession().isBalanceView()) {
				Bundle params = new Bundle();
				params.putString("message",getString(R.string.document_is_required,_editingManager.getCurrentDocumentTitle()));
				DialogsFragment.oneButtonDialog(this,DIALOG_BACK,params);
				closeFragment();
				return;
			}
		}
		discardSavingAndGoNext();
	}

	/**
	 * In a fixed-order script, an event session takes the event path. A document session whose
	 * active sale actions are not all present first asks whether to add one; saveSession follows
	 * only when none are missing or the user declines.
	 */
	private void saveDocument() {
		if(_editingManager.isScriptFixedMoving()) {
			if (_editingManager.getSession().isEventView()) {
				saveEvent();
				return;
			} else {
				if (!checkForAbsentSaleActions()) {
					Bundle params = new Bundle();
					params.putInt("message_resid", R.string.MSG_SALE_ACTIONS_ABSENT);
					DialogsFragment.twoButtonDialog(this, DIALOG_CONFIRM_CREATE_SALEACTION, params);
					return;
				}
			}
		}
		saveSession();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the reject-reason, truncate and payment branches read this bundle.
		Bundle data = intent.getBundleExtra("KEY_BUNDLE");
		switch(requestCode) {

		// Yes resumes the step that was waiting on the question; any other answer leaves the user
		// editing.
		case DIALOG_FORWARD_QUESTION:
			if(resultCode == Activity.RESULT_OK) {
				if(_mode == Mode.SCRIPT_CONTROL) {
					showScriptControlDialog();
				} else {
					finishCurrentStep(true);
				}
			} else
				closeFragment();
			break;

		// This dialog gets only yes and no labels. OK resets every session, CANCELED continues
		// without a reset, and any other code closes the fragment.
		case DIALOG_SCRIPT_RESET:
			if(resultCode == Activity.RESULT_OK) {
				resetScript();
			} else if(resultCode == Activity.RESULT_CANCELED) {
				if(_mode == Mode.SCRIPT_CONTROL) {
					showScriptControlDialog();
				} else {
					finishCurrentStep(true);
				}
			}
			else
				closeFragment();
			break;
		case DIALOG_CONFIRM_CREATE_SALEACTION:
			if(resultCode == Activity.RESULT_OK) {
				// Adds a new document built from the session's first document and recreates the
				// activity so the editor shows it; this flow stops here and does not save.
				Document doc = Documents.createDocument(223, _editingManager.getSession().first());
				_editingManager.addNewDocument(doc);
				getActivity().recreate();
				return;
			} else {
				saveSession();
			}
			break;
		case DIALOG_CONFIRM_DELETE_SALE_ACTION:
			// After the unavailable actions are removed, saveSession finds nothing more to delete
			// and goes on to the acceptance checks.
			if(resultCode == Activity.RESULT_OK) {
				deleteNotAvailableActions();
				saveSession();
			} else if(resultCode == Activity.RESULT_CANCELED) {
				discardSavingAndBackEditing();
			}
			break;
		case DIALOG_REJECT_REASONS:
			if (resultCode == Activity.RESULT_OK) {
				// selected_position indexes the cached list from getRejectReasons; the visit is
				// closed without saving before the activity finishes.
				setVisitRejectReason(data.getInt("selected_position"));
				finishActivity();
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				closeFragment();
			}
			break;
		case DIALOG_SCRIPT_CONTROL:
			// Save script runs saveAllSessions, Cancel (1) closes the fragment, and Reject script
			// asks for a reject reason.
			if (resultCode == Activity.RESULT_OK) {
				saveAllSessions();
				return;
			} else if (resultCode == 1) {
				closeFragment();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Bundle bundle = new Bundle();
				bundle.putInt("title_resid", R.string.reject_reason);
				bundle.putSerializable("string_list", getRejectReasons());
				DialogsFragment.singleChoiceDialog(this, DIALOG_REJECT_REASONS, bundle);
			}
			break;
		case DIALOG_CONFIRM_ACCEPTED:
			if(resultCode == Activity.RESULT_OK) {
				acceptDocument();
			} else if(resultCode == Activity.RESULT_CANCELED) {
				discardSavingAndBackEditing();
			}
			break;
		case DIALOG_CONFIRM_SAVE_OR_ACCEPTED:
			// Yes marks the document accepted, Cancel returns to editing, and No saves it without
			// the accepted mark.
			if(resultCode == Activity.RESULT_OK) {
				acceptDocument();
			} else if(resultCode == 1) {
				discardSavingAndBackEditing();
			} else if(resultCode == Activity.RESULT_CANCELED) {
				continueSaving();
			}
			break;
		case DIALOG_CONFIRM_SAVE_OR_DISCARD:
			if(resultCode == Activity.RESULT_OK) {
				saveSession();
			} else if(resultCode == 1) {
				closeFragment();
			} else if(resultCode == Activity.RESULT_CANCELED) {
				discardSavingAndGoNext();
			}
			break;
		case DIALOG_BACK:
			if(resultCode == Activity.RESULT_OK) {
				discardSavingAndBackEditing();
			}
			break;
		case DIALOG_SAVE_BACK:
			if(resultCode == Activity.RESULT_OK) {
				continueSaving();
			} 
			if(resultCode == Activity.RESULT_CANCELED) {
				discardSavingAndBackEditing();
			}
			break;
		case DIALOG_DISCARD_BACK:
			if(resultCode == Activity.RESULT_OK) {
				discardSavingAndBackEditing();
			}
			if(resultCode == Activity.RESULT_CANCELED) {
				discardSavingAndGoNext();
			}
			break;
		case DIALOG_SAVE_DISCARD_BACK:
			if(resultCode == Activity.RESULT_OK) {
				discardSavingAndBackEditing();
			}
			if(resultCode == 1) {
				discardSavingAndGoNext();
			}
			if(resultCode == Activity.RESULT_CANCELED) {
				continueSaving();
			}
			break;
		case DIALOG_AUTO_TRUNCATE:
			if(resultCode == Activity.RESULT_OK) {
				// Confirming truncation cuts the document to the expected sum and returns to
				// editing so the user sees the result. Declining saves anyway only when the ignore
				// flag came back true.
				double expectedSum = data.getDouble(KEY_AUTO_TRUNCATE_SUM, 0d);
				getSessionValidator().truncateDocument(expectedSum);
				discardSavingAndBackEditing();
			}
			if(resultCode == Activity.RESULT_CANCELED) {
				if(data.getBoolean(KEY_AUTO_TRUNCATE_IGNORE)) {
					continueSaving();
				} else
					discardSavingAndBackEditing();
			}
			break;	
		case DIALOG_CREATE_PAYMENT:
			if(resultCode == Activity.RESULT_OK) {
				// The payment is created before saving resumes; declining returns to editing with
				// nothing saved.
				double paymentSum = data.getDouble(KEY_PAYMENT_SUM, 0d);
				getSessionValidator().createPayment(paymentSum);
				continueSaving();
			} 
			if(resultCode == Activity.RESULT_CANCELED) {
				discardSavingAndBackEditing();
			}
			break;
		case DIALOG_SET_CASH_PAYMENT_TYPE:
			if(resultCode == Activity.RESULT_OK) {
				// A cash payment type that is set returns the user to editing; if none exists, the
				// checker reports a critical error with no_cash_payment_type.
				if(getSessionValidator().setCashPaymentType()) {
					discardSavingAndBackEditing();
				} else {
					getSessionValidator().criticalError(this,null,getString(R.string.no_cash_payment_type));
				}
			} 
			if(resultCode == Activity.RESULT_CANCELED) {
				discardSavingAndBackEditing();
			}
			break;
		}
		// Called after the handling above, including for codes this fragment does not use.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * For a first document of the type checked here that has a master document, acceptance is not
	 * set. A postponed payment is recorded instead, so finishActivity opens the payment
	 * confirmation; either way saving continues.
	 */
	private void acceptDocument() {
		Document doc = _editingManager.getSession()
				.first();
		if (doc.getType() == 56 && !doc.getMasterDocumentId().isEmpty() ) {
			_hasPostponedPayment = true;
		} else {
			getSessionValidator().setAccepted();
		}
		continueSaving();
	}

	/**
	 * Returns false when saving is blocked. A non-negative canSaveAllSessions result is treated as
	 * a missing required document, and only a negative one lets saving go on. In a fixed-order
	 * script continueSaving has already checked each session, so the loop below runs only for
	 * free-order scripts.
	 */
	private boolean saveAllSessions() {
		if (_editingManager.canSaveAllSessions() >= 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("message_resid", R.string.miss_required_document);
			DialogsFragment.oneButtonDialog(this,DIALOG_BACK,bundle);
			return false;
		}
		if (!_editingManager.isScriptFixedMoving()) {
			// The loop changes the current session, so the activity is flagged to be rebuilt when
			// the user returns to editing.
			_editingManager.setNeedToRecreateActivity(true);
			// Each session becomes current in turn. The first event that cannot be saved, or
			// document that fails validation, recreates the activity on that session and stops
			// before any background save starts.
			for (int sessionIndex = 0; sessionIndex < _editingManager.getSessionsCount(); ++sessionIndex) {
				_editingManager.gotoNextSession(sessionIndex);
				if (_editingManager.getSession().isEventView()) {
					boolean canSaveEvent = true;
					// A required event the user never changed counts as missing rather than as
					// savable.
					if(_editingManager.isSessionRequired() && !_editingManager.getSession().isChanged()) {
						canSaveEvent = false;
						Toaster.showLongToast(getContext(), getString(R.string.miss_required_event));
					} else {
						try {
							canSaveEvent = _editingManager.getSession().canSaveEvent();
							if(!canSaveEvent)
								Toaster.showLongToast(getContext(), getString(R.string.event_cannot_save));
						} catch (BusinessLogicException e) {
							canSaveEvent = false;
							Toaster.showLongToast(getContext(), getString(R.string.event_photo_required_exception));
						}
					}
					if(!canSaveEvent) {
						getActivity().recreate();
						return false;
					}
					_editingManager.getSession().saveEvent(getContext());
					continue;
				}
				// A fresh checker is built for the session that just became current; it also
				// replaces _validator, so later dialog answers act on it.
				_validator = new SessionChecker(getActivity(), _editingManager);
				_validator.setAccepted();
				if (!_validator.save(this)) {
					getActivity().recreate();
					return false;
				}
			}
		}
		// The number of non-empty sessions is the progress maximum.
		SavingTask task = new SavingTask(getActivity(), _editingManager.getSessionsNonEmptyCount());
		task.execute("");
		// Logged as soon as the task starts, before the background save has finished.
		Logger.info("DocumentSaverFragment", "All documents successfully saved!");
		return true;
	}

	public ArrayList<RejectReason> getRejectReasons() {
		if (_rejectReasons == null)
			_rejectReasons = Routes.getRejectReasons();
		return _rejectReasons;
	}
	
	public void setVisitRejectReason(int position) {
		// position must fall inside the cached list; the visit is made for the current agent and
		// the session's client at the current time.
		RejectReason reason = getRejectReasons().get(position);
		Person client = _editingManager.getSession().getClientContext().person();
		Visit visit = Routes.makeVisitFor(Persons.getAgent(), client, DateUtils.now());
		visit.setRejectReason(reason);
		Routes.updateVisit(visit);
		Logger.info("DocumentSaverFragment", "Set reject reason to visit. ReasonId = %d", reason.id());
		// Closing without saving and clearing every session drops all edits in the script, not
		// just the current one.
		_editingManager.closeSessionWithoutSaving();
		_editingManager.clearSessions();
		_editingManager.stopEditing();
	}	

	/**
	 * In a fixed-order script the current session is validated and saved here. When save returns
	 * false, nothing further happens in this method.
	 */
	private void continueSaving() {
		if(_editingManager.isScriptFixedMoving()) {
			if (_editingManager.getSession().isEventView()) {
				saveEvent();
				return;
			}

			if(!getSessionValidator().save(this)) {
				return;
			}
		}
		// In SCRIPT_CONTROL mode the user next chooses how to close the script. Otherwise a
		// pending step question may interrupt, and its answer calls finishCurrentStep later.
		if (_mode == Mode.SCRIPT_CONTROL) {
			showScriptControlDialog();
		} else {
			if(askStepQuestions())
				return;
			finishCurrentStep(true);
		}
	}

	/**
	 * Uses the same rules as the event branch of saveAllSessions, but reports failure in a dialog
	 * and closes the fragment, leaving the user on the event. messageId stays event_cannot_save
	 * when canSaveEvent simply returns false.
	 */
	private void saveEvent() {
		boolean canSaveEvent = true;
		int messageId = R.string.event_cannot_save;
		if(_editingManager.isSessionRequired() && !_editingManager.getSession().isChanged()) {
			canSaveEvent = false;
			messageId = R.string.miss_required_event;
		} else {
			try {
				canSaveEvent = _editingManager.getSession().canSaveEvent();
			} catch (BusinessLogicException e) {
				messageId = R.string.event_photo_required_exception;
				canSaveEvent = false;
			}
		}
		if(canSaveEvent) {
			_editingManager.saveSession();
			// An accepted save here makes finishCurrentStep either move on or save everything at
			// the last step.
			finishCurrentStep(true);
		} else {
			Bundle params = new Bundle();
			params.putInt("message_resid", messageId);
			DialogsFragment.oneButtonDialog(this, DIALOG_CANNOT_SAVE_EVENT, params);
			closeFragment();
		}
	}

	/**
	 * In a fixed-order script, closeSession(false) drops the current session's changes, and a
	 * false result stops the flow. Then the same step questions apply as when saving, but the step
	 * finishes with doAccept false.
	 */
	private void discardSavingAndGoNext() {
		if(_editingManager.isScriptFixedMoving()) {
			if(!getSessionValidator().closeSession(false)) {				
				return;
			}
		}
		if (_mode == Mode.SCRIPT_CONTROL) {
			showScriptControlDialog();
		} else {

			if(askStepQuestions())
				return;
			finishCurrentStep(false);
		}
	}

	/**
	 * Save script returns RESULT_OK, Cancel returns 1, and Reject script returns RESULT_CANCELED,
	 * which leads to the reject-reason list.
	 */
	private void showScriptControlDialog() {
		Bundle params = new Bundle();
		params.putInt("message_resid", R.string.confirm_script_close);
		params.putInt("button_positive_resid", R.string.save_script);
		params.putInt("button_neutral_resid", R.string.btn_cancel);
		params.putInt("button_negative_resid", R.string.reject_script);
		DialogsFragment.threeButtonDialog(this, DIALOG_SCRIPT_CONTROL, params);
	}

	/**
	 * The checker resets the document before the fragment closes; the activity is rebuilt only if
	 * an earlier step changed sessions or documents under it.
	 */
	private void discardSavingAndBackEditing() {
		getSessionValidator().resetDocument();
		closeFragment();
		if(_editingManager.isNeedToRecreateActivity()) {
			getActivity().recreate();
		}
	}

	/**
	 * Returns true when there is no sale actions manager or active list. Otherwise it counts down
	 * from the number of active actions once for each SaleAction document whose rule is in that
	 * list. Example: 3 active actions with documents for 2 of them leaves 1, so the result is
	 * false and the user is asked.
	 */
	public boolean checkForAbsentSaleActions() {
		SaleActionsManager saleActionsManager = _editingManager.getSession().getSaleActionsManager();
		if (saleActionsManager == null) {
			return true;
		}
		List allAvailableActions = saleActionsManager.getActiveSaleActions();

		if(allAvailableActions == null) {
			return true;
		}
		int directivesSize = allAvailableActions.size();

		for(Document doc: _editingManager.getSession()) {
			if(doc instanceof SaleAction) {
				SaleAction sd = (SaleAction)doc;
				if(allAvailableActions.contains(sd.rule()))
					directivesSize--;

			}
		}
		return directivesSize == 0;
	}

	/**
	 * When the action to delete is the current document, the current index first steps back one,
	 * for example from 4 to 3, and the activity is flagged for rebuilding so the editor does not
	 * stay on a removed document.
	 */
	public void deleteNotAvailableActions() {

		Session session = _editingManager.getSession();

		for(SaleAction action : getActionsToDelete() ) {
			int docIndex = session.findDocument(action);
			if(docIndex == session.getCurrentDocumentIndex()) {
				docIndex--;
				session.setCurrentDocumentIndex(docIndex);
				_editingManager.setNeedToRecreateActivity(true);
			}
			_editingManager.deleteDocument(action);
		}

	}

	/**
	 * Returns an empty list when there is no manager or no list of expired actions; otherwise it
	 * returns every SaleAction document whose rule appears in that list.
	 */
	public List<SaleAction> getActionsToDelete() {
		List<SaleAction> actions = new ArrayList<SaleAction>();

		Session session = _editingManager.getSession();
		SaleActionsManager saleActionsManager = session.getSaleActionsManager();

		if(saleActionsManager == null) {
			return actions;
		}

		List toDisableActions = saleActionsManager.getNotAvailableAnymoreSaleActions();

		if(toDisableActions == null) {
			return actions;
		}

		for(Document doc: session) {
			if(!(doc instanceof SaleAction))
				continue;

			SaleAction action = (SaleAction)doc;
			if(toDisableActions.contains(action.rule())) {
				actions.add(action);
			}
		}
		return actions;
	}

	/**
	 * Checks run in this order: unavailable sale actions, the accept-or-save question, then the
	 * forced-acceptance question. All three apply only to fixed-order scripts; otherwise the
	 * document is marked accepted and saving continues directly.
	 */
	public void saveSession() {
		if(_editingManager.isScriptFixedMoving()) {
			if(getActionsToDelete().size() > 0) {
				Bundle params = new Bundle();
				params.putInt("message_resid", R.string.MSG_SALE_ACTIONS_DELETE_NOT_AVAILABLE);
				DialogsFragment.twoButtonDialog(this, DIALOG_CONFIRM_DELETE_SALE_ACTION, params);
				return;
			}
		}

		if(_editingManager.isScriptFixedMoving() && getSessionValidator().isNeedToBeAccepted()) {
			//Show question about saved before saving
			Bundle params = new Bundle();
			params.putInt("message_resid", R.string.dialog_save_accepted_saved);
			params.putInt("button_positive_resid", R.string.btn_yes);
			params.putInt("button_neutral_resid", R.string.btn_cancel);
			params.putInt("button_negative_resid", R.string.btn_no);
			DialogsFragment.threeButtonDialog(this, DIALOG_CONFIRM_SAVE_OR_ACCEPTED, params);
		} else {
			if(_editingManager.isScriptFixedMoving() && getSessionValidator().isDenyCreateUnaccepted()) {
				//Show system message
				Bundle params = new Bundle();
				params.putInt("message_resid", R.string.dialog_save_accepted);
				params.putInt("button_positive_resid", R.string.btn_yes);
				params.putInt("button_negative_resid", R.string.btn_no);
				DialogsFragment.twoButtonDialog(this, DIALOG_CONFIRM_ACCEPTED, params);
			} else {
				getSessionValidator().setAccepted();
				continueSaving();
			}
		}
	}

	/**
	 * Built on first use against the session manager; saveAllSessions may replace it later.
	 */
	protected SessionChecker getSessionValidator() {
		if(_validator == null) {
			_validator = new SessionChecker(getActivity(), _editingManager);
		}
		return _validator;
	}

	/**
	 * Does nothing once the fragment is detached. Otherwise it removes the fragment, pops the back
	 * stack and tells a listening activity that saving stopped.
	 */
	public void closeFragment() {
		FragmentActivity activity = getActivity();
		if(activity != null) {
			FragmentManager fm = activity.getSupportFragmentManager();		
			FragmentTransaction ft  = fm.beginTransaction();
			ft.remove(this);
			ft.commit();
			fm.popBackStack();
			if(activity instanceof CloseSaverFragmentListener) {
				((CloseSaverFragmentListener)activity).onSaverFragmentClose();
			}
		}
	}

	/**
	 * Opens the follow-up screens before closing. A related visit opens its report, an accepted
	 * invoice in an editable session opens its payment list, and a postponed payment opens the
	 * confirmation screen. Then the activity finishes with RESULT_OK. stopEditing comes last
	 * because the steps above still read the session.
	 */
	private void finishActivity() {
		if (_waitDialog != null && _waitDialog.isShowing()) 
			_waitDialog.dismiss();
		ReferenceVisitAssociator refVisit = _editingManager.getRelatedVisit();
		if(refVisit != null && refVisit.getRelatedVisit() != null) {
			Person client = _editingManager.getClient();
			Intent intentRSV = new Intent(getActivity(), RelatedVisitViewActivity.class);
			Bundle data = new Bundle();
			data.putInt("report_fid", client.id());
			// The report covers the current time, alongside the date of the related visit and its
			// agent's name.
			data.putLong("report_date", new Date().getTime());
			data.putLong("report_torgpred_date", refVisit.getRelatedVisit().getDate().getTime());
			data.putString("report_torgpred_name", Persons.getClient(refVisit.getRelatedVisit().getAgentId()).name());
			data.putBoolean("report_service_scenario", true);
			data.putBoolean("report_hide_up_button", true);
			intentRSV.putExtra("KEY_BUNDLE", data);
			startActivity(intentRSV);
		}

		Document firstDoc = _editingManager
				.getSession()
				.first();
		if(firstDoc instanceof Invoice && firstDoc.isAccepted() && !_editingManager.isReadOnly()) {
			startActivity(PaymentsListActivity.createIntentFor(getActivity(), firstDoc));
		}
		if (_hasPostponedPayment) {
			_progressBar.setVisibility(View.GONE);
			startActivity(PaymentConfirmationActivity.createIntentFor(getActivity(), firstDoc));
		}
		Activity activity = getActivity();
		if(activity instanceof DocumentViewActivity)
		{
			((DocumentViewActivity)activity).removeAllFragments();
		}
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
		_editingManager.stopEditing();
	}

	/**
	 * Tells the listener first. If gotoNextSession switches to _nextStep, the activity is
	 * recreated to show it. At the last step, a fixed-order script saves all sessions, and a
	 * free-order one asks how to close the script. Otherwise the activity finishes; for example,
	 * doAccept false without script support finishes at once.
	 */
	private void finishCurrentStep(boolean doAccept) {
		FragmentActivity activity = getActivity();
		if(activity instanceof CloseSaverFragmentListener) {		
			((CloseSaverFragmentListener) activity).onFinishSaving();
		}
		if (_editingManager.gotoNextSession(_nextStep)) {
			getActivity().recreate();
			return;
		}
		if(!_editingManager.hasNextStep() && (_editingManager.isScriptSupported() || doAccept)) {
			if (_editingManager.isScriptFixedMoving()) {
				if (!saveAllSessions())
					closeFragment();
			} else {
				showScriptControlDialog();
			}
		} else {
			finishActivity();
		}
	}

	private boolean parseArguments(Bundle args) {
		// A missing mode falls back to SAVE_DOCUMENT, and a missing step to -1.
		_mode = (Mode)args.getSerializable(KEY_MODE);
		if(_mode == null) {
			_mode = Mode.SAVE_DOCUMENT;
		}
		_nextStep = args.getInt(KEY_NEXT_STEP, -1);
		return true;
	}

	/**
	 * Logs the current document's id, agent id and type with the message, or notes that no
	 * document is current.
	 */
	private void logWithCurrentDoc(String msg) {
		Document doc = _editingManager.getSession()
				.getCurrentDocument();
		if (doc != null) {
			Logger.info("DocumentSaverFragment", "Document docId=%d, masterFid=%d, docTypeId=%d. %s",
					doc.getId().id(), doc.getId().agentId(), doc.getType(), msg);
		} else {
			Logger.info("DocumentSaverFragment", "No current document. %s", msg);
		}
	}

	/***
	 * Show question usual and reset question before completing visit
	 *
	 * @return true when reset or submit question is shown
	 */
	private boolean askStepQuestions() {
		// Show reset script dialog
		if (_editingManager.isScriptSupported()) {
			// A move counts as backward when the target is below the current index. For example,
			// _nextStep 2 with current index 4 may ask about a reset.
			if ((_nextStep > -1) && (_editingManager.getCurrentDocumentIndex() > _nextStep)) {
				// detect that we step backward
				if (_editingManager.isResetOnStepBack()) {
					// script has reset on step back, show dialog
					Bundle params = new Bundle();
					params.putInt("message_resid", R.string.qst_script_reset);
					params.putInt("button_positive_resid", R.string.btn_yes);
					params.putInt("button_negative_resid", R.string.btn_no);
					DialogsFragment.threeButtonDialog(this, DIALOG_SCRIPT_RESET, params);
					return true;
				}
			} else if (!((_nextStep != -1) && (_nextStep <= _editingManager.getCurrentDocumentIndex()))) {
				// Ask question when move forward
				String message = _editingManager.getQuestionOnStepForward();
				if (message != null) {
					Bundle params = new Bundle();
					params.putString("message", message);
					params.putInt("button_positive_resid", R.string.btn_yes);
					params.putInt("button_negative_resid", R.string.btn_no);
					DialogsFragment.twoButtonDialog(this, DIALOG_FORWARD_QUESTION, params);
					return true;
				}
			}
		}
		return false;
	}

	/***
	 * Reset to initial state of all sessions
	 */
	private void resetScript() {
		// Recreation shows the reset sessions, and the fragment then removes itself.
		_editingManager.resetAllSessions();
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.recreate();
		}
		closeFragment();
	}

	/**
	 * Class to save multiple sessions at once, without blocking UI
	 */
	private class SavingTask extends AsyncTask<String, Integer, Boolean> {

		/**
		 * _context is handed to the session manager's saveAllSessions; _max is the progress
		 * maximum reported back through getMax.
		 */
		private Context _context;
		private int _max = 0;

		public SavingTask(Context context, int max) {
			_context = context;
			// The dialog and _max are set only when no dialog exists yet. Otherwise the existing
			// dialog is reused and _max stays 0.
			if (_waitDialog == null) {
				_waitDialog = new ProgressDialog(context);
				_waitDialog.setCancelable(false);
				_waitDialog.setCanceledOnTouchOutside(false);
				if (_editingManager.isPS())
					_waitDialog.setTitle(R.string.docs_ps_calc_progress_title);
				else
					_waitDialog.setTitle(R.string.docs_saving_progress_title);
				_waitDialog.setIcon(R.drawable.ic_session_add);
				_waitDialog.setIndeterminate(false);
				_waitDialog.setMax(max);
				_waitDialog.setProgress(0);
				_waitDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				_max = max;
			}
			// Any earlier lock is released before a new partial wake lock is created; onPreExecute
			// acquires it so the CPU keeps running while saving.
			if(_wl != null) {
				_wl.release();
			}
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			_wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Optimum:Save");
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			// Runs on a worker thread; publishProgress hands each count to onProgressUpdate on the
			// UI thread. The result is true whenever saveAllSessions returns normally.
			_editingManager.saveAllSessions(_context, new SessionManager.ProgressListener() {
				@Override
				public void onProgress(int done) {
					publishProgress(done);
				}

				@Override
				public int getMax() {
					return _max;
				}
			});
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog and lock fields are cleared so the next SavingTask creates fresh ones.
			if (_waitDialog.isShowing()) {
				_waitDialog.dismiss();
				_waitDialog = null;
			}
			if(_wl.isHeld()) {
				_wl.release();
				_wl = null;
			}
			if (result) {
				// The company's script runs on each saved session; the screen closes when they are done.
				List<Session> saved = new ArrayList<Session>();
				// Only non-null, non-empty sessions that report they can be saved go to the accept
				// sequence.
				for (Session session : _editingManager.getSessions())
					if (session != null && session.size() > 0 && session.canSaveSession())
						saved.add(session);
				// The callback ignores its arguments and closes the activity through
				// finishActivity.
				_sequence = new LuaSessionAcceptSequence((name, value, e, env) -> finishActivity(), getActivity(), saved);
				_sequence.execute();
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog and wake lock are active
			// for the whole save.
			_waitDialog.show();
			_wl.acquire();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// values[0] is the number of sessions saved so far, measured against the maximum set
			// in the constructor.
			_waitDialog.setProgress(values[0]);
		}

	}
}
