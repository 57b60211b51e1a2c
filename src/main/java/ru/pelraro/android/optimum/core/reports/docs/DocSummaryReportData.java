/*
 * Builds the document summary report from a Bundle of filter values: mode, client, document type
 * and date period. update stores these values, clears the item list and runs a query through
 * PersistentFacade. The inner mapper appends one DocSummaryReportItem per result row to the outer
 * _items list. After the query call, update sums the line sums and amounts of whatever rows were
 * added. Getters expose the stored parameters, the rows and the two totals to the view and
 * printable classes.
 */
package ru.pelraro.android.optimum.core.reports.docs;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class DocSummaryReportData implements IReportData {

	public static final String KEY_MODE = "key_mode";
	
	public enum Mode {
		All,
		Accepted,
		Unaccepted
	}
	
	private Mode _reportMode;
	private Date _dateFrom;
	private Date _dateTo;
	private int _clientId;
	private int _typeId;
	private double _sumTotal;
	private double _amountTotal;

	private ArrayList<DocSummaryReportItem> _items = new ArrayList<DocSummaryReportItem>();
	
	public DocSummaryReportData(Bundle parameters) {
		update(parameters);
	}
	
	public void update(Bundle parameters) {
		// The mode is kept in the Bundle as its enum ordinal, and All is used when the key is
		// absent; for example, a stored 1 resolves to Accepted.
		int modeOrd = parameters.getInt(KEY_MODE, Mode.All.ordinal());
		_reportMode = Mode.values()[modeOrd];
		
		// A missing client or document type is stored as -1; the view's getClientString treats
		// client -1 as "all".
		_clientId = parameters.getInt(DocumentsReportFilter.KEY_CLIENT, -1);
		_typeId = parameters.getInt(DocumentsReportFilter.KEY_DOCTYPE, -1);
		DatePeriod datePeriod = null;
		if (parameters.containsKey(DocumentsReportFilter.KEY_DATE_PERIOD))
			datePeriod = (DatePeriod)parameters.getSerializable(DocumentsReportFilter.KEY_DATE_PERIOD);
		
		// Without a date period both bounds become the current moment, whereas DocumentsReportData
		// passes null bounds instead.
		_dateFrom = datePeriod != null ? datePeriod.getStart() : new Date();
		_dateTo = datePeriod != null ? datePeriod.getEnd() : new Date();
		
		// update can run again on the same object and the mapper only appends, so old rows must be
		// dropped first.
		_items.clear();

		DocSummaryQueryMapper dqm = new DocSummaryQueryMapper(_reportMode.ordinal(),_typeId, _clientId, _dateFrom, _dateTo);
		PersistentFacade.getInstance().execQuery(dqm);
	
		// Totals are reset and then recomputed from _items, so a repeated update never adds onto
		// old totals.
		_sumTotal = 0. ;
		_amountTotal = 0. ;
		for(DocSummaryReportItem it : _items ) {
			_sumTotal += it.sum;
			_amountTotal += it.amount;
		}
	}

	public Mode getReportMode() {
		return _reportMode;
	}

	public int getItemCount() {
		return _items.size();
	}
	
	public DocSummaryReportItem getItem(int position) {
		return _items.get(position);
	}

	public double getSummRoubles() {
		return _sumTotal;
	}

	public double getAmount() {
		return _amountTotal;
	}


	public int getClientID() {
		return _clientId;
	}

	public int getDocumentTypeID() {
		return _typeId;
	}

	public Date getDateFrom() {
		return _dateFrom;
	}

	public Date getDateTo() {
		return _dateTo;
	}

	@Override
	public ArrayList<? extends ReportItem> getReportData() {
		return _items;
	}


	/**
	 * A non-static inner class, so handleRecord writes straight into the enclosing instance's
	 * _items.
	 */
	private class DocSummaryQueryMapper extends QueryMapper {
		private DbOperation _dbo;
		
		public DocSummaryQueryMapper(int mode, int typeId, int clientID, Date dateFrom, Date dateTo) {
			// The operation is built once, when the mapper is created, and captures the current
			// agent id alongside the filter values.
			_dbo = DbOperations.getDocumentSummaryReport(mode, typeId, clientID, dateFrom, dateTo, Persons.getAgentId());
		}

		@Override
		protected DbOperation getQuery() {
			return _dbo;
		}

		@Override
		protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
			DocSummaryReportItem rd = new DocSummaryReportItem();
			// Values are read by fixed column position in the query result; note that the full
			// name is at 11 and the short name at 12.
			rd.iid = cursor.getInt(0);
			rd.amount = cursor.getDouble(1);
			rd.price = cursor.getDouble(6);
			rd.sum = cursor.getDouble(8);
			rd.itemShortName = cursor.getString(12);
			rd.itemFullName = cursor.getString(11);
			rd.unitID = cursor.getInt(13);
			rd.unitName = "";
			// Units are looked up by the item id, not by unitID; when no units are found, unitName
			// stays empty, and otherwise it is the signature of the level-1 unit.
			ProductUnits units = PersistentFacade.getInstance().get(
					ProductUnits.class, rd.iid);
			if (units != null)
				rd.unitName = units.getUnitByLevel(1).signature();
				
			_items.add(rd);
			return true;
		}
	}
}
