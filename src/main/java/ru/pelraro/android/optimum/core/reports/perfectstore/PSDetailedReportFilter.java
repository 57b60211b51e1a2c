/*
 * Sets up the filter for the detailed report: a choice of how many last visits to show, a client
 * picker and, when criteria exist, a multi-choice criteria list. These are stored under the bundle
 * keys PSDetailedReportData.update reads. The visit choices run from 1 to one less than an agent
 * attribute.
 */
package ru.pelraro.android.optimum.core.reports.perfectstore;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.core.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PSDetailedReportFilter extends CompositeFilter {
	public static final String OPTIONS_DETAILED_FILTER = "PSDetailedReportFilter";
	
	private EnumerableFilter _lastVisits;
	private EnumerableFilter _clients;
	private MultiEnumerableFilter _criterias; 

	public PSDetailedReportFilter(Context context, Bundle savedState) {
		super();
		init(context, savedState);
	}
	
	@Override
	protected void createFilters(Context context) {
		ArrayList<IntegerValue> lastVisits = getLastVisitsVariants();
		// Selects the fourth option (value 4) when there are at least four options, otherwise the
		// last one. An empty list gives -1.
		final int selectedLastVisitsIndex = Math.min(3, lastVisits.size() - 1);
		
		_lastVisits = new EnumerableFilter(context.getString(R.string.ps_report_filter_last_visits_count), lastVisits, 
								  		   selectedLastVisitsIndex);		
		addFilter("key_last_visits", _lastVisits);
		
		ArrayList<Person> clients = getClients();
		// Clients are wrapped with EnumerablesList.notSpecified before being offered as choices.
		_clients = new EnumerableFilter(context.getString(R.string.ps_report_filter_clients), EnumerablesList.notSpecified(context, clients));
		addFilter("key_clients", _clients);
		
		List<AttributeValue> attributes = PSTotalReportFilter.getCriteriasValues();		
		// The criteria filter is added only when criteria values exist. It starts with nothing
		// selected.
		if (attributes.size() > 0) {
			_criterias = new MultiEnumerableFilter(context, 
					context.getString(R.string.ps_report_filter_criterias), 
					attributes);
			
			addFilter("key_criterias", _criterias);
			_criterias.clearSelection();
		}
	}
	
	private ArrayList<Person> getClients() {
		return PersistentFacade.getInstance().getCollection(Person.class, 
				DbOperations.getPSTotalReportClients(Persons.getAgentId(), DateUtils.nowDate(), -1));
	}
	
	private ArrayList<IntegerValue> getLastVisitsVariants() {
		ArrayList<IntegerValue> result = new ArrayList<IntegerValue>();
		// Reads ATTR_PS_MAX_STORE_VISITS, passing the OFID_DAYS_TO_STORE_DATA agent attribute as
		// the second argument.
		int psCount = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PS_MAX_STORE_VISITS, 
													   Persons.getAgentAttributeInteger(Attributes.ID.OFID_DAYS_TO_STORE_DATA));
		
		// Example: psCount 5 gives the options 1, 2, 3 and 4. A psCount of 1 or less gives none.
		for (int i = 1; i < psCount; ++i) {
			result.add(new IntegerValue(i));
		}
		
		return result;
	}
	
	@Override
	public String getSavingKey() {
		return OPTIONS_DETAILED_FILTER;
	}

	/**
	 * An option whose id and displayed name are the same integer.
	 */
	private class IntegerValue implements IValue {
		protected int id;
		
		public IntegerValue(int value) {
			id = value;
		}
		
		@Override
		public int id() {
			return id;
		}

		@Override
		public String name() {
			return String.valueOf(id);
		}
		
		@Override
		public String toString() {
			return this.name();
		}
	}
}
