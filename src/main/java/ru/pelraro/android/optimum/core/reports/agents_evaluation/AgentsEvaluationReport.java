/*
 * Presents AgentsEvaluationData as an HTML-style table with merged cells. The constructor and
 * update both rebuild the data from the filter bundle and keep the period for undated summary
 * rows. getField, getRowspan, isRowspaned and getColSpan read the same row by index and together
 * decide which cells are drawn: a group's first row spans columns 0 to 2 down over the rest of its
 * group, and a chart row is one cell across all six columns holding an image tag. prepareFiles
 * must run before the page is shown, so that the referenced chart files exist.
 */
package ru.pelraro.android.optimum.core.reports.agents_evaluation;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.ISpannableReportFull;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.core.reports.agents_evaluation.items.AgentsEvaluationDataItem;
import ru.pelraro.android.optimum.core.reports.agents_evaluation.items.AgentsEvaluationHeaderItem;
import ru.pelraro.android.optimum.core.reports.agents_evaluation.items.AgentsEvaluationItem;
import ru.pelraro.android.optimum.core.reports.agents_evaluation.items.AgentsEvaluationSpiderwebItem;

public class AgentsEvaluationReport extends Report implements ISpannableReportFull {
	
	private AgentsEvaluationData _data;
	private DatePeriod _period;
	private Context _context;
	private SimpleDateFormat _sdf;
	
	public AgentsEvaluationReport(Context context, Bundle bundle) {
		// Day.month.year pattern, used both for single dates and for the period range.
		_sdf = new SimpleDateFormat("dd.MM.yyyy");
		_context = context;
		loadData(bundle);
	}
	
	@Override
	public void update(Bundle bundle) {
		loadData(bundle);
	}
	
	private void loadData(Bundle bundle) {
		_period = (DatePeriod) bundle.getSerializable("key_date_period");
		_data = new AgentsEvaluationData(_context, bundle);
	}
	
	@Override
	public int getRowCount() {
		return _data.getRowCount();
	}
	
	@Override
	public int getFieldCount() {
		return _data.getFieldCount();
	}	

	@Override
	public String getField(int row, int column) {
		AgentsEvaluationItem item = _data.getItem(row);
		
		if (item instanceof AgentsEvaluationDataItem) {
			AgentsEvaluationDataItem dataItem = (AgentsEvaluationDataItem)item;
			
			switch (column) {
			case 0: // date
				// Rows with span 0 lie under the rowspan of their group's first row, so these
				// cells return null.
				if (dataItem.span == 0) return null;
				if (dataItem.date != null) {
					return _sdf.format(dataItem.date);
				} else if (_period != null) {
					return String.format("%s - %s", _sdf.format(_period.getStart()), _sdf.format(_period.getEnd()));
				}
				break;
			case 1: // agent
				if (dataItem.span == 0) return null;
				return dataItem.agentName;
			case 2: // script
				if (dataItem.span == 0) return null;
				return dataItem.scriptName;
			case 3: // document type
				return dataItem.docTypeName;
			case 4: // mark (points)
				// Two decimals in the default locale, e.g. 1.5 becomes 1.50 or 1,50.
				return String.format("%.2f", dataItem.avgPoints);
			case 5: // percents
				return String.format("%d", dataItem.avgPercents);
			}
		}
		
		if (item instanceof AgentsEvaluationHeaderItem) {
			return getFieldHeader(column);
		}
		
		if (item instanceof AgentsEvaluationSpiderwebItem) {
			// Only the first cell carries the image, and getColSpan stretches it across the row.
			if (column > 0) return null;
			
			AgentsEvaluationSpiderwebItem webItem = (AgentsEvaluationSpiderwebItem)item;			
			// The path points at chart<index>.png, the name AgentsEvaluationData.prepareFiles
			// writes for the same index.
			return String.format("<img id=\"img%d\" src=\"reports/temp/chart%d.png\"/>", 
					webItem.chartIndex,
					webItem.chartIndex);
		}
		
		return "";
	}		
	
	@Override
	public String getFieldHeader(int column) {
		switch (column) {
		case 0: return _context.getString(R.string.report_agents_evaluation_header_date);
		case 1: return _context.getString(R.string.report_agents_evaluation_header_agent);
		case 2: return _context.getString(R.string.report_agents_evaluation_header_script);
		case 3: return _context.getString(R.string.report_agents_evaluation_header_doctype);
		case 4: return _context.getString(R.string.report_agents_evaluation_header_points);
		case 5: return _context.getString(R.string.report_agents_evaluation_header_percents);
		}
		return "";
	}	
	
	@Override
	public int getColSpan(int row, int column) {
		AgentsEvaluationItem item = _data.getItem(row);
		
		if (item instanceof AgentsEvaluationSpiderwebItem) {
			return _data.getFieldCount();
		}
		
		return 0;
	}
	
	// по центру выравниваются только ячейки с диаграммой
	@Override
	public boolean isCentered(int row, int column) {
		AgentsEvaluationItem item = _data.getItem(row);
		
		if (item instanceof AgentsEvaluationSpiderwebItem) {
			return true;
		} else
			return false;
	}	
	
	public int getRowspan(int row, int col) {
		// Only the date, agent and script columns merge vertically; marks and percents stay per
		// row.
		if (col >= 3) return 0;
		
		AgentsEvaluationItem item = _data.getItem(row);		
		if (item instanceof AgentsEvaluationDataItem) {
			AgentsEvaluationDataItem dataItem = (AgentsEvaluationDataItem)item;
			return dataItem.span;
		}
		
		return 0;
	}
	
	/**
	 * Returns true for cells covered by another cell: columns 0 to 2 of data rows with span 0, and
	 * any column of a chart row, whose single cell spans the row.
	 */
	public boolean isRowspaned(int row, int col) {
		AgentsEvaluationItem item = _data.getItem(row);
		if (col < 3 && item instanceof AgentsEvaluationDataItem) {
			AgentsEvaluationDataItem dataItem = (AgentsEvaluationDataItem)item;
			return (dataItem.span == 0);
		}

		if (item instanceof AgentsEvaluationSpiderwebItem) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Class names for the row: "last" on total rows and "header" on the repeated header rows.
	 */
	public String getRowClass(int row) {
		AgentsEvaluationItem item = _data.getItem(row);
		if (item instanceof AgentsEvaluationDataItem) {
			return ((AgentsEvaluationDataItem)item).isLast? "last": null;
		} else if (item instanceof AgentsEvaluationHeaderItem) {
			return "header";
		}
		
		return null;
	}	
	
	@Override
	public void prepareFiles(Context ctx, File tempDir) {
		_data.prepareFiles(ctx, tempDir);
	}	

	@Override
	public ArrayList<String> getNeededFiles() {
		ArrayList<String> files = new ArrayList<String>();
		files.add("reportMultitables.css");
		return files;
	}	
	
	@Override
	public int getReportType() {
		return 16000045;
	}	

	@Override
	public boolean isUsingHeaders() {
		return false;
	}

	@Override
	public String getSpecialCss() {
		return "Multitables";
	}
	
}
