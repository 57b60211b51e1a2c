/*
 * Reports when the last successful sync happened and whether it is older than the hour limit set
 * on the dashboard card. init reads the stored sync time in milliseconds and the limit. getDate
 * formats the time relative to now, and isOverdue compares the elapsed whole hours with the limit.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;
import android.text.format.DateUtils;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;

public class SyncWidgetData extends InitableImpl {
	public static final String KEY_DIFF_IN_HOURS = "diff_in_hours";
	
	private long _time = 0;
	private int _maxDiffInHours;

	@Override
	public void init(Bundle args) {
		String syncDate = Options.getInstance().get("LastSuccessfulSync", "0");
		try {
			// A missing option yields the default "0", and an unparsable value is ignored; either
			// way _time stays 0, so getDate returns "-".
			_time = Long.parseLong(syncDate);
		} catch (NumberFormatException e) {
			// некорректное значение: считаем, что синхронизации не было
		}

		DashboardCardPrefs prefs = new DashboardCardPrefs(5001);
		_maxDiffInHours = prefs.getInt(KEY_DIFF_IN_HOURS);
	}

	public String getDate() {
		if (_time > 0) {
			long now = System.currentTimeMillis();
			// Spans are reported no finer than minutes.
			return DateUtils.getRelativeTimeSpanString(_time, now, DateUtils.MINUTE_IN_MILLIS).toString();
		} else {
			return "-";
		}
	}

	public boolean isOverdue() {
		if (_maxDiffInHours > 0) {
			// Elapsed hours are truncated: 5 h 59 min counts as 5, so with a limit of 5 the sync
			// becomes overdue only from 6 hours. A limit of 0 or less turns the check off.
			return ((ru.pelraro.android.optimum.common.util.DateUtils.now().getTime() - _time) / 1000 / 60 / 60) > _maxDiffInHours;
		} else {
			return false;
		}
	}
}
