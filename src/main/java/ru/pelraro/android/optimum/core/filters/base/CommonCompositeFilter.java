/*
 * Base class for the app's composite filters. It declares the state keys they share and stores
 * each subclass's serialized state in Options under that subclass's getSavingKey. getCommonBundle
 * copies the shared keys out of a filter state and fills in missing counterparts, so the
 * team/agent, clients/client and date/period pairs agree.
 */
package ru.pelraro.android.optimum.core.filters.base;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import ru.pelraro.android.optimum.baseui.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.baseui.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.logic.common.Options;

public abstract class CommonCompositeFilter extends CompositeFilter {
	
	public static final String KEY_BY_DOC_TYPE = "key_filter_by_doc_type";
	
	public static final String KEY_TEAM = "key_team";
	public static final String KEY_DATE = "key_date";
	public static final String KEY_AGENT = "key_agent";
	public static final String KEY_CLIENTS = "key_clients";
	public static final String KEY_CLIENT = "key_client";
	public static final String KEY_DATE_PERIOD = "key_date_period";
	
    
    /**
     * Copies only the shared keys present in filterState, then derives each missing half of a pair
     * from the other half, using -1 to mean no agent or client.
     */
    public static Bundle getCommonBundle(Bundle filterState) {
        Bundle bundle = new Bundle();

        if (filterState.containsKey(KEY_TEAM)) {
            bundle.putIntegerArrayList(KEY_TEAM, filterState.getIntegerArrayList(KEY_TEAM));
        }
        if (filterState.containsKey(KEY_AGENT)) {
            // The agent may be stored as a plain Integer or as an expandable Value, and any other
            // type yields -1. For a Value the second id wins unless it is -1: first 5 with second
            // 12 gives 12, and first 5 with second -1 gives 5.
            Object agent = filterState.get(KEY_AGENT);
            int agentId = -1;
            if (agent instanceof Integer) {
                agentId = (Integer) agent;
            } else if (agent instanceof ExpandableFilter.Value) {
                ExpandableFilter.Value agentValue = (ExpandableFilter.Value) agent;
                agentId = agentValue.secondId() != -1 ?
                        agentValue.secondId() :
                        agentValue.firstId();
            }
            bundle.putInt(KEY_AGENT, agentId);
        }
        if(filterState.containsKey(KEY_CLIENT)){
            bundle.putInt(KEY_CLIENT, filterState.getInt(KEY_CLIENT));
        }
        if(filterState.containsKey(KEY_CLIENTS)){
        	bundle.putIntegerArrayList(KEY_CLIENTS, filterState.getIntegerArrayList(KEY_CLIENTS));
        }
        if (filterState.containsKey(KEY_DATE)) {
            bundle.putLong(KEY_DATE, filterState.getLong(KEY_DATE));
        }
        if (filterState.containsKey(KEY_DATE_PERIOD)) {
            bundle.putSerializable(KEY_DATE_PERIOD,
                    filterState.getSerializable(KEY_DATE_PERIOD));
        }
        ArrayList<Integer> teamMembers = bundle.getIntegerArrayList(KEY_TEAM);
        int agentId = bundle.getInt(KEY_AGENT, -1);
        boolean teamEmpty = teamMembers == null || teamMembers.isEmpty();
        // A missing or empty team with a known agent becomes a one-member team [agent]. If the
        // agent is -1 and the team is non-empty, the agent becomes the first member, so team [7,
        // 9] gives agent 7. When both are set, both are kept unchanged.
        if (teamEmpty && agentId != -1) {
            ArrayList<Integer> agentAsTemmates =
                    new ArrayList<Integer>(Collections.singletonList(agentId));
            bundle.putIntegerArrayList(KEY_TEAM, agentAsTemmates);
        } else if (agentId == -1 && !teamEmpty) {
            bundle.putInt(KEY_AGENT, teamMembers.get(0));
        }
        
        ArrayList<Integer> clients = bundle.getIntegerArrayList(KEY_CLIENTS);
        int clientId = bundle.getInt(KEY_CLIENT, -1);
        // Unlike the team branch, an empty non-null client list is not treated as missing.
        // An empty list then leaves the client id unset.
        if (clients == null && clientId != -1) {
            ArrayList<Integer> clientAsClients =
                    new ArrayList<Integer>(Collections.singletonList(clientId));
            bundle.putIntegerArrayList(KEY_CLIENTS, clientAsClients);
        } else if (clientId == -1 && clients != null && !clients.isEmpty()) {
            // For example, clients [3, 4] with no client id gives client 3.
            bundle.putInt(KEY_CLIENT, clients.get(0));
        }


        DatePeriod period = null;
        Date date = null;
        if (bundle.containsKey(KEY_DATE_PERIOD))
            period = (DatePeriod) bundle.getSerializable(KEY_DATE_PERIOD);
        if (bundle.containsKey(KEY_DATE))
            date = new Date(bundle.getLong(KEY_DATE));

        // A date without a period becomes the one-day period create(date, date). A period without
        // a date sets the date to the period start in milliseconds, and a null start leaves the
        // date unset. When both are present neither is changed.
        if (period == null && date != null)
            bundle.putSerializable(KEY_DATE_PERIOD, DatePeriod.create(date, date));
        else if (date == null && period != null && period.getStart() != null)
            bundle.putLong(KEY_DATE, period.getStart().getTime());

        return bundle;
    }
	
    @Override
    protected String getSavedFilter() {
    	// When nothing has been saved yet, an empty string is returned.
    	return Options.getInstance().get(getSavingKey(), "");
    }
    
    /**
     * Сохранение текущего состояния фильтра в настройках.
     */
    @Override
    protected void saveFilter(String serialization) {
    	// This writes to the same Options key that getSavedFilter reads, so each subclass needs
    	// its own saving key to keep its state separate.
    	Options.getInstance().set(getSavingKey(), serialization);
    }
    
}
