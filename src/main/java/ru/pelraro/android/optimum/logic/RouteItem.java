/*
 * Wraps a planned RoutePoint and its Visit, if any, for display, search and sorting. Client
 * details come from the point's client. Status, start and end come from the visit and are null
 * while there is no visit. Search text joins address, name and, when enabled, the external id.
 * Location checks go through the ClientLocationManager from Services. compareTo puts started
 * visits first, ordered by begin time, then unstarted points, ordered by planned start.
 */
package ru.pelraro.android.optimum.logic;

import android.annotation.SuppressLint;

import java.util.Date;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.logic.common.ISearchable;
import ru.pelraro.android.optimum.logic.gps.client.ClientLocationManager;
import ru.pelraro.android.optimum.logic.states.Services;
import ru.pelraro.android.optimum.logic.common.Attributes;

public final class RouteItem implements IValue, ISearchable, Comparable<RouteItem>
{
	private final RoutePoint point;
	/**
	 * Null until a visit exists. It can be replaced through setVisit.
	 */
	private Visit visit;

	public RouteItem(RoutePoint point, Visit visit)
	{
		this.point = point;
		this.visit = visit;
	}

	public Person client()
	{
		return point.getClient();
	}

	@Override
	public int id()
	{
		return client().id();
	}

	@Override
	public String name()
	{
		return client().name();
	}

	public String address()
	{
		return client().getAddress();
	}
	
	public String phone()
	{
		return client().getPhone();
	}
	
	public String exId()
	{
		return client().exId();
	}

	public String status()
	{
		return visit == null ? null : visit.result();
	}

	public String time()
	{
		return ToString.hourMinute(point.getStart());
	}

	public boolean isPdaCreated()
	{
		return point.isPdaCreated();
	}

	/**
	 * @return true if PDA-started visit
	 */
	public boolean isVisitStarted()
	{
		// Delegates to VisitController, which receives the visit even when it is null.
		return VisitController.getInstance().checkVisitStarted(visit);
	}

	public Date start()
	{
		return visit == null ? null : visit.getDateBegin();
	}
	
	public Date end()
	{
		return visit == null ? null : visit.getDateEnd();
	}

	/**
	 * Returns false when no ClientLocationManager is available.
	 */
	public boolean isVisitLocationFound() {
		ClientLocationManager manager = Services.getClientLocationManager();
		if (manager != null) {
			return manager.checkVisitConfirmed(visit);
		}
		return false;
	}

	/**
	 * When a manager exists, visit must be non-null, because its client id is read directly.
	 */
	public Coordinate getVisitLocation() {
		ClientLocationManager manager = Services.getClientLocationManager();
		if (manager != null) {
			return manager.getClientConfirmedCoordinate(visit.getClientId());
		}
		return null;
	}

	public RoutePoint getRoutePoint()
	{
		return point;
	}

	public Visit getVisit()
	{
		return visit;
	}
	
	public void setVisit(Visit visit) 
	{
		this.visit = visit;
	}

	@Override
	public int searchId()
	{
		return id();
	}
	
	@Override
	public String searchName()
	{
		return name();
	}

	@Override
	public String searchComment()
	{
		return address();
	}

	/**
	 * Lower-cased "address name", with " exid" appended when Person.isShowExId() is true. For
	 * example: "main st 5 corner shop".
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public String getSearchData() 
	{
		StringBuilder searchData = new StringBuilder();
		searchData.append(searchComment().toLowerCase());
		searchData.append(" ");
		searchData.append(searchName().toLowerCase());
		
		if (Person.isShowExId())
		{
			searchData.append(" ");
			searchData.append(exId().toLowerCase());
		}

		return searchData.toString();
	}	

	/**
	 * Returns -1 when the client has no latitude attribute. getLongitude follows the same rule.
	 */
	public double getLatitude() {
		AttributeValue value = client().attributes().getFirstValue(Attributes.ID.ATTR_LATITUDE);
		return value == null ? -1 : value.getDouble();
	}

	public double getLongitude () {
		AttributeValue value = client().attributes().getFirstValue(Attributes.ID.ATTR_LONGITUDE);
		return value == null ? -1 : value.getDouble();
	}

	public boolean hasCoords() {
		return TempCoords.isCoordsAssigned(client());
	}

	public boolean hasTemporaryCoords () {
		return TempCoords.isTempCoordsAssigned(client());
	}

	/**
	 * With both visits started, the order is the difference in begin times in milliseconds, cast
	 * to int. With neither started, it is the difference of planned starts: 3600 against 7200
	 * gives -3600, so the earlier point comes first. Otherwise the started item sorts before the
	 * other.
	 */
	@Override
	public int compareTo(RouteItem another) {
		Visit visitThis = getVisit();
		Visit visitAnother = another.getVisit();

		if (visitThis != null && visitAnother != null) {

			// if both started then sort by start date
			return (int)(visitThis.getDateBegin().getTime() - visitAnother.getDateBegin().getTime());

		} else {

			if (visitThis == null && visitAnother == null) {

				// if both not started -- sort by start field
				return getRoutePoint().getStart() - another.getRoutePoint().getStart();

			} else {
				// started before not started
				return visitThis != null ? -1 : 1;
			}

		}
	}
}
