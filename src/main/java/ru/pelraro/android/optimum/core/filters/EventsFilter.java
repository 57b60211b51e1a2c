/*
 * Extends the event status and date filters with a client choice and a client attribute filter.
 * The client list gets a placeholder person with id 0, named by the collaborator string and put
 * first, so that entry can be chosen alongside real clients. Attribute values expand per attribute
 * through Persons and are cached by attribute id.
 */
package ru.pelraro.android.optimum.core.filters;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class EventsFilter extends EventsForClientFilter {

	public static final String KEY_CLIENT = "key_client";
	public static final String KEY_ATTRIBUTE_VALUE = "key_attribute_value";
	public static final String KEY_AGENT = "key_agent";

	@Override
	public String getSavingKey() {
		return "EventsFilter";
	}
	public EventsFilter(Context context, Bundle b) {
		super(context, b);
	}

	@Override
	protected void createFilters(Context context) {
		super.createFilters(context);
	
		// Client
		List<Person> clientsList = Persons.getClients();
		// The placeholder uses the same string for its full and short name, so it reads the same
		// wherever either name is shown.
		final Person person = Person.createNewClientObject();
		person.setId(0);
		final String name = context.getString(R.string.collaborator);
		person.setFullName(name);
		person.setShortName(name);
		
		// Both branches put the placeholder at index 0. The list returned by getClients is changed
		// in place, which requires it to accept add.
		if(clientsList.size() > 0)
		{
			clientsList.add(0, person);
		} else
		{
			clientsList.add(person);
		}
		
		Filter clientFilter = new EnumerableFilter(
				context.getString(R.string.event_client),
				EnumerablesList.allValues(context, clientsList));
		addFilter(KEY_CLIENT, clientFilter);		
		
		// The attribute filter follows the same pattern as ClientsFilter, but it is stored under
		// KEY_ATTRIBUTE_VALUE.
		List<Attribute> attributes = Persons.getFilterAttributes();
		AttributesExpandableFilterImpl attributeValueCallback = new AttributesExpandableFilterImpl(context, attributes.size()) {

			@Override
			public List<AttributeValue> valuesOf(Attribute attribute) {
				return Persons.getFilterAttributeValuesForAttrID(attribute.id());
			}
			
		};
		
		Filter filter = new ExpandableFilter(context.getString(R.string.attribute), 
				EnumerablesList.notSpecified(context, attributes), attributeValueCallback);
		addFilter(KEY_ATTRIBUTE_VALUE, filter);
	}

}
