/*
 * Reflection-based mapper for NewSurveyInfo that gives no fetch query and binds no parameters, so
 * it holds no SQL of its own for loading by id.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers

import java.io.InvalidClassException

import ru.pelraro.android.optimum.database.persistent.ReflectionMapper
import ru.pelraro.android.optimum.logic.survey.NewSurveyInfo

class NewSurveyInfoMapper @Throws(InvalidClassException::class, NoSuchMethodException::class)
constructor() : ReflectionMapper<NewSurveyInfo> () {

    override fun getFetchQuery(): String? { return null; }

    override fun getParameters(id: Any?): Array<Any> {
        return arrayOf()
    }
}
