/*
 * Maps one row of the ClientServiceMatrix table, linking an agent and a client to a service over a
 * date range, with a daily time window, a period, an active flag and an error message. New records
 * get an id one below the value read by the DbOperations.getRouteServicesMinId query, and an end
 * date set to a fixed far-future marker that isLimitless checks for. The paired date setters and
 * the paired time setters keep the start from falling after the end. isCanSave tells whether the
 * required fields are filled, and the ISearchable methods return no search data.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Calendar;
import java.util.Date;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.common.ISearchable;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

@PersistentObject(table = "ClientServiceMatrix")
public class RouteServiceItem implements ISearchable {

	@DatabaseField(name = "SMID")
	private int _smId;

	@DatabaseField(name = "ServiceID")
	private int _serviceId;

	/**
	 * The column is declared as an integer through type = Integer.class, while the field holds a
	 * Person; the same applies to _client.
	 */
	@DatabaseField(name = "MasterFid", type = Integer.class)
	private Person _agent;

	@DatabaseField(name = "fID", type = Integer.class)
	private Person _client;

	@DatabaseField(name = "StartDate")
	private Date _startDate;

	@DatabaseField(name = "EndDate")
	private Date _endDate;

	@DatabaseField(name = "ReqTimeBegin")
	private Date _startTime;

	@DatabaseField(name = "ReqTimeEnd")
	private Date _endTime;

	@DatabaseField(name = "Period")
	private int _period;

	@DatabaseField(name = "ActiveFlag")
	private int _activeFlag;

	@DatabaseField(name = "ErrorMessage")
	private String _errorMessage;
	
	// used by the persistence layer
	public RouteServiceItem() {
	}

	/**
	 * ServiceID and SMID get the same generated value, and the active flag is set to 1. Period and
	 * both times stay unset (0 and null), so isCanSave stays false until they are filled in.
	 */
	public RouteServiceItem(Person agent, Person client, Date startDate) {
		_serviceId = generateServiceId();
		_smId = _serviceId;

		_agent = agent;
		_client = client;
		_startDate = startDate;
		_endDate = getDistantFuture();

		_activeFlag = 1;
	}

	/**
	 * Midnight of 1 January 3000 in the default calendar. Milliseconds are zeroed so that two
	 * calls give equal Dates, which isLimitless relies on through equals.
	 */
	private Date getDistantFuture() {
		Calendar c = Calendar.getInstance();
		c.set(3000, Calendar.JANUARY, 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Reads an Integer with the query DbOperations builds and returns one less; for example, a
	 * stored value of 7 gives 6.
	 */
	private int generateServiceId() {
		int last = PersistentFacade.getInstance().get(Integer.class,
				DbOperations.getRouteServicesMinId());
		return (last - 1);
	}

	/*
	 * Getters and setters
	 */

	public int getSmId() {
		return _smId;
	}

	public int getServiceId() {
		return _serviceId;
	}

	public Person getAgent() {
		return _agent;
	}

	public void setAgent(Person agent) {
		_agent = agent;
	}

	public Person getClient() {
		return _client;
	}

	public void setClient(Person client) {
		_client = client;
	}

	public Date getStartDate() {
		return _startDate;
	}

	public void setStartDate(Date startDate) {
		_startDate = startDate;
		// A new start after the end pulls the end up to it; for example, start 10 March with end 5
		// March makes the end 10 March.
		if (_endDate != null && _startDate.after(_endDate)) {
			_endDate = _startDate;
		}
	}

	public Date getEndDate() {
		return _endDate;
	}

	public void setEndDate(Date endDate) {
		_endDate = endDate;
		// Mirrors setStartDate: an end before the start pulls the start back to the new end.
		if (_startDate != null && _startDate.after(_endDate)) {
			_startDate = _endDate;
		}
	}

	public Date getStartTime() {
		return _startTime;
	}

	public void setStartTime(Date startTime) {
		_startTime = startTime;
		// Same rule as the dates: a start time after the end time moves the end time to it.
		if (_endTime != null && _startTime.after(_endTime)) {
			_endTime = _startTime;
		}
	}

	public Date getEndTime() {
		return _endTime;
	}

	public void setEndTime(Date endTime) {
		_endTime = endTime;
		// An end time before the start time moves the start time back to it.
		if (_startTime != null && _startTime.after(_endTime)) {
			_startTime = _endTime;
		}
	}

	public boolean isLimitless() {
		// True only for the exact far-future marker; any other end date, later ones included,
		// gives false.
		return _endDate != null && _endDate.equals(getDistantFuture());
	}

	public int getPeriod() {
		return _period;
	}

	public void setPeriod(int period) {
		_period = period;
	}

	public void setActive(boolean active) {
		_activeFlag = active ? 1 : 0;
	}

	public int getActiveFlag() {
		return _activeFlag;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}
	
	public boolean isFaulty() {
		// Null and empty messages both count as no error.
		return _errorMessage != null && !_errorMessage.isEmpty();
	}

	/*
	 * Other public methods
	 */
	public boolean isCanSave() {
		// Agent, ids and the active flag are not checked; the period must be strictly positive.
		return _client != null
			&& _startDate != null
			&& _endDate != null
			&& _period > 0
			&& _startTime != null
			&& _endTime != null;
	}

	/*
	 * Implementation of ISearchable
	 */
	@Override
	public String getSearchData() {
		// All ISearchable methods return null or 0, so this item offers no search text, comment,
		// id or name.
		return null;
	}

	@Override
	public String searchComment() {
		return null;
	}

	@Override
	public int searchId() {
		return 0;
	}

	@Override
	public String searchName() {
		return null;
	}
}
