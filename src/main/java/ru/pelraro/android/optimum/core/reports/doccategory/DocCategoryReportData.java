/*
 * Loads the document-category report: the constructor shifts the end date by one day and runs a
 * query through the shared persistence facade. The query's mapper turns each row into a
 * DocCategoryReportItem. The report keeps these items in a list, which the view reads by index
 * along with a fixed column count. The same list is also exposed as generic report data.
 */
package ru.pelraro.android.optimum.core.reports.doccategory;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.reports.IReportData;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocCategoryReportData implements IReportData {
    private Date _startDate;

    private Date _endDate;

    private String _category = "";

    private ArrayList<DocCategoryReportItem> _items;

    public DocCategoryReportData(Date startDate, Date endDate) {
        _startDate = startDate;
        // Stored one day past the given end date; loadData hands this shifted value to the query.
        _endDate = DateUtils.addDays(endDate, 1);
        _items = new ArrayList<DocCategoryReportItem>();
        loadData();
    }

    public DocCategoryReportItem getItem(int i) {
        return _items.get(i);
    }

    public String getCategory() {
        return _category;
    }

    public int getItemCount() {
        return _items.size();
    }

    /**
     * Fixed at 4: the category name plus three measures, matching columns 0 to 3 in the view's
     * switch.
     */
    public int getGroupingFieldCount() {
        return 4;
    }

    /**
     * Runs once, from the constructor, after the dates are set. The mapper fills its own list
     * during execQuery, and that list is copied here afterwards, so the report is empty when the
     * query returns no rows.
     */
    private final void loadData() {
        DocCategoryQueryMapper mapper = new DocCategoryQueryMapper(_startDate, _endDate);
        PersistentFacade.getInstance().execQuery(mapper);
        _items.addAll(mapper.getData());
    }

    public int getReportTypeID() {
        return Attributes.Value.REPORT_DOCS_CATEGORY;
    }

    @Override
    public ArrayList<? extends ReportItem> getReportData() {
        return _items;
    }

    /**
     * Inner mapper: the query is fixed in its constructor, handleRecord appends one item per row
     * to _list, and getData returns that list after execution.
     */
    private class DocCategoryQueryMapper extends QueryMapper {
        private DbOperation _dbo;

        private ArrayList<DocCategoryReportItem> _list = new ArrayList<DocCategoryReportItem>();

        public DocCategoryQueryMapper(Date startDate, Date endDate) {
            _dbo = DbOperations.getDocCategoryReport(startDate, endDate);
            // These assign the enclosing report's date fields; loadData passes those same fields
            // in, so the values stay the same.
            _startDate = startDate;
            _endDate = endDate;
        }

        @Override
        protected DbOperation getQuery() {
            return _dbo;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase db) {
            // Columns 1 to 3 are read as double, so any fraction the query
            // returns in them is kept.
            DocCategoryReportItem item = new DocCategoryReportItem();
            // Column 0 is the category name and columns 1 to 3 fill the three measures in order.
            item.category = cursor.getString(0);
            item.unOfMeasure1 = cursor.getDouble(1);
            item.unOfMeasure2 = cursor.getDouble(2);
            item.unOfMeasure3 = cursor.getDouble(3);

            _list.add(item);

            return true;
        }

        public ArrayList<DocCategoryReportItem> getData() {
            return _list;
        }
    }
}
