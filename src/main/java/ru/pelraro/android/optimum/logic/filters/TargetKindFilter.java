/*
 * Links a target kind choice to a planning type choice whose options depend on the kind. The
 * object observes the kind filter. On each notification it asks the supplied
 * TargetPlanningTypeValuesFilter for the values that match the chosen kind id. It then loads them
 * into the second filter along with the shared default entry.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TargetKindFilter extends CompositeFilter implements Observer {

	public static class Parameters {
		public String targetKindCaption;
		public String planningTypeCaption;
		public String planningTypeDefValueCaption;
		public ArrayList<EnumerableFilter.Value> kinds;
	}
	
	public interface TargetPlanningTypeValuesFilter {
		List<EnumerableFilter.Value> performFiltration(int targetKind);
	}
	
	private TargetPlanningTypeValuesFilter _filter;
	private final EnumerableFilter.Value _default;

	private static final int KIND_FILTER_INDEX = 0;
	private static final int VALUE_FILTER_INDEX = 1;

	public TargetKindFilter(Parameters params) {
		this(params, null);		
	}
			
	public TargetKindFilter(Parameters params, TargetPlanningTypeValuesFilter filter) {
		_filter = filter;
		
		_default = new EnumerableFilter.Value(-1, params.planningTypeDefValueCaption);
		
		EnumerableFilter typeValueFilter = new EnumerableFilter(params.planningTypeCaption, _default);
		EnumerableFilter typeFilter = new EnumerableFilter(params.targetKindCaption, _default);
		// The observer is registered before the kind content is set, so any notification from
		// setContent already reaches update.
		typeFilter.addObserver(this);
		addFilter(typeFilter);
		addFilter(typeValueFilter);

		typeFilter.setContent(params.kinds, _default);		
	}
	
	public int getKind() {
		return ((EnumerableFilter) getFilterAt(KIND_FILTER_INDEX)).getValue().id();
	}
	
	public int getTypeValue() {
		return ((EnumerableFilter) getFilterAt(VALUE_FILTER_INDEX)).getValue().id();
	}

	@Override
	public void update(Observable observable, Object data) {
		EnumerableFilter valueFilter = ((EnumerableFilter)getFilterAt(VALUE_FILTER_INDEX));

		// When the notification carries no Value, values stays null, and the planning type filter
		// gets null content with the default entry.
		List<EnumerableFilter.Value> values = null;
		
		if(data instanceof EnumerableFilter.Value)
		{
			EnumerableFilter.Value enumValue = (EnumerableFilter.Value)data;
			values = _filter.performFiltration(enumValue.id());
		}
		
		valueFilter.setContent(
				values, 
				_default);
	}

	@Override
	public boolean loadState(StringBuilder sb) {
		EnumerableFilter typeFilter = (EnumerableFilter)getFilterAt(KIND_FILTER_INDEX);
		EnumerableFilter typeValueFilter = (EnumerableFilter)getFilterAt(VALUE_FILTER_INDEX);
		// The kind is loaded before the planning type, because the planning type options depend on
		// it. The planning type is loaded only if the kind succeeded; otherwise the result is
		// false.
		return typeFilter.loadState(sb) ? typeValueFilter.loadState(sb) : false; 
	}
	
	@Override
	public String toString() {
		// Joins the two selections as the kind, a spaced colon, then the planning type.
		String title = getFilterAt(KIND_FILTER_INDEX).getValue().toString();
		String value = getFilterAt(VALUE_FILTER_INDEX).getValue().toString();
		return title + " : " + value;
	}
	
}
