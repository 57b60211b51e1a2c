/*
 * Shows education results per employee and material type as a six-column report. loadData turns
 * the filter bundle into a query through ReportDataMapper, whose handleRecord builds one
 * ReportData per cursor row. That list replaces _items on construction and on each update.
 * getField formats the rows column by column, and getDetailsBundle passes a row's person id and
 * material-type id on for drill-down.
 */
package ru.pelraro.android.optimum.core.reports.mo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.edu.EducationUtils;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ByEmployeesReportView extends Report implements IEducationReport {

	/**
	 * Holds the rows from the last query; each loadData call replaces the whole list.
	 */
	private ArrayList<ReportData> _items;
	private Context _context;

	// names of columns
    private int[] _headers = { R.string.report_mo_employee,
			R.string.report_mo_type_material,
			R.string.report_mo_count_material, R.string.report_mo_count_passed,
			R.string.report_mo_count_failed, R.string.report_mo_arg_attempt };

	public ByEmployeesReportView(Context context, Bundle params) {
		
		_context = context;
		// Loaded eagerly, so row counts are valid right after construction.
		loadData(params);
	}

	@Override
	public void update(Bundle params) {
		loadData(params);		
	}
	
	@Override
	public int getReportType()
	{
		return Attributes.Value.REPORT_MO_BY_EMPLOYEES;
	}
	
	@Override
	public int getRowCount() {
		return _items.size();
	}

	@Override
	public boolean isRowClickable(int row) {
		return true;
	}
	
	@Override
	public int getFieldCount() {
		return _headers.length;
	}

	@Override
	public String getField(int row, int column) {
		ReportData data = _items.get(row);

		switch (column) {
		case 0:
			// Shows the worker name with the trade point filled into the text_with_brackets
			// format.
			return _context.getString(R.string.text_with_brackets, data.worker, data.point);

		case 1:
			return data.type;

		case 2:
			return String.valueOf(data.countMaterial);

		case 3:
			return String.valueOf(data.countSuccess);

		case 4:
			return String.valueOf(data.countFailed);

		case 5:
			// The average number of attempts is a double and is formatted with the same helper as
			// amounts.
			return ToString.amount(data.avgAttempt);

		}
		return "";
	}

	@Override
	public String getFieldHeader(int column) {
		// An out-of-range column yields an empty header instead of an index exception.
		if (column >= 0 && column < getFieldCount())
			return _context.getString(_headers[column]);

		return "";
	}
	
	private void loadData(Bundle params) {
		ArrayList<Integer> employees = params.getIntegerArrayList(ByEmployeesReportFilter.KEY_EMPLOYEES);
		// This is -1 when no material type was chosen. The mapper expands it through
		// EducationUtils.getFullMaterialsList.
		int materialId = params.getInt(ByEmployeesReportFilter.KEY_MATERIAL_ID, -1);
		
		ReportDataMapper mapper = new ReportDataMapper(employees, materialId);		
		PersistentFacade.getInstance().execQuery(mapper);
		_items = mapper.getData();
	}

	@Override
    public Bundle getDetailsBundle(int row) {
		Bundle params = new Bundle();
		
		// The keys are literal strings rather than filter constants, so whoever reads these params
		// must use the same names.
		params.putInt("key_client", _items.get(row).personId);
		params.putInt("key_material_type", _items.get(row).typeId);
		
		return params;
    }
	
	/**
	 * Query to composite education materials data
	 */
	private class ReportDataMapper extends QueryMapper {

		private DbOperation dbo;
		private ArrayList<ReportData> list = new ArrayList<ReportData>();
		
		public ReportDataMapper(ArrayList<Integer> employees, int materialId) {
			// The query is built once here, from the employee ids and the expanded material list.
			dbo = DbOperations.getByEmployeesReport(employees, EducationUtils.getFullMaterialsList(materialId));
		}
		
		@Override
		protected DbOperation getQuery() {
			return dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			ReportData data = new ReportData();

			// The column order must match the query from getByEmployeesReport: id, worker, point,
			// type id, type name, material count, passed count and average attempts.
			data.personId = cursor.getInt(0);
			data.worker = cursor.getString(1);
			data.point = cursor.getString(2);			
			data.typeId = cursor.getInt(3);
			data.type = cursor.getString(4);	
			data.countMaterial = cursor.getInt(5);
			data.countSuccess = cursor.getInt(6);
			// Failures are derived rather than queried: 10 materials with 7 passed give 3 failed.
			data.countFailed = data.countMaterial - data.countSuccess;
			data.avgAttempt = cursor.getDouble(7);			
			
			list.add(data);
			return true;
		}
		
		public ArrayList<ReportData> getData() {
			return list;
		}	
	}
	
	/**
	 * Single report data object 
	 */
	private class ReportData extends ReportItem {
		
		public int personId;
		public String worker;
		public String point;
		public int typeId;
		public String type;
		public int countMaterial;
		public int countSuccess;
		public int countFailed;
		public double avgAttempt;
	}	
}
