/*
 * Builds the message list filter from three parts: a date period, a message type chosen from the
 * values of attribute 253, and a client chosen from Persons.getClients(). The constructor passes
 * the context and bundle to the inherited init, and createFilters registers each part under its
 * own key.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.DatePeriodFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Persons;

public class MessagesFilter extends CompositeFilter {

	public MessagesFilter(Context main, Bundle bundle) {
		init(main, bundle);
	}
	
	@Override
	public String getSavingKey() {
		return "MessagesFilter";
	}
	
	@Override
	protected void createFilters(Context main) {
		// Both ends of the period are seeded with DateUtils.now(), so a new filter starts with a
		// concrete period rather than an empty one.
		addFilter(
				"key_date_period",
				new DatePeriodFilter(
						main.getString(R.string.messages_filter_by_date),
							main.getString(R.string.not_set), DateUtils.now(), DateUtils.now()));
						
		// If attribute 253 is not found, types stays empty and the type filter is built from an
		// empty list.
		Attribute attributeMessages = PersistentFacade.getInstance().get(Attribute.class, 253);
		List<AttributeValue> types = new ArrayList<AttributeValue>();
		if (attributeMessages != null){
			for (AttributeValue type : attributeMessages.values()){
				// Values whose id is -1 are dropped, so of ids -1, 3 and 7 only 3 and 7 become
				// choices.
				if (type.id() != -1){
					types.add(type);
				}
			}
		}
		addFilter("key_type", 
				new EnumerableFilter(main.getString(R.string.messages_filter_by_type),
						EnumerablesList.allValues(main, types)));
		
		
		//Exists "All values" filter
		addFilter("key_client",
				new EnumerableFilter(main.getString(R.string.messages_filter_client), 
						EnumerablesList.allValues(main, Persons.getClients())));
	}
}
