/*
 * Drives the route-list screen's actions on a client: starting, opening and finishing visits,
 * changing visit status, editing route points, and launching documents, scripts, events, debts and
 * e-mail. Each action either starts an activity or opens a DialogsFragment dialog whose id is also
 * the request code. onActivityResult then dispatches on that code and on the result code to
 * continue the flow. Starting a visit can first wait for a GPS fix, and the request's UUID and
 * visit bundle are kept in the shared AbstractRoutesListData. The GPS listener is detached in
 * onPause and reattached in onResume. Subclasses supply the list refresh and the
 * position-to-client lookup.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.UUID;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.ClientDebtViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.SendEmailActivity;
import ru.pelraro.android.optimum.core.VisitViewActivity;
import ru.pelraro.android.optimum.core.data.AbstractRoutesListData;
import ru.pelraro.android.optimum.core.data.EventViewData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.dialogs.WaitDialogFragment;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.ICoordinateListener;
import ru.pelraro.android.optimum.logic.AutoSaveManager;
import ru.pelraro.android.optimum.logic.Balances;
import ru.pelraro.android.optimum.logic.CalculatedNodeManager;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.TempCoords;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.RangeException;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;
import ru.pelraro.android.optimum.logic.persistent.mappers.DocumentParams;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.common.Attributes;

public abstract class AbstractRoutesListFragment extends ProgressFragment {
	/**
	 * Bundle keys shared with the activities and dialogs started from here. KEY_COORDINATE and
	 * KEY_DISTANCE carry the GPS fix and its distance to the client from handleCoordinates into
	 * the too-far result.
	 */
	public static final String KEY_CLIENT_ID = "key_client_id";
	public static final String KEY_COORDINATE = "routes_key_coordinate";
	public static final String KEY_DISTANCE = "routes_key_distance";

	/**
	 * Each DIALOG_ id is passed to DialogsFragment and comes back as the requestCode in
	 * onActivityResult, so the values must stay distinct from each other, from VISIT_VIEW and from
	 * the debts code 1009.
	 */
	private static final int DIALOG_REJECT_REASONS = 1;
	private static final int DIALOG_CANNOT_CHANGE_STATUS = 2;
	private static final int DIALOG_CREATE_RECOMMENDED_DOC = 3;
	private static final int DIALOG_CREATE_DOC = 4;
	private static final int DIALOG_CAN_DELETE_NOT_PLAN_ROUTES_ONLY = 5;
	private static final int DIALOG_DOCS_ALREADY_EXIST_FOR_POINT = 6;
	private static final int DIALOG_DELETE_ROUTE = 7;
	private static final int DIALOG_RUN_SCRIPT = 8;
	private static final int DIALOG_TOO_FAR_STATUS = 12;
	private static final int DIALOG_VISIT_START_EXCEPTION = 16;
	private static final int DIALOG_VISIT_NOT_START_EXCEPTION = 17;
	private static final int DIALOG_VISIT_REOPEN = 18;
	private static final int DIALOG_WAIT_GPS = 21;
	private static final int DIALOG_VISIT_NO_GPS = 22;
	private static final int DIALOG_VISIT_TOO_FAR = 23;
	private static final int DIALOG_RESTORE_AUTOSAVE = 24;
	private static final int DIALOG_COUNT_DOCS_WITH_CALC_NODES = 27;
	private static final int DIALOG_VISIT_SHOW_MESSAGES = 28;
	private static final int DIALOG_ALERT_VISIT_NO_GPS = 29;
	private static final int DIALOG_HAS_UNMODIFIED_EVENTS = 30;
	private static final int DIALOG_NO_TP_COORDINATES_STATUS = 703;
	private static final int DIALOG_NO_TT_COORDINATES_STATUS = 704;
	private static final int DIALOG_UNPLANNED_VISITS_EXCEED = 101;
	/**
	 * Request code for the visit screen started by gotoVisit. Its result only reloads the list.
	 */
	public static final int VISIT_VIEW = 100;

	/**
	 * Set when the debts screen returns, so hasClientDebts reports no debts until openVisit clears
	 * the flag again.
	 */
	private boolean _debtsWasShown;

	/**
	 * Held so the wait dialog can still be dismissed directly when DialogsFragment cannot find it
	 * by id.
	 */
	WaitDialogFragment _waitDialog;
	private Visit _toStartVisit;

	/**
	 * Per-fragment helper that builds and parses dialog bundles and holds the pending GPS request
	 * id and its visit bundle.
	 */
	private AbstractRoutesListData _data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_data = new AbstractRoutesListData();
	}

	@Override
	public void onResume() {
		// A pending GPS request outlives a pause, so on resume the wait dialog is shown again and
		// the listener is reattached to the same UUID. With no request pending, any leftover wait
		// dialog is closed.
		super.onResume();
		if (ClientLocationManager.isGPSTrackingEnabled()) {
			Services.getClientLocationManager().setStatusUpdateListener(_statusPositionListener);
			if (_data.getUUIDRequestLocation() != null) {
				showWaitGpsDialog();
				Services.getPositionManager().changeRequestListener(_data.getUUIDRequestLocation(), _clientLocationListener);
			} else {
				dismissWaitGpsDialog();
			}
		}
	}

	@Override
	public void onPause() {
		// The request is kept but its listener is set to null, so no callback reaches the paused
		// fragment. onResume reattaches it by the stored UUID.
		super.onPause();
		if (_data.getUUIDRequestLocation() != null) {
			Services.getPositionManager().changeRequestListener(_data.getUUIDRequestLocation(), null);
		}
		ClientLocationManager clientLocationManager = Services.getClientLocationManager();
		if (clientLocationManager != null) {
			clientLocationManager.setStatusUpdateListener(null);
		}
		dismissWaitGpsDialog();
	}

	private void showWaitGpsDialog() {
		Bundle arguments = new Bundle();
		arguments.putInt("title_resid", R.string.dialog_retrieve_gps);
		_waitDialog = DialogsFragment.waitingDialog(this, DIALOG_WAIT_GPS, arguments);
	}

	private void dismissWaitGpsDialog() {
		// dismissAllowingStateLoss on the fallback path does not throw if the instance state has
		// already been saved.
		if (!DialogsFragment.dismissWaitingDialog(this, DIALOG_WAIT_GPS)) {
			if (_waitDialog != null) {
				_waitDialog.dismissAllowingStateLoss();
				_waitDialog = null;
			}
		}
	}

	abstract protected void reloadRoutesView();

	abstract protected Person getClient(int startingPosition);

	/**
	 * checkNearEnough runs first: if it throws, the status dialogs are skipped and a coordinate
	 * message is shown instead. A visit that is already effective cannot change status. Otherwise
	 * the reject-reason list opens, and choosing a reason sets it and closes the visit in
	 * onActivityResult.
	 */
	protected void changeStatus(Route route, Person client) {
		Visit visit = Routes.visitFor(route.getAgentId(), client.id(), route.getDate());
		Bundle bundle = new Bundle();
		bundle.putLong("date", DateUtils.now().getTime());
		bundle.putInt("agent_id", route.getAgentId());
		bundle.putInt("client_id", client.id());

		try {
			AbstractRoutesListData.checkNearEnough(client.id());

			if (visit != null && visit.isEffective()) {
				bundle.putInt("message_resid", R.string.MSG_CAN_NOT_STATUS_CHANGE);
				DialogsFragment.oneButtonDialog(this, DIALOG_CANNOT_CHANGE_STATUS, bundle);
			} else {
				bundle.putInt("title_resid", R.string.status);
				bundle.putSerializable("string_list", _data.getRejectReasons());
				bundle.putBoolean("has_choice_mode", false);
				DialogsFragment.singleChoiceDialog(this, DIALOG_REJECT_REASONS, bundle);
			}
		} catch (final RangeException ex) {
			// Only these three range types show a dialog. For any other type nothing is shown.
			switch (ex.getType()) {
				case NoCoordinatesTP:
					bundle.putInt("message_resid", R.string.MSG_TP_COORDINATES_NOT_AVAILABLE_STATUS);
					DialogsFragment.oneButtonDialog(this, DIALOG_NO_TP_COORDINATES_STATUS, bundle);
					break;

				case NoCoordinatesTT:
					bundle.putInt("message_resid", R.string.MSG_TT_COORDINATES_NOT_AVAILABLE_STATUS);
					DialogsFragment.oneButtonDialog(this, DIALOG_NO_TT_COORDINATES_STATUS, bundle);
					break;

				case TooFar:
					bundle.putInt("message_resid", R.string.MSG_TOO_FAR_CREATE_STATUS);
					DialogsFragment.oneButtonDialog(this, DIALOG_TOO_FAR_STATUS, bundle);
					break;
			}
		}
	}

	/**
	 * Opens the event screen by implicit action, limited to this app's package, with the client
	 * preselected for a new event.
	 */
	protected void gotoEvent(Person client) {
		Intent intent = new Intent("cdc.intent.action.EVENT_VIEW");
		intent.setPackage(getActivity().getPackageName());
		Bundle bundle = new Bundle();
		bundle.putInt("KEY_CREATE_CLIENT_ID", client.id());
		intent.putExtra("KEY_BUNDLE", bundle);
		intent.putExtra("KEY_SUBTITLE", client.name());
		startActivity(intent);
	}

	/**
	 * Caller-supplied extras are merged last, so they override key_dictid and key_id if they use
	 * the same keys.
	 */
	protected void openPersonView(Person client, Bundle bundle) {
		final Intent intent = new Intent("cdc.intent.action.CLIENT_VIEW");
		intent.setPackage(getActivity().getPackageName());
		final Bundle b = new Bundle();
		b.putInt("key_dictid", 2);
		b.putInt("key_id", client.id());
		if (bundle != null) {
			b.putAll(bundle);
		}
		intent.putExtra("KEY_BUNDLE", b);
		intent.putExtra("KEY_SUBTITLE", client.name());
		startActivity(intent);
	}

	private void showDebts(int clientId) {
		Person client = Persons.getClient(clientId);
		Intent intent = new Intent(getActivity(), ClientDebtViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_CLIENT_ID, client.id());
		bundle.putBoolean("key_is_client_debts", true);
		intent.putExtra("KEY_BUNDLE", bundle);
		intent.putExtra("KEY_SUBTITLE", client.name());
		// Request code 1009 is handled separately in onActivityResult before any bundle is read
		// from the result.
		startActivityForResult(intent, 1009);
	}

	private boolean hasClientDebts(int clientId) {
		// The agent attribute selects the rule: 1 means any debt document counts, 2 means only
		// outstanding ones count. Zero or any other value always yields false.
		int debt = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_CHECK_DEBTS_ON_VISIT_START);
		if (_debtsWasShown) {
			return false;
		}

		boolean hasOutstanding = false;

		if (debt > 0) {
			// When no owner list is returned, the client alone is checked. For example, attribute
			// 2 and a client with two debt documents, neither outstanding, gives false.
			ArrayList<Person> listOfDebtOwners = Persons.getDeptOwners(clientId);
			if (listOfDebtOwners == null) {
				listOfDebtOwners = new ArrayList<Person>();
				if (listOfDebtOwners.size() == 0) {
					listOfDebtOwners.add(Persons.getClient(clientId));
				}
			}
			switch (debt) {
				// any debt counts
				case 1:
					for (Person cl : listOfDebtOwners) {
						ArrayList<DocumentDebt> debts = Balances.getBalanceDocumentsDebt(cl, null);
						if (debts != null && debts.size() > 0) {
							hasOutstanding = true;
							break;
						}
					}
					break;

				// only outstanding debts count
				case 2:
					for (Person cl : listOfDebtOwners) {
						ArrayList<DocumentDebt> debts = Balances.getBalanceDocumentsDebt(cl, null);
						if (debts != null && debts.size() > 0) {
							for (DocumentDebt docDebt : debts) {
								if (docDebt.isOutstanding()) {
									hasOutstanding = true;
									break;
								}
							}
						}
						// Leaves the owner loop once an outstanding debt is found, since the inner
						// break only exits the document loop.
						if (hasOutstanding)
							break;
					}
					break;
			}
		}
		return hasOutstanding;
	}

	protected void openVisitView(Route route, Person client) {
		openVisitView(route, client, -1);
	}

	/**
	 * startingPosition of -1 means no tab is requested. If the client has debts and the visit has
	 * just started, position 6 replaces any requested one.
	 */
	protected void openVisitView(Route route, Person client, int startingPosition) {
		final Bundle bundle = _data.getBundleWithRouteClient(route, client);
		if (startingPosition != -1) {
			bundle.putInt("starting_position", startingPosition);
		}
		if (hasClientDebts(client.id())) {
			bundle.putBoolean("key_point_has_debts", true);
			bundle.putInt(KEY_CLIENT_ID, client.id());

			if (VisitController.getInstance().justStarted())
				bundle.putInt("starting_position", 6);
		}
		Visit visit = Routes.visitFor(route.getAgent(), client, route.getDate());
		// Another agent's route is view-only: it opens only if a visit already exists, otherwise a
		// toast explains the client was not visited.
		if (!route.isMine()) {
			if (visit != null) {
				gotoVisit(bundle);
			} else {
				Toaster.showLongToast(getContext(), R.string.client_not_visited);
			}
		} else {
			try {
				// Under visit control, an editable route for today opens only when the started
				// visit is this client's. The thrown exception sends every other case to the start
				// or reopen dialogs below.
				if (VisitController.isVisitControl() && !isReadOnly() && route.isToday()) {
					Visit v = VisitController.getInstance().getStarted();
					if (v == null || v.getClientId() != client.id()) {
						throw new BusinessLogicException();
					}
				}
				gotoVisit(bundle);
			} catch (BusinessLogicException ex) {
				// With no visit yet, OK on the dialog starts one. With an existing visit, OK
				// restarts it via startVisit and Cancel just opens it (see onActivityResult).
				if (visit == null) {
					bundle.putInt("message_resid", R.string.visit_started);
					DialogsFragment.twoButtonDialog(this, DIALOG_VISIT_NOT_START_EXCEPTION, bundle);
				} else {
					bundle.putInt("message_resid", R.string.msg_visit_reopen);
					DialogsFragment.twoButtonDialog(this, DIALOG_VISIT_REOPEN, bundle);
				}
			}
		}
	}

	protected void createDocument(ClientContext clientContext) {
		Bundle bundle = new Bundle();
		bundle.putInt("title_resid", R.string.create_doc);
		bundle.putSerializable("string_list", clientContext.documents());
		bundle.putInt(KEY_CLIENT_ID, clientContext.person().id());
		DialogsFragment.singleChoiceDialog(this, DIALOG_CREATE_DOC, bundle);
	}

	protected void createRecommendedDocument(ClientContext clientContext) {
		final Bundle bundle = new Bundle();
		bundle.putInt("title_resid", R.string.create_doc);
		bundle.putSerializable("string_list",
				clientContext.recommendedDocuments());
		bundle.putInt(KEY_CLIENT_ID, clientContext.person().id());
		DialogsFragment.singleChoiceDialog(this, DIALOG_CREATE_RECOMMENDED_DOC, bundle);
	}

	/**
	 * A single script runs at once. With zero or several, the selection dialog opens and the
	 * choice returns under DIALOG_RUN_SCRIPT.
	 */
	protected void createScript(ClientContext clientContext) {
		ArrayList<Script> scrips = clientContext.scriptList();
		if (scrips.size() == 1) {
			openScript(clientContext.person().id(), scrips.get(0).id());
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("title_resid", R.string.select_script);
			bundle.putSerializable("string_list", scrips);
			bundle.putInt(KEY_CLIENT_ID, clientContext.person().id());
			DialogsFragment.singleChoiceDialog(this, DIALOG_RUN_SCRIPT, bundle);
		}
	}

	protected boolean isReadOnly() {
		return _data.isReadOnly();
	}

	protected void addToRoute(Route route, Person client) {
		// The list reloads only when the client was really added.
		if (addClientToRoute(route, client))
			startLoader(getFilterBundle());
	}

	private boolean addClientToRoute(Route route, Person client) {
		try {
			// addUnplanned throws when the route's limit of unplanned visits is exceeded. The
			// route is then not saved and false tells the caller to stop.
			route.addUnplanned(client);
			Routes.updateRoute(route);
			return true;
		} catch (BusinessLogicException e) {
			Bundle extras = new Bundle();
			extras.putInt("message_resid", R.string.unplanned_visit_exceed_exception);
			DialogsFragment.oneButtonDialog(this, DIALOG_UNPLANNED_VISITS_EXCEED, extras);
			return false;
		}
	}

	/**
	 * A client with no point on the route is ignored without a message. Only points created on the
	 * device and without a visit can be deleted, and only after the confirmation dialog returns
	 * OK.
	 */
	protected void deleteFromRoute(Route route, Person client) {
		RoutePoint point = route.getPoints().get(client);
		if (point == null) {
			return;
		}

		Bundle bundle = _data.getBundleWithRouteClient(route, client);
		if (!point.isPdaCreated()) {
			bundle.putInt("message_resid", R.string.MSG_CAN_DELETE_NOT_PLAN_ROUTE);
			DialogsFragment.oneButtonDialog(this, DIALOG_CAN_DELETE_NOT_PLAN_ROUTES_ONLY, bundle);
			return;
		}

		if (Routes.visitFor(route, point) != null) {
			bundle.putInt("message_resid", R.string.MSG_ALLREADY_INFO_BY_POINT);
			DialogsFragment.oneButtonDialog(this, DIALOG_DOCS_ALREADY_EXIST_FOR_POINT, bundle);
		} else {
			bundle.putInt("message_resid", R.string.qst_delete_route);
			DialogsFragment.twoButtonDialog(this, DIALOG_DELETE_ROUTE, bundle);
		}
	}

	protected void startVisit(Route route, Person client) {
		// A null client means the list row is stale, so the list is reloaded instead of starting
		// anything.
		if (client == null) {
			Toaster.showShortToast(getContext(), R.string.list_refreshed);
			startLoader(getFilterBundle());
			return;
		}
		// A client not yet on the route is added as an unplanned point first. If the limit forbids
		// that, the visit is not started.
		if (!route.getPoints().isExists(client)) {
			if (!addClientToRoute(route, client)) {
				return;
			}
		}

		final Visit visit = Routes.makeVisitFor(route.getAgent(), client, route.getDate());

		boolean askTooFar = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CHECK_COORDINATES_VISIT);
		boolean forbidVisitOnFarCoords = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CHECK_PERMANENT_COORDINATES);

		Visit startedVisit = VisitController.getInstance().getStarted();
		// GPS is awaited only when one of the two coordinate checks is on, no visit is already
		// running and a fix can be obtained for this visit. Otherwise the visit opens at once and
		// is logged as started without GPS.
		if ((askTooFar || forbidVisitOnFarCoords) && startedVisit == null
				&& _data.isCanGetCoordinates(visit)) {
			showWaitGpsDialog();

			// Composite request for geopos and for timer to stop it.
			long timeout = Services.getClientLocationManager().getClientTimeoutListener();
			// The UUID and visit bundle are stored before the request is registered, so a callback
			// can always rebuild the visit from _data.
			_data.setUUIDRequestLocation(UUID.randomUUID(), _data.getBundleWithVisit(visit));
			Services.getPositionManager().addRequestListener(_data.getUUIDRequestLocation(), _clientLocationListener, 0L, timeout, true);
		} else {
			ActionLog.logStartVisitNoGps(visit.getClientId());
			openVisit(visit);
		}
	}

	/**
	 * Receives the fix or timeout for the pending visit start. Both callbacks move to the UI
	 * thread and rebuild the visit from the stored bundle. If it cannot be rebuilt, the result is
	 * dropped.
	 */
	private final ICoordinateListener _clientLocationListener = new ICoordinateListener() {
		@Override
		public boolean onUpdate(final Coordinate coord) {
			// Returning false for a null coordinate ignores that update, while true reports that
			// it was consumed.
			if (coord == null)
				return false;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle bundle = _data.getRouteBundleRequestLocation();
					Visit visit = _data.createVisitFromBundle(bundle);
					if (visit == null) {
						return;
					}
					handleCoordinates(coord, visit);
				}
			});
			return true;
		}

		@Override
		public void onTimeout() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Bundle bundle = _data.getRouteBundleRequestLocation();
					Visit visit = _data.createVisitFromBundle(bundle);
					if (visit == null) {
						return;
					}
					handleCoordinates(null, visit);
				}
			});
		}
	};

	/**
	 * Обработка полученных геоданных.
	 * @param position            полученные координаты (null по таймауту)
	 * @param visit               посещение клиента
	 */
	private void handleCoordinates(Coordinate position, Visit visit) {

		// The attributes are read again here rather than taken from startVisit. If both are now
		// off and there is no fix, nothing is shown and the visit does not open.
		boolean askTooFar = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CHECK_COORDINATES_VISIT);
		boolean forbidVisitOnFarCoords = Persons.getAgentAttributeBoolean(Attributes.ID.ATTR_CHECK_PERMANENT_COORDINATES);

		dismissWaitGpsDialog();
		// Clearing the stored request first stops onResume from reattaching to or waiting on a
		// request that has already completed.
		_data.setUUIDRequestLocation(null, null);
		Person client = Persons.getClient(visit.getClientId());
		ClientLocationManager clientLocationManager = Services.getClientLocationManager();
		Bundle oldBundle = _data.getBundleWithVisit(visit);
		if (position != null) {
			// Without the permanent-coordinates rule, any fix opens the visit. With it, both the
			// simple and the full proximity check must pass. The fix is then recorded as the
			// client's confirmed position.
			if (!forbidVisitOnFarCoords || (clientLocationManager.isNearToCoordinateSimple(client, position) && clientLocationManager.isNearToCoordinate(client, position))) {
				ActionLog.logStartVisitWithCoords(visit.getClientId());
				clientLocationManager.setClientConfirmed(client.id(), position);
				openVisit(visit);
			} else {
				// Too far: a map dialog shows the fix, the client position and the distance when
				// client coordinates are known. Its OK result opens the visit anyway, and result 1
				// also updates the client's coordinates.
				Coordinate clientCoordinates = clientLocationManager.getClientCoordinate(client);
				oldBundle.putSerializable(KEY_COORDINATE, position);
				if (clientCoordinates != null) {
					double distance = position.distanceTo(clientCoordinates);
					oldBundle.putDouble(KEY_DISTANCE, distance);
				}
				oldBundle.putSerializable(MapDialogFragment.KEY_POSITION_COORDINATE, position);
				oldBundle.putSerializable(MapDialogFragment.KEY_CLIENT_COORDINATE, clientCoordinates);
				oldBundle.putString(MapDialogFragment.KEY_CLIENT_TITLE, client.name());
				oldBundle.putInt(MapDialogFragment.KEY_MAP_TITLE, R.string.MSG_VISIT_TOO_FAR);
				// Passing the full check here means only the simple check failed. Opening is
				// allowed, and updating coordinates is allowed too when temporary GPS saving is
				// enabled for the client.
				if (clientLocationManager.isNearToCoordinate(client, position)) {
					if (canUpdateTemporaryCoordinates(client))
						oldBundle.putBoolean(MapDialogFragment.KEY_CAN_UPDATE_COORDINATES, true);
					oldBundle.putBoolean(MapDialogFragment.KEY_CAN_OPEN_VISIT, true);
				}
				MapDialogFragment dlg = MapDialogFragment.getInstance(oldBundle);
				dlg.setTargetFragment(this,DIALOG_VISIT_TOO_FAR);
				dlg.show(getFragmentManager(), "MapDialogFragment");
			}
		} else {
			if (askTooFar || forbidVisitOnFarCoords) {
				ActionLog.logGpsNo();
				// With no fix, isNearToCoordinate receives null. If it still passes, a two-button
				// dialog lets the user open the visit without coordinates. Otherwise only an alert
				// is shown.
				if (clientLocationManager.isNearToCoordinate(client, position)) {
					oldBundle.putInt("message_resid", R.string.MSG_VISIT_NO_GPS_OPEN_VISIT);
					DialogsFragment.twoButtonDialog(this, DIALOG_VISIT_NO_GPS, oldBundle);
				} else {
					oldBundle.putInt("message_resid", R.string.MSG_VISIT_NO_GPS);
					DialogsFragment.oneButtonDialog(this, DIALOG_ALERT_VISIT_NO_GPS, oldBundle);
				}
			}
		}
	}

	/**
	 * Overridable hook, used only to decide whether the too-far map dialog may offer updating the
	 * client's coordinates.
	 */
	protected boolean canUpdateTemporaryCoordinates(Person client) {
		return TempCoords.isGPSSavingEnabled(client);
	}

	protected void getVisitCoords(Visit visit) {
		if (_data.forceWriteGPSCoords(visit))
			Toaster.showLongToast(getActivity(), R.string.gps_coords_ok);
		else
			Toaster.showLongToast(getActivity(), R.string.gps_coords_error);
	}

	/**
	 * The client id is read from the bundle after launch and marked as just started. A bundle
	 * without KEY_CLIENT_ID passes -1.
	 */
	protected void gotoVisit(Bundle bundle) {
		Intent intent = new Intent("cdc.intent.action.ROUTE_VIEW");
		intent.setPackage(getActivity().getPackageName());
		intent.putExtra("KEY_BUNDLE", bundle);
		startActivityForResult(intent, VISIT_VIEW);
		int clientID = bundle.getInt(KEY_CLIENT_ID, -1);
		VisitController.getInstance().setJustStarted(clientID);
	}

	private void openVisit(final Visit visit) {
		try {
			// start may refuse, for example when another visit is running. The dialog's OK then
			// calls closeVisit to finish the running visit.
			VisitController.getInstance().start(visit.getClientId());
			startLoader(getFilterBundle());
			Person client = Persons.getClient(visit.getClientId());
			// The message dialog cannot be cancelled, and its OK continues to openVisitFinal.
			// Without messages, openVisitFinal runs at once.
			if (_data.needShowMessages(client)) {
				Bundle bundle = _data.getBundleWithVisit(visit);
				bundle.putInt("title_resid", R.string.msg_visit_task);
				bundle.putStringArray("string_array",
						_data.getSuitableMessagesAsArrayToShow(getContext(), client));
				bundle.putBoolean("cancelable", false);
				DialogsFragment.stringArrayShowDialog(this, DIALOG_VISIT_SHOW_MESSAGES, bundle);
			} else {
				openVisitFinal(visit);
			}
			// Reset so the next visit's opening runs the debts check again.
			_debtsWasShown = false;
		} catch (BusinessLogicException ex) {
			Bundle bundle = new Bundle();
			bundle.putInt("message_resid", R.string.msg_visit_open_exception);
			DialogsFragment.twoButtonDialog(this, DIALOG_VISIT_START_EXCEPTION, bundle);
		}
	}

	private void openVisitFinal(Visit visit) {
		// Reopens the visit screen for the route of the visit's date and master id, unless a
		// subclass overrides the hook to stay on the list.
		if (needOpenAfterStartVisit()) {
			openVisitView(Routes.getRouteAtDate(visit.getDate(), visit.getMasterFid()),
					Persons.getClient(visit.getClientId()));
		}
	}

	protected boolean needOpenAfterStartVisit() {
		return true;
	}

	protected void finishVisit(ClientContext clientContext) {
		// Obligatory events left unmodified block finishing. The dialog's OK opens the visit on
		// its events tab.
		if (!EventViewData.isEventsDisabled() && clientContext.haveUnmodifiedTasks()) {
			Bundle bundle = _data.getBundleWithRouteClient(clientContext.getRoute(), clientContext.person());
			bundle.putInt("message_resid", R.string.visit_close_exception_obligatory_events);
			bundle.putBoolean("cancelable", false);
			DialogsFragment.oneButtonDialog(this, DIALOG_HAS_UNMODIFIED_EVENTS, bundle);
			return;
		}

		final CalculatedNodeManager manager = new CalculatedNodeManager(clientContext.person());
		// Missing documents required by calculated nodes are listed in a confirm dialog. OK
		// proceeds to closeVisit anyway.
		boolean allDocumentsCreated = manager.isAllDocumentsCreated();

		if (!allDocumentsCreated) {
			Bundle arguments = new Bundle();
			arguments.putString("message",
					manager.getNotificationString(getActivity()));
			DialogsFragment.twoButtonDialog(this, DIALOG_COUNT_DOCS_WITH_CALC_NODES, arguments);
		} else {
			closeVisit();
		}
	}

	private void closeVisit() {
		VisitController controller = VisitController.getInstance();
		Visit v = controller.getStarted();
		if (v == null) {
			return;
		}

		// An autosaved document of a non-internal type for this same client must be dealt with
		// first. OK restores it, and result 1 deletes the autosaves and calls closeVisit again.
		AutoSaveManager manager = AutoSaveManager.init(getContext());
		if (manager.hasAutoSaveDocument()) {
			DocumentParams params = manager.getAutoSaveDocumentParams();
			boolean samePoint = params.client().id() == controller.getStarted().getClientId();
			Bundle restoreDialogArgument = new Bundle();
			if (!params.type().isInternalType() && samePoint) {
				restoreDialogArgument.putInt("message_resid", R.string.dlg_restore_auto_save);
				restoreDialogArgument.putInt("button_neutral_resid", R.string.dlg_auto_save_remove);
				DialogsFragment.threeButtonDialog(this, DIALOG_RESTORE_AUTOSAVE, restoreDialogArgument);
				return;
			}
		}
		// If finishing is refused, a reject reason must be chosen. That dialog's result sets the
		// reason and calls closeVisit again.
		try {
			controller.finish();
			startLoader(getFilterBundle());
		} catch (BusinessLogicException e) {
			Visit visit = VisitController.getInstance().getStarted();
			if (visit == null) {
				return;
			}
			Bundle bundle = _data.getBundleWithVisit(visit);
			bundle.putInt("title_resid", R.string.status);
			bundle.putSerializable("string_list", _data.getRejectReasons());
			bundle.putBoolean("has_choice_mode", false);
			DialogsFragment.singleChoiceDialog(this, DIALOG_REJECT_REASONS, bundle);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The visit screen and the debts screen are handled before any bundle is read, and they
		// return without calling super.
		if (requestCode == VISIT_VIEW) {
			startLoader(getFilterBundle());
			return;
		}
		// returned from the client debts view
		if (1009 == requestCode) {
			_debtsWasShown = true;
			openVisit(_toStartVisit);
			_toStartVisit = null;
			return;
		}

		// Every other request code is a dialog started here, whose result carries the original
		// arguments under KEY_BUNDLE. The visit is rebuilt from them for the branches that need
		// it.
		final Bundle extras = data.getBundleExtra("KEY_BUNDLE");

		final Visit v = _data.createVisitFromBundle(extras);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case DIALOG_COUNT_DOCS_WITH_CALC_NODES:
					closeVisit();
					break;

				case DIALOG_REJECT_REASONS:
					setRejectReason(extras);
					closeVisit();
					startLoader(getFilterBundle());
					break;

				case DIALOG_CREATE_DOC:
					openDocument(extras);
					break;

				case DIALOG_CREATE_RECOMMENDED_DOC:
					openRecommendedDocument(extras);
					break;

				case DIALOG_DELETE_ROUTE:
					Route r = _data.getRouteFromBundle(extras);
					Person p = _data.getClientFromBundle(extras);

					_data.deleteFromRoute(r, p);
					startLoader(getFilterBundle());
					break;

				case DIALOG_RUN_SCRIPT:
					int sel = extras.getInt("selected_position", -1);
					ArrayList<Script> scripts = (ArrayList<Script>) extras.getSerializable("string_list");
					int clientId = extras.getInt(KEY_CLIENT_ID, -1);
					// A script runs only with a selected row and a positive client id.
					if (sel != -1 && clientId > 0) {
						openScript(clientId, scripts.get(sel).id());
					}
					break;

				case DIALOG_VISIT_TOO_FAR:
					double distance = extras.getDouble(KEY_DISTANCE, -1);
					ActionLog.logStartVisitWithFarCoords(v.getClientId(), distance);
					Coordinate coordinate = (Coordinate) extras.getSerializable(KEY_COORDINATE);
					_data.confirmVisitCoordinate(v.getClientId(), coordinate);
					openVisit(v);
					break;

				case DIALOG_VISIT_START_EXCEPTION:
					closeVisit();
					break;

				case DIALOG_VISIT_NOT_START_EXCEPTION:
				case DIALOG_VISIT_REOPEN:
					Route rt = _data.getRouteFromBundle(extras);
					Person client = _data.getClientFromBundle(extras);
					startVisit(rt, client);
					break;

				case DIALOG_RESTORE_AUTOSAVE:
					DocumentRunner.restore((BaseActivity) getActivity());
					break;

				case DIALOG_VISIT_SHOW_MESSAGES:
					openVisitFinal(v);
					break;

				case DIALOG_VISIT_NO_GPS:
					ActionLog.logStartVisitWithoutCoords(v.getClientId());
					openVisit(v);
					break;

				case DIALOG_HAS_UNMODIFIED_EVENTS:
					r = _data.getRouteFromBundle(extras);
					p = _data.getClientFromBundle(extras);
					openVisitView(r, p, VisitViewActivity.getTabPosition(VisitViewActivity.TAB_EVENTS));
					break;

				default:
					break;
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// Cancel on the reopen dialog still opens the existing visit, marks it just started,
			// and drops the forced debts tab position 6.
			if (requestCode == AbstractRoutesListFragment.DIALOG_VISIT_REOPEN) {
				int clientID = extras.getInt(KEY_CLIENT_ID, -1);
				if (-1 != clientID) VisitController.getInstance().setJustStarted(clientID);

				if (6 == extras.getInt("starting_position", -1)) {
					extras.remove("starting_position");
				}
				gotoVisit(extras);
			}
		} else if (resultCode == 1) {
			switch (requestCode) {
				case DIALOG_VISIT_TOO_FAR:
					double distance = extras.getDouble(KEY_DISTANCE, -1);
					ActionLog.logStartVisitWithFarCoords(v.getClientId(), distance);
					Coordinate coordinate = (Coordinate) extras.getSerializable(KEY_COORDINATE);
					_data.confirmVisitCoordinate(v.getClientId(), coordinate);
					_data.updateCoordinates(v.getClientId(), coordinate);
					openVisit(v);
					break;

				case DIALOG_RESTORE_AUTOSAVE:
					PersistentFacade.getInstance().deleteDocumentsFromAutoSave();
					closeVisit();
					break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * selected_position indexes the serialized type list sent to the dialog. Nothing happens if
	 * either the selection or the client id is -1.
	 */
	private void openDocument(Bundle data) {
		int sel = data.getInt("selected_position", -1);
		int clientId = data.getInt(KEY_CLIENT_ID, -1);
		ArrayList<DocumentType> list = (ArrayList<DocumentType>) data.getSerializable("string_list");

		if (sel != -1 && clientId != -1) {
			DocumentType type = list.get(sel);
			DocumentRunner.create((BaseActivity) getActivity(), clientId, type.id(), Documents.alwaysCreateRecommended());
		}
	}

	private void openRecommendedDocument(Bundle data) {
		int sel = data.getInt("selected_position", -1);
		int clientId = data.getInt(KEY_CLIENT_ID, -1);
		ArrayList<DocumentType> list = (ArrayList<DocumentType>) data.getSerializable("string_list");

		if (sel != -1 && clientId != -1) {
			DocumentType type = list.get(sel);
			// Same as openDocument except the last flag passed to DocumentRunner.create is always
			// true.
			DocumentRunner.create((BaseActivity) getActivity(), clientId, type.id(), true);
		}
	}

	private void openScript(int clientId, int id) {
		DocumentRunner.script((BaseActivity) getActivity(), clientId, id);
	}

	private void setRejectReason(Bundle data) {
		// The reason is the selected row index, or -1 when the bundle has no selection.
		int reason = data.getInt("selected_position", -1);
		Visit visit = _data.createVisitFromBundle(data);
		_data.setRejectReason(visit, reason);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		getActivity().getMenuInflater().inflate(R.menu.menu_client_view, menu);

		// Send e-mail is offered only when the agent has at least one e-mail profile attribute.
		menu.findItem(R.id.action_send_email).setVisible(Persons.getAgentAttributes(Attributes.ID.ATTR_EMAIL_PROFILE).size() > 0);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		// The menu carries no client directly: the adapter position is mapped through the
		// subclass's getClient. A missing or negative position is not handled here.
		int position = (info != null) ? info.position : -1;
		if (position < 0)
			return false;

		if (menuItem.getItemId() == R.id.action_send_email) {
			Person client = getClient(position);
			if (client != null) {
				Intent i = new Intent(getContext(), SendEmailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt(KEY_CLIENT_ID, client.id());
				i.putExtra("KEY_BUNDLE", bundle);
				startActivity(i);
			}
		}

		return super.onContextItemSelected(menuItem);
	}

	/**
	 * Registered only while resumed and GPS tracking is on. Each status update reloads the list on
	 * the UI thread.
	 */
	private ClientLocationManager.StatusPositionListener _statusPositionListener = new ClientLocationManager.StatusPositionListener() {
		@Override
		public void onUpdate(int status, boolean phones) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					reloadRoutesView();
				}
			});
		}
	};

}
