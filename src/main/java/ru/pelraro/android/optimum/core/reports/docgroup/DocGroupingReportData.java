/*
 * Builds and runs the document-grouping report. The mapper assembles a SQL query that counts
 * documents and sums their amounts, grouped by payment type and the chosen attributes, and turns
 * each result row into a DocGroupingReportItem. The constructor loads everything at once, after
 * which the view reads the items, the grouping column count and the column names. Attribute value
 * ids from the rows become names through getAttributeValueName, which caches its lookups per
 * report instance.
 */
package ru.pelraro.android.optimum.core.reports.docgroup;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.persistent.mappers.AttributesValuesMapper;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocGroupingReportData implements IReportData {
    private int _clientId;
    private int _docTypeId;
    private Date _dateTo;
    private Date _dateFrom;
    private boolean _byPayment;
    private Context _context;
    private ArrayList<Attribute> _groupingAttributes;
    private ArrayList<DocGroupingReportItem> _items;
    private TreeMap<Long, AttributeValue> _attrValuesCache;
    
    public DocGroupingReportData(Context context, Date dateFrom, Date dateTo,
            int docTypeId, int clientId, boolean byPayment,
            ArrayList<Attribute> groupingAttributes) {
        _context = context;
        _dateFrom = dateFrom;
        _dateTo = dateTo;
        _docTypeId = docTypeId;
        _clientId = clientId;
        _byPayment = byPayment;
        _groupingAttributes = groupingAttributes;
        _items = new ArrayList<DocGroupingReportItem>();
        _attrValuesCache = new TreeMap<Long, AttributeValue>();

        loadData();
    }

    public int getItemCount() {
        return _items.size();
    }

    public DocGroupingReportItem getItem(int i) {
        return _items.get(i);
    }

    /**
     * Example: grouping by payment with two attributes gives 3, and no grouping at all gives 0.
     */
    public int getGroupingFieldCount() {
        return (_byPayment ? 1 : 0) + _groupingAttributes.size();
    }

    public String getGroupingFieldName(int i) {
        // When grouping by payment, index 0 is the payment-type header and the attribute indices
        // shift by one.
        if (_byPayment) {
            if (i == 0)
                return _context.getString(R.string.report_docs_group_payment_type);
            else
                return _groupingAttributes.get(i - 1).getShortName();
        }
        else {
            return _groupingAttributes.get(i).getShortName();
        }
    }

    /**
     * handleRecord appends straight to _items during execQuery, so clearing first keeps a reload
     * from duplicating rows.
     */
    private final void loadData() {
        _items.clear();
        DocMapper mapper = new DocMapper();
        PersistentFacade.getInstance().execQuery(mapper);
    }
    
    public String getAttributeValueName(int attrID, int attrValueID) {
        // The attribute id and value id are packed into one long, so the pair works as a single
        // map key.
        long key = Convert.packIntPairToLong(attrID, attrValueID);
        AttributeValue attrValue = _attrValuesCache.get(key);
        if (attrValue == null) {
            AttributesValuesMapper.AttrValueID avid = new AttributesValuesMapper.AttrValueID(attrID,attrValueID);
            attrValue = PersistentFacade.getInstance().get(AttributeValue.class,avid);
            _attrValuesCache.put(key, attrValue);
        }
        // An unresolved value is shown as an empty string.
        return attrValue != null ? attrValue.name() : "";
    }

    public int getReportTypeID() {
       return Attributes.Value.REPORT_DOCS_GROUPING;
    }
    
    @Override
    public ArrayList<? extends ReportItem> getReportData() {
        return _items;
    }
    
    private class DocMapper extends QueryMapper {

        @Override
        protected DbOperation getQuery() {
            // groupBy serves both as the extra selected columns and as the GROUP BY list; join
            // collects one LEFT JOIN per grouping source.
            StringBuilder groupBy = new StringBuilder();
            StringBuilder join = new StringBuilder();
            DbOperation dbo = new DbOperation("SELECT COUNT(*), SUM (Docs.orSumRoubles) ");


            if (_byPayment) {
                groupBy.append("Docs.ptID, Payments.ptName ");
                
                join.append(" LEFT JOIN DS_PaymentTypes AS Payments ON Docs.ptID = Payments.ptID ");
            }

            for (Attribute a : _groupingAttributes) {
                if (groupBy.length() > 0)
                    groupBy.append(", ");
                int id = a.id();

                // Each attribute gets its own alias built from its id: for id 5, this joins
                // DS_DocsAttributes AS Attr5 on the document's orid and masterfid with attrid 5.
                // The LEFT JOIN keeps documents that lack the attribute, with a NULL value id.
                join.append(String.format(" LEFT JOIN DS_DocsAttributes AS Attr%d ON "
                        + " Docs.orid = Attr%d.docid AND "
                        + " Docs.masterfid = Attr%d.masterfid AND "
                        + " Attr%d.attrid = %d ", id, id, id, id, id));
                groupBy.append(String.format("Attr%d.AttrValueID ", id));
            }

            // grouping columns are also selected, right after the count and the sum
            if (groupBy.length() > 0) {
                // Example: grouping by payment with attributes 5 and 7 selects count, sum,
                // Docs.ptID, Payments.ptName, Attr5.AttrValueID and Attr7.AttrValueID, which is
                // the order handleRecord reads.
                dbo.addText(", ");
                dbo.addText(groupBy.toString());
            }

            dbo.addText(" FROM DS_Orders AS Docs ");
            dbo.addText(join.toString());

            // Keeps documents of the chosen type, excluding those whose fState is 8, 13 or 14.
            dbo.addText(" WHERE Docs.ordType = ?  AND Docs.fState NOT IN (?, ?, ?) ",
                    _docTypeId, 8, 13, 14);

            // The period applies only when both ends are set; the upper bound is exclusive at one
            // day after dateTo, so the whole end day is included.
            if (_dateFrom != null && _dateTo != null) {
                dbo.addText(" AND (Docs.orDate >= ? AND Docs.orDate < ?) ", _dateFrom,
                        DateUtils.addDays(_dateTo, 1));
            }

            // A client id of -1 means no client restriction.
            if (_clientId != -1) {
                dbo.addText(" AND Docs.fID2 = ? ", _clientId);
            }

            // With no grouping there is no GROUP BY, and the aggregate query returns a single
            // total row.
            if (groupBy.length() > 0)
                dbo.addText(String.format(" GROUP BY %s ", groupBy));

            return dbo;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
            DocGroupingReportItem item = new DocGroupingReportItem();

            item.count = cursor.getInt(0);
            item.sum = cursor.getDouble(1);

            // Grouping columns start after count and sum, at index 2.
            int fieldsOffset = 2;
            if (_byPayment) {
                // Payment takes two columns, id and name, and only the name is displayed.
                @SuppressWarnings("unused")
                int id = cursor.getInt(2);
                String name = cursor.getString(3);
                item.groupFieldValues.add(name);

                fieldsOffset += 2;
            }

            for (Attribute ga : _groupingAttributes) {
                // A NULL from the LEFT JOIN is shown as an empty cell.
                if (cursor.isNull(fieldsOffset))
                    item.groupFieldValues.add("");
                else {
                    int attrValueID = cursor.getInt(fieldsOffset);
                    String attrValue = getAttributeValueName(ga.id(), attrValueID);
                    item.groupFieldValues.add(attrValue);
                }

                fieldsOffset++;
            }

            _items.add(item);

            return true;
        }
        
    }
}
