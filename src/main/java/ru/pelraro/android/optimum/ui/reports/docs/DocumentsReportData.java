/*
 * Lists the documents matching a DocumentsReportFilter, one item per document with number, date,
 * sum, client and a short state marker. The constructor reads the filter and loads at once through
 * a query mapper. That mapper's callback fills the item list and accumulates the total sum. The
 * marker joins a status symbol with a document type letter, both chosen from fixed id tables, and
 * unknown ids contribute nothing.
 */
package ru.pelraro.android.optimum.ui.reports.docs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.ui.reports.IReportData;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocumentsReportData implements IReportData
{
	public DocumentsReportData(DocumentsReportFilter filter)
	{
		_filter = filter;

		// Data is fixed at construction; a changed filter needs a new instance to take effect.
		Date from = _filter.getReportDateFrom();
		Date to = _filter.getReportDateTo();
		DocumentType docType = _filter.getDocumentType();
		Person client = _filter.getClient();

		loadData(docType, client, from, to);
	}

	public int getItemCount() 
	{
		return _items.size();
	}

	public DocumentsReportItem getItem(int pos) 
	{
		return _items.get(pos);
	}

	public int getReportTypeID()
	{
		return Attributes.Value.REPORT_DOC;
	}

	public DocumentsReportFilter getFilter()
	{
		return _filter;
	}

	private void loadData(DocumentType docType, Person client, Date from, Date to)
	{
		// Both are reset before the query, because handleRecord appends to the list and adds to
		// the total while execQuery runs.
		_summ = 0.0d;
		_items = new ArrayList<DocumentsReportItem>();

		// No selected type or client maps to -1, the same id the filter's all entries use.
		int docTypeID = (docType != null) ? docType.id() : -1;
		int clientID = (client != null) ? client.id() : -1;

		QueryMapper qm = new DocumentsQueryMapper(docTypeID, clientID, from, to);

		PersistentFacade.getInstance().execQuery(qm);
	}

	// letter shown for a document type ID
	private final static String getDocTypeSign(int type)
	{
		// Ids outside the listed cases return an empty string, so the marker then shows the status
		// symbol alone.
		Context context = OptimumApplication.app();

		String lit = "";

		switch (type)
		{    
		case 0:
			lit = context.getString(R.string.IDS_ORDER_LETTER);
			break;
		case 1:
			lit = context.getString(R.string.IDS_NAKL_LETTER);
			break;
		case 2:
			lit = context.getString(R.string.IDS_NAKL_KIS_LETTER);
			break;
		case 80:
			lit = context.getString(R.string.IDS_INVENTORY_LETTER);
			break;
		case 60:
			lit = context.getString(R.string.IDS_EXPENSE_LETTER);
			break;
		case 71:
			lit = context.getString(R.string.IDS_PRIHOD_LETTER);
			break;
		case 72:
			lit = context.getString(R.string.IDS_VOZVRAT_LETTER);
			break;
		case 73:
			lit = context.getString(R.string.IDS_SPISANIE_LETTER);
			break;
		case 56:
			lit = context.getString(R.string.IDS_OPLATA_LETTER);
			break;
		case 81:
			lit = context.getString(R.string.IDS_DOZAGRUZKA_LETTER);
			break;
		}

		return lit;
	}

	// status marker for a document state ID
	private static final String getStatusChar(int stid)
	{
		// Several status ids share the plus sign; any id not listed gives an empty symbol.
		String stm = "";

		switch (stid)
		{
		case 1:
		case 4:
		case 7:
		case 22:
			stm = "+";
			break;
		case 5:
			stm = "*";
			break;
		case 20:
			stm = "!";
			break;
		case 21:
			stm = "~";
			break;
		case 19:
			stm = "x";
			break;
		case 18:
			stm = "<";
			break;
		case 15:
			stm = "#";
			break;
		case 16:
			stm = ">";
			break;
		case 17:
			stm = "^";
			break;
		}

		return stm;
	}

	private class DocumentsQueryMapper extends QueryMapper
	{    	
		public DocumentsQueryMapper(int docType, int clientID, Date from, Date to)
		{
			int agentID = Persons.getAgentId();
			_dbo = DbOperations.getDocumentsReport(docType, clientID, from, to, agentID);
		}
		@Override
		protected DbOperation getQuery()
		{
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) 
		{
			DocumentsReportItem item = new DocumentsReportItem();

			// Fields are read by fixed cursor column positions of the documents query.
			item.docId = c.getInt(6);
			item.docType = c.getInt(5);
			item.docNumber = c.getString(1);
			// The date is stored as a double and converted by DateUtil.
			item.docDate = DateUtil.from(c.getDouble(2));
			item.docSumRoubles = c.getDouble(3);
			item.clientID = c.getInt(4);
			item.clientShortName = c.getString(7);
			item.clientAddress = c.getString(8);
			// For status 5 and type 0 the marker is an asterisk followed by the order letter.
			item.docState = getStatusChar(c.getInt(0)) + getDocTypeSign(item.docType);

			// Running total of document sums for the current load.
			_summ += item.docSumRoubles;

			_items.add(item);

			return true;
		}

		private DbOperation _dbo;
	}


	private DocumentsReportFilter _filter;
	private ArrayList<DocumentsReportItem> _items;
	/**
	 * Sum of all loaded document sums, reset in loadData.
	 */
	private double _summ;

	@Override
	public ArrayList<? extends ReportItem> getReportData()
	{
		return _items;
	}
}
