/*
 * Builds a daily sales line for a dashboard chart card. init takes the period from the card
 * preferences and loads the sales rows for it. When the stored period is -1, it uses the first day
 * of the current month up to DateUtils.nowDate() instead. The rows are folded into one Entry per
 * distinct day, with refunds subtracted. _graphDates holds the days in first-seen order, and the
 * entry at the same index holds that day's total, so each entry's x value indexes into
 * getGraphDates.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class SalesChartWidgetData extends InitableImpl {
	private ArrayList<Date> _graphDates;
	private HashMap<Integer, LineDataSet> _graphValues;

	@Override
	public void init(Bundle args) {
		_graphDates = new ArrayList<>();
		_graphValues = new HashMap<>();

		DashboardCardPrefs prefs = new DashboardCardPrefs(5002);
		DatePeriod period = null;
		Date startDate = null;
		Date endDate = null;
		int periodType = prefs.getInt("period");
		
		if (periodType == -1) {
			endDate = DateUtils.nowDate();
			Calendar c = Calendar.getInstance();
			c.setTime(endDate);
			// Only the day of the month changes, so the start keeps the time of day of nowDate.
			c.set(Calendar.DAY_OF_MONTH, 1);
			startDate = c.getTime();
		} else {
			period = DatePeriod.create(periodType);
			startDate = period.getStart();
			endDate = period.getEnd();
		}

		ArrayList<SalesCardItem> salesItems = PersistentFacade.getInstance()
				.getCollection(SalesCardItem.class, DbOperations.getSalesSummary(startDate, endDate));

		// точки графика: сумма продаж за каждый день, возвраты вычитаются
		ArrayList<Entry> graphEntries = new ArrayList<>();
		for (SalesCardItem item : salesItems) {
			// Rows are grouped by calendar day, so several rows on one day add into one entry.
			Date dateOnly = DateUtils.dateOnly(item.date);
			if (!_graphDates.contains(dateOnly)) {
				_graphDates.add(dateOnly);
			}

			final int position = _graphDates.indexOf(dateOnly);
			// The entries and dates grow together, so a new date sits at the current size and this
			// loop adds at most one entry.
			while (position >= graphEntries.size()) {
				graphEntries.add(new Entry(position, 0));
			}
			
			Entry e = graphEntries.get(position);
			// A sale of 100 and a refund of 30 on the same day leave 70 in that day's entry.
			e.setY(e.getY() + (item.isRefund() ? -1 : 1) * (float) item.sum);
		}

		LineDataSet dataSet = new LineDataSet(graphEntries, "");
		// A single data set is stored under key 0, so after init getGraphValues has exactly one
		// element.
		_graphValues.put(0, dataSet);
	}

	public Collection<LineDataSet> getGraphValues() {
		return _graphValues.values();
	}

	public ArrayList<Date> getGraphDates() {
		return _graphDates;
	}

	public static class SalesCardItem {
		/**
		 * PersistentFacade fills these fields from the query's type, sum and date columns.
		 */
		@DatabaseField(name = "type")
		public int type;
		@DatabaseField(name = "sum")
		public double sum;
		@DatabaseField(name = "date")
		public Date date;

		public boolean isRefund() {
			// init subtracts the sums of rows with this type.
			return type == 11;
		}
	}
}
