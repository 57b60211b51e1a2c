/*
 * Finds sync sessions of one SyncType that started before appStartDate and have no row in
 * DS_SyncResults, oldest first. getQuery supplies that query, and handleRecord turns each cursor
 * row into an UnfinishedSync in result; rows without a start date are only logged under errorTag.
 */
package ru.pelraro.android.optimum.core.recognition.provider.skynet

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.util.Date
import ru.pelraro.android.optimum.common.util.DateUtils
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.database.persistent.DbOperation
import ru.pelraro.android.optimum.database.persistent.QueryMapper

/**
 * The class looks for synchronizations not completed by the time the application starts.
 */
internal class UnfinishedSyncsBeforeAppStartQueryMapper(
    private val appStartDate: Date,
    private val errorTag: String
) : QueryMapper() {

    /**
     * result returns this same set rather than a copy, so it also shows rows added by later
     * handleRecord calls.
     */
    private val _result: MutableSet<UnfinishedSync> = mutableSetOf()
    val result: Set<UnfinishedSync>
        get() = _result

    override fun getQuery(): DbOperation = getUnfinishedSyncsBeforeAppStart()

    override fun handleRecord(c: Cursor, db: SQLiteDatabase): Boolean {
        // Columns follow the SELECT order: 0 is s.id and 1 is s.StartDate. A row with a null id is
        // skipped without a log entry.
        val sessionId = if (c.isNull(0)) null else c.getLong(0)
        sessionId?.let {
            val startDateDouble = if (c.isNull(1).not()) c.getDouble(1) else null
            startDateDouble?.let { date ->
                val startDate = DateUtils.from(date)
                val unfinishedSync = UnfinishedSync(sessionId, startDate)
                _result.add(unfinishedSync)
            } ?: kotlin.run {
                Logger.warn(
                    errorTag,
                    "Found a sync session log without a StartDate. The session log cannot be closed. Session ID - $sessionId."
                )
            }
        }
        return true
    }

    fun getUnfinishedSyncsBeforeAppStart(): DbOperation {
        // The LEFT JOIN combined with r.sid IS NULL keeps only sessions that have no
        // DS_SyncResults row at all.
        val query =
            "SELECT s.id, s.StartDate FROM DS_SyncSession s " +
                    "LEFT JOIN DS_SyncResults r ON s.id = r.sid " +
                    "where r.sid IS NULL AND s.SyncType  = ? AND s.StartDate < ? " +
                    "ORDER by s.StartDate "
        // Arguments bind to the placeholders in order: -2001 to s.SyncType and appStartDate to the
        // exclusive s.StartDate bound.
        return DbOperation(query, -2001L, appStartDate)
    }
}
