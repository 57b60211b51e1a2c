/*
 * Builds the filter panel for the targets list as an ordered stack of child filters and reads the
 * user's choices back out by position. The constructor adds the client, active-date and route-date
 * filters first. It then adds either one combined kind filter, whose second list depends on the
 * chosen kind, or separate kind and planning-type filters, and finally the state filter. The
 * combined filter takes a single slot, so every getter and setter past index 2 checks the same
 * application-wide mode flag to pick its index, and that flag must not change after construction.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.targets.Target;

public class TargetsListFilter extends CompositeFilter {
	/**
	 * Captions and value sources for the constructor; in the combined mode targetKinds,
	 * planningTypeValues and templates must all be non-null because their lengths and sizes are
	 * read.
	 */
	public static class Parameters {
		public String clientCaption;
		public String targetDateCaption;
		public String routeDateCaption;
		public String targetKindCaption;
		public String planningTypeCaption;
		public String targetStateCaption;
		
		public List<? extends IValue> clientValues;
		public String clientDefValueCaption;

		public String[] targetKinds;
		public List<? extends IValue> planningTypeValues;
		public String planningTypeDefValueCaption;
		
		public TargetKindFilter.Parameters kindFilter;
		public ArrayList<Target> templates;
		
		public String [] targetStates;
	}
	
	/**
	 * Positions in the child list, matching addFilter order in the separate mode; in the combined
	 * mode index 3 holds the kind filter, index 4 holds the state filter, and index 5 does not
	 * exist.
	 */
	private static final int CLIENT_FILTER = 0;
	private static final int ACTIVE_DATE_FILTER = 1;
	private static final int ROUTE_DATE_FILTER = 2;
	private static final int TARGET_KIND = 3;
	private static final int TARGET_PLANING_TYPE = 4;
	private static final int TARGET_STATE = 5;

	/**
	 * The order of the addFilter calls fixes the indices above. The client default entry uses id
	 * -1, the same value getCurrentClientId returns when nothing is chosen. The active date starts
	 * at today, while the route date starts empty.
	 */
	public TargetsListFilter(Parameters params) {
		
		// Список клиентов
		addFilter(new EnumerableFilter(params.clientCaption, params.clientValues, new EnumerableFilter.Value(-1, params.clientDefValueCaption)));
		
		// Дата активна с...
		addFilter(new DateFilter(params.targetDateCaption, DateUtil.nowDate(), true));
		
		// Маршрут за дату... 
		addFilter(new DateFilter(params.routeDateCaption, null));
		
		if(isHenkel()) {
			TargetKindFilter.Parameters targetKindParameters = new TargetKindFilter.Parameters(); 
			{
				targetKindParameters.targetKindCaption = params.targetKindCaption;
				targetKindParameters.planningTypeCaption =  params.planningTypeCaption;
				targetKindParameters.planningTypeDefValueCaption = params.planningTypeDefValueCaption;
				
				// Kind ids are the array position plus one, e.g. targetKinds {"A","B"} gives ids 1
				// and 2; the switch below ties id 1 to planning types and id 2 to templates, so
				// the array order must follow that.
				ArrayList<EnumerableFilter.Value> kinds = new ArrayList<EnumerableFilter.Value>(params.targetKinds.length);
				for(int i = 0; i < params.targetKinds.length; i++) {
					kinds.add(new EnumerableFilter.Value(i+1, params.targetKinds[i]));
				}
				
				targetKindParameters.kinds = kinds;
			}
			// Both lists are converted once here and captured by the anonymous callback, so later
			// changes to params.planningTypeValues or params.templates do not reach it.
			final ArrayList<EnumerableFilter.Value> typeValues = getPlanningTypeValuesList(params.planningTypeValues);
			final ArrayList<EnumerableFilter.Value> templateValues = getTemplatesList(params.templates);
			
			TargetKindFilter.TargetPlanningTypeValuesFilter typeFilter = new TargetKindFilter.TargetPlanningTypeValuesFilter() {
				@Override
				public List<EnumerableFilter.Value> performFiltration(int kindID) {
					List<EnumerableFilter.Value> valueList = null;
					// Any kind id other than 1 or 2 yields null, so that kind offers no second
					// list.
					switch(kindID) {		
					case 1: // типы планирования
						valueList = typeValues;
						break;
					case 2: // шаблоны
						valueList = templateValues;
						break;
					}
					return valueList;
				}};
			
			
			addFilter(new TargetKindFilter(targetKindParameters, typeFilter));
		} else {
			// Тип цели
			addFilter(new EnumerableFilter(params.targetKindCaption, params.targetKinds));
			// Тип планирования
			addFilter(new EnumerableFilter(params.planningTypeCaption, params.planningTypeValues, new EnumerableFilter.Value(-1, params.planningTypeDefValueCaption)));
		}
		
		// Статус
		addFilter(new EnumerableFilter(params.targetStateCaption, params.targetStates));
		
	}

	/**
	 * Converts each IValue into an EnumerableFilter.Value with the same id and name, keeping the
	 * order; a null list throws on size().
	 */
	private ArrayList<EnumerableFilter.Value> getPlanningTypeValuesList(List<? extends IValue> planningTypeValues) {
		ArrayList<EnumerableFilter.Value> valuesList = new ArrayList<EnumerableFilter.Value>(planningTypeValues.size());
		for(int i = 0; i < planningTypeValues.size(); i++) {
			valuesList.add(new EnumerableFilter.Value(planningTypeValues.get(i).id(), planningTypeValues.get(i).name()));
		}
		return valuesList;
	}

	/**
	 * Same conversion for templates, taking each target's id and name.
	 */
	private ArrayList<EnumerableFilter.Value> getTemplatesList(ArrayList<Target> templates) {
		ArrayList<EnumerableFilter.Value> valuesList = new ArrayList<EnumerableFilter.Value>(templates.size());
		for(int i = 0; i < templates.size(); i++) {
			valuesList.add(new EnumerableFilter.Value(templates.get(i).id(), templates.get(i).name()));
		}
		return valuesList;
	}

	public int getCurrentClientId() {
		IValue clientValue = ((EnumerableFilter) getFilterAt(CLIENT_FILTER)).getValue();
		return clientValue == null ? -1 : clientValue.id();
	}

	/**
	 * In the combined mode the value comes from the kind filter's second list; otherwise it is
	 * read from index 4, giving -1 when nothing is selected.
	 */
	public int getCurrentTargetTypeId() {
		int resultID;
		if(isHenkel()) {
			resultID = getTargetKindFilter().getTypeValue();
		} else {
			IValue typeValue = ((EnumerableFilter) getFilterAt(TARGET_PLANING_TYPE)).getValue();
			resultID = typeValue == null ? -1 : typeValue.id();
		}
		return resultID;
	}

	public Date getCurrentActiveDate() {
		DateFilter dtFilter = (DateFilter) getFilterAt(ACTIVE_DATE_FILTER);
		return dtFilter.getValue();
	}
	
	public Date getCurrentRouteDate() {
		DateFilter dtFilter = (DateFilter) getFilterAt(ROUTE_DATE_FILTER);
		return dtFilter.getValue();
	}

	/**
	 * Gives 0, not -1, when the separate kind filter has no selection.
	 */
	public int getCurrentTargetKind() {
		int targetKindId = 0;
		
		if(isHenkel()) {
			targetKindId = getTargetKindFilter().getKind();		
		} else {
			IValue targetKindValue = ((EnumerableFilter) getFilterAt(TARGET_KIND)).getValue();
			if(targetKindValue != null) {
				targetKindId = targetKindValue.id();
			}
		}
		return targetKindId;
	}

	private TargetKindFilter getTargetKindFilter() {
		return (TargetKindFilter) getFilterAt(TARGET_KIND);
	}

	/**
	 * In the combined mode the state filter sits at index 4, hence TARGET_PLANING_TYPE; 0 is
	 * returned when no state is chosen.
	 */
	public int getCurrentTargetState() {
		IValue targetStateValue = isHenkel() ? ((EnumerableFilter) getFilterAt(TARGET_PLANING_TYPE)).getValue() : 
							((EnumerableFilter) getFilterAt(TARGET_STATE)).getValue();
		return targetStateValue == null ? 0 :  targetStateValue.id();
	}

	public void setCurrentActiveDate(Date activeDate) {
		DateFilter dtFilter = (DateFilter) getFilterAt(ACTIVE_DATE_FILTER);
		dtFilter.setValue(activeDate);
	}

	public void setCurrentTargetState(int targetStateId) {
		// для Henkel тип цели и тип планирования объединены в один фильтр, статус смещается на позицию выше
		int index = isHenkel() ? TARGET_PLANING_TYPE : TARGET_STATE;
		((EnumerableFilter) getFilterAt(index)).setValue(targetStateId);
	}

	private boolean isHenkel() {
		return OptimumApplication.app().isHenkel();
	}

	public void setRouteDateFilter(Date date) {
		((DateFilter) getFilterAt(ROUTE_DATE_FILTER)).setValue(date);
	}

	/**
	 * Compares the route date now set with the one in the value list, which is the inherited
	 * _values if set, otherwise a fresh getValue(). Both null gives false, exactly one null gives
	 * true, otherwise the result is true when the dates differ.
	 */
	public boolean isRoutesFilterChanged() {
		boolean ret = false;
		
		// The previous route date is read at position 1 when the client filter is empty and at
		// position 2 otherwise, so the value list is taken to have no entry for an empty client
		// filter.
		int index = ((EnumerableFilter) getFilterAt(CLIENT_FILTER)).isEmpty() ? 1 : 2;
		ArrayList<Object> values = _values == null ? getValue() : _values;
		Date previousDate = (Date)values.get(index);
		Date nowDate = getCurrentRouteDate();
		if (nowDate != null) {
			ret = !(nowDate.equals(previousDate));
		} else {
			if (previousDate != null) {
				ret = !(previousDate.equals(nowDate));
			}
		}
		
		return ret;
	}
}
