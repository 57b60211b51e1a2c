/*
 * Assembles the filters for a client audit over a territory: a date period, several agents, radius
 * and route flags, a stored custom filter, client events and an attribute selector. The options
 * come from team members, filter attributes and the persistent store when the filters are created,
 * and each sub-filter is registered under a fixed string key. Unlike the one-day audit, the saving
 * key is a literal, so it does not change with the class name.
 */
package ru.pelraro.android.optimum.supervisor.filter;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.filters.AttributesExpandableFilterImpl;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.BooleanFilter;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.core.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.filters.CustomFilter;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.supervisor.filter.common.ClientEventsFilter;

public class ClientsAuditTerritoryFilter extends CompositeFilter {
	public ClientsAuditTerritoryFilter(Context ctx, Bundle args) {
		super();
		init(ctx, args);
	}

	@Override
	protected void createFilters(Context ctx) {
		Date date = DateUtils.nowDate();

		// Both ends of the period default to the current date.
		DatePeriodFilter period = new DatePeriodFilter(
                ctx.getString(R.string.dlg_date), 
                ctx.getString(R.string.not_set),
                date, date);
		
		// Only team members are offered here, and the current agent is not added to the list.
		MultiEnumerableFilter agents = new MultiEnumerableFilter(
                ctx, 
                ctx.getString(R.string.single_agent_filter_caption), 
                Persons.getTeamMembers());

		// The yes and no captions are read once and shared by both boolean filters, which both
		// start as false.
		String trueValue = ctx.getString(R.string.btn_yes);
		String falseValue = ctx.getString(R.string.btn_no);
		
		BooleanFilter onRadius = new BooleanFilter(
                ctx.getString(R.string.action_bar_filter_radius), 
                trueValue, falseValue, 
                false);

		BooleanFilter inRouteDay = new BooleanFilter(
                ctx.getString(R.string.action_bar_route_filter_on), 
                trueValue, falseValue, 
                false);
		
		List<Attribute> attributes = Persons.getFilterAttributes();
		// Sized by the attribute count; the values for an attribute are fetched by its id on
		// demand.
		AttributesExpandableFilterImpl attr = new AttributesExpandableFilterImpl(
                ctx, attributes.size()) {
            @Override
            public List<AttributeValue> valuesOf(Attribute attribute) {
                return Persons.getFilterAttributeValuesForAttrID(attribute.id());
            }
		};
		
		ExpandableFilter attributeFilter = new ExpandableFilter(ctx.getString(R.string.attribute),
                EnumerablesList.notSpecified(ctx, attributes), attr);
		
        ClientEventsFilter events = ClientEventsFilter.create(ctx);

        // Saved custom filters are read from the persistent store each time the filters are
        // created, so filters stored later appear only on the next build.
        List<CustomFilter> filters =
                PersistentFacade.getInstance().getCollection(CustomFilter.class,DbOperations.getCustomFilters());

        EnumerableFilter ufilter = new EnumerableFilter(ctx.getString(R.string.custom_filter_name), EnumerablesList.notSpecified(ctx,filters));

        // The keys are plain strings, and the sub-filters are added to the composite in the order
        // of these calls.
        addFilter("key_date_period", period);
        addFilter("key_agents", agents);
        addFilter("key_in_radius", onRadius);
        addFilter("key_in_route", inRouteDay);
        addFilter("key_user_filter",ufilter);
        addFilter("key_event", events);
        addFilter("key_attribute", attributeFilter);
	}
	
	@Override
	public String getSavingKey() {
		// A literal rather than the class name, so the key stays the same if the class is renamed.
		return "ClientsAuditTerritoryFilter";
	}	
}
