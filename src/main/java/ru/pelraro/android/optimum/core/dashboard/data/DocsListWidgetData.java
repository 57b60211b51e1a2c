/*
 * Loads a configurable number of recent documents into immutable DocumentItem rows for a list
 * card. The count comes from the preferences of a fixed card id and defaults to COUNT_DEFAULT. A
 * private QueryMapper holds the query and turns each cursor row it is handed into a DocumentItem.
 * The collected list is read from it after execQuery returns.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.dashboard.DashboardCardPrefs;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class DocsListWidgetData extends InitableImpl {

    /**
     * Preference key for the number of documents to show.
     */
    public static final String KEY_COUNT = "count_of_docs";

    public static final int COUNT_DEFAULT = 5;

    private List<DocumentItem> _documents;

    @Override
    public void init(Bundle extras)
    {
        // Getting data for widget

        final DashboardCardPrefs prefs = new DashboardCardPrefs(5011);
        // Falls back to 5 when the card has no stored count.
        final int maxCount = prefs.getInt(KEY_COUNT, COUNT_DEFAULT);

        final RecentDocumentsQuery query = new RecentDocumentsQuery(maxCount);
        // The list is read from the query object after this call, so it holds whatever rows
        // handleRecord added during it.
        PersistentFacade.getInstance().execQuery(query);

        _documents = query.getDocuments();
    }

    public List<DocumentItem> getDocuments()
    {
        return _documents;
    }

    public boolean isEmpty()
    {
        // True for a null or an empty result.
        return _documents == null || _documents.isEmpty();
    }

    /**
     * Owns its DbOperation and the list it fills; init creates a new instance each time, so rows
     * from different loads never mix.
     */
    private static class RecentDocumentsQuery extends QueryMapper {

        private final DbOperation query;
        private final List<DocumentItem> documents;

        RecentDocumentsQuery(int maxCount)
        {
            query = DbOperations.getRecentDocuments(maxCount);
            documents = new ArrayList<>();
        }

        @Override
        protected DbOperation getQuery()
        {
            return query;
        }

        @Override
        protected boolean handleRecord(Cursor cursor, SQLiteDatabase db)
        {
            // These are fixed column positions that must match the column order of the
            // getRecentDocuments query; reordering its columns would shift every field read here.
            int idIndex = 0;
            int dateIndex = 1;
            int typeIndex = 2;
            int numberIndex = 3;
            // if presentation settings option "Show full name" enabled data
            // associated with this index will be returned
            int clientNameIndex = 5;
            // if presentation settings option "Show full name" disabled data
            // associated with this index will be returned
            int clientShortNameIndex = 4;
            int agentIdIndex = 6;
            int profitIndex = 7;

            int documentId = cursor.getInt(idIndex);
            // The date column holds a number, which DateUtils.from converts to a Date.
            Date date = DateUtils.from(cursor.getDouble(dateIndex));
            String type = cursor.getString(typeIndex);
            String number = cursor.getString(numberIndex);
            String clientShortName = cursor.getString(clientShortNameIndex);
            String clientName = cursor.getString(clientNameIndex);
            int agentId = cursor.getInt(agentIdIndex);
            double profit = cursor.getDouble(profitIndex);

            DocumentItem item = new DocumentItem(documentId, date, type, number,
                    clientShortName, clientName, agentId, profit);

            // Rows are appended in the order the cursor yields them, so the list order follows the
            // query's ordering.
            documents.add(item);
            return true;
        }

        List<DocumentItem> getDocuments()
        {
            return documents;
        }
    }

    /**
     * Immutable holder for one document row; both client names are kept so the display choice can
     * follow the current setting.
     */
    public static class DocumentItem {

        /**
         * getTitle joins type and number with this delimiter; for example, type "Order" and number
         * "15" give "Order #15".
         */
        private static final String TITLE_DELIMITER = " #";

        private final int _id;
        private final Date _date;
        private final String _type;
        private final String _number;
        private final String _clientShortName;
        private final String _clientName;
        private final int _agentId;
        private final double _profit;

        DocumentItem(int id, Date date, String type, String number, String clientShortName,
                     String clientName, int agentId, double profit)
        {
            _id = id;
            _date = date;
            _type = type;
            _number = number;
            _clientShortName = clientShortName;
            _clientName = clientName;
            _agentId = agentId;
            _profit = profit;
        }

        public int getId()
        {
            return _id;
        }

        public Date getDate()
        {
            return _date;
        }

        public String getTitle()
        {
            return _type + TITLE_DELIMITER + _number;
        }

        @NonNull
        public String getClient()
        {
            // The full or short name is chosen on every call from the current Person setting, not
            // when the row was read; a null name becomes "" to honour @NonNull.
            final String name = Person.isShowFullName() ? _clientName : _clientShortName;
            return name == null ? "" : name;
        }

        public int getAgentId()
        {
            return _agentId;
        }

        public double getProfit()
        {
            return _profit;
        }
    }
}
