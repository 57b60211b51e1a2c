/*
 * Read-only record of one client visit, filled by name from database columns through the
 * DatabaseField annotation on each field. It runs no queries and only exposes accessors.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;

public class ClientVisit {
	
	public ClientVisit() {
	}
	
	@DatabaseField(name="date")
	Date _date;
	
	public Date date() {
		return _date;
	}
	
	@DatabaseField(name="agentId")
	int _agentId = 0;
	
	public int agentId() {
		return _agentId;
	}
	
	@DatabaseField(name="agent")
	String _agent;

	public String agent() {
		return _agent;
	}
	
	@DatabaseField(name="status")
	String _status;
	
	public String status() {
		return _status;
	}
	
	@DatabaseField(name="start")
	int _start = 0;
	
	/**
	 * Formats the integer start column with ToString.hourMinute on every call; no formatted value
	 * is cached.
	 */
	public String time() {
		
		return ToString.hourMinute(_start);
	}
	
	@DatabaseField(name="unplanned")
	int _unplanned = 0;
	
	/**
	 * Any positive stored value means unplanned; zero or a negative value means planned.
	 */
	public boolean isUnplanned() {
		return _unplanned > 0;
	}
	
	@DatabaseField(name="routeid")
	int _routeId = 0;
	
	public int routeId() {
		return _routeId;
	}
	
	@DatabaseField(name="sumSales")
	double _salesSum = 0; 
	
	public double getSumSales(){
		return _salesSum;
	}
	
	@DatabaseField(name="clientId")
	int _clientId = 0;
	
	public int clientId() {
		return _clientId;
	}
	
	@DatabaseField(name="client")
	String _client;
	
	public String client() {
		return _client;
	}
	
	
	@DatabaseField(name="datebegin")
	Date _visitBegin;
	
	@DatabaseField(name="dateend")
	Date _visitEnd;

}
