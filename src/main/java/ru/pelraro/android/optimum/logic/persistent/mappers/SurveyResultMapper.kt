/*
 * Reads and writes SurveyResult records. fetchObject builds a result from one row of either the
 * main or the temp results table. It then loads the result's answers, its Survey description and
 * its stored sections through further lookups. put always writes the header row to the temp table,
 * then passes the answers to the facade.
 */
package ru.pelraro.android.optimum.logic.persistent.mappers

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import ru.pelraro.android.optimum.common.util.DateUtils
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.logic.Person
import ru.pelraro.android.optimum.logic.log.Logger
import ru.pelraro.android.optimum.logic.persistent.DbOperations
import ru.pelraro.android.optimum.logic.survey.Survey
import ru.pelraro.android.optimum.logic.survey.SurveyResult
import ru.pelraro.android.optimum.logic.survey.SurveyResults
import ru.pelraro.android.optimum.logic.util.DebugHelper

class SurveyResultMapper : DbMapper2<SurveyResult>() {

    /**
     * The id's isTemp flag picks the table and also becomes constant column 0, so fetchObject can
     * rebuild the id with the same flag. The name column depends on the full-name setting. The
     * LEFT JOIN keeps results whose client is missing from DS_Faces.
     */
    override fun getFetchQuery(p: Any): String {
        val id = p as SurveyResult.ID
        return "SELECT ${if (id.isTemp) 1 else 0}, " +
                "r.OwnerDistID, r.SurResGuid, r.MasterFid, r.Fid, ${if (Person.isShowFullName()) "f.fName" else "f.fShortName"}," +
                " r.AnswerDate, r.SurveyOwnerDistID, r.SurveyID, r.State " +
                "FROM ${if (id.isTemp) "temp_" else ""}DS_Survey_Results r " +
                "LEFT JOIN DS_Faces f ON f.fID = r.Fid " +
                "WHERE r.OwnerDistID = ? AND r.SurResGuid = ? "
    }

    /**
     * The order matches the two placeholders: owner id, then GUID.
     */
    override fun getParameters(p: Any): Array<Any> {
        val id = p as SurveyResult.ID
        return arrayOf(id.ownerDistId, id.guid)
    }

    override fun fetchObject(c: Cursor, db: SQLiteDatabase?): SurveyResult {
        val isTemp = c.getInt(0) > 0
        val ownerDistId = c.getInt(1)
        val guid = c.getString(2)
        val id = SurveyResult.ID(ownerDistId, guid, isTemp)

        val agentId = c.getInt(3)
        val clientId = c.getInt(4)
        // Null when the LEFT JOIN found no client or the stored name is null.
        val clientName = if (!c.isNull(5)) c.getString(5) else null
        val state = c.getInt(9)

        // Answers are looked up with the rebuilt id, which carries the temp flag. When none are
        // found, an empty SurveyResults is used.
        val results = PersistentFacade.getInstance().get(SurveyResults::class.java, id) ?: SurveyResults()
        val res = SurveyResult(id, agentId, clientId, clientName, results, state)
        // AnswerDate is stored as a double and converted with DateUtils, matching the DateUtils.to
        // call in put.
        val date = DateUtils.from(c.getDouble(6))
        res.date = date

        // When the survey description is not found, the survey stays as the SurveyResult
        // constructor set it.
        val desc = Survey.get(Survey.ID(c.getInt(7), c.getInt(8)))
        if (desc != null) {
            res.survey = desc
        }

        // This must run after the survey is assigned, because sections are resolved against
        // survey.sections.
        loadSections(res, isTemp)

        return res
    }

    /**
     * Adds the result's stored sections in their stored order and drops any id the survey does not
     * define. For example, stored ids [4, 9] against survey sections 4 and 7 add only section 4.
     */
    private fun loadSections(surveyResult: SurveyResult, isTemp: Boolean) {
        val sections = PersistentFacade.getInstance().getCollection(
            Int::class.javaObjectType,
            DbOperations.getSurveyResultSections(surveyResult.id.ownerDistId, surveyResult.id.guid, isTemp)
        ) ?: emptyList()
        if (sections.isEmpty()) return
        if (DebugHelper.isDebug()) {
            Logger.debug(TAG, "Loaded sections: ${sections.joinToString()}")
        }

        // If two sections share an id, associateBy keeps the last one.
        val surveyResultSections = surveyResult.survey.sections.associateBy { it.id() }
        for (i in sections.mapNotNull { surveyResultSections[it] }) {
            surveyResult.addSection(i)
        }
    }

    /**
     * Always writes to temp_DS_Survey_Results, whatever id.isTemp says. REPLACE overwrites any row
     * that conflicts on a unique key.
     */
    override fun put(db: SQLiteDatabase, result: SurveyResult, id: Any?) {
        val st = db.compileStatement("REPLACE INTO temp_DS_Survey_Results " +
                "(OwnerDistID, SurResGuid, MasterFid, Fid, AnswerDate, SurveyOwnerDistID, SurveyID, State) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?)")
        st.bindInt(1, result.id.ownerDistId)
        st.bindString(2, result.id.guid)
        st.bindInt(3, result.agentId)
        st.bindInt(4, result.clientId)
        st.bindDouble(5, DateUtils.to(result.date))
        st.bindInt(6, result.survey.surveyID.ownerDistId)
        st.bindInt(7, result.survey.surveyID.surveyId)
        st.bindInt(8, result.state)
        st.execute()
        st.close()

        // The answers are written after the header row, with the result itself passed as the
        // facade's id argument.
        PersistentFacade.getInstance().put(result.results, result)
    }

    companion object {
        private const val TAG = "SurveyResultMapper"
    }
}
