/*
 * Declares the three settings of the events completeness report: a date period, a multi-select of
 * employees and a sort field. The key constants are the bundle keys that EventsComletenessData
 * reads back, so changing one breaks that lookup. The constructor hands the context and saved
 * settings to the init of CompositeFilter.
 */
package ru.pelraro.android.optimum.core.reports.events;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.core.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.logic.Entity;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class EventsCompletenessFilter extends CompositeFilter
{
	public static final String KEY_DATE_PERIOD = "key_date_period";
	public static final String KEY_AGENT = "key_agent";
	public static final String KEY_SORT_FIELD = "key_sort_field";
	
	public EventsCompletenessFilter(Context context, Bundle settings)
	{
		init(context, settings);
	}
	
	@Override
	protected void createFilters(Context context)
	{
		addFilter(KEY_DATE_PERIOD, new DatePeriodFilter(context.getString(R.string.report_docs_group_period), 
				context.getString(R.string.not_set), null, null, true));

		// Only team members are offered as employees to choose from.
		List<Person> agents = Persons.getTeamMembers();
		addFilter(KEY_AGENT, new MultiEnumerableFilter(context, context.getString(R.string.employee), agents));
		
		List<Entity> entities = new ArrayList<Entity>();
		
		// The second ObjId numbers, 0 and 1, are the same values EventsComletenessData switches
		// on: 0 sorts by completed count and 1 by percent.
		Entity entity = new Entity(new ObjId(0, 0));
		entity.setName(context.getString(R.string.report_events_completeness_field_completed));
		entities.add(entity);

		entity = new Entity(new ObjId(0, 1));
		entity.setName(context.getString(R.string.report_events_completeness_field_percent));
		entities.add(entity);
		
		EnumerablesList list = EnumerablesList.notSpecified(context, entities);
		// The sort choice is built from the two entities wrapped by EnumerablesList.notSpecified.
		addFilter(KEY_SORT_FIELD, new EnumerableFilter(context.getString(R.string.MENU_ITEM_SORT), list, false));
	}
}
