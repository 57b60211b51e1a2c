/*
 * Shows a filtered list of documents and runs the actions a user can take on them from the context
 * menu and the options menu. The list is loaded and held by a DocumentsListData object, and
 * actions are performed on that object's current document. Each choice the user makes goes through
 * onCreateDialog, which opens a DialogsFragment dialog aimed at this fragment, using the dialog id
 * as the request code. The answer returns through onActivityResult under that same code, and that
 * is where the flow continues. Fields carry state between these steps: the chosen type and client,
 * the pair awaiting price-list confirmation, and the action interrupted by an autosave prompt. The
 * unload and e-mail listeners are attached only while the fragment is resumed.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.BasePagerActivity;
import ru.pelraro.android.optimum.core.PaymentsListActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.IResultListener;
import ru.pelraro.android.optimum.core.data.DocumentsListData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.dialogs.PrinterSettingsDialogFragment;
import ru.pelraro.android.optimum.core.dialogs.ValueInputDialogFragment;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.listitems.DocumentsListAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.print.PrintDisabledTypeException;
import ru.pelraro.android.optimum.core.print.PrintNotAcceptedDocumentException;
import ru.pelraro.android.optimum.core.print.PrinterSettings;
import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.PositionManager;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.exception.AmountException;
import ru.pelraro.android.optimum.logic.exception.DocHasSaleActionsException;
import ru.pelraro.android.optimum.logic.exception.InvoiceOverPaidException;
import ru.pelraro.android.optimum.logic.exception.InvoicePaidException;
import ru.pelraro.android.optimum.logic.exception.LimitOverdraftException;
import ru.pelraro.android.optimum.logic.exception.NotInRouteException;
import ru.pelraro.android.optimum.logic.exception.SampleDocumentCreationFail;
import ru.pelraro.android.optimum.logic.exception.TrimmingConflictException;
import ru.pelraro.android.optimum.logic.mail.EMailUtils;
import ru.pelraro.android.optimum.logic.persistent.mappers.DocumentParams;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Uses the ProgressFragment loader cycle: initLoader and startLoader fill _data through
 * getInitableData, and onLoadFinished publishes the result to the adapter, the options menu and
 * the header line.
 */
public class DocumentsListFragment extends ProgressFragment {
	private static final String TAG = "DocumentsListFragment";
	
	/**
	 * Dialog ids double as request codes, so the same number selects the dialog built in
	 * onCreateDialog and the branch taken in onActivityResult. Two constants in one switch must
	 * never share a value.
	 */
	private static final int DIALOG_CREATE_DOC = 1;
	private static final int DIALOG_DELETE_DOC_EXCEPTION = 3;
	private static final int DIALOG_EDIT_DOC_EXCEPTION = 4;
	private static final int DIALOG_CREATE_RECOMMENDED_DOC = 5;
	private static final int DIALOG_CHOOSE_CLIENT = 9;
	private static final int DIALOG_CHOOSE_TYPE = 14;
	private static final int DIALOG_EDIT_DOC_CLIENT_NOT_IN_ROUTE = 13;
	private static final int MB_DENY_CREATE_DOC_BYSAMPLE = 2;
	private static final int DIALOG_PRICELIST_UNAVAILABLE = 11;
	/**
	 * Also used as a context menu item id in onContextItemSelected, so it must stay different from
	 * the ids 0 to 5 below.
	 */
	private static final int OPEN_PAYMENTS = 10;
	private static final int MB_PAYMENT_TYPE_UNAVAILABLE = 15;
	private static final int DIALOG_TOO_FAR = 16;
	
	private static final int DIALOG_CONFIRM_DELETE = 18;
	private static final int DIALOG_CHOOSE_DATE = 19;
	private static final int DIALOG_WAIT = 20;
	
	private static final int DIALOG_SHIPMENT_CREATED = 23;
	private static final int DIALOG_SHIPMENT_SENT = 24;
	private static final int DIALOG_SHIPMENT_ACCEPTED = 25;
	
	private static final int DIALOG_EXIST_AUTO_SAVE = 26;
	private static final int DIALOG_EXIST_AUTO_SAVE_DELETE = 36;
	private static final int DIALOG_EXIST_AUTO_SAVE_RESTORE = 37;
	
	private static final int DIALOG_EMAIL_SENDING_IN_PROGRESS = 27;
	private static final int RETRY_EMAIL_SENDING_DIALOG = 28;
	private static final int EMAIL_SENT_DIALOG = 29;
	private static final int EMAIL_ATTACH_IS_TO_BIG_DIALOG = 30;

	private static final int DIALOG_NO_TP_COORDINATES = 701;
	private static final int DIALOG_NO_TT_COORDINATES = 702;

	private static final int DIALOG_REQUEST_MILEAGE = 32;

	private static final int DIALOG_ERROR_LIMIT_OVERDRAFT = 40;
	private static final int DIALOG_ERROR_LIMIT_OVERDRAFT_IGNORE = 41;
	
	private static final int DIALOG_ROUTE_EMPTY = 39;

	private static final int DIALOG_CONFIRM_DELETE_WITH_ACTIONS = 33;
	private static final int DIALOG_EDIT_DOC_HAS_SALES_EXCEPTION = 34;
	private static final int DIALOG_ERROR_TRIMMING = 42;
	private static final int DIALOG_ERROR_INVOICE_PAID = 43;
	private static final int DIALOG_ACCEPT_ERROR = 44;
	private static final int DIALOG_VISIT_NOT_STARTED = 22;
	private static final int DIALOG_TRADEPUTLET_NOT_IN_ROUTE = 45;
		
	private static final int DIALOG_CREATE_INTERNAL_DOC = 38;
	
	private static final int DIALOG_PRINTER_SETTINGS = 50;
	
	/**
	 * Context menu item ids. DELETE_DOC and ACCEPT_DOC are also stored in _menuBeforeAutoSave so
	 * the action can be resumed once the autosave prompt is answered.
	 */
	private static final int DELETE_DOC = 0;
	private static final int CHANGE_DOC = 1;
	private static final int ACCEPT_DOC = 2;
	private static final int CREATE_DOC_SAMPLE = 3;
	private static final int PRINT_DOC = 4;
	private static final int CREATE_MONEYBACK = 5;
	
	/**
	 * Created only once, together with _data, and reattached to each new ListView because the
	 * instance is retained.
	 */
	private DocumentsListAdapter _adapter;
	
	/**
	 * Destination type for creating a document by sample. It is set in createDocSample or
	 * onDocTypeChoosen and read later when a client is chosen.
	 */
	private DocumentType _choosenType;
	/**
	 * Client and type kept while the missing-price-list question is open, so that a positive
	 * answer can still call makeSample with them.
	 */
	private Person _confirmedClient;
	private DocumentType _confirmedType;
	/**
	 * The exact list shown in DIALOG_CHOOSE_TYPE. The returned selected_position indexes into it,
	 * so it must not change while that dialog is open.
	 */
	private ArrayList<DocumentType> _destinationTypes;
	/**
	 * The client list shown in DIALOG_CHOOSE_CLIENT. onClientChoosen(Bundle) indexes into it with
	 * the returned position.
	 */
	private ArrayList<Person> _targetClients;
	private Person _choosenClient;
	
	/**
	 * Holds -1 when no action is pending. Otherwise it holds DELETE_DOC or ACCEPT_DOC, which
	 * deleteAutoSaveDocuments performs after clearing the autosave. Both markers are reset to -1
	 * there.
	 */
	private int _menuBeforeAutoSave = -1;
	/**
	 * A dialog id for deleteAutoSaveDocuments to open after clearing the autosave. -1 means none.
	 */
	private int _buttonBeforeAutoSave = -1;
	
	/**
	 * Set by makeShipment before the shipment dialog is requested, because onCreateDialog formats
	 * its message from this value.
	 */
	private String _masterNumber = null;	

	/**
	 * Null until the first onActivityCreated. After that it survives recreation with the retained
	 * instance and holds the current document picked by prepareDocumentObject.
	 */
	private DocumentsListData _data;
	
	/**
	 * Argument and filter keys. KEY_CLIENT_ID, KEY_TYPE and KEY_DATE_PERIOD are read back from the
	 * filter bundle when photo recognition is started.
	 */
	public static final String KEY_DATE_PERIOD = "date_period";
	public static final String KEY_TYPE = "type";
	public static final String KEY_STATUS = "status";
	public static final String KEY_FROM_VISIT = "visit_mode";
	public static final String KEY_SHIPPED = "shipped_order";
	public static final String KEY_CLIENT_ID = "client_id";
	public static final String KEY_ROUTE_POINT = "route_point";
	public static final String KEY_AGENT_ID = "agent_id";
	public static final String KEY_PROMOTION_ID = "promotion_id";

	/**
	 * The bundle becomes the fragment arguments, which drive initLoader and the first load in
	 * onActivityCreated.
	 */
	public static ProgressFragment getInstance(Bundle args) {
		DocumentsListFragment fragment = new DocumentsListFragment();
		fragment.setArguments(args);
		return fragment;	
	}

	protected TextView _viewInfoString;
	protected ListView _viewList;

	/**
	 * The super call builds the progress container. setContentView inserts the list layout, and
	 * the list and header views are then looked up in the returned view. The list receives the
	 * fragment's empty view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);

		setContentView(inflater, R.layout.fragment_list_with_header);

		_viewList = (ListView) v.findViewById(android.R.id.list);
		_viewInfoString = (TextView) v.findViewById(R.id.infoString);

		setEmptyViewFor(_viewList);

		return v;
	}
	
	/**
	 * Runs again after every view recreation, so the context menu registration, the loader
	 * initialisation, the adapter binding and the click listener are all redone here each time.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With a retained instance, _data and _adapter outlive configuration changes, which is
		// what makes the null check below skip reloading.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
		registerForContextMenu(_viewList);

		initLoader(getArguments());

		// Only the first creation builds the data and adapter and starts a load from the
		// arguments. Later recreations reuse the list that is already loaded.
		if (_data == null) {
			_data = createData();
			_adapter = new DocumentsListAdapter(getActivity());
			startLoader(getArguments());
		}
		
		_viewList.setAdapter(_adapter);

		_viewList.setOnItemClickListener(_listenerClick);
	}

	/**
	 * Because the instance is retained, this runs only when the fragment is really finished, and
	 * not on rotation.
	 */
	@Override
	public void onDestroy() {
		if (_adapter != null) {
			_adapter.onDestroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Subclasses may override this to supply a specialised data object; everything else in the
	 * fragment uses only the DocumentsListData methods.
	 */
	protected DocumentsListData createData() {
		return new DocumentsListData();
	}
	
	/**
	 * Reloads with the current filter and reattaches both listeners. If an unload or e-mail task
	 * started before the pause is still running, its waiting dialog is shown again, since onPause
	 * dismissed it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		startLoader(getFilterBundle());
		
		_data.setUnloadListener(_resultListener);
		if (_data.getStatus() == AsyncTask.Status.RUNNING) {
			onCreateDialog(DIALOG_WAIT);
		}

		_data.setEMailSendingListener(_emailSendingListener);
		if (_data.getEMailSendingStatus() == AsyncTask.Status.RUNNING) {
			onCreateDialog(DIALOG_EMAIL_SENDING_IN_PROGRESS);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Any waiting dialog is dismissed here, and onResume reopens it if its task is still
		// running.
		DialogsFragment.dismissWaitingDialog(this, -1);
		
		// удаляем слушателя, чтобы форма не пыталась записать результат в
		// недоступный текущий
		_data.setUnloadListener(null);
		_data.setEMailSendingListener(null);
	}

	/**
	 * A tap opens the document in view mode. gotoDocument does nothing when a session manager
	 * exists.
	 */
	private AdapterView.OnItemClickListener _listenerClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			DocumentInfo doc = getItem(position);
			gotoDocument(doc.getId());
		}
	};

	/**
	 * Acts on the document that onCreateContextMenu prepared in _data. Accepting while an
	 * autosaved document exists is postponed: the action is recorded and the autosave prompt is
	 * shown first.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case DELETE_DOC: {
			onDeleteClicked();
			return true;
		}
		case CHANGE_DOC: {
			editDocument();
			return true;
		}
		case CREATE_DOC_SAMPLE: {
			createDocSample();
			return true;
		}
		case ACCEPT_DOC: {
			if (_data.getAutoSaveManager().hasAutoSaveDocument()) {
				_menuBeforeAutoSave = ACCEPT_DOC;
				onCreateDialog(DIALOG_EXIST_AUTO_SAVE);
			} else {
				acceptOrUnacceptDoc();
			}
			return true;
		}
		case CREATE_MONEYBACK:
			createMoneyBack();
			return true;
		case PRINT_DOC: {
			onPrintClicked();
			return true;
		}
		case OPEN_PAYMENTS: {
			openPayments();
			break;
		}
		}
		
		return super.onContextItemSelected(item);
	}

	/**
	 * prepareDocumentObject loads the long-pressed document into _data, so the visibility checks
	 * here and the action chosen later read the same document. Visit actions are added only when
	 * the list is writable and a visit is started. Moneyback, edit, accept and delete additionally
	 * need isExecutorVisit. Payments and print do not depend on any of this. For example, a
	 * read-only list holding a confirmed invoice shows payments, plus print if it is allowed.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		Logger.info(TAG, "Make context menu...");
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		DocumentInfo doc = getItem(info.position);
		
		_data.prepareDocumentObject(doc.getId());

		// Becomes false only for a visit list whose agent differs from the current agent.
		boolean isExecutorVisit = true;
		if (_data.isFromVisit() && _data.getAgentId() != Persons.getAgentId()) {
			isExecutorVisit = false;
		}

		if (!_data.isReadOnly() && _data.isVisitStarted()) {
			if (isExecutorVisit && _data.canCreateMoneyback()) {
				// Type 12 is looked up only to put its name into the menu label.
				DocumentType moneyback_type = DocumentType.get(12);
				String text = getString(R.string.create_document_template,
						moneyback_type.name());
				menu.add(Menu.NONE, CREATE_MONEYBACK, Menu.NONE, text);
			}

			if (_data.canCreateBySample()) {
				// The label depends on whether the document's own agent is the current agent, but
				// both labels lead to createDocSample.
				int str;
				if(_data.getDocument().getId().agentId() == Persons.getAgentId())
					str = R.string.create_clone;
				else
					str = R.string.check_document;

				menu.add(Menu.NONE, CREATE_DOC_SAMPLE, Menu.NONE, str);
			}
			
			if (isExecutorVisit && _data.showEditDocumentMenu()) {
				menu.add(Menu.NONE, CHANGE_DOC, Menu.NONE,
						R.string.edit_document);
			}

			if (isExecutorVisit && _data.canAcceptDocument()) {
				// One item id carries either label. acceptOrUnacceptDoc checks the state again
				// when the item is chosen.
				if (_data.isDocumentAccepted())
					menu.add(Menu.NONE, ACCEPT_DOC, Menu.NONE, R.string.unaccept);
				else
					menu.add(Menu.NONE, ACCEPT_DOC, Menu.NONE,
							R.string.accept_document);
			}

			if (isExecutorVisit && _data.canDeleteDocument()) {
				menu.add(Menu.NONE, DELETE_DOC, Menu.NONE, R.string.delete_document);
			}

		} else {
			Logger.info(TAG, "Cannot do anything with document due to Readonly mode or Visit didn't started. Visit related actions didn't added.");
		}

		Document doc1c = _data.getDocument();
		if (doc1c instanceof Invoice
				&& doc1c.isConfirmed()) {
			menu.add(Menu.NONE, OPEN_PAYMENTS, Menu.NONE,
					getString(R.string.action_open_payments));
		}

		if (_data.canPrintDocument()) {
			menu.add(Menu.NONE, PRINT_DOC, Menu.NONE, R.string.print_document);
		}
		
		Logger.info(TAG, "Context menu created.");
	}

	/**
	 * Dispatches dialog and activity answers by request code. Dialog answers carry their data in
	 * the KEY_BUNDLE extra, and an empty bundle is used when no intent comes back.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = (data != null) ? (data.getBundleExtra("KEY_BUNDLE"))
					: new Bundle();

			switch (requestCode) {
			// After the user agrees to an overdraft or trimming warning, acceptDocument is called
			// again.
			case DIALOG_ERROR_LIMIT_OVERDRAFT_IGNORE:
			case DIALOG_ERROR_TRIMMING: {
				acceptDocument();
				break;
				}
			// Acknowledging a blocking acceptance error ends the acceptation with false.
			case DIALOG_ERROR_INVOICE_PAID:
			case DIALOG_ERROR_LIMIT_OVERDRAFT: {
				_data.onAfterAcceptation(getActivity(), false);
				break;
				}
			case DIALOG_ACCEPT_ERROR:
				_data.onAfterAcceptation(getActivity(), false);
				break;
			case DIALOG_CREATE_DOC:
				createDocument(bundle);
				break;
			case DIALOG_CHOOSE_TYPE:
				onDocTypeChoosen(bundle);
				break;
			case DIALOG_CHOOSE_CLIENT:
				onClientChoosen(bundle);				
				break;
			// The user chose to continue without a price list, so the sample is made with the pair
			// saved by checkSamplePriceList.
			case DIALOG_PRICELIST_UNAVAILABLE:
				makeSample(_data.getDocument().getId(),
						_confirmedClient.id(), _confirmedType.id());
				break;
			case DIALOG_CREATE_RECOMMENDED_DOC:
					createDocumentRecommended(bundle);				
				break;
			// Deletion may take up to three prompts: sale actions ask for a second confirmation,
			// an existing autosave is resolved next, and only then is the document deleted, this
			// list reloaded and the other pager tabs refreshed.
			case DIALOG_CONFIRM_DELETE:
				if (_data.isDocHasSaleActions()) {
					onCreateDialog(DIALOG_CONFIRM_DELETE_WITH_ACTIONS);
				} else {
					if (_data.getAutoSaveManager().hasAutoSaveDocument()) {
						_menuBeforeAutoSave = DELETE_DOC;
						onCreateDialog(DIALOG_EXIST_AUTO_SAVE);
					} else {
						_data.deleteDocument();
						startLoader(getFilterBundle());
						reloadOtherTabsInActivity();
					}
				}
				break;
			case DIALOG_CONFIRM_DELETE_WITH_ACTIONS:
				if (_data.getAutoSaveManager().hasAutoSaveDocument()) {
					_menuBeforeAutoSave = DELETE_DOC;
					onCreateDialog(DIALOG_EXIST_AUTO_SAVE);
					break;
				}
				_data.deleteDocument();
				startLoader(getFilterBundle());
				break;
			case DIALOG_EXIST_AUTO_SAVE_DELETE:
				deleteAutoSaveDocuments();
				break;
			case DIALOG_EXIST_AUTO_SAVE_RESTORE:
				restoreAutoSaveDocuments();
				break;
			// The calendar returns milliseconds in date_value. Documents are unloaded from that
			// date, whereas the unload-unsent menu item passes null.
			case DIALOG_CHOOSE_DATE:
				Date date = new Date(bundle.getLong("date_value"));
				_data.unloadDocuments(date);
				break;
				
			case RETRY_EMAIL_SENDING_DIALOG:
				_data.sendDocumentsByEMail();
				break;
			
			case DIALOG_SHIPMENT_CREATED:
				editDocument();
				break;
				
			case DIALOG_SHIPMENT_SENT:
				viewDocument();
				break;
				
			case DIALOG_SHIPMENT_ACCEPTED:
				viewDocument();
				break;
			// Only the first scanned code is used. prepareDocumentObject(String) reports whether a
			// document matched, and makeShipment then works on that document's id.
			case ScannerCameraFragment.REQUEST_CAMERA_SCAN_BARCODES:
				// result of the barcode scan
				if (data != null) {
					ArrayList<String> codes = data.getStringArrayListExtra("key_codes");
					if (codes != null && codes.size() > 0) {
						String code = codes.get(0);
						if (_data.prepareDocumentObject(code)) {
							makeShipment(_data.getDocumentId());
						}
					}
				}
				break;
			case DIALOG_CREATE_INTERNAL_DOC:
				createInternalDocument(bundle);
				break;

			}
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case DIALOG_ERROR_LIMIT_OVERDRAFT_IGNORE:
			case DIALOG_ERROR_TRIMMING: {
				_data.onAfterAcceptation(getActivity(), false);
				break;
				}
			case DIALOG_EMAIL_SENDING_IN_PROGRESS:
				_data.cancelEMailSending();
				break;

			case DIALOG_EXIST_AUTO_SAVE_RESTORE: {
				deleteAutoSaveDocuments();
				break;
				}
			}
		}	
	}
	
	/**
	 * Only pager hosts have sibling tabs to reload. Any other host is left alone.
	 */
	private void reloadOtherTabsInActivity() {
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof BasePagerActivity)
			((BasePagerActivity) activity).reloadFragments();
	}

	/**
	 * Starts a shipment from a document. If none exists yet, a new one is made by sample, but only
	 * when type 374 is among the destination types and the price-list check passes. If one exists,
	 * its status picks the message: 2 gives created, 7 gives accepted, anything else gives sent.
	 * The shipment is then loaded into _data so that the answer, editDocument or viewDocument,
	 * acts on the shipment and not on the source.
	 */
	private void makeShipment(int document_id) {

		// check if Shipment has already create on basis of document
		DocumentInfo shipment = Documents.getShipment(document_id);
		
		// if not exists, then create
		if (shipment == null) {
			
			List<DocumentType> destination_types = _data.getDestinationTypes();
			// Returns -1 when no destination type matches 374, and in that case nothing is
			// created.
			int idx = CollectionUtil.indexOf(destination_types, 374);

			if (idx != -1) {
				DocumentType found_type = destination_types.get(idx);
				try {
					Person client = _data.getClientForSample(null);
					if (checkSamplePriceList(client, found_type)) {						
							makeSample(_data.getDocument().getId(), client.id(), found_type.id());					
					}
				} catch (SampleDocumentCreationFail sdcf) {
					Logger.error(TAG, sdcf.getMessage());
				}
			}
		}
		else if (shipment.getStatusDoc() == 2) {
			_masterNumber = shipment.getMasterDocNumber();
			onCreateDialog(DIALOG_SHIPMENT_CREATED);
			_data.prepareDocumentObject(shipment.getId());
		}
		else if (shipment.getStatusDoc() == 7) {
			_masterNumber = shipment.getMasterDocNumber();
			onCreateDialog(DIALOG_SHIPMENT_ACCEPTED);
			_data.prepareDocumentObject(shipment.getId());
		}
		else {
			_masterNumber = shipment.getMasterDocNumber();
			onCreateDialog(DIALOG_SHIPMENT_SENT);
			_data.prepareDocumentObject(shipment.getId());
		}
	}

	/**
	 * The permission is checked again at click time. The user gets either a confirmation dialog or
	 * an explanation that deletion is not allowed.
	 */
	private void onDeleteClicked() {
		Logger.info("DocumentsActivity", "Remove document (%d)...", _data.getDocumentId());
		
		if (_data.canDeleteDocument()) {
			Logger.info("DocumentsActivity", "Document can be deleted. Waiting for confirmation...");
			onCreateDialog(DIALOG_CONFIRM_DELETE);
		} else {
			Logger.info("DocumentsActivity", "Document could not be deleted");
			onCreateDialog(DIALOG_DELETE_DOC_EXCEPTION);
		}
	}
	
	/**
	 * When printing is not allowed, the printer settings dialog opens instead. Print exceptions
	 * become long toasts.
	 */
	private void onPrintClicked() {
		PrinterSettings settings = new PrinterSettings(getActivity());
		if (settings.isPrintingAllowed()) {
			try {
				_data.printDocument(getActivity());
			} catch (PrintNotAcceptedDocumentException e) {
				Toaster.showLongToast(getActivity(), getString(R.string.MSG_PRINTING_OF_NOT_ACCEPTED_DOCUMENTS_FORBIDDEN));
			} catch (PrintDisabledTypeException e) {
				Toaster.showLongToast(getActivity(), getString(R.string.MSG_UNABLE_TO_PRINT));
			}
		}
		else {
			onCreateDialog(DIALOG_PRINTER_SETTINGS);
		}
	}

	/**
	 * The position indexes _destinationTypes, and -1 means nothing was picked. Type 374 goes to
	 * makeShipment. A type different from the source keeps the source document's client and skips
	 * the client dialog. The same type asks for a client. For example, with a source of type 1 and
	 * a chosen type of 3, the source client is reused.
	 */
	private void onDocTypeChoosen(Bundle args) {
		int position = args.getInt("selected_position");
		if (position != -1) {
			_choosenType = _destinationTypes.get(position);
			
			if (_choosenType.id() == 374) {
				makeShipment(_data.getDocumentId());
			} else if (_choosenType.id() != _data.getDocument().getType()) {
				onClientChoosen(_data.getDocument().getClient());
			}
			else {
				onCreateDialog(DIALOG_CHOOSE_CLIENT);
			}
		}
	}
	
	/**
	 * The position indexes _targetClients, which is filled when DIALOG_CHOOSE_CLIENT is built.
	 */
	private void onClientChoosen(Bundle args) {

		int position = args.getInt("selected_position");
		if (position != -1) {
			Person client = _targetClients.get(position);
			onClientChoosen(client);
		}
		
	}

	/**
	 * getClientForSample is called only for its checks, and its return value is ignored. A
	 * SampleDocumentCreationFail is turned into a message by its reason. Reasons that are not
	 * listed show nothing.
	 */
	private void onClientChoosen(Person client) {

		_choosenClient = client;
		
		try {
			_data.getClientForSample(_choosenClient);
			
			if (checkSamplePriceList(_choosenClient, _choosenType)) {
				makeSample(_data.getDocument().getId(),
						_choosenClient.id(), _choosenType.id());
			}
		} catch (SampleDocumentCreationFail sdcf) {
			switch (sdcf.getReason()) {
				case InvalidDocumentType:
				case DeniedByAttributes:
					onCreateDialog(MB_DENY_CREATE_DOC_BYSAMPLE);
				break;
				case PaymentTypeNotAvailable:
					onCreateDialog(MB_DENY_CREATE_DOC_BYSAMPLE);
				break;
				case ClientNotInRoute:
					onCreateDialog(DIALOG_TRADEPUTLET_NOT_IN_ROUTE);
				break;
			}
		}
	}
	
	private void deleteAutoSaveDocuments() {
		// Deletes the auto-saved documents, finishes the action that was interrupted by the
		// auto-save prompt, then resets both markers to -1 so a later prompt does not repeat it.
		PersistentFacade.getInstance().deleteDocumentsFromAutoSave();
		// The in-memory autosave state is cleared as well, so that hasAutoSaveDocument no longer
		// sends the resumed action back to the prompt.
		_data.getAutoSaveManager().clear();
		switch (_menuBeforeAutoSave) {
		case DELETE_DOC:
			_data.deleteDocument();
			startLoader(getFilterBundle());
			break;
		case ACCEPT_DOC:
			acceptOrUnacceptDoc();
			break;
		default:
			break;
		}
		
		if (_buttonBeforeAutoSave != -1)
			onCreateDialog(_buttonBeforeAutoSave);
		
		_menuBeforeAutoSave = -1;
		_buttonBeforeAutoSave = -1;
	}
	
	/**
	 * Reopens the autosaved document through the host activity.
	 */
	private void restoreAutoSaveDocuments() {
		DocumentRunner.restore((BaseActivity) getActivity());
	}

	/**
	 * The options menu is invalidated because onCreateOptionsMenu shows items only once _data is
	 * initialized.
	 */
	@Override
	protected void onLoadFinished() {
		_adapter.setData(_data.getList());
		getActivity().invalidateOptionsMenu();
		
		updateInfoString();
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	/**
	 * No items are added until _data has loaded. The invalidateOptionsMenu call in onLoadFinished
	 * rebuilds the menu afterwards.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (_data != null && _data.isInitialized()) {
			createOptionsMenu(menu, inflater);
			super.onCreateOptionsMenu(menu, inflater);
		}
	}

	/**
	 * Creation items appear only when the list is writable, no session manager exists and the
	 * list's agent is the current agent. The visit-based create items further need a visit list.
	 * The shipment-from-invoice item follows the internal-document flag, and recognition follows
	 * the license.
	 */
	protected void createOptionsMenu(Menu menu, MenuInflater inflater) {

		boolean has_create_document = false;
		boolean has_create_internal_document = false;
		boolean has_create_document_recommended = false;

		SessionManager sessionManager = Services.getSessionManager();
		// A session manager being present counts as independent mode, which hides creation here
		// and also blocks opening documents in gotoDocument.
		boolean indepedentMode = (sessionManager != null);

		if (!_data.isReadOnly() && !indepedentMode
				&& _data.getAgentId() == Persons.getAgentId()) {

			if (_data.isFromVisit()) {
				has_create_document_recommended = _data.canExplicitlyCreateRecommendedDocuments();
				has_create_document = _data.isDocumentsAvailableForSelectedPoint();
			}

			has_create_internal_document = _data.canCreateInternalDocument();
		}

		inflater.inflate(R.menu.menu_documents_list, menu);

		menu.findItem(R.id.action_create_document_recommended)
				.setVisible(has_create_document_recommended);
		menu.findItem(R.id.action_create_document)
				.setVisible(has_create_document);
		
		menu.findItem(R.id.action_create_internal_document)
			.setVisible(has_create_internal_document);
		
		menu.findItem(R.id.action_shipment_from_invoice)
			.setVisible(has_create_internal_document);

		menu.findItem(R.id.action_recognize_photos)
			.setVisible(RecognitionHelper.hasRecognitionLicense());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == R.id.action_create_document) {
			onCreateDialog(DIALOG_CREATE_DOC);
			return true;
		} else if (itemId == R.id.action_create_internal_document) {
			onCreateDialog(DIALOG_CREATE_INTERNAL_DOC);
			return true;
		} else if (itemId == R.id.action_create_document_recommended) {
			onCreateDialog(DIALOG_CREATE_RECOMMENDED_DOC);
			return true;
		} else if (itemId == R.id.action_unload_unsent) {
			// выгрузить еще не выгруженные документы
			_data.unloadDocuments(null);
			return true;
		} else if (itemId == R.id.action_unload_date) {
			// предложить выбрать дату у которой начиная с которой документы
			// выгрузить
			onCreateDialog(DIALOG_CHOOSE_DATE);
			return true;
		} else if (itemId == R.id.action_shipment_from_invoice) {
			ScannerCameraFragment.startScan(this, new Bundle(), true);
			return true;
		} else if (itemId == R.id.action_recognize_photos) {
			Bundle args = getFilterBundle();
			Integer client_id = args.getInt(KEY_CLIENT_ID, -1);
			Person p = null;
			if (client_id != -1) {
				p = Persons.getClient(client_id);
			}
			Integer document_type = args.getInt(KEY_TYPE, -1);
			
			DatePeriod dates = null;
			if (args.containsKey(KEY_DATE_PERIOD))
				dates = (DatePeriod) args.getSerializable(KEY_DATE_PERIOD);
			Date start = (dates != null) ? dates.getStart() : new Date(0);
			Date end = (dates != null) ? dates.getEnd() : DateUtils.nowDate();
			ArrayList<Integer> drivers = args.getIntegerArrayList("key_team");
			
			PositionManager posManager = Services.getPositionManager();
			Coordinate coordinate = null;

			if (posManager != null)
				coordinate = posManager.getLastCoordinate();
			
			
			RecognitionCoreHelper.processDocs(getActivity(), R.id.contentContainer,
					document_type, DatePeriod.create(start, end), drivers, p, false, coordinate);
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Both search methods only filter what the adapter already holds. They do not reload.
	 */
	public void searchQuery(String query) {
			_adapter.filterByQuery(query);
	}

	public void searchById(int id) {
			_adapter.filterById(id);
	}

	/**
	 * Builds the header as the docs_info text, the total of the list rounded as money, and the
	 * currency text, separated by spaces.
	 */
	protected void updateInfoString() {
		double summ = _data.getCommonSumm();
		String docs_info = getString(R.string.docs_info);
		String str = RounderUtils.money(summ);
		String str_cyr = getString(R.string.currency);
		_viewInfoString.setText(docs_info + " " + str + " " + str_cyr);
	}

	private DocumentInfo getItem(int position) {
		return _adapter.getItem(position);
	}

	private void gotoDocument(Document.ID documentId) {
		SessionManager sessionManager = Services.getSessionManager();
		boolean indepedentMode = (sessionManager != null);
		if (!indepedentMode)
			DocumentRunner.view((BaseActivity) getActivity(), documentId);
	}

	/**
	 * The position indexes getDocumentTypes, the list shown in DIALOG_CREATE_DOC, and -1 means
	 * nothing was chosen. Whether recommended items are added is taken from
	 * Documents.alwaysCreateRecommended.
	 */
	private void createDocument(Bundle bundle) {

		int position = bundle.getInt("selected_position", -1);

		if (position != -1) {
			DocumentType type = _data.getDocumentTypes().get(position);
			DocumentRunner.create((BaseActivity) getActivity(), _data.clientId(), type.id(),
					Documents.alwaysCreateRecommended());
		}
	}
	
	/**
	 * The position indexes getInternalDocumentTypes, the list shown in DIALOG_CREATE_INTERNAL_DOC.
	 */
	private void createInternalDocument(Bundle bundle) {
		int position = bundle.getInt("selected_position", -1);

		if (position != -1) {
			DocumentType type = _data.getInternalDocumentTypes().get(position);
			DocumentRunner.createInner((BaseActivity) getActivity(), type.id());
		}
	}

	/**
	 * Creates for the list's client with the recommended flag forced to true.
	 */
	private void createDocumentRecommended(Bundle bundle) {
		int position = bundle.getInt("selected_position");
		DocumentType type = _data.getDocumentTypes().get(position);

		DocumentRunner.create((BaseActivity) getActivity(), _data.clientId(), type.id(), true);
	}
	
	/**
	 * canEditDocument can throw instead of answering. A route exception gives a message that
	 * depends on visit control, with an empty client name when none is known. Sale actions give
	 * their own dialog.
	 */
	private void editDocument() {
		try {
			if (_data.canEditDocument())
				DocumentRunner.edit((BaseActivity) getActivity(), _data.getDocument().getId());
			else {
				onCreateDialog(DIALOG_EDIT_DOC_EXCEPTION);
			}
		} catch (NotInRouteException nire) {
			Person client = nire.getClient();
			int str_id = VisitController.isVisitControl() ? R.string.MSG_EDIT_DOC_OPEN_IN_ROUTE : R.string.MSG_EDIT_DOC_NOT_IN_ROUTE;
			String client_str = (client != null && client.name() != null)? client.name() : "";

			Bundle b = new Bundle();
			b.putString("message",  getString(str_id, client_str));

			onCreateDialog(DIALOG_EDIT_DOC_CLIENT_NOT_IN_ROUTE, b);
		}	catch (DocHasSaleActionsException dhse) {
			onCreateDialog(DIALOG_EDIT_DOC_HAS_SALES_EXCEPTION);
		}
	}
	
	private void viewDocument() {
		DocumentRunner.view((BaseActivity) getActivity(), _data.getDocument().getId());
	}

	/**
	 * There are three paths. A required visit that has not started only shows a message. When the
	 * client is fixed, the user picks a type if several exist, and otherwise the only type is used
	 * directly. When the client can be chosen, the first destination type is used and the client
	 * dialog opens.
	 */
	private void createDocSample() {
		if (_data.isVisitRequired() && VisitController.getInstance().getStarted() == null) {
			onCreateDialog(DIALOG_VISIT_NOT_STARTED);
		}
		else if (!_data.isCanChooseClient()) {
			if (_data.isMultipleTypesAvailable())
				onCreateDialog(DIALOG_CHOOSE_TYPE);
			else {
				_choosenType = _data.getDestinationTypes().get(0);
				try {
					Person client = _data.getClientForSample(null);
				
					if (checkSamplePriceList(client, _choosenType)) {
						makeSample(_data.getDocument().getId(), client.id(), _choosenType.id());
					}
				} catch (SampleDocumentCreationFail sdcf) {
				}
			}
		}
		else {
			_choosenType = _data.getDestinationTypes().get(0);
			onCreateDialog(DIALOG_CHOOSE_CLIENT);
		}
	}

	/**
	 * Only invoices have a payments screen. Any other type is logged instead.
	 */
	private void openPayments() {
		Document doc1c = _data.getDocument();
		if (doc1c instanceof Invoice)
			startActivity(PaymentsListActivity.createIntentFor(getActivity(), doc1c));
		else
			Logger.error(TAG, "Payments cannot be showed for document type " + doc1c.type());
	}
	
	private void createMoneyBack() {
		Document doc = _data.getDocument();
		DocumentRunner.createMoneyback((BaseActivity) getActivity(), doc);
	}

	/**
	 * Toggles on the current state and then refreshes the other tabs, whose lists may show the
	 * same document.
	 */
	private void acceptOrUnacceptDoc() {
		if (_data.isDocumentAccepted()) {
			unacceptDocument();
		} else {
			acceptDocument();
		}
		reloadOtherTabsInActivity();
	}
	
	private void unacceptDocument() {
		_data.unacceptDocument();
		startLoader(getFilterBundle());
	}
	
	/**
	 * On success, the acceptation is finished with true and the list reloads. Each failure opens a
	 * dialog whose answer continues in onActivityResult. AcceptException is caught last, so any of
	 * the earlier types that extend it are handled by their own branch.
	 */
	private void acceptDocument() {
			try {
			_data.acceptDocument();
			_data.onAfterAcceptation(getActivity(), true);
			startLoader(getFilterBundle());
		} catch (LimitOverdraftException e) {
			Bundle b = new Bundle();
			// An ignorable overdraft asks yes or no. A positive answer retries through
			// DIALOG_ERROR_LIMIT_OVERDRAFT_IGNORE, and a cancel ends the acceptation.
			if (e.ignore()) {
				b.putString("message", getString(R.string.MSG_WARNING_LIMITOVERDRAFT, 
						RounderUtils.money(e.balance()), RounderUtils.money(e.limit()), 
						RounderUtils.money(e.permissibleSum())));
				b.putInt("button_positive_resid", R.string.btn_yes);
				b.putInt("button_negative_resid", R.string.btn_no);
				DialogsFragment.twoButtonDialog(this, DIALOG_ERROR_LIMIT_OVERDRAFT_IGNORE, b);
			} else {
				b.putString("message", getString(R.string.MSG_CANNOT_ACCEPT_DOCUMENT, 
						RounderUtils.money(e.balance()), RounderUtils.money(e.limit()), 
						RounderUtils.money(e.permissibleSum())));
				DialogsFragment.oneButtonDialog(this, DIALOG_ERROR_LIMIT_OVERDRAFT, b);
			}
		} catch (TrimmingConflictException e) {
			// Lists each conflicting product's short name on its own line inside the warning.
			StringBuilder itemsBuilder = new StringBuilder();
			if (e.getItems() != null) {
				for (DocumentItem documentItem : e.getItems()) {
					itemsBuilder.append(getString(R.string.list_item, documentItem.product().getShortName()));
					itemsBuilder.append(System.getProperty("line.separator"));
				}
			}
			
			final String msg = getString(R.string.MSG_ATTR_TRIMMING_ERROR_ACCEPT, itemsBuilder.toString());
			Bundle b = new Bundle();
			b.putString("message", msg);
			b.putInt("button_positive_resid", R.string.btn_yes);
			b.putInt("button_negative_resid", R.string.btn_no);
			DialogsFragment.twoButtonDialog(this, DIALOG_ERROR_TRIMMING, b);
		} catch (InvoicePaidException e) {
			Bundle b = new Bundle();
			b.putString("message", getString(R.string.invoice_already_paid));
			// The paid, overpaid and amount errors all reuse DIALOG_ERROR_INVOICE_PAID, so
			// acknowledging any of them ends the acceptation with false.
			DialogsFragment.oneButtonDialog(this, DIALOG_ERROR_INVOICE_PAID, b);
		} catch (InvoiceOverPaidException e) {
			Bundle b = new Bundle();
			b.putString("message", getString(R.string.invoice_over_paid));
			DialogsFragment.oneButtonDialog(this, DIALOG_ERROR_INVOICE_PAID, b);
		} catch (AmountException e) {
			Bundle b = new Bundle();
			b.putString("message", getString(R.string.amount_accept_error));
			DialogsFragment.oneButtonDialog(this, DIALOG_ERROR_INVOICE_PAID, b);
		} catch (AcceptException e) {
			e.printStackTrace();
			Bundle b = new Bundle();
			b.putInt("message_resid", R.string.MSG_ACCEPT_ERROR);
			DialogsFragment.oneButtonDialog(this, DIALOG_ACCEPT_ERROR, b);
		}
	}
	
	/**
	 * Shortcut for dialogs that need no caller-supplied data.
	 */
	private void onCreateDialog(int id) {
		Bundle bundle = new Bundle();
		onCreateDialog(id, bundle);
	}

	/**
	 * Builds the dialog for an id and targets this fragment with the same id as request code. Ids
	 * not listed are ignored.
	 */
	private void onCreateDialog(int id, Bundle bundle) {
		switch (id) {
		case DIALOG_CREATE_DOC:
			bundle.putInt("title_resid", R.string.create_doc);
			bundle.putSerializable("string_list", _data.getDocumentTypes());
			DialogsFragment.singleChoiceDialog(this, DIALOG_CREATE_DOC, bundle);
			break;
		case DIALOG_CREATE_RECOMMENDED_DOC:
			bundle.putInt("title_resid", R.string.create_doc);
			bundle.putSerializable("string_list", _data.getRecommendedDocumentTypes());
			DialogsFragment.singleChoiceDialog(this, DIALOG_CREATE_RECOMMENDED_DOC, bundle);
			break;
		case DIALOG_DELETE_DOC_EXCEPTION:
			bundle.putInt("message_resid", R.string.MSG_DELETE_DOC_EXCEPTION);
			DialogsFragment.oneButtonDialog(this, DIALOG_DELETE_DOC_EXCEPTION, bundle);
			break;
		case DIALOG_EDIT_DOC_EXCEPTION:
			bundle.putInt("message_resid", R.string.MSG_EDIT_DOC_EXCEPTION);
			DialogsFragment.oneButtonDialog(this, DIALOG_EDIT_DOC_EXCEPTION, bundle);
			break;
		case DIALOG_EDIT_DOC_CLIENT_NOT_IN_ROUTE:
			DialogsFragment.oneButtonDialog(this, DIALOG_EDIT_DOC_CLIENT_NOT_IN_ROUTE, bundle);
			break;
		case MB_DENY_CREATE_DOC_BYSAMPLE:
			bundle.putInt("message_resid", R.string.MSG_DENY_CREATE_DOC_BYSAMPLE);
			DialogsFragment.oneButtonDialog(this, MB_DENY_CREATE_DOC_BYSAMPLE, bundle);
			break;
		case DIALOG_TRADEPUTLET_NOT_IN_ROUTE:
			bundle.putInt("message_resid", R.string.MSG_DENY_CREATE_DOC_BYSAMPLE);
			DialogsFragment.oneButtonDialog(this, DIALOG_TRADEPUTLET_NOT_IN_ROUTE, bundle);
			break;
		case MB_PAYMENT_TYPE_UNAVAILABLE:
			bundle.putInt("message_resid", R.string.MSG_PAYMENT_TYPE_UNAVAILABLE);
			DialogsFragment.oneButtonDialog(this, MB_PAYMENT_TYPE_UNAVAILABLE, bundle);
			break;
		case DIALOG_PRICELIST_UNAVAILABLE:
			bundle.putInt("message_resid", R.string.MSG_PRICE_NOT_AVAILABLE);
			DialogsFragment.twoButtonDialog(this, DIALOG_PRICELIST_UNAVAILABLE, bundle);
			break;
		// Loads _targetClients for _choosenType. When a visit is required, the dialog is skipped
		// and the started visit's client is used directly. A creation failure is reported as an
		// empty route.
		case DIALOG_CHOOSE_CLIENT:
			try {
				_targetClients = _data.getTargetClients(_choosenType);
				
				if (_data.isVisitRequired()) {
					int id_client = VisitController.getInstance().getStarted().getClientId();
					onClientChoosen(Persons.getClient(id_client));
				}
				else { 
					bundle.putSerializable("string_list", _targetClients);
					bundle.putInt("title_resid", R.string.choose_client);
					bundle.putBoolean("has_choice_mode", false);
					DialogsFragment.singleChoiceDialog(this, DIALOG_CHOOSE_CLIENT, bundle);
				}
			} catch (SampleDocumentCreationFail sdcf) {
				bundle.putInt("message_resid", R.string.exception_route_empty);
				DialogsFragment.oneButtonDialog(this, DIALOG_ROUTE_EMPTY, bundle);
				Logger.error("DocumentDataController", "Cannot show clients. Route is empty");
			}
			break;
		case DIALOG_VISIT_NOT_STARTED:
			bundle.putInt("message_resid", R.string.msg_visit_not_started);
			DialogsFragment.oneButtonDialog(this, DIALOG_VISIT_NOT_STARTED, bundle);
			break;
		case DIALOG_CHOOSE_TYPE:
			_destinationTypes = _data.getDestinationTypes();
			bundle.putSerializable("string_list", _destinationTypes);
			bundle.putInt("title_resid", R.string.balance_doc_type);
			DialogsFragment.singleChoiceDialog(this, DIALOG_CHOOSE_TYPE, bundle);
			break;
		case DIALOG_TOO_FAR:
			bundle.putInt("message_resid", R.string.MSG_DOCUMENT_TOO_FAR_CREATE);
			DialogsFragment.oneButtonDialog(this, DIALOG_TOO_FAR, bundle);
			break;
		case DIALOG_CONFIRM_DELETE:
			bundle.putInt("message_resid", R.string.MSG_CONFIRM_DELETE);
			DialogsFragment.twoButtonDialog(this, DIALOG_CONFIRM_DELETE, bundle);			
			break;
		case DIALOG_CONFIRM_DELETE_WITH_ACTIONS:
			bundle.putInt("message_resid", R.string.MSG_CONFIRM_DELETE_WITH_ACTIONS);
			DialogsFragment.twoButtonDialog(this, DIALOG_CONFIRM_DELETE_WITH_ACTIONS, bundle);			
			break;
		case DIALOG_CHOOSE_DATE:
			// The calendar opens on the current date.
			bundle.putLong("date_value", DateUtils.nowDate().getTime());
			
			DialogsFragment.calendarDialog(this, DIALOG_CHOOSE_DATE, bundle);
			break;
		case DIALOG_WAIT:
			bundle.putInt("title_resid", R.string.unload_process);
			DialogsFragment.waitingDialog(this, DIALOG_WAIT, bundle);
			break;
		case DIALOG_SHIPMENT_CREATED:			
			bundle.putString("message", getString(R.string.shipment_created, _masterNumber));
			DialogsFragment.oneButtonDialog(this, DIALOG_SHIPMENT_CREATED, bundle);
			break;
		case DIALOG_SHIPMENT_SENT:
			bundle.putString("message", getString(R.string.shipment_sent, _masterNumber));
			DialogsFragment.oneButtonDialog(this, DIALOG_SHIPMENT_SENT, bundle);
			break;
		case DIALOG_SHIPMENT_ACCEPTED:
			bundle.putString("message", getString(R.string.shipment_accepted, _masterNumber));
			DialogsFragment.oneButtonDialog(this, DIALOG_SHIPMENT_ACCEPTED, bundle);
			break;
		case DIALOG_EXIST_AUTO_SAVE:
			createAutoSaveDialog();
			break;
		case DIALOG_CREATE_INTERNAL_DOC:
			bundle.putInt("title_resid", R.string.create_doc);
			bundle.putSerializable("string_list", _data.getInternalDocumentTypes());
			DialogsFragment.singleChoiceDialog(this, DIALOG_CREATE_INTERNAL_DOC, bundle);
			break;

		case DIALOG_EMAIL_SENDING_IN_PROGRESS:
			bundle.putInt("title_resid", R.string.msg_email_sending);
			DialogsFragment.waitingDialog(this, DIALOG_EMAIL_SENDING_IN_PROGRESS, bundle);
			break;

		case RETRY_EMAIL_SENDING_DIALOG:
			bundle.putInt("message_resid", R.string.msg_email_send_error);
			DialogsFragment.twoButtonDialog(this, RETRY_EMAIL_SENDING_DIALOG, bundle);
			break;

		case EMAIL_SENT_DIALOG:
			bundle.putInt("message_resid", R.string.msg_email_sent_ok);
			DialogsFragment.oneButtonDialog(this, EMAIL_SENT_DIALOG, bundle);
			break;

		case EMAIL_ATTACH_IS_TO_BIG_DIALOG: {
			// The size limit shown in the message comes from the agent's attribute.
			int max_attach_size = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_EMAIL_ATTACH_MAX_SIZE);
			bundle.putString("message", getString(R.string.msg_email_attach_is_to_big, max_attach_size));
			bundle.putInt("message_resid", R.string.msg_email_attach_is_to_big);
			DialogsFragment.oneButtonDialog(this, EMAIL_ATTACH_IS_TO_BIG_DIALOG, bundle);
			break;
		}

		case DIALOG_NO_TP_COORDINATES: {
			bundle.putInt("message_resid", R.string.MSG_DOCUMENT_TP_COORDINATES_NOT_AVAILABLE);
			DialogsFragment.oneButtonDialog(this, DIALOG_NO_TP_COORDINATES, bundle);
			break;
		}

		case DIALOG_NO_TT_COORDINATES: {
			bundle.putInt("message_resid", R.string.MSG_DOCUMENT_TT_COORDINATES_NOT_AVAILABLE);
			DialogsFragment.oneButtonDialog(this, DIALOG_NO_TT_COORDINATES, bundle);
			break;
		}

		case DIALOG_REQUEST_MILEAGE: {
			bundle.putInt("title_resid", R.string.mileage_start);
			bundle.putString("input_type", "double_value");
			// This dialog is shown directly, and its result reaches onActivityResult through the
			// target fragment.
			ValueInputDialogFragment fragment = ValueInputDialogFragment.getInstance(bundle);
			fragment.setTargetFragment(this, DIALOG_REQUEST_MILEAGE);
			
			fragment.show(getFragmentManager(), "ValueInputDialog");
			break;
		}

		case DIALOG_EDIT_DOC_HAS_SALES_EXCEPTION: {
			bundle.putInt("message_resid", R.string.MSG_EDIT_DOC_HAS_SALES_EXCEPTION);
			DialogsFragment.oneButtonDialog(this, DIALOG_EDIT_DOC_HAS_SALES_EXCEPTION, bundle);
			break;
		}

		case DIALOG_PRINTER_SETTINGS: {
			PrinterSettingsDialogFragment.create(this);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Chooses the text and request code for the autosave prompt. An internal document always
	 * offers a restore. Otherwise the checks run only for non-script autosaves: a restorable
	 * client wins, then a restorable document, and failing both the prompt offers deletion under
	 * DIALOG_EXIST_AUTO_SAVE_DELETE. For example, a non-script autosave whose document but not
	 * client can be restored shows the document-restore text with DIALOG_EXIST_AUTO_SAVE_RESTORE.
	 */
	private void createAutoSaveDialog() {
		DocumentParams params = _data.getAutoSaveManager().getAutoSaveDocumentParams();
		String message;

		boolean restore = true;
		boolean is_internal_doc = params.type().isInternalType();
		boolean check_client_and_doc = false;
		boolean can_restore_document = false;
		boolean can_restore_client = false;
		
		int dialog = DIALOG_EXIST_AUTO_SAVE_DELETE;
		if (is_internal_doc) {
			message = getString(R.string.dlg_restore_inner_auto_save);
			dialog = DIALOG_EXIST_AUTO_SAVE_RESTORE;
		} else {
			restore = true;
			if (!_data.getAutoSaveManager().isAutoSaveScript()) {
				check_client_and_doc = true;
			}

			if (check_client_and_doc) {
				can_restore_client = _data.checkCanRestoreAutoSaveClient();
				can_restore_document = _data.checkCanRestoreAutoSaveDocument();
			}
			
			if (!is_internal_doc && can_restore_client) {
				message = getString(R.string.dlg_restore_auto_save);
			} else if (!is_internal_doc && can_restore_document) {
				message = getString(R.string.dlg_restore_document_auto_save);
			} else {
				message = getString(R.string.dlg_delete_auto_save, params.client().name());
				restore = false;
			}

			if (restore)
				dialog = DIALOG_EXIST_AUTO_SAVE_RESTORE;
		}
		
		Bundle b = new Bundle();
		b.putString("message", message);
		b.putInt("button_positive_resid", R.string.btn_yes);
		b.putInt("button_neutral_resid", R.string.btn_no);
		DialogsFragment.twoButtonDialog(this, dialog, b);
	}
	
	private void goVisitEducation() {
		
	}
	
	/**
	 * Returns true when a price list exists. Otherwise it saves the pair, asks the user and
	 * returns false, and makeSample then runs only from the positive answer in onActivityResult.
	 */
	private boolean checkSamplePriceList(Person client, DocumentType type) {

		if (!_data.hasPriceList(client, type)) {

			_confirmedClient = client;
			_confirmedType = type;

			onCreateDialog(DIALOG_PRICELIST_UNAVAILABLE);
			return false;
		}

		return true;
	}

	/**
	 * Applies the same price-list check and the same confirmation flow.
	 */
	private boolean checkSampleStorage(Person confirmedClient, DocumentType confirmedType) {

		if (!_data.hasPriceList(confirmedClient, confirmedType)) {

			_confirmedClient = confirmedClient;
			_confirmedType = confirmedType;

			onCreateDialog(DIALOG_PRICELIST_UNAVAILABLE);
			return false;
		}

		return true;
	}

	/**
	 * Opens the new document built from srcDocument with the given client id and type id.
	 */
	private void makeSample(Document.ID srcDocument, int client, int type) {
		DocumentRunner.sample((BaseActivity) getActivity(), srcDocument, client, type);
	}
	
	/**
	 * Receives unload progress and results while the fragment is resumed. A String result is the
	 * success text, and it also starts e-mail sending. Any other non-failing result, such as null,
	 * means nothing was unloaded.
	 */
	private final IResultListener _resultListener = new IResultListener() {
		
		@Override
		public void onProgress(String message) {
			onCreateDialog(DIALOG_WAIT);
		}
		
		@Override
		public void onComplete(Object obj, Exception exception) {
			DialogsFragment.dismissWaitingDialog(DocumentsListFragment.this,DIALOG_WAIT);
			
			if (exception != null) {
				Toaster.showLongToast(getActivity(), R.string.unload_ioexception);
			} else {
				if (obj instanceof String) {
					String message = getString(R.string.unload_success, (String) obj);
					Toaster.showLongToast(getActivity(), message);
					_data.sendDocumentsByEMail();
				} else
					Toaster.showLongToast(getActivity(), getString(R.string.unload_nothing_to_unload));
			}
		}
	};
	
	/**
	 * Maps each e-mail outcome to its dialog after dismissing the wait dialog. Outcomes not listed
	 * leave dialog_id at 0, and no dialog is shown.
	 */
	private final DocumentsListData.IEMailSendingListener _emailSendingListener = new DocumentsListData.IEMailSendingListener() {
		@Override
		public void onEMailSendingStarted() {
			onCreateDialog(DIALOG_EMAIL_SENDING_IN_PROGRESS);
		}
		
		@Override
		public void onEMailSendingComplete(EMailUtils.EMailResult result) {
			
			int dialog_id = 0;
			
			DialogsFragment.dismissWaitingDialog(DocumentsListFragment.this, DIALOG_EMAIL_SENDING_IN_PROGRESS);
			
			switch (result) {
			case EMAIL_SENDING_ERROR:
				dialog_id = RETRY_EMAIL_SENDING_DIALOG;
				break;
			case EMAIL_ATTACH_IS_TO_BIG:
				dialog_id = EMAIL_ATTACH_IS_TO_BIG_DIALOG;
				break;
			case EMAIL_SENT:
				dialog_id = EMAIL_SENT_DIALOG;
				break;
			}
			
			if (dialog_id != 0)
				onCreateDialog(dialog_id);
		}
	};
}
