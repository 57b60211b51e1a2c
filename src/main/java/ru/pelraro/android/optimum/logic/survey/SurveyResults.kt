/*
 * Keeps section results in a SparseArray keyed by section number and creates an empty entry on the
 * first lookup of a section. Clearing a section moves its question attachments to a pending list,
 * which stays until onSaved empties it.
 */
package ru.pelraro.android.optimum.logic.survey

import android.util.SparseArray

import ru.pelraro.android.optimum.logic.AttributeValue

class SurveyResults : SparseArray<SurveySectionResult>()
{
    private val _removedAttachments: MutableList<SurveyAttachmentsCollection> = arrayListOf()

    data class ID(
            val resultID: SurveyResult.ID,
            val sectionNumber: Int,
            val sectionId: Int,
            val questionId: Int)

    fun getSectionNumber(index: Int): Int
        = if (index < size()) keyAt(index) else size() + 1        // section results are stored with
                                                                  // the 1-based section number as key

    fun ofSection(sectionNumber: Int): SurveySectionResult =
            get(sectionNumber) ?: SurveySectionResult().also { put(sectionNumber, it) }

    fun setValues(sectionNumber: Int, questionId: Int, values: List<AttributeValue>)
    {
        ofSection(sectionNumber).setValues(questionId, values)
    }

    /**
     * This lookup and the one in attachments both go through ofSection, so reading an unknown
     * section also adds an empty entry for it.
     */
    fun getValues(sectionNumber: Int, questionId: Int): List<AttributeValue> =
            ofSection(sectionNumber).getResults(questionId).values

    fun attachments(sectionNumber: Int, questionId: Int): SurveyAttachmentsCollection =
            ofSection(sectionNumber).attachments(questionId)

    fun clear(sectionNumber: Int)
    {
        val result = ofSection(sectionNumber)

        // Attachments are collected before result.clear() and remove(), so they stay reachable
        // through removedAttachments afterwards. Clearing a section that was not stored first
        // creates it and then removes it.
        _removedAttachments.addAll(result.questionsAttachments.map { result.attachments(it) })
        result.clear()
        remove(sectionNumber)
    }

    fun onSaved()
    {
        _removedAttachments.clear()
    }

    val removedAttachments: List<SurveyAttachmentsCollection>
        get() = _removedAttachments
}
