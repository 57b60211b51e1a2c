/*
 * Authentication response carrying nullable data and a nullable error list.
 */
package ru.pelraro.android.optimum.core.webkassa

data class AuthResult(
        val data: AuthData?,
        val errors: List<Error>?
)
