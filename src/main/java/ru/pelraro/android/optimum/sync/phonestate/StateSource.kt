/*
 * Contract for anything that publishes phone-state changes as a flow of actions.
 */
package ru.pelraro.android.optimum.sync.phonestate

import kotlinx.coroutines.flow.Flow

internal interface StateSource {
    val states: Flow<StateAction>
}
