/*
 * Extends the route list load by collecting the client of each listed item, in list order, and
 * passing them to a new CoordinateMapper once the parent init has run.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.RouteItem;
import ru.pelraro.android.optimum.logic.persistent.mappers.CoordinateMapper;

public class RoutesListMapData extends RoutesListData{
	@Override
	public void init(Bundle arguments){
		super.init(arguments);
		
		List<Person> clients = new ArrayList<Person>();		
		for(RouteItem item : getList()){
			clients.add(item.client());
		}
		new CoordinateMapper(clients); 

	}
}
