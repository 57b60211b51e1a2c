package ru.pelraro.android.optimum.core.webkassa

/**
 * Data of a successful authorization: the token later requests are sent with.
 */
data class AuthData(val token: String)
