/*
 * Presents a Location flow as a Coordinate flow: each collection collects the source through a
 * converting collector, so conversion runs lazily, once per element.
 */
package ru.pelraro.android.optimum.logic.gps.custom

import android.location.Location

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

import ru.pelraro.android.optimum.gps.Coordinate

class CoordinateMapFlow(private val flow: Flow<Location>, private val manager: CustomPositionManager) : Flow<Coordinate> {

    override suspend fun collect(collector: FlowCollector<Coordinate>) {
        // Returns when the source completes, and cancellation or exceptions from either side pass
        // through.
        return flow.collect(CoordinateMapCollector<Any?>(collector, manager))
    }
}
