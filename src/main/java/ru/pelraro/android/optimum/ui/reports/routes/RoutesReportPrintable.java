/*
 * Turns a list of route items into a single-table printable report with five text columns: name,
 * address, phone, result and a time range. The constructor fixes the localized headers and column
 * types, stores one date as both the start and end of the report, and binds a print form asset.
 * The report interface returns this object as its one table. Cells are read on demand from the
 * caller's list, so later changes to that list show up in what is printed.
 */
package ru.pelraro.android.optimum.ui.reports.routes;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.AssetPrintForm;
import ru.pelraro.android.optimum.logic.IPrintForm;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.printing.storage.Value;
import ru.pelraro.android.optimum.ui.data.RoutesDataController;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.IPrintableReportTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;

public class RoutesReportPrintable implements IPrintableReport,
        IPrintableReportTable {

	private final String[] _columns;
	private final PrintableDataTypes[] _types;
	private final IPrintForm _form;
	/**
	 * Holds the caller's list itself rather than a copy, and is never null after construction.
	 */
	private final List<RoutesDataController.RouteItem> _items;
	private final Date _date;

	private static final String PRINT_FORM_NAME = "report_routes.opml";

	public RoutesReportPrintable(List<RoutesDataController.RouteItem> items, Date date) {
		Context context = OptimumApplication.app();
		_columns = new String[] {
		        context.getString(R.string.report_routes_name),
		        context.getString(R.string.report_routes_address),
		        context.getString(R.string.report_routes_phone),
		        context.getString(R.string.report_routes_result),
		        context.getString(R.string.report_routes_time) };
		_types = new PrintableDataTypes[] { PrintableDataTypes.TypeString,
		        PrintableDataTypes.TypeString, PrintableDataTypes.TypeString,
		        PrintableDataTypes.TypeString, PrintableDataTypes.TypeString };
		_form = new AssetPrintForm(-1, null, PRINT_FORM_NAME);
		// The one date serves as both the start and the end, so the printed period collapses to
		// that date.
		_date = date;
		if (items == null)
			_items = new ArrayList<RoutesDataController.RouteItem>();
		else
			_items = items;
	}

	@Override
	public IFilter getFilter() {
		return null;
	}

	@Override
	public Date getReportEndDate() {
		return _date;
	}

	@Override
	public String getReportPriceListName() {
		return null;
	}

	@Override
	public Date getReportStartDate() {
		return _date;
	}

	@Override
	public Person getSelectedClient() {
		return null;
	}

	@Override
	public int getRowCount() {
		return _items.size();
	}

	@Override
	public int getColumnCount() {
		// Hard-coded to match the five headers and types; a new column must be added there, here
		// and in getCell.
		return 5;
	}

	@Override
	public PrintableDataTypes getColumnType(int colIndex) {
		if (colIndex < _types.length)
			return _types[colIndex];
		return null;
	}

	@Override
	public String getColumnHeader(int colIndex) {
		if (colIndex < _columns.length)
			return _columns[colIndex];
		return null;
	}

	@Override
	public Object getCell(int rowIndex, int colIndex) {
		// Out-of-range rows and unknown columns yield null here, while the rest report yields an
		// empty string.
		if (rowIndex < _items.size() && rowIndex != -1) {
			RoutesDataController.RouteItem item = _items.get(rowIndex);
			switch (colIndex) {
			case 0:
				return item.name();
			case 1:
				return item.address();
			case 2:
				return item.phone();
			case 3:
				return item.status();
			case 4:
				// Joins the start and end times with " - ", each formatted by
				// ToString.getTimeShort.
				return ToString.getTimeShort(item.start()) + " - "
				        + ToString.getTimeShort(item.end());
			}
		}
		return null;
	}

	@Override
	public IPrintForm getPrintForm() {
		return _form;
	}

	@Override
	public Value getValueSingle(int insertId) {
		return null;
	}

	@Override
	public int getTableCount() {
		return 1;
	}

	@Override
	public IPrintableReportTable getTable(int tableId) {
		return this;
	}

	@Override
	public String getReportCaption() {
		return null;
	}
}
