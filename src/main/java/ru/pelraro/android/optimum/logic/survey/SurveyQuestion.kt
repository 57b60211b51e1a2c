/*
 * Maps one survey question. Predefined answers are loaded lazily for four result types and
 * shuffled when the randomize flag is above zero. typeAttr translates the result type into an
 * attribute type. The companion loads all questions of one section.
 */
package ru.pelraro.android.optimum.logic.survey

import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject
import ru.pelraro.android.optimum.logic.persistent.DbOperations

@PersistentObject(table = "DS_Survey")
class SurveyQuestion : SurveyBase() {

	@DatabaseField(name = "QuestionID")
	private var questionId = 0

	@DatabaseField(name = "QuestionName")
	private var _surveyName: String = ""

	@DatabaseField(name = "Description")
	val description: String = ""

	@DatabaseField(name = "Image")
	val image: String = ""

	@DatabaseField(name = "ResultType")
	var type = 0
		private set

	@DatabaseField(name = "MinAnswerCount")
	var minAnswerCount = 0
		private set

	@DatabaseField(name = "MaxAnswerCount")
	var maxAnswerCount = 0
		private set

	@DatabaseField(name = "LowLimit")
	var lowLimit = 0.0
		private set

	@DatabaseField(name = "HighLimit")
	var highLimit = 0.0
		private set

	@DatabaseField(name = "SectionID")
	var sectionId: Int = 0
		private set

	@DatabaseField(name = "RandomizeAnswers")
	private var _randomizeAnswers: Int = 0

	@DatabaseField(name = "FreeAnswer")
	private var _freeAnswer: Int = 0

	// Only list/choice result types have predefined answers
	val answers by lazy {
		// The shuffle runs once inside the lazy block, so the order stays fixed for this instance.
		// Every other type gets an empty list without a query.
		when (type) {
			16000193, 16000194,
			16000201, 16000202 -> {
				var answers = SurveyQuestionAnswer[surveyID, sectionId, questionId]
				if (_randomizeAnswers > 0)
					answers = answers.shuffled()
				answers
			}

			else -> emptyList()
		}
	}

	// Attribute type matching the question's result type
	val typeAttr: Int
		get() = when (type) {
			// Any result type not listed here maps to 0.
			16000196 -> 8
			16000197 -> 3
			16000199,
			16000200 -> 4
			else -> 0
		}

	/**
	 * A minAnswerCount of 0 makes the question optional, and 1 or more makes it required.
	 */
	val isRequired: Boolean
		get() = this.minAnswerCount > 0

	val isFreeAnswerAvailable: Boolean get() {
		return this._freeAnswer > 0
	}

	override fun id(): Int = questionId

	override fun name(): String = _surveyName

	/**
	 * Reading answers here runs the query and the shuffle now rather than at first display.
	 */
	override fun preinit() {
		answers.forEach { it.preinit() }
	}

	companion object {

		val EMPTY: List<SurveyQuestion> = emptyList()

		/**
		 * A null from getCollection becomes an empty list, so callers never receive null.
		 */
		operator fun get(surveyId: Survey.ID, sectionId: Int): List<SurveyQuestion> =
			PersistentFacade.getInstance().getCollection(
				SurveyQuestion::class.java,
				DbOperations.getSurveyQuestions(surveyId.ownerDistId, surveyId.surveyId, sectionId)
			) ?: emptyList()

	}
}
