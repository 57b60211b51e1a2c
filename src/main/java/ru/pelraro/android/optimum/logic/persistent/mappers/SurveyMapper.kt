/*
 * Loads a Survey by its two-part key through the reflection-based base mapper.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper
import ru.pelraro.android.optimum.logic.survey.Survey

class SurveyMapper @Throws(java.io.InvalidClassException::class, NoSuchMethodException::class)
    constructor(): ReflectionMapper<Survey>() {
    override fun getParameters(p: Any?): Array<out Any> {
        // The key must be a Survey.ID; any other value, null included, makes the cast throw. Its
        // parts bind in placeholder order: owner id, then survey id.
        val id = p as Survey.ID
        return arrayOf(id.ownerDistId, id.surveyId)
    }

    override fun getFetchQuery(): String {
        return "SELECT * FROM DS_Survey WHERE OwnerDistId = ? AND SurveyId = ? "
    }
}
