/*
 * Builds and runs a grouped document report that counts the documents of one type in a date range,
 * optionally of one client, and sums Docs.orSumRoubles per group. Groups come from the payment
 * type, if chosen, and from each grouping attribute. The constructor loads at once: DocMapper
 * composes the SQL in getQuery, and its handleRecord appends one DocGroupingReportItem per result
 * row to _items, turning attribute value ids into names through getAttributeValueName and its
 * cache.
 */
package ru.pelraro.android.optimum.ui.reports.docgroup;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.persistent.DbOperation;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.persistent.QueryMapper;
import ru.pelraro.android.optimum.persistent.mappers.AttributesValuesMapper;
import ru.pelraro.android.optimum.ui.reports.IReportData;
import ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocGroupingReportData implements IReportData {
	
	private ArrayList<DocGroupingReportItem> _items;
	/**
	 * Attribute value lookups, keyed by the attribute id and value id packed into one long.
	 */
	private TreeMap<Long, AttributeValue> _attrValuesCache;
	private boolean _byPayment;
	private ArrayList<Attribute> _groupingAttributes;
	private Date _dateFrom;
	private Date _dateTo;
	private Person _client;
	private DocumentType _docType;

	
	public DocGroupingReportData(Date dateFrom, Date dateTo, 
			DocumentType docType, Person client, boolean byPayment,
			ArrayList<Attribute> groupingAttributes) {
		_dateFrom = dateFrom;
		_dateTo = dateTo;
		_docType = docType;
		_client = client;
		_byPayment = byPayment;
		_groupingAttributes = groupingAttributes;
		
		_items = new ArrayList<DocGroupingReportItem>();
		_attrValuesCache = new TreeMap<Long, AttributeValue>();

		loadData();
	}
	
	public DocGroupingReportItem getItem(int i) {
		return _items.get(i);
	}

	public int getItemCount() {
		return _items.size();
	}

	public int getGroupingFieldCount() {
		return _groupingAttributes.size() + (_byPayment ? 1 : 0);
	}
	
	/**
	 * With payment grouping, index 0 is the payment caption and index i names attribute i-1;
	 * otherwise index i names attribute i. With payment on and attributes [X, Y], there are 3
	 * columns and index 2 gives Y's short name.
	 */
	public String getGroupingFieldName(int index) {
		return _byPayment ?
				(index == 0 ?
						OptimumApplication.app().getString(R.string.report_docs_group_payment_type) :
						_groupingAttributes.get(index - 1).getShortName()) :
				_groupingAttributes.get(index).getShortName();
	}

	public int getReportTypeID(){
		return Attributes.Value.REPORT_DOCS_GROUPING;
	}

	private final void loadData() {
		_items.clear();
		PersistentFacade.getInstance().execQuery(new DocMapper());
	}
	
	public String getAttributeValueName(int attrID, int attrValueID) {
		long key = Convert.packIntPairToLong(attrID, attrValueID);
		AttributeValue av = _attrValuesCache.get(key);
		if (av == null) {
			AttributesValuesMapper.AttrValueID akey = new AttributesValuesMapper.AttrValueID(attrID, attrValueID);
			av = PersistentFacade.getInstance().get(AttributeValue.class, akey);
			_attrValuesCache.put(key, av);
		}
		// An unknown pair yields an empty string.
		return av != null ? av.name() : "";
	}

	@Override
	public ArrayList<? extends ru.pelraro.android.optimum.ui.reports.doccategory.ReportItem> getReportData() {
		return _items;
	}

	private class DocMapper extends QueryMapper {

		@Override
		protected DbOperation getQuery() {
			StringBuilder fields = new StringBuilder();
			StringBuilder join = new StringBuilder();
			DbOperation dbo = new DbOperation(
					"SELECT COUNT(*), SUM (Docs.orSumRoubles) "
					);
			// Payment grouping adds two columns, the id and the name, joined from DS_PaymentTypes.
			if (_byPayment) {
				fields.append("Docs.ptID, Payments.ptName ");
				String joinPayment = 
						" LEFT JOIN DS_PaymentTypes AS Payments ON Docs.ptID = Payments.ptID ";
				join.append(joinPayment);
			}
			for (Attribute attr : _groupingAttributes) {
				if (fields.length() > 0)
					fields.append(", ");
				int attrId = attr.id();
				// Each attribute gets its own LEFT JOIN alias named after its id, so several can
				// be joined at once, and documents lacking the attribute still appear with a NULL
				// value id. For attribute id 5 the alias is Attr5 and the column is
				// Attr5.AttrValueID.
				String joinAttr = String.format(
						" LEFT JOIN DS_DocsAttributes AS Attr%d ON  " +
				        "Docs.orid = Attr%d.docid AND  " +
						"Docs.masterfid = Attr%d.masterfid AND  " +
						"Attr%d.attrid = %d ",
						attrId, attrId, attrId, attrId, attrId);
				join.append(joinAttr);
				String fieldAttr = String.format(
						"Attr%d.AttrValueID ",
						attrId);
				fields.append(fieldAttr);
			}
			if (fields.length() > 0) {
				dbo.addText(", ");
				dbo.addText(fields.toString());
			}

			dbo.addText(" FROM DS_Orders AS Docs ");
			
			// The WHERE clause below ends the range before the day after _dateTo, so the whole
			// last day counts; for _dateTo on the 10th the bound is the 11th. It calls
			// _docType.id(), so a document type must be set.
			dbo.addText(join.toString());

			// documents in states 8, 13 and 14 are left out of the report
			dbo.addText(" WHERE Docs.ordType = ?  " +
					"AND Docs.fState NOT IN (?, ?, ?)  " +
					"AND (Docs.orDate >= ?  " +
					"AND Docs.orDate < ?) ",
					_docType.id(),
					8, 13, 14,
					_dateFrom,
					DateUtil.addDays(_dateTo, 1));
			
			// With no client chosen, documents of every client are included.
			if (_client != null) {
				dbo.addText(" AND Docs.fID2 = ? ",
						_client.id());
			}

			// The same column list serves as GROUP BY, so grouped and selected columns match; with
			// no grouping at all the query yields one row of totals.
			if (fields.length() > 0) {
				String groupBy = String.format(" GROUP BY %s ", fields);
				dbo.addText(groupBy);
			}

			return dbo;
		}
		
		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {

			int index = 0;

			DocGroupingReportItem item = new DocGroupingReportItem();
			item.count = c.getInt(index++);
			item.sum = c.getDouble(index++);
			// The payment id column is read only to step past it; only the name is kept.
			if (_byPayment) {
				c.getInt(index++);
				String payName = c.getString(index++);
				item.groupFieldValues.add(payName);
			}
			
			for (Attribute attr : _groupingAttributes) {
				// A NULL value id, from a document lacking the attribute, shows as an empty
				// string.
				if (c.isNull(index)) {
					item.groupFieldValues.add("");
				} else {
					int attrValId = c.getInt(index);
					String attrValName = getAttributeValueName(attr.id(), attrValId);
					item.groupFieldValues.add(attrValName);
				}
				index++;
			}
			_items.add(item);

			return true;
		}
	}
}
