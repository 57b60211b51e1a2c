package ru.pelraro.android.optimum.logic;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.common.ISearchable;
import ru.pelraro.android.optimum.logic.log.Logger;

/**
 * Class for user interface.
 * Can contain a {@link TempRoute} or the client of a {@link RouteServiceItem}.
 */
public class RouteClientItem implements ISearchable, Comparable<RouteClientItem>
{
	private Person _client;
	private RouteServiceItem _service;
	private TempRoute _route;
	
	/**
	 * A route bound to a different non-zero service id than the given service drops the service,
	 * so the item falls back to the route alone.
	 */
	public RouteClientItem(Person client, RouteServiceItem service, TempRoute route)
	{
		_client = client;
		_service = service;
		_route = route;
		
		if (service != null 
				&& route != null
				&& route.getServiceId() > 0
				&& service.getServiceId() != route.getServiceId())
		{
			Logger.error("ClientsEditorListData", 
					"Route and service is not suitable! " +
					"Client %d, date %s, serviceId %d, route serviceID %d. ",
					route.getClient().id(), route.getDate(),
					service.getServiceId(), route.getServiceId());
			_service = null;
		}		
	}

	@Override
	public int searchId() 
	{
		return _client.id();
	}

	@Override
	public String searchName() 
	{
		return _client.name();
	}

	@Override
	public String searchComment()
	{
		return _client.getAddress();
	}

	@Override
	public String getSearchData() 
	{
		return searchComment().toLowerCase() 
				+ " " + searchName().toLowerCase();
	}

	public Person getClient() 
	{ 
		return _client;
	}
	
	/**
	 * The route wins over the service; null when the item has neither.
	 */
	public Person getAgent() 
	{ 
		if (_route != null)
			return _route.getAgent();
		if (_service != null)
			return _service.getAgent();
		
		return null;
	}
	
	/**
	 * Returns the period from {@link RouteServiceItem} for cyclic visits or 0.
	 */
	public int getPeriod()
	{
		if (_service != null)
			return _service.getPeriod();
		
		return 0;
	}
	
	/**
	 * Returns visit time in seconds since the start of the day
	 * or -1 if there is neither route nor service.
	 */
	public int getTimeInSecs()
	{
		if (_route != null)
			return _route.getTimeInSecs();
			
		if (_service != null)
		{
			Date time = _service.getStartTime();
			Date date = DateUtils.dateOnly(time);
			return (int)((time.getTime() - date.getTime()) / 1000);
		}
		
		return -1;
	}
	
	public Date getServiceStartDate()
	{
		if (_service != null)
			return _service.getStartDate();
		
		return null;
	}
	
	/**
	 * With neither route nor service this returns the current time, not null.
	 */
	public Date getVisitTime()
	{
		if (_route != null)
			return _route.getTime();
		
		if (_service != null)
		{
			return _service.getStartTime();
		}
	
		return new Date();
	}
	
	/**
	 * Returns visit time in seconds since the start of the day or 0.
	 */
	public int getVisitTimeInSecs()
	{
		if (_route != null )
			return _route.getTimeInSecs();
		
		if (_service != null )
		{
			Date startTime = _service.getStartTime();
			Date date = DateUtils.dateOnly(startTime);
			return (int)((startTime.getTime() - date.getTime()) / 1000);
		}
		
		return 0;
	}

	public void setVisitTime(Date time)
	{
		if (_route != null)
		{
			_route.setStartTime(time);
			saveRoute();
		}
	}
	
	/**
	 * A route never stored is removed from the temp table and the reference cleared; a stored one
	 * is only flagged deleted and saved, so restoreRoute can bring it back.
	 */
	public void setDeleted()
	{
		if (_route != null)
		{
			if (_route.isNew())
			{
				// Physical delete.
				PersistentFacade.getInstance().deleteRouteFromTemp(_route.getRouteId());
				_route = null;
			}
			else
			{
				// Mark as deleted.
				_route.setStateDeleted();
				saveRoute();
			}
		}
	}
	
	public void restoreRoute()
	{
		if (_route != null)
		{
			_route.setStateChanged();
			saveRoute();
		}
	}

	private void saveRoute()
	{
		PersistentFacade.getInstance().put(_route, null);
	}

	public TempRoute getRoute() 
	{
		return _route;
	}

	public RouteServiceItem getService() 
	{
		return _service;
	}
	
	/**
	 * Returns true if {@link RouteServiceItem} contains in client's item.
	 */
	public boolean isCyclic()
	{
		return _service != null;
	}
	
	/**
	 * Returns true if {@link RouteServiceItem} or {@link TempRoute} contains in client's item.
	 */
	public boolean isInRoute()
	{
		// A route flagged deleted does not count, but any service does.
		return (_route != null && !_route.isDeleted()) || _service != null;
	}
	
	/**
	 * Returns true if a not deleted {@link TempRoute} contains in client's item.
	 */
	public boolean isFixing()
	{
		return _route != null && !_route.isDeleted();
	}
	
	/**
	 * Returns true if {@link TempRoute} in client's item is marked as deleted.
	 */
	public boolean isDeletedRoute()
	{
		return _route != null && _route.isDeleted();
	}
	
	public boolean isFaultyService()
	{
		return _service != null && _service.isFaulty();
	}
	
	public String getServiceError()
	{
		return _service != null ? _service.getErrorMessage() : null;
	}
	
	/**
	 * Is needed for client's sorting.
	 * Faulty services first, then items in route sorted by visit time.
	 * Others at the end and sorted by client's name.
	 */
	@Override
	public int compareTo(RouteClientItem another) 
	{
		boolean thisInRoute = isInRoute();
		boolean anotherInRoute = another.isInRoute();
		
		boolean isFaulty = isFaultyService();
		boolean anotherIsFaulty = another.isFaultyService();
		
		if (isFaulty ^ anotherIsFaulty)
			return !isFaulty ? 1 : -1;
		
		if (thisInRoute ^ anotherInRoute)
			return !thisInRoute ? 1 : -1;
			
		if (thisInRoute && anotherInRoute)
			return this.getVisitTimeInSecs() - another.getVisitTimeInSecs();
	
		return this.getClient().getFullName().compareTo(another.getClient().getFullName());	
	}

}
