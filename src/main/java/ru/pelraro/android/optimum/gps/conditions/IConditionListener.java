/*
 * Coordinate listener that can also test whether a given point meets its condition.
 */
package ru.pelraro.android.optimum.gps.conditions;

import ru.pelraro.android.optimum.gps.Coordinate;
import ru.pelraro.android.optimum.gps.ICoordinateListener;

public interface IConditionListener extends ICoordinateListener {
	public boolean fit(Coordinate point);
}
