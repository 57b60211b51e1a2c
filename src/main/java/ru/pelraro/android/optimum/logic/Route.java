/*
 * Holds one dated route: its visits are RoutePoint entries in a RoutePoints collection, and a list
 * of linked entities yields the agent. A static limit, set through setUnplannedLimit and shared by
 * all routes, caps how many device-created points addUnplanned may add. addUnplanned checks that
 * limit, sets the new point's start in seconds from the route date, tags it with an attribute
 * value loaded through PersistentFacade, and stores it with RoutePoints.set. The agent is resolved
 * lazily and cached. Routes are equal when route id, agent id and date match.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.database.persistent.Persistent;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.UnplannedVisitsLimitException;
import ru.pelraro.android.optimum.logic.log.Logger;

public class Route extends Persistent
{
	private static final String TAG = "Route";
	
	private static final long serialVersionUID = 1L;

	/**
	 * Constants for the values kept in _type.
	 */
	public class Type
	{
		public static final int Work = 40000004;
		public static final int Template = 40000005;
	}
	
	private int _routeId;
	private String _name;
	private String _comment;
	private String _exID;
	private String _number;
	private int _type;
	private Date _date;
	
	private RouteAttributes _attributes;
	private ArrayList<Entity> _objects;
	
	private RoutePoints _points;
	private Person _agent;

	/**
	 * Pairs a route date with an agent id, as a lookup key for a route.
	 */
	public static class ID
	{
		private Date _date;
		private int _agentId;

		public ID(Date date, int agentId)
		{
			_date = date;
			_agentId = agentId;
		}

		public Date getDate()
		{
			return _date;
		}
		public int getAgentId()
		{
			return _agentId;
		}
	}

	/**
	 * Shared by every Route. It stays 0 until setUnplannedLimit is called, so canAddUnplanned
	 * returns false by default.
	 */
	private static int limit;
	public static void setUnplannedLimit(int limit) {
		Route.limit = limit;
	}
	public static boolean canAddUnplanned() {
		return limit > 0;
	}

	public Route(int id, int routeId, String name, String comment, String exID, String number, 
			int type, Date date)
	{
		super(id);
		
		_routeId = routeId;
		_name = name;
		_comment = comment;
		_exID = exID;
		_number = number;
		_type = type;
		_date = date;
		
		_attributes = new RouteAttributes();
		_objects = new ArrayList<Entity>();
		_points = new RoutePoints();
	}

	public final int getRouteId() 
	{
		return _routeId;
	}
	public final void setRouteId(int routeId) 
	{
		this._routeId = routeId;
	}
	public final String getName() 
	{
		return _name;
	}
	public final void setName(String name) 
	{
		this._name = name;
	}
	public final String getComment() 
	{
		return _comment;
	}
	public final void setComment(String comment) 
	{
		this._comment = comment;
	}
	public final String getExID() 
	{
		return _exID;
	}
	public final void setExID(String exID) 
	{
		this._exID = exID;
	}
	public final String getNumber() 
	{
		return _number;
	}
	public final void setNumber(String number) 
	{
		this._number = number;
	}
	public final int getType() 
	{
		return _type;
	}
	public final void setType(int type) 
	{
		this._type = type;
	}
	public final Date getDate() 
	{
		return _date;
	}
	public final void setDate(Date date) 
	{
		this._date = date;
	}
	public final IAttributesCollection<AttributeKey> getAttributes()
	{
		return _attributes;
	}
	public final ArrayList<Entity> getObjects()
	{
		return _objects;
	}
	public final RoutePoints getPoints()
	{
		return _points;
	}
	
	public boolean isToday() 
	{
		return DateUtils.isToday(_date);
	}

	/**
	 * Counts only device-created points and fails as soon as the count reaches the limit. With
	 * limit 3, two such points pass and three fail. With no device-created points it returns true
	 * for any limit, including 0.
	 */
	public boolean checkUnplannedVisitsLimit(Person client) {
		// count points created on the device
		int count = 0;
		for (RoutePoint point : _points) {
			if (point.isPdaCreated()) {
				count++;

				if (count >= limit)
					return false;
			}
		}
		return true;
	}

	public RoutePoint addUnplanned(Person client) throws BusinessLogicException {
		if (!checkUnplannedVisitsLimit(client))
			throw new UnplannedVisitsLimitException(this, limit);

		// Seconds from the route date to now. For a route dated at midnight and a call at 09:30,
		// this gives 34200.
		int startTime = (int) (DateUtils.now().getTime() - _date.getTime()) / 1000;
		// A route date later than now gives a negative value, which is logged and clamped to 0.
		if (startTime < 0) {
			Logger.error(TAG, String.format("Invalid route point starting time %d for route %d", startTime, getRouteId()));
			startTime = 0;
		}
		RoutePoint point = RoutePoint.createNew(client);
		point.setStart(startTime);

		// Marks the point as unplanned: it stores value(2) of attribute 478, loaded through
		// PersistentFacade, under that attribute's key.
		Attribute unplanned = PersistentFacade.getInstance().get(Attribute.class, 478);
		point.attributes().setValue(new AttributeKey(unplanned.id()), unplanned.value(2));

		// RoutePoint equality goes by client id, so an existing point for the same client is
		// replaced rather than duplicated.
		_points.set(point);
		return point;
	}

	/**
	 * Starts from the current agent in Persons, or Person.Null if there is none. It loads the
	 * person by id only when the ids differ. The result is cached, so later changes to _objects do
	 * not refresh it.
	 */
	public Person getAgent() {
		if (_agent == null) {
			int agentId = getAgentId();

			_agent = Persons.getAgent();
			if (_agent == null)
				_agent = Person.Null;
			if (agentId != _agent.id())
				_agent = PersistentFacade.getInstance().get(Person.class, agentId);
		}
		return _agent;
	}

	/**
	 * Takes the id of the first linked entity whose dictionary id is 2. Returns -1 if there is no
	 * such entity.
	 */
	public int getAgentId() {
		int result = -1;
		Iterator<Entity> it = _objects.iterator();
		while(it.hasNext()) {
			Entity entity = it.next();
			if (entity.getDictionaryId() == 2) {
				result = entity.id();
				break;
			}
		}
		return result;
	}

	public boolean isMine() {
		return Persons.getAgentId() == getAgentId();
	}
	
	@Override
	public String toString() {
		return String.format("Id: %d. Agent: %d. Date: %s", getRouteId(), getAgentId(), ToString.date(getDate()));
	}

	/**
	 * Compares route id, agent id and date. getDate() must be non-null on this route.
	 */
	@Override
	public boolean equals(Object o) {
		Route otherRoute = (Route)o;
		if (otherRoute == null)
			return false;

		return getRouteId() == otherRoute.getRouteId() && getAgentId() == otherRoute.getAgentId() && getDate().equals(otherRoute.getDate());
	}
}
