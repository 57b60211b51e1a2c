/*
 * Backs a form for creating or editing a cyclic route service visit, exposing it as seven property
 * items. The constructor loads the period choices, reads the arguments to load an existing service
 * or build a new one, fetches the agent and client lists, and builds the items. setValue writes
 * one edited field into the service and may reload the dependent agent or client list;
 * buildItemList must then run again to refresh the items. saveService stores the service.
 */
package ru.pelraro.android.optimum.supervisor.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.propertyitem.DatePropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.SingleChoicePropertyItem;
import ru.pelraro.android.optimum.core.propertyitem.TimePropertyItem;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.RouteServiceItem;

public class CyclicVisitViewData {
	/**
	 * Each key is both an item id and the item's position in _list, because buildItemList adds the
	 * items in this order and setValue switches on the position.
	 */
	private static final int KEY_AGENT = 0;
	private static final int KEY_CLIENT = 1;
	private static final int KEY_START_DATE = 2;	
	private static final int KEY_END_DATE = 3;	
	private static final int KEY_MULTIPLICITY = 4;	
	private static final int KEY_START_TIME = 5;	
	private static final int KEY_END_TIME = 6;	

	private ArrayList<PropertyItem> _list;
	private Date _tomorrowDate;
	private boolean _isChanged = false;
	private RouteServiceItem _service;
	private ArrayList<Person> _agentsList;
	private ArrayList<Person> _clientsList;
	private ArrayList<PeriodItem> _periodValues;
	private static Date LIMITLESS_DATE; // 01.01.3000
	
	private boolean _canChangeAgent = false;
	private boolean _canChangeClient = false;
	private boolean _canChangeDate = false;
	
	public CyclicVisitViewData(Bundle args) {
		Calendar cal = Calendar.getInstance();
		cal.set(3000, 0, 1);
		// Cut to the date so it can be compared with end dates that buildItemList also cuts to the
		// date.
		LIMITLESS_DATE = DateUtils.dateOnly(cal.getTime()); 
		
		_periodValues = new ArrayList<CyclicVisitViewData.PeriodItem>();
		// Each value of this attribute becomes one period choice, in the order the attribute
		// returns them.
		Attribute multiplicityAttr = PersistentFacade.getInstance().get(Attribute.class, 798);
		for (AttributeValue value : multiplicityAttr.values()) {
			_periodValues.add(new PeriodItem(value));
		}
		
		parseArguments(args);
		
		_clientsList = Persons.getClientsByAgent(_service.getAgent() == null ? -1 : _service.getAgent().id());
		_agentsList = Persons.getAgentsForClient(_service.getClient() == null ? -1 :_service.getClient().id());
		
		// When only one option exists and the field is editable, it is selected in advance.
		if(_canChangeAgent && _agentsList.size() == 1) {
			_service.setAgent(_agentsList.get(0));
		}
		if(_canChangeClient && _clientsList.size() == 1) {
			_service.setClient(_clientsList.get(0));
		}
		
		_list = new ArrayList<PropertyItem>();
		buildItemList();
	}
	
	private void parseArguments(Bundle args) {
		
		// The minimum date is the lower bound for date pickers and the line before which fields
		// lock; without a positive value the current time is used.
		long minDateLong = args.getLong("key_min_date", -1);
		if(minDateLong > 0) {
			_tomorrowDate = new Date(minDateLong);
		} else {
			_tomorrowDate = new Date();
		}
		
		// An existing service is loaded by id; only its start date may be edited, as agent and
		// client flags stay false.
		if (args.containsKey("key_smid")) {
			int smid = args.getInt("key_smid");
			_service = PersistentFacade.getInstance().get(RouteServiceItem.class, smid);
			_canChangeDate = true;
		} else {
			//для create
			int agentId = args.getInt("key_agent_id", -1);
			long dateLong = args.getLong("key_date", -1);
			int clientId = args.getInt("key_client_id", -1);
			
		
			// Both the agent and the client are looked up through Persons.getClient; an id of -1
			// or an unknown id leaves the person null.
			Person agent = Persons.getClient(agentId);
			Person client = Persons.getClient(clientId);
			Date date = _tomorrowDate;
			// дата передана, значит изменить её не можем
			if(dateLong != -1) {
				date = new Date(dateLong);
			} else {
				_canChangeDate = true;
			}

			_service = new RouteServiceItem(agent, client, date);
			
			// клиент и агент меняются только если null
			_canChangeAgent = (agent == null) ? true : false;
			_canChangeClient = (client == null) ? true :false;
		}
	}
	
	public List<PropertyItem> getItems() {
		return _list;
	}
	
	/**
	 * Sets new (selected) value for list item.
	 * @param listIndex list item index.
	 * @param extras bundle with extras.
	 */
	public void setValue(int listIndex, Bundle extras) {
		// Date items send milliseconds and choice items send a list position; any call sets the
		// changed flag, even if the value is the same.
		long dateMillis = extras.getLong("date_value", -1);
		int p = extras.getInt("selected_position", -1);
		_isChanged = true;
		
		switch (listIndex) {
			case KEY_AGENT:{
				// Choosing an agent reloads the clients for that agent, and choosing a client
				// reloads the agents for that client, so the other list stays consistent.
				_service.setAgent(_agentsList.get(p));
				int agentId = _service.getAgent() == null ? -1 : _service.getAgent().id();				
				_clientsList = Persons.getClientsByAgent(agentId);
				break;
			}	
			case KEY_CLIENT:{
				_service.setClient(_clientsList.get(p));
				int clientId = _service.getClient() == null ? -1 : _service.getClient().id();				
				_agentsList = Persons.getAgentsForClient(clientId);
				break;
			}	
			case KEY_START_DATE: {
				_service.setStartDate(new Date(dateMillis));
				break;
			}
			case KEY_END_DATE: {
				// A negative value means no end date was chosen, so the far-future date stands in
				// for an open-ended visit.
				Date date = (dateMillis < 0) ? LIMITLESS_DATE : new Date(dateMillis);
				_service.setEndDate(date);
				break;
			}				
			case KEY_MULTIPLICITY: {
				// The list position is turned into the attribute value id stored as the period.
				_service.setPeriod(_periodValues.get(p).id());
				break;
			}
			case KEY_START_TIME: {
				_service.setStartTime(new Date(dateMillis));
				break;
			}
			case KEY_END_TIME: {
				_service.setEndTime(new Date(dateMillis));
				break;
			}
		}
	}
	
	/**
	 * Rebuilds all seven items from the current service; a person not found in its list gets index
	 * -1, so nothing appears selected and the item is marked invalid if the person is null.
	 */
	public void buildItemList() {
		_list.clear();
		SingleChoicePropertyItem agent;
		Person agentProxy = _service.getAgent();
		int agentIndex = _agentsList.indexOf(agentProxy);
		agent = new SingleChoicePropertyItem(KEY_AGENT,
				getString(R.string.single_agent_filter_caption), _agentsList, agentIndex);
		agent.setEditable(_canChangeAgent);
		agent.setValid(agentProxy != null);
		_list.add(agent);

		SingleChoicePropertyItem client;
		Person clientProxy = _service.getClient();
		int clientIndex = _clientsList.indexOf(clientProxy);
		client = new SingleChoicePropertyItem(KEY_CLIENT,
				getString(R.string.client), _clientsList, clientIndex);
		client.setEditable(_canChangeClient);
		client.setValid(clientProxy != null);
		_list.add(client);
		
		Date startDate = _service.getStartDate();		
		DatePropertyItem startDateItem = new DatePropertyItem(KEY_START_DATE,
				getString(R.string.date_start), startDate);		
		startDateItem.setMinDate(_tomorrowDate);		
		// Can not change date in past.
		startDateItem.setEditable(_canChangeDate && 
				(startDate == null || startDate.getTime() >= _tomorrowDate.getTime()));
		startDateItem.setValid(startDate != null);
		_list.add(startDateItem);
		
		Date endDate = DateUtils.dateOnly(_service.getEndDate());
		DatePropertyItem endDateItem = new DatePropertyItem(KEY_END_DATE,
				getString(R.string.date_end), endDate);
		endDateItem.setMinDate(_tomorrowDate);
		endDateItem.setLimitlessDate(LIMITLESS_DATE, getString(R.string.limitless_date));
		// Can not change end date in past.
		endDateItem.setEditable(endDate == null || 
				endDate.getTime() >= _tomorrowDate.getTime());
		endDateItem.setValid(endDate != null);
		_list.add(endDateItem);
		
		int selectedIndex = -1;
		// Finds the list position of the service's period id; -1 when it matches none, which marks
		// the item invalid.
		for(int i = 0; i < _periodValues.size(); i++) {
			if (_periodValues.get(i).id() == _service.getPeriod()) {
				selectedIndex = i;
				break;
			}
		}
		SingleChoicePropertyItem multiplicityItem = new SingleChoicePropertyItem(KEY_MULTIPLICITY,
				getString(R.string.multiplicity), _periodValues, selectedIndex);
		// Can not change multiplicity in past.
		multiplicityItem.setEditable(endDate == null || 
				endDate.getTime() >= _tomorrowDate.getTime());
		multiplicityItem.setValid(selectedIndex >= 0);
		_list.add(multiplicityItem);
		
		Date startTime = _service.getStartTime();
		TimePropertyItem startTimeItem = new TimePropertyItem(KEY_START_TIME, 
				getString(R.string.route_time_from), startTime);
		// Can not change in past.
		startTimeItem.setEditable(endDate == null || 
				endDate.getTime() >= _tomorrowDate.getTime());
		startTimeItem.setValid(startTime != null);
		_list.add(startTimeItem);		
		
		Date endTime = _service.getEndTime();
		TimePropertyItem endTimeItem = new TimePropertyItem(KEY_END_TIME, 
				getString(R.string.route_time_to), endTime);
		// Can not change in past.
		endTimeItem.setEditable(endDate == null || 
				endDate.getTime() >= _tomorrowDate.getTime());
		endTimeItem.setValid(endTime != null);
		_list.add(endTimeItem);
	}
	
	private String getString(int id) {
		return OptimumApplication.app().getResources().getString(id);
	}
	
	public boolean isCanSave() {
		return _service.isCanSave();
	}
	
	public boolean isChanged() {		
		return _isChanged;
	}
	
	public void saveService() {
		PersistentFacade.getInstance().put(_service, null);
	}

	/**
	 * Adapts an attribute value to IValue; toString returns the name so a choice list can show it.
	 */
	private class PeriodItem implements IValue {
		AttributeValue _value;

		PeriodItem(AttributeValue value) {
			_value = value;
		}
		@Override
		public int id() {
			return _value.id();
		}

		@Override
		public String name() {
			return _value.name();
		}
		
		@Override
		public String toString() {
			return name();
		}		
	}
}
