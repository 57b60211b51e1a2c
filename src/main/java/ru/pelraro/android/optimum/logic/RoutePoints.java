/*
 * Keeps a route's active points apart from points deleted after the server learned of them. set
 * adds, replaces or restores a point. delete removes a point and keeps it only when it must be
 * resent. Iteration, size, lookups and change tracking all see only active points. getFullList
 * returns both groups. Matching goes by RoutePoint equality, that is, by client id.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.logic.log.Logger;

public class RoutePoints implements Iterable<RoutePoint>, IChangeable
{
	private static final String TAG = "RoutePoints";

	private List<RoutePoint> _points;
	/**
	 * Points in state 8, kept so the deletion can be sent later.
	 */
	private List<RoutePoint> _pointsDeleted;
	
	public RoutePoints()
	{
		_points = new ArrayList<RoutePoint>();
		_pointsDeleted = new ArrayList<RoutePoint>();
	}

	/**
	 * A deleted point moves from the active list to the deleted list. A live point replaces the
	 * active point for the same client. If only a deleted one exists, that one is restored.
	 * Otherwise the point is appended.
	 */
	public void set(RoutePoint point)
	{
		if( point.isDeleted() ) {

			_points.remove(point);
			_pointsDeleted.add(point);

		} else {

			int index = _points.indexOf(point); // Search among the list of not deleted points.
			if(index == -1) {

				// ok, no not deleted Points. Try deleted points.
				int deletedIndex = _pointsDeleted.indexOf(point);
				if (deletedIndex == -1) {
					// definitely there are no Point related to point's data
					_points.add(point);
				} else {
					// Point already was deleted. Restore it and update!
					Logger.info(TAG, "Point was deleted. We've to restore and update it...");
					// Restoring keeps the earlier deleted instance and copies over only the new
					// start. State 22 marks it as changed.
					RoutePoint d_point = _pointsDeleted.get(deletedIndex);
					_pointsDeleted.remove(deletedIndex);
					Logger.info(TAG, "Move Point's start and mark as Changed");
					d_point.setStart(point.getStart());
					d_point.setState(22);
					_points.add(d_point);
					Logger.info(TAG, "Point was restored.");
				}
			} else {
				_points.set(index, point);
			}
		}
	}

	public boolean isEmpty()
	{
		return _points.isEmpty();
	}

	/**
	 * Matches through Person.equals, while get(int) and isExists compare raw client ids.
	 */
	public RoutePoint get(Person client)
	{
		for (RoutePoint point : _points)
		{
			if (point.getClient().equals(client))
				return point;
		}
		return null;
	}
	
	public RoutePoint get(int clientId)
	{
		for (RoutePoint point : _points)
		{
			if (point.getClient().id() == clientId)
				return point;
		}
		return null;
	}
	
	public boolean isExists(Person client)
	{
		return isExists(client.id()); 
	}
	
	public boolean isExists(int clientId)
	{
		for (RoutePoint point : _points)
		{
			if (point.getClient().id() == clientId)
				return true;
		}
		return false;
	}
	
	/**
	 * The point is removed from the list while iterating, but the loop breaks right away, so the
	 * iterator is never advanced again.
	 */
	public void delete(Person client)
	{
		RoutePoint routePoint;
		for(Iterator<RoutePoint> iterator = _points.iterator(); iterator.hasNext();) {
			routePoint = iterator.next();
			if( routePoint.getClient().equals(client) ) {
				Logger.info(TAG, "Removing Route point...");

				// Delete from temporary list
				_points.remove(routePoint);

				// States 4 and 7 drop the point entirely. Any other state marks it 8 and keeps it
				// in the deleted list.
				int state = routePoint.getState();
				// Delete permanently (if unknown to server) or mark as deleted and resent later.
				if (state == 4 || state == 7) {
					Logger.info(TAG, "Server does not know anything about the Point. We've to remove it permanently.");
				} else {
					routePoint.setState(8); // mark as deleted
					_pointsDeleted.add(routePoint);
					Logger.info(TAG, "Server knows about the Point. So, we've mark it as deleted and resent.");
				}
				
				break;
			}
		}
	}

	@Override
	public Iterator<RoutePoint> iterator()
	{
		return _points.iterator();
	}
	
	public int size()
	{
		return _points.size();
	}

	/**
	 * Deleted points are not checked, so a pending deletion alone does not report a change.
	 */
	@Override
	public boolean isChanged() 
	{
		for (RoutePoint point : this)
		{
			if (point.isChanged())
				return true;
		}
		return false;
	}

	@Override
	public void setUnchanged() 
	{
		for (RoutePoint point : this)
		{
			point.setUnchanged();
		}
	}

	/**
	 * A new list with active points first, then deleted ones. Changing it does not alter this
	 * collection's lists.
	 */
	public List<RoutePoint> getFullList() {
		List<RoutePoint> list = new ArrayList<RoutePoint>();
		list.addAll(_points);
		list.addAll(_pointsDeleted);
		return list;
	}
}
