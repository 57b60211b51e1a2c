/*
 * Builds the supervisor's summary for a date, with one row per agent and client pair that lists
 * the pair's documents, each with a match percentage, and the client's events. loadData reads the
 * date, agent and client filter values from the bundle and runs a Fetch. The Fetch's execQuery
 * compiles a reusable SQLite statement before the main rows are read and closes it afterwards. As
 * rows arrive, addItem folds consecutive rows of the same agent and client into one Item and
 * scores each document pair through correctness. add then attaches that client's events from a
 * cache filled by a second Fetch. getCellItemData turns a clicked entry of the docs or events
 * column into a drill-down bundle.
 */
package ru.pelraro.android.optimum.core.reports.supervisor.total;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.reports.AbstractReport;
import ru.pelraro.android.optimum.core.reports.IPrintableReport;
import ru.pelraro.android.optimum.core.reports.ReportHTMLBuilder;
import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.EventOID;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.persistent.Fetch;

public class SupervisorTotalCommonReport extends AbstractReport {

    public static final int REPORT_ID = 6;

    /**
     * Indexes of the columns whose cells hold lists; getCellItemData uses the same constants to
     * know which list a clicked index refers to.
     */
    private static final int COLUMN_DOCS = 3;
    private static final int COLUMN_EVENTS = 4;

    /**
     * One event of a client; toString returns only the subject, so code that prints the item shows
     * that text.
     */
    private static class EventItem {

        final String subject;
        final EventOID oid;

        EventItem(String subject, EventOID oid) {
            this.subject = subject;
            this.oid = oid;
        }

        @Override
        public String toString() {
            return subject;
        }
    }

    /**
     * One document pair: the display text with its match percentage, the type id, and the
     * supervisor's and agent's document IDs that are passed on in drill-down bundles.
     */
    private static class DocumentItem {

        final String document;
        final int typeId;
        final Document.ID supervisor;
        final Document.ID agent;

        DocumentItem(String document, int typeId, Document.ID supervisor, Document.ID agent) {
            this.document = document;
            this.typeId = typeId;
            this.supervisor = supervisor;
            this.agent = agent;
        }

        @Override
        public String toString() {
            return document;
        }
    }

    /**
     * One report row for an agent and client pair; docs is filled by addItem and events by add
     * after the Item is constructed.
     */
    private static class Item extends ReportItem {

        final String agent;
        final String client;
        final Date date;

        private final int fid;
        private final int aid;

        Item(String agent, String client, double date, int fid, int aid) {

            this.agent = agent;
            this.client = client;
            // A date of 0 or below becomes null, and the bundles built from this Item then leave
            // out the matching date key.
            this.date = date > 0 ? DateUtils.from(date) : null;
            this.fid = fid;
            this.aid = aid;
        }

        /**
         * Identity check that decides whether the next cursor row still belongs to this row.
         */
        boolean equals(int aid, int fid) {
            return this.aid == aid && this.fid == fid;
        }

        List<DocumentItem> docs;
        List<EventItem> events;
    }

    private final String[] _columns;
    private List<Item> _items;
    /**
     * Filter date of the last load, sent as report_date when a document entry is clicked.
     */
    private Date _currentDate;

    public SupervisorTotalCommonReport(Context context, Bundle params) {

        // Column count and headers both come from this array, so the docs and events cases are
        // only reached when it has at least five entries.
        _columns = context.getResources().getStringArray(R.array.report_super_total_common_columns);

        loadData(params);
    }

    @Override
    public int getRowCount() {

        return _items.size();
    }

    @Override
    public int getFieldCount() {

        return _columns.length;
    }

    @Override
    public String getField(int row, int column) {

        final Item item = _items.get(row);
        switch (column) {
            case 0:
                return item.agent;
            case 1:
                return item.client;
            case 2:
                return ToString.date(item.date);
            case COLUMN_DOCS:
                return ReportHTMLBuilder.putListToHTML(row, column, item.docs);
            case COLUMN_EVENTS:
                return ReportHTMLBuilder.putListToHTML(row, column, item.events);
        }

        return "";
    }

    @Override
    public String getFieldHeader(int column) {
        return _columns[column];
    }

    @Override
    public void update(Bundle params) {
        loadData(params);
    }

    @Override
    public Bundle getRowData(int row) {
        Bundle bundle = new Bundle();
        bundle.putInt("report_id", getReportType());
        Item item = _items.get(row);
        // The row bundle sends the Item's own date as report_date, while a document click sends
        // the filter date instead.
        bundle.putInt("report_fid", item.fid);
        if (item.date != null) {
            bundle.putLong("report_date", item.date.getTime());
        }
        bundle.putString("report_torgpred_name", item.agent);
        return bundle;
    }

    @Override
    public Bundle getCellItemData(int row, int column, int index) {

        switch (column) {
            case COLUMN_DOCS:
                Item item = _items.get(row);
                Bundle bundle = new Bundle();
                bundle.putInt("report_id", getReportType());
                bundle.putInt("report_fid", item.fid);
                // report_date is the filter date and report_torgpred_date is the row's agent date;
                // SupervisorTotalClientReport's constructor reads these same keys.
                bundle.putLong("report_date", _currentDate.getTime());
                if (item.date != null) {
                    bundle.putLong("report_torgpred_date", item.date.getTime());
                }
                bundle.putString("report_torgpred_name", item.agent);
                DocumentItem doc = item.docs.get(index);
                bundle.putInt("report_doctype", doc.typeId);
                bundle.putSerializable("report_super_docid", doc.supervisor);
                bundle.putSerializable("report_agent_docid", doc.agent);
                bundle.putString("KEY_SUBTITLE", doc.toString());
                return bundle;
            case COLUMN_EVENTS:
                item = _items.get(row);
                bundle = new Bundle();
                bundle.putInt("report_id", getReportType());
                // Event entries drill down by event OID, with the client name as subtitle.
                bundle.putParcelable("KEY_EVENTOID", item.events.get(index).oid);
                bundle.putString("KEY_SUBTITLE", item.client);
                return bundle;

            default:
                // Any other column falls back to the whole-row bundle.
                return getRowData(row);
        }
    }

    private void loadData(Bundle params) {

        // A missing or non-positive date means now, and a missing agent or client id is passed on
        // as -1.
        long timeFilterStart = params.getLong(SupervisorTotalCommonReportFilter.KEY_DATE, -1);
        Date date = timeFilterStart > 0 ? new Date(timeFilterStart) : new Date();


        int agentFid = params.getInt(SupervisorTotalCommonReportFilter.KEY_AGENT, -1);
        int clientFid = params.getInt(SupervisorTotalCommonReportFilter.KEY_CLIENT, -1);

        _currentDate = date;

        DbOperation query = DbOperations.getSupervisorTotalCommonReport(
                date,
                agentFid,
                clientFid,
                Persons.getAgentId());

        // The empty list and params are handed to the Fetch, and newCollection gets params back
        // through getBundle so the events query uses the same filter values.
        final Fetch<List<Item>> fetch = new Fetch<List<Item>>(query, Collections.<Item> emptyList(), params) {

            // Events per client fid, filled in newCollection and read in add.
            SparseArray<List<EventItem>> cache = null;

            // Match statement shared by execQuery and correctness; it exists only while
            // super.execQuery runs.
            SQLiteStatement s = null;
            // Item being built from consecutive rows; it is added to the list when the pair
            // changes or when the cursor reaches its last row.
            Item current = null;

            @Override
            public void execQuery(SQLiteDatabase db) {

                try {

                    // Percentage of attribute values that match between the supervisor's and the agent's document
                    s = db.compileStatement(
                            "SELECT 100 * AVG (CASE " +
                                    "WHEN IFNULL(Docs.SvAttrValueID, Docs.AgAttrValueID) IS NULL THEN 1 " +
                                    "ELSE CASE " +
                                    "WHEN Docs.SvAttrValueID IS NULL OR Docs.AgAttrValueID IS NULL THEN 0 " +
                                    "ELSE CASE " +
                                    "WHEN DS_Attributes.AttrTypeID = ? THEN (Docs.SvAttrValueID = Docs.AgAttrValueID) " +
                                    "ELSE (100.0 * MIN(CAST(Docs.AgAttrText AS REAL), CAST(Docs.SvAttrText AS REAL)) / MAX(CAST(Docs.AgAttrText AS REAL), CAST(Docs.SvAttrText AS REAL))) + IFNULL(CAST(DS_ObjectsAttributes.AttrText AS REAL), 0.0) >= 100.0 " +
                                    "END " +
                                    "END " +
                                    "END) " +
                                    "FROM " +
                                    "(SELECT " +
                                    "DocSv.DictID AS DictID, " +
                                    "DocSv.ID AS ID, " +
                                    "DocSv.AttrID AS AttrID, " +
                                    "DocSv.AttrText  AS SvAttrText, " +
                                    "DocSv.AttrValueID  AS SvAttrValueID, " +
                                    "DocAg.AttrText AS AgAttrText, " +
                                    "DocAg.AttrValueID  AS AgAttrValueID FROM DS_Orders_Objects_Attributes AS DocSv " +
                                    "LEFT JOIN DS_Orders_Objects_Attributes AS DocAg ON " +
                                    "DocAg.masterFID = ? AND DocAg.orID = ? AND " +
                                    "DocAg.dictID = DocSv.dictID AND " +
                                    "DocAg.id = DocSv.id AND " +
                                    "DocAg.attrID = DocSv.attrID " +
                                    "WHERE " +
                                    "DocSv.masterFID = ? AND DocSv.orID = ? " +
                                    "UNION ALL " +
                                    "SELECT " +
                                    "DocAg.DictID AS DictID, " +
                                    "DocAg.ID AS ID, " +
                                    " DocAg.AttrID AS AttrID, " +
                                    "DocSv.AttrText  AS SvAttrText, " +
                                    "DocSv.AttrValueID  AS SvAttrValueID, " +
                                    "DocAg.AttrText AS AgAttrText, " +
                                    "DocAg.AttrValueID  AS AgAttrValueID " +
                                    "FROM DS_Orders_Objects_Attributes AS DocAg " +
                                    "LEFT JOIN DS_Orders_Objects_Attributes AS DocSv ON " +
                                    "DocSv.masterFID = ? AND DocSv.orID = ? AND " +
                                    "DocAg.dictID = DocSv.dictID AND " +
                                    "DocAg.id = DocSv.id AND " +
                                    "DocAg.attrID = DocSv.attrID " +
                                    "WHERE " +
                                    "DocAg.masterFID = ? AND DocAg.orID = ? AND DocSv.OID IS NULL " +
                                    ") AS Docs " +
                                    "INNER JOIN DS_Attributes ON " +
                                    "DS_Attributes.AttrID = Docs.AttrID AND " +
                                    "DS_Attributes.AttrTypeID IN (?, ?, ?, ?) " +
                                    "LEFT JOIN DS_ObjectsAttributes ON " +
                                    "DS_ObjectsAttributes.AttrID = ? AND DS_ObjectsAttributes.DictID = ? AND " +
                                    "DS_ObjectsAttributes.ID = DS_Attributes.AttrID "
                            );

                    // Parameters 1 and 10–15 stay the same for every document: 1 is the attribute
                    // type compared by value-ID equality, 10–13 are the four attribute types
                    // counted, and 14 and 15 pick the DS_ObjectsAttributes rows whose AttrText is
                    // added as a tolerance to the numeric ratio. correctness rebinds parameters
                    // 2–9 for each document.
                    s.bindLong(1, 1L);
                    s.bindLong(10, 1L);
                    s.bindLong(11, 2L);
                    s.bindLong(12, 3L);
                    s.bindLong(13, 8L);
                    s.bindLong(14, 1651L);
                    s.bindLong(15, 10L);

                    // The statement must be compiled before this call, because addItem calls
                    // correctness for each row; the finally block closes it even if reading fails.
                    super.execQuery(db);
                }
                finally {
                    if (s != null) {
                        s.close();
                    }
                }
            }

            @Override
            protected List<Item> newCollection(int capacity) {

                final Bundle params = getBundle();
                // Events are loaded here from the same filter bundle, so add can attach them as
                // each Item is completed.
                cache = getEvents(params);

                return new ArrayList<>();
            }

            @Override
            protected void addItem(SQLiteDatabase db, Cursor cursor, List<Item> collection) {

                // Columns used: 0 agent name, 1 client, 2 date, 3 and 4 document texts, 5 client
                // fid, 6 type id, 7–8 supervisor document, 9–10 agent document, 11 agent id.
                int aid = cursor.getInt(11);
                int fid = cursor.getInt(5);

                Document.ID supervisor = new Document.ID(cursor.getInt(7), cursor.getInt(8));
                Document.ID agent = new Document.ID(cursor.getInt(9), cursor.getInt(10));

                // Rows of one pair have to arrive next to each other; if the same pair comes back
                // after a different one, it becomes a second Item.
                if (current == null || !current.equals(aid, fid)) {

                    if (current != null) {
                        add(collection, current);
                    }

                    current = new Item(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getDouble(2),
                            fid,
                            aid);
                }

                if (current.docs == null) {
                    current.docs = new ArrayList<>();
                }

                // With column 3 "A", column 4 "B" and a correctness of 75, the text is "A (B
                // 75%)"; %% prints a literal percent sign.
                String text = String.format(Locale.getDefault(), "%1$s (%2$s %3$d%%)",
                        cursor.getString(3),
                        cursor.getString(4),
                        correctness(supervisor, agent)
                        );

                current.docs.add(new DocumentItem(text, cursor.getInt(6), supervisor, agent));

                // Flushes the final Item, since no later row will bring a change of pair; an empty
                // cursor adds nothing.
                if (cursor.isLast()) {
                    add(collection, current);
                }
            }

            // Binds the agent's document as the DocAg side and the supervisor's as the DocSv side
            // in both halves of the UNION ALL, then reads the single AVG value.
            private int correctness(Document.ID supervisor, Document.ID agent) {

                s.bindLong(2, agent.agentId());
                s.bindLong(3, agent.id());
                s.bindLong(4, supervisor.agentId());
                s.bindLong(5, supervisor.id());
                s.bindLong(6, supervisor.agentId());
                s.bindLong(7, supervisor.id());
                s.bindLong(8, agent.agentId());
                s.bindLong(9, agent.id());
                String text = s.simpleQueryForString();

                // AVG over no attribute rows gives null, which scores 0; otherwise the percentage
                // is rounded, so 3 matching attributes out of 4 give 75 and 87.5 gives 88.
                return text != null ? (int) Math.round(Double.parseDouble(text)) : 0;
            }

            private void add(List<Item> collection, Item item) {

                // A client without events, or a missing cache, gets an empty list, so
                // getCellItemData never meets null events.
                item.events = cache != null
                        ? cache.get(item.fid, Collections.<EventItem> emptyList())
                        : Collections.<EventItem> emptyList();

                collection.add(item);
            }

            private SparseArray<List<EventItem>> getEvents(Bundle params) {

                Date date = null;
                int agentFid = -1;
                int clientFid = -1;

                // With no bundle, the date stays null and both ids stay -1.
                if (params != null) {

                    long timeFilterStart = params.getLong(SupervisorTotalCommonReportFilter.KEY_DATE, -1);
                    date = timeFilterStart > 0 ? new Date(timeFilterStart) : new Date();
                    agentFid = params.getInt(SupervisorTotalCommonReportFilter.KEY_AGENT, -1);
                    clientFid = params.getInt(SupervisorTotalCommonReportFilter.KEY_CLIENT, -1);
                }

                DbOperation query = DbOperations.getSupervisorTotalCommonReportEvents(
                        date,
                        agentFid,
                        clientFid,
                        Persons.getAgentId());

                Fetch<SparseArray<List<EventItem>>> fetch = new Fetch<SparseArray<List<EventItem>>>(query) {

                    @Override
                    protected SparseArray<List<EventItem>> newCollection(int capacity) {
                        return new SparseArray<>();
                    }

                    @Override
                    protected void addItem(SQLiteDatabase db, Cursor cursor, SparseArray<List<EventItem>> collection) {

                        // Each row adds one event to its client's list: column 0 is the client
                        // fid, columns 1 and 2 form the OID and column 3 is the subject.
                        int fid = cursor.getInt(0);
                        List<EventItem> list = collection.get(fid);

                        if (list == null) {
                            list = new ArrayList<EventItem>();
                            collection.put(fid, list);
                        }

                        EventOID oid = new EventOID(cursor.getInt(1), cursor.getInt(2));

                        list.add(new EventItem(cursor.getString(3), oid));
                    }
                };

                PersistentFacade.getInstance().execQuery(fetch);
                return fetch.getCollection();
            }
        };

        PersistentFacade.getInstance().execQuery(fetch);
        // _items is replaced as a whole, so update after a filter change drops the earlier rows.
        _items = fetch.getCollection();
    }

    @Override
    public boolean isPrintable() {

        return false;
    }

    @Override
    public IPrintableReport getPrintable(Bundle params) {

        return null;
    }

    @Override
    public String getReportStatus() {

        return null;
    }

    @Override
    public int getReportType() {

        return REPORT_ID;
    }

    @Override
    public boolean isRowClickable(int row) {

        // Whole rows report as not clickable; drill-down comes from the entries inside cells
        // through getCellItemData.
        return false;
    }
}
