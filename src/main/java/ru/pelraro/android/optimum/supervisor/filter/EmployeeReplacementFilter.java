/*
 * Builds the filters for choosing replacement employees: several team members and an attribute
 * selector whose values are loaded per attribute. Both sub-filters are registered under public
 * constant keys, so other code can refer to them by those constants.
 */
package ru.pelraro.android.optimum.supervisor.filter;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.filters.AttributesExpandableFilterImpl;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.core.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Persons;

public class EmployeeReplacementFilter extends CompositeFilter {

    /**
     * Each key starts with the class name, which keeps it distinct from the key strings used by
     * the other filters here.
     */
    public static final String KEY_AGENTS = "EmployeeReplacementFilter_KEY_AGENTS";
    public static final String KEY_ATTRIBUTE = "EmployeeReplacementFilter_KEY_ATTRIBUTE";
	
	public EmployeeReplacementFilter(Context ctx, Bundle args) {
		super();
		init(ctx, args);
	}

	@Override
	protected void createFilters(Context ctx) {
		MultiEnumerableFilter agents = new MultiEnumerableFilter(ctx,
                ctx.getString(R.string.single_agent_filter_caption),
                Persons.getTeamMembers());
		
		// The attributes come from the agent attribute list, while their values are fetched
		// through the same per-id lookup that the client audits use.
		List<Attribute> attributes = Persons.getAgentsFilterAttributes(); 
		// Sized by the number of attributes in the agent list.
		AttributesExpandableFilterImpl attrValues =
                new AttributesExpandableFilterImpl(ctx, attributes.size()) {
                    @Override
                    public List<AttributeValue> valuesOf(Attribute attribute) {
                        return Persons.getFilterAttributeValuesForAttrID(attribute.id());
                    }
                };
		ExpandableFilter attributeFilter = new ExpandableFilter(ctx.getString(R.string.attribute),
                EnumerablesList.notSpecified(ctx, attributes), attrValues);
		
		addFilter(KEY_AGENTS, agents);
		addFilter(KEY_ATTRIBUTE, attributeFilter);
	}
}
