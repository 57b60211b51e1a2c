/*
 * Marks database rows for re-synchronization from a given day onward by rewriting their state
 * columns. markForResync refuses to run while synchronization is active, gets target groups from
 * TargetsBuilder for the three databases, and rejects groups that share an update order or a
 * table. It then resets each group in its own transaction, in ascending update order, and stops at
 * the first group that fails. Each target becomes one UPDATE statement: either caller-supplied SQL
 * with a date condition appended, or a generated statement filtered by a date column or by a
 * matching row in another table. Per-group outcomes are gathered into GroupResult values and
 * summarized by ResetResult for the log and the returned boolean.
 */
package ru.pelraro.android.optimum.core.sync.util

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import java.util.Date
import ru.pelraro.android.optimum.common.util.DateUtils
import ru.pelraro.android.optimum.core.CoreService
import ru.pelraro.android.optimum.core.log.Logger

/**
 * Implementation of full "soft" reset of data state. Will mark all records in DB as needed to be synced again
 * if date is greater or equals the given date.
 *
 * @param db target database
 * @param syncDb synchronization database
 * @param gpsDb GPS database
 */
class DataSyncStateResetter(
    private val db: SQLiteDatabase,
    private val syncDb: SQLiteDatabase,
    private val gpsDb: SQLiteDatabase
) {
    private val tag = "DataStatesReseter"

    /**
     * Builds the target groups again on each markForResync call, so the current agentId and
     * databases are used every time.
     */
    private val targetsBuilder = TargetsBuilder()

    /**
     * Mark all data to be resent starting at the given date inclusive.
     *
     * Targets are clustered into groups. Each group is reset in its own transaction, so it is reset
     * completely or not at all. Groups are executed one after another in update order;
     * if one group fails, the following groups are not started.
     *
     * Records in state 8 are not touched.
     *
     * @param beginDate begin calculation date; truncated to day precision
     * @param agentId agent ID to reset states for
     * @return true if all groups were reset
     */
    @Throws(IllegalStateException::class, SynchronizationInProgressException::class)
    fun markForResync(beginDate: Date, agentId: Int): Boolean {
        // Checked before any query runs; throwing instead of returning false lets callers tell
        // "busy" apart from "failed".
        if (CoreService.isSynchronizationStarted()) {
            Logger.info(tag, "Reset records state aborted - synchronization is in progress")
            throw SynchronizationInProgressException()
        }

        val datePrint = DateUtils.dateOnly(beginDate)
        Logger.info(tag, "Reset records state since $datePrint")


        val targets = targetsBuilder.build(agentId, db, syncDb, gpsDb)

        // Both checks run before any transaction begins, so an invalid target set throws without
        // changing a row.
        if (targets.hasDuplicateUpdateOrders()) {
            throw IllegalStateException("Group update orders must be different")
        }

        if (targets.hasDuplicateTables()) {
            throw IllegalStateException("Targets tables must be different")
        }

        val groupResults = mutableListOf<GroupResult>()
        // Truncated to the day and converted by DateUtils.to into the Double that every generated
        // condition compares with using >=.
        val beginDateJul = DateUtils.to(DateUtils.dateOnly(beginDate))

        // Example: orders 3, 1, 2 run as 1, 2, 3; if group 2 fails, groupResults holds Success(1)
        // and Error(2), and group 3 never starts.
        for (group in targets.sortedBy { it.updateOrder }) {
            val groupResult = resetInTransaction(group, beginDateJul)

            if (groupResult.isSuccess) {
                groupResults.add(GroupResult.Success(group.updateOrder, groupResult.getOrThrow()))
            } else {
                groupResults.add(
                    GroupResult.Error(
                        group.updateOrder,
                        checkNotNull(groupResult.exceptionOrNull())
                    )
                )
                // Groups that already committed stay committed; only the failing group is rolled
                // back.
                break
            }
        }
        // groupsCount counts all built groups, including any that never ran after a failure.
        val result = ResetResult(targets.size, groupResults)
        if (result.isSuccess) {
            Logger.info(tag, "Result: $result")
        } else {
            Logger.warn(tag, "Result: $result", result.error)
        }

        return result.isSuccess
    }

    /**
     * Any exception is returned as Result.failure rather than thrown. Without
     * setTransactionSuccessful, endTransaction rolls back every statement already executed in the
     * group.
     */
    private fun resetInTransaction(group: TargetGroup, beginDateJul: Double): Result<List<TargetResult>> {
        val gdb = group.db
        try {
            return try {
                gdb.beginTransaction()
                val groupResults = group.targets.map { info ->
                    val stmt = createStatement(gdb, info, beginDateJul)
                    // Returns the number of rows changed, which feeds the row totals in the log.
                    val res = stmt.executeUpdateDelete()
                    TargetResult(info.table, res)
                }
                gdb.setTransactionSuccessful()
                Result.success(groupResults)
            } catch (e: Exception) {
                Result.failure(e)
            }
        } finally {
            // If beginTransaction itself threw, there is no transaction to end, so endTransaction
            // is skipped and a log line is written instead.
            if (gdb.inTransaction()){
                gdb.endTransaction()
            } else {
                Logger.info(tag, "finished without transaction")
            }
        }
    }

    private fun createStatement(db: SQLiteDatabase, target: TargetInfo, beginDateJul: Double): SQLiteStatement {
        val sql = when (target) {
            is TargetInfo.SqlQuery -> target.createSqlFrom(beginDateJul)
            is TargetInfo.ForBuild -> target.createSqlFrom(beginDateJul)
        }
        return db.compileStatement(sql)
    }

    /**
     * The stored sql must already end in a WHERE clause because the appended text starts with AND.
     * Example: "UPDATE t SET s = 1 WHERE s <> 8" with date field d and 100.0 becomes "... WHERE s
     * <> 8 AND d >= 100.0".
     */
    private fun TargetInfo.SqlQuery.createSqlFrom(beginDateJul: Double): String =
        "$sql AND ${dateField.name} >= $beginDateJul"

    private fun TargetInfo.ForBuild.createSqlFrom(beginDateJul: Double): String {
        val (table, stateField, filter, newState, extraConditions) = this
        // DateField filters on the table's own column. Join keeps a row only if the foreign table
        // has a row that matches on every onFields pair and has the foreign new state or 13.
        // Example: "AND EXISTS (SELECT 1 FROM B WHERE B.id = A.b_id AND B.st IN (5, 13))".
        val dateCondition = when (filter) {
            is CompositeFilter.DateField -> " AND $table.${filter.name} >= $beginDateJul "
            is CompositeFilter.Join -> {
                val foreignTable = filter.foreignInfo.table
                val foreignStateField = filter.foreignInfo.stateField
                val foreignNewState = filter.foreignInfo.newState
                """
                        AND EXISTS (
                           SELECT 1 
                           FROM $foreignTable 
                           WHERE ${
                                filter.onFields.joinToString(" AND ") { onField ->
                                    """$foreignTable.${onField.foreignField} = $table.${onField.selfField}"""
                                }
                            }
                                AND $foreignTable.$foreignStateField IN ($foreignNewState, 13)
                        )
                """.trimIndent()
            }
        }
        // Records in state 14 go to 13, the rest get the target's new state; state 8 is skipped
        return """
                UPDATE $table 
                SET $stateField = CASE $stateField 
                        WHEN 14 THEN 13 
                        ELSE $newState
                    END
                WHERE $stateField <> 8 
                      ${extraConditions().ifNotBlank { " AND ${it}" }}
                      ${dateCondition}
            """.trimMargin()

    }

    /**
     * A null or blank value yields an empty string, so no stray AND is added to the WHERE clause.
     */
    private fun String?.ifNotBlank(block: (String) -> String): String =
        if (isNullOrBlank()) "" else block(this)

    /**
     * asSuccess and asFailure are unchecked casts, so callers must test isSuccess first or get a
     * ClassCastException.
     */
    private sealed class GroupResult {
        open val order: Int = -1
        val isSuccess get() = this is Success
        val asSuccess get() = this as Success
        val asFailure get() = this as Error

        data class Error(override val order: Int, val error: Throwable) : GroupResult() {
            override fun toString(): String {
                return "Group $order - ERROR"
            }
        }

        data class Success(override val order: Int, val results: List<TargetResult>) : GroupResult() {
            override fun toString(): String {
                return "Group${order}: ${results.joinToString(",")}"
            }
        }
    }

    private data class ResetResult(val groupsCount: Int, val groupResults: List<GroupResult>) {
        /**
         * This is true for an empty list, so zero built groups makes markForResync return true.
         */
        val isSuccess: Boolean get() = groupResults.all { it.isSuccess }
        /**
         * There is at most one Error, because the loop stops at the first failure.
         */
        val error: Throwable? get() = groupResults.firstOrNull { !it.isSuccess }?.let { it.asFailure.error }

        override fun toString(): String {
            val successGroups = groupResults.filter { it.isSuccess }
            // resultsDone counts tables, not groups. Example: two successful groups with 2 and 3
            // targets give 5.
            val resultsDone = successGroups.sumOf { it.asSuccess.results.size }
            val rowsDone = successGroups.sumOf { it.asSuccess.results.sumOf { it.affectedRows } }
            val completedInfos = groupResults.map { it.toString() }

            return if (isSuccess) {
                "All $resultsDone tables and $rowsDone rows were done.$completedInfos"
            } else {
                val errorResult = groupResults.first { !it.isSuccess }
                "Only $resultsDone tables and $rowsDone rows were done. Error on ${errorResult.order}. Completed: ${completedInfos}"
            }
        }
    }

    private data class TargetResult(val table: String, val affectedRows: Int){
        override fun toString(): String {
            return "${table}:${affectedRows}"
        }
    }

    class SynchronizationInProgressException : Exception() {}
}

/**
 * Example: orders [1, 2, 2] leave 2 distinct values out of 3, so this returns true.
 */
private fun List<TargetGroup>.hasDuplicateUpdateOrders() = this.distinctBy { it.updateOrder }.size != this.size

/**
 * Table names from all groups are flattened together, so the same name in two different groups is
 * also a duplicate, whichever database each group uses.
 */
private fun List<TargetGroup>.hasDuplicateTables() =
    this.flatMap { g -> g.targets.map { t -> t.table } }
        .let { list -> list.distinct().size != list.size }
