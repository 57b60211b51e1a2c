/*
 * Models each phone-state change as a value holding only an isActive flag. Each subclass derives a
 * numeric action ID, a string resource and a fixed source type from that flag. Because these are
 * data classes, two instances of the same subclass are equal exactly when their flags match.
 */
package ru.pelraro.android.optimum.sync.phonestate

import ru.pelraro.android.optimum.sync.R

internal sealed class StateAction {
    /**
     * Each subclass maps the flag to its own pair of numbers, e.g. Wifi(true) gives 9 and
     * Wifi(false) gives 10, and no two subclasses share a value.
     */
    abstract val actionID: Int

    abstract val descriptionResId: Int

    /**
     * Set per subclass and does not depend on isActive.
     */
    abstract val sourceType: SourceType

    abstract val isActive: Boolean

    data class Call(override val isActive: Boolean) : StateAction() {
        override val actionID: Int
            get() = if (isActive) 4 else 5
        override val descriptionResId: Int
            get() = if (isActive) R.string.call_active else R.string.call_inactive
        override val sourceType: SourceType
            get() = SourceType.CALL
    }

    data class Wifi(override val isActive: Boolean) : StateAction() {
        override val actionID: Int
            get() = if (isActive) 9 else 10
        override val descriptionResId: Int
            get() = if (isActive) R.string.wifi_enabled else R.string.wifi_disabled
        override val sourceType: SourceType
            get() = SourceType.WIFI
    }

    data class MobileData(override val isActive: Boolean) : StateAction() {
        override val actionID: Int
            get() = if (isActive) 11 else 12
        override val descriptionResId: Int
            get() = if (isActive) R.string.mobile_data_enabled else R.string.mobile_data_disabled
        override val sourceType: SourceType
            get() = SourceType.MOBILE_DATA
    }

    data class Vpn(override val isActive: Boolean) : StateAction() {
        override val actionID: Int
            get() = if (isActive) 6 else 7
        override val descriptionResId: Int
            get() = if (isActive) R.string.vpn_enabled else R.string.vpn_disabled
        override val sourceType: SourceType
            get() = SourceType.VPN
    }
}
