/*
 * Exposes three persisted time-state flags as Boolean properties, each delegated to an
 * OptionsBooleanFlag keyed by its stored option name.
 */
package ru.pelraro.android.optimum.logic.common

/**
 * Options that describe real time state.
 */
object FaithfulTimeOptions {

    var isTimeUnfaithful: Boolean by optionsFlag("IsTimeUnfaithful")

    var isWasReboot: Boolean by optionsFlag("WasReboot")

    var isFaithfulTimeUnavailable: Boolean by optionsFlag("IsFaithfulTimeUnavailable")
}

fun optionsFlag(name: String): OptionsBooleanFlag {
    return OptionsBooleanFlag(name)
}
