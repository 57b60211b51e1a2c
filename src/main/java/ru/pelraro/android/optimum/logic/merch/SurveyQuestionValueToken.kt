/*
 * Reads a survey question's stored answer values for merch expressions. The scalar views take only
 * the first value, the string-list view maps every value to its name, and type() returns the code
 * given at construction.
 */
package ru.pelraro.android.optimum.logic.merch

import java.util.Date

import ru.pelraro.android.optimum.logic.AttributeValue

internal class SurveyQuestionValueToken(val questionId: Int, val type: Int) : Token(), Typeble {

    override fun type(): Int {
        return type
    }

    private fun values(param: ParamsData): List<AttributeValue>? =
        param.surveyResults?.getResults(questionId)?.values

    override fun toDouble(param: ParamsData): Double? = values(param)?.firstOrNull()?.double

    override fun toDate(param: ParamsData): Date? {
        return values(param)?.firstOrNull()?.date
    }

    override fun toBoolean(param: ParamsData): Boolean {
        // Missing results or an empty value list count as false.
        return values(param)?.firstOrNull()?.boolean ?: false
    }

    override fun toStringList(param: ParamsData): List<String> {
        return values(param)?.map { it.name() } ?: emptyList()
    }

    override fun toString(): String {
        return PREFIX + questionId;
    }

    companion object {
        const val PREFIX = "SurveyQuestionValue"
    }
}
