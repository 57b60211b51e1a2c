/*
 * Receives survey results as two child tables read one after another from the same stream:
 * DS_Survey_Results, then DS_Survey_Question_Results. Both tables are keyed by OwnerDistId and
 * SurResGuid, and the question results add section, question and result IDs. onTransactionReceive
 * gives each child its row count and carries the ok state from earlier tables into later ones.
 */
package ru.pelraro.android.optimum.core.sync.receivers

import android.database.sqlite.SQLiteDatabase

import java.io.DataInputStream

import ru.pelraro.android.optimum.sync.core.TableReceive
import ru.pelraro.android.optimum.sync.core.Types

/**
 * Survey results transaction receive.
 */
class SurveyResultsReceive : TableReceive() {
    // required for synchronized processing of several child tables
    private val recordTypes = listOf(
        getSurveyResultsTable(),
        getSurveyQuestionResultsTable(),
    )

    /**
     * SurResGuid (column 1) is registered after columns 0 and 2 to 6, so registration order here
     * differs from column order.
     */
    private fun getSurveyResultsTable(): TableReceive {
        val tableReceive = TableReceive("DS_Survey_Results")
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "OwnerDistId")
        tableReceive.ToReceive(ColumnValueType.R_int, 2)
        tableReceive.ToReceive(ColumnValueType.R_int, 3)
        tableReceive.ToReceive(ColumnValueType.R_time, 4)
        tableReceive.ToReceive(ColumnValueType.R_int, 5)
        tableReceive.ToReceive(ColumnValueType.R_int, 6)
        tableReceive.ToReceive(ColumnValueType.R_string, 1, "SurResGuid")
        tableReceive.ToWrite(7, 15)
        tableReceive.ToReceiveActiveFlag()
        return tableReceive
    }

    private fun getSurveyQuestionResultsTable(): TableReceive {
        val tableReceive = TableReceive("DS_Survey_Question_Results")
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "OwnerDistId")
        tableReceive.ToReceive(ColumnValueType.R_string, 1, "SurResGuid")
        tableReceive.ToReceive(ColumnValueType.R_int, 2, "SectionNUM")
        tableReceive.ToReceive(ColumnValueType.R_int, 3, "SectionID")
        tableReceive.ToReceive(ColumnValueType.R_int, 4, "QuestionID")
        tableReceive.ToReceive(ColumnValueType.R_int, 5, "ResultID")
        tableReceive.ToReceive(ColumnValueType.R_int, 6)
        tableReceive.ToReceive(ColumnValueType.R_string, 7)
        tableReceive.ToReceiveActiveFlag()
        return tableReceive
    }

    override fun onTransactionReceive(
        stream: DataInputStream,
        db: SQLiteDatabase,
        insertData: Boolean,
    ): Boolean {
        // Starts from this receiver's own count, which applies to the first table; the counts for
        // later tables come from the stream between tables.
        var rowsCount = rowsCount
        var result = insertData

        // process survey results tables data
        val count = recordTypes.size
        for (i in 0 until count) {
            val record = recordTypes[i]

            // initialize table from count of records got from main table
            record.SetDataCount(rowsCount, isFullReceive)

            // receive record - insertData is "OK" state from previous record types
            val ok = record.onTransactionReceive(stream, db, result )
            // Once a table fails, result stays false and is passed as insertData to every later
            // table, which is still called so the stream is processed in order.
            if (!ok) {
                result = false
            }

            // read rows count for next record type
            if (this.rowsCount > 0 && (i < recordTypes.size - 1)) {
                rowsCount = Types.getInt(stream)
            }
        }
        return result
    }
}
