/*
 * Adapts DocSummaryReportData for printing. The object is both the report and its only table, with
 * five columns for full name, unit, price, quantity and sum. Dates and client come from the data's
 * filter, and the caption combines the document type and report mode into a localized title. The
 * print form is loaded by name from assets. Because it reads the data's filter, the data must have
 * been updated before printing.
 */
package ru.pelraro.android.optimum.ui.reports.docs;

import android.content.Context;

import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.AssetPrintForm;
import ru.pelraro.android.optimum.logic.IPrintForm;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.printing.storage.Value;
import ru.pelraro.android.optimum.ui.reports.IPrintableReport;
import ru.pelraro.android.optimum.ui.reports.IPrintableReportTable;
import ru.pelraro.android.optimum.ui.reports.PrintableDataTypes;

public class DocSummaryReportPrintable implements IPrintableReport, IPrintableReportTable
{
	private final String[] _columns;
	private final PrintableDataTypes[] _types;
	private final IPrintForm _form;
	private static final String PRINT_FORM_NAME = "report_docsummary.opml";
	
	public DocSummaryReportPrintable(DocSummaryReportData data)
	{
		_data = data;
		
		Context ctx = OptimumApplication.app();
		
		// Header texts are resolved once here and reused for every call.
		_columns = new String[] {
				ctx.getString(R.string.report_doc_summary_print_name),
				ctx.getString(R.string.report_doc_summary_print_unit),
				ctx.getString(R.string.report_doc_summary_print_price),
				ctx.getString(R.string.report_doc_summary_print_amount),
				ctx.getString(R.string.report_doc_summary_print_summ)
				};
		
		// Types line up with the headers by index.
		_types = new PrintableDataTypes[] {
				PrintableDataTypes.TypeString,
				PrintableDataTypes.TypeString,
				PrintableDataTypes.TypeCurrency,
				PrintableDataTypes.TypeFloat,
				PrintableDataTypes.TypeCurrency
				};
		
		_form = new AssetPrintForm(-1, null, PRINT_FORM_NAME);
	}
	
	@Override
	public int getRowCount()
	{
		return _data.getRowCount();
	}

	@Override
	public int getColumnCount()
	{
		return 5;
	}

	@Override
	public PrintableDataTypes getColumnType(int col)
	{
		// Indices past the column arrays yield null rather than throwing.
		return col < _types.length ? _types[col] : null;
	}

	@Override
	public String getColumnHeader(int col)
	{
		return col < _columns.length ? _columns[col] : null;
	}

	@Override
	public Object getCell(int row, int col)
	{
		DocSummaryReportItem item = _data.getItem(row);
		Object cell;
		
		switch (col)
		{
		case 0: cell = item.itemFullName; break;
		case 1: cell = item.unitName; break;
		// Price and sum are passed as doubles for the printer to format as currency, while the
		// quantity is already formatted text.
		case 2: cell = item.price; break;
		case 3: cell = ToString.amount(item.amount); break;
		case 4: cell = item.sum; break;
		// Unknown columns print as an empty cell.
		default: cell = ""; 
		}
		
		return cell;
	}

	@Override
	public Value getValueSingle(int fieldId)
	{
		return null;
	}

	@Override
	public int getTableCount()
	{
		return 1;
	}

	@Override
	public IPrintableReportTable getTable(int index)
	{
		// Any index returns this object, matching the single table count.
		return this;
	}

	@Override
	public IPrintForm getPrintForm()
	{
		return _form;
	}

	@Override
	public IFilter getFilter()
	{
		return null;
	}

	@Override
	public Date getReportStartDate()
	{
		// Dates come straight from the filter, so they match the range of the data's last update
		// only if the filter has not changed since.
		return _data.getFilter().getReportDateFrom();
	}

	@Override
	public Date getReportEndDate()
	{
		return _data.getFilter().getReportDateTo();
	}

	@Override
	public Person getSelectedClient() 
	{
		Person client = _data.getFilter().getClient();
		
		// With no client selected, a placeholder person is printed instead, carrying the localized
		// all-clients text as both names.
		if (client == null)
		{
			String name = OptimumApplication.app().getString(R.string.report_docs_print_all_clients);
			// All clients
			client = new Person(4, 0, 0, 0, 0, 0, name,
					name, "", "", "", "", "", "", "");
		}

		return client;
	}

	@Override
	public String getReportPriceListName()
	{
		return null;
	}

	@Override
	public String getReportCaption()
	{
		DocSummaryReportData.Mode reportMode = _data.getReportMode();
		int docType = _data.getFilter().getDocumentType().id();
		Context context = OptimumApplication.app();
		String reportSubCaption = "";
		String result = "";
		
		// Document types 0 and 1 pick a subtitle by report mode; 2, 72 and 60 have one subtitle
		// each; any other type leaves it empty.
		switch(docType)
		{
		case 0: // orders
			switch (reportMode)
			{
			case All:
				reportSubCaption = context.getString(R.string.report_doc_summary_print_all_orders);
				break;
			case Accepted:
				reportSubCaption = context.getString(R.string.report_doc_summary_print_accepted_orders);
				break;
			case Unaccepted:
				reportSubCaption = context.getString(R.string.report_doc_summary_print_unaccepted_orders);
				break;
			}
			break;
		case 1: // invoices
			switch (reportMode)
			{
			case All:
				reportSubCaption = context.getString(R.string.report_doc_summary_print_all_invoices);
				break;
			case Accepted:
				reportSubCaption = context.getString(R.string.report_doc_summary_print_accepted_invoices);
				break;
			case Unaccepted:
				reportSubCaption = context.getString(R.string.report_doc_summary_print_unaccepted_invoices);
				break;
			}
			break;
		case 2:
			reportSubCaption = context.getString(R.string.report_doc_summary_print_all_invoices_cis);
			break;
		case 72:
			reportSubCaption = context.getString(R.string.report_doc_summary_print_all_invoices_moneyback);
			break;
		case 60:
			reportSubCaption = context.getString(R.string.report_doc_summary_print_all_invoices_expense);
			break;
		}
		
		// The subtitle is inserted into the localized caption template; for an unlisted type the
		// template receives an empty string.
		result = context.getString(R.string.report_doc_summary_print_report_caption, reportSubCaption);
		return result;
	}

	private DocSummaryReportData _data;
}
