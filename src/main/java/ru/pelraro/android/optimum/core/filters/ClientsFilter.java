/*
 * Builds the client list filter, which holds a single expandable attribute filter under
 * "key_attribute". The top level lists the client filter attributes. Expanding one loads its
 * values through Persons by attribute id, and AttributesExpandableFilterImpl caches them per
 * attribute. The composite saves under "ClientsFilter".
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Persons;

public class ClientsFilter extends CompositeFilter {

	@Override
	public String getSavingKey() {
		return "ClientsFilter";
	}
	public ClientsFilter(Context context, Bundle b) {
		init(context, b);
	}

	@Override
	protected void createFilters(Context context) {
		List<Attribute> attributes = Persons.getFilterAttributes();
		// The cache capacity equals the attribute count, one slot for each attribute that can be
		// expanded.
		AttributesExpandableFilterImpl attributeValueCallback = new AttributesExpandableFilterImpl(context, attributes.size()) {

			@Override
			public List<AttributeValue> valuesOf(Attribute attribute) {
				return Persons.getFilterAttributeValuesForAttrID(attribute.id());
			}
			
		};
		
		Filter filter = new ExpandableFilter(context.getString(R.string.attribute), 
				EnumerablesList.notSpecified(context, attributes), attributeValueCallback);
		addFilter("key_attribute", filter);
	}

}
