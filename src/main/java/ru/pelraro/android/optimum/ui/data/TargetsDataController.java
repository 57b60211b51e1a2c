/*
 * Lists targets for the targets screen and supports search and a filter. initState builds a
 * TargetsListFilter, seeds it from the passed date and state or from the saved "TargetsFilter"
 * option, and loads icon ids. init queries targets by kind, keeps those that pass the filter, and
 * groups typical detail targets under their masters. _targets is sorted and indexed by position in
 * _targetsByID for getItem. reenterState reruns init and the search only when the filter changed,
 * and saves the filter as it does so.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.filters.TargetKindFilter;
import ru.pelraro.android.optimum.logic.filters.TargetsListFilter;
import ru.pelraro.android.optimum.logic.targets.Target;
import ru.pelraro.android.optimum.logic.targets.TargetHelper;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.TargetsActivity;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.TargetListAdapter;
import ru.pelraro.android.optimum.ui.search.ISearchableItem;
import ru.pelraro.android.optimum.ui.search.SearchableInfo;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class TargetsDataController extends SearchableDataController implements TargetListAdapter.Director {

	public static final String FILTER_DATE = "FILTER_DATE";
	public static final String FILTER_STATE = "FILTER_STATE";	
	/**
	 * Values of the FILTER_STATE filter: init drops achieved targets when the state is 1 and
	 * unachieved ones when it is 2, and keeps both when it is 0.
	 */
	public static final Integer FILTER_STATE_ALL = 0;
	public static final Integer FILTER_STATE_UNACHIVED = 1;
	public static final Integer FILTER_STATE_ACHIVED = 2;

	/**
	 * Kind value for which, in Henkel mode, the type filter matches getFatherID instead of
	 * getTypeID.
	 */
	private static final int FILTER_TYPICAL_ID = 2;
	
	private int[] _icons;
	private TargetsListFilter _filter;
	
	/**
	 * Details of typical targets, keyed by target id. It is null when no detail target passed the
	 * filter, and isViewExpandable depends on that.
	 */
	private SparseArray<ArrayList<Target>> _childs;
	/**
	 * Despite its name, this is keyed by list position (0, 1, 2 …) after sorting, and getItem
	 * passes a position into it.
	 */
	private SparseArray<Target> _targetsByID;
	/**
	 * A single reused holder: each getItem call overwrites it, so a caller must not keep the
	 * returned item across calls.
	 */
	private final TargetItem _item = new TargetItem();
	private ArrayList<Target> _targets;
	private TargetHelper _targetHelper;
	private boolean _isRouteFilterChanged;
	
	public static class TargetItem implements Item {
		public Target target;
		public List<Target> details;
	}

	
	@Override
	protected Class<? extends Activity> activityClass() {
		return TargetsActivity.class;
	}
	
	@Override
	protected void initState(DataContainer data) {		
		super.initState(data);
		
		_targetHelper = new TargetHelper();
		
		createFilter();
		
		// FILTER_STATE is read as a Double and narrowed to an int, so for example 2.0 means
		// achieved only.
		Date activeDate = (Date)data.get(FILTER_DATE);
		Double doubleState = (Double)data.get(FILTER_STATE);
		// Passed values override only the fields that are given. Without them, the saved filter is
		// restored and the active date is set to today.
		if (activeDate != null || doubleState != null) {
			if (activeDate != null)
				_filter.setCurrentActiveDate(activeDate);
			if (doubleState != null)
				_filter.setCurrentTargetState(doubleState.intValue());			
		} else {
			String filterInitString = Options.get("TargetsFilter", "");
			_filter.loadState(new StringBuilder(filterInitString));
			_filter.setCurrentActiveDate(DateUtil.nowDate());
		}
		
		// Icon resource ids are copied out of the typed array so that it can be recycled right
		// away.
		TypedArray array = OptimumApplication.app().getResources().obtainTypedArray(R.array.chart_percentage_black_theme);
		_icons = new int[array.length()]; 
		for (int i = 0; i <	_icons.length; i++)
			_icons[i] = array.getResourceId(i, 0);
		array.recycle();
		
		init();
		requerySearch();
		
	}
	
	@Override
	protected boolean isSupportAsyncInitialization() {
		return true;
	}
	
	@Override
	protected void reenterState() {
		// If the filter is unchanged, the state is re-entered with no superclass call, no reload
		// and no new search.
		if (_filter.isChanged()) {
			super.reenterState();
			StringBuilder sb = new StringBuilder(100);
			_filter.saveState(sb);
			Options.set("TargetsFilter", sb.toString());
			init();
			requerySearch();
		}
	}
	
	private boolean isHenkel() {
		return OptimumApplication.app().isHenkel();
	}
	
	private void createFilter() {
		
		TargetsListFilter.Parameters params = new TargetsListFilter.Parameters();
		
		params.clientCaption = getString(R.string.target_filter_client);
		params.clientValues = Persons.getClients();
		params.clientDefValueCaption = getString(R.string.target_filter_all_clients);
		params.targetDateCaption = getString(R.string.target_filter_active_by_date); 
		params.routeDateCaption = getString(R.string.target_filter_route_date);
		
		if (isHenkel()) {
			  params.planningTypeCaption = getString(R.string.target_filter_all_henkel_templates);
			  params.planningTypeValues = _targetHelper.getAllTargetTypeNames();
			  params.planningTypeDefValueCaption = getString(R.string.target_filter_all_planing_types);
			  params.targetKindCaption = getString(R.string.target_filter_all_henkel_plan_types);
			  params.targetKinds = getResources().getStringArray(R.array.target_henkel_kinds);
			  params.kindFilter = new TargetKindFilter.Parameters();
			  params.templates = _targetHelper.getTemplates();
		}
		else {
			params.planningTypeCaption = getString(R.string.target_filter_planing_type);
			params.planningTypeValues = _targetHelper.getAllTargetTypeNames();
			params.planningTypeDefValueCaption = getString(R.string.target_filter_all_planing_types);
			params.targetKindCaption = getString(R.string.target_filter_kind_of_target);
			params.targetKinds = getResources().getStringArray(R.array.target_kinds);
		}
		params.targetStateCaption = getString(R.string.target_filter_state_of_target);
		params.targetStates = getResources().getStringArray(R.array.target_states); 
		
		_filter = new TargetsListFilter(params);
	}
	
	private void init() {
		if (_filter.isChanged()) {
			// The route flag is captured before setUnchanged, which resets change tracking;
			// isGroupsStateMustBeChanged reads it later.
			_isRouteFilterChanged = _filter.isRoutesFilterChanged();
			_filter.setUnchanged();
			
			long t = System.currentTimeMillis();
			
			DbOperation dbo;
			int kind = _filter.getCurrentTargetKind();
			// Kind 1 loads only standard targets. Kind 2 loads Henkel targets with true or
			// associated targets, depending on the mode. Every other kind, including 0, loads
			// Henkel targets with false.
			switch (kind) {
			case 1:
				dbo = DbOperations.getOnlyStandardTargets();
				break;
			case 2:
				if (isHenkel())
					dbo = DbOperations.getHenkelTargets(true);
				else
					dbo = DbOperations.getOnlyAssociatedTargets();
				break;
			default:
				dbo = DbOperations.getHenkelTargets(false);
				break;
			}
			 
			ArrayList<Target> targets = PersistentFacade.getInstance().getCollection(Target.class, dbo);

			int clientID = _filter.getCurrentClientId();
			int targetTypeID = _filter.getCurrentTargetTypeId();		
			int kindID = _filter.getCurrentTargetKind();		
			Date activeDate = _filter.getCurrentActiveDate();
			Date routeDate = _filter.getCurrentRouteDate();
			int state = _filter.getCurrentTargetState();
			
			// With a route date set, a target passes only if a route exists on that date and the
			// target is in it.
			Route route = routeDate == null? null : Routes.getRouteAtDate(routeDate);
			
			_targets = new ArrayList<Target>();
			_childs = null;
			for (Target target : targets) {
				
				// A master target is not filtered itself. It is listed only if its id already has
				// details in _childs, so its details must come before it in the query result. Its
				// details are then sorted by first client name, ignoring case.
				if (target.isTypicalMasterTarget()) {
					ArrayList<Target> details = (_childs == null ? null : _childs.get(target.id()));
					if (details != null) {
						_targets.add(target);
						target.getFullInfo(_targetHelper);						
						Collections.sort(details, new Comparator<Target>() {
							public int compare(Target lhs, Target rhs) {
								return lhs.getFirstClientName()
										.compareToIgnoreCase(
												rhs.getFirstClientName());
							}
						});
					}
				} else {
					// A target passes when all of these hold: the type matches (or the type id is
					// -1), the active date falls within its begin and end dates, its achieved
					// state fits the state filter, it contains the client (or the client id is
					// -1), and it meets the route condition.
					if(((isHenkel() && kindID == FILTER_TYPICAL_ID)?
							(targetTypeID == -1
							|| target.getFatherID() == targetTypeID)
							:(targetTypeID == -1
							|| target.getTypeID() == targetTypeID))
							
							&& !(activeDate != null
							&& (activeDate.before(target.getBeginDate()) || 
							activeDate.after(target.getEndDate()))) &&
							
							!((state == 1 && target.isAchieved()) ||
									( state == 2 && !target.isAchieved())) 
									&& 
									!(clientID != -1
									&& !target.containsClient(clientID)) &&
									!(routeDate != null
											&&!(route != null 
                                            && target.inRoute(route))) ) {
                        target.getFullInfo(_targetHelper);
                        _targetHelper.recalc(target);
                        if (!target.isTypicalDetailTarget())
                            _targets.add(target);
                        else {
							if (_childs == null)
								_childs = new SparseArray<ArrayList<Target>>();

							// Details are grouped under the detail target's own id; the master
							// looks up that same key by its id.
							ArrayList<Target> details = _childs.get(target.id(),
									new ArrayList<Target>());
							details.add(target);
							_childs.put(target.id(), details);
						}
					}
				}
			}
			
			// The natural order of Target decides the list order, and this sort must run before
			// the positions are assigned below.
			Collections.sort(_targets);
			_targetsByID = new SparseArray<Target>(_targets.size());
			int i = 0;
			for (Target doc : _targets)
				_targetsByID.put(i++, doc);
			
			t = System.currentTimeMillis() - t;
			Logger.debug("TARGETS", "TargetsDC.init() time of execution = %d ms", t);
		}
	}
	
	@Override
	public TargetItem getItem(int position) {
		// Throws if the position has no target, because id() is called on the result.
		_item.target = getObjectByID(position);
		_item.details = _childs == null ? null : _childs.get(_item.target.id()); 
		return _item;
	}

	private Target getObjectByID(int objectID) {
		return _targetsByID.get(objectID);
	}
	
	@Override
	public List<ISearchableItem> getSearchableItems() {
		List<ISearchableItem> searchableItems = new ArrayList<ISearchableItem>(
				_targets.size());
		
		for(Target target : _targets) {
			searchableItems.add(new SearchableInfo(target.objectsNames(_targetHelper),
					_targetHelper.getTargetTypeName(target), target.id()));
		}
		
		return searchableItems;
	}
	
	@Override
	public TargetsListFilter getFilter() {
		return _filter;
	}

	public void gotoTargetInfoActivity(Target target) {
		DataContainer data = new DataContainer();
		data.put(Target.class, target);
		data.put(TargetHelper.class, _targetHelper);
		gotoStateKeepAlive(TargetInfoDataController.class, data);
	}
	
	public void gotoFilter() {
		DataContainer data = new DataContainer();
		data.put("filter", _filter);
		gotoStateKeepAlive(FilterDataController.class, data);
	}
	
	@Override
	public boolean isViewExpandable() {
		return _childs != null;
	}
	
	/**
	 * Reports whether the last init saw a route filter change, and clears the flag so that the
	 * change is reported only once.
	 */
	public boolean isGroupsStateMustBeChanged() {
		boolean value = _isRouteFilterChanged;
		_isRouteFilterChanged = false;
		return value;
	}
	
	public void toggleRouteFilter() {
		// Toggles between no route filter and a filter for today.
		Date date = (_filter.getCurrentRouteDate() == null ? DateUtil.nowDate() : null);
		_filter.setRouteDateFilter(date);
		fireDataChanged();
		reenterState();
		requerySearch();
	}
	
	public boolean isGroupsMustBeCollapsed(){
		return _filter.getCurrentRouteDate() == null; 
	}
	
}
