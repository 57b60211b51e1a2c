/*
 * Presents the document grouping report as a table. It builds a filter from localized captions, a
 * fixed list of document types and the client list. On each update it reads the filter and
 * recomputes DocGroupingReportData. The grouping context holds the selectable grouping attributes
 * and is reloaded only when the chosen document type changes. Its payment flag and active
 * attributes are passed into each new data set. Columns are the active grouping fields followed by
 * a document count and a sum.
 */
package ru.pelraro.android.optimum.ui.reports.docgroup;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.ui.reports.Report;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocGroupingReportView extends Report
{
	private DocGroupingReportFilter _filter;
	private DocGroupingReportData _data;
	private DocGroupingContext _grouping;
	/**
	 * Document type whose attributes are loaded into _grouping; the initial -1 makes the first
	 * update load them for any type whose id is not -1.
	 */
	private int _docTypeID = -1;
	
	public DocGroupingReportView()
	{
		// The grouping context and the filter must exist before update runs, since update reads
		// both.
		_grouping = new DocGroupingContext();
		createFilter();
		update();
	}

	@Override
	public void update() 
	{
		Date from = _filter.getReportDateFrom();
		Date to = _filter.getReportDateTo();
		DocumentType docType = _filter.getDocumentType();
		Person client = _filter.getClient();
		
		// Only a change of document type reloads the attribute set; repeated updates with the same
		// type leave the grouping context as it is.
		if (docType.id() != _docTypeID)
		{
			_docTypeID = docType.id();

			ArrayList<Attribute> attrs = Documents.getDocumentTypeEnumerableAttributes(_docTypeID);
			_grouping.setAttributeSet(attrs);			
		}
		
		_data = new DocGroupingReportData(from, to, docType, client, _grouping.byPayment(), 
				_grouping.activeGroupingAttributes());		
	}

	@Override
	public CompositeFilter getFilter()
	{
		return _filter;
	}

	private void createFilter()
	{
		DocGroupingReportFilter.Parameters params = new DocGroupingReportFilter.Parameters();
		
		params.reportDateFromCaption = OptimumApplication.app().getString(R.string.report_docs_group_date_from);
		params.reportDateToCaption = OptimumApplication.app().getString(R.string.report_docs_group_date_to);
		params.reportDocTypeCation = OptimumApplication.app().getString(R.string.report_docs_group_doc_type);
		params.reportClientCaption = OptimumApplication.app().getString(R.string.report_docs_group_client);
		
		params.reportAllClients = OptimumApplication.app().getString(R.string.report_docs_group_all_clients);
		
		params.documentTypes = loadDocumentTypes();
		params.clients = Persons.getClients();

		_filter = new DocGroupingReportFilter(params);
	}
	
	private ArrayList<DocumentType> loadDocumentTypes()
	{
		// document type IDs offered in the report filter
		int[] types = new int[] { 1, 2, 0, 15, 223, 56 };

		ArrayList<DocumentType> result = new ArrayList<DocumentType>();
		// IDs with no matching type are skipped, so the list keeps the given order minus any
		// unknown IDs.
		for (int tid : types)
		{
			DocumentType t = DocumentTypes.get(tid);
			if (t != null)
				result.add(t);
		}

		return result;
	}

	@Override
	public int getReportType()
	{
		return Attributes.Value.REPORT_DOCS_GROUPING;
	}

	@Override
	public String getReportCaption()
	{
		return OptimumApplication.app().getString(R.string.REPORT_DOCS_GROUPING);
	}

	@Override
	public int getRowCount() 
	{
		return _data.getItemCount();
	}

	@Override
	public int getFieldCount() 
	{
		// For example, two active grouping fields give four columns: two grouping values, then the
		// count at index 2 and the sum at index 3.
		return _data.getGroupingFieldCount() + 2;
	}

	@Override
	public String getField(int row, int colNum) 
	{
		String result = "";
		
		DocGroupingReportItem item = _data.getItem(row);
		
		int n = _data.getGroupingFieldCount();
		if (colNum < n)
		{
			result = item.groupFieldValues.get(colNum);
		}
		else
		{
			// Shifts past the grouping columns: with n = 2, column 3 becomes 1 and shows the sum,
			// and indices beyond the last give an empty string.
			colNum -= n;
			
			switch (colNum)
			{
			case 0: result = ToString.amount(item.count); break;
			case 1: result = ToString.money(item.sum); break;
			}
		}
		
		return result;
	}

	@Override
	public String getFieldHeader(int colNum) 
	{
		String result = "";
		
		int n = _data.getGroupingFieldCount();
		if (colNum < n)
		{
			result = _data.getGroupingFieldName(colNum);
		}
		else
		{
			colNum -= n;
			
			switch (colNum)
			{
			case 0: result = OptimumApplication.app().getString(R.string.report_docs_group_count_of_docs); break;
			case 1: result = OptimumApplication.app().getString(R.string.report_docs_group_summ); break;
			}
		}
		
		return result;
	}

	/**
	 * Changes made to the returned context reach the table only after the next update, which reads
	 * its payment flag and active attributes.
	 */
	public DocGroupingContext getGropingContext()
	{
		return _grouping;
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData()
	{
		return _data.getReportData();
	}
}
