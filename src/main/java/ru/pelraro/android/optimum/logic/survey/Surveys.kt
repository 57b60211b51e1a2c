/*
 * Reads survey lists and results through PersistentFacade, turning a null collection into an empty
 * list. It also manages an autosave area, where survey results sit in temp_ copies of three result
 * tables until save copies them into the main tables and empties the copies. Lists of new and
 * mandatory surveys pass through SurveyAvailabilityRulesManager for the given client before being
 * returned.
 */
package ru.pelraro.android.optimum.logic.survey

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.util.Date

import kotlin.jvm.JvmStatic

import ru.pelraro.android.optimum.common.token.DatePeriod
import ru.pelraro.android.optimum.common.util.DateUtils
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.PersistentFacade
import ru.pelraro.android.optimum.database.persistent.QueryMapper
import ru.pelraro.android.optimum.logic.SurveyAvailabilityRulesManager
import ru.pelraro.android.optimum.logic.persistent.DbOperations

object Surveys {
    fun getAddNewSurveysList(todayRouteId: Int, clientId: Int, nowDate: Date): ArrayList<NewSurveyInfo> {
        val surveys = PersistentFacade.getInstance().getCollection(
                NewSurveyInfo::class.java, DbOperations.getAddNewSurveysList(todayRouteId, nowDate, clientId))
                ?: ArrayList()

        return SurveyAvailabilityRulesManager.filter(clientId, surveys)
    }

    /**
     * With all defaults, a null team, clientId -1 and null start and end are passed to the query
     * builder; a missing period sends null for both bounds.
     */
    fun getSurveyResults(team: List<Int>? = null, clientId: Int = -1, period: DatePeriod? = null): ArrayList<SurveyResultInfo> {
        return PersistentFacade.getInstance().getCollection(
            SurveyResultInfo::class.java, DbOperations.getSurveyResultsInfo(
                team, clientId, period?.start, period?.end
            )
        ) ?: arrayListOf()
    }

    /**
     * JvmOverloads also gives Java a no-argument form that uses fid 0; fid serves both as the
     * query's filter and as the id for the availability filter.
     */
    @JvmStatic
    @JvmOverloads
    fun getMandatorySurveysList(fid: Int = 0): ArrayList<NewSurveyInfo> {
        val surveys = PersistentFacade.getInstance().getCollection(
            NewSurveyInfo::class.java,
            DbOperations.getMandatorySurveysList(DateUtils.nowDate(), fid)
        ) ?: arrayListOf()

        return SurveyAvailabilityRulesManager.filter(fid, surveys)
    }

    /**
     * Main tables whose temp_ prefixed counterparts hold autosaved data; save and
     * deleteSurveysFromAutoSave walk them in this order.
     */
    private val autoSaveTablesList: List<String>
        get() {
            return listOf(
                "DS_Survey_Results",
                "DS_Survey_Question_Results",
                "DS_Survey_Question_Results_Attachments"
            )
        }

    /**
     * A missing row yields a fresh SurveyResult rather than null.
     */
    fun getResult(id: SurveyResult.ID): SurveyResult {
        return PersistentFacade.getInstance().get(SurveyResult::class.java, id)
                ?: SurveyResult()
    }

    fun getAutoSaveResultId(): SurveyResult.ID? {
        var surveyId: SurveyResult.ID? = null
        PersistentFacade.getInstance().execQuery(object : QueryMapper() {
            override fun getQuery(): DbOperation? {
                return DbOperations.getAutoSaveSurveyResultId()
            }

            // Column 0 is read as the dist id and column 1 as the uuid; each handled row
            // overwrites surveyId, which stays null when no row comes back.
            override fun handleRecord(c: Cursor, db: SQLiteDatabase): Boolean {
                val distId = c.getInt(0)
                val uuid = c.getString(1)
                surveyId = SurveyResult.ID(distId, uuid, true)
                return true
            }
        })
        return surveyId
    }

    fun save() {
        // The copy must run before the delete, otherwise the autosaved rows would be discarded
        // instead of kept.
        replaceSurveysFromAutoSave()
        deleteSurveysFromAutoSave()
    }

    private fun replaceSurveysFromAutoSave() {
        for (tableName in autoSaveTablesList) {
            // SELECT * maps columns by position, so each temp_ table needs the same column layout
            // as its main table; REPLACE overwrites main rows that clash on a unique key.
            PersistentFacade.getInstance().query(
                DbOperation(
                    "REPLACE INTO " +
                            tableName + " SELECT * FROM " +
                            "temp_" + tableName
                )
            )
        }
    }

    fun deleteSurveysFromAutoSave() {
        for (tableName in autoSaveTablesList)
            PersistentFacade.getInstance().query(
                DbOperation(
                    "DELETE FROM " +
                            "temp_" + tableName
                )
            )
    }
}
