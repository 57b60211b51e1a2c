/*
 * Builds the target filter for one client from four parts: an activity date preset to
 * DateUtils.nowDate(), a route date with no initial value, a planning type chosen from attribute
 * 951, and a target state of achieved or not achieved. Each part is created first and then
 * registered in that order under its key.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.TargetsListData;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.DateFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

/**
 * Фильтр планов для конкретного клиента
 * Поля:<br>
 * - диапазон дат активности<br>
 * - диапазон дат маршрутов<br>
 * - тип планирования<br>
 * - состояние цели<br>
 *
 */
public class TargetsForClientFilter extends CompositeFilter {

	public TargetsForClientFilter(Context main, Bundle bundle) {
		init(main, bundle);
	}

	@Override
	protected void createFilters(Context main) {
		DateFilter targetDateFilter = new DateFilter(
				main.getString(R.string.target_filter_active_by_date),
				DateUtils.nowDate(), true);

		// Null leaves the route date without a preset value, unlike the activity date above.
		DateFilter routeDateFilter = new DateFilter(
				main.getString(R.string.target_filter_route_date), null, true);

		// If attribute 951 is missing, values stays the empty list created below.
		Attribute planingType = PersistentFacade.getInstance().get(
				Attribute.class, 951);

		List<AttributeValue> values = new ArrayList<AttributeValue>();
		if (planingType != null) {
			// The list from values() is passed on without removing any entries.
			values = planingType.values();
		}
		EnumerableFilter planingTypeFilter = new EnumerableFilter(
				main.getString(R.string.target_filter_planing_type),
				EnumerablesList.allValues(main, values));

		List<EnumerableValue> states = new ArrayList<EnumerableValue>();
		// State ids are TargetState ordinals, so reordering that enum's constants changes the id
		// each state carries here.
		states.add(new EnumerableValue(TargetsListData.TargetState.ACHIEVED.ordinal(),
				TargetsListData.TargetState.ACHIEVED.getString(main)));
		states.add(new EnumerableValue(TargetsListData.TargetState.NOT_ACHIEVED.ordinal(),
				TargetsListData.TargetState.NOT_ACHIEVED.getString(main)));
		
		EnumerableFilter targetStateFilter = new EnumerableFilter(
				main.getString(R.string.target_filter_state_of_target),
				EnumerablesList.allValues(main, states));

		addFilter("key_target_date", targetDateFilter);
		addFilter("key_route_date", routeDateFilter);

		addFilter("key_target_planning_type", planingTypeFilter);
		addFilter("key_target_state", targetStateFilter);
	}
	
	

}
