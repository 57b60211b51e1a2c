/*
 * Shows the client sheet on screen as a Report. It reads the client id from the filter bundle,
 * builds ClientSheetReportData for that client, and serves rows, headers and cells from it, with a
 * name column followed by the date columns. update rebuilds the data from a new bundle, and
 * getPrintable wraps the current data for printing.
 */
package ru.pelraro.android.optimum.core.reports.clientsheet;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ClientSheetReportView extends Report {

	private ClientSheetReportData _data;
	private Context _context;

	public ClientSheetReportView(Context context, Bundle bundle) {
		_context = context;
		loadData(bundle);
	}

	@Override
	public IPrintableReport getPrintable(Bundle bundle) {
		// The bundle argument is not read; printing uses the data that is already loaded.
		return new ClientSheetReportPrintable(_context, 
				_context.getString(R.string.REPORT_CLIENT_KARTA), _data);
	}

	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}

	@Override
	public String getRowCaption(int row) {
		return _data.getItemName(row);
	}

	@Override
	public int getFieldCount() {
		// Dates + Item names
		return _data.getFieldCount() + 1;
	}

	@Override
	public String getFieldHeader(int field) {
		// For field 0 this asks for date index -1, which gives null, so the name column has a
		// blank header.
		Date dt = _data.getSalesDateAt(field - 1);

		return dt != null ? ToString.date(dt) : "";
	}

	@Override
	public String getField(int row, int field) {
		if (field == 0) {
			return getRowCaption(row);
		} else {
			Double value = _data.getSalesAmount(field - 1, row);

			return value == null ? "" : ToString.amount(value);
		}
	}

	@Override
	public void update(Bundle bundle) {
		loadData(bundle);
	}

	/**
	 * Returns null for a row outside the data and an empty string for a row whose name is null.
	 */
	public String getItemToastText(int row) {
		String name = null;

		if (row >= 0 && row < _data.getItemCount()) {
			name = _data.getItemName(row);

			if (name == null)
				name = "";
		}

		return name;
	}

	@Override
	public int getReportType() {
		return Attributes.Value.REPORT_CLIENT_KARTA;
	}
	//==================================================================================================================
	private void loadData(Bundle bundle) {
		// Without a client in the bundle, the id is -1 and the data is still loaded for that id.
		int clientId = bundle.getInt(ClientSheetReportFilter.KEY_CLIENT, -1);
		_data = new ClientSheetReportData(clientId);
	}

	@Override
	public boolean isPrintable() {
		return true;
	}
}
