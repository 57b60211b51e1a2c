/*
 * Loads and saves the answers of one survey result, grouped by section number and question id.
 * getWithParam starts from the base mapper's result, or an empty SurveyResults, then queries which
 * questions carry attachments and loads each attachment collection through one of two attachment
 * mappers. getFetchQuery, getParameters and fetchObject are the base mapper overrides for reading
 * answer rows; fetchObject appends each row's value to its question's list. put writes only to the
 * temp_ tables. It deletes the result's old rows, re-inserts every answer with its list position
 * as ResultID, saves attachments and then calls onSaved. The ID's isTemp flag selects both the
 * table prefix and the attachment mapper on read.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

import java.io.IOException
import java.io.InvalidClassException

import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.AttributeValue
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.survey.SurveyResult
import ru.pelraro.android.optimum.logic.survey.SurveyResults

class SurveyResultsMapper
@Throws(InvalidClassException::class, NoSuchMethodException::class)
constructor() : DbMapper2<SurveyResults>() {

    // The two attachment mappers differ only in the flag passed; the true one serves temporary
    // results on read and every write in put.
    private val attachments: SurveyAttachmentsCollectionMapper = SurveyAttachmentsCollectionMapper(false)
    private val attachmentsAutoSave: SurveyAttachmentsCollectionMapper = SurveyAttachmentsCollectionMapper(true)

    override fun getWithParam(db: SQLiteDatabase?, p: Any?): SurveyResults? {
        // When the base mapper returns null an empty SurveyResults is used instead, so the
        // results!! further down cannot fail.
        val results: SurveyResults? = super.getWithParam(db, p) ?: SurveyResults()
        // p must be a SurveyResult.ID; any other type throws ClassCastException here.
        val id = p as SurveyResult.ID
        val list: MutableList<SurveyResults.ID> = ArrayList()
        PersistentFacade.getInstance().execQuery(object : QueryMapper() {

            override fun getQuery(): DbOperation =
                    DbOperations.getSurveyAttachmentsIds(id.ownerDistId,
                            id.guid, id.isTemp)

            // Each attachment row gives section number, section id and question id in columns 0, 1
            // and 2, and becomes one SurveyResults.ID.
            override fun handleRecord(c: Cursor, db: SQLiteDatabase): Boolean {
                val sectionNumber = c.getInt(0)
                val sectionId = c.getInt(1)
                val questionId = c.getInt(2)
                list.add(SurveyResults.ID(id,
                        sectionNumber, sectionId, questionId))
                return true
            }

        })

        // Chosen by the same isTemp flag that adds the temp_ prefix in getFetchQuery.
        val mapper: SurveyAttachmentsCollectionMapper = if (id.isTemp) {
            attachmentsAutoSave
        } else {
            attachments
        }

        for (attachmentId in list) {
            val attachments = mapper.get(db, attachmentId)
            // Each collection is attached by section number and question id taken from the
            // attachment query.
            val result = results!!.ofSection(attachmentId.sectionNumber)
            val questionId = attachmentId.questionId
            result.setAttachments(questionId, attachments)
        }
        return results
    }

    // For a temporary id the table becomes temp_DS_Survey_Question_Results. Ordering by ResultID
    // restores each question's values in list order, because put stores the list index as
    // ResultID.
    override fun getFetchQuery(p: Any): String {
        val id = p as SurveyResult.ID
        return "SELECT SectionNUM, SectionID, QuestionID, AnswerID, ResultText FROM " +
                (if (id.isTemp) "temp_" else "") +
                "DS_Survey_Question_Results WHERE OwnerDistID = ? AND SurResGuid = ? " +
                "ORDER BY SectionNUM, QuestionID, ResultID "
    }

    // Order matches the two placeholders: OwnerDistID first, then SurResGuid.
    override fun getParameters(p: Any?): Array<Any> {
        val id = p as SurveyResult.ID
        return arrayOf(id.ownerDistId, id.guid)
    }

    // Reads from the current cursor row through every remaining row. Each row appends
    // AttributeValue(AnswerID, ResultText) to its question's list: two rows for section 1,
    // question 5 give that question a two-value list in ResultID order.
    override fun fetchObject(c: Cursor, db: SQLiteDatabase?): SurveyResults? {
        val results = SurveyResults()
        do {
            val sectionNumber: Int = c.getInt(0)
            val questionId: Int = c.getInt(2)

            // The current values are copied into a new mutable list, extended and then written
            // back with setValues.
            val oldValues: MutableList<AttributeValue> = ArrayList<AttributeValue>(results.ofSection(sectionNumber)
                    .getResults(questionId).values)
            oldValues.add(AttributeValue(c.getInt(3), c.getString(4)))

            results.ofSection(sectionNumber).setValues(questionId, oldValues)
        } while (c.moveToNext())
        return results
    }

    @Throws(IOException::class)
    override fun put(db: SQLiteDatabase,
                     results: SurveyResults,
                     id: Any?) {
        // A whole SurveyResult is required, not just its ID, because section ids come from its
        // sections list.
        val surveyResult = id as? SurveyResult ?: throw IllegalArgumentException("Param id must be instance of SurveyResult")
        // Both answer and attachment rows of this result are deleted first, so answers dropped
        // since the last save do not survive; REPLACE alone would only overwrite matching keys.
        arrayOf("temp_DS_Survey_Question_Results", "temp_DS_Survey_Question_Results_Attachments")
                .forEach { table: String ->
                    val dop: SQLiteStatement = db.compileStatement(
                            "DELETE FROM " + table +
                                    " WHERE OwnerDistID = ? AND SurResGuid = ? "
                    )
                    dop.bindInt(1, surveyResult.id.ownerDistId)
                    dop.bindString(2, surveyResult.id.guid)
                    dop.execute()
                    dop.close()
                }

        val stResults: SQLiteStatement = db.compileStatement(
                "REPLACE INTO temp_DS_Survey_Question_Results" +
                        " (OwnerDistID, SurResGuid, SectionNUM, SectionID, QuestionID, ResultID, AnswerID, ResultText)" +
                        " VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
        )
        for (i in 0 until results.size()) {
            val sectionNumber = results.keyAt(i)
            val secValues = results.valueAt(i)
            // sections are numbered from 1; results of unknown sections are skipped
            val sectionId = surveyResult.sections.getOrNull(sectionNumber - 1)?.id() ?: continue

            secValues.questionsValues
                    .forEach { questionId ->
                        secValues.getResults(questionId).values.forEachIndexed { index: Int, any: Any ->
                            val value = any as AttributeValue // что этот каст тут делает?

                            stResults.bindInt(1, surveyResult.id.ownerDistId)
                            stResults.bindString(2, surveyResult.id.guid)
                            stResults.bindInt(3, sectionNumber)
                            stResults.bindInt(4, sectionId)
                            stResults.bindInt(5, questionId)
                            // ResultID is the value's position in the question's list, 0 for the
                            // first.
                            stResults.bindInt(6, index)
                            stResults.bindInt(7, value.id())
                            stResults.bindString(8, value.name())
                            stResults.execute()
                            // Resets all eight parameters before the compiled statement is reused
                            // for the next value.
                            stResults.clearBindings()
                        }
                    }

            secValues.questionsAttachments
                    .forEach { questionId ->
                        attachmentsAutoSave.put(db, secValues.attachments(questionId),
                                SurveyResults.ID(surveyResult.id, sectionNumber,
                                        sectionId, questionId))
                    }
        }
        // Attachments recorded as removed go to the autosave mapper with a null id.
        results.removedAttachments
                .forEach { attachmentsAutoSave.put(db, it, null) }
        // Called only after all answer rows and attachments have been written.
        results.onSaved()

        stResults.close()
    }

}
