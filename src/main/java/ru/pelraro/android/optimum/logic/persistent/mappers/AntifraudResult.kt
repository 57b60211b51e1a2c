/*
 * Pairs an attachment file path with an integer check result, and stores it through the
 * persistence facade.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers

import ru.pelraro.android.optimum.database.persistent.PersistentFacade

class AntifraudResult(val path: String, val result: Int) {
    fun save() {
        PersistentFacade.getInstance().put(this, null)
    }
}
