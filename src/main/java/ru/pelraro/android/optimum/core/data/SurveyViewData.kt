/*
 * Holds the state of one survey screen: the survey shown, the result being filled in or viewed,
 * the visited sections as pages, and the current question. init must run first. It either starts a
 * new result for a survey and optional client, or loads a stored result and rebuilds its sections
 * from the saved page list; a stored result stays editable only if it is temporary. Answers and
 * attachments go to the result's per-section store, and edits to an earlier section are checked
 * against the section that would now follow it, with any mismatch reported to editListener. init,
 * question selection and autoSave write the non-transient fields as JSON to SurveyViewRestore.
 */
package ru.pelraro.android.optimum.core.data

import android.os.Bundle

import com.google.gson.Gson

import java.io.Serializable
import java.util.Date

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.common.token.IValue
import ru.pelraro.android.optimum.common.util.Convert
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.core.states.SurveyViewRestore
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.Person
import ru.pelraro.android.optimum.logic.Persons
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.logic.survey.Survey
import ru.pelraro.android.optimum.logic.survey.SurveyAttachment
import ru.pelraro.android.optimum.logic.survey.SurveyQuestion
import ru.pelraro.android.optimum.logic.survey.SurveyResult
import ru.pelraro.android.optimum.logic.survey.SurveyResults
import ru.pelraro.android.optimum.logic.survey.SurveySection
import ru.pelraro.android.optimum.logic.survey.Surveys

class SurveyViewData : InitableImpl(), Serializable {
    /**
     * sectionNum in the key is the 1-based position in sections, as read through
     * sections[sectionNum - 1].
     */
    var currentQuestion: QuestionKey? = null
    @Transient
    private var survey: Survey? = null
    @Transient
    private lateinit var surveyResult: SurveyResult
    /**
     * Section ids in page order, used by init to put the restored result's sections back into the
     * order they were visited.
     */
    var pages: List<Int> = listOf()
    val results: SurveyResults get() = surveyResult.results
    val title: String get() = survey?.name() ?: ""
    val subtitle: String? get() = surveyResult.clientName
    val surveyID: String get() = surveyResult.id.guid
    val sections: List<SurveySection> get() = surveyResult.sections
    var currentPage: Int = 0
    @Transient
    var isReadOnly: Boolean = false
        private set
    @Transient
    private var isDescriptionShown = false
    @Transient
    private var client: Person? = null
    @Transient
    var editListener: SurveyEditListener? = null

    /**
     * Other members read the lateinit surveyResult, so they depend on this having run with a
     * bundle that reached one of its assignments.
     */
    override fun init(args: Bundle?) {
        args ?: return
        val bundleSurveyResultId = args.getSerializable(EXTRA_SURVEY_RESULT_ID) as SurveyResult.ID?
        val surveyObject: Survey
        if (bundleSurveyResultId == null) { //Обычный тип анкеты
            val bundleSurveyId = args.getSerializable(EXTRA_SURVEY_ID) as Survey.ID? ?: run {
                Logger.error(TAG, "EXTRA_SURVEY_ID not passed!")
                return
            }
            // A missing client id reads as 0, which means no client: the result gets clientId 0
            // and a null name.
            val clientId = args.getInt(EXTRA_CLIENT_ID)
            client = if (clientId > 0) {
                Persons.getClient(clientId)
            } else {
                null
            }
            surveyResult = SurveyResult(clientId = client?.id() ?: 0, clientName = client?.name())
            surveyObject = Survey.get(bundleSurveyId) ?: run {
                Logger.error(TAG, "Survey with $bundleSurveyId not exists")
                return
            }
            // Autosaved results are cleared before the new result takes the survey.
            Surveys.deleteSurveysFromAutoSave()
            surveyResult.survey = surveyObject
        } else {
            // Only a temporary result (an unfinished autosave) is editable; the description is
            // marked shown so it is not offered when reopening.
            isReadOnly = !bundleSurveyResultId.isTemp
            isDescriptionShown = true

            surveyResult = PersistentFacade.getInstance().get(SurveyResult::class.java, bundleSurveyResultId)
            if (isReadOnly) {
                surveyResult.filterReadOnlyQuestions()
            } else {
                val pageCount = pages.size
                for (i in 0 until pageCount) surveyResult.results.ofSection(i + 1)
                val surveySections = surveyResult.survey.sections.associateBy { it.id() }
                val restoredSections = surveyResult.sections.toMutableList()
                // Compares each saved page id with the section at the same position; missing or
                // different positions are filled from the survey definition by id, and ids the
                // survey no longer has are skipped. Example: pages [10, 12] with sections [10]
                // appends section 12.
                pages.forEachIndexed { index, sectionId ->
                    val currentSection = sections.getOrNull(index)
                    if (currentSection == null || currentSection.id() != sectionId) {
                        val xmlSection = surveySections[sectionId]
                        if (xmlSection != null) {
                            if (currentSection == null) {
                                restoredSections.add(xmlSection)
                            } else {
                                restoredSections[index] = xmlSection
                            }
                        }
                    }
                }
                surveyResult.restoreSections(restoredSections)
            }
            surveyObject = surveyResult.survey
        }
        // A result with no sections is given the survey's first section as its only page; a survey
        // without sections leaves pages unchanged.
        if (sections.isEmpty()) {
            surveyObject.sections.firstOrNull()?.let { section ->
                surveyResult.addSection(section)
                pages = listOf(section.id())
            }
        }
        survey = surveyObject
        surveyObject.preinit()
        saveState()
    }

    /**
     * Returns the description at most once per instance: null when read-only, already shown,
     * without a survey, or blank.
     */
    fun description(): String? {
        return if (isReadOnly || isDescriptionShown) null
        else {
            val s = survey ?: return null
            isDescriptionShown = true
            s.description.ifBlank { null }
        }
    }

    fun onCurrentQuestionSelected(sectionNum: Int, question: SurveyQuestion) {
        currentQuestion = QuestionKey(sectionNum, question.id())
        saveState()
    }

    private fun attachments(sectionNum: Int, questionId: Int) = results.attachments(sectionNum, questionId)

    /**
     * Adds files to the current question until maxAnswerCount is reached (0 or less means no cap).
     * With a cap of 3, two stored files and three uris, one file is added at position 2. Returns
     * true if anything was added.
     */
    fun addAttachments(uris: List<String>): Boolean {
        if (uris.isEmpty()) return false
        val (sectionNum, questionId) = currentQuestion ?: return false
        val question = surveyResult.sections[sectionNum - 1].questions.firstOrNull { it.id() == questionId }
                ?: return false
        // only attachment questions accept files
        if (question.type != 16000198) return false
        val attachments = attachments(sectionNum, question.id())
        val addedIndexes = mutableListOf<Int>()
        for (uri in uris) {
            if (question.maxAnswerCount > 0 && attachments.size() >= question.maxAnswerCount) break
            val id = attachments.getNextFreeID()
            val path = PathManager.getLocalPath(uri)
            val attachment = SurveyAttachment(id, path)
            attachments.set(attachment)
            addedIndexes.add(attachments.size() - 1)
        }
        return if (addedIndexes.isNotEmpty()) {
            // sections[sectionNum] is the page visited after this one; if the recalculated next
            // section differs from it, the listener gets the key and added positions.
            if (sectionNum < sections.size) {
                val next = getNextSection(sectionNum)
                if ((next?.id() ?: -1) != sections[sectionNum].id()) {
                    editListener?.onPreviousSectionAttachmentsConflict(
                            QuestionKey(sectionNum, question.id()), addedIndexes)
                }
            }
            true
        } else {
            false
        }
    }

    /**
     * Makes key the current question, removes the attachment at attIndex and reports its id to the
     * listener when the following page no longer matches. Returns false for an unknown question,
     * another type or an empty position.
     */
    fun removeAttachment(key: QuestionKey, attIndex: Int): Boolean {
        currentQuestion = key
        val questionId = key.questionId
        val sectionNum = key.sectionNum
        val question = surveyResult.sections[sectionNum - 1].questions.firstOrNull { it.id() == questionId }
                ?: return false
        if (question.type != 16000198) return false
        val attachments = attachments(sectionNum, question.id())
        val removedId = attachments.getAt(attIndex)?.id() ?: return false
        attachments.remove(attIndex)
        if (sectionNum < sections.size) {
            val next = getNextSection(sectionNum)
            if ((next?.id() ?: -1) != sections[sectionNum].id()) {
                editListener?.onPreviousSectionAttachmentsRemoveConflict(key, removedId)
            }
        }
        return true
    }

    fun removeAttachment(attIndexes: List<Int>) {
        val (sectionNum, questionId) = currentQuestion ?: return
        val question = surveyResult.sections[sectionNum - 1].questions.firstOrNull { it.id() == questionId }
                ?: return
        if (question.type != 16000198) return
        val attachments = attachments(sectionNum, question.id())
        // Removing from the highest index first means that, if removal shifts later items down,
        // the lower indexes still point at the intended items: [1, 3] removes 3, then 1.
        for (index in attIndexes.sortedDescending()) {
            attachments.remove(index)
        }
    }

    /**
     * Brings back a removed attachment of the current question by its id, which pairs with the
     * removedId reported by the single-item removeAttachment.
     */
    fun restoreAttachment(removedId: Int) {
        val (sectionNum, questionId) = currentQuestion ?: return
        val question = surveyResult.sections[sectionNum - 1].questions.firstOrNull { it.id() == questionId }
                ?: return
        if (question.type != 16000198) return
        val attachments = attachments(sectionNum, question.id())
        attachments.restoreDeleted(removedId)
    }

    /**
     * Pass isEditedShownConflict = false to store values without copying the old ones or checking
     * the following page. With true, a conflict hands the listener the values that were replaced.
     */
    fun setValues(key: QuestionKey, values: List<AttributeValue>, isEditedShownConflict: Boolean = true) {
        val oldValues = if (isEditedShownConflict) results.getValues(key.sectionNum, key.questionId).toList() else listOf()
        results.setValues(key.sectionNum, key.questionId, values)
        if (isEditedShownConflict && key.sectionNum < sections.size) {
            val next = getNextSection(key.sectionNum)
            if ((next?.id() ?: -1) != sections[key.sectionNum].id()) {
                editListener?.onPreviousSectionEditConflict(key, oldValues)
            }
        }
    }

    fun getValues(sectionNum: Int, questionId: Int): List<AttributeValue> {
        return results.getValues(sectionNum, questionId)
    }

    /**
     * Turns a dialog result bundle into values for the current question. Returns false when there
     * is no current question, the question is not the current one, or its type is not handled
     * here. setValues is called without a conflict check.
     */
    fun setValue(question: SurveyQuestion, result: Bundle): Boolean {
        val key = currentQuestion ?: return false
        if (key.questionId != question.id()) return false
        when (question.type) {
            // single choice from a list
            16000193,
            16000201 -> {
                val listOfValues = result.getSerializable("string_list") as ArrayList<IValue>
                val position = result.getInt("selected_position", -1)
                // A missing position (-1) gives getOrNull null, so the answer is cleared.
                setValues(key, listOfNotNull(listOfValues.getOrNull(position)).map { AttributeValue(it.id(), it.name()) }, false)
            }
            // multiple choice from a list
            16000194,
            16000202 -> {
                val listOfValues = result.getSerializable("string_list") as ArrayList<IValue>
                val selectedValues = result.getBooleanArray("selected_list") ?: booleanArrayOf()
                // The flags line up with string_list by index, so flags [false, true, true] keep
                // the second and third items.
                val resultList = selectedValues.mapIndexed { index, isSelected ->
                    if (isSelected) listOfValues[index] else null
                }.filterNotNull()
                setValues(key, resultList.map { AttributeValue(it.id(), it.name()) }, false)
            }
            16000195 -> {
                val value = result.getString("string_value", "")
                if (value.isNullOrEmpty()) setValues(key, listOf(), false)
                else setValues(key, listOf(AttributeValue(value)), false)
            }
            16000196 -> {
                val value = result.getString("string_value", "")
                if (value.isNullOrEmpty()) setValues(key, listOf(), false)
                else setValues(key, listOf(AttributeValue(Convert.toDouble(value))), false)
            }
            16000197 -> {
                // Any position from 0 up stores true; otherwise the answer is cleared.
                val isSelected = result.getInt("selected_position", -1) > -1
                setValues(key, if (isSelected) listOf(AttributeValue(true)) else listOf(), false)
            }
            16000199,
            16000200 -> {
                // getLong gives 0 when the key is missing, so that case and any value of 0 or less
                // clear the answer.
                val date = result.getLong("date_value")
                if (date > 0) {
                    setValues(key, listOf(AttributeValue(Date(date))), false)
                } else {
                    setValues(key, listOf(), false)
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * Checks only the last page and returns the index of its first required question without
     * enough answers, or -1. Attachment questions need at least minAnswerCount files, while the
     * rest need any value.
     */
    fun hasEmptyRequired(): Int {
        val container = sections.lastOrNull() ?: return -1
        container.questions.forEachIndexed { index, question ->
            val answerEmpty = when {
                !question.isRequired -> false
                question.type == 16000198 -> {
                    attachments(sections.size, question.id()).size() < question.minAnswerCount
                }
                else -> results.getValues(sections.size, question.id()).isEmpty()
            }
            if (answerEmpty) return index
        }
        return -1
    }

    /**
     * Appends the following section as a new page and rebuilds pages from all sections; returns
     * false when there is none.
     */
    fun nextSection(sectionNum: Int): Boolean {
        val next = getNextSection(sectionNum) ?: return false
        surveyResult.addSection(next)
        pages = sections.map { it.id() }
        return true
    }

    /**
     * Uses the section's own branching on its answers when it names a next id, or else the next
     * section in survey order. Example: current at index 3 of 4 survey sections with no branch
     * gives 4, which is out of range, so null.
     */
    private fun getNextSection(sectionNum: Int): SurveySection? {
        val current = sections.getOrNull(sectionNum - 1) ?: return null
        val survey = survey ?: return null
        val nextId = current.getNextSection(results.ofSection(sectionNum))
        var resultIndex: Int = if (nextId != null) {
            survey.sections.indexOfFirst { it.id() == nextId }
        } else {
            survey.sections.indexOf(current) + 1
        }
        if (resultIndex == -1 || resultIndex >= survey.sections.size) return null
        return survey.sections.getOrNull(resultIndex)
    }

    fun getCurrentQuestionValue(): AttributeValue? {
        val (sectionNum, questionId) = currentQuestion ?: return null
        return results.getValues(sectionNum, questionId).firstOrNull()
    }

    fun getCurrentQuestionValues(): List<AttributeValue> {
        val (sectionNum, questionId) = currentQuestion ?: return listOf()
        return results.getValues(sectionNum, questionId)
    }

    /**
     * Drops the pages after the given section, then persists both the result and the screen state.
     */
    fun resetNextSectionsFrom(section: Int) {
        surveyResult.resetNextSectionsFrom(section)
        autoSave()
    }

    fun autoSave() {
        surveyResult.autoSave()
        saveState()
    }

    /**
     * When read-only, serializeData returns null, and that null is what gets passed on.
     */
    private fun saveState() {
        SurveyViewRestore.onSurveyAction(serializeData())
    }

    fun serializeData(): String? {
        return if (isReadOnly) {
            null
        } else {
            Gson().toJson(this)
        }
    }

    data class QuestionKey(val sectionNum: Int, val questionId: Int) : Serializable

    interface SurveyEditListener {
        fun onPreviousSectionEditConflict(key: QuestionKey, oldValues: List<AttributeValue>)
        fun onPreviousSectionAttachmentsConflict(key: QuestionKey, addedIndexes: List<Int>)
        fun onPreviousSectionAttachmentsRemoveConflict(key: QuestionKey, removedId: Int)
    }

    companion object {
        const val EXTRA_CLIENT_ID = "extra_client_id"
        const val EXTRA_SURVEY_ID = "extra_survey_id"
        const val EXTRA_SURVEY_RESULT_ID = "extra_survey_result_id"
        private const val TAG = "SurveyViewData"

        /**
         * Null gives a fresh instance. A parsed one has only currentQuestion, pages and
         * currentPage filled, so init must still run to reload the survey and result.
         */
        fun deserializeData(json: String?): SurveyViewData {
            if (json == null) return SurveyViewData()
            return Gson().fromJson(json, SurveyViewData::class.java)
        }
    }
}
