/*
 * Callback that receives all found coordinates in one list.
 */
package ru.pelraro.android.optimum.logic.gps.custom

import ru.pelraro.android.optimum.gps.Coordinate

interface ICoordinatesListener {
    // Вызывается с найденными координатами.
    fun onResult(coordinates: List<Coordinate>)
}
