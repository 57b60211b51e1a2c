/*
 * Loads the documents report: one row per document that matches the type, client and period taken
 * from the Bundle. The inner mapper turns each cursor row into a DocumentsReportItem. Its state
 * mark is built by two static helpers that read the static context set in the constructor. The
 * original Bundle is kept so the period and client can be read back later for headers.
 */
package ru.pelraro.android.optimum.core.reports.docs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocumentsReportData implements IReportData {

	private ArrayList<DocumentsReportItem> _items;

	private Bundle _args = null;

	/**
	 * Static so the static helpers can reach it; each constructor overwrites it, so the helpers
	 * use the context of the most recently built instance.
	 */
	private static Context _context;

	public DocumentsReportData(Context context, Bundle args) {
		_context = context;
		_args = args;
		loadData(args);
	}

	public int getItemCount() {
		return _items.size();
	}

	public DocumentsReportItem getItem(int position) {
		return _items.get(position);
	}

	private void loadData(Bundle args) {
		// A new list is made on each load, and the mapper appends to it during execQuery.
		_items = new ArrayList<DocumentsReportItem>();

		int docType = args.getInt(DocumentsReportFilter.KEY_DOCTYPE, -1);
		int clientID = args.getInt(DocumentsReportFilter.KEY_CLIENT, -1);
		DatePeriod datePeriod = null;
		if (args.containsKey(DocumentsReportFilter.KEY_DATE_PERIOD))
			datePeriod = (DatePeriod) args
					.getSerializable(DocumentsReportFilter.KEY_DATE_PERIOD);

		// With no period key, both bounds are null and are passed to the query that way.
		Date dateFrom = datePeriod != null ? datePeriod.getStart() : null;
		Date dateTo = datePeriod != null ? datePeriod.getEnd() : null;

		DocumentsQueryMapper dqm = new DocumentsQueryMapper(docType, clientID,
				dateFrom, dateTo);
		PersistentFacade.getInstance().execQuery(dqm);
	}

	private class DocumentsQueryMapper extends QueryMapper {
		private DbOperation _dbo;

		public DocumentsQueryMapper(int docType, int clientID, Date dateFrom,
				Date dateTo) {
			// The agent id and the full-name display setting are captured when the mapper is
			// built.
			_dbo = DbOperations.getDocumentsReport(docType, clientID,
					dateFrom, dateTo, Persons.getAgentId(),
					Person.isShowFullName());
		}

		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			DocumentsReportItem rd = new DocumentsReportItem();
			// Values are read by fixed column position; the status is in column 0 and the type in
			// column 5.
			rd.docId = cursor.getInt(6);
			rd.docType = cursor.getInt(5);
			rd.docNumber = cursor.getString(1);
			// The date is stored as a number and converted with DateUtils.from.
			rd.docDate = DateUtils.from(cursor.getDouble(2));
			rd.docSumRoubles = cursor.getDouble(3);
			rd.clientID = cursor.getInt(4);
			rd.clientShortName = cursor.getString(7);
			rd.clientAddress = cursor.getString(8);
			// State is the status mark followed by the type letter; for example, status 5 on type
			// 0 gives "*" plus the order letter. Unknown codes add "".
			rd.docState = getStatusChar(cursor.getInt(0))
					+ getDocTypeSign(rd.docType);
			_items.add(rd);
			return true;
		}
	}

	/**
	 * Maps each listed document type id to a letter resource; any other id yields "".
	 */
	private static final String getDocTypeSign(int docType) {
		String docTypeSign = "";
		switch (docType) {
		case 0:
			docTypeSign = _context.getString(R.string.IDS_ORDER_LETTER);
			break;
		case 1:
			docTypeSign = _context.getString(R.string.IDS_NAKL_LETTER);
			break;
		case 2:
			docTypeSign = _context.getString(R.string.IDS_NAKL_KIS_LETTER);
			break;
		case 72:
			docTypeSign = _context.getString(R.string.IDS_VOZVRAT_LETTER);
			break;
		case 60:
			docTypeSign = _context.getString(R.string.IDS_EXPENSE_LETTER);
			break;
		case 56:
			docTypeSign = _context.getString(R.string.IDS_OPLATA_LETTER);
			break;
		case 71:
			docTypeSign = _context.getString(R.string.IDS_PRIHOD_LETTER);
			break;
		case 73:
			docTypeSign = _context.getString(R.string.IDS_SPISANIE_LETTER);
			break;
		case 81:
			docTypeSign = _context.getString(R.string.IDS_DOZAGRUZKA_LETTER);
			break;
		case 80:
			docTypeSign = _context.getString(R.string.IDS_INVENTORY_LETTER);
			break;
		}
		return docTypeSign;
	}

	// maps a document processing status to its one-character mark
	private static final String getStatusChar(int status) {
		// Statuses 1, 4, 7 and 22 share "+", and any unlisted status gives "".
		switch (status) {
		case 1:
		case 4:
		case 7:
		case 22:
			return "+";
		case 5:
			return "*";
		case 20:
			return "!";
		case 16:
			return ">";
		case 18:
			return "<";
		case 17:
			return "^";
		case 19:
			return "x";
		case 21:
			return "~";
		case 15:
			return "#";
		}

		return "";
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}

	public int getReportTypeID() {
		return Attributes.Value.REPORT_DOC;
	}

	public Date getReportDateFrom() {
		DatePeriod datePeriod = null;
		// The period is re-read from the saved args on each call instead of being cached.
		if (_args.containsKey(DocumentsReportFilter.KEY_DATE_PERIOD))
			datePeriod = (DatePeriod) _args
					.getSerializable(DocumentsReportFilter.KEY_DATE_PERIOD);

		return datePeriod != null ? datePeriod.getStart() : null;

	}

	public Date getReportDateTo() {
		DatePeriod datePeriod = null;
		if (_args.containsKey(DocumentsReportFilter.KEY_DATE_PERIOD))
			datePeriod = (DatePeriod) _args
					.getSerializable(DocumentsReportFilter.KEY_DATE_PERIOD);

		return datePeriod != null ? datePeriod.getEnd() : null;
	}

	public Person getClient() {
		int clientID = _args.getInt(DocumentsReportFilter.KEY_CLIENT, -1);
		// Only positive ids are looked up, so -1 or 0 give null.
		return clientID > 0 ? Persons.getClient(clientID) : null;
	}
}
