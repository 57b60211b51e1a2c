/*
 * Wraps a history record and its errors, and converts them to a DocumentResult.
 */
package ru.pelraro.android.optimum.core.webkassa

data class DocumentHistoryResult(
        val data: DocumentHistoryData?,
        val errors: List<Error>?
) {

    fun toDocumentResult():DocumentResult {
        // Null data stays null and errors pass through unchanged.
        return DocumentResult(data?.toDocumentData(), errors)
    }
}
