/*
 * Loads the validity period for a person from DS_FacesAttributes and reports whether it is active,
 * expired or not yet started. The stored end date is moved earlier by a static number of defer
 * days, 30 unless changed.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;

@PersistentObject(table = "DS_FacesAttributes")
public final class TobacoLicense {

	public final static class ID{
		private final int _fId;
		private static int id = 0;
		public static void setId(int newValue) {
			id = newValue;
		}
		private ID(int fId){_fId = fId;}
		/**
		 * Returns the class-wide id set by setId, not a per-instance value.
		 */
		public int id(){return id;}
		public int fid(){return _fId;}
	}
	
	@DatabaseField(name = "StartDate")
	private Date _startDate = _endDate = DateUtils.nowDate();
	private Date _endDate;
	
	private static int deferDays = 30; 
	
	@PersistentObjectMethod(column = "EndDate",type = Date.class)
	private void setEndDate(Date date){
		// For example, with deferDays 30 a stored end of day 100 becomes day 70; zero keeps the
		// stored date.
		_endDate = deferDays!=0?DateUtils.addDays(date, -deferDays):date;
	}

	public enum State{
		Active, Expired, NotStarted
	}

	public static TobacoLicense create(Person owner){
		// Nothing is loaded while the static id is still 0, so callers get null until setId is
		// called.
		if (ID.id != 0){
			return PersistentFacade.getInstance().get(TobacoLicense.class,
					new ID(owner.id()));
		}
		return null;
	}
	
	public static void setDeferDays(int value){
		deferDays = value;
	}
	
	
	public State state(){
		Date todayDate = DateUtils.nowDate();		
		boolean todayIsBeforeStartDate 	= todayDate.before(_startDate);
		boolean todayIsAfterDeferDate	= todayDate.after(_endDate);
		
		// Before the start date gives NotStarted, after the deferred end gives Expired, and
		// anything in between, including the boundary instants, gives Active.
		return !(todayIsBeforeStartDate ||todayIsAfterDeferDate)?State.Active:
				todayIsBeforeStartDate?State.NotStarted:State.Expired;
	}
	
	@Override
	public String toString() {		
		return "ClientLicense [StartDate: " + ToString.dateTime(_startDate) +
				" EndDate: " + ToString.dateTime(_endDate)+"]";
	}
}
