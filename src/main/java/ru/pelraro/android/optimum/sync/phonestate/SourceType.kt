/*
 * Kinds of state sources; ordinals index the observer's flag array.
 */
package ru.pelraro.android.optimum.sync.phonestate

internal enum class SourceType {
    WIFI, MOBILE_DATA, VPN, CALL
}
