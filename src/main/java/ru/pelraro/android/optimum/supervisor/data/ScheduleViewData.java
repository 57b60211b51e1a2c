/*
 * Loads one person's schedule for one month and serves it to the schedule calendar. init reads the
 * person from its arguments and, unless the calendar already chose a month, the year and month
 * too; it then loads the day statuses and the schedule through ScheduleListData's loaders.
 * setDayStatus writes the whole schedule back at once under the month's period, and isChanged
 * reports whether any such write succeeded.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Schedule;
import ru.pelraro.android.optimum.logic.ScheduleManager;
import ru.pelraro.android.optimum.logic.persistent.mappers.ScheduleMapper;
import ru.pelraro.android.optimum.supervisor.filter.ScheduleViewFilter;

/**
 * Month schedule of one person for the schedule calendar. A day edit is saved at once; isChanged
 * tells the list screen to reload.
 */
public class ScheduleViewData extends InitableImpl {

	/**
	 * Always on the first day of the shown month; getFrom and getTo derive the load and save
	 * period from it.
	 */
	private final Calendar _month = Calendar.getInstance();
	/** The month was chosen in the calendar, so the month passed in the arguments no longer applies. */
	private boolean _monthChosen = false;
	private boolean _changed = false;

	private Person _client = Person.Null;
	private Schedule _schedule;
	private List<Schedule.DayStatus> _dayStatuses = new ArrayList<Schedule.DayStatus>();

	public ScheduleViewData() {
		_month.setTime(DateUtils.nowDate());
		_month.set(Calendar.DAY_OF_MONTH, 1);
	}

	@Override
	public void init(Bundle args) {
		int personId = -1;
		if (args != null) {
			personId = args.getInt(ScheduleViewFilter.KEY_CLIENT, -1);
			// The month from the arguments is zero-based, as Calendar.set expects; once
			// setYearAndMonth has run, later init calls keep the chosen month.
			if (!_monthChosen && args.containsKey("argument_year") && args.containsKey("argument_month"))
				_month.set(args.getInt("argument_year"), args.getInt("argument_month"), 1);
		}

		// No person id, or an unknown one, leaves the client as Person.Null and the schedule null,
		// so setDayStatus then does nothing.
		Person client = personId != -1 ? Persons.getClient(personId) : null;
		_client = client != null ? client : Person.Null;
		_dayStatuses = ScheduleListData.loadDayStatuses();
		_schedule = client != null
				? ScheduleListData.loadSchedule(client, getFrom(), getTo())
				: null;
	}

	private Date getFrom() {
		return _month.getTime();
	}

	private Date getTo() {
		// End of the last day of the month, for example day 30 for a 30-day month.
		return DateUtils.dateEnd(DateUtils.addDays(_month.getTime(),
				_month.getActualMaximum(Calendar.DAY_OF_MONTH) - 1));
	}

	public Person getClient() {
		return _client;
	}

	public void setYearAndMonth(Date date) {
		// Only the month changes here; its schedule is loaded by the next init.
		_month.setTime(DateUtils.dateOnly(date));
		_month.set(Calendar.DAY_OF_MONTH, 1);
		_monthChosen = true;
	}

	public List<Schedule.DayStatus> getAvailableDayStatuses() {
		return _dayStatuses;
	}

	public String[] getEditModes(Context context) {
		return ScheduleListData.editModeNames(context);
	}

	/**
	 * Sets the status chosen by position on the selected day and saves the schedule.
	 */
	public void setDayStatus(DatePeriod date, int statusPosition, int modePosition) {
		// Ignored when there is no schedule, no start date, or a status position outside the
		// loaded list.
		if (_schedule == null || date == null || date.getStart() == null
				|| statusPosition < 0 || statusPosition >= _dayStatuses.size())
			return;
		Schedule.DayStatus status = _dayStatuses.get(statusPosition);
		// Choosing the day's current status writes nothing.
		if (status.equals(_schedule.getDayStatus(date.getStart())))
			return;
		_schedule.setDayStatus(date.getStart(), status);
		// Each edit stores the whole schedule for the month period; |= keeps the flag true once
		// any put has succeeded, and a failed put does not set it.
		_changed |= PersistentFacade.getInstance().put(_schedule,
				new ScheduleMapper.ScheduleID(_client.id(), ScheduleListData.SCHEDULE_TYPE, getFrom(), getTo()));
	}

	public Integer getColorResourceForDate(Date date) {
		Schedule.DayStatus status = ScheduleManager.getInstance().getDayStatus(_schedule, date);
		// null when the date has no status.
		return status == null ? null : ScheduleColorManager.getDayColor(status);
	}

	public boolean isChanged() {
		return _changed;
	}
}
