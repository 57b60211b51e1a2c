/*
 * Builds a detailed perfect-store table for one client. Each row is a (type, index) group from the
 * query, and each column pairs a chosen criterion with one of the last N visits. update reads the
 * filter bundle and reloads: loadData picks and sorts the visible criteria, then
 * DetailedReportQueryMapper gathers per-date values and turns them into rows, with an averaged row
 * placed first. The table accessors map a column back to a criterion and a visit through _pokazats
 * and _lastVisitsCount, so those two must come from the same load as _items.
 */
package ru.pelraro.android.optimum.core.reports.perfectstore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PSDetailedReportData implements IReportData {
	/**
	 * Number of visit columns shown per criterion. It is also the divisor that splits a column
	 * index into a criterion and a visit.
	 */
	private int _lastVisitsCount = 4;
	/**
	 * -1 means no client is chosen; loadData then leaves the report empty.
	 */
	private int _clientId = -1;
	/**
	 * Visible criteria in sorted order. Entry k owns columns k*_lastVisitsCount+1 through
	 * (k+1)*_lastVisitsCount.
	 */
	private ArrayList<AttributeValue> _pokazats;
	/**
	 * Criterion ids chosen in the filter. An empty list means no narrowing.
	 */
	private ArrayList<Integer> _selectedCriterias = new ArrayList<Integer>();
	private ArrayList<PSDetailedReportItem> _items;
	private String _error = null;

	private String _report_ps_summary_average;
	private String _ps_report_filter_clients;
	private String _report_ps_visit_cur;
	private String _report_ps_visit_num;

	public PSDetailedReportData(Context context, Bundle filterData) {
		_report_ps_summary_average = context.getString(R.string.report_ps_summary_average);
		_ps_report_filter_clients = context.getString(R.string.ps_report_filter_clients);
		_report_ps_visit_cur = context.getString(R.string.report_ps_visit_cur);
		_report_ps_visit_num = context.getString(R.string.report_ps_visit_num);
		
		update(filterData);
	}
	
	public int getReportTypeID() {
		return 16000046;
	}
	
	public void update(Bundle filterData) {
		// These keys match the ones PSDetailedReportFilter registers its filters under.
		_lastVisitsCount = filterData.getInt("key_last_visits");
		_clientId = filterData.getInt("key_clients");
		_selectedCriterias = filterData.getIntegerArrayList("key_criterias");
		loadData();
	}

	public PSDetailedReportItem getItem(int position) {
		return _items.get(position);
	}

	
	private final void loadData() {
		// All three fields are reset first, so the accessors see empty lists rather than stale
		// data when loading stops early.
		_error = null;
		_items = new ArrayList<PSDetailedReportItem>();
		_pokazats = new ArrayList<AttributeValue>();
		
		if (_clientId == -1)
			return;
		
		Attribute attr = PersistentFacade.getInstance().get(Attribute.class, 16000115);
		if (attr == null) {
			return;
		}
		
		ClientSpecificPoksMapper mapper = new ClientSpecificPoksMapper(_clientId);
		PersistentFacade.getInstance().execQuery(mapper);
		
		// Criterion ids the mapper found for this client. retainAll narrows this set in place to
		// the filter choice, when there is one.
		HashSet<Integer> clientSpecific = mapper.getSet();
		if (_selectedCriterias.size() > 0) {
			clientSpecific.retainAll(_selectedCriterias);
		}
		
		for (AttributeValue val : attr.values()) {
			if (!clientSpecific.contains(val.id()))
				continue;

			// criteria flagged as hidden from the detailed report
			AttributeValue stringVal = val.attributes().getFirstValue(Attributes.ID.ATTR_PS_CRIT_HIDE_IN_REPORT);
			// A criterion whose hide flag is true gets no column.
			if (stringVal != null && stringVal.getBoolean())
				continue;

			_pokazats.add(val);
		}
		// Orders by sortIndex ascending, then by name when the indexes are equal.
		Collections.sort(_pokazats, new Comparator<AttributeValue>() {
			@Override
			public int compare(AttributeValue val1, AttributeValue val2) {
				int res = val1.sortIndex() - val2.sortIndex();
				if (res == 0) {
					return val1.name().compareTo(val2.name());
				}
					
				return res;
			}
		});

		// One more visit than is shown is fetched, so the oldest shown visit still has an older
		// value for getDiffIcon to compare with.
		DetailedReportQueryMapper mapper2 = new DetailedReportQueryMapper(_clientId,
																		  _lastVisitsCount + 1);
		PersistentFacade.getInstance().execQuery(mapper2);		
		_items = mapper2.getResultWithSummary();
	}
	
	/**
	 * Formats "value/max (ratio%)", with each number passed through
	 * PerfectStoreReportUtils.percent; for example, 3 and 4 give a ratio of 75. A null counts as
	 * 0, and a zero max gives a 0 ratio instead of dividing by zero.
	 */
	private StringBuilder getTextValue(Double value, Double max) {
		
		double val = value != null ? value : 0;
		double mx = max != null ? max : 0;
		
		StringBuilder result = new StringBuilder();
		result.append(PerfectStoreReportUtils.percent(val));
		result.append('/');
		result.append(PerfectStoreReportUtils.percent(mx));
		result.append(" (");
		result.append(PerfectStoreReportUtils.percent(mx != 0 ? (val*100/mx) : 0));
		result.append("%)");
		return result;
	}
	
	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}

	public int getItemCount() {
		return _items.size();
	}

	public String getField(int row, int col) {
		// A row past the end yields an empty cell rather than an exception.
		if (row >= _items.size())
			return "";
		
		PSDetailedReportItem item = _items.get(row);
		// Column 0 holds the row name, wrapped in <b> tags for the average row.
		if (col == 0) {
			StringBuilder result = new StringBuilder();
			if (item.isSummary)
				result.append("<b>");
			result.append(item.rowName);
			if (item.isSummary)
				result.append("</b>");

			return result.toString();
		}
		
		// Example with 4 visits: column 6 gives attrIndex 5, which is criterion 1 and visit 1.
		// Value lists are newest first, so visit 1 is the one before the current visit.
		int attrIndex = col - 1;
		int pokaz = _pokazats.get(attrIndex / _lastVisitsCount).id();
		int attrData = attrIndex % _lastVisitsCount; 
		
		ArrayList<Double> data = item.valuesPok.get(pokaz);
		// A criterion absent from this row, or a visit past the end of its list, shows "-".
		if (data == null || attrData >= data.size())
			return "-";
		
		Double value = data.get(attrData);
		if (value == null)
			return "-";
		
		// The max comes from the same row, keyed by criterion.
		Double maxValue = item.valuesMax.get(pokaz);

		return getTextValue(value, maxValue).toString();
	}

	/**
	 * Header cells are numbered on from one another. Col 0 is the client cell, cols 1 through n
	 * are the criterion names, and the later cols give visit labels.
	 */
	public String getFieldHeader(int col) {
		if (col == 0) {
			return _ps_report_filter_clients;
		}
		
		if (_pokazats.size() > col - 1) {
			AttributeValue val = _pokazats.get(col - 1);
			return new StringBuilder(val.name()).toString();
		}
		
		// Example with 3 criteria and 4 visits: col 4 gives 0, the current-visit label; col 5
		// gives 1, which is formatted into the visit-number label.
		int visitNum = (col - 1 - _pokazats.size()) % _lastVisitsCount;
		if (visitNum != 0)
			return String.format(_report_ps_visit_num, visitNum);

		return _report_ps_visit_cur;
	}

	public int getFieldCount() {
		return _pokazats.size() * _lastVisitsCount + 1;
	}

	public int getFieldCountForHeader(int headerRow) {
		switch(headerRow) {
			// Header row 0 holds the client cell plus one cell per criterion. Header row 1 holds
			// one cell per criterion and visit.
			case 0:	return _pokazats.size() + 1;
			case 1:	return _pokazats.size() * _lastVisitsCount;
		}
		return getFieldCount();
	}
	
	public int getHeaderRows() {
		return 2;
	}

	public int getHeaderVerticalSpan(int headerRow,  int headerCol) {
		// The client header cell spans both header rows.
		if (headerRow == 0 && headerCol == 0)
			return 2;

		return 1;
	}
	
	public int getHeaderHorizontalSpan(int headerRow, int headerCol) {
		// Each criterion name spans the columns of all its visits.
		if (headerRow == 0 && headerCol > 0)
			return _lastVisitsCount;
		
		return 1;
	}

	/**
	 * Returns 2 only for the name cell of a row flagged isSummary, and 0 for every other cell.
	 */
	public int isFieldSummary(int row, int col) {
		if (_items.get(row).isSummary)
			return col == 0 ? 2 : 0;
		
		return 0;
	}

	public int getDiffIcon(int row, int col) {
		if (col == 0)
			return 0;
		
		if (row >= _items.size())
			return 0;
		
		PSDetailedReportItem item = _items.get(row);
		int attrIndex = col - 1;
		int pokaz = _pokazats.get(attrIndex / _lastVisitsCount).id();
		int attrData = attrIndex % _lastVisitsCount; 
		
		ArrayList<Double> data = item.valuesPok.get(pokaz);
		if (data == null || attrData >= data.size())
			return 0;
		
		Double value = data.get(attrData);
		if (value == null)
			return 0;
		
		double val = value.doubleValue();
		
		// Compares this visit with the next older entry, which sits at attrData + 1 because the
		// lists are newest first.
		if (attrData + 1 < data.size()) {
			value = data.get(attrData + 1);
			// The difference is truncated to int before its sign is tested, so 3.7 against 3.2
			// gives 0 and the equal icon. A missing older value counts as 0.
			int v = (int)(val - (value != null ? value : 0));
			
			int resId = R.drawable.diff_icon_eq;
			
			if (v > 0)
				resId = R.drawable.diff_icon_up;
			else if (v < 0)
				resId = R.drawable.diff_icon_down;
			
			return resId;
		}		

		// The oldest entry has nothing to compare with, so it gets no icon.
		return 0;
	}
	
	public String getError() {
		return _error;
	}

	/**
	 * Data for one row group and one criterion: the max from the first record seen, and the values
	 * keyed by visit date.
	 */
	private class ReportCalculationData {
		public double maxValue;
		public HashMap<Double, Double> values = new HashMap<Double, Double>();
	}
	
	private class DetailedReportQueryMapper extends QueryMapper {
		private int _clientId;
		private int _visitsCount;
		/**
		 * Maps a (type, index) row key to criterion ids, and each id to its calculation data.
		 */
		private HashMap<Pair<Integer, Integer>, HashMap<Integer, ReportCalculationData>> _values;
		/**
		 * Every date seen in any record. Together these dates form the visit axis shared by all
		 * rows.
		 */
		private HashSet<Double> _dates = new HashSet<Double>();
		private Attribute _attr;
		
		public DetailedReportQueryMapper(int clientId, int visitsCount) {
			_clientId = clientId;
			_visitsCount = visitsCount;
			_values = new HashMap<Pair<Integer,Integer>, HashMap<Integer,ReportCalculationData>>();
			// The values of this attribute supply the row names, looked up by type id.
			_attr = PersistentFacade.getInstance().get(Attribute.class, 787);
		}
		
		@Override
		protected DbOperation getQuery() {
			return DbOperations.getPSReportDetailedItems(Persons.getAgentId(), _clientId, _visitsCount, _selectedCriterias);
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			// Column layout: 0 criterion id, 1 row type, 2 index, 3 visit date, 4 value, 5 max.
			Double date = cursor.getDouble(3);
			_dates.add(date);
			
			int pokaz 		= cursor.getInt(0);
			int typePok 	= cursor.getInt(1);
			int ind 		= cursor.getInt(2);
			// Index 0 is treated as 1, so records with 0 and 1 land in the same row.
			ind = (ind == 0 ? 1 : ind);

			Double curValue = cursor.getDouble(4);
			Double maxValue = cursor.getDouble(5);
			
			Pair<Integer, Integer> summaryKey =	new Pair<Integer, Integer>(typePok, ind);
			HashMap<Integer, ReportCalculationData> pokazatData = _values.get(summaryKey);
			if (pokazatData == null) {
				pokazatData = new HashMap<Integer, ReportCalculationData>();
				_values.put(summaryKey, pokazatData);
			}
			
			ReportCalculationData calcData = pokazatData.get(pokaz);
			if (calcData == null) {
				calcData = new ReportCalculationData();
				// The max is taken from the first record for this row and criterion; later records
				// do not change it.
				calcData.maxValue = maxValue;
				pokazatData.put(pokaz, calcData);
			}
			
			// A second record with the same date overwrites the earlier value.
			calcData.values.put(date, curValue);
			
			return true;
		}
		
		public ArrayList<PSDetailedReportItem> getResultWithSummary() {
			ArrayList<PSDetailedReportItem> result = new ArrayList<PSDetailedReportItem>();
			
			ArrayList<Pair<Integer, Integer>> list = new ArrayList<Pair<Integer,Integer>>(_values.keySet());
			// Sorts by type, then by index; for example, (0,1), (2,1), (2,3).
			Collections.sort(list, new Comparator<Pair<Integer, Integer>>() {
				@Override
				public int compare(
						Pair<Integer, Integer> val1,
						Pair<Integer, Integer> val2) {
					int res = val1.first - val2.first;
					if (res == 0)
						res = val1.second - val2.second;
						
					return res;
				}
			});
			
			// Per criterion, the max from the last non-type-0 row processed. The average row uses
			// these as its maxes.
			HashMap<Integer, Double> summaryPokasatelMax = new HashMap<Integer, Double>();
			// Per criterion, the running sums and counts for each date position, taken over
			// non-type-0 rows.
			HashMap<Integer, TotalResults> summaryPokazatMax = new HashMap<Integer, TotalResults>(); 
			
			boolean isSummary = false;
			for (Pair<Integer, Integer> key : list) {
				PSDetailedReportItem item = new PSDetailedReportItem();
				StringBuilder name = null;
				
				if (_attr != null) {
					AttributeValue val = _attr.value(key.first);
					if (val != null)
						name = new StringBuilder(val.name());
				}
				
				// Type 0 rows are named "PS TOTAL", get no index suffix and are kept out of the
				// averages. Their item.isSummary stays false.
				isSummary = (key.first == 0);
				if (isSummary) {
					name = new StringBuilder("PS TOTAL");
				}
				
				// Rows whose type has no name in the attribute are dropped.
				if (name == null)
					continue;
				
				if (!isSummary) {
					name.append(' ');
					// For example, a type named "Shelf" with index 2 gives the row name "Shelf 2".
					name.append(key.second);
				}
				
				item.rowName = name.toString();
				item.valuesPok = new HashMap<Integer, ArrayList<Double>>();
				item.valuesMax = new HashMap<Integer, Double>();
				
				HashMap<Integer, ReportCalculationData> data = _values.get(key);
				for (Integer pokaz : data.keySet()) {
					ReportCalculationData calcData = data.get(pokaz);
					item.valuesMax.put(pokaz, calcData.maxValue);
					
					if (!isSummary)
						summaryPokasatelMax.put(pokaz, calcData.maxValue);

						
					ArrayList<Double> value = item.valuesPok.get(pokaz);
					if (value == null) {
						value = new ArrayList<Double>();
						item.valuesPok.put(pokaz, value);
					}
					
					TotalResults results = null;
					if (!isSummary) {
						results = summaryPokazatMax.get(pokaz);
						if (results == null) {
							results = new TotalResults();
							summaryPokazatMax.put(pokaz, results);
						}
					}
					
					// The date axis is rebuilt from all dates for each criterion. When there are
					// fewer dates than _visitsCount, earlier placeholder dates are invented, and
					// these have no values.
					ArrayList<Double> dates = new ArrayList<Double>(_dates);
					Collections.sort(dates);
					if (dates.size() > 0 && dates.size() < _visitsCount) {
						Double firstDate = dates.get(0);
						// Example: dates [100, 105] with _visitsCount 5 give rest 2. The loop then
						// prepends 99, 98 and 97, which makes five dates.
						int rest = (_visitsCount - dates.size()) - 1;
						for (int i = rest; i >= 0; --i) {
							firstDate--;
							dates.add(0, firstDate);
						}
					}					
					
					// Values are appended newest first, so list index 0 is the latest visit. The
					// sum keys stay as the ascending date position i.
					for (int i = dates.size() - 1; i >= 0; --i) {
						Double date = dates.get(i);
						Double val = data.get(pokaz).values.get(date);
						
						if (val == null) {
							value.add(null);
						}
						else {
							value.add(val);
						}
						
						if (results != null) {
							Double total = results.sum.get(i);
							if (total == null)
								total = 0d;
							
							if (val != null) {
								total += val;
								// Only non-null values are counted, so missing visits do not lower
								// the average.
								int total_count = results.sumCount.get(i, 0);
								results.sumCount.put(i, ++total_count);
							}
							
							// A sum is stored even when the value is null, so keys 0 through n-1
							// all exist for the summary loop.
							results.sum.put(i, total);
						}						
					}						
				}
				
				result.add(item);
			}
			
			//summary row
			if (result.size() > 0) {
				PSDetailedReportItem item = new PSDetailedReportItem();
				item.rowName = _report_ps_summary_average;
				item.isSummary = true;
				// The average row shares the max map collected above; it is not copied.
				item.valuesMax = summaryPokasatelMax;
				item.valuesPok = new HashMap<Integer, ArrayList<Double>>();
				
				for (Integer pokaz : summaryPokazatMax.keySet()) {
					TotalResults total = summaryPokazatMax.get(pokaz);
					ArrayList<Double> pokazDetails = item.valuesPok.get(pokaz);
					if (pokazDetails == null) {
						pokazDetails = new ArrayList<Double>();
						item.valuesPok.put(pokaz, pokazDetails);
					}
					
					// Walks the positions from newest to oldest to match the row lists. get(i)
					// reads by key, and every key from 0 to size-1 was written.
					for (int i = total.sum.size() - 1; i >= 0; --i) {
						Double val = total.sum.get(i);
						if (val == null)
							val = 0d;

						int valCount = total.sumCount.get(i);
						// A position with no values averages to 0, which avoids dividing by zero.
						if (valCount == 0)
							pokazDetails.add(0d);
						else
							pokazDetails.add((double)val/valCount);
					}
				}
				
				// The average row goes first, above all group rows.
				result.add(0, item);
			}
			
			return result;
		}
	}
	
	private class TotalResults {
		/**
		 * sum holds totals by date position; sumCount holds how many non-null values went into
		 * each total.
		 */
		SparseArray<Double> sum = new SparseArray<Double>();
		SparseIntArray sumCount = new SparseIntArray();
	}
}
