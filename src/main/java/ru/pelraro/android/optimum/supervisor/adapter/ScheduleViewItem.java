/*
 * Wraps a Schedule together with an array of color resource ids, one per day, for one row of the
 * schedule screen, and exposes the schedule's person to search. The color array is held by
 * reference, so setDayColor writes into the array the caller passed. A null entry is drawn in the
 * default white by ScheduleListAdapter.
 */
package ru.pelraro.android.optimum.supervisor.adapter;

import java.util.Locale;

import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Schedule;
import ru.pelraro.android.optimum.logic.common.ISearchable;

/**
 * 
 * Фиктивный объект для отображения расписания на странице расписания.
 * 
 * @see {@link Schedule}, {@link ScheduleListAdapter}
 */
public class ScheduleViewItem implements ISearchable {
	private Integer _dayColors[];
	private Schedule _schedule;
	
	public ScheduleViewItem(Schedule schedule, Integer dayColors[]) {
		_schedule = schedule;
		_dayColors = dayColors;
	}
	
	public Schedule getSchedule() {
		return _schedule;
	}
	
	public Person getPerson() {
		return _schedule.getPerson();
	}
	
	public void setDayColors(Integer dayColors[]) {
		_dayColors = dayColors;
	}
	
	public Integer[] getDayColors() {
		return _dayColors;
	}
	
	public void setDayColor(int day, Integer color) {
		// Out-of-range days are ignored instead of throwing.
		if (day >= 0 && day < _dayColors.length) {
			_dayColors[day] = color;
		}
	}
	
	@Override
    public int searchId() {
        return getPerson().id();
    }

    @Override
    public String searchName() {
        return getPerson().name();
    }

    @Override
    public String searchComment() {
        return getPerson().getAddress();
    }
    
    @Override
    public String getSearchData() {
        // The search text is the address followed by the name, lower-cased with the default
        // locale; for example, address "A" and name "B" give "a b".
        Locale locale = Locale.getDefault();
    	return searchComment().toLowerCase(locale) + " " + searchName().toLowerCase(locale);
    }
}
