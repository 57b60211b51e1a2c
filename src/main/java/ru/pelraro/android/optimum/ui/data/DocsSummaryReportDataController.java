/*
 * Drives a document summary report screen. initState takes a DocumentsReportFilter and an optional
 * report mode, defaulting to All, from the DataContainer, then update recalculates
 * DocSummaryReportData and builds up to three header lines and two footer lines around the table.
 * Beyond the type name, the headers and footers are filled only for document types 0, 1, 2 and 72
 * and stay empty for any other type. The same data object feeds both the on-screen table layout
 * and the printable sent to PrintingManager.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.content.Context;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.printing.PrintingManager;
import ru.pelraro.android.optimum.ui.DocsSummaryReportActivity;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.reports.docs.DocSummaryReportData;
import ru.pelraro.android.optimum.ui.reports.docs.DocSummaryReportPrintable;
import ru.pelraro.android.optimum.ui.reports.docs.DocumentsReportFilter;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.tables.ITableLayout;
import ru.pelraro.android.optimum.ui.tables.ScrollableTableLayout6x;

public class DocsSummaryReportDataController extends AbstractState
{
	/**
	 * update calls getDocumentType on this without a null check, so the container must hold a
	 * filter.
	 */
	private DocumentsReportFilter _filter;
	private DocSummaryReportData _data;
	private DocSummaryReportData.Mode _reportMode;

	private String _header1 = "";
	private String _header2 = "";
	private String _header3 = "";

	private String _footer1 = "";
	private String _footer2 = "";

	@Override
	protected Class<? extends Activity> activityClass()
	{
		return DocsSummaryReportActivity.class;
	}

	@Override
	protected void initState(DataContainer data)
	{
		_filter 	= (DocumentsReportFilter)data.get(DocumentsReportFilter.class);

		_reportMode = (DocSummaryReportData.Mode)data.get(DocSummaryReportData.Mode.class);
		_reportMode = _reportMode != null ? _reportMode : DocSummaryReportData.Mode.All;

		// One data object is kept for the life of the state; each update refills it in place.
		_data 		= new DocSummaryReportData();

		update();
	}

	@Override
	protected void reenterState()
	{
		update();
	}

	public void update()
	{
		_data.update(_reportMode, _filter);

		DocumentType dt = _filter.getDocumentType();
		// -1 marks "no document type"; getDocTypeNames returns an empty name for it and the
		// detailed block is skipped.
		int docTypeID = dt != null ? dt.id() : -1;

		_header1 = getDocTypeNames(docTypeID);
		// Reset on every update so lines from a previously reported type do not linger.
		_header2 = "";
		_header3 = "";

		_footer1 = "";
		_footer2 = "";

		if (docTypeID == 0 ||
			docTypeID == 1 || 
			docTypeID == 2 ||
			docTypeID == 72)
		{
			Person client = _filter.getClient();
			// Without a client in the filter, the point line shows the "all clients" string.
			String clientName = client != null ? client.getShortName() : getString(R.string.report_docs_filter_all_clients);

			// The first header becomes the type name followed by the "from" label and date, then
			// the "to" label and date.
			_header1 += " " + getString(R.string.report_doc_summary_header_date_from)
					 + " " + ToString.date(_filter.getReportDateFrom())
					 + " " + getString(R.string.report_doc_summary_header_date_to)
					 + " " + ToString.date(_filter.getReportDateTo());

			_header2 = getString(R.string.report_doc_summary_header_agent)
					 + " " + Persons.getAgent().getShortName();

			_header3 = getString(R.string.report_doc_summary_header_point)
					 + " " + clientName;

			_footer1 = getString(R.string.report_doc_summary_footer_summ_total)
					 + " " + ToString.money(_data.getSummRoubles());

			// The second footer joins the total amount with the row count, each formatted by
			// ToString.amount.
			_footer2 = getString(R.string.report_doc_summary_footer_amount_total)
					 + " " + ToString.amount(_data.getAmount())
					 + " " + getString(R.string.report_doc_summary_footer_names_total)
					 + " " + ToString.amount(_data.getRowCount());
		}

		// Both the list and the data listeners are notified, since the rows and the header and
		// footer text may all have changed.
		fireListChanged();
		fireDataChanged();
	}

	@Override
	public CompositeFilter getFilter()
	{
		return null;
	}

	@Override
	public int getItemCount()
	{
		return _data.getRowCount();
	}

	@Override
	public Item getItem(int position)
	{
		return null;
	}

	public String getReportCaption()
	{
		return getString(R.string.REPORT_DOCUMENTS_SUMMARY);
	}

	public ITableLayout getReportLayout(Context context, int width, int height)
	{
		// The table reads rows directly from the report data, using a minimum column width of 80.
		return new ScrollableTableLayout6x(context, _data, width, height, 80);
	}

	public void printReport(Context context)
	{
		DocSummaryReportPrintable printable = new DocSummaryReportPrintable(_data);

		PrintingManager manager = PrintingManager.getInstance();
		PrintingManager.PrintingTaskInfo info = new PrintingManager.PrintingTaskInfo(getActivity(), printable);

		manager.print(info);
	}

	/**
	 * Indexes 1 to 3 are valid; any other index yields an empty string.
	 */
	public String getReportHeader(int index)
	{
		String header = "";

		switch(index)
		{
			case 1:
				header = _header1;
				break;

			case 2:
				header = _header2;
				break;

			case 3:
				header = _header3;
				break;

			default:
				break;
		}

		return header;
	}

	/**
	 * Only indexes 1 and 2 have footers; other indexes yield an empty string.
	 */
	public String getReportFooter(int index)
	{
		String footer = "";

		switch(index)
		{
			case 1:
				footer = _footer1;
				break;

			case 2:
				footer = _footer2;
				break;

			default:
				break;
		}

		return footer;
	}

	/**
	 * For types 0 and 1 the name also depends on the report mode; type 2 always uses the same name
	 * as type 1 in All mode, and unlisted ids give an empty string.
	 */
	private String getDocTypeNames(int docTypeID)
	{
		String name = "";

		switch (docTypeID)
		{
			case 0:
				switch (_reportMode)
				{
					case All:
						name = getString(R.string.IDS_ALL_ORDERS);
						break;

					case Accepted:
						name = getString(R.string.IDS_ACCEPTED_ORDERS_SHORT);
						break;

					case Unaccepted:
						name = getString(R.string.IDS_UNACCEPTED_ORDERS_SHORT);
						break;
				}
				break;

			case 1:
				switch (_reportMode)
				{
					case All:
						name = getString(R.string.IDS_ALL_NAKL_SHORT);
						break;

					case Accepted:
						name = getString(R.string.IDS_ACCEPT_NAKL_SHORT);
						break;

					case Unaccepted:
						name = getString(R.string.IDS_UNACCEPTED_NAKL);
						break;
				}
				break;

			case 2:
				name = getString(R.string.IDS_ALL_NAKL_SHORT);
				break;

			case 72:
				name = getString(R.string.IDS_RETURN);
				break;
		}

		return name;
	}
}
