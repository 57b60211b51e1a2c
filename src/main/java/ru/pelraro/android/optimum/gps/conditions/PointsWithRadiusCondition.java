/*
 * A coordinate fits when its distance to at least one listed point is strictly below the radius;
 * an empty list never fits. The constructor keeps the given list by reference and does not copy
 * it.
 */
package ru.pelraro.android.optimum.gps.conditions;

import java.util.List;

import ru.pelraro.android.optimum.gps.Coordinate;

public class PointsWithRadiusCondition implements ICondition{
    private List<Coordinate> _points;
    private double _distance;

    public PointsWithRadiusCondition(List<Coordinate> points, double distance) {
        _points = points;
        _distance = distance;
    }

    @Override
    public boolean fit(Coordinate coordinate) {
        for (Coordinate point : _points) {
            if (coordinate.distanceTo(point) < _distance) {
                return true;
            }
        }
        return false;
    }
}
