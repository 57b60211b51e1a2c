/*
 * Builds the list of targets a dashboard card shows, limited to the target and detail id pairs
 * chosen in the card preferences. init reads the allowed pairs first, because isAvailable checks
 * against them. It then loads all targets, runs Targets.calc on each non-master target, groups
 * detail targets under their master's id and sorts the masters. Finally it emits each allowed
 * master followed by its allowed details, sorted by detail name.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.targets.Target;
import ru.pelraro.android.optimum.logic.targets.Targets;

public class TargetsListWidgetData extends InitableImpl {
	public static final String KEY_AVAILABLE_IDS_FIRST = "key_available_ids_first";
	public static final String KEY_AVAILABLE_IDS_SECOND = "key_available_ids_second";

	private ArrayList<TargetItem> _list;
	private List<Target.ID> _availableIds;
	/**
	 * Assigned in init before initAvailableIds reads it; calling initAvailableIds earlier would
	 * throw on null.
	 */
	private DashboardCardPrefs _prefs;

	@Override
	public void init(Bundle args) {
		_list = new ArrayList<>();
		_prefs = new DashboardCardPrefs(5006);

		initAvailableIds();

		ArrayList<Target> targets = PersistentFacade.getInstance().getCollection(Target.class,
				DbOperations.getTargetsList());

		ArrayList<Target> masterTargets = new ArrayList<>();
		SparseArray<ArrayList<Target>> detailTargetsMap = new SparseArray<>();

		// сгруппировать все детальные цели для их мастер-целей
		// отобрать мастер-цели, если у них есть хотя бы одна детальная
		for (Target t : targets) {
			if (t.isTypicalMasterTarget()) {
				// Details are keyed by the same id as their master. A master is kept only when
				// some of its details were seen earlier in this loop; its details are sorted by
				// name at that point.
				ArrayList<Target> details = detailTargetsMap.get(t.id());

				if (details != null) {
					masterTargets.add(t);
					Collections.sort(details, new Comparator<Target>() {
						@Override
						public int compare(Target t1, Target t2) {
							return t1.getDetailName().compareToIgnoreCase(t2.getDetailName());
						}
					});
				}
			} else {
				// Only non-master targets are computed. Those that are not typical details are
				// listed on their own as masters.
				Targets.calc(t);

				if (!t.isTypicalDetailTarget()) {
					masterTargets.add(t);
				} else {
					ArrayList<Target> detailTargets = detailTargetsMap.get(t.id());
					if (detailTargets == null) {
						detailTargets = new ArrayList<>();
						detailTargetsMap.put(t.id(), detailTargets);
					}

					detailTargets.add(t);	
				}
			}
		}
		// Uses the natural ordering of Target.
		Collections.sort(masterTargets);

		// сделать отобранный список
		for (Target master : masterTargets) {
			if (isAvailable(master)) {
				_list.add(new TargetItem(master.name(), master));
			}

			// Masters with no grouped details get an empty list.
			ArrayList<Target> details = detailTargetsMap.get(master.id(), new ArrayList<Target>());
			for (Target t : details) {
				if (isAvailable(t)) {
					_list.add(new TargetItem(t.getDetailName(), t));
				}
			}
		}
	}

	public ArrayList<TargetItem> getTargetsList() {
		return _list;
	}
	
	private void initAvailableIds() {
		_availableIds = new ArrayList<>();
		ArrayList<Integer> firstList = _prefs.getIntegerList(KEY_AVAILABLE_IDS_FIRST);
		ArrayList<Integer> secondList = _prefs.getIntegerList(KEY_AVAILABLE_IDS_SECOND);
		
		// The two lists are parallel, and index i of each forms one pair. If either list is
		// missing or their lengths differ, no pair is allowed, so the card list stays empty.
		// Positions with a null in either list are skipped.
		if(firstList == null || secondList == null || firstList.size() != secondList.size()) {
			return;
		}
		
		for(int i = 0; i < firstList.size(); i++) {
			if(firstList.get(i) == null || secondList.get(i) == null) {
				continue;
			}
			_availableIds.add(new Target.ID(firstList.get(i), secondList.get(i)));
		}
	}
	
	private boolean isAvailable(Target target) {
		boolean isAvailable = false;
		
		for(Target.ID id : _availableIds) {
			// A target is shown only when both its id and its detail object id equal one stored
			// pair; with no pairs, nothing matches.
			if(target.id() == id.getTargetId() && target.getDetailObjID() == id.getDetailId()) {
				isAvailable = true;
				break;
			}
		}
		
		return isAvailable;
	}

	public boolean isEmpty() {
		return _list == null || _list.isEmpty();
	}

	public static class TargetItem {
		private String _title;
		private Target _target;

		public TargetItem(String title, Target target) {
			_title = title;
			_target = target;
		}

		public String getTitle() {
			return _title;
		}

		public Target getTarget() {
			return _target;
		}
	}
}
