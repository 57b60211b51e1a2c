/*
 * Extends Attribute with two database-mapped, externally read-only columns: an integer hide flag
 * and an optional on-change string.
 */
package ru.pelraro.android.optimum.logic

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField

class MerchFieldAttribute : Attribute() {
    @field:DatabaseField(name = "isHide")
    var isHide: Int = 0
        private set

    @field:DatabaseField(name = "OnChange")
    var onChange: String? = null
        private set
}
