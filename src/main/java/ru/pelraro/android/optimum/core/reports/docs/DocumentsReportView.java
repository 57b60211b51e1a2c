package ru.pelraro.android.optimum.core.reports.docs;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Screen view of the documents report, with five display columns where the printed form has six.
 */
public class DocumentsReportView extends Report
{
	private Context _context;
	private DocumentsReportData _data;
	private int _docTypeId = -1;
	private Bundle _args;
	
	public DocumentsReportView(Context context, Bundle args)
	{
		_context = context;
		
		// Data is built at once, so _data is never null after construction.
		update(args);
	}
	
	/** Returns the report type. */
	@Override
	public int getReportType()
	{
		// Must equal the type id used by the rest of the app to identify this report.
		return Attributes.Value.REPORT_DOC;
	}

	/** Returns <code>true</code> if Report can be printed. */
	@Override
	public boolean isPrintable()
	{
		return true;
	}

	/** Returns the custom printable report implementation. */
	@Override
	public IPrintableReport getPrintable(Bundle args)
	{
		// The args are ignored; printing uses the data built by the last update call.
		return new DocumentsReportPrintable(_context, _data);
	}

	/** Rebuild the report data. */
	@Override
	public void update(Bundle args)
	{
        _args = args;

		// Keeps the document type so the summary switches can decide which totals apply; -1 means
		// none chosen and disables every summary.
		_docTypeId = args.getInt("key_doctype", -1);
		_data = new DocumentsReportData(_context, args);
	}

	/** Returns item count of the report. */
	@Override
	public int getRowCount()
	{
		return _data.getItemCount();
	}

	/** Returns number of fields in the report. */
	@Override
	public int getFieldCount()
	{
		return 5;
	}

	/** Returns the value of the specified field. */
	@Override
	public String getField(int row, int field)
	{
		DocumentsReportItem item = _data.getItem(row);
		
		switch (field) 
		{
		// Status and number share one column here, where the printed form keeps them apart, so
		// this view has 5 fields against 6 printed columns.
		case 0:	return item.docState + ": " + item.docNumber;
		case 1:	return ToString.date(item.docDate);
		case 2:	return RounderUtils.money(item.docSumRoubles);
		case 3:	return item.clientShortName;
		case 4: return item.clientAddress;
		}
		
		return "";
	}

	/** Returns the header of the specified field. */
	@Override
	public String getFieldHeader(int field)
	{
		switch (field) 
		{
		case 0:	return _context.getString(R.string.report_docs_type_status_and_number);
		case 1:	return _context.getString(R.string.report_docs_data);
		case 2:	return _context.getString(R.string.report_docs_summ);
		case 3:	return _context.getString(R.string.report_docs_client);
		case 4:	return _context.getString(R.string.report_docs_address);
		}
		
		return "";
	}
	
	/** Returns report status. */
	@Override
	public String getReportStatus()
	{
		int total = _data.getItemCount();
		
		return _context.getString(R.string.report_docs_total_amount, total);
	}

	/** Returns whether the summary for all docs will be available */
	public boolean isAllDocsSummaryEnabled()
	{
		// Types 0, 1, 2, 60 and 72 allow the all-documents summary; the accepted and unaccepted
		// summaries below allow only 0 and 1.
		switch (_docTypeId) 
		{
		case 0:
		case 1:
		case 2:
		case 60:
		case 72:
			return true;
		default:
			return false;
		}
	}
	
	/** Returns whether the summary for accepted docs will be available */
	public boolean isAcceptedDocsSummaryEnabled()
	{
		switch (_docTypeId) 
		{
		case 0:
		case 1:
			return true;
		default:
			return false;
		}
	}
	
	/** Returns whether the summary for not accepted docs will be available */
	public boolean isUnacceptedDocsSummaryEnabled()
	{
		switch (_docTypeId) 
		{
		case 0:
		case 1:
			return true;
		default:
			return false;
		}
	}

    /**
     * Returns the same args the data was last built from, so a summary uses the same filter as the
     * list.
     */
    public Bundle getDataForSummary()
    {
        return _args;
    }
}
