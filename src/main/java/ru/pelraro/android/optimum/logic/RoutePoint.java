/*
 * Persistent stop in a route for one client. It keeps a planned start in seconds, a duration, a
 * type, a service id and a flag for points created on the device. id() returns the point id, not
 * the id passed to Persistent. Equality and hashCode both use the client's id, so collections
 * treat any two points for the same client as the same point. State codes decide whether the point
 * counts as changed or deleted.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.database.persistent.Persistent;

public class RoutePoint extends Persistent implements IEntity
{
	private static final long serialVersionUID = 1L;
	
	public static final int DefaultType = 40000006;
	
	private int _pointId;
	private Person _client;
	private int _start;
	private int _duration;
	private int _type;
	private int _serviceId;
	private boolean _pdaCreated;
	
	private RoutePointAttributes _attributes;

	/**
	 * Used by Route.addUnplanned, which then sets the start. The point id is -1 and the
	 * device-created flag is true.
	 */
	public static RoutePoint createNew(Person client)
	{
		return new RoutePoint(4, -1 /* PointID */, client, 0 /* Start Time */, 
								0 /* Duration */, DefaultType, 0 /*ServiceID*/, true /* PDA Created! */);
	}

	public RoutePoint(int id, int pointId, Person client, int start, int duration, int type,
					  int serviceId, boolean pdaCreated) {
		super(id);
		_pointId = pointId;
		_client = client;
		_start = start;
		_duration = duration;
		_type = type;
		_serviceId = serviceId;
		_pdaCreated = pdaCreated;
	}

	/**
	 * Returns the point id, which setId can change, rather than the id given to the superclass
	 * constructor.
	 */
	@Override
	public final int id() 
	{ 
		return _pointId; 
	}

	public final void setId(int id) 
	{ 
		_pointId = id; 
	}

	public final Person getClient() 
	{ 
		return _client; 
	}

	public final int getStart() 
	{ 
		return _start; 
	}
	
	public final void setStart(int start) 
	{ 
		_start = start; 
	}
	
	public final int getDuration() 
	{ 
		return _duration; 
	}
	
	public final void setDuration(int duration) 
	{ 
		_duration = duration; 
	}
	
	public final int getServiceId() 
	{ 
		return _serviceId; 
	}
	
	public final void setServiceId(int serviceId)
	{ 
		_serviceId = serviceId; 
	}
	
	@Override
	public final IAttributesCollection<AttributeKey> attributes() 
	{
		// Create the collection on first use.
		if (_attributes == null)
			_attributes = new RoutePointAttributes();

		return _attributes;
	}
	
	public final int getType() 
	{ 
		return _type; 
	}
	
	public final boolean isPdaCreated() 
	{ 
		return _pdaCreated; 
	}
	
	/**
	 * States 7, 5 and 15 count as unchanged. setUnchanged moves the point to state 7.
	 */
	@Override
	public boolean isChanged() 
	{
		return getState() != 7 &&
				getState() != 5 &&
				getState() != 15;
	}
	
	@Override
	public void setUnchanged() 
	{
		setState(7);
	}
	
	@Override
	public final String name()
	{
		return _client == null ? "" : _client.name();
	}
	
	@Override
	public int sortIndex() 
	{
		return _start;
	}

	/**
	 * Requires a non-null client.
	 */
	@Override
	public final int hashCode()
	{
		return _client.id();
	}

	@Override
	public final String toString() 
	{
		return _pointId + " : " + name() + "(State " + getState() + ")"; 
	}
	
	/**
	 * Same class and same client id. Start, state and point id are ignored.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o == this) return true;
	    if (o == null || o.getClass() != this.getClass()) return false;
	    return hashCode() == o.hashCode();
	}

	@Override
	public String exId()
	{
		return _client.exId();
	}

	@Override
	public int type()
	{
		return -1;
	}
	
	/**
	 * State 8 is what RoutePoints.delete assigns to points the server already knows.
	 */
	public boolean isDeleted() {
		return getState() == 8;
	}
}
