/*
 * Presents a DocWeightReportData as a six-field list of state and number, date, sum, weight,
 * client and address. The constructor and update both replace the data with a fresh load from the
 * Bundle, so each update reruns the query. Row values are formatted strings built from the item
 * fields. The status text combines total weight, total sum and document count.
 */
package ru.pelraro.android.optimum.core.reports.docweight;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocWeightReportView extends Report
{
	private Context _context;
	private DocWeightReportData _data;
	
	public DocWeightReportView(Context context, Bundle args)
	{
		_context = context;
		
		update(args);		
	}
	
	/** Returns the report type. */
	@Override
	public int getReportType()
	{
		return Attributes.Value.REPORT_DOC_WEIGHT;
	}

	/** Rebuild the report data. */
	@Override
	public void update(Bundle args)
	{
		// Each call discards the previous data and queries again with the new arguments.
		_data = new DocWeightReportData(_context, args);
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
		// Must match the cases handled in getField and getFieldHeader.
		return 6;
	}

	/** Returns the value of the specified field. */
	@Override
	public String getField(int row, int field)
	{
		DocWeightReportItem item = _data.getItem(row);
		
		switch (field) 
		{
		// Field 0 joins state and number; for example, docState "+A" and number "105" give "+A:
		// 105".
		case 0:	return item.docState + ": " + item.docNumber;
		case 1:	return ToString.date(item.docDate);
		case 2:	return RounderUtils.money(item.docSumRoubles);
		case 3:	return ToString.amount(item.docWeight);
		case 4:	return item.clientShortName;
		case 5: return item.clientAddress;
		}
		
		// Any field number outside 0 to 5 returns an empty string.
		return "";
	}

	/** Returns the header of the specified field. */
	@Override
	public String getFieldHeader(int field)
	{
		switch (field) 
		{
		case 0:	return _context.getString(R.string.report_docs_type_status_and_number);
		case 1:	return _context.getString(R.string.report_docweight_data);
		case 2:	return _context.getString(R.string.report_docweight_summ);
		case 3:	return _context.getString(R.string.report_docweight_weight);
		case 4:	return _context.getString(R.string.report_docweight_client);
		case 5:	return _context.getString(R.string.report_docweight_address);
		}
		
		return "";
	}
	
	/** Returns report status. */
	@Override
	public String getReportStatus()
	{
		int total = _data.getItemCount();
		double summ = _data.getTotalSumm();
		double weight = _data.getTotalWeight();
		
        // Weight and sum share the first line, separated by a space, and the document count
        // follows on a new line.
        String status = _context.getString(R.string.report_docweight_total_weight, ToString.amount(weight)) + " "
                + _context.getString(R.string.report_docweight_total_summ, RounderUtils.money(summ)) + "\n"
                + _context.getString(R.string.report_docweight_total_amount, total);
		
		return status;
	}
}
