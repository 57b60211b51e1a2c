/*
 * Maps a survey row together with a link to its result. The survey counts as passed when the
 * result GUID is non-empty, and only then does resultId pair the result owner id with that GUID.
 */
package ru.pelraro.android.optimum.logic.survey

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField

class NewSurveyInfo : SurveyBase() {

    @DatabaseField(name = "ResultOwnerDistID")
    private var _resultOwnderDistId: Int = 0

    @DatabaseField(name = "ResultSurResGuid")
    private var _resultGuid: String = ""

    @DatabaseField(name = "SurveyName")
    private var _surveyName: String = ""

    @DatabaseField(name = "Image")
    val image: String = ""

    @DatabaseField(name = "IsMandatory")
    private var _isMandatory: Int = 0

    val isPassed: Boolean
        get() = _resultGuid.isNotEmpty()

    val isMandatory: Boolean
        get() = _isMandatory > 0

    /**
     * null for a survey that has not been passed, so callers must check for null before opening a
     * result.
     */
    val resultId: SurveyResult.ID?
        get() = if (isPassed) {
            SurveyResult.ID(_resultOwnderDistId, _resultGuid)
        } else {
            null
        }

    override fun name(): String = _surveyName

    override fun toString(): String = name()

}
