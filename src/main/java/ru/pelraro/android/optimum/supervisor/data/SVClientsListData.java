/*
 * Supplies the supervisor's client list, filtered by team members and an optional attribute value
 * taken from the arguments. A missing attribute passes -1 for both the type and the value.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.data.ClientsListData;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class SVClientsListData extends ClientsListData {

	@Override
	protected ArrayList<Person> getPersonsList(Bundle args) {
		
		ExpandableFilter.Value mainAType = (ExpandableFilter.Value) args.getSerializable("key_attribute");
		int atypeId = (mainAType == null) ? -1 : mainAType.firstId();
		int valueId = (mainAType == null) ? -1 : mainAType.secondId();
		return Persons.getClients(args.getIntegerArrayList("key_team"), atypeId, valueId);
	}
	
	@Override
	public boolean isGPSFixCommandEnabled(Person p) {
		return false;
	}
}
