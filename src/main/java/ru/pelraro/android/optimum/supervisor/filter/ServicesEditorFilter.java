/*
 * Builds a single client filter for the services editor, listing all clients from Persons under a
 * public key.
 */
package ru.pelraro.android.optimum.supervisor.filter;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class ServicesEditorFilter extends CompositeFilter {
	/**
	 * The public key under which the client filter is registered.
	 */
	public static final String KEY_CLIENT = "key_client";
	
	public ServicesEditorFilter(Context ctx, Bundle args) {
		super();
		init(ctx, args);
	}

	@Override
	protected void createFilters(Context ctx) {
		// Captions come from the application object, while ctx is passed to allValues.
		OptimumApplication app = OptimumApplication.app();
		
		// The clients are read once, when the filters are created.
		ArrayList<Person> clients = Persons.getClients();
		EnumerableFilter entityFilter = new EnumerableFilter(app.getString(R.string.event_client),
                EnumerablesList.allValues(ctx, clients));
		
		addFilter(KEY_CLIENT, entityFilter);
	}
}
