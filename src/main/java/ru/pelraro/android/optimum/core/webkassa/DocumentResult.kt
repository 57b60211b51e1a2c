/*
 * Check response pairing nullable DocumentData with a nullable error list.
 */
package ru.pelraro.android.optimum.core.webkassa

data class DocumentResult(
        val data: DocumentData?,
        val errors: List<Error>?
)
