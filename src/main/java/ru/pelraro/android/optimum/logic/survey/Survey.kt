/*
 * Loads one survey by its composite ID through PersistentFacade. Its sections and navigation rules
 * load lazily. preinit forces both loads and calls preinit on each section and rule.
 */
package ru.pelraro.android.optimum.logic.survey

import java.io.Serializable

import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField

class Survey : SurveyBase() {

    data class ID(val ownerDistId: Int, val surveyId: Int) : Serializable

    @DatabaseField(name = "SurveyName")
    private var _surveyName: String = ""

    @DatabaseField(name = "Description")
    val description: String = ""

    val sections by lazy { SurveySection[surveyID] }

    /**
     * Groups the rules by fromSectionId and passes each group to the section with that id.
     * withDefault makes getValue return null for an unknown section id, so those rules are skipped
     * rather than throwing, yet they stay in the returned list.
     */
    private val navigationRules by lazy {
        val rules = SurveySectionNavigationRule[surveyID]
        val sectionsMap = sections.associateBy { it.id() }.withDefault { null }
        rules.groupBy { it.fromSectionId }
                .forEach { (sectionId, rls) ->
                    sectionsMap.getValue(sectionId)?.initNavigationRules(rls)
                }
        rules
    }

    override fun name(): String = _surveyName

    override fun preinit() {
        sections.forEach { it.preinit() }
        // Reading navigationRules runs its lazy block, which attaches the rules to the sections
        // loaded on the previous line.
        navigationRules.forEach { it.preinit() }
    }

    companion object {
        operator fun get(id: Survey.ID): Survey? = PersistentFacade.getInstance().get(Survey::class.java, id)
    }
}
