/*
 * Builds a new set of the four phone-state sources, all bound to the application context from
 * ContextMediator, so every call yields fresh, separate instances.
 */
package ru.pelraro.android.optimum.sync.phonestate

import android.content.Context

import ru.pelraro.android.optimum.sync.core.ContextMediator

internal class StateSourcesFabric {
    companion object {

        fun create(): Set<StateSource> {
            val context = ContextMediator.getAppContext()
            return setOf(
                CallStateSource(context),
                MobileDataStateSource(context),
                VpnStateSource(context),
                WifiStateSource(context)
            )
        }
    }
}
