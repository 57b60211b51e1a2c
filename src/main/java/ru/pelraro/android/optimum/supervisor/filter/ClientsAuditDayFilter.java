/*
 * Assembles the filters for a one-day client audit: a single date, one agent, a route-day flag and
 * an attribute selector whose values are loaded per attribute. Each sub-filter is created with its
 * default and registered under a string key. The saving key is taken from the class name.
 */
package ru.pelraro.android.optimum.supervisor.filter;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.filters.AttributesExpandableFilterImpl;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.BooleanFilter;
import ru.pelraro.android.optimum.core.filters.simple.DateFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class ClientsAuditDayFilter extends CompositeFilter {
	public ClientsAuditDayFilter(Context ctx, Bundle args) {
		super();
		init(ctx, args);
	}

	@Override
	protected void createFilters(Context ctx) {
		Date date = DateUtils.nowDate();
		DateFilter dateFilter = new DateFilter(ctx.getString(R.string.dlg_date), date, false);		
				
		// The current agent, when present, goes ahead of the team members, so it is the first
		// entry handed to firstAsDefault. With no current agent, the first team member comes first
		// instead.
		List<Person> agents = new ArrayList<Person>();
		Person supervisor = Persons.getAgent();
		if(supervisor != null)
			agents.add(supervisor);
		agents.addAll(Persons.getTeamMembers());

		EnumerableFilter agentFilter = new EnumerableFilter(ctx.getString(R.string.single_agent_filter_caption),
				EnumerablesList.firstAsDefault(ctx, agents));

		BooleanFilter inRouteDay = new BooleanFilter(
				ctx.getString(R.string.action_bar_route_filter_on), 
				ctx.getString(R.string.btn_yes), ctx.getString(R.string.btn_no),
				false);
		
		List<Attribute> attributes = Persons.getFilterAttributes();
		// The anonymous subclass is sized by the attribute count and fetches the values of an
		// attribute by its id when asked.
		AttributesExpandableFilterImpl attrVars = new AttributesExpandableFilterImpl(ctx, attributes.size()) {

			@Override
			public List<AttributeValue> valuesOf(Attribute attribute) {
				return Persons.getFilterAttributeValuesForAttrID(attribute.id());
			}
		};
		ExpandableFilter attributeDay = new ExpandableFilter(ctx.getString(R.string.attribute),
				EnumerablesList.notSpecified(ctx, attributes), attrVars);		



        addFilter("key_date", dateFilter);
        addFilter("key_agent", agentFilter);
        addFilter("key_in_route_day", inRouteDay);
        addFilter("key_attribute_day", attributeDay);
	}
		
	@Override
	public String getSavingKey() {
		return getClass().getName();
	}	
}
