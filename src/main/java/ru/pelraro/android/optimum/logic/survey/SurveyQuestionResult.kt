/*
 * Holds one question's answer values; assigning to values copies the given elements into a private
 * list and replaces the earlier ones.
 */
package ru.pelraro.android.optimum.logic.survey

import ru.pelraro.android.optimum.logic.AttributeValue

class SurveyQuestionResult
{
    private val _values = mutableListOf<AttributeValue>()

    var values: List<AttributeValue>
        get() = _values
        set(list)
        {
            _values.clear()
            _values.addAll(list)
        }
}
