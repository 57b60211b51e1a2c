/*
 * Finds one sync session that has the given id and a fixed sync type, started at or after the app
 * start date and has no row in DS_SyncResults. getQuery supplies the parameterized SQL from
 * getFirstUnfinishedSyncIdAndStartDateSinceAppStart, and handleRecord turns the returned row into
 * an UnfinishedSync held in result.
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
 * Finds the sync session with id [syncId] that has no sync results
 * and was started at or after [appStartDate].
 * Stores the found session if any in [result].
 */
internal class FirstUnfinishedSyncSinceAppStartQueryMapper(
    private val appStartDate: Date,
    private val errorTag: String,
    private val syncId: Long
) : QueryMapper() {

    /**
     * Stays null when the query returns no row or the row has a null id or StartDate.
     */
    var result: UnfinishedSync? = null
        private set

    override fun getQuery() = getFirstUnfinishedSyncIdAndStartDateSinceAppStart()

    override fun handleRecord(c: Cursor, db: SQLiteDatabase): Boolean {
        val sessionId = if (c.isNull(0)) null else c.getLong(0)
        if (sessionId != null) {
            // StartDate is read as a double and converted by DateUtils.from; a null StartDate is
            // only logged under errorTag and leaves result unset.
            val syncStartDateRaw = if (c.isNull(1)) null else c.getDouble(1)
            if (syncStartDateRaw != null) {
                val syncStartDate = DateUtils.from(syncStartDateRaw)
                result = UnfinishedSync(sessionId, syncStartDate)
            } else {
                Logger.warn(
                    errorTag,
                    "Found a sync session log without a StartDate. The session log cannot be used. Session ID - $sessionId."
                )
            }
        }
        // Returns true whether or not a result was stored.
        return true
    }

    fun getFirstUnfinishedSyncIdAndStartDateSinceAppStart(): DbOperation {
        // The LEFT JOIN with r.sid IS NULL keeps only sessions without results; ORDER BY StartDate
        // with LIMIT 1 picks the earliest. The three placeholders bind in order to syncId, -2001
        // and appStartDate.
        return DbOperation("SELECT " +
                "s.id, " +
                "s.StartDate " +
                "FROM DS_SyncSession s " +
                "LEFT JOIN DS_SyncResults r ON s.id = r.sid " +
                "where r.sid IS NULL " +
                "AND s.id = ? " +
                "AND s.SyncType  = ? " +
                "AND s.StartDate >= ? " +
                "ORDER by s.StartDate " +
                "LIMIT 1 ",
            syncId, -2001L, appStartDate)
    }
}
