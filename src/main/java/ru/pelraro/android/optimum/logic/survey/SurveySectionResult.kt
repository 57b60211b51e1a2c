/*
 * Collects one section's answers by question id, with answer values and attachment collections
 * kept in two separate SparseArrays. getResults and attachments create an empty entry on first
 * access, so merely asking for a question also registers its id in the key lists.
 */
package ru.pelraro.android.optimum.logic.survey

import android.util.SparseArray

import androidx.core.util.valueIterator

import ru.pelraro.android.optimum.logic.AttributeValue

class SurveySectionResult {
    private val values = SparseArray<SurveyQuestionResult>()
    private val attachments = SparseArray<SurveyAttachmentsCollection>()

    val questionsValues: List<Int>
        get() {
            return keys(values)
        }

    val questionsAttachments: List<Int>
        get() {
            return keys(attachments)
        }

    /**
     * Union of both key lists; an id with both values and attachments appears once.
     */
    val questions: Set<Int>
        get() {
            return questionsValues.toSet() + questionsAttachments.toSet()
        }



    fun getResults(questionId: Int): SurveyQuestionResult {
        var result = values.get(questionId)

        if (result == null) {
            result = SurveyQuestionResult()
            values.put(questionId, result)
        }

        return result
    }

    fun setValues(questionId: Int, list: List<AttributeValue>) {
        val questionResults = getResults(questionId)
        questionResults.values = list
    }


    fun attachments(questionId: Int): SurveyAttachmentsCollection {
        var result = attachments.get(questionId)

        if (result == null) {
            result = SurveyAttachmentsCollection()
            attachments.put(questionId, result)
        }

        return result
    }

    fun setAttachments(questionId: Int, collection: SurveyAttachmentsCollection) {
        // Replaces any collection already stored for the id.
        attachments.put(questionId, collection)
    }

    /**
     * Values are dropped entirely, but attachment collections stay and are emptied in place, from
     * the last index down so that removals never shift indices still to visit; their question ids
     * remain in questionsAttachments.
     */
    fun clear() {
        values.clear()
        attachments.valueIterator().forEach { collection ->
            for (i in collection.size() - 1 downTo 0) {
                collection.remove(i)
            }
        }
    }

    /**
     * SparseArray keeps its keys sorted, so the list comes out in ascending id order.
     */
    private fun keys(sparse: SparseArray<*>): List<Int> {
        val aResult = mutableListOf<Int>()
        for (i in 0 until sparse.size()) {
            aResult.add(sparse.keyAt(i))
        }
        return aResult
    }
}
