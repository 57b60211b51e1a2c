/*
 * Works out from the launch Bundle which document flow was asked for, runs a chain of precondition
 * checkers for it, then starts the document view activity with the original arguments nested under
 * "key_initial_bundle". onCreate turns the arguments into a Type and fills the client, context,
 * document type, document and script fields, then builds the checker list unless the request is
 * read-only. onResume starts the chain once. nextStep walks _current forward until a checker
 * returns false. onActivityResult receives the answer for the DIALOG_/ACTIVITY_ request code and
 * then resumes the chain, restores the autosave, or closes. Undefined requests close at once;
 * restore requests skip the checks.
 */
package ru.pelraro.android.optimum.core.fragments.runner;

import static ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.IEventTabContainer;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.logic.DayResults;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.TempCoords;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.scripts.Scripts;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocumentRunnerFragment extends Fragment {
	
	/**
	 * Request code for the document view, started on the host activity, so its result goes there
	 * and not to this fragment.
	 */
	public static final int DOCUMENT_VIEW = 11000;
	public static final int ACTIVITY_DEBTS = 1009;
	public static final int DIALOG_AUTO_SAVE = 1001;
	public static final int DIALOG_GPS_CONFIRM = 1002;
	public static final int DIALOG_NO_GPS = 1003;
	public static final int DIALOG_WARNING_LICENSE = 1004;
	public static final int DIALOG_TYPE_BLOCKED = 1005;
	public static final int DIALOG_INPUT_MILLAGE = 1006;
	public static final int DIALOG_MILLAGE_ERROR = 1007;
	public static final int DIALOG_COORDINATE_ERROR = 1008;
	public static final int DIALOG_NOT_FULFILL_EVENTS_SCRIPT = 1010;
	public static final int DIALOG_MONEYBACK_IS_EMPTY = 1011;
	public static final int DIALOG_PAYMENT_EXISTS = 1012;
	
	/**
	 * Returning true lets nextStep move on at once; returning false leaves _current on this
	 * checker and stops the loop.
	 */
	interface IChecker {
		boolean check();
	}
	
	/**
	 * Mode chosen by parseArguments. UNDEFINED and RESTORE_SAVED end inside onCreate, and only the
	 * others run checkers.
	 */
	private static enum Type {
		CREATE_DOCUMENT, 
		CREATE_AGENT_DOCUMENT, 
		CREATE_INNER_DOCUMENT, 
		CREATE_PAYMENT_DOCUMENT, 
		CREATE_SEVERAL_PAYMENTS,
		CREATE_MONEYBACK_DOCUMENT,
		OPEN_DOCUMENT,
		CREATE_SCRIPT,
		RESTORE_SAVED,
		UNDEFINED
	}
	
	/**
	 * Index of the checker last run by nextStep; -1 before the first one and after close.
	 */
	private int _current;
	ArrayList<IChecker> _checkers;
	/**
	 * Stays true unless a create branch of parseArguments overrides it from KEY_NEED_MILLAGE.
	 */
	private boolean _needMillage = true;
	private Type _runnerType;
	/**
	 * Arguments forwarded to the document view; replaced by a restore-only Bundle when the
	 * autosave dialog answers 1.
	 */
	Bundle _args;
	private ClientContext _context;
	private DocumentType _type;
	private Person _person;
	private Document _doc;
	private Script _script;
	private boolean _isReadOnly;
	/**
	 * setRetainInstance keeps this instance across activity recreation, and onResume runs again
	 * then; this flag makes sure the chain starts only once.
	 */
	private boolean _isStarted = false;
	
	/**
	 * A host activity implementing this is told by reloadActivity when the runner ends after a
	 * declined debts screen.
	 */
	public interface OnCloseRunnerListener {
		void runnerClosed();
	}

	public static DocumentRunnerFragment getInstance(Bundle arguments) {
		DocumentRunnerFragment f = new DocumentRunnerFragment();
		f.setArguments(arguments);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_current = -1;
		_checkers = new ArrayList<IChecker>();
		_args = getArguments();
		
		_runnerType = parseArguments(_args);

		// Returns before any checker is built, so onResume must also test for this type.
		if (_runnerType.equals(Type.UNDEFINED)) {
			close();
			return;
		}
		if (_runnerType.equals(Type.RESTORE_SAVED)) {
			openDocumentViewActivity();
			close();
			return;
		}
		// A read-only open builds no checkers, so the list stays empty and nextStep goes straight
		// to openDocumentViewActivity.
		if (!_isReadOnly) {
			createCheckers();
			_isStarted = false;
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Keeping the instance preserves _current and _checkers while a dialog started by a
		// checker is pending.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_runner, container, false);
	}

	/**
	 * nextStep runs the checkers in the order they are added here. Example: a client document with
	 * GPS tracking on and mileage needed gets NotFulfillTasks, AutoSave, Gps, TypeBlocked,
	 * Millage, Coordinate and Debts. Payment and moneyback runs get at most three checkers, and
	 * agent, inner and several-payment runs get at most two.
	 */
	private void createCheckers() {

		// The inner-document branch of parseArguments never sets _context, so that flow has no
		// tasks check.
		if (_context != null) {
			_checkers.add(new NotFulfillTasksChecker(this, _context));
		}

		Route route = getRoute();
		_checkers.add(new AutoSaveChecker(this, _person, route, _type));

		if (!_runnerType.equals(Type.CREATE_AGENT_DOCUMENT) && 
				!_runnerType.equals(Type.CREATE_INNER_DOCUMENT) && 
				!_runnerType.equals(Type.CREATE_SEVERAL_PAYMENTS)) {
			
			if (_runnerType.equals(Type.CREATE_PAYMENT_DOCUMENT)) {
				_checkers.add(new PaymentExistsChecker(this, _doc, _context));
			} else if (_runnerType.equals(Type.CREATE_MONEYBACK_DOCUMENT)) {
				_checkers.add(new MoneybackAmountChecker(this, _doc));
			} else {
				if (ClientLocationManager.isGPSTrackingEnabled()) {
					_checkers.add(new GpsChecker(this, _person, _type));
				}
				_checkers.add(new TypeBlockedChecker(this, _context, _type));
				if (_needMillage) {
					_checkers.add(new MillageChecker(this, _person));
				}
				if (ClientLocationManager.isGPSTrackingEnabled()) {
					_checkers.add(new CoordinateChecker(this, _person, _type, _script));
				}
				_checkers.add(new DebtsChecker(this, _person, _type, _script));
			}
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// These types closed in onCreate and have no checker list.
		if (_runnerType.equals(Type.UNDEFINED) ||
			_runnerType.equals(Type.RESTORE_SAVED))
			return;
		
		if (!_isStarted) {
			_isStarted = true;
			nextStep();
		}
	}

	// Runs the remaining checkers; a checker that returns false waits for
	// user input and resumes the chain via onActivityResult.
	public void nextStep() {

		// Resumes after the checker that paused. Example: with three checkers, if index 1 returns
		// false, _current stays 1, and the next call after its dialog starts at index 2.
		int next = _current + 1;
		while (next < _checkers.size()) {
			_current = next;
			if (!_checkers.get(next).check()) {
				return;
			}
			next++;
		}

		// Reached only once every remaining checker has returned true.
		openDocumentViewActivity();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Bundle bundle;
		switch (requestCode) {
		case DIALOG_AUTO_SAVE:
			// -1 is Activity.RESULT_OK: the autosaved documents are deleted and the chain
			// continues. Result 1 opens the saved document through a restore Bundle without
			// running the remaining checkers. Any other result falls through to close.
			if (resultCode == -1) {
				PersistentFacade.getInstance().deleteDocumentsFromAutoSave();
				nextStep();
				return;
			} else if (resultCode == 1) {
				_args = new Bundle();
				_args.putBoolean(KEY_RESTORING, true);
				openDocumentViewActivity();
				return;
			}
			break;
		case DIALOG_GPS_CONFIRM:
			// Coordinates are saved only on confirmation, but the chain continues either way.
			if (resultCode == -1) {
				TempCoords.saveGPSCoordsForPerson(_person);
			}
			nextStep();
			return;
		case DIALOG_NO_GPS:
		case DIALOG_WARNING_LICENSE:
			nextStep();
			return;
		case ACTIVITY_DEBTS:
			// Only RESULT_OK continues. Otherwise the runner closes and the host is notified so it
			// can refresh.
			if (resultCode == -1) {
				nextStep();
				return;
			}
			close();
			reloadActivity();
			return;
		// These dialogs only report a blocking error, so any answer ends the runner.
		case DIALOG_MILLAGE_ERROR:
		case DIALOG_MONEYBACK_IS_EMPTY:
		case DIALOG_PAYMENT_EXISTS:
			close();
			return;
		case DIALOG_INPUT_MILLAGE:
			// An unconfirmed or non-positive mileage closes the runner.
			if (resultCode == Activity.RESULT_OK) {
				bundle = data.getBundleExtra("KEY_BUNDLE");
				// A missing value reads as 0 and, like any value that is not positive, falls
				// through to close.
				double millage = bundle.getDouble("double_value", 0);
				if (millage > 0) {
					int validation_result = checkCurrentMileage(millage);
					// 0 means valid. Otherwise the sign picks the message, and the error dialog's
					// answer then closes the runner.
					if (validation_result == 0) {
						setVisitMileage(millage);
						nextStep();
						return;
					} else {
						bundle = new Bundle();
						bundle.putInt("message_resid",
								(validation_result < 0) ? R.string.mileage_smaller : R.string.mileage_greater);
						DialogsFragment.oneButtonDialog(this, DIALOG_MILLAGE_ERROR, bundle);
						return;
					}
				}
			}
			break;
		case DIALOG_NOT_FULFILL_EVENTS_SCRIPT:
			// Any answer other than RESULT_OK continues the chain; RESULT_OK sends the user to the
			// planned events and ends the runner.
			if (resultCode != -1) {
				nextStep();
				return;
			}
			
			
			FragmentActivity act = getActivity(); 
			// A host implementing IEventTabContainer shows its own event tab. Otherwise the events
			// list activity is started, filtered to this client, today, planned status and the
			// current agent.
			if (act != null && act instanceof IEventTabContainer) {
				((IEventTabContainer)act).openEventTab();
			} else {
				Intent intent = new Intent("cdc.intent.action.EVENTS_LIST");
				Bundle arguments = new Bundle();
				arguments.putInt("key_client", _person.id());
				arguments.putSerializable("key_date_period", DatePeriod.create(DateUtils.nowDate()));
				arguments.putInt("key_status", Attributes.Value.ATTRV_EVENT_STATE_PLANNED);
				arguments.putInt("key_agent", Persons.getAgentId());
				intent.putExtra("KEY_BUNDLE", arguments);
				intent.setPackage(getActivity().getPackageName());
				startActivity(intent);
			}
			close();
			break;
		}
		// Request codes and results not handled above, including a cancelled mileage input, end
		// here and close the runner.
		super.onActivityResult(requestCode, resultCode, data);
		close();
	}
	
	public void close() {
		_current = -1;
	
        // Removes this fragment with a normal commit, which the support library rejects once the
        // activity state has been saved.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}
	
	public void reloadActivity() {
		FragmentActivity activity = getActivity();
		if (activity instanceof OnCloseRunnerListener) {
			((OnCloseRunnerListener) activity).runnerClosed();
		}
	}
	
	/**
	 * Stores the mileage on the visit that Routes.makeVisitFor returns for the current agent, this
	 * client and now, then saves it through Routes.updateVisit.
	 */
	private void setVisitMileage(double millage) {
		Visit visit = Routes.makeVisitFor(Persons.getAgent(), _person, DateUtils.now());
		visit.setMileage(millage);
		Routes.updateVisit(visit);
	}

	private int checkCurrentMileage(double val) {
		// Example: if the route's largest recorded mileage today is 1200, an input of 1150 returns
		// -1 (mileage_smaller). An input of 1200 or more is passed to DayResults, whose sign is
		// read the same way.
		if (val < Routes.getMaxMileageInRoute(DateUtils.now())) {
			return -1;
		} else {
			return DayResults.checkCurrentMileage(getActivity(), val);
		} 
	}

	private Route getRoute() {
		// -1 marks "no route date given".
		long time = -1;
		Bundle args = getArguments();
		if (args != null && args.containsKey(KEY_ROUTE_DATE)) {
			time = args.getLong(KEY_ROUTE_DATE, -1);
		}
		// The route is built for the route date from the arguments, or the current date when
		// none is given, and the current agent.
		return Routes.makeRouteAtDate(time != -1 ? new Date(time) : new Date(), Persons.getAgentId());
	}
	
	/**
	 * Branches are tried in order and the first match wins, so restore beats everything and an
	 * open or edit id pair beats client-plus-type. Fields are set as side effects. A branch whose
	 * client lookup fails falls through to the next. Example: create() with an unknown client
	 * matches no later branch and ends as UNDEFINED.
	 */
	private Type parseArguments(Bundle args) {
		if (args.containsKey(KEY_RESTORING)) {
			return Type.RESTORE_SAVED;
		}
		if (args.containsKey(KEY_DOCUMENT_ID)
				&& args.containsKey(KEY_MASTERFID)) {
			
			int docId = args.getInt(KEY_DOCUMENT_ID, -1);
			int docMasterId = args.getInt(KEY_MASTERFID, -1);
			_isReadOnly = args.getBoolean(KEY_READONLY, false);
			
			if (!_isReadOnly) {
				// Only editing loads the document, to get the client and type the checkers need;
				// viewing passes just the ids on.
				Document doc = Documents.createDocument(new Document.ID(docId, docMasterId));
				_person = doc.getClient();
				
				Route fakeRoute = getRoute();
				_context = ClientContext.getContext(_person, fakeRoute);
				_type = doc.type();
			}
			
			return Type.OPEN_DOCUMENT;

		}
		if (args.containsKey(KEY_CLIENT_ID)
				&& args.containsKey(KEY_DOCUMENT_TYPE)) {

			int clientId = args.getInt(KEY_CLIENT_ID, -1);
			int typeId = args.getInt(KEY_DOCUMENT_TYPE, -1);

			_person = Persons.getClient(clientId);
			if (_person != null) {
				Route fakeRoute = getRoute();
				_context = ClientContext.getContext(_person, fakeRoute);
				// The type is looked up among the documents this client's context offers, not in
				// the global DocumentType list.
				_type = CollectionUtil.find(_context.documents(), typeId);
				_needMillage = args.getBoolean(KEY_NEED_MILLAGE, true);

				return Type.CREATE_DOCUMENT;
			}
		}
		if (args.containsKey(KEY_AGENT_ID)
				&& args.containsKey(KEY_DOCUMENT_TYPE)) {
			int agentId = args.getInt(KEY_AGENT_ID, -1);
			int docType = args.getInt(KEY_DOCUMENT_TYPE, -1);

			// The agent id is resolved through the same client lookup as a client id.
			_person = Persons.getClient(agentId);
			if (_person != null) {
				Route fakeRoute = getRoute();
				_context = ClientContext.getContext(_person, fakeRoute);
				_type = DocumentType.get(docType);
				_needMillage = args.getBoolean(KEY_NEED_MILLAGE, false);

				return Type.CREATE_AGENT_DOCUMENT;
			}
		}
		// Sample ids are only checked for presence; they reach the document view through _args.
		// The branch returns CREATE_DOCUMENT, so it gets the full client checker set.
		if (args.containsKey(KEY_SAMPLE_CLIENT_ID)
				&& args.containsKey(KEY_SAMPLE_DOCUMENT_TYPE)
				&& args.containsKey(KEY_SAMPLE_DOCUMENT_ID)
				&& args.containsKey(KEY_SAMPLE_MASTERFID)) {

			int clientId = args.getInt(KEY_SAMPLE_CLIENT_ID, -1);
			int type = args.getInt(KEY_SAMPLE_DOCUMENT_TYPE, -1);

			_person = Persons.getClient(clientId);
			if (_person != null) {
				Route fakeRoute = getRoute();
				_context = ClientContext.getContext(_person, fakeRoute);
				_type = DocumentType.get(type);
				_needMillage = args.getBoolean(KEY_NEED_MILLAGE, true);

				return Type.CREATE_DOCUMENT;
			}

		}
		if (args.containsKey(KEY_INNER_DOCUMENT_TYPE)) {

			int typeId = args.getInt(KEY_INNER_DOCUMENT_TYPE, -1);
			// No person or context is set, so the AutoSave checker gets a null person.
			_type = DocumentType.get(typeId);

			return Type.CREATE_INNER_DOCUMENT;

		}
		if (args.containsKey(KEY_PAYMENT_DOCUMENT_ID)
				&& args.containsKey(KEY_PAYMENT_MASTERFID)
				&& args.containsKey(KEY_CLIENT_ID)) {
			int clientId = args.getInt(KEY_CLIENT_ID, -1);
			int docId = args.getInt(KEY_PAYMENT_DOCUMENT_ID, -1);
			int docMasterId = args.getInt(KEY_PAYMENT_MASTERFID, -1);

			_doc = Documents.createDocument(new Document.ID(docId, docMasterId));
			_person = Persons.getClient(clientId);
			if (_person != null) {
				Route fakeRoute = getRoute();
				_context = ClientContext.getContext(_person, fakeRoute);
				_type = CollectionUtil.find(_context.documents(), 56);
				return Type.CREATE_PAYMENT_DOCUMENT;
			}

		}
		// The debts map itself is not read here; it travels to the document view inside _args.
		if (args.containsKey(KEY_PAYMENT_DOCUMENTS)
				&& args.containsKey(KEY_CLIENT_ID)) {

			int clientId = args.getInt(KEY_CLIENT_ID, -1);

			_person = Persons.getClient(clientId);
			Route fakeRoute = getRoute();
			_context = ClientContext.getContext(_person, fakeRoute);
			_type = CollectionUtil.find(_context.documents(), 56);
			return Type.CREATE_SEVERAL_PAYMENTS;

		}
		if (args.containsKey(KEY_MONEYBACK_DOCUMENT_ID)
				&& args.containsKey(KEY_MONEYBACK_MASTERFID)
				&& args.containsKey(KEY_CLIENT_ID)) {

			int clientId = args.getInt(KEY_CLIENT_ID, -1);
			int docId = args.getInt(KEY_MONEYBACK_DOCUMENT_ID, -1);
			int docMasterId = args.getInt(KEY_MONEYBACK_MASTERFID, -1);
			_doc = Documents.createDocument(new Document.ID(docId, docMasterId));
			
			_person = Persons.getClient(clientId);
			if (_person != null) {
				Route fakeRoute = getRoute();
				_context = ClientContext.getContext(_person, fakeRoute);
				_type = CollectionUtil.find(_context.documents(), 12);
				return Type.CREATE_MONEYBACK_DOCUMENT;
			}

		}
		// _type stays null here; the location and debts checkers receive _script instead.
		if (args.containsKey(KEY_CLIENT_ID) && args.containsKey(KEY_SCRIPT_ID)) {
			int clientId = args.getInt(KEY_CLIENT_ID, -1);
			int scriptId = args.getInt(KEY_SCRIPT_ID, -1);
			_person = Persons.getClient(clientId);
			if (_person != null) {
				_script = Scripts.getScriptFor(_person, scriptId);
				Route fakeRoute = getRoute();
				_context = ClientContext.getContext(_person, fakeRoute);
				return Type.CREATE_SCRIPT;
			}
		}
		Logger.error("DocumentRunnerFragment", "Illegal parameters. Person: " + _person);
		return Type.UNDEFINED;
	}
	
	@SuppressWarnings("deprecation")
	public void openDocumentViewActivity() {
		// The document view starts on the host activity with DOCUMENT_VIEW, after this fragment is
		// scheduled for removal.
		removeMyselfFromStack();
		Intent intent = new Intent("cdc.intent.action.DOCUMENT_VIEW");
		intent.setPackage(getActivity().getPackageName());
		Bundle arguments = new Bundle();
		arguments.putBundle("key_initial_bundle", _args);
		intent.putExtra("KEY_BUNDLE", arguments);
		this.getActivity().startActivityForResult(intent, DOCUMENT_VIEW);
	}

    /**
     * Uses commitAllowingStateLoss so the removal also works after the host has saved its state.
     * It then pops the top entry of the activity's back stack as well.
     */
    private void removeMyselfFromStack()
    {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
        fm.popBackStack();
    }

}
