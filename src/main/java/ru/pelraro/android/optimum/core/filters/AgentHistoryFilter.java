/*
 * Builds the filters for the agent history screen and registers each under its key in the
 * inherited composite. There is a multi-choice filter over every history item type, a
 * single-choice agent filter and a date filter. The composite can then save and restore them as
 * one state.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.baseui.filters.simple.DateFilter;
import ru.pelraro.android.optimum.baseui.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.baseui.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.AgentHistoryData;
import ru.pelraro.android.optimum.core.filters.base.CommonCompositeFilter;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;

public class AgentHistoryFilter extends CommonCompositeFilter {
	
	/**
	 * The constructor does nothing except hand the context and saved state to the inherited init.
	 */
	public AgentHistoryFilter(Context context, Bundle savedState) {
		init(context, savedState);
	}

	@Override
	protected void createFilters(Context context) {
		
		// Each history type becomes one value whose id is the enum ordinal and whose label is the
		// constant name. Reordering the enum constants therefore changes the ids these values
		// carry.
		List<IValue> values = new ArrayList<IValue>();
		for (AgentHistoryData.HistoryItemType type : AgentHistoryData.HistoryItemType.values()) {
			values.add(new EnumerableValue(type.ordinal(), type.name()));
		}
		
		MultiEnumerableFilter historyItemTypeFilter =
				new MultiEnumerableFilter(context, "Типы событий", values);
		
		addFilter(AgentHistoryData.KEY_TYPE, historyItemTypeFilter);
		
	    final ArrayList<Person> agents = Persons.getAgents();

	    // The agent list is passed through EnumerablesList.firstAsDefault rather than used raw,
	    // and the filter is labelled with the event_client string.
	    final EnumerableFilter clientsFilter = new EnumerableFilter(context.getString(R.string.event_client),
	            EnumerablesList.firstAsDefault(context, agents));
	    
	    addFilter(KEY_AGENT, clientsFilter);
	    // The date filter starts at today's date from DateUtils.nowDate.
	    addFilter(KEY_DATE, new DateFilter(context.getString(R.string.date),
	            DateUtils.nowDate(),
	            false));
	}

	@Override
	public String getSavingKey() {
		// The inherited saveFilter and getSavedFilter use this key as the Options entry, so
		// renaming it drops the selections saved under the old key.
		return "AgentHistoryFilter";
	}

}
