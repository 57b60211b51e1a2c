/*
 * Tests distance from a fixed point: IN fits points strictly closer than the radius, and OUT fits
 * points strictly farther away.
 */
package ru.pelraro.android.optimum.gps.conditions;

import ru.pelraro.android.optimum.gps.Coordinate;

public abstract class RadiusConditionListener implements IConditionListener {
	
	private Coordinate _point;
	private double _radius;
	private Direction _direction;
	
	public RadiusConditionListener(Coordinate point,
			double radius, Direction direction) {
		_point = point;
		_radius = radius;
		_direction = direction;
	}

	@Override
	public boolean fit(Coordinate coordinate) {
		// With radius 100, a distance of exactly 100 fits neither direction.
		double distance = _point.distanceTo(coordinate);

		return (_direction == Direction.IN && distance < _radius)
				|| (_direction == Direction.OUT && distance > _radius);
	}
	
	public Coordinate getPoint() {
		return _point;
	}

	public double getRadius() {
		return _radius;
	}

	public Direction getDirection() {
		return _direction;
	}

	public static enum Direction {IN, OUT};
}
