/*
 * Maps one stored survey result summary row onto fields that only this class can set. It exposes
 * the survey name through name() and a fixed id of 0.
 */
package ru.pelraro.android.optimum.logic.survey

import java.util.Date

import ru.pelraro.android.optimum.common.token.IValue
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField

class SurveyResultInfo : IValue
{
    @DatabaseField(name = "OwnerDistId")
    private var _ownerDistId = -1

    @DatabaseField(name = "SurResGuid")
    private var _guid = ""

    @DatabaseField(name = "SurveyName")
    private var _surveyName: String = ""

    @DatabaseField(name = "Image")
    var image: String = ""
        private set

    @DatabaseField(name = "AnswerDate")
    var date: Date = Date()
        private set

    @DatabaseField(name = "AgentName")
    var agentName: String = ""
        private set

    @DatabaseField(name = "ClientName")
    var clientName: String = ""
        private set

    @DatabaseField(name = "ClientAddress")
    var clientAddress: String = ""
        private set

    // Builds a new ID on each read with isTemp false, so it equals a result ID only when that ID
    // is not temporary.
    val resultId: SurveyResult.ID
        get() = SurveyResult.ID(_ownerDistId, _guid)

    override fun name(): String
    {
        return _surveyName
    }

    override fun id(): Int
    {
        return 0
    }
}
