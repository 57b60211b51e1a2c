/*
 * Loads a client's total point rows for display, one per criterion. init takes the client id from
 * the arguments, runs the inner query through PersistentFacade and keeps the list the query built.
 * The query maps each cursor record to a TotalPointPS. When a criterion repeats, the first record
 * is kept unless a later one belongs to the current agent and the kept one does not. The query is
 * an inner, non-static class so it can reach the outer object's context when formatting the node
 * number comment.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ClientTotalPointPSData extends BaseWidgetData {

    private int clientId;
    private ArrayList<TotalPointPS> psList;

    public ClientTotalPointPSData(int cardId, String cardType) {
        super(cardId, cardType);
    }

    @Override
    public void init(Bundle args) {
        // -1 when the key is absent; it is passed to the query unchanged.
        clientId = args.getInt("key_id", -1);
        ClientTotalPointPSDataQuery query = new ClientTotalPointPSDataQuery(clientId);
        PersistentFacade.getInstance().execQuery(query);
        // Read only after execQuery has run the query that fills it.
        psList = query.getTotalPSPointsList();
    }

    public ArrayList<TotalPointPS> getPSList() {
        return psList;
    }

    public boolean isEmpty() {
        // True both before init and when no records matched.
        return psList == null || psList.isEmpty();
    }

    public int getClientId() {
        return clientId;
    }

    public static class TotalPointPS {

        private final String         name;
        private final float          value;
        private final Date           date;
        private final String         comment;
        private final float          maxValue;
        private final int            agent;
        private final float          trigger;
        private final float          plan;

        public TotalPointPS(String name, float value, float maxValue, int agent, float trigger, float plan, Date date, String comment) {
            this.name     = name;
            this.value    = value;
            this.date     = date;
            this.comment  = comment;
            // A non-positive max falls back to the value itself, e.g. value 40 with max 0 gives
            // max 40.
            this.maxValue = maxValue > 0 ? maxValue : value;
            this.agent    = agent;
            this.trigger  = trigger;
            this.plan  = plan;
        }

        public String getName() {
            return name;
        }

        public float getValue() {
            return value;
        }

        public float getMaxValue() {
            return maxValue;
        }

        public boolean isAgent(int agentId) {
            return agent == agentId;
        }

        public float getTrigger() {
            return trigger;
        }

        public float getPlan() {
            return plan;
        }

        public Date getDate() {
            return date;
        }

        public String getComment() {
            return comment;
        }

    }

    public class ClientTotalPointPSDataQuery extends QueryMapper {

        private final  DbOperation                 query;
        /**
         * Captured when the query is created and used below to prefer the current agent's records.
         */
        private final  int                         agentId           = Persons.getAgentId();
        private final  ArrayList<TotalPointPS>     list;
        /**
         * Maps a criterion id to the item kept for it, so duplicates are resolved in one pass over
         * the cursor.
         */
        private final  SparseArray<TotalPointPS>   criterionAgents  = new SparseArray<>();
        /**
         * Stays null unless agent attribute 16000271 is true, and null leaves each comment empty.
         */
        private        Attribute                   nodeNumberAttribute;

        public ClientTotalPointPSDataQuery(int clientId) {
            // The operation is built once from the client id and agent attribute 16000224, which
            // defaults to 2.
            query = DbOperations.getTotalPointPS(
                    clientId,
                    Persons.getAgentAttributeInteger(16000224, 2));
            list  = new ArrayList<>();
            if (Persons.getAgentAttributeBoolean(16000271)) {
                nodeNumberAttribute = Attribute.create(Attributes.ID.ATTR_CALCULATED_NODE_NUM);
            }
        }

        @Override
        protected DbOperation getQuery() {
            return query;
        }

        @Override
        protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
            // Columns are read by position, so the operation's select list must keep this order;
            // column 8 is read only when node numbers are on.
            String name         = c.getString(0);
            float  fact         = c.getFloat(1);
            float  plan         = c.getFloat(2);
            int    agent        = c.getInt(3);
            int    criterionId  = c.getInt(4);
            float  trigger      = c.getFloat(5);
            float  activeFactor = c.getFloat(6);
            Date   date         = DateUtils.from(c.getDouble(7));

            String comment = "";
            if (nodeNumberAttribute != null) {
                comment = ClientTotalPointPSData.this.getContext().getString(R.string.perfect_total_subtitle_comment_format, nodeNumberAttribute.name(), c.getInt(8));
            }

            // The record's plan column is passed as maxValue and its active factor as plan, so
            // getPlan returns the active factor.
            TotalPointPS  item = new TotalPointPS(name, fact, plan, agent, trigger, activeFactor, date, comment);
            final TotalPointPS ps = criterionAgents.get(criterionId);
            // a criterion already seen is replaced only by the current agent's own record
            if (ps == null || agent == agentId && !ps.isAgent(agentId)) {
                if (ps != null) {
                    list.remove(ps);
                }
                list.add(item);
                criterionAgents.put(criterionId, item);
            }
            return true;
        }

        public ArrayList<TotalPointPS> getTotalPSPointsList() {
            // The lookup map is only needed while records are handled, so it is emptied when the
            // list is handed out; the list itself is returned as is.
            criterionAgents.clear();
            return list;
        }
    }
}
