/*
 * Pairs a date filter with a visit status choice and turns the chosen status id into a predicate
 * over visits.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.Date;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.logic.Visit;

public class RoutesFilter extends CompositeFilter
{   
	public static class Parameters
	{
		private String[] _filterStatuses;
		private String _status;
		private String _date;

		public final String[] getFilterStatuses()
		{
			return _filterStatuses;
		}
		
		public final void setFilterStatuses(String[] filterStatuses)
		{
			_filterStatuses = filterStatuses;
		}

		public final String getStatus()
		{
			return _status;
		}

		public final void setStatus(String status)
		{
			_status = status;
		}

		public final String getDate()
		{
			return _date;
		}

		/**
		 * Returns the date it has just stored.
		 */
		public final String setDate(String date)
		{
			_date = date;
			return _date;
		}
	}
	public RoutesFilter(Parameters parametr){
	    // The date sub-filter is added first and the status sub-filter second, matching the
	    // indices 0 and 1 used by the getters.
	    addFilter(new DateFilter(parametr.getDate()));
        addFilter(new EnumerableFilter(parametr.getStatus(), parametr.getFilterStatuses()));
 	}
	
    public Date getDate()
    {
        return ((DateFilter) getFilterAt(0)).getValue();
    }

    /**
     * The chosen value's id is used as a Status position: 0 is Any, 1 is Visited and 2 is
     * NotVisited; any other id gives null.
     */
    public Status getVisitStatus()
    {
        return Status.valueOf(((EnumerableFilter) getFilterAt(1)).getValue().id());
    }
    
    /**
     * A null visit counts as not visited, so Visited and NotVisited split on null, and Any accepts
     * both.
     */
    public enum Status implements IPredicate<Visit> {
    	Any {
			@Override
			public boolean match(Visit visit) {
				return true;
			}
		},
    	Visited {
			@Override
			public boolean match(Visit visit) {
				return visit != null;
			}
		},
		NotVisited {
			@Override
			public boolean match(Visit visit) {
				return visit == null;
			}
		};
		
		static Status valueOf(int type) {
			return type >= 0 && type < values().length ? 
					values()[type] : null;
		}	
    }
}
