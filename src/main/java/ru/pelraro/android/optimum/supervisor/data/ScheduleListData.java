/*
 * Holds every team member's schedule for one month and exposes a movable window of days for the
 * supervisor's schedule grid. init loads the day statuses and one schedule per team member for the
 * whole month; selectDay and setDaysInRow then move the window, and dateOf turns each row position
 * into a date. Status edits go straight into the loaded Schedule objects and are remembered in a
 * set of changed schedules, which save writes back and deleteChanges forgets. init must run before
 * the lists are read, and it drops any unsaved edit marks.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.content.Context;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Schedule;
import ru.pelraro.android.optimum.logic.ScheduleManager;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.persistent.mappers.ScheduleMapper;
import ru.pelraro.android.optimum.supervisor.adapter.ScheduleViewItem;
import ru.pelraro.android.optimum.supervisor.filter.ScheduleListFilter;

/**
 * Month schedules of the team members for the schedule grid: a window of days-in-row days starting
 * at the selected day of the month; edits are kept until save().
 */
public class ScheduleListData extends InitableImpl {

	/** Schedule type of the agents' work schedule in DS_Schedule. */
	public static final int SCHEDULE_TYPE = 40000034;
	/** Attribute whose values are the day statuses. */
	public static final int DAY_STATUS_ATTRIBUTE = 254;

	/**
	 * Always on the first day of the shown month, because the constructor and init reset the day
	 * to 1; the from/to period for loading and saving is derived from it.
	 */
	private final Calendar _month = Calendar.getInstance();
	/**
	 * 1-based first shown day, kept by selectDay in 1..(days in month - row length + 1).
	 */
	private int _selectedDay = 1;
	/**
	 * Number of shown days, kept by setDaysInRow in 1..days in month.
	 */
	private int _daysInRow = 1;

	private List<Schedule> _schedules = new ArrayList<Schedule>();
	private List<Schedule.DayStatus> _dayStatuses = new ArrayList<Schedule.DayStatus>();
	/**
	 * Each edited schedule is held once, in order of its first edit, however many of its days were
	 * set; save writes these and nothing else.
	 */
	private final Set<Schedule> _changed = new LinkedHashSet<Schedule>();

	public ScheduleListData() {
		// Until init receives a month, the current month is shown.
		_month.setTime(DateUtils.nowDate());
		_month.set(Calendar.DAY_OF_MONTH, 1);
	}

	@Override
	public void init(Bundle args) {
		if (args != null && args.containsKey(ScheduleListFilter.KEY_MONTH)) {
			long time = args.getLong(ScheduleListFilter.KEY_MONTH);
			// A zero or negative time leaves the month as it was, for instance the current month
			// set by the constructor.
			if (time > 0) {
				_month.setTime(DateUtils.dateOnly(new Date(time)));
				_month.set(Calendar.DAY_OF_MONTH, 1);
			}
		}
		// the window must stay inside the (possibly shorter) new month
		setDaysInRow(_daysInRow);

		_dayStatuses = loadDayStatuses();

		// The period covers the whole month, not only the window: for a 30-day month, to is the
		// end of day from + 29, so moving the window needs no reload.
		Date from = _month.getTime();
		Date to = DateUtils.dateEnd(DateUtils.addDays(from, getDaysInSelectedMonth() - 1));
		List<Schedule> schedules = new ArrayList<Schedule>();
		// One row per team member, in the order Persons returns them.
		for (Person person : Persons.getTeamMembers()) {
			schedules.add(loadSchedule(person, from, to));
		}
		_schedules = schedules;
		// The reload replaces the schedule objects, so edit marks for the old objects are dropped.
		_changed.clear();
	}

	static Schedule loadSchedule(Person person, Date from, Date to) {
		Schedule schedule = PersistentFacade.getInstance().get(Schedule.class,
				new ScheduleMapper.ScheduleID(person.id(), SCHEDULE_TYPE, from, to));
		// A member with no stored schedule gets an empty one, so every team member still has a
		// row, and an edit to it is written on save.
		return schedule != null ? schedule : new Schedule(person);
	}

	static List<Schedule.DayStatus> loadDayStatuses() {
		List<Schedule.DayStatus> statuses = new ArrayList<Schedule.DayStatus>();
		List<AttributeValue> values = PersistentFacade.getInstance().getCollection(AttributeValue.class,
				DbOperations.getAttributeValues(DAY_STATUS_ATTRIBUTE));
		// A null collection yields an empty list; the list order defines the positions that
		// getDayStatusByPosition accepts.
		if (values != null) {
			for (AttributeValue value : values) {
				statuses.add(new Schedule.DayStatus(value.id(), value.name()));
			}
		}
		return statuses;
	}

	/**
	 * Names follow EditMode.values() order, so a spinner position maps back through
	 * getModeByPosition; only SINGLE has a localised string, and other modes show their enum name.
	 */
	static String[] editModeNames(Context context) {
		ScheduleManager.EditMode[] modes = ScheduleManager.EditMode.values();
		String[] names = new String[modes.length];
		for (int i = 0; i < modes.length; i++) {
			switch (modes[i]) {
			case SINGLE:
				names[i] = context.getString(R.string.schedule_mode_single);
				break;
			default:
				names[i] = modes[i].name();
			}
		}
		return names;
	}

	public int getDaysInRow() {
		return _daysInRow;
	}

	public void setDaysInRow(int daysInRow) {
		// Clamped to 1..days in month, then the first day is re-clamped for the new length; for
		// example, 31 in a 28-day month gives 28 and moves the first day to 1.
		_daysInRow = Math.max(1, Math.min(daysInRow, getDaysInSelectedMonth()));
		selectDay(_selectedDay);
	}

	/**
	 * Selects the first shown day (1-based), moved back so that a full row fits in the month.
	 */
	public void selectDay(int day) {
		// Last first day that still fits a full row: 30 days and a row of 7 give 24, so
		// selectDay(27) selects 24 and selectDay(0) selects 1.
		int last = getDaysInSelectedMonth() - _daysInRow + 1;
		_selectedDay = Math.max(1, Math.min(day, last));
	}

	public int getSelectedDay() {
		return _selectedDay;
	}

	public void selectNextDay() {
		selectDay(_selectedDay + 1);
	}

	public void selectPreviousDay() {
		selectDay(_selectedDay - 1);
	}

	public boolean hasNextDay() {
		// True while the last shown day is before the month's end: first day 24, row 7 and 30 days
		// give 30 < 30, which is false.
		return _selectedDay + _daysInRow - 1 < getDaysInSelectedMonth();
	}

	public boolean hasPreviousDay() {
		return _selectedDay > 1;
	}

	public int getDaysInSelectedMonth() {
		return _month.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public int getSelectedYear() {
		return _month.get(Calendar.YEAR);
	}

	/**
	 * Zero-based, as in Calendar.
	 */
	public int getSelectedMonth() {
		return _month.get(Calendar.MONTH);
	}

	public String getInfoStringText() {
		// LLLL is the stand-alone month name, so the text is the month name and the four-digit
		// year in the device locale.
		return new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(_month.getTime());
	}

	public List<Schedule.DayStatus> getAvailableDayStatuses() {
		return _dayStatuses;
	}

	public Schedule.DayStatus getDayStatusByPosition(int position) {
		// Out-of-range positions give null, which setDayStatus rejects.
		return position >= 0 && position < _dayStatuses.size() ? _dayStatuses.get(position) : null;
	}

	public String[] getEditModes(Context context) {
		return editModeNames(context);
	}

	public ScheduleManager.EditMode getModeByPosition(int position) {
		ScheduleManager.EditMode[] modes = ScheduleManager.EditMode.values();
		// Out-of-range positions fall back to SINGLE.
		return position >= 0 && position < modes.length ? modes[position] : ScheduleManager.EditMode.SINGLE;
	}

	/**
	 * Date of a position of the shown row.
	 */
	private Date dateOf(int dayPosition) {
		// Works on a clone so that _month stays on day 1; position 0 is the selected day.
		Calendar c = (Calendar) _month.clone();
		c.set(Calendar.DAY_OF_MONTH, _selectedDay + dayPosition);
		return c.getTime();
	}

	public Schedule.DayStatus getDayStatus(Schedule schedule, int dayPosition) {
		return ScheduleManager.getInstance().getDayStatus(schedule, dateOf(dayPosition));
	}

	/**
	 * Sets the status of the day at the row position; true when the schedule changed.
	 */
	public boolean setDayStatus(Schedule schedule, int dayPosition, Schedule.DayStatus status,
			ScheduleManager.EditMode mode) {
		// Only positions of the shown row are accepted; a null status or a position outside
		// 0..daysInRow-1 changes nothing.
		if (status == null || dayPosition < 0 || dayPosition >= _daysInRow)
			return false;
		Date date = dateOf(dayPosition);
		// Setting the status a day already has is not an edit, so the schedule is not marked
		// changed.
		if (status.equals(schedule.getDayStatus(date)))
			return false;
		schedule.setDayStatus(date, status);
		_changed.add(schedule);
		return true;
	}

	public Integer getColorResourceForDayStatus(Schedule.DayStatus status) {
		// null when the day has no status.
		return status == null ? null : ScheduleColorManager.getDayColor(status);
	}

	public ScheduleViewItem getScheduleViewItem(Schedule schedule) {
		Integer[] colors = new Integer[_daysInRow];
		// One colour per shown position, in row order, with null for days that have no status.
		for (int i = 0; i < _daysInRow; i++) {
			colors[i] = getColorResourceForDayStatus(getDayStatus(schedule, i));
		}
		return new ScheduleViewItem(schedule, colors);
	}

	public List<ScheduleViewItem> getList() {
		List<ScheduleViewItem> items = new ArrayList<ScheduleViewItem>(_schedules.size());
		for (Schedule schedule : _schedules) {
			items.add(getScheduleViewItem(schedule));
		}
		return items;
	}

	/**
	 * Row positions that fall on a Saturday or Sunday.
	 */
	public Set<Integer> getHolidayPositions() {
		Set<Integer> holidays = new HashSet<Integer>();
		Calendar c = Calendar.getInstance();
		// Positions are row indexes, not day numbers: with first day 5, a Saturday on day 6 gives
		// position 1.
		for (int i = 0; i < _daysInRow; i++) {
			c.setTime(dateOf(i));
			int weekDay = c.get(Calendar.DAY_OF_WEEK);
			if (weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY)
				holidays.add(i);
		}
		return holidays;
	}

	public boolean isChanged() {
		return !_changed.isEmpty();
	}

	public boolean save() {
		Date from = _month.getTime();
		// Same month period as init, so each schedule is written under the ID it was read with.
		Date to = DateUtils.dateEnd(DateUtils.addDays(from, getDaysInSelectedMonth() - 1));
		boolean result = true;
		for (Schedule schedule : _changed) {
			// &= does not short-circuit, so every changed schedule is still put after one put
			// fails.
			result &= PersistentFacade.getInstance().put(schedule,
					new ScheduleMapper.ScheduleID(schedule.getPerson().id(), SCHEDULE_TYPE, from, to));
		}
		// The marks are cleared only when every put succeeded; after any failure all schedules
		// stay marked, and the next save writes them all again.
		if (result)
			_changed.clear();
		return result;
	}

	public void deleteChanges() {
		// Only the marks are dropped; statuses already set on the loaded schedules stay in them
		// until the next init reloads the month.
		_changed.clear();
	}
}
