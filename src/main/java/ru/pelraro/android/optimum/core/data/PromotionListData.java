/*
 * Holds the promotions for one agent, client and day, and offers a static check of whether any
 * promotions exist for such a combination. init reads the ids and the date from the Bundle and
 * runs the query at once, so getList, getClientId, getDate and getAgentId only return what the
 * last init stored. isReadOnly combines the editability of the Documents tab with the day's
 * read-only state.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Promotion;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class PromotionListData extends InitableImpl {
    /**
     * Bundle keys read by init: the date as epoch milliseconds, and the agent and client ids as
     * ints.
     */
    public static final String KEY_DATE = "key_date";
    public static final String KEY_AGENT = "key_agent";
    public static final String KEY_CLIENT = "key_client";

    private int _agentId;
    private int _clientId;
    private Date _date;
    protected ArrayList<Promotion> _list;

    @Override
    public void init(Bundle arguments) {
        // Missing ids become -1 and are passed to the query as they are.
        _agentId = arguments.getInt(KEY_AGENT, -1);
        _clientId = arguments.getInt(KEY_CLIENT, -1);

        long dateMillis = arguments.getLong(KEY_DATE, -1);
        // A missing or non-positive millisecond value leaves the date null. Otherwise
        // DateUtils.dateOnly drops the time part, and the same date is used as both the start and
        // the end of the query period.
        _date = dateMillis > 0 ? DateUtils.dateOnly(new Date(dateMillis)) : null;

        DbOperation op = DbOperations.getPromotionsList(_agentId, _clientId, _date, _date, 40000765);
        _list = PersistentFacade.getInstance().getCollection(Promotion.class, op);
    }

    public ArrayList<Promotion> getList() {
        return _list;
    }

    public int getClientId() {
        return _clientId;
    }

    public Date getDate() {
        return _date;
    }

    /**
     * Collects the integer value of every attribute of the client, in the order attributes()
     * yields them.
     */
    private static ArrayList<Integer> getClientAttrValues(int clientId) {
        Person client = Persons.getClient(clientId);

        ArrayList<Integer> ids = new ArrayList<>();
        for (Map.Entry<AttributeKey, AttributeValue> attribute : client.attributes()) {
            ids.add(attribute.getValue().getInteger());
        }

        return ids;
    }

    /**
     * Runs the same query as init, with the given date as both bounds; a null result counts the
     * same as an empty one.
     */
    public static boolean hasPromotions(int agentId, int clientId, Date currentDate) {
        DbOperation op = DbOperations.getPromotionsList(
                agentId, clientId, currentDate, currentDate, 40000765);

        ArrayList<Promotion> promotions = PersistentFacade.getInstance().getCollection(
                Promotion.class, op);

        return promotions != null && !promotions.isEmpty();
    }

    public boolean isReadOnly() {
        TabsManager tabsManager = Services.getTabsManager();
        DayManager dayManager = DayManager.getInstance();
        // Read-only when either the Documents tab is not editable or the day manager reports
        // read-only; editing needs both to allow it.
        return !tabsManager.isTabEditable(TabType.Documents) ||
                dayManager.isReadOnly();
    }

    public int getAgentId() {
        return _agentId;
    }
}
