package ru.pelraro.android.optimum.core.webkassa

/**
 * The fiscal data operator (OFD) a cashbox is connected to: its name and host.
 */
data class Ofd(
        val name: String,
        val host: String
)
