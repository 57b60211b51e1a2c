package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class Routes {

	public final static String TAG = "Routes";
	
	/**
	 * Searches the visit which refers to the last visit of the agent
	 * (i.e. visit at the highest date)
	 * 
	 * @param agent
	 */
	public static Visit getLatestVisit(Person agent) {
		return PersistentFacade.getInstance().getSingle(Visit.class,
				DbOperations.getLatestVisit(agent.id()));
	}

	/**
	 * Searches the latest visit according to specified restrictions
	 * 
	 * @param agent
	 * @param clients
	 * @param beg
	 * @param end
	 */
	public static Visit getLatestVisit(Person agent, Collection<Integer> clients, Date beg, Date end) {
		return PersistentFacade.getInstance()
				.getSingle(
						Visit.class,
						DbOperations.getLatestVisit(agent.id(), clients, beg, end));
	}

	/**
	 * Searches the visit related to the specified key
	 * 
	 * @param key
	 */
	public static Visit relatedVisitFor(int key) {
		return PersistentFacade.getInstance().getSingle(Visit.class,
				DbOperations.getRelatedVisit(key));
	}
	
	/**
	 * Searches the visit for the specified agent and client at the specified date
	 * @param agent
	 * @param client
	 * @param date
	 */
	public static Visit visitFor(int agent, int client, Date date) {
		return PersistentFacade.getInstance().get(Visit.class,
				new VisitOID(agent, client, DateUtils.dateOnly(date)));
	}
	
	/**
	 * Searches the visit for the specified agent and client at the specified date
	 * @param agent
	 * @param client
	 * @param date
	 */
	public static Visit visitFor(Person agent, Person client, Date date) {
		return visitFor(agent.id(), client.id(), date);
	}
	
	/**
	 * Searches the specified client visit within agents's route at the specified date
	 * @param route
	 * @param point
	 */
	public static Visit visitFor(Route route, RoutePoint point) {
		return visitFor(route.getAgent(), point.getClient(), route.getDate()); 
	}
	
	/**
	 * Get visit for specified client from the specified agent at the specified date,
	 * but create new visit if it does not exist
	 * @param agent
	 * @param client
	 * @param date
	 */
	public static Visit makeVisitFor(Person agent, Person client, Date date) {
		return makeVisitFor(agent.id(), client.id(), date);
	}

	/**
	 * Get visit for specified client from the specified agent at the specified date,
	 * but create new visit if it does not exist
	 * @param agent
	 * @param client
	 * @param date
	 */
	public static Visit makeVisitFor(int agent, int client, Date date) {
		Visit visit = visitFor(agent, client, date);
		return (visit != null) ? visit : new Visit(agent, client, date);
	}

	public static void updateVisit(Visit visit) {
		PersistentFacade.getInstance().put(visit, null);
	}

	/**
	 * Returns the route for the specified agent at the specified date
	 * 
	 * @param date
	 * @param agent
	 */
	public static Route getRouteAtDate(Date date, int agent) {
		return PersistentFacade.getInstance().get(Route.class, new Route.ID(date, agent));
	}

	/**
	 * Returns the route for the specified agent at the specified date;
	 * if such route does not exist then it will be created  
	 * 
	 * @param date
	 * @param agent
	 */
	public static Route makeRouteAtDate(Date date, int agent) {
		// Returns the stored route if there is one; otherwise builds, saves and logs a new one, so
		// repeated calls for the same agent and date do not create duplicates.
		Route result = getRouteAtDate(date, agent);
		
		if (result == null) {
			result = new Route(4, -1, "", "", "", "",
					40000004, date);
			// The agent is attached to the new route as an entity with dictionary id 2.
			result.getObjects().add(new Entity(2, agent));
			updateRoute(result);
			// Date getMonth is zero based and getYear counts from 1900, hence the +1 and +1900.
			Logger.info(TAG, "Create new route for the Agent %d on %02d.%02d.%d",
					agent, date.getMonth() + 1, date.getDate(), date.getYear() + 1900);
		}

		return result;
	}

	public static void updateRoute(Route route) {
		PersistentFacade.getInstance().put(route, route.getRouteId());
	}
	
	/**
	 * Adds client's stop to the specified route
	 * 
	 * @param route
	 * @param client
	 */
	public static void addPoint(Route route, Person client) {
		// Seconds elapsed since the route date. The cast applies before the division, so
		// differences over about 24.8 days overflow int. Example: 90 000 ms gives 90.
		int interval = (int) (DateUtils.now().getTime() - route.getDate()
				.getTime()) / 1000;
		// A route dated in the future would give a negative offset; it is logged and clamped to 0.
		if (interval < 0) {
			Logger.error(
					TAG,
					String.format(
							"Invalid route point starting time %d for route %d",
							interval, route.getRouteId()));
			interval = 0;
		}
		
		RoutePoint point = new RoutePoint(4, -1, client,
				interval, 0, 40000006, 0, true);
		
		// Set the default value of the point attribute
		Attribute a = PersistentFacade.getInstance().get(Attribute.class, 478);
		// New points take value 2 of attribute 478 as their default. This throws if that attribute
		// is not stored.
		point.attributes().setValue(new AttributeKey(a.id()), a.value(2));

		// set() is used rather than add, so the new point goes through whatever replacement rule
		// the point collection applies.
		route.getPoints().set(point);
	}

	/**
	 * Returns the list of available reject reasons
	 */
	public static ArrayList<RejectReason> getRejectReasons() {
		return PersistentFacade.getInstance().getCollection(
				RejectReason.class, DbOperations.getRejectReasons());
	}

	/**
	 * Checks whether the specified client is a part of the specified route
	 * 
	 * @param route
	 * @param client
	 */
	public static Boolean isPointInRouteDate(Route route,
			Person client) {
		return route.getPoints().isExists(client);
	}

	/**
	 * Returns the number of visited clients within the current route
	 * 
	 * @param route
	 */
	public static int visitedPointsCount(Route route) {
		int result = 0;
		
		for (RoutePoint p : route.getPoints()) {
			// Counts a point as visited only if a Visit exists for this agent, client and route
			// date; each check is a separate lookup.
			if (Routes.visitFor(route.getAgent(), p.getClient(), route.getDate()) != null)
				result += 1;
		}

		return result;
	}
	
	/**
	 * Searches all the routes which have the specified date value and finds
	 * among them the max value of the mileage
	 * @param date Any moment in the current day
	 * @return mileage for the route
	 */
	public static double getMaxMileageInRoute(Date date) {
		return PersistentFacade.getInstance().get(Double.class,
				DbOperations.getOneMileageInRoutes(DateUtils.dateOnly(date), true));
	}

	/**
	 * Searches all the routes which have the specified date value and finds
	 * among them the min value of the mileage
	 * @param date Any moment in the current day
	 * @return mileage for the route
	 */
	public static double getMinMileageInRoute(Date date) {
		return PersistentFacade.getInstance().get(Double.class,
				DbOperations.getOneMileageInRoutes(DateUtils.dateOnly(date), false));
	}
	
	/**
	 * Return the list of available visit quality grades
	 */
	public static ArrayList<AttributeValue> getVisitGrades() {
		Attribute a = PersistentFacade.getInstance().get(Attribute.class,
				1650);
		
		// An empty list is returned when attribute 1650 is absent, so callers never receive null.
		return (a == null) ? new ArrayList<AttributeValue>() : new ArrayList<AttributeValue>(a.values());  
	}
	
	/**
	 * Searches the visit quality grade of the specified visit
	 * @param visit
	 */
	public static int getVisitGrade(Visit visit) {
		// Returns 0 when there is no route, no point or no grade. Only the first value of
		// attribute 1650 is used.
		int id = 0;
		
		Route route = getRouteAtDate(visit.getDate(), visit.getMasterFid());
		if (route != null) {
			RoutePoint point = route.getPoints().get(visit.getClientId());
			if (point != null) {
				List<AttributeValue> list = point.attributes()
						.valuesOf(Attributes.ID.ATTR_GRADE_RESULT_VISIT);
				if (list != null && !list.isEmpty()) {
					id = list.get(0).id();
				}
			}
		}
			
		
		return id;
	}

	/**
	 * Does nothing silently if the route, the point or the grade value is missing; the route is
	 * saved only when a value was actually set.
	 */
	public static void setVisitGrade(Visit visit, int grade) {
		Date date = visit.getDate();
		int client = visit.getClientId();
		
		Route route = getRouteAtDate(date, visit.getMasterFid());
		if (route != null) {
			RoutePoint point = route.getPoints().get(client);
			if (point != null) {
				Attribute a = PersistentFacade.getInstance().get(Attribute.class,
						1650);
				AttributeValue av = a.value(grade);
				if (av != null) {
					point.attributes().setValue(new AttributeKey(a.id()), av);
					updateRoute(route);
				}
			}
		}
	}
}
