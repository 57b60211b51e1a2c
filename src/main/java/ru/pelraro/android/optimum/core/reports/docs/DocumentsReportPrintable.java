/*
 * Adapts a DocumentsReportData to the printing interfaces by presenting it as one six-column table
 * plus report-level values. The constructor builds localized column headers and a parallel array
 * of print data types, then loads the print form from the asset named by PRINT_FORM_NAME. Cell
 * values are read row by row from the data's items. The report dates and the selected client come
 * straight from the same data object, while the caption, price list name, single values and filter
 * are returned as null.
 */
package ru.pelraro.android.optimum.core.reports.docs;

import android.content.Context;

import java.util.Date;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.print.printform.AssetPrintForm;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintForm;
import ru.pelraro.android.optimum.printing.printing.storage.Value;
import ru.pelraro.android.optimum.printing.report.IPrintableReportTable;
import ru.pelraro.android.optimum.printing.report.PrintableDataTypes;

public class DocumentsReportPrintable implements IPrintableReport, IPrintableReportTable
{
	/**
	 * Name of the asset holding the print form layout, passed to AssetPrintForm in the
	 * constructor.
	 */
	private static final String PRINT_FORM_NAME = "report_documents.opml";
	
    /**
     * Kept only so getSelectedClient can load the localized all-clients text after construction.
     */
    private Context _context;
    private final String [] _columns;
    private final PrintableDataTypes [] _types;
    private final DocumentsReportData _data;
	private final IPrintForm _form;
    
    public DocumentsReportPrintable(Context context, DocumentsReportData data)
    {
        _data = data;
		_context = context;

        // Headers are indexed by column, and their order must match _types and the cases in
        // getCell; for example, column 2 is the date header, has the TypeDateOnly type and holds
        // item.docDate.
        _columns = new String []
        {
                context.getString(R.string.report_documents_print_status),
                context.getString(R.string.report_documents_print_docnumber),
                context.getString(R.string.report_documents_print_date),
                context.getString(R.string.report_documents_print_summ),
                context.getString(R.string.report_documents_print_client),
                context.getString(R.string.report_documents_print_address)
        };

        _types = new PrintableDataTypes []
        {
                PrintableDataTypes.TypeString, 
                PrintableDataTypes.TypeString, 
                PrintableDataTypes.TypeDateOnly, 
                PrintableDataTypes.TypeCurrency, 
                PrintableDataTypes.TypeString, 
                PrintableDataTypes.TypeString
        };

		_form = new AssetPrintForm(context, -1, null, PRINT_FORM_NAME);
    }

	/** {@inheritDoc} */
	@Override
	public int getRowCount()
	{	
        return _data.getItemCount();
	}

	/** {@inheritDoc} */
	@Override
	public PrintableDataTypes getColumnType(int column)
	{
        // Only indexes at or beyond the array length give null; the bound comes from the array, so
        // it agrees with getColumnCount only while both stay at six.
        if (column < _types.length)
            return _types[column];
        
        return null;
	}

	/** {@inheritDoc} */
	@Override
	public String getColumnHeader(int column)
	{
        if (column < _columns.length)
            return _columns[column];
        
        return null;
	}

	/** {@inheritDoc} */
	@Override
	public Object getCell(int row, int col)
	{
	    DocumentsReportItem item = _data.getItem(row);
	    
	    // Column numbers follow the header order; for example, getCell(r, 3) returns the raw
	    // docSumRoubles double rather than a formatted string.
	    switch (col) 
	    {
        case 0:
            return item.docState;
        case 1:
            return item.docNumber;
        case 2:
            return item.docDate;
        case 3:
            return item.docSumRoubles;
        case 4:
            return item.clientShortName;
        case 5:
            return item.clientAddress;
        default:
            break;
        }
	    
		// Any column number outside 0 to 5 yields an empty string, not null.
		return "";
	}

	/** {@inheritDoc} */
	@Override
	public IPrintForm getPrintForm()
	{
		return _form;
	}

	/** {@inheritDoc} */
	@Override
	public int getColumnCount()
	{
		// Fixed count that must equal the lengths of _columns and _types.
		return 6;
	}

	/** {@inheritDoc} */
	@Override
	public CompositeFilter getFilter()
	{
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public String getReportCaption()
	{
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public String getReportPriceListName()
	{
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public int getTableCount()
	{
		// Only one table exists, which is why getTable ignores its token and returns this object.
		return 1;
	}

	/** {@inheritDoc} */
	@Override
	public Value getValueSingle(int token)
	{
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public IPrintableReportTable getTable(int token)
	{
		return this;
	}

	/** {@inheritDoc} */
	@Override
	public Date getReportStartDate()
	{
		return _data.getReportDateFrom();
	}

	/** {@inheritDoc} */
	@Override
	public Date getReportEndDate()
	{
		return _data.getReportDateTo();
	}

	/** {@inheritDoc} */
	@Override
	public Person getSelectedClient()
	{
		// With no client set in the data, a new Person is built whose two name arguments both
		// carry the localized all-clients text; the remaining arguments are fixed values.
		Person client = _data.getClient();
		
		if (client != null)
			return client;
		
		String str = _context.getString(R.string.report_docs_print_all_clients);
		
		return new Person(4, 0, 0, 0, 0, 0, str, str, "", "", "", "", "", "", "", "");
	}
}
