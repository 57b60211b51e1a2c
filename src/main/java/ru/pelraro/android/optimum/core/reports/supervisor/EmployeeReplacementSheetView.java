/*
 * Lists employee replacement records in four columns: agent, substitute, date from and date to.
 * loadData runs at construction and again on each update. It picks one agent's records or those of
 * a list of agents, depending on the bundle. Every row is clickable, and itemByRow gives the host
 * the record behind a clicked row.
 */
package ru.pelraro.android.optimum.core.reports.supervisor;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.EmployeeReplacement;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class EmployeeReplacementSheetView extends Report
{
	public static final String KEY_SELECTED_REPLACEMENT = "EmployeeReplacementSheetView_KEY_SELECTED_REPLACEMENT";
	public static final String KEY_SELECTED_AGENT = "EmployeeReplacementSheetView_KEY_SELECTED_AGENT";
	public static final String KEY_EDITING = "EmployeeReplacementSheetView_KEY_EDITING";
	public static final String KEY_AGENTS = "EmployeeReplacementSheetView_KEY_AGENTS";
	
	private ArrayList<EmployeeReplacement> _items;
	/**
	 * The order here must match the cases in getField; its length is the field count.
	 */
	private int[] _headers = new int[] { R.string.employee_replacement_sheet_tp, R.string.employee_replacement_sheet_tp_sub,
			R.string.employee_replacement_sheet_date_from, R.string.employee_replacement_sheet_date_to };

	/**
	 * Used only to resolve the header string resources.
	 */
	private Context _context;
	
	public EmployeeReplacementSheetView(Context context, Bundle parameters)
	{
		_context = context;
		loadData(parameters);
	}

	@Override
	public void update(Bundle parameters)
	{
		loadData(parameters);
	}

	@Override
	public int getRowCount()
	{
		return _items.size();
	}

	@Override
	public String getField(int row, int col)
	{
		EmployeeReplacement item = _items.get(row);
		switch (col)
		{
			case 0:
				return item.agent().getShortName();
			case 1:
				return item.sub().getShortName();
			case 2:
				return DateUtils.dbDateOnly(item.dateFrom());
			case 3:
				return DateUtils.dbDateOnly(item.dateTo());
		}
		// Columns outside 0 to 3 show an empty string.
		return "";
	}

	@Override
	public String getFieldHeader(int col)
	{
		if (col < 0 || col >= getFieldCount())
			return "";
		return _context.getString(_headers[col]);
	}

	@Override
	public int getFieldCount()
	{
		return _headers.length;
	}

	@Override
	public int getReportType()
	{
		return -10001;
	}
	
	private void loadData(Bundle parameters)
	{
		// Bundle.getInt yields 0 when the key is absent. Only an explicit -1 switches to the
		// KEY_AGENTS list.
		int agentId = parameters.getInt(KEY_SELECTED_AGENT);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		
		if (-1 != agentId)
			ids.add(agentId);
		else
			ids = parameters.getIntegerArrayList(KEY_AGENTS);
		
		_items = PersistentFacade.getInstance().getCollection(EmployeeReplacement.class,
				DbOperations.getEmployeeReplacementsFotAgents(ids));
	}
	
	public EmployeeReplacement itemByRow(int row)
	{
		// Rows past the end give null. With 3 items, row 3 fails the check because 3 < 4.
		if (_items == null || _items.size() < row + 1)
			return null;
		return _items.get(row);
	}
	
	@Override
	public boolean isRowClickable(int rowNum)
	{
		return true;
	}

}
