/*
 * Routes coordinate requests to the position manager from Services. A CustomPositionManager
 * obtains a coordinate itself within the timeout. Any other manager answers at once with its last
 * coordinate, and a missing manager answers null.
 */
package ru.pelraro.android.optimum.logic.gps.custom

import kotlin.jvm.JvmStatic

import ru.pelraro.android.optimum.logic.states.Services

object PositionManagerWrapper {
    @JvmStatic
    fun getLastCoordinate(timeout: Long, listener: CustomPositionManager.Listener) {
        val manager = Services.getPositionManager() ?: run {
            listener.onGet(null)
            return
        }
        if (manager is CustomPositionManager) {
            manager.obtainCoordinate(timeout, listener)
        } else {
            listener.onGet(manager.lastCoordinate)
        }
    }

    @JvmStatic
    fun refreshCoordinates() {
        // A refresh only reaches a CustomPositionManager; with any other manager or with none,
        // nothing happens.
        val manager = Services.getPositionManager() ?: return
        if (manager is CustomPositionManager) {
            manager.refreshCoordinates()
        }
    }
}
