/*
 * Shows event completeness per agent as a four-column table of name, total, completed and percent.
 * The data is rebuilt from the settings at construction and on every update call, and row reads go
 * straight to that data's sorted list. Rows are not clickable and the report is not printable.
 */
package ru.pelraro.android.optimum.core.reports.events;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.Report;

public class EventsCompletenessReport extends Report
{
	private Context _context;
	private EventsComletenessData _data;
	
	public static final int REPORT_EVENTS_COMPLETENESS = 1002;
	
	public EventsCompletenessReport(Context context, Bundle params)
	{
		_context = context;
		update(params);
	}
	
	@Override
	public boolean isRowClickable(int pos)
	{
		return false;
	}
	
	@Override
	public int getReportType()
	{
		return REPORT_EVENTS_COMPLETENESS;
	}

	@Override
	public boolean isPrintable()
	{
		return false;
	}
	
	@Override
	public void update(Bundle settings)
	{
		_data = new EventsComletenessData(settings);
	}

	@Override
	public int getRowCount()
	{
		return _data.getReportData().size();
	}

	@Override
	public String getField(int row, int col)
	{
		EventsCompletenessItem item = _data.getReportData().get(row);
		
		switch (col)
		{
		case 0: return item.getAgent().name();
		case 1: return String.valueOf(item.getTotalCount());
		case 2: return String.valueOf(item.getCompletedCount());
		// Two decimals and a literal percent sign, so 66.666664 becomes "66.67%"; with no locale
		// given, the default locale picks the decimal separator.
		case 3: return String.format("%.2f%%", item.getPercent());
		// Columns outside 0 to 3 read as empty text, in line with getFieldCount returning 4.
		default: return "";
		}
	}

	@Override
	public String getFieldHeader(int col)
	{
		switch (col)
		{
		case 0: return _context.getString(R.string.collaborator);
		case 1: return _context.getString(R.string.report_events_completeness_field_total);
		case 2: return _context.getString(R.string.report_events_completeness_field_completed);
		case 3: return _context.getString(R.string.report_events_completeness_field_percent);
		}
		
		return "";
	}

	@Override
	public int getFieldCount()
	{
		return 4;
	}
}
