/*
 * Shows one client visit as a list of property rows filled by the ProgressFragment loader, and
 * runs the visit's actions from the options menu and from row clicks. Each action opens a
 * DialogsFragment dialog whose id doubles as the request code, and the answer returns to
 * onActivityResult, which dispatches on that code and the result. Closing a visit is a chain of
 * such round trips: confirmation, a check of documents with calculated nodes, pending events,
 * auto-saved documents, then closeVisit, with a reject-reason dialog when closing throws. The
 * VisitViewData in _data is created once and survives recreation through setRetainInstance, so
 * menu building, dialogs and result handling all read the same state.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.SendEmailActivity;
import ru.pelraro.android.optimum.core.common.IEventTabContainer;
import ru.pelraro.android.optimum.core.data.AbstractRoutesListData;
import ru.pelraro.android.optimum.core.data.VisitViewData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.listitems.PropertyItemAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.reports.perfectstore.PerfectStoreReportUtils;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.RangeException;
import ru.pelraro.android.optimum.logic.persistent.mappers.DocumentParams;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class VisitViewFragment extends ProgressFragment
{
	/**
	 * These codes serve both as dialog ids in showDialog and as request codes in onActivityResult;
	 * an OK result whose code has no case there falls to the default branch, which hands the
	 * bundle to _data.setValue and reloads.
	 */
	private static final int DIALOG_CREATE_DOCUMENT = 1;
	private static final int DIALOG_CREATE_RECOMMENDED_DOCUMENT = 2;
	private static final int DIALOG_RUN_SCRIPT = 3;
	private static final int DIALOG_VISIT_STOP = 4;
	private static final int DIALOG_EXIST_AUTO_SAVE = 5;
	private static final int DIALOG_VISIT_CLOSE_EXCEPTION = 6;
	private static final int DIALOG_VISIT_REJECT_REASON_AND_CLOSE = 8;
	private static final int DIALOG_EXIST_AUTO_SAVE_DELETE = 9;
	private static final int DIALOG_FORCE_WRITE_GPS = 11;
	public static final int DIALOG_COUNT_DOCS_WITH_CALC_NODES = 12;
	
	/**
	 * Codes for the one-button messages raised by onRangeException; onActivityResult has no case
	 * for them, so an OK answer goes through the default branch.
	 */
	private static final int DIALOG_NO_TP_COORDINATES_STATUS = 703;
	private static final int DIALOG_NO_TT_COORDINATES_STATUS = 704;
	private static final int DIALOG_TOO_FAR_STATUS = 705;
	private static final int DIALOG_HAS_UNMODIFIED_EVENTS = 706;
	
	public static final String KEY_POINT_HAS_DEBTS = "key_point_has_debts";
	/**
	 * Argument keys for the visit to show; VisitsListFragment.gotoVisit fills these three when
	 * opening a visit.
	 */
	public static final String KEY_DATE = "date";
	public static final String KEY_CLIENT_ID = "client_id";
	public static final String KEY_AGENT_ID = "agent_id";
	
	private VisitViewData _data;
	private PropertyItemAdapter _adapter;
	private ListView _listView;
	
	public static Fragment getInstance(Bundle args)
	{
		VisitViewFragment fragment = new VisitViewFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
				
		setContentView(inflater, R.layout.fragment_list_only);
		
		_listView = (ListView)view.findViewById(android.R.id.list);
		setEmptyViewFor(_listView);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// With the instance retained, _data and _adapter outlive a configuration change, so the
		// null check below builds them and starts loading only on first creation; later the kept
		// adapter is just attached to the new ListView.
		setRetainInstance(true);
		setHasOptionsMenu(true);		
		
		// The loader is reconnected on every creation, but a new load starts only when there is no
		// data yet.
		initLoader(getArguments());
		
		if (_data == null)
		{
			_data = createData();
			_adapter = new PropertyItemAdapter(this);
			
			startLoader(getArguments());
		}		
		
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(_onClickListener);
	}
	
	/**
	 * Hook so a subclass can supply its own VisitViewData.
	 */
	protected VisitViewData createData()
	{
		return new VisitViewData();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		
		// A menu built before loading ends stays empty; onLoadFinished calls invalidateOptionsMenu
		// so this runs again once the data is ready.
		if (_data == null || !_data.isInitialized())
			return;
				
		if (_data.isReadOnly())
			return;
		
		inflater.inflate(R.menu.menu_client_view, menu);
		
		// The email item shows only when the agent has at least one email profile attribute.
		menu.findItem(R.id.action_send_email).setVisible(Persons.getAgentAttributes(Attributes.ID.ATTR_EMAIL_PROFILE).size() > 0);
		
		inflater.inflate(R.menu.menu_visit_view, menu);
		
		// Document, recommended document and script items are hidden for a visit that belongs to
		// another agent, and whenever the data reports them unavailable.
		boolean isOwn = _data.getAgentId() == Persons.getAgentId();
		
		if (!isOwn || !_data.isDocumentsAvailableForSelectedPoint())
			menu.findItem(R.id.action_create_document).setVisible(false);
		
		if (!isOwn || !_data.canExplicitlyCreateRecommendedDocuments())
			menu.findItem(R.id.action_create_document_recommended).setVisible(false);

		if (!isOwn || !_data.isScriptsAvailableForSelectedPoint())
			menu.findItem(R.id.action_script).setVisible(false);

		if (!_data.isVisitStarted())
			menu.findItem(R.id.action_close_visit).setVisible(false);

		// The Perfect Store items are only ever made visible here, never hidden.
		if (_data.isShowPerfectStoreReports())
		{
			menu.findItem(R.id.action_goto_report_ps_total).setVisible(true);
			menu.findItem(R.id.action_goto_report_ps_detailed).setVisible(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		int id = menuItem.getItemId();
		
		if (id == R.id.action_create_document)
		{
			showDialog(DIALOG_CREATE_DOCUMENT);
			return true;
		}
		
		if (id == R.id.action_create_document_recommended)
		{
			showDialog(DIALOG_CREATE_RECOMMENDED_DOCUMENT);
			return true;
		}
		
		if (id == R.id.action_close_visit)
		{
			// Closing goes through the same path as back navigation, so it may open the stop
			// confirmation.
			onBackPressed();
			return true;
		}
		
		if (id == R.id.action_script)
		{
			showDialog(DIALOG_RUN_SCRIPT);
			return true;
		}

		if (id == R.id.action_send_email)
		{
			Intent intent = new Intent(getContext(), SendEmailActivity.class);
			Bundle bundle = new Bundle();
			// The client id travels in a nested bundle under "KEY_BUNDLE", the same convention the
			// other intents here use.
			bundle.putInt("key_client_id", _data.clientId());
			intent.putExtra("KEY_BUNDLE", bundle);

			startActivity(intent);
			return true;
		}
		
		if (id == R.id.action_goto_report_ps_total)
		{
			PerfectStoreReportUtils.gotoReport(getActivity(),
					Attributes.Value.REPORT_PERFECT_STORE_TOTAL,
					_data.clientId());
			return true;
		}
		
		if (id == R.id.action_goto_report_ps_detailed)
		{
			PerfectStoreReportUtils.gotoReport(getActivity(),
					Attributes.Value.REPORT_PERFECT_STORE_DETAIL,
					_data.clientId());
			return true;
		}
		
		return super.onOptionsItemSelected(menuItem);
	}
	
	@Override
	protected void onLoadFinished()
	{
		// Read-only is set before the rows so the adapter applies it to the new data.
		_adapter.setReadOnly(_data.isReadOnly());
		_adapter.setData(_data.getList());
		
		getActivity().invalidateOptionsMenu();
	}
		
	@Override
	protected InitableImpl getInitableData()
	{
		return _data;
	}	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every handler below reads the dialog's choice from the "KEY_BUNDLE" extra of the result.
		Bundle args = data.getBundleExtra("KEY_BUNDLE");
		
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case DIALOG_HAS_UNMODIFIED_EVENTS:
					gotoEvents();
					break;
				case DIALOG_CREATE_DOCUMENT:
					onCreateDoc(args);
					break;
				case DIALOG_CREATE_RECOMMENDED_DOCUMENT:
					onCreateRecommendedDoc(args);
					break;					
				case DIALOG_RUN_SCRIPT:
					onScriptChosen(args);
					break;
				case DIALOG_VISIT_STOP:
					// A failed calculated-node check only warns: confirming that dialog (the
					// DIALOG_COUNT_DOCS_WITH_CALC_NODES case) still goes on to onVisitStop.
					if (!_data.checkCountDocWithCalculatedNodes())
					{
						showDialog(DIALOG_COUNT_DOCS_WITH_CALC_NODES);
					}
					else
					{
						onVisitStop();
					}
					break;
				// Yes restores the auto-saved documents; No (the cancel branch) deletes them and
				// retries closing, as Yes on DIALOG_EXIST_AUTO_SAVE_DELETE does.
				case DIALOG_EXIST_AUTO_SAVE:
					restoreAutoSaveDocuments();
					break;
				case DIALOG_COUNT_DOCS_WITH_CALC_NODES:
					onVisitStop();
					break;
				case DIALOG_VISIT_REJECT_REASON_AND_CLOSE:
					// The reason is stored first so the retried closeVisit in onVisitStop can use
					// it.
					onRejectReasonSelected(args);
					onVisitStop();
					break;
				case DIALOG_EXIST_AUTO_SAVE_DELETE:
					deleteAutoSaveDocuments();
					break;
				case DIALOG_FORCE_WRITE_GPS:
					// Both branches return, which ends the method as a break would; on success the
					// list is reloaded so the new coordinates appear.
					if (!_data.forceWriteGPSCoords())
					{
						Toaster.showLongToast(getActivity(), R.string.gps_coords_error);
						return;
					}
					else
					{
						startLoader(getArguments());
						Toaster.showLongToast(getActivity(), R.string.gps_coords_ok);
						return;
					}
				// Any other code is taken as an edited value: setValue stores the returned bundle
				// under that code and the list reloads to show it.
				default:
					_data.setValue(requestCode, args);
					startLoader(getArguments());					
					break;
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			switch (requestCode)
			{
				case DIALOG_EXIST_AUTO_SAVE:
					deleteAutoSaveDocuments();
					break;
				case DIALOG_VISIT_STOP:
					// Answering No to the stop question leaves the screen without closing the
					// visit.
					getActivity().finish();
					break;
				default:
					break;
			}
		}
	}

	private void gotoEvents()
	{
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof IEventTabContainer)
			((IEventTabContainer)activity).openEventTab();
	}

	private void onCreateDoc(Bundle args)
	{
		// -1 means nothing was chosen; the index points into getDocumentTypes, the same list
		// handed to the dialog, so that list must not change between showing and answering.
		int index = args.getInt(
				"selected_position", -1);

		if (index != -1)
		{
			DocumentType type = _data.getDocumentTypes().get(index);
			// The last flag comes from Documents.alwaysCreateRecommended(), while the recommended
			// path below always passes true.
			DocumentRunner.create((BaseActivity)getActivity(), _data.clientId(), type.id(), Documents.alwaysCreateRecommended());
		}
	}
	
	private void onCreateRecommendedDoc(Bundle args)
	{
		int index = args.getInt(
				"selected_position", -1);

		if (index != -1)
		{
			// The position refers to the recommended list shown in the dialog
			DocumentType type = _data.getRecommendedDocumentTypes().get(index);			
			DocumentRunner.create((BaseActivity)getActivity(), _data.clientId(), type.id(), true);
		}
	}	

	private void onScriptChosen(Bundle args)
	{
		int index = args.getInt(
				"selected_position", -1);

		if (index != -1)
		{
			onScriptChosen(_data.getScripts().get(index));
		}
	}
	
	private void onScriptChosen(Script script)
	{
		DocumentRunner.script((BaseActivity)getActivity(), _data.clientId(), script.id());
	}

	private void onRejectReasonSelected(Bundle args)
	{
		// Without a default, a missing key yields 0, the first reason.
		int index = args.getInt("selected_position");
		_data.setRejectReason(index);
	}

	/**
	 * Order matters: pending events block first, then auto-saved documents, then the actual close;
	 * each check that shows a dialog returns, and the answer re-enters through onActivityResult,
	 * e.g. OK on the events dialog opens the events tab and leaves the visit open.
	 */
	private void onVisitStop()
	{
		if (_data.hasPendingEvents())
		{
			showDialog(DIALOG_HAS_UNMODIFIED_EVENTS);
			return;
		}

		if (_data.getAutoSaveManager().hasAutoSaveDocument())
		{
			showDialog(DIALOG_EXIST_AUTO_SAVE);
			return;
		} 
		else
		{
			try
			{
				// The activity finishes only after a successful close; a BusinessLogicException is
				// treated as needing a reject reason, whose answer sets the reason and calls this
				// method again.
				_data.closeVisit(getContext());
				getActivity().finish();
			}
			catch (BusinessLogicException e)
			{
				showDialog(DIALOG_VISIT_REJECT_REASON_AND_CLOSE);
				return;
			}
		}

	}
	
	
	
	private void restoreAutoSaveDocuments()
	{
		DocumentRunner.restore((BaseActivity)getActivity());
	}
	
	private void deleteAutoSaveDocuments()
	{
		// The stored documents and the manager's record are both cleared before the retry, so the
		// retried onVisitStop checks the manager only after it was cleared.
		PersistentFacade.getInstance().deleteDocumentsFromAutoSave();
		_data.getAutoSaveManager().clear();
		onVisitStop();
	}	
	
	/**
	 * Returns false when it has opened the stop dialog, telling the caller not to go back; true
	 * means back may proceed. The dialog appears only under visit control and for an editable
	 * visit.
	 */
	public boolean onBackPressed()
	{
		if (VisitController.isVisitControl() && !_data.isReadOnly())
		{
			showDialog(DIALOG_VISIT_STOP);
			return false;
		}
		
		return true;
	}
	
	public boolean wasChanged()
	{
		return _data.wasChanged();
	}
	
	private void showDialog(int id)
	{
		Bundle args = new Bundle();
		
		switch (id)
		{
		case DIALOG_CREATE_DOCUMENT:
			args.putInt("title_resid",
					R.string.create_doc);
			args.putSerializable("string_list",
					_data.getDocumentTypes());
			DialogsFragment.singleChoiceDialog(this, DIALOG_CREATE_DOCUMENT,
					args);
			break;
		case DIALOG_CREATE_RECOMMENDED_DOCUMENT:
			args.putInt("title_resid",
					R.string.create_doc);
			args.putSerializable("string_list",
					_data.getRecommendedDocumentTypes());
			DialogsFragment.singleChoiceDialog(this, DIALOG_CREATE_RECOMMENDED_DOCUMENT,
					args);
			break;
		case DIALOG_RUN_SCRIPT:
			ArrayList<Script> scripts = _data.getScripts();
			// With exactly one script there is nothing to choose, so it runs at once without a
			// dialog.
			if (scripts.size() == 1)
			{
				onScriptChosen(scripts.get(0));
				return;
			}
			args.putInt("title_resid",
					R.string.select_script);
			args.putSerializable("string_list",
					scripts);
			DialogsFragment.singleChoiceDialog(this, DIALOG_RUN_SCRIPT,
					args);
			break;
		case DIALOG_VISIT_STOP:
			args.putInt("message_resid",
					R.string.msg_visit_close);
			args.putInt("button_positive_resid",
					R.string.btn_yes);
			args.putInt("button_negative_resid",
					R.string.btn_no);
			DialogsFragment.twoButtonDialog(this, DIALOG_VISIT_STOP, args);
			break;
		case DIALOG_EXIST_AUTO_SAVE:
			DocumentParams params = _data.getAutoSaveManager().getAutoSaveDocumentParams();
			// The message is picked in layers: an internal type sets its message id, a matching
			// client overwrites that id with the restore text, otherwise a delete text naming the
			// other client goes under "message". Internal or same-client cases use
			// DIALOG_EXIST_AUTO_SAVE (Yes restores, No deletes); all others use
			// DIALOG_EXIST_AUTO_SAVE_DELETE, where Yes deletes.
			boolean isInternalType = params.type().isInternalType();
			boolean isSameClient = _data.checkCurrentClient(params.client().id());
			
			if (isInternalType)
				args.putInt("message_resid",
						R.string.dlg_restore_inner_auto_save);
			if (isSameClient)
				args.putInt("message_resid",
						R.string.dlg_restore_auto_save);
			else
				args.putString("message", getString(
						R.string.dlg_delete_auto_save, params.client().name()));
			
			args.putInt("button_positive_resid",
					R.string.btn_yes);
			args.putInt("button_negative_resid",
					R.string.btn_no);

			if (isInternalType || isSameClient)
			{
				DialogsFragment.twoButtonDialog(this, DIALOG_EXIST_AUTO_SAVE, args);
				return;
			}
			DialogsFragment.twoButtonDialog(this, DIALOG_EXIST_AUTO_SAVE_DELETE,
					args);
			break;
		case DIALOG_VISIT_REJECT_REASON_AND_CLOSE:
			args.putInt("title_resid",
					R.string.status);
			args.putSerializable("string_list",
					_data.getRejectReasons());
			// The reasons are shown without choice mode.
			args.putBoolean("has_choice_mode", false);
			DialogsFragment.singleChoiceDialog(this,
					DIALOG_VISIT_REJECT_REASON_AND_CLOSE, args);

			break;
		case DIALOG_VISIT_CLOSE_EXCEPTION:
			args.putInt("message_resid",
					R.string.msg_visit_close_exception);
			DialogsFragment.oneButtonDialog(this, DIALOG_VISIT_CLOSE_EXCEPTION,
					args);
			break;
		case DIALOG_FORCE_WRITE_GPS:
			args.putInt("message_resid",
					R.string.confirm_force_write_gps);
			DialogsFragment.twoButtonDialog(this, DIALOG_FORCE_WRITE_GPS, args);
			break;
		case DIALOG_COUNT_DOCS_WITH_CALC_NODES:
			// The warning text is built by the calculated-node manager.
			args.putString("message", _data.getCalculatedNodeManager().getNotificationString(getActivity()));
			DialogsFragment.twoButtonDialog(this,
					DIALOG_COUNT_DOCS_WITH_CALC_NODES, args);
			break;
		case DIALOG_HAS_UNMODIFIED_EVENTS:
			args.putInt("message_resid",
					R.string.visit_close_exception_obligatory_events);
			// Not cancelable, so the user must press the button, which leads to the events tab.
			args.putBoolean("cancelable", false);
			DialogsFragment.oneButtonDialog(this, DIALOG_HAS_UNMODIFIED_EVENTS, args);
			break;
		default:
			break;
		}
	}
	
	private void gotoClient()
	{
		Person person = _data.getCurrentClient();
		
		Bundle args = new Bundle();
		// Opens the client card with dictionary id 2 and the client's id.
		args.putInt("key_dictid", 2);
		args.putInt("key_id", person.id());
		
		Intent i = new Intent("cdc.intent.action.CLIENT_VIEW");
		// setPackage keeps the implicit action inside this application.
		i.setPackage(getActivity().getPackageName());
		i.putExtra("KEY_BUNDLE", args);
		i.putExtra("KEY_SUBTITLE", person.name());
		
		// Started from the activity, so the result is delivered to the activity rather than to
		// this fragment's onActivityResult.
		getActivity().startActivityForResult(i, 0);		
	}
	
	private AdapterView.OnItemClickListener _onClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			PropertyItem item = _adapter.getItem(position);
			
			if (item == null)
				return;
			
			// 300: client name, 302: location, 304: force write of coordinates
			if (item.id() == 300)
				gotoClient();
			else if (item.isEditable())
			{
				switch (item.id())
				{
				case 302:
					try
					{
						// The location row acts only when the device is near enough to the client;
						// a RangeException becomes a message dialog instead.
						AbstractRoutesListData.checkNearEnough(_data.clientId());
						item.action(VisitViewFragment.this);
					}
					catch (RangeException e)
					{
						onRangeException(e);
					}
					break;
				case 304:
					// Forcing coordinates first asks for confirmation; OK runs forceWriteGPSCoords
					// in onActivityResult.
					showDialog(DIALOG_FORCE_WRITE_GPS);
					break;
				default:
					item.action(VisitViewFragment.this);
					break;
				}
			}
		}
	};
	
	/**
	 * Maps the range failure type to its one-button message; other types show nothing.
	 */
	private void onRangeException(RangeException e)
	{
		Bundle args = new Bundle();
		
		switch (e.getType())
		{
		case NoCoordinatesTP:
			args.putInt("message_resid",
					R.string.MSG_TP_COORDINATES_NOT_AVAILABLE_STATUS);
			DialogsFragment.oneButtonDialog(this,
					DIALOG_NO_TP_COORDINATES_STATUS, args);
			break;
		case NoCoordinatesTT:
			args.putInt("message_resid",
					R.string.MSG_TT_COORDINATES_NOT_AVAILABLE_STATUS);
			DialogsFragment.oneButtonDialog(this,
					DIALOG_NO_TT_COORDINATES_STATUS, args);
			break;
		case TooFar:
			args.putInt("message_resid",
					R.string.MSG_TOO_FAR_CREATE_STATUS);
			DialogsFragment.oneButtonDialog(this, DIALOG_TOO_FAR_STATUS,
					args);
			break;
		default:
			break;
		}
	}
}
