/*
 * Predicate telling whether a given coordinate satisfies a location condition.
 */
package ru.pelraro.android.optimum.gps.conditions;

import ru.pelraro.android.optimum.gps.Coordinate;

public interface ICondition {
    boolean fit(Coordinate coordinate);
}
