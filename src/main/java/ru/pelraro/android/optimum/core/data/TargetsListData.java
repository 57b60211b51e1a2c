/*
 * Loads all targets and keeps those that pass the bundle's filters. Typical detail targets are
 * grouped under the typical master target with the same id, and each other passing target becomes
 * its own entry. A master is kept only if details for its id were already collected when the loop
 * reaches it, so the order of query results matters. Masters are not filtered themselves. The
 * result is a list of TargetItem objects in the targets' natural sort order.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.targets.Target;
import ru.pelraro.android.optimum.logic.targets.Targets;

public class TargetsListData extends InitableImpl {

	public static final String KEY_CLIENT = "key_client";
	public static final String KEY_TARGET_AGENT = "key_target_agent";
	public static final String KEY_TARGET_KIND = "key_target_kind";
	public static final String KEY_TARGET_PLANNING_TYPE = "key_target_planning_type";
	public static final String KEY_TARGET_STATE = "key_target_state";
	public static final String KEY_ROUTE_DATE = "key_route_date";
	public static final String KEY_TARGET_DATE = "key_target_date";

	private ArrayList<TargetItem> _list;
	private int _clientId;
	private int _planType;
	private int _targetState;
	private Date _routeDate;
	private Date _targetDate;

	public void init(Bundle extras) {
		// -1 for any int filter, or a missing or non-positive date, turns that filter off.
		_clientId = extras.getInt(KEY_CLIENT, -1);
		_planType = extras.getInt(KEY_TARGET_PLANNING_TYPE, -1);
		_targetState = extras.getInt(KEY_TARGET_STATE, -1);
		long routeDate = extras.getLong(KEY_ROUTE_DATE);
		_routeDate = (routeDate > 0) ? new Date(routeDate) : null;
		long targetDate = extras.getLong(KEY_TARGET_DATE);
		_targetDate = (targetDate > 0) ? new Date(targetDate) : null;

		loadData();
	}

	public ArrayList<TargetItem> getList() {
		return _list;
	}

	private void loadData() {
		// -- Select all targets from database.
		ArrayList<Target> list = PersistentFacade.getInstance().getCollection(
				Target.class, DbOperations.getTargetsList());

		ArrayList<Target> mainTargets = new ArrayList<Target>();
		SparseArray<ArrayList<Target>> dtList = new SparseArray<ArrayList<Target>>();

		// Filling collections.
		for (Target target : list) {
			// A master is not filtered or calculated; it is included only because of its
			// already-collected details.
			if (target.isTypicalMasterTarget()) {
				ArrayList<Target> details = dtList.get(target.id());
				if (details != null) {
					mainTargets.add(target);
					// Sorts the details by detail name, ignoring case; the sort is repeated each
					// time a master with that id is met.
					Collections.sort(details, new Comparator<Target>() {
						@Override
						public int compare(Target lhs, Target rhs) {
							return lhs.getDetailName().compareToIgnoreCase(rhs.getDetailName());
						}
					});
				}
			} else {
				if (!checkFilters(target))
					continue;

				// Only targets that pass the filters are calculated.
				Targets.calc(target);

				if (!target.isTypicalDetailTarget()) {
					mainTargets.add(target);
					continue;
				}
				
				ArrayList<Target> details = dtList.get(target.id());
				if (details == null) {
					details = new ArrayList<Target>();
					dtList.put(target.id(), details);
				}	
				details.add(target);
				
			} 
		}

		Collections.sort(mainTargets);

		// Building a targetItem objects' collection.
		_list = new ArrayList<TargetItem>(mainTargets.size());
		for (Target target : mainTargets) {
			// Targets that are not masters get an empty detail list by default.
			ArrayList<Target> details = dtList.get(target.id(), new ArrayList<Target>());
			_list.add(new TargetItem(target, details));
		}
	}

	/**
	 * Each filter rejects the target as soon as it fails; the target is kept only when every
	 * active filter passes.
	 */
	protected boolean checkFilters(Target target) {
		if (_planType != -1 && target.getTypeID() != _planType) {
			return false;
		}

		if (_targetDate != null) {
			// A target date equal to the begin or end date still passes, because only dates
			// strictly outside the period are rejected.
			if (_targetDate.before(target.getBeginDate())
					|| _targetDate.after(target.getEndDate()))
				return false;
		}

		if (_routeDate != null) {
			Route route = (_routeDate == null) ? null : Routes.getRouteAtDate(
					_routeDate, Persons.getAgentId());
			// If the current agent has no route on that date, every target is rejected.
			if (route == null || !target.inRoute(route)) {
				return false;
			}
		}

		// The state filter compares against enum ordinals: ACHIEVED is 0 and NOT_ACHIEVED is 1.
		// Any other value, such as -1, keeps targets in either state.
		if (_targetState == TargetState.NOT_ACHIEVED.ordinal()
				&& target.isAchieved()) {
			return false;
		}

		if (_targetState == TargetState.ACHIEVED.ordinal()
				&& !target.isAchieved()) {
			return false;
		}

		if (_clientId != -1 && !target.containsClient(_clientId)) {
			return false;
		}

		return true;
	}

	/**
	 * Ordinals of these constants are the values the state filter expects, and each constant also
	 * carries a string resource used as its label.
	 */
	public enum TargetState {

		ACHIEVED(R.string.target_states_item3),
		NOT_ACHIEVED(R.string.target_states_item2);

		int _resID;

		TargetState(int resID) {
			this._resID = resID;
		}

		public String getString(Context context) {
			return context.getString(_resID);
		}
	}
	
}
