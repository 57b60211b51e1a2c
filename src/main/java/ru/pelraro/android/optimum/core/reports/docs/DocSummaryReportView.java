/*
 * Presents the document summary report on screen as five text fields per row. update replaces the
 * DocSummaryReportData, which queries the database in its constructor, so every getter reads the
 * latest result. The status line combines the mode, document type, period, agent and client into
 * one formatted resource string, and the footer shows the totals and row count. getPrintable wraps
 * the same data object for printing.
 */
package ru.pelraro.android.optimum.core.reports.docs;

import android.content.Context;
import android.os.Bundle;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.Report;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class DocSummaryReportView extends Report {

	private DocSummaryReportData _data;
	private Context _context;
	
	public DocSummaryReportView(Context context, Bundle parameters) {
		_context = context;
		update(parameters);
	}

	@Override
	public boolean isPrintable() {
		return true;
	}

	@Override
	public IPrintableReport getPrintable(Bundle options) {
		// A new printable is created for each call and shares the current data object.
		return  new DocSummaryReportPrintable(_context, _data);
	}


	@Override
	public void update(Bundle parameters) {
		// Each update builds a fresh data object, which runs the query again.
		_data = new DocSummaryReportData(parameters); 
	}

	@Override
	public int getRowCount() {
		return _data.getItemCount();
	}

	@Override
	public int getFieldCount() {
		// Five matches cases 0–4 in getField and getFieldHeader.
		return 5;
	}

	@Override
	public String getField(int row, int field) {
		
		// Field order differs from the printed table: amount comes second and unit third, and the
		// short item name is used.
		DocSummaryReportItem item = _data.getItem(row);
		switch(field) {
		case 0:
			return item.itemShortName;
		case 1:
			return ToString.amount(item.amount);
		case 2:
			return item.unitName;
		case 3:
			return RounderUtils.money(item.price);
		case 4:
			return RounderUtils.money(item.sum);
		}
		return "";
	}

	@Override
	public String getFieldHeader(int field) {
		switch(field) {
		case 0:
			return _context.getString(R.string.report_sales_summary_title);
		case 1:
			return _context.getString(R.string.report_doc_summary_amount);
		case 2:
			return _context.getString(R.string.report_doc_summary_units);
		case 3:
			return _context.getString(R.string.report_doc_summary_price);
		case 4:
			return _context.getString(R.string.report_doc_summary_summ);
		}
		return "";
	}

	@Override
	public String getReportStatus() {
		// The first format argument is the mode text; the agent name is taken from
		// Persons.getAgent.
		String agent = getModeString(_data.getReportMode());
		String docs = getDocumentTypeString(_data.getDocumentTypeID());
		Date d_start = _data.getDateFrom();
		Date d_end = _data.getDateTo();
		String s_agent = Persons.getAgent().name();
		String s_client = getClientString(_data.getClientID());
				
		return _context.getString(R.string.report_doc_summary_header,
				agent, docs, ToString.date(d_start), ToString.date(d_end), s_agent, s_client);
	}

	@Override
	public String getReportFooter() {
		String sum = RounderUtils.money(_data.getSummRoubles());
		String sum_p = ToString.amount(_data.getAmount());
		int count = _data.getItemCount();
		
		// Arguments in order: money-rounded sum total, formatted amount total, and item count.
		return  _context.getString(R.string.report_doc_summary_footer, sum, sum_p, count);
	}

	@Override
	public int getReportType() {
		return 997;
	}

	private String getClientString(int clientID) {
		// -1 shows the "all" string, and an id with no matching client shows "".
		if( clientID == -1 )
			return getString(R.string.all);
		else {
			Person p = Persons.getClient(clientID);
			if(p != null)
				return p.name();
		}
		return "";
	}
	
	private String getDocumentTypeString(int docTypeID) {
		// An unknown type id yields an empty string; otherwise the short name is shown in lower
		// case.
		DocumentType docType = DocumentType.get(docTypeID);
		if(docType != null)
			return docType.getShortName().toLowerCase();
		return "";
	}

	private String getModeString(DocSummaryReportData.Mode reportMode) {
		switch(reportMode) {
		case All:
			return getString(R.string.summary_mode_all);
		case Accepted:
			return getString(R.string.summary_mode_accepted);
		case Unaccepted:
			return getString(R.string.summary_mode_unaccepted);
		}
		
		return "";
	}
	
	private String getString(int resId) {
		return _context.getString(resId);
	}
}
