/*
 * One agent's row in the route control report: the agent looked up by id, four counts set by
 * RoutesControlData, and the dates of the points the agent visited. Each count stays 0 until its
 * setter is called.
 */
package ru.pelraro.android.optimum.core.reports.routes;

import android.util.SparseArray;

import java.util.Date;

import ru.pelraro.android.optimum.core.reports.ReportItem;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;

public class RoutesControlItem extends ReportItem {

    private Person _agent;
    private int _routePoints;
    private int _visits;
    private int _visitsTime;
    private int _visitsGps;
    /**
     * Public so the visits mapper can fill it directly; keys are visited point ids, values are
     * visit starts, and its size becomes the visits count.
     */
    public SparseArray<Date> _dates;

    public RoutesControlItem(int idAgent) {
        // The agent is looked up once, when the item is created, and getAgent returns that result.
        _agent = Persons.getClient(idAgent);
        _dates = new SparseArray<>();
    }

    public Person getAgent(){
        return _agent;
    }

    public void setRoutePointsCount(int total) {
        _routePoints = total;
    }

    public void setVisitsCount(int total) {
        _visits = total;
    }

    public void setVisitsInTimeCount(int total) {
        _visitsTime = total;
    }

    public void setVisitsInGpsCount(int total) {
        _visitsGps = total;
    }

    public int getRoutePointsCount(){
        return _routePoints;
    }

    public int getVisitsCount(){
        return _visits;
    }

    public int getVisitsInTimeCount(){
        return _visitsTime;
    }

    public int getVisitsInGpsCount(){
        return _visitsGps;
    }
}
