/*
 * Loads the navigation rules of a survey from DS_Survey rows and decides, for each rule, whether
 * its move from one section to another applies to a section's answers. A rule's text condition
 * refers to questions as [id]. initConditions rewrites those references and the condition syntax
 * into the form ExpressionParser reads, then keeps the parsed Expression, which check evaluates
 * against a SurveySectionResult. initConditions must run before check, because expression is
 * lateinit and reading it earlier throws.
 */
package ru.pelraro.android.optimum.logic.survey

import java.text.ParseException

import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject
import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.logic.merch.EmptyExpression
import ru.pelraro.android.optimum.logic.merch.Expression
import ru.pelraro.android.optimum.logic.merch.ExpressionParser
import ru.pelraro.android.optimum.logic.merch.ParamsData
import ru.pelraro.android.optimum.logic.merch.TokenPredicate
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.util.DebugHelper

@PersistentObject(table = "DS_Survey")
class SurveySectionNavigationRule : SurveyBase() {
    @DatabaseField(
        name = "SurveyRuleID"
    )
    private var _id = 0

    @DatabaseField(
        name = "FromSection"
    )
    val fromSectionId = -1

    @DatabaseField(
        name = "ToSection"
    )
    val toSectionId = -1

    @DatabaseField(
        name = "Condition"
    )
    private val _condition = ""

    /**
     * Set only by initConditions; EmptyExpression stands in for a blank or unparsable condition.
     */
    private lateinit var expression: Expression

    override fun id(): Int {
        return _id
    }

    fun check(sectionResults: SurveySectionResult): Boolean {
        return expression.check(ParamsData(surveyResults = sectionResults))
    }

    override fun name(): String {
        return ""
    }

    fun initConditions(questions: List<SurveyQuestion>) {
        if (_condition.isBlank()) {
            expression = EmptyExpression()
            return
        }

        // Questions are keyed by id; if two questions share an id, the last one in the list wins.
        val questionsMap = questions.associateBy(SurveyQuestion::id)
        val condition = _condition.replace(CONDITION_QUESTION_REGEX) { matchResult ->
            val questionId = matchResult.groups[1]?.value?.toInt() ?: -1
            // A reference to a question not in the list becomes its bare number, so "[7]" turns
            // into "7".
            val question = questionsMap[questionId] ?: return@replace questionId.toString()

            // 16000198 is the attachment question type
            if (question.type == 16000198) {
                "SurveyQuestionAttachments" + question.id()
            } else {
                "SurveyQuestionValue" + question.id() + ":" + question.typeAttr
            }
        }

        expression = try {
            val conditionModified = transformCondition(condition)
            if (DebugHelper.isDebug()) {
                Logger.debug(TAG, "Condition was transformed: \"$_condition\" to \"$conditionModified\"")
            }
            ExpressionParser.parseCondition(conditionModified)
        } catch (e: ParseException) {
            Logger.error(TAG, "Condition parsing error!", e)
            EmptyExpression()
        }

    }

    private fun transformCondition(value: String): String {
        if (value.isBlank()) return ""
        // '' is swapped for a placeholder so that single quotes can be stripped while each doubled
        // one survives as one quote: a = 'it''s' becomes a = it's. AND and OR match in any case
        // and come out uppercase, closing and reopening parentheses, so with the outer pair added
        // below, x and y becomes (x) AND (y).
        var condition = value.replace("''", "DOUBLE_QUOTES")
            .replace("'", "")
            .replace("DOUBLE_QUOTES", "'")
            .replace(" AND ", ") AND (", true)
            .replace(" OR ", ") OR (", true)

        // Contains(attr, values) is rewritten to infix form with TokenPredicate.CONTAINS between
        // the two arguments; values cannot hold a closing parenthesis, since the second group
        // stops at the first one.
        condition = Regex(
            "Contains\\(\\s*([^,]+)\\s*,\\s*([^)]+)\\s*\\)",
            RegexOption.IGNORE_CASE
        ).replace(condition) { match ->
            val attr = match.groupValues[1]
            val values = match.groupValues[2]
            "$attr ${TokenPredicate.CONTAINS} $values"
        }
        return "($condition)"
    }

    companion object {
        private val TAG = SurveySectionNavigationRule::class.java.simpleName

        private val CONDITION_QUESTION_REGEX = Regex("\\[(\\d+)]")

        /**
         * Called as SurveySectionNavigationRule[surveyId]; a null collection from the facade gives
         * an empty list, and each rule still needs initConditions before check.
         */
        operator fun get(surveyId: Survey.ID): List<SurveySectionNavigationRule> {
            return PersistentFacade.getInstance().getCollection(
                SurveySectionNavigationRule::class.java,
                DbOperations.getSurveySectionNavigationRules(surveyId.ownerDistId, surveyId.surveyId)
            ) ?: listOf()
        }
    }
}
