/*
 * Adapts a DocSummaryReportData to the printing interfaces, acting as its own single table. Column
 * headers come from string resources and are paired by index with a parallel array of column
 * types. getCell reads the data item for the row, while the caption, dates and client are derived
 * from the data's stored parameters. Methods with no content for this report return null.
 */
package ru.pelraro.android.optimum.core.reports.docs;

import android.content.Context;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.print.printform.AssetPrintForm;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;

public class DocSummaryReportPrintable implements IPrintableReport,
		IPrintableReportTable {
	private static final String PRINT_FORM_NAME = "report_docsummary.opml";

	private final IPrintForm _form;
	private DocSummaryReportData _data;
	private Context _context;

	/**
	 * _columns and _types are parallel five-entry arrays, and index i of each describes getCell
	 * column i.
	 */
	private final String[] _columns;

	private final PrintableDataTypes[] _types;

	public DocSummaryReportPrintable(Context context, DocSummaryReportData data) {
		_data = data;
		_context = context;
		_columns = new String[]{
				context.getString(R.string.report_doc_summary_print_name),
				context.getString(R.string.report_doc_summary_print_unit),
				context.getString(R.string.report_doc_summary_print_price),
				context.getString(R.string.report_doc_summary_print_amount),
				context.getString(R.string.report_doc_summary_print_summ),
		};

		_types = new PrintableDataTypes[] { PrintableDataTypes.TypeString,
				PrintableDataTypes.TypeString,
				PrintableDataTypes.TypeCurrency, PrintableDataTypes.TypeFloat,
				PrintableDataTypes.TypeCurrency, };

		// The print layout is loaded from the asset named by PRINT_FORM_NAME.
		_form = new AssetPrintForm(context, -1, null, PRINT_FORM_NAME);
	}

	@Override
	public int getColumnCount() {
		return _columns.length;
	}

	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}

	@Override
	public PrintableDataTypes getColumnType(int column) {
		// A column past the end of the arrays yields null rather than an exception.
		return column < _types.length ? _types[column] : null;
	}

	@Override
	public String getColumnHeader(int column) {
		return column < _columns.length ? _columns[column] : null;
	}

	@Override
	public Object getCell(int row, int column) {
		// Here column 0 uses the full item name, while the on-screen view uses the short one.
		final DocSummaryReportItem item = _data.getItem(row);
		switch (column) {
		case 0:
			return item.itemFullName;
		case 1:
			return item.unitName;
		case 2:
			// Price and sum are returned as raw doubles for the currency columns, and amount is
			// returned as text formatted by ToString.amount; an unknown column gives "".
			return item.price;
		case 3:
			return ToString.amount(item.amount);
		case 4:
			return item.sum;
		}
		return "";
	}

	@Override
	public IPrintForm getPrintForm() {
		return _form;
	}

	/**
	 * This report supplies no single values, filter or price list name, so these getters return
	 * null.
	 */
	@Override
	public Value getValueSingle(int index) {
		return null;
	}

	@Override
	public CompositeFilter getFilter() {
		return null;
	}

	@Override
	public String getReportPriceListName() {
		return null;
	}

	@Override
	public Date getReportStartDate() {
		return _data.getDateFrom();
	}

	@Override
	public Date getReportEndDate() {
		return _data.getDateTo();
	}

	@Override
	public Person getSelectedClient() {
		int clientId = _data.getClientID();
		Person p = Persons.getClient(clientId);
		if (p != null)
			return p;
		else {
			// placeholder person standing for "all clients"
			String name = _context.getString(R.string.report_docs_print_all_clients);
			return new Person(4, 0, 0, 0, 0, 0, name, name, "", "", "", "", "", "", "", "");
		}
	}

	@Override
	public String getReportCaption() {
		// reportType stays empty for any document type not listed below, and the caption is then
		// formatted with an empty insert.
		String reportType = "";
		int docType = _data.getDocumentTypeID();
		DocSummaryReportData.Mode reportMode = _data.getReportMode();

		// Only types 0 and 1 vary by mode; for example, type 1 with Accepted picks the
		// accepted-invoices string, while types 60, 72 and 2 ignore the mode.
		switch (docType) {
		case 0: { // orders
			switch (reportMode) {
			case All:
				reportType = _context
						.getString(R.string.report_doc_summary_print_all_orders);
				break;
			case Accepted:
				reportType = _context
						.getString(R.string.report_doc_summary_print_accepted_orders);
				break;
			case Unaccepted:
				reportType = _context
						.getString(R.string.report_doc_summary_print_unaccepted_orders);
				break;
			}
			break;
		}

		case 1: { // invoices
			switch (reportMode) {
			case All:
				reportType = _context
						.getString(R.string.report_doc_summary_print_all_invoices);
				break;
			case Accepted:
				reportType = _context
						.getString(R.string.report_doc_summary_print_accepted_invoices);
				break;
			case Unaccepted:
				reportType = _context
						.getString(R.string.report_doc_summary_print_unaccepted_invoices);
				break;
			}
			break;
		}

		case 60: {
			reportType = _context
					.getString(R.string.report_doc_summary_print_all_invoices_expense);
			break;
		}

		case 72: {
			reportType = _context
					.getString(R.string.report_doc_summary_print_all_invoices_moneyback);
			break;
		}

		case 2: {
			reportType = _context
					.getString(R.string.report_doc_summary_print_all_invoices_cis);
			break;
		}

		}

		return _context.getString(
				R.string.report_doc_summary_print_report_caption, reportType);
	}

	@Override
	public int getTableCount() {
		// There is exactly one table, and getTable returns this object whatever the index.
		return 1;
	}

	@Override
	public IPrintableReportTable getTable(int index) {
		return this;
	}
}
