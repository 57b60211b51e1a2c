/*
 * Declares a nullable last coordinate that implementers must expose.
 */
package ru.pelraro.android.optimum.core.fragments.runner

import ru.pelraro.android.optimum.gps.Coordinate

interface ICoordinateChecker {
    val lastCoordinate: Coordinate?
}
