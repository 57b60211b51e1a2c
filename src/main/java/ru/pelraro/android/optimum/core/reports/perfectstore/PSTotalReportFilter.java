/*
 * Builds the option set for the perfect store total report as a composite of simple filters, each
 * registered under one of the KEY_ constants. createFilters, reached through init from the
 * constructor, fills the last-visit counts, clients and criteria from persistent data and agent
 * attributes, then adds the yes/no switches. The detailed-clients switch controls whether the
 * detail group, last-visit date and summary filters are enabled. Its listener updates them when it
 * changes, and the end of createFilters applies its starting value once. getSavingKey returns
 * OPTIONS_TOTAL_FILTER as the saving key.
 */
package ru.pelraro.android.optimum.core.reports.perfectstore;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.AttributesExpandableFilterImpl;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.filters.base.EnumerablesList;
import ru.pelraro.android.optimum.core.filters.simple.BooleanFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.core.filters.simple.MultiEnumerableFilter;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PSTotalReportFilter extends CompositeFilter {
	
	private BooleanFilter _detailedClients;
	private ExpandableFilter _clientAttributes;
	private MultiEnumerableFilter _detail;
	private MultiEnumerableFilter _criterias;
	private EnumerableFilter _lastVisits;
	private BooleanFilter _summary;
	private BooleanFilter _percents;
	private BooleanFilter _lastVisitVisible;
	private MultiEnumerableFilter _clients;
	private BooleanFilter _cashbox;
	
	public static final String KEY_CLIENTS = "key_clients";
	public static final String KEY_DETAIL = "key_detail";
	public static final String KEY_CRITERIAS = "key_criterias";
	public static final String KEY_LAST_VISITS = "key_last_visits";
	public static final String KEY_SUMMARY = "key_summary";
	public static final String KEY_PERCENTS = "key_percents";
	public static final String KEY_LAST_VISIT_VISIBLE = "key_last_visit_visible";
	public static final String KEY_DETAILED_CLIENTS = "key_detailed_clients";
	public static final String KEY_CLIENT_ATTRIBUTE = "key_client_attribute";
	public static final String KEY_CASHBOX = "key_cashbox";

	public static final String OPTIONS_TOTAL_FILTER = "PSTotalReportFilter";
	
	/**
	 * Ids of the three detail group choices built in getDetailValues; they become the ids of the
	 * values inside _detail.
	 */
	public static final int DETAIL_SEGMENT = 1;
	public static final int DETAIL_ADDRESS = 2;
	public static final int DETAIL_NODES_COUNT = 3;
	
	/**
	 * Minimal IValue whose id doubles as its displayed name, so a last-visit count of 3 shows as
	 * "3".
	 */
	private class IntegerValue implements IValue {
		protected int id;
		
		public IntegerValue(int id) {
			this.id = id;
		}
		
		@Override
		public int id() {
			return this.id;
		}

		@Override
		public String name() {
			return String.valueOf(id);
		}
		
		@Override
		public String toString() {
			return name();
		}
	}

	/**
	 * Keeps the integer id of a detail group but shows a localized label instead of the number.
	 */
	private class EnumValue extends IntegerValue {
		private String _name;

		public EnumValue(int id, String name) {
			   super(id);
			   _name = name;
			  }

			  @Override
			  public String name() {
			   return _name;
			  }
	}
	
	public PSTotalReportFilter(Context context, Bundle options) {
		init(context, options);
	}
	
	@Override
	protected void createFilters(Context context) {
		// Variants run from 1 to maxVisits-1, and the default index is the last one but never past
		// the fourth: with 10 variants index 3 selects 4, with 2 variants index 1 selects 2, and
		// an empty list gives index -1.
		ArrayList<IntegerValue> values = getLastVisitsVariants();
		int index = values.size() - 1;
		if (index > 3)
			index = 3;
		_lastVisits = new EnumerableFilter(context.getString(R.string.ps_report_filter_last_visits_count), values, index);
		addFilter(KEY_LAST_VISITS, _lastVisits);
		
		// The clients filter is added only when the query returns at least one person, so
		// KEY_CLIENTS may be absent from this composite.
		ArrayList<Person> clients = getClients();
		if (clients.size() > 0) {
			_clients = new MultiEnumerableFilter(context, context.getString(R.string.ps_report_filter_clients), clients);
			addFilter(KEY_CLIENTS, _clients);
		}
		
		List<Attribute> clientAttributes = Persons.getFilterAttributes();
		// The anonymous subclass supplies the values for whichever attribute is chosen, loading
		// them from Persons by that attribute's id.
		AttributesExpandableFilterImpl expFilterLocInfo = new AttributesExpandableFilterImpl(context,
				clientAttributes.size()) {
			@Override
			public List<AttributeValue> valuesOf(Attribute attrID) {
				return Persons.getFilterAttributeValuesForAttrID(attrID.id());
			}
		};

		// The top-level choices are the client filter attributes wrapped by
		// EnumerablesList.notSpecified.
		_clientAttributes = new ExpandableFilter(context.getString(R.string.client_attribute),
				EnumerablesList.notSpecified(context, clientAttributes), expFilterLocInfo);

		addFilter(KEY_CLIENT_ATTRIBUTE, _clientAttributes);
		
		List<AttributeValue> criterias = getCriteriasValues();
		// As with clients, criteria are added only when at least one is visible, and their
		// selection is cleared after registration.
		if (criterias.size() > 0) {
			_criterias = new MultiEnumerableFilter(context, context.getString(R.string.ps_report_filter_criterias), criterias);
			addFilter(KEY_CRITERIAS, _criterias);
			_criterias.clearSelection();
		}
		
		_cashbox = new BooleanFilter(context.getString(R.string.ps_report_filter_cashbox_average), context.getString(R.string.btn_yes), context.getString(R.string.btn_no), true);
		addFilter(KEY_CASHBOX, _cashbox);
		
		_percents = new BooleanFilter(context.getString(R.string.ps_report_filter_percents), context.getString(R.string.btn_yes), context.getString(R.string.btn_no), false);
		addFilter(KEY_PERCENTS, _percents);
		
		// The listener refers to _detail, _lastVisitVisible and _summary, which are assigned only
		// further down, so all three must exist before this switch is toggled.
		_detailedClients = new BooleanFilter(context.getString(R.string.ps_report_filter_detalization), context.getString(R.string.btn_yes), context.getString(R.string.btn_no), false, 
				new BooleanFilter.BooleanFilterListener() {
					@Override
					public void onChecked(boolean value) {
						_detail.setEnabled(value);
						_lastVisitVisible.setEnabled(value);
						_summary.setEnabled(value);
					}
				});
		
		addFilter(KEY_DETAILED_CLIENTS, _detailedClients);
		
		_detail = new MultiEnumerableFilter(context, context.getString(R.string.ps_report_filter_detail_group), getDetailValues(context));
		addFilter(KEY_DETAIL, _detail);
		_detail.clearSelection();
		
		_lastVisitVisible = new BooleanFilter(context.getString(R.string.ps_report_filter_last_visit_date), context.getString(R.string.btn_yes), context.getString(R.string.btn_no), false);
		addFilter(KEY_LAST_VISIT_VISIBLE, _lastVisitVisible);
		
		_summary = new BooleanFilter(context.getString(R.string.ps_report_filter_summary), context.getString(R.string.btn_yes), context.getString(R.string.btn_no), false);
		addFilter(KEY_SUMMARY, _summary);
		
		// The listener handles changes, and this applies the value the switch holds now after all
		// three dependants exist; with the default false they start disabled.
		final boolean enabled = _detailedClients.getValue();
		_detail.setEnabled(enabled);
		_lastVisitVisible.setEnabled(enabled);
		_summary.setEnabled(enabled);
	}
	
	/**
	 * Clients the report can cover, queried through DbOperations for the current agent and today's
	 * date.
	 */
	private ArrayList<Person> getClients() {
		return PersistentFacade
				.getInstance()
				.getCollection(
						Person.class,
						DbOperations.getPSTotalReportClients(
								Persons.getAgentId(), DateUtils.nowDate(), -1));
	} 
	
	private ArrayList<IntegerValue> getLastVisitsVariants() {
		ArrayList<IntegerValue> result = new ArrayList<IntegerValue>();

		// The upper bound is the agent's max-store-visits attribute, read with the
		// days-to-store-data attribute value as the second argument.
		int maxVisits = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_PS_MAX_STORE_VISITS, Persons.getAgentAttributeInteger(Attributes.ID.OFID_DAYS_TO_STORE_DATA));
		
		// The bound is exclusive: maxVisits 5 yields 1 to 4, and maxVisits of 1 or less yields an
		// empty list.
		for (int i = 1; i < maxVisits; ++i)
			result.add(new IntegerValue(i));
		return result;
	}

	private List<? extends IValue> getDetailValues(Context context) {
		ArrayList<EnumValue> list = new ArrayList<EnumValue>();
		list.add(new EnumValue(DETAIL_SEGMENT, context.getString(R.string.ps_report_filter_segment)));
		list.add(new EnumValue(DETAIL_ADDRESS, context.getString(R.string.ps_report_filter_adress)));
		list.add(new EnumValue(DETAIL_NODES_COUNT, context.getString(R.string.ps_report_filter_nodes_count)));
		return list;
	}
	
	/**
	 * Public and static, this returns the values of attribute 16000115, skipping any whose
	 * hide-in-report flag is true; a missing flag counts as visible, and a missing attribute gives
	 * an empty list.
	 */
	public static List<AttributeValue> getCriteriasValues() {
		ArrayList<AttributeValue> values = new ArrayList<AttributeValue>();
		Attribute attr = PersistentFacade.getInstance().get(Attribute.class, 16000115);
		if (attr != null) {
			for (AttributeValue val : attr.values()) {
				AttributeValue disabledVal = val.attributes().getFirstValue(Attributes.ID.ATTR_PS_CRIT_HIDE_IN_REPORT);
				boolean disabled = disabledVal != null ? disabledVal.getBoolean() : false;
				if (!disabled)
					values.add(val);
			}
		}
		return values;
	}
	
	@Override
	public String getSavingKey() {
		return OPTIONS_TOTAL_FILTER;
	}
}
