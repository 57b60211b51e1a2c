/*
 * Shows one day's route for the agent as a list and lets the user act on it: open a visit, run
 * per-point actions from a context menu, print the route, build a route through MapQuest, and add
 * unplanned clients. The data lives in a RoutesListData that is loaded through the base class
 * loader. onActivityCreated creates the data and adapter only once, because the instance is
 * retained, and then starts the loader. onLoadFinished then hands the list to the adapter and
 * refreshes the status bar. Dialogs go through DialogsFragment with request codes, and the
 * navigator and add-to-route results come back in onActivityResult. Printing progress flows
 * through the shared PrintingManager singleton, whose listener is attached in onResume and
 * detached in onPause.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.RoutesListData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.dialogs.PrinterSettingsDialogFragment;
import ru.pelraro.android.optimum.core.listitems.RoutesListAdapter;
import ru.pelraro.android.optimum.core.listitems.RoutesListMapAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.print.PrintTaskCreator;
import ru.pelraro.android.optimum.core.print.PrinterSettings;
import ru.pelraro.android.optimum.core.reports.perfectstore.PerfectStoreReportUtils;
import ru.pelraro.android.optimum.core.reports.routes.RoutesReportPrintable;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RouteItem;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.VisitController;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.gps.routing.NoCurrentCoordinatesException;
import ru.pelraro.android.optimum.logic.gps.routing.NoPointsWithCoordinatesException;
import ru.pelraro.android.optimum.logic.gps.routing.RouteBuilderManager;
import ru.pelraro.android.optimum.logic.infostring.InfoStringFormatter;
import ru.pelraro.android.optimum.logic.infostring.VisitStorage;
import ru.pelraro.android.optimum.logic.navigation.Navigator;
import ru.pelraro.android.optimum.logic.navigation.NavigatorsManager;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.printing.PrintingTaskInfo;
import ru.pelraro.android.optimum.printing.printing.IPrintProgressListener;
import ru.pelraro.android.optimum.printing.printing.PrinterConfigurationException;
import ru.pelraro.android.optimum.printing.printing.PrintingManager;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class RoutesListFragment extends AbstractRoutesListFragment
{
	/**
	 * Log tag used by the Logger calls in onActivityResult.
	 */
	private static final String TAG = RoutesListFragment.class.getSimpleName();
	
	/**
	 * Request codes passed to DialogsFragment; DIALOG_INSTALL_NAVIGATOR and DIALOG_ADD_TO_ROUTE
	 * return as requestCode in onActivityResult, so all four values must stay distinct and must
	 * not be 0, which the limit-exceeded dialog uses.
	 */
	private static final int DIALOG_PRINT_PROGRESS = 13;
	private static final int DIALOG_INSTALL_NAVIGATOR = 25;
	private static final int DIALOG_WAIT_ROUTE_BUILDING = 26;
	private static final int DIALOG_ADD_TO_ROUTE = 101;
	
	public static final String KEY_STATUS = "key_visit_status";
	public static final String KEY_AGENT = "key_visit_agent";
	public static final String KEY_DATE = "key_data";
	public static final String KEY_COORDINATES = "key_coordinates";
	
	/**
	 * Created once in onActivityCreated; since the instance is retained, a non-null value there
	 * means the data survived a recreation and is not reloaded.
	 */
	protected RoutesListData _data;
	protected RoutesListAdapter _adapter;
	
	// cached mapquest key value
	private String _mapQuestKey;
	
	protected ListView _viewList;
	private TextView _statusBar;
	private ProgressBar _statusProgress;

	/**
	 * Registered for context menus next to the list; menus opened from it carry no
	 * AdapterContextMenuInfo, so onContextItemSelected falls back to the map adapter's selected
	 * position.
	 */
	protected View _mapContextMenu;

	/**
	 * A plain tap on a row opens the visit screen for that position.
	 */
	private AdapterView.OnItemClickListener _onClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView< ? > parent, View view, int position, long id)
		{
			openVisitView(position);
		}
	};
	
	private IPrintProgressListener _printingProgressListener = new IPrintProgressListener()
	{
		// Only the first onProgress call of this listener opens the waiting dialog; the progress
		// messages themselves are not displayed.
		private boolean dialogShown;
		
		@Override
		public void onProgress(String message)
		{
			if (!dialogShown)
			{
				dialogShown = true;
				showDialog(DIALOG_PRINT_PROGRESS);
			}
		}
		
		@Override
		public void onComplete(Exception exception)
		{
			// Dismissal is posted to the UI thread so that it works whatever thread delivers
			// onComplete.
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					DialogsFragment.dismissWaitingDialog(RoutesListFragment.this,
							DIALOG_PRINT_PROGRESS);
				}
			});
			
			// Configuration and connection failures reopen the printer settings dialog with a
			// matching message, any other failure shows a toast, and a null exception means
			// success and adds nothing.
			if (exception instanceof PrinterConfigurationException) {
				PrinterSettingsDialogFragment.create(RoutesListFragment.this,
						R.string.printing_configuration_exception);
			} else if (exception instanceof IOException) {
				PrinterSettingsDialogFragment.create(RoutesListFragment.this,
						R.string.printing_connection_exception);
			} else if (null != exception) {
				Toaster.showLongToast(getActivity(), R.string.printing_exception);
			}
		}
	};
	
	protected OnNavigationClickListener _navigationClickListener = new OnNavigationClickListener() {
		@Override
		public void onNavigationClick(double latitude, double longitude) {
			// Captured as final so the anonymous ResultListener can use it for the error toast.
			final Context context = getContext();
			new NavigatorsManager(context).startNavigator(latitude, longitude,
					new NavigatorsManager.ResultListener() {
				@Override
				public void onApplicationNotExist(@NonNull Navigator navigator) {
					showDialog(DIALOG_INSTALL_NAVIGATOR);
				}

				@Override
				public void onError(@Nullable String message) {
					// A null or empty error message produces no toast.
					if(null != message && !message.isEmpty()) {
						Toaster.showShortToast(context, message);
					}
				}

				@Override public void onSuccess() { }
			});
		}
	};
	
	/**
	 * Arguments set here are read again by initLoader and startLoader in onActivityCreated.
	 */
	public static RoutesListFragment getInstance(Bundle args)
	{
		RoutesListFragment instance = new RoutesListFragment();
		instance.setArguments(args);
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		setContentView(inflater, R.layout.fragment_routes_list);
		setHasOptionsMenu(true);
		
		_statusBar = (TextView)view.findViewById(R.id.infoString);
		_statusProgress = (ProgressBar)view.findViewById(R.id.progressBar);
		// Tints the status progress drawable blue; SRC_IN keeps the drawable's shape and replaces
		// only its colour.
		_statusProgress.getProgressDrawable().setColorFilter(
				getResources().getColor(R.color.blue),
				PorterDuff.Mode.SRC_IN);
		
		_viewList = (ListView)view.findViewById(android.R.id.list);
		_mapContextMenu = view.findViewById(R.id.forContextMenu);
		
		setEmptyViewFor(_viewList);
		
		// Both views are registered so that a long press on either reaches onCreateContextMenu.
		registerForContextMenu(_viewList);
		registerForContextMenu(_mapContextMenu);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Retaining the instance keeps _data, _adapter and the cached MapQuest key across activity
		// recreation.
		setRetainInstance(true);
		initLoader(getArguments());
		
		// On first creation the data and adapter are built and loading starts; on later creation,
		// once loading is done, only the status bar is refreshed from the kept data.
		if (_data == null)
		{
			_data = createData();
			_adapter = createAdapter();
			
			startLoader(getArguments());
		} else if (!isLoading()) {
			refreshVisitedPointsCount();
		}
		
		// The adapter is reattached every time because the ListView is newly inflated with each
		// view creation.
		_viewList.setAdapter(_adapter);
		_viewList.setOnItemClickListener(_onClickListener);
	}
	
	@Override
	public void onDestroy()
	{
		// The adapter may be null if the fragment is destroyed before onActivityCreated ran.
		if (_adapter != null)
		{
			_adapter.onDestroy();
		}
		super.onDestroy();
	}
	
	protected RoutesListAdapter createAdapter()
	{
		SettingsManager settings = new SettingsManager(getContext());
		// The navigation listener is passed only when navigation is enabled in settings; otherwise
		// the adapter gets null.
		return new RoutesListAdapter(getActivity(), settings.isNavigationEnabled() ? _navigationClickListener : null);
	}

	protected RoutesListData createData()
	{
		return new RoutesListData();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Reattaches this fragment's listener; if no print job is running, the last exception is
		// replayed so that a dialog left over from before the pause is closed and any error is
		// reported.
		PrintingManager pm = PrintingManager.getInstance();
		pm.setListener(_printingProgressListener);
		if (pm.getStatus() != AsyncTask.Status.RUNNING)
		{
			// hide progress once printing is completed
			_printingProgressListener.onComplete(pm.getException());
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		PrintingManager pm = PrintingManager.getInstance();
		// Detaching keeps the manager from calling into a paused fragment.
		pm.setListener(null);
	}
	
	@Override
	protected void onLoadFinished()
	{
		// Called after the loader fills _data; the adapter receives the new list before the status
		// bar counts are drawn.
		_adapter.setData(_data.getList());
		refreshVisitedPointsCount();
		
		Activity a = getActivity();
		if (a != null)
		{
			// Rerun onPrepareOptionsMenu() to update the availability of adding routes
			a.invalidateOptionsMenu();
		}
	}
	
	@Override
	protected InitableImpl getInitableData()
	{
		return _data;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_routes_list, menu);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		
		SettingsManager settings = new SettingsManager(getContext());
		
		// Route building is offered only when the agent has a non-empty MapQuest key.
		menu.findItem(R.id.build_route).setVisible(hasMapQuestKey());
		
		boolean visible = false;
		// Adding to the route requires loaded data that is editable, for today, allowed to grow,
		// and with at least one client outside the route; otherwise the item stays hidden.
		if (_data != null && _data.isInitialized())
		{
			boolean readOnly = _data.isReadOnly();
			boolean today = _data.isToday();
			boolean canAddToRoute = _data.canAddToRoute();
			boolean empty = _data.getClientsNotInRoute().isEmpty();
			visible = !readOnly && today && canAddToRoute && !empty;
		}
		menu.findItem(R.id.add_to_route).setVisible(visible);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == R.id.routes_print)
		{
			PrinterSettings settings = new PrinterSettings(getActivity());
			// When printing is not allowed, the printer settings dialog is opened instead of
			// printing.
			if (settings.isPrintingAllowed())
			{
				printRoutes();
			} else {
				PrinterSettingsDialogFragment.create(this);
			}
			return true;
		}
		if (itemId == R.id.build_route)
		{
			buildRoute(getMapQuestKey());
			return true;
		}
		if (itemId == R.id.add_to_route)
		{
			showDialog(DIALOG_ADD_TO_ROUTE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private boolean hasMapQuestKey()
	{
		// An empty attribute string counts as no key.
		return !getMapQuestKey().isEmpty();
	}
	
	private String getMapQuestKey()
	{
		// null means the attribute has not been fetched yet; after the first call the value is
		// reused for this retained instance.
		if (_mapQuestKey == null)
		{
			_mapQuestKey = Persons.getAgentAttributeString(Attributes.ID.ATTR_MAPQUEST_KEY);
		}
		return _mapQuestKey;
	}
	
	private void buildRoute(String mapQuestKey)
	{
		RouteBuilderManager manager = _data.getRouteBuilderManager();
		try
		{
			// start throws when there is no current position or no point has coordinates; both
			// cases show a toast and return before the waiting dialog, which
			// _routeBuildingListener later closes.
			manager.start(_routeBuildingListener, _data.getList(), mapQuestKey);
		} catch (NoCurrentCoordinatesException e)
		{
			Toaster.showLongToast(getActivity(),
					getString(R.string.route_building_no_my_position));
			return;
		} catch (NoPointsWithCoordinatesException e)
		{
			Toaster.showLongToast(getActivity(),
					getString(R.string.route_building_no_points));
			return;
		}
		// The waiting dialog is shown only once building has started.
		showDialog(DIALOG_WAIT_ROUTE_BUILDING);
	}
	
	private void printRoutes()
	{
		// The report is built from the currently loaded list and its date and is queued on the
		// shared PrintingManager; progress arrives through _printingProgressListener.
		RoutesReportPrintable page = new RoutesReportPrintable(getActivity(),
				_data.getList(), _data.getDate());
		
		Context context = getActivity().getApplicationContext();
		PrintingTaskInfo info = new PrintingTaskInfo(context,
				new PrinterSettings(context));
		
		info.addTaskItems(PrintTaskCreator.create(context, page));
		
		PrintingManager.getInstance().print(info);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Only a long press on the list selects an item here; for the map view the previously
		// selected item stays in force.
		if (v.getId() == android.R.id.list)
		{
			AdapterView.AdapterContextMenuInfo myData = (AdapterView.AdapterContextMenuInfo)menuInfo;
			RouteItem selectedItem = _adapter.getItem(myData.position);
			
			_data.selectItem(selectedItem);
		}
		
		// No context menu is shown for dates other than today.
		if(!_data.isDateToday())
			return;
		
		// In read-only mode no menu is inflated; a toast explains whether the day must be reopened
		// or the module itself is read-only.
		if (!isReadOnly())
		{
			getActivity().getMenuInflater().inflate(R.menu.context_routes_list, menu);
			
			// All items start hidden in the menu resource and are switched on case by case:
			// without visit control the status, document and script actions apply, and with visit
			// control only start or finish is offered, depending on whether the selected visit has
			// started.
			if (!VisitController.isVisitControl())
			{
				// control visits is OFF
				menu.findItem(R.id.change_status).setVisible(true);
				if (_data.isDocumentsAvailableForSelectedPoint())
				{
					menu.findItem(R.id.create_doc).setVisible(true);
				}
				
				if (_data.canExplicitlyCreateRecommendedDocuments())
				{
				    menu.findItem(R.id.create_doc_recommended).setVisible(true);
				}
				
				if (_data.isScriptsAvailableForSelectedPoint())
				{
				    menu.findItem(R.id.select_script).setVisible(true);
				}
			} else
			{
				// control visits is ON
				if (!_data.isSelectedStarted())
				{
					menu.findItem(R.id.start_visit).setVisible(true);
				} else
				{
					menu.findItem(R.id.finish_visit).setVisible(true);
				}
			}
			
			// Deletion is offered only for points created on the device that have no visit yet.
			if (_data.isSelectedPDACreated())
			{
				// Display delete menu item only if the selected point has no visit yet
				if (!_data.visitExistsForSelectedPoint())
				{
					menu.findItem(R.id.delete_route).setVisible(true);
				}
			}
			
			menu.findItem(R.id.get_visit_coords).setVisible(_data.canGetCoordinates());
			
			if (_data.canCreateEvent())
			{
				menu.findItem(R.id.create_event).setVisible(true);
			}
		
			if (_data.isEducationAvailableForSelectedPoint())
			{
				// education visit can be accessed in each of two modes: visit control ON and visit control OFF
				// if visit control is ON, then only a visit in progress can be educated
				if (!VisitController.isVisitControl() || (VisitController.isVisitControl() && _data.isSelectedStarted()))
				{
					menu.findItem(R.id.visit_education).setVisible(true);
				}
			}

			if (_data.isShowPerfectStoreReports())
			{
				menu.findItem(R.id.action_goto_report_ps_total).setVisible(true);
				menu.findItem(R.id.action_goto_report_ps_detailed).setVisible(true);
			}
		} else
		{
			int messageResId = DayManager.getInstance().isReadOnly() ?
					R.string.toast_visit_point_reopen_day :
					R.string.toast_module_is_read_only;
			
			Toaster.showLongToast(getContext(), messageResId);
		}
	}
	
	public void searchQuery(String query)
	{
		_adapter.filterByQuery(query);
	}
		
	public void searchById(int id)
	{
		_adapter.filterById(id);
	}
	
	@Override
	protected Person getClient(int position)
	{
		// Positions past the adapter's end yield no client.
		if (position >= _adapter.getCount())
		{
			return null;
		}
		
		return _adapter.getItem(position).client();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The position comes from the list's menu info, or else from the map adapter; a negative
		// result means nothing is selected and the menu event is not consumed.
		int position = -1;
		if (item.getMenuInfo() != null) {
			position = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
		} else {
			position = ((RoutesListMapAdapter)_adapter).getSelectedPosition();
		}
		
		if (position < 0)
			return false;
		
		RouteItem visit = _adapter.getItem(position);
		
		// The item is selected before dispatching, so _data.context(client) and the other _data
		// queries refer to it.
		_data.selectItem(visit);
		
		Person client = visit.client();
		Route currentRoute = _data.getRoute();
		Visit v = visit.getVisit();
		
		int itemId = item.getItemId();
		if (itemId == R.id.create_doc) {
			createDocument(_data.context(client));
			return true;
		}
		if (itemId == R.id.create_doc_recommended) {
			createRecommendedDocument(_data.context(client));
			return true;
		}
		if (itemId == R.id.change_status) {
			changeStatus(currentRoute, client);
			return true;
		}
		if (itemId == R.id.delete_route) {
			deleteFromRoute(currentRoute, client);
			return true;
		}
		if (itemId == R.id.select_script) {
			createScript(_data.context(client));
			return true;
		}
		if (itemId == R.id.get_visit_coords) {
			getVisitCoords(v);
			// Refreshes the rows so that the new coordinates are shown.
			_adapter.notifyDataSetChanged();
			return true;
		}
		if (itemId == R.id.create_event) {
			gotoEvent(client);
			return true;
		}
		if (itemId == R.id.start_visit) {
			startVisit(currentRoute, client);
			return true;
		}
		if (itemId == R.id.finish_visit) {
			finishVisit(_data.context(client));
			return true;
		}
		if (itemId == R.id.visit_education) {
			// 2 - educational visit mode
			openVisitView(currentRoute, client, 2);
			return true;
		}
		if (itemId == R.id.action_goto_report_ps_total) {
			PerfectStoreReportUtils.gotoReport(getActivity(),
					Attributes.Value.REPORT_PERFECT_STORE_TOTAL, client.id());
			return true;
		}
		if (itemId == R.id.action_goto_report_ps_detailed) {
			PerfectStoreReportUtils.gotoReport(getActivity(),
					Attributes.Value.REPORT_PERFECT_STORE_DETAIL, client.id());
			return true;
		}
		
		return super.onContextItemSelected(item);
	}
	
	protected void openVisitView(int position)
	{
		_data.selectItem(_adapter.getItem(position));
		Person client = _data.getSelectedItem().client();
		
		// A client id of -1 is treated as no real client, so no visit is marked as just started.
		if (client != null && -1 != client.id())
			VisitController.getInstance().setJustStarted(client.id());
		
		openVisitView(_data.getRoute(), client);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Bundle args;
		// A null intent gives an empty bundle, so the checks below fail and are only logged.
		if (data == null) {
			args = new Bundle();
		} else {
			args = data.getBundleExtra("KEY_BUNDLE");
		}
		
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
				case DIALOG_INSTALL_NAVIGATOR:
					new NavigatorsManager(getContext()).installNavigator();
					break;
				case DIALOG_ADD_TO_ROUTE: {
					try {
						// Every failed check throws a RuntimeException, which is caught below and
						// only logged, so an invalid result adds nothing.
						boolean selected[] = args
								.getBooleanArray("selected_list");

						@SuppressWarnings("unchecked")
						ArrayList<Person> persons = (ArrayList<Person>)args
								.getSerializable("string_list");

						if (selected == null) {
							throw new RuntimeException("Selected array is null");
						}

						if (persons == null) {
							throw new RuntimeException("Persons array is null");
						}

						// The arrays are parallel: selected {true, false, true} adds persons 0 and
						// 2 and skips person 1.
						if (selected.length != persons.size()) {
							throw new RuntimeException("Arrays size mismatch");
						}

						if (!_data.isToday()) {
							throw new RuntimeException("Date is not today!");
						}

						if (!_data.canAddToRoute()) {
							// Mapped below to the unplanned-visit limit dialog.
							throw new BusinessLogicException();
						}

						// Get current route or create a new route
						Route route = _data.getRoute();

						// When the day has no route yet, one is created for the agent and the
						// loaded date.
						if (route == null) {
							int agentId = _data.getAgentId();
							Date date =  _data.getDate();

							route = Routes.makeRouteAtDate(date, agentId);
						}

						for (int i = 0; i < selected.length; i++) {
							if (selected[i]) {
								Routes.addPoint(route, persons.get(i));
							}
						}

						// The route is saved once after all points are added, then reloaded with
						// the current filter.
						Routes.updateRoute(route);
						startLoader(getFilterBundle());
					} catch (BusinessLogicException e) {
						Logger.debug(TAG, "Amount of unplanned visits exceeds the limit.");

						Bundle b = new Bundle();
						// Request code 0 matches no case in the switch, so dismissing this dialog
						// triggers nothing.
						b.putInt("message_resid",	R.string.unplanned_visit_exceed_exception);
						DialogsFragment.oneButtonDialog(this, 0, b);
					} catch (RuntimeException e) {
						Logger.error(TAG, e.getMessage());
					}

					break;
				}
				default:
					break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void reloadRoutesView()
	{
		// Only redraws rows from the data already held; nothing is reloaded.
		_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Both callbacks close the waiting dialog opened in buildRoute; only success reloads the list
	 * so the new order is shown.
	 */
	private RouteBuilderManager.OnRouteBuildingListener _routeBuildingListener = new RouteBuilderManager.OnRouteBuildingListener()
	{
		@Override
		public void routeBuilded()
		{
			DialogsFragment.dismissWaitingDialog(RoutesListFragment.this,
					DIALOG_WAIT_ROUTE_BUILDING);
			startLoader(getFilterBundle());
			Toaster.showLongToast(getActivity(),
					getString(R.string.route_building_success));
		}
		
		@Override
		public void routeBuildingFailed()
		{
			DialogsFragment.dismissWaitingDialog(RoutesListFragment.this,
					DIALOG_WAIT_ROUTE_BUILDING);
			Toaster.showLongToast(getActivity(),
					getString(R.string.route_building_failed));
		}
	};
	
	private void showDialog(int id) {
		showDialog(id, null);
	}
	
	private void showDialog(int id, Bundle args) {
		// Callers may pass null; each case then fills its keys into a fresh bundle.
		if (args == null)
			args = new Bundle();
		
		switch(id) {
			case DIALOG_PRINT_PROGRESS:
				args.putInt("title_resid", R.string.printing_process);
				DialogsFragment.waitingDialog(this, DIALOG_PRINT_PROGRESS, args);
				break;
			case DIALOG_INSTALL_NAVIGATOR: {
				SettingsManager settings = new SettingsManager(getContext());
				Navigator navigator = settings.getNavigationApplication();
				String appName = navigator.getName(getContext());
				args.putString("message", getString(R.string.install_navigator, appName));
				DialogsFragment.twoButtonDialog(this, DIALOG_INSTALL_NAVIGATOR, args);
				break;
			}
			case DIALOG_WAIT_ROUTE_BUILDING:
				args.putInt("title_resid", R.string.building_route_progress);
				DialogsFragment.waitingDialog(this, DIALOG_WAIT_ROUTE_BUILDING, args);
				break;
			case DIALOG_ADD_TO_ROUTE: {
				args.putInt("title_resid", R.string.qst_add_points_to_route);
				// The multi-choice dialog lists the clients outside the route and caps the
				// selection at the remaining unplanned visit count; onActivityResult reads the
				// list back under the same key.
				args.putSerializable("string_list", _data.getClientsNotInRoute());
				args.putInt("selected_max_count", _data.getRemainingUnplannedVisitCount());
				DialogsFragment.multiChoiceDialog(this, DIALOG_ADD_TO_ROUTE, args);
				break;
			}
		}
	}
	
	private void refreshVisitedPointsCount()
	{
		// The agent's format pattern is filled from the visits of the loaded date and rendered as
		// HTML.
		String pattern = Persons.getAgentAttributeString(Attributes.ID.ROUTE_INFO_FORMAT);
		InfoStringFormatter infoProvider = new InfoStringFormatter(pattern);
		Date date = _data.getDate();
		String info = infoProvider.makeInfoString(getContext(), new VisitStorage(date));
		
		_statusBar.setText(Html.fromHtml(info));
		updateProgressStatus();
	}
	
	private void updateProgressStatus()
	{
		Route route = _data.getRoute();
		boolean visible = false;
		if (route != null) {
			// The bar is shown only when at least one point is visited: for a route of 8 points
			// with 3 visited, max is 8 and progress is 3.
			int visited = Routes.visitedPointsCount(route);
			visible = visited > 0;
			if (visible) {
				_statusProgress.setMax(route.getPoints().size());
				_statusProgress.setProgress(visited);
			}
		}
		_statusProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Implemented by _navigationClickListener, which opens the configured navigator at the given
	 * coordinates.
	 */
	public interface OnNavigationClickListener {
		void onNavigationClick(double latitude, double longitude);
	}
	
}
