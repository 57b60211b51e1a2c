/*
 * Adapts a Coordinate collector so that each value it receives is converted to a Coordinate by the
 * manager and passed on, one at a time and in arrival order.
 */
package ru.pelraro.android.optimum.logic.gps.custom

import android.location.Location

import kotlinx.coroutines.flow.FlowCollector

import ru.pelraro.android.optimum.gps.Coordinate

class CoordinateMapCollector<T>(
    private val collector: FlowCollector<Coordinate>,
    private val manager: CustomPositionManager
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Any value that is not a Location makes this cast throw ClassCastException before
        // anything is emitted.
        val coordinate = manager.toCoordinate(value as Location)
        collector.emit(coordinate)
    }
}
