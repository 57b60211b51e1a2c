/*
 * Exposes a survey question's attachments to merch expressions: only the string-list view carries
 * data, and the other views are fixed at false or null.
 */
package ru.pelraro.android.optimum.logic.merch

import java.util.Date

class SurveyQuestionAttachmentsToken(val questionId: Int) : Token() {

    override fun toBoolean(param: ParamsData): Boolean {
        return false
    }

    override fun toDate(param: ParamsData): Date? {
        return null
    }

    override fun toDouble(param: ParamsData): Double? {
        return null
    }

    override fun toStringList(param: ParamsData): List<String> {
        val attachments = param.surveyResults?.attachments(questionId)
        // A missing survey result gives an empty list rather than null.
        return attachments?.map { it.name() } ?: emptyList()
    }

    override fun toString(): String {
        return PREFIX + questionId;
    }

    companion object {
        const val PREFIX = "SurveyQuestionAttachments"
    }
}
