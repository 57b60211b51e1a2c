/*
 * Reflection-based mapper for SurveyResultInfo that gives no fetch query and no parameters, so it
 * holds no SQL for a lookup by id.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper
import ru.pelraro.android.optimum.logic.survey.SurveyResultInfo

class SurveyResultInfoMapper @Throws(java.io.InvalidClassException::class, NoSuchMethodException::class)
    constructor(): ReflectionMapper<SurveyResultInfo>() {

    override fun getFetchQuery(): String? { return null; }

    override fun getParameters(id: Any?): Array<Any> {
        return arrayOf()
    }

}
