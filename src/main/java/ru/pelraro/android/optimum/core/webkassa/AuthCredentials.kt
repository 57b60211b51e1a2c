/*
 * Holds the login and password pair used for authentication.
 */
package ru.pelraro.android.optimum.core.webkassa

data class AuthCredentials(
        val login: String,
        val password: String
)
