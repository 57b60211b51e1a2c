/*
 * Builds the rows of the agents evaluation report and draws its radar charts. The constructor
 * reads the period, team and script ids from the filter bundle. When at least one script is
 * chosen, loadData fills _items from the database through the inner query mapper, one data row per
 * cursor record, and then rewrites that list in place: it cuts the rows into groups, adds a total
 * row and a chart row after each group, puts a shared header row between groups and finally
 * appends per-script summary blocks. prepareFiles must run after loading, because it draws each
 * chart row into chart<index>.png, the name that the report's image cell refers to.
 */
package ru.pelraro.android.optimum.core.reports.agents_evaluation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.radar.RadarChartDrawer;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.core.reports.agents_evaluation.items.AgentsEvaluationDataItem;
import ru.pelraro.android.optimum.core.reports.agents_evaluation.items.AgentsEvaluationHeaderItem;
import ru.pelraro.android.optimum.core.reports.agents_evaluation.items.AgentsEvaluationItem;
import ru.pelraro.android.optimum.core.reports.agents_evaluation.items.AgentsEvaluationSpiderwebItem;
import ru.pelraro.android.optimum.core.reports.agents_evaluation.items.AgentsEvaluationSpiderwebItem.Item;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

/**
 * The finished row list is what getReportData returns, and getItem and getRowCount index the same
 * list, so header, total and chart rows all count as rows.
 */
public class AgentsEvaluationData implements IReportData {
	
	/**
	 * Pixel size of the off-screen bitmap each chart is drawn into.
	 */
	private final static int CHART_BITMAP_WIDTH = 500;
	private final static int CHART_BITMAP_HEIGHT = 250;

	private Context _context;
	private DatePeriod _period;
	private ArrayList<Integer> _team;
	private ArrayList<Integer> _scripts;
	/**
	 * Mixed row list of data, header and chart items, built by loadData and read by index from the
	 * report.
	 */
	private ArrayList<AgentsEvaluationItem> _items; 
	/**
	 * Next chart number; loadData resets it so chart files and image tags start at chart0.
	 */
	private int _chartIndex;
	
	public AgentsEvaluationData(final Context context, final Bundle bundle) {
		_context = context;
		_period = (DatePeriod) bundle.getSerializable("key_date_period");
		_team = bundle.getIntegerArrayList("key_team");
		_scripts = bundle.getIntegerArrayList(AgentsEvaluationReportFilter.KEY_SCRIPTS);
		_items = new ArrayList<AgentsEvaluationItem>();
		// With no script chosen nothing is queried and the report has zero rows.
		if ((_scripts != null) && (!_scripts.isEmpty())) {
			loadData();
		}
	}
	
	private void loadData() {
		_items.clear();
		_chartIndex = 0;

		QueryMapper mapper = new AgentsEvaluationQueryMapper(_items, 
				_period, _team, _scripts);
		PersistentFacade.getInstance().execQuery(mapper);
		
		// With no records the list stays empty, without even a header row.
		if (_items.isEmpty()) return;

		AgentsEvaluationHeaderItem headerItem = new AgentsEvaluationHeaderItem();
		ArrayList<Float> itemAverages = new ArrayList<Float>();
		ArrayList<Item> spiderwebData = new ArrayList<Item>();
		SparseArray<String> scriptsNames = new SparseArray<String>();		
		HashMap<Pair<Integer, Integer>, ArrayList<Float>> averages = 
				new HashMap<Pair<Integer,Integer>, ArrayList<Float>>();
		HashMap<Pair<Integer, Integer>, String> docTypeNames = 
				new HashMap<Pair<Integer,Integer>, String>();
		SparseArray<ArrayList<Integer>> docTypes = 
				new SparseArray<ArrayList<Integer>>();
				
		// First row of the current group; it receives the group's rowspan once the group closes.
		AgentsEvaluationDataItem firstItem = null;
		for (int idx = 0; idx < _items.size(); idx++) {
			AgentsEvaluationItem item = _items.get(idx);			
			if (item instanceof AgentsEvaluationDataItem) {
				AgentsEvaluationDataItem dataItem = (AgentsEvaluationDataItem)item;
				// Points map to percent on a scale where 2 points are 100%, e.g. 1.5 gives
				// round(1.5 / 2 * 100) = 75.
				dataItem.avgPercents = calcPercent(dataItem.avgPoints);
				
				if (firstItem == null) {
					firstItem = dataItem;
				} else {
					// A group is a run of consecutive rows with the same date, agent and script,
					// so the query must deliver such rows next to each other; if the same
					// combination reappears later in the cursor, it starts a second group.
					if (!firstItem.date.equals(dataItem.date) || 
							firstItem.agentId != dataItem.agentId ||
							firstItem.scriptId != dataItem.scriptId) {
						 
						// Each insert goes at idx and pushes the earlier ones down, so the order
						// before the current row ends up total, chart, header; idx += 3 then
						// points back at the current row. The one headerItem instance is reused
						// for every header row.
						_items.add(idx, headerItem);
						_items.add(idx, createSpiderwebItem(spiderwebData));
						_items.add(idx, createTotalScriptItem(firstItem, itemAverages));
						
						// itemAverages may be cleared because the total row already holds its
						// average, but spiderwebData is replaced rather than cleared, since the
						// chart item keeps a reference to that list.
						itemAverages.clear();
						spiderwebData = new ArrayList<AgentsEvaluationSpiderwebItem.Item>();
						idx += 3;
						firstItem = dataItem;
					}
				}
				itemAverages.add(Float.valueOf(dataItem.avgPoints));
				spiderwebData.add(new Item(dataItem.docTypeName, dataItem.avgPoints));
				
				// Keyed by script and document type across all agents and dates, these lists
				// collect each group's value for the later summary averages.
				Pair<Integer, Integer> key = new Pair<Integer, Integer>(dataItem.scriptId, dataItem.docType);
				ArrayList<Float> itemArray = averages.get(key);
				if (itemArray == null) {
					itemArray = new ArrayList<Float>();
					averages.put(key, itemArray);
				}
				itemArray.add(Float.valueOf(dataItem.avgPoints));
				
				ArrayList<Integer> docTypeIndex = docTypes.get(dataItem.scriptId);
				if (docTypeIndex == null) {
					docTypeIndex = new ArrayList<Integer>();
					docTypes.put(dataItem.scriptId, docTypeIndex);
				}
				// Each document type is listed once per script, however many dates or agents
				// report it, so the script gets one summary row per document type.
				if (!docTypeIndex.contains(dataItem.docType)) {
					docTypeIndex.add(dataItem.docType);
				}
				docTypeNames.put(key, dataItem.docTypeName);				
				scriptsNames.put(dataItem.scriptId, dataItem.scriptName);
			}
		}
		
		// Closes the last group, which no following row triggered; the summary loop adds the next
		// header.
		if (itemAverages.size() > 0 && firstItem != null) {
			_items.add(createTotalScriptItem(firstItem, itemAverages));
			_items.add(createSpiderwebItem(spiderwebData));
		}
		
		// Puts a header before the first group; the groups after it got theirs inside the loop.
		_items.add(0, headerItem);
		
		// add summary total rows
		for (Integer scriptId: _scripts) {
			String scriptName = scriptsNames.get(scriptId);
			if (scriptName == null) continue;
			
			itemAverages.clear();
			// A fresh list is needed because the current one may already belong to a chart item.
			if (spiderwebData.size() > 0) {
				spiderwebData = new ArrayList<AgentsEvaluationSpiderwebItem.Item>();
			}
			_items.add(headerItem);
			firstItem = null;
			
			ArrayList<Integer> arrTypes = docTypes.get(scriptId);
			// Document types come in first-seen order for the script. Each gets a total row whose
			// mark is the mean of that type's group values, e.g. 1.0, 1.5 and 2.0 give 1.5 and
			// 75%. These rows get no date, so the report shows the period range in their date
			// column.
			for (Integer dti: arrTypes)	{
				AgentsEvaluationDataItem totalItem = new AgentsEvaluationDataItem();
				
				totalItem.agentName = _context.getString(R.string.report_agents_evaluation_total);
				totalItem.scriptName = scriptName;
				
				Pair<Integer, Integer> key = new Pair<Integer, Integer>(scriptId, dti);
				totalItem.docTypeName = docTypeNames.get(key);
				totalItem.avgPoints = calcAverage(averages.get(key));
				totalItem.avgPercents = calcPercent(totalItem.avgPoints);
				
				itemAverages.add(Float.valueOf(totalItem.avgPoints));
				spiderwebData.add(new Item(totalItem.docTypeName, totalItem.avgPoints));
				
				_items.add(totalItem);
				
				// The first total row of the block carries the block's rowspan.
				if (firstItem == null) firstItem = totalItem;
			}
			
			if (itemAverages.size() > 0 && firstItem != null) {
				_items.add(createTotalScriptItem(firstItem, itemAverages));
				_items.add(createSpiderwebItem(spiderwebData));
			}
		}
		
	}
	
	private int calcPercent(float value) {
		return Math.round(value / (float)2 * 100);
	}
	
	/**
	 * Sets the rowspan on the group's first row to the group size plus one for the total row, e.g.
	 * three document types give 4. It then builds the total row from copyHeader, with the mean of
	 * values as its mark and isLast set so the report styles it as the closing row.
	 */
	private AgentsEvaluationDataItem createTotalScriptItem(AgentsEvaluationDataItem item, ArrayList<Float> values) {
		item.span = values.size() + 1;
		
		AgentsEvaluationDataItem summaryItem = item.copyHeader();
		summaryItem.docTypeName = _context.getString(R.string.report_agents_evaluation_total);
		summaryItem.avgPoints = calcAverage(values);
		summaryItem.avgPercents = calcPercent(summaryItem.avgPoints);
		summaryItem.isLast = true;
		
		return summaryItem;
	}
	
	/**
	 * Plain arithmetic mean; an empty list yields 0 instead of dividing by zero.
	 */
	private float calcAverage(ArrayList<Float> sourceItems) {
		float result = 0;
		
		int size = sourceItems.size();
		if (size > 0) {
			for (Float value: sourceItems) result += value;
			result /= sourceItems.size();
		}
		
		return result;
	}
	
	/**
	 * Numbers charts in creation order. The list is stored as given, so the caller must not reuse
	 * it for the next group.
	 */
	private AgentsEvaluationSpiderwebItem createSpiderwebItem(ArrayList<Item> spiderwebItems) {
		AgentsEvaluationSpiderwebItem spiderwebItem = new AgentsEvaluationSpiderwebItem();
		spiderwebItem.chartIndex = _chartIndex++;
		spiderwebItem.items = spiderwebItems;
		
		return spiderwebItem;
	}

	/**
	 * Writes one PNG into tempDir for each chart row.
	 */
	public void prepareFiles(Context ctx, File tempDir) {
		for (AgentsEvaluationItem item: _items) {
			if (item instanceof AgentsEvaluationSpiderwebItem) {
				createChartBitmap(ctx, tempDir, (AgentsEvaluationSpiderwebItem)item);
			}
		}
	}	
	
	private void createChartBitmap(Context ctx, File dir, AgentsEvaluationSpiderwebItem item) {

		// Keys are document type names kept in insertion order, so the axes follow row order; two
		// types with the same name would merge into one axis holding the later value.
		LinkedHashMap<String, Float> data = new LinkedHashMap<String, Float>(item.items.size());
		for (Item dti: item.items) {
			data.put(dti.dtName, Float.valueOf(dti.value));
		}
		RadarChartDrawer chart = new RadarChartDrawer(data);
		
		int color = ContextCompat.getColor(ctx, R.color.blue_normal);
		chart.setValuesColor(color);
		chart.setValuesFillColor(color, 100);
		
		Bitmap bmp = loadBitmapFromView(chart);		
		
		FileOutputStream fos = null;
		try {
			// The name must match the chart%d.png path the report builds for this chartIndex; an
			// existing file is overwritten.
			File chartPngFile = new File(dir, String.format("chart%d.png", item.chartIndex));
			if (!chartPngFile.exists())
				chartPngFile.createNewFile();

			fos = new FileOutputStream(chartPngFile);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
    private Bitmap loadBitmapFromView(RadarChartDrawer view) {
        // Draws onto a fixed-size ARGB bitmap directly through draw, without laying out any view.
        Bitmap b = Bitmap.createBitmap(CHART_BITMAP_WIDTH, CHART_BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }	
	
	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}	
	
	public AgentsEvaluationItem getItem(int index) {
		return _items.get(index);
	}
	
	public int getRowCount() {
		return _items.size();
	}	
	
	// Для рядов, отображающих интегральную сводку, 
	// здесь будет возвращаться полное количество полей,
	// но на самом деле будет использоваться всего одно поле.
	public int getFieldCount() {
		return 6;
	}
	
	public int getReportTypeID() {
		return 40000297;
	}

	private class AgentsEvaluationQueryMapper extends QueryMapper {

		private ArrayList<AgentsEvaluationItem> items;
		private DbOperation operation;
		
		public AgentsEvaluationQueryMapper(
				ArrayList<AgentsEvaluationItem> items, 
				DatePeriod period,
				ArrayList<Integer> team, 
				ArrayList<Integer> scripts) {
			super();
			this.items = items;
			// The day after the period end is passed as the upper bound, so the end date itself
			// lies inside the range rather than on its edge.
			this.operation = DbOperations.getAgentsEvaluationReportData(
					period.getStart(), 
					DateUtils.addDays(period.getEnd(), 1), 
					team, 
					scripts);
		}

		@Override
		protected DbOperation getQuery() {
			return operation;
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			AgentsEvaluationDataItem item = new AgentsEvaluationDataItem();
			// Cursor columns are read by position 0 to 8, so the query's column order must match.
			// The timestamp is cut to its date so that all records of one day compare equal when
			// grouping.
			item.date = DateUtils.dateOnly(DateUtils.from(c.getDouble(0)));
			item.agentId = c.getInt(1);
			item.agentName = c.getString(2);
			item.docType = c.getInt(3);
			item.docTypeName = c.getString(4);
			item.avgPoints = c.getFloat(5);
			item.scriptId = c.getInt(6);
			item.scriptName = c.getString(7);
			item.docTypeIndex = c.getInt(8);
			
			items.add(item);
			
			return true;
		}
		
	}

}
