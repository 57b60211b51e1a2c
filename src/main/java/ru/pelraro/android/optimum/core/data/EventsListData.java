/*
 * Loads the event list for one screen from Bundle filters (client, status, attribute value, date
 * period, agents and an ignore-date-status flag) and decides once, in init, whether new events may
 * be created. The list is fetched through Events.getEvents and kept in memory; removeEvent deletes
 * through Events and drops the event from that list. Create and delete checks ask the scripts for
 * a person and a document type looked up by a fixed id, and the per-person checks also require the
 * events tab to be visible.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.token.DatePeriod;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.filters.simple.ExpandableFilter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.logic.DayManager;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.events.Events;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.scripts.Scripts;

public class EventsListData extends InitableImpl
{
	public static final String KEY_IGNORE_DATE_STATUS = "key_ignore_date_status";

	protected ArrayList<Event> _list;
    private int _agentId;
    private int _clientId;
    private int _attrId;
    private int _attrValueId;
    private Person _client;
	private boolean _canCreateEvent;
	
	public void init(Bundle bundle)
	{
		// Client and status default to -1 when absent from the bundle.
		_clientId = bundle.getInt("key_client", -1);
		int status = bundle.getInt("key_status", -1);
        ExpandableFilter.Value value = (ExpandableFilter.Value) bundle.getSerializable("key_attribute_value");
        // Attribute id and value id come from the filter value, or -1 without one.
        _attrId = (null != value) ? value.firstId() : -1;
        _attrValueId = (null != value) ? value.secondId() : -1;
		DatePeriod period = bundle.containsKey("key_date_period") ?
				(DatePeriod)bundle.getSerializable("key_date_period") : null;
        Date dateStart = (null != period) ? period.getStart() : null;
        Date dateFinish = (null != period) ? period.getEnd() : null;
        ArrayList<Integer> ids = getAgentsList(bundle);
	    _client = Persons.getClient(_clientId);
	    // The agent id is kept only when exactly one agent is selected; otherwise it stays 0.
	    if (ids.size() == 1) {
	        _agentId = ids.get(0);
	    }
	    int ignoreDateStatus = bundle.getInt(KEY_IGNORE_DATE_STATUS, -1);
		_list = Events.getEvents(dateStart, dateFinish, _clientId, status, ignoreDateStatus, ids, _attrId, _attrValueId);
		// Creation is forbidden when no client was found, no attribute value filter is set and the
		// client id is not 0. Example: no key_client gives id -1, so without an attribute filter
		// and with getClient returning null, creation is off.
		if (_client == null && _attrValueId == -1 && _clientId != 0) {
		    _canCreateEvent = false;
		} else {
	        // Without the event document type, creation is allowed
	        DocumentType documentType = DocumentType.get(236);
	        _canCreateEvent = true;
	        if (null != documentType) {
                // With a document type and a client, that client's scripts decide; without a
                // client creation stays allowed.
                if (null != _client) {
                ArrayList<Script> scripts = Scripts.getScriptsFor(_client);
                _canCreateEvent = Scripts.canCreateDocument(scripts, documentType);
                }
	        }
		}
	}

	/**
	 * Returns one id: key_agent from the bundle, or the current agent id by default.
	 */
	protected ArrayList<Integer> getAgentsList(Bundle bundle) {
        ArrayList<Integer> ids = new ArrayList<>();
		ids.add(bundle.getInt("key_agent", Persons.getAgentId()));		    
		return ids;
	}

	public ArrayList<Event> getList() {
		return _list;
	}

	/**
	 * Deletion needs either no client or script permission, plus an event that is not read-only.
	 * The event is then removed from _list by the position of its id, so it must be in that list.
	 */
	public boolean removeEvent(Event item) {
        if ((item.getClient() == null || canDeleteEvent(item.getClient()))
                && !item.isReadOnly()) {
            Events.deleteEvent(item, getContext());
            _list.remove(CollectionUtil.indexOf(_list, item.id()));
            return true;
        }
        return false;
    }

	/**
	 * With the events tab visible, the person's scripts decide, and a missing document type allows
	 * creation; a hidden tab always denies.
	 */
	public boolean canCreateEventBySample(Person person) {
        ArrayList<Script> scripts = Scripts.getScriptsFor(person);
        DocumentType documentType = DocumentType.get(236);
        final TabsManager tabs = Services.getTabsManager();
        if (tabs.isTabVisible(TabType.Events)) {
            return documentType != null ? Scripts.canCreateDocument(scripts,
                    documentType) : true;
        }
        return false;
    }
	
	/**
	 * Same rule as canCreateEventBySample but checks delete permission.
	 */
	public boolean canDeleteEvent(Person person) {
	    ArrayList<Script> scripts = Scripts.getScriptsFor(person);
	    DocumentType documentType = DocumentType.get(236);
        final TabsManager tabs = Services.getTabsManager();
        if (tabs.isTabVisible(TabType.Events)) {
            return documentType != null ? Scripts.canDeleteDocument(scripts,
                    documentType) : true;
        }
        return false;
	}
	
	public boolean canCreateEvent() {
	    return _canCreateEvent;
	}

    public Person getClient() {
        return _client;
    }
    
    public int getClientId() {
        return _clientId;
    }
    
    public int getAgentId() {
        return _agentId;
    }

    /**
     * Same rule as EventViewData.isEventsDisabled: the events tab is not editable or the day is
     * read-only.
     */
    public boolean isReadOnly() {
    	final TabsManager tabs = Services.getTabsManager();
    	final DayManager day = DayManager.getInstance();
    	return !tabs.isTabEditable(TabType.Events)
    			|| day.isReadOnly();
    }
    
    /**
     * A pair is returned only when both the attribute id and value id are set.
     */
    public Pair<Integer, Integer> getAttrPair() {
        return (_attrId != -1 && _attrValueId != -1) ? new Pair<>(_attrId, _attrValueId) : null;
    }
}
