/*
 * Receives survey definitions: surveys, sections, questions, answers and rules, read in that order
 * from one stream by noTransactionReceive. That method gives each table its row count and carries
 * failure forward as SurveyResultsReceive does. The first four tables use ImageTableReceive, which
 * writes each row's image bytes to a .webp file under the local surveys folder, named from the
 * row's key values, and stores the relative path in the row. On a full receive, those tables first
 * delete the image files named by their existing rows. getSurveyAvailableTable separately builds a
 * full, force-rewrite receiver for survey availability keyed by visit date.
 */
package ru.pelraro.android.optimum.core.sync.receivers

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileOutputStream

import ru.pelraro.android.optimum.core.util.FileUtils2
import ru.pelraro.android.optimum.database.DbHelper
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.sync.core.TableReceive
import ru.pelraro.android.optimum.sync.core.Types
import ru.pelraro.android.optimum.sync.log.Logger

/**
 * Surveys transaction receive.
 */
class SurveysReceive : TableReceive() {
    // required for synchronized processing of several child tables
    private val recordTypes = listOf(
        getSurveysTable(),
        getSurveySectionsTable(),
        getSurveyQuestionsTable(),
        getSurveyQuestionAnswersTable(),
        getSurveyRulesTable(),
    )

    /**
     * Keyed by OwnerDistId and SurveyID, with the image at column 3. With key values 5 and 12, the
     * file would be <surveys folder>/Survey_5_12.webp.
     */
    private fun getSurveysTable(): TableReceive {
        val tableReceive = ImageTableReceive("DS_Survey", "Survey_")
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "OwnerDistId")
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "SurveyID")
        tableReceive.ToReceive(ColumnValueType.R_string, 2)
        tableReceive.ToReceiveImage(3)
        tableReceive.ToReceive(ColumnValueType.R_time, 4)
        tableReceive.ToReceive(ColumnValueType.R_time, 5)
        tableReceive.ToReceive(ColumnValueType.R_int, 6)
        tableReceive.ToReceive(ColumnValueType.R_int, 7)
        tableReceive.ToReceive(ColumnValueType.R_int, 8)
        tableReceive.ToReceive(ColumnValueType.R_int, 9)
        tableReceive.ToReceive(ColumnValueType.R_int, 10)
        tableReceive.ToReceive(ColumnValueType.R_int, 11)
        tableReceive.ToReceive(ColumnValueType.R_string, 12)
        tableReceive.ToReceiveActiveFlag()
        return tableReceive
    }

    /**
     * Each image table has its own prefix, so section images (Survey_S_) cannot share a file name
     * with survey images in the common folder even when their leading key values match.
     */
    private fun getSurveySectionsTable(): TableReceive {
        val tableReceive = ImageTableReceive("DS_Survey_Sections", "Survey_S_")
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "OwnerDistId")
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "SurveyID")
        tableReceive.ToReceive(ColumnValueType.R_int, 2, "SectionID")
        tableReceive.ToReceive(ColumnValueType.R_string, 3)
        tableReceive.ToReceiveImage(4)
        tableReceive.ToReceive(ColumnValueType.R_int, 5)
        tableReceive.ToReceive(ColumnValueType.R_string, 6)
        tableReceive.ToReceiveActiveFlag()
        return tableReceive
    }

    /**
     * The key is OwnerDistId, SurveyID, SectionID and QuestionID, so question image names carry
     * four numbers after "Survey_SQ_".
     */
    private fun getSurveyQuestionsTable(): TableReceive {
        val tableReceive = ImageTableReceive("DS_Survey_Questions", "Survey_SQ_")
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "OwnerDistId")
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "SurveyID")
        tableReceive.ToReceive(ColumnValueType.R_int, 2, "SectionID")
        tableReceive.ToReceive(ColumnValueType.R_int, 3, "QuestionID")
        tableReceive.ToReceive(ColumnValueType.R_string, 4)
        tableReceive.ToReceiveImage(5)
        tableReceive.ToReceive(ColumnValueType.R_int, 6)
        tableReceive.ToReceive(ColumnValueType.R_int, 7)
        tableReceive.ToReceive(ColumnValueType.R_double, 8)
        tableReceive.ToReceive(ColumnValueType.R_double, 9)
        tableReceive.ToReceive(ColumnValueType.R_int, 10)
        tableReceive.ToReceive(ColumnValueType.R_int, 11)
        tableReceive.ToReceive(ColumnValueType.R_int, 12)
        tableReceive.ToReceive(ColumnValueType.R_int, 13)
        tableReceive.ToReceive(ColumnValueType.R_string, 14)
        tableReceive.ToReceiveActiveFlag()
        return tableReceive
    }

    /**
     * Five key columns, including AnswerID, give each answer image its own name under
     * "Survey_SQA_".
     */
    private fun getSurveyQuestionAnswersTable(): TableReceive {
        val tableReceive = ImageTableReceive("DS_Survey_Question_Answers", "Survey_SQA_")
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "OwnerDistId")
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "SurveyID")
        tableReceive.ToReceive(ColumnValueType.R_int, 2, "SectionID")
        tableReceive.ToReceive(ColumnValueType.R_int, 3, "QuestionID")
        tableReceive.ToReceive(ColumnValueType.R_int, 4, "AnswerID")
        tableReceive.ToReceive(ColumnValueType.R_string, 5)
        tableReceive.ToReceiveImage(6)
        tableReceive.ToReceive(ColumnValueType.R_int, 7)
        tableReceive.ToReceive(ColumnValueType.R_string, 8)
        tableReceive.ToReceiveActiveFlag()
        return tableReceive
    }

    /**
     * Rules carry no image, so a plain TableReceive is enough.
     */
    private fun getSurveyRulesTable(): TableReceive {
        val tableReceive = TableReceive("DS_Survey_Rules")
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "OwnerDistId")
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "SurveyID")
        tableReceive.ToReceive(ColumnValueType.R_int, 2, "SurveyRuleID")
        tableReceive.ToReceive(ColumnValueType.R_int, 3)
        tableReceive.ToReceive(ColumnValueType.R_int, 4)
        tableReceive.ToReceive(ColumnValueType.R_string, 5)
        tableReceive.ToReceive(ColumnValueType.R_int, 6)
        tableReceive.ToReceiveActiveFlag()
        return tableReceive
    }

    override fun noTransactionReceive(
        stream: DataInputStream,
        db: SQLiteDatabase,
        insertData: Boolean,
    ): Boolean {
        // Same sequencing as the table loop in SurveyResultsReceive: the first table uses this
        // receiver's count, and later counts are read from the stream between tables.
        var rowsCount = rowsCount
        var result = insertData

        // process surveys tables data
        val count = recordTypes.size
        for (i in 0 until count) {
            val record = recordTypes[i]

            // initialize table from count of records got from main table
            record.SetDataCount(rowsCount, isFullReceive || record.isFullReceive)

            // receive record - insertData is "OK" state from previous record types
            val ok = record.noTransactionReceive(stream, db, result )
            if (!ok) {
                // After a failure, false is passed as insertData to every later table.
                result = false
            }

            // read rows count for next record type
            if (this.rowsCount > 0 && (i < recordTypes.size - 1)) {
                rowsCount = Types.getInt(stream)
            }
        }
        return result
    }

    /**
     * Table receive whose image column is stored as a file.
     */
    private class ImageTableReceive(tableName: String, private val imagePrefix: String) : TableReceive(tableName) {
        /**
         * Relative folder; each use goes through PathManager.getFullPath.
         */
        private val basePath = PathManager.getLocalSurveysPath()
        /**
         * Stays -1 until ToReceiveImage runs. OnReceiveRow indexes receivedValues with it, so
         * every ImageTableReceive must register an image column.
         */
        private var imageIndex = -1

        /**
         * Records which column holds the image. OnReceiveRow reads the bytes from receivedValues
         * at this index and writes the file name back to the same index.
         */
        fun ToReceiveImage(columnIndex: Int) {
            ToWrite(columnIndex, "")
            ToIgnore(ColumnValueType.R_blob)
            imageIndex = columnIndex
        }

        /**
         * Unlike a filtered delete, this removes the files named in every row of the table; rows
         * with a null Image are skipped.
         */
        override fun OnFullReceive(db: SQLiteDatabase) {
            // 1. delete spare image files
            var cursor: Cursor? = null
            try {
                // The column name is fixed as Image for all four image tables.
                val selection = "SELECT $IMAGE_COLUMN FROM $tableName"
                cursor = DbHelper.query(db, selection)
                if (cursor.moveToFirst()) {
                    do {
                        if (!cursor.isNull(0)) FileUtils2.deleteFileIfExists(
                            PathManager.getFullPath(
                                cursor
                                    .getString(0)
                            )
                        )
                    } while (cursor.moveToNext())
                }
            } finally {
                cursor?.close()
            }

            // 2. default full receive processing
            super.OnFullReceive(db)
        }

        override fun OnReceiveRow(isActive: Boolean, receivedValues: ArrayList<Any>): Boolean {
            // The braces are literal, so a tag reads like "{DS_Survey}Receive".
            val tag = "{$tableName}Receive"
            // file name: {basePath}/{imagePrefix}{key values joined by "_"}.webp

            // #1 construct file name
            val fullKeyId = getKeyFieldIndexes()
                .map { index -> getValue(index) as Int }
                .joinToString("_")
            // For DS_Survey_Sections with key values 5, 12 and 3, this gives
            // <basePath>/Survey_S_5_12_3.webp, joined in the order getKeyFieldIndexes returns the
            // keys.
            var fileName = java.lang.String.format("%s%s%s%s.webp", basePath, File.separator,
                imagePrefix, fullKeyId)

            // #2 this record is not active now (deleted during data sync), just delete image and skip the rest
            if (!isActive) {
                // The name comes from the key values, not from a stored path, so it matches only
                // files written by this naming scheme.
                FileUtils2.deleteFileIfExists(PathManager.getFullPath(fileName))
                return true
            }
            // #3 check target location for image
            try {
                val dir = File(PathManager.getFullPath(basePath))
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                if (!dir.exists()) {
                    Logger.error(tag, "Cannot open or create folder on SD-card: %s", dir.toString())
                    return false
                }
                // #4 retrieve binary content from incoming data
                val o = receivedValues[imageIndex] as ByteArray?
                val index = imageIndex
                // Null or empty image bytes store an empty string as the path, and no file is
                // written for this key.
                if (o == null || o.isEmpty()) {
                    fileName = ""
                } else {
                    Logger.info(tag, "Saving file - %s", fileName)
                    var writer: BufferedOutputStream? = null
                    try {
                        // FileOutputStream without append overwrites any existing image for the
                        // same key.
                        writer = BufferedOutputStream(
                            FileOutputStream(
                                PathManager.getFullPath(fileName))
                        )
                        writer.write(o)
                    } finally {
                        writer?.close()
                    }
                }
                // The row then stores the relative name, or an empty string, instead of the bytes.
                setValue(index, fileName) // Replace image blob with file name in database
            } catch (e: Exception) {
                // The failure message names the joined key values, and the row is rejected.
                val message = String.format("Saving failed: Id - %s", fullKeyId)
                Logger.error(tag, message, e)
                return false
            }
            return true
        }

        companion object {
            private const val IMAGE_COLUMN = "Image"
        }
    }

    companion object {
        @JvmStatic
        fun getSurveyAvailableTable(): TableReceive {
            // A receiver for survey availability. The visit date is part of its key along with
            // owner, survey and fid.
            val table = TableReceive("DS_Survey_Available")
            // Marked full and force-rewrite, so each sync treats this table as a complete
            // replacement.
            table.isFullReceive = true
            table.setForceRewrite()
            table.ToReceive(ColumnValueType.R_int, 0, "OwnerDistId")
            table.ToReceive(ColumnValueType.R_int, 1, "SurveyID")
            table.ToReceive(ColumnValueType.R_key_date, 2, "VisitDate")
            table.ToReceive(ColumnValueType.R_int, 3, "fid")
            table.ToReceive(ColumnValueType.R_int, 4)
            return table
        }
    }
}
