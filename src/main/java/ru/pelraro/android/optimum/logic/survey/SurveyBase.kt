/*
 * Common base for survey-table rows: it maps the owner and survey ids, and id() returns the survey
 * id unless a subclass overrides it. surveyID is the composite key that children use to load
 * related rows.
 */
package ru.pelraro.android.optimum.logic.survey

import ru.pelraro.android.optimum.common.token.IValue
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject

@PersistentObject(table = "DS_Survey")
abstract class SurveyBase : IValue {

    @DatabaseField(name = "OwnerDistId")
    private var _ownerDistId: Int = 0

    @DatabaseField(name = "SurveyID")
    private var _surveyId: Int = 0

    /**
     * Built on first access from the two fields at that moment. Later changes to them are not
     * reflected.
     */
    val surveyID by lazy { Survey.ID(_ownerDistId, _surveyId) }

    override fun id() = _surveyId

    /**
     * Does nothing by default. Survey and SurveyQuestion override it to force their lazy loads
     * early.
     */
    open fun preinit() {

    }
}
