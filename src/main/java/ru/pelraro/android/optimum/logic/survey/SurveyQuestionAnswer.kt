/*
 * Maps one predefined answer to a survey question, using AnswerID as its id. The companion loads
 * all answers for a given survey, section and question.
 */
package ru.pelraro.android.optimum.logic.survey

import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject
import ru.pelraro.android.optimum.logic.persistent.DbOperations

@PersistentObject(table = "DS_Survey")
class SurveyQuestionAnswer : SurveyBase() {

	@DatabaseField(name = "AnswerID")
	private var _id = 0

	@DatabaseField(name = "AnswerName")
	private val _name: String = ""

	@DatabaseField(name = "Description")
	val description: String = ""

	@DatabaseField(name = "Image")
	val image: String = ""

	override fun id(): Int = _id

	override fun name(): String = _name

	override fun toString(): String = name()

	companion object {

		// SurveyQuestion.answers calls this. A null collection becomes an empty list.
		operator fun get(surveyId: Survey.ID, sectionId: Int, questionId: Int): List<SurveyQuestionAnswer> =
			PersistentFacade.getInstance().getCollection(
				SurveyQuestionAnswer::class.java,
				DbOperations.getSurveyQuestionAnswers(surveyId.ownerDistId, surveyId.surveyId, sectionId, questionId)
			) ?: emptyList()

	}
}
