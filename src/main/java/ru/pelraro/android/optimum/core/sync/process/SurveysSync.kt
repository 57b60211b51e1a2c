/*
 * Uploads locally stored survey results and survey attachment files through BaseSyncProcess, then
 * marks or removes the rows the server accepted. sendData runs two steps in a fixed order. First,
 * result headers and their question answers are packed into one SendBuffer and sent as a single
 * command. Then each attachment row is sent as its own command. Each step is skipped when
 * neededCommands is non-empty and lacks that step's command code. Row selection rests on the State
 * column: rows in State 7 are sent and moved to 5 on success, and attachments in State 13 are
 * revoked ones that get deleted along with their local file.
 */
package ru.pelraro.android.optimum.core.sync.process

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import java.io.IOException
import ru.pelraro.android.optimum.common.util.FileUtils
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.util.FileUtils2
import ru.pelraro.android.optimum.database.DbHelper
import ru.pelraro.android.optimum.logic.prefs.PathManager
import ru.pelraro.android.optimum.logic.util.AttachmentsUtil
import ru.pelraro.android.optimum.sync.SyncCommand
import ru.pelraro.android.optimum.sync.core.SendBuffer
import ru.pelraro.android.optimum.sync.log.Logger

class SurveysSync(
    private val context: Context,
    private val syncProcess: BaseSyncProcess,
    private val db: SQLiteDatabase,
    private val neededCommands: Set<Int>,
) {
    companion object {
        const val DB_SERVER_VERSION = 232

        private const val TAG = "SurveysSync"
    }

    /**
     * An empty neededCommands set means every command runs; with a set holding only some other
     * code, this returns true and the step is skipped.
     */
    private fun isIgnoreCommand(command: SyncCommand): Boolean =
        neededCommands.isNotEmpty() && !neededCommands.contains(command.code())

    /**
     * Send surveys data to server.
     */
    @Throws(IOException::class)
    fun sendData() {
        sendSurveyResults()
        sendSurveysAttachments()
    }

    private fun sendSurveyResults() {
        if (isIgnoreCommand(SyncCommand.DS_SURVEY_RESULTS_SEND)) return

        // Declared as var because the same variable is later reassigned to the answers query, and
        // the final close acts on whichever cursor it then holds.
        var cursor: Cursor = DbHelper.query(
            db,
            "SELECT " +
                    "OwnerDistId, " +
                    "SurResGuid, " +
                    "MasterFid, " +
                    "Fid, " +
                    "AnswerDate, " +
                    "SurveyOwnerDistId, " +
                    "SurveyID " +
                    "FROM DS_Survey_Results " +
                    "WHERE State = ? ",
            7
        )

        // Only header rows are counted here; this number sizes the buffer and is the count
        // reported to the user, while answer rows are declared separately below.
        val packets = cursor.count

        // With no State-7 headers nothing is sent, and the answers query is never run, since it
        // would only match answers of State-7 headers anyway.
        if (cursor.moveToFirst()) {
            val data = SendBuffer(packets)

            do {
                // Columns are read by position, so each index must follow the SELECT column order,
                // and the order of add calls fixes the layout of each record in the buffer.
                data.addInt(cursor.getInt(0))
                data.addString(cursor.getString(1))
                data.addInt(cursor.getInt(2))
                data.addInt(cursor.getInt(3))
                // AnswerDate is read as a double and handed to addDate rather than read as text or
                // a long.
                data.addDate(cursor.getDouble(4))
                data.addInt(cursor.getInt(5))
                data.addInt(cursor.getInt(6))
            } while (cursor.moveToNext())

            // The header cursor must be closed here, because the variable is overwritten next and
            // the old cursor could not be closed afterwards.
            cursor.close()
            // The join limits answers to those whose parent result is still in State 7, so they
            // match the headers already packed above.
            cursor = DbHelper.query(
                db,
                "SELECT " +
                        "qr.OwnerDistId, " +
                        "qr.SurResGuid, " +
                        "qr.SectionNUM, " +
                        "qr.SectionID, " +
                        "qr.QuestionID, " +
                        "qr.ResultID, " +
                        "qr.AnswerID, " +
                        "qr.ResultText " +
                        "FROM DS_Survey_Question_Results qr " +
                        "INNER JOIN DS_Survey_Results r " +
                        "ON r.OwnerDistId = qr.OwnerDistId AND r.SurResGuid = qr.SurResGuid " +
                        "WHERE r.State = ? ",
                7
            )

            // Called with the answer row count, which may be zero, before any answer is added to
            // the same buffer that holds the headers.
            data.declareRecords(cursor.count)

            if (cursor.moveToFirst()) {
                do {
                    data.addInt(cursor.getInt(0))
                    data.addString(cursor.getString(1))
                    data.addInt(cursor.getInt(2))
                    data.addInt(cursor.getInt(3))
                    data.addInt(cursor.getInt(4))
                    data.addInt(cursor.getInt(5))
                    data.addInt(cursor.getInt(6))
                    data.addString(cursor.getString(7))
                } while (cursor.moveToNext())
            }

            try {
                val response = syncProcess.sendCommand(SyncCommand.DS_SURVEY_RESULTS_SEND, data)
                // A null response or any non-OK id leaves every row in State 7, so the same rows
                // are picked up again on the next sync.
                if (response != null && response.responseId == SyncCommand.DS_RESPONSE_OK.code()) {
                    // A single statement moves all State-7 results to 5; answer rows carry no
                    // state of their own in this query.
                    DbHelper.execSQL(
                        db,
                        "UPDATE DS_Survey_Results SET State = ? WHERE State = ?",
                        5, 7
                    )
                }
            } catch (e: Exception) {
                // Exceptions from sending are only printed, so the rows stay in State 7 and the
                // user message below is still sent.
                e.printStackTrace()
            }

            if (packets > 0) {
                val msg = context.getString(R.string.msg_sync_n_records_sent, packets)

                syncProcess.MessageSend(
                    msg,
                    SyncCommand.DS_RESPONSE_OK.code(), packets, data.byteCount
                )
            }
        }

        // Closes the answers cursor when headers existed, otherwise the original header cursor.
        cursor.close()
    }

    private fun sendSurveysAttachments() {
        if (isIgnoreCommand(SyncCommand.DS_SURVEY_ATTACHMENTS_SEND)) return

        // Without S3 uploads the extra state is 2; with S3 it is 7, so the IN list becomes (7, 13,
        // 7) and only states 7 and 13 are picked.
        val eventsState =
            if (!AttachmentsUtil.isUsingS3ForAttachmentsFileUpload()) 2 else
                7

        val cursor: Cursor = DbHelper.query(
            db,
            "SELECT " +
                    "OwnerDistId, " +
                    "SurResGuid, " +
                    "SectionNUM, " +
                    "SectionID, " +
                    "QuestionID, " +
                    "ResultID, " +
                    "ResultPath, " +
                    "ResultURL, " +
                    "State " +
                    "FROM DS_Survey_Question_Results_Attachments " +
                    "WHERE State IN (?, ?, ?) ",
            7,
            13,
            eventsState
        )

        // Only attachments the server confirmed are counted, whereas byteCount also includes
        // buffers whose send failed.
        var packets: Int
        var byteCount = 0

        try {
            if (cursor.moveToFirst()) {
                // Both statements are compiled once and reused for every row, with their bindings
                // cleared after each run; the nested finally blocks close them before the cursor.
                val update: SQLiteStatement = db.compileStatement(
                    "UPDATE DS_Survey_Question_Results_Attachments " +
                            "SET State = ? " +
                            "WHERE OwnerDistId = ? AND SurResGuid = ? " +
                            "AND SectionNUM = ? AND SectionID = ? " +
                            "AND QuestionID = ? AND ResultID = ? "
                )

                try {
                    val delete: SQLiteStatement = db.compileStatement(
                        "DELETE FROM DS_Survey_Question_Results_Attachments " +
                                "WHERE OwnerDistId = ? AND SurResGuid = ? " +
                                "AND SectionNUM = ? AND SectionID = ? " +
                                "AND QuestionID = ? AND ResultID = ? "
                    )

                    packets = 0
                    try {
                        do {
                            val ownerDistId = cursor.getInt(0)
                            val surResGuid = cursor.getString(1)
                            val surveySectionNum = cursor.getInt(2)
                            val surveySectionId = cursor.getInt(3)
                            val surveyQuestionId = cursor.getInt(4)
                            val surveyQuestionResultId = cursor.getInt(5)
                            val resultPath = cursor.getString(6)
                            val resultUrl = cursor.getString(7)
                            // Revoked attachments are removed locally once the server confirms
                            val isAttachRevoke = cursor.getInt(8) == 13
                            // Revoked rows get the storage root only for log messages; their file
                            // is never read, and deletion below uses resultPath instead.
                            val fullPath = if (isAttachRevoke) {
                                PathManager.getExternalStorageDirectory()
                            } else {
                                PathManager.getFullPath(resultPath)
                            }

                            // A file is read only for non-revoked rows with no URL. A row with a
                            // URL, or a revoked row, sends an empty blob, so its size check is
                            // made with 0.
                            val fileContent = if (!isAttachRevoke && resultUrl.isNullOrEmpty())
                                FileUtils.readFile(fullPath, StringBuilder()).let {
                                    // A missing or empty file is only logged; the row is still
                                    // sent, with an empty blob.
                                    if (it.isEmpty()) {
                                        Logger.warn(TAG, "File does not exist. Path %s", fullPath)
                                    }
                                    it
                                }
                            else byteArrayOf()

                            // A rejected size skips the row without touching its state, so it is
                            // tried again on a later sync.
                            if (!syncProcess.canSendFile(fileContent.size)) {
                                Logger.info(
                                    TAG,
                                    "File sending is disabled for such file size. Path %s", fullPath
                                )
                                val errorMessage = String.format("File sending is disabled: %s", fullPath)
                                syncProcess.LogicError(
                                    errorMessage,
                                    SyncCommand.DS_SURVEY_ATTACHMENTS_SEND.code(),
                                    -1,
                                    -1,
                                    false
                                )
                                // In a do-while, continue jumps to the moveToNext check, so the
                                // loop moves on to the next row.
                                continue
                            }

                            // Each attachment gets its own one-record buffer. Its field order
                            // differs from the results layout: SectionNUM comes before SurResGuid.
                            val data = SendBuffer(1)
                            data.addInt(ownerDistId)
                            data.addInt(surveySectionNum)
                            data.addString(surResGuid)
                            data.addInt(surveySectionId)
                            data.addInt(surveyQuestionId)
                            data.addInt(surveyQuestionResultId)
                            data.addBlob(fileContent)

                            // The URL is added for every row, including those whose content was
                            // read from disk.
                            data.addString(resultUrl)

                            // Added before the response is checked, so failed sends still raise
                            // the reported byte total.
                            byteCount += data.byteCount

                            val response = syncProcess.sendCommand(SyncCommand.DS_SURVEY_ATTACHMENTS_SEND, data)
                            // On failure an error is logged and the row keeps its state; later
                            // rows are still attempted.
                            if (response == null || response.responseId != SyncCommand.DS_RESPONSE_OK.code()) {
                                syncProcess.LogicError(
                                    "Error sending survey attachment",
                                    SyncCommand.DS_SURVEY_ATTACHMENTS_SEND.code(), -1, -1, false
                                )
                                Logger.error(TAG, "Error sending DS_SURVEY_ATTACHMENTS_SEND command")
                                continue
                            }

                            // Accepted uploads move to State 5, while accepted revocations remove
                            // the row entirely.
                            if (!isAttachRevoke) {
                                update.bindLong(1, 5L)
                                update.bindLong(2, ownerDistId.toLong())
                                update.bindString(3, surResGuid)
                                update.bindLong(4, surveySectionNum.toLong())
                                update.bindLong(5, surveySectionId.toLong())
                                update.bindLong(6, surveyQuestionId.toLong())
                                update.bindLong(7, surveyQuestionResultId.toLong())
                                update.execute()
                                update.clearBindings()
                            } else {
                                delete.bindLong(1, ownerDistId.toLong())
                                delete.bindString(2, surResGuid)
                                delete.bindLong(3, surveySectionNum.toLong())
                                delete.bindLong(4, surveySectionId.toLong())
                                delete.bindLong(5, surveyQuestionId.toLong())
                                delete.bindLong(6, surveyQuestionResultId.toLong())
                                delete.execute()
                                delete.clearBindings()
                                Logger.info(
                                    TAG,
                                    "Delete file: ownerDistId=%d surResGuid=%s " +
                                            "sectionNUM=%d sectionID=%d " +
                                            "questionID=%d resultID=%d ",
                                    ownerDistId, surResGuid,
                                    surveySectionNum, surveySectionId,
                                    surveyQuestionId, surveyQuestionResultId
                                )
                                // The file is located from resultPath, not fullPath, because
                                // fullPath holds the storage root for revoked rows.
                                FileUtils2.deleteFileIfExists(PathManager.getFullPath(resultPath))
                            }

                            // Reached only after a confirmed response, so packets counts accepted
                            // rows only.
                            packets++
                        } while (cursor.moveToNext())
                        // If no row was accepted, no success message is sent.
                        if (packets > 0) {
                            val msg = context.getString(R.string.msg_sync_n_records_sent, packets)

                            syncProcess.MessageSend(
                                msg,
                                SyncCommand.DS_RESPONSE_OK.code(), packets, byteCount
                            )
                        }
                    } finally {
                        delete.close()
                    }
                } finally {
                    update.close()
                }
            }
        } finally {
            // Runs even when an exception escapes the loop, so the cursor never outlives this
            // call.
            cursor.close()
        }
    }
}
