/*
 * Holds one visit row: date, time value, client name, client address and result text, set once by
 * the constructor and read through getters.
 */
package ru.pelraro.android.optimum.core.reports.visits;

import java.util.Date;

import ru.pelraro.android.optimum.core.reports.ReportItem;

public class VisitsReportItem extends ReportItem {

	private Date _visitDate;
	/**
	 * Kept as the raw int read from the cursor. VisitsReportView does not show it.
	 */
	private int _visitTime;
	private String _clientName;
	private String _clientAddress;
	private String _result;
	
	public VisitsReportItem(Date visitDate, int visitTime, String clientName, String clientAddress, String result){
		_visitDate = visitDate;
		_visitTime = visitTime;
		_clientName = clientName;
		_clientAddress = clientAddress;
		_result = result;
	}
	
	public Date getVisitDate(){
		return _visitDate;
	}
	public int getVisitTime(){
		return _visitTime;
	}
	
	public String getClientName(){
		return _clientName;
	}
	
	public String getClientAddress(){
		return _clientAddress;
	}
	
	public String getResult(){
		return _result;
	}
}
