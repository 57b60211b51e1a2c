/*
 * Composite filter over worker, status, date-from, date-to and type child filters, each found by a
 * fixed index constant. It observes both date filters and, when the start date would fall after
 * the end date, moves the other date to the changed one so the range stays ordered.
 */
package ru.pelraro.android.optimum.core.filters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableValue;
import ru.pelraro.android.optimum.logic.filters.EnumerablesList;

public class EducListFilter extends CompositeFilter implements Observer{

	public static class Parameters{
		public EnumerableValue defaultValueWorker;
		public String captionWorkers;
		public String dateFromCaption;
		public String dateToCaption;
		public String statusCaption;
		public String typeCaption;
		public ArrayList<EnumerableValue> workers;
		public ArrayList<EnumerableValue> typeValues;
		public ArrayList<EnumerableValue> statusValues;
	}
		
	/**
	 * These indices must match the order of the addFilter calls in the constructor.
	 */
	private final static int PERSON_FILTER = 0;
	private final static int STATUS_FILTER = 1;
	private final static int DATE_FROM_FILTER = 2;
	private final static int DATE_TO_FILTER = 3;
	private final static int TYPE_FILTER = 4;
	
	public EducListFilter(Parameters p) {
		// Both dates start at today.
		DateFilter dateFilterFrom = new DateFilter(p.dateFromCaption, DateUtils.nowDate(), true);
		DateFilter dateFilterTo = new DateFilter(p.dateToCaption, DateUtils.nowDate(), true);
		
		addFilter(new EnumerableFilter(p.captionWorkers,
				new EnumerablesList(p.defaultValueWorker, p.workers),
				true));
		addFilter(new EnumerableFilter(p.statusCaption, p.statusValues, true));
		addFilter(dateFilterFrom);
		addFilter(dateFilterTo);
		addFilter(new EnumerableFilter(p.typeCaption, p.typeValues, true));
		
		// Observers are registered after construction, so the initial values never trigger update.
		dateFilterFrom.addObserver(this);
		dateFilterTo.addObserver(this);
	}
	
	public Date getDateFrom(){
		return ((DateFilter)getFilterAt(DATE_FROM_FILTER)).getValue();	
	}
	
	public Date getDateTo(){
		return ((DateFilter)getFilterAt(DATE_TO_FILTER)).getValue();	
	}
	
	public int getStatus(){
		IValue value = ((EnumerableFilter)getFilterAt(STATUS_FILTER)).getValue();
		// Returns -1 when no status is selected.
		return value == null ? -1 : value.id();	
	}
	
	public int getType(){
		IValue value = ((EnumerableFilter)getFilterAt(TYPE_FILTER)).getValue();
		return value == null ? -1 : value.id();	
	}
	
	/**
	 * Sets To first. If the old From was after the new date, update pulls From to that date, and
	 * the second call then sets the same date again.
	 */
	public void setCurrentDate(Date date){
		((DateFilter)getFilterAt(DATE_TO_FILTER)).setValue(date);
		((DateFilter)getFilterAt(DATE_FROM_FILTER)).setValue(date);
	}
	
	public final int getWorkerId(){
		EnumerableFilter filter = ((EnumerableFilter)getFilterAt(PERSON_FILTER));
		IValue value = filter.getValue();
		return value == null ? -1 : value.id();
	}
	
	/**
	 * Resets the selection to the default before removing, so the removed worker cannot stay
	 * selected; removal is found by id in the filter's own list.
	 */
	public final void deleteWorker(int fid){
		EnumerableFilter	workerFilter = ((EnumerableFilter)getFilterAt(PERSON_FILTER));
		workerFilter.setDefault(); 
		List<IValue> workers = workerFilter.getValues();
		final int index = CollectionUtil.indexOf(workers, fid);
		workers.remove(index);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		if(observable instanceof DateFilter){
			DateFilter dateFilterFrom = (DateFilter)getFilterAt(DATE_FROM_FILTER);
			DateFilter dateFilterTo = (DateFilter)getFilterAt(DATE_TO_FILTER);
			
			Date dateStart = dateFilterFrom.getValue();
			Date dateEnd = dateFilterTo.getValue();

			 // Example: with From on the 10th and To on the 5th, setting From to the 12th moves To
			 // to the 12th, and setting To to the 8th while From is the 10th moves From to the
			 // 8th.
			 if(dateStart != null && dateEnd != null
					 && dateStart.after(dateEnd)){
				 
				 (observable == dateFilterFrom ? dateFilterTo : dateFilterFrom).setValue(((DateFilter)observable).getValue());
			 }
		}
	}

}
