/*
 * Loads a survey's sections from the DS_Survey table and loads each section's questions lazily, by
 * survey and section id. After loading, a section can be narrowed to the questions in a result and
 * given navigation rules built against its questions. It can then be asked which section follows.
 * preinit forces the question load and then preinits every question.
 */
package ru.pelraro.android.optimum.logic.survey

import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject
import ru.pelraro.android.optimum.logic.persistent.DbOperations

@PersistentObject(table = "DS_Survey")
class SurveySection() : SurveyBase()
{
    @DatabaseField(name = "SectionID")
    private var _sectionId = 0

    @DatabaseField(name = "Description")
    val description: String = ""

    @DatabaseField(name = "SectionName")
    private var _sectionName: String = ""

    @DatabaseField(name = "Image")
    val image: String = ""

    private var _questions: List<SurveyQuestion> = SurveyQuestion.EMPTY

    @Volatile
    private var _questionsLoaded = false

    var navigationRules: List<SurveySectionNavigationRule> = emptyList()
        private set

    override fun id(): Int
    {
        return _sectionId
    }

    override fun name(): String?
    {
        return _sectionName
    }

    override fun preinit()
    {
        for (question in questions)
        {
            question.preinit()
        }
    }

    // Questions are loaded lazily on first access
    var questions: List<SurveyQuestion>
        get()
        {
            // Double-checked loading: the second check inside the lock stops two threads both
            // loading. A volatile flag, set after the list, marks the questions as loaded, so a
            // loaded empty list is not reloaded.
            if (!_questionsLoaded)
            {
                synchronized(this)
                {
                    if (!_questionsLoaded)
                    {
                        _questions = SurveyQuestion.get(surveyID, _sectionId)
                        _questionsLoaded = true
                    }
                }
            }
            return _questions
        }
        set(value) {
            // Marking the list as loaded keeps the getter from replacing an assigned list with one
            // read from the database.
            _questions = value
            _questionsLoaded = true
        }

    /**
     * Reading questions first forces the load. The filtered list, holding only questions whose id
     * the result lists, is then written straight to the backing field.
     */
    internal fun filterReadOnlyQuestions(results: SurveySectionResult)
    {
        val questionIds = results.questions

        _questions = questions.filter { it.id() in questionIds }
    }

    /**
     * Each rule resolves its conditions against the current questions, so filtering before this
     * call changes what the rules see.
     */
    fun initNavigationRules(rules: List<SurveySectionNavigationRule>)
    {
        navigationRules = rules

        for (rule in rules)
        {
            rule.initConditions(questions)
        }
    }

    /**
     * Rules are checked in list order and the first match wins; null means no rule matched.
     */
    fun getNextSection(sectionResults: SurveySectionResult): Int?
    {
        return navigationRules.find { it.check(sectionResults) }?.toSectionId
    }

    companion object
    {
        // Queries by the survey's owner and survey ids and returns an empty list when the facade
        // returns null.
        operator fun get(surveyId: Survey.ID): List<SurveySection>
        {
            return PersistentFacade.getInstance().getCollection(SurveySection::class.java,
                    DbOperations.getSurveySections(surveyId.ownerDistId, surveyId.surveyId)) ?: emptyList()
        }
    }
}
