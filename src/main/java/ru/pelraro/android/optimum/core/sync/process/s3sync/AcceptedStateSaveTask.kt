/*
 * A coroutine body that writes the process's accepted state into the row of one attachment,
 * choosing the table by the kind of file info. Documents are matched by guid in DS_DocAttachments,
 * and survey attachments by their six key fields in DS_Survey_Question_Results_Attachments. Each
 * statement is compiled from the process database and closed by use. Any failure while binding or
 * executing is logged and swallowed, so the caller never sees it.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

import kotlinx.coroutines.CoroutineScope

import ru.pelraro.android.optimum.core.log.Logger

/**
 * Marks one file as accepted without storing a URL; file kinds other than document or survey are
 * left unchanged.
 */
internal class AcceptedStateSaveTask(
    private val fileInfo: CloudClient.FileInfo,
    private val process: AttachmentsToS3SyncProcess
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The local copy lets the is-checks smart cast, which a property read would not allow.
        val fileInfo = fileInfo
        if (fileInfo is CloudClient.DocumentFileInfo) {
            // Only State changes here; the URL column keeps whatever it held.
            val statement = process.db().compileStatement("UPDATE DS_DocAttachments SET State = ? WHERE Guid = ?")
            statement.use {
                try {
                    // The accepted state is widened to Long because bindLong is the only integer
                    // binder.
                    statement.bindLong(1, process.acceptedState.toLong())
                    statement.bindString(2, fileInfo.guid)
                    statement.execute()
                    // Bindings are cleared after execute, so no stale values stay on the statement
                    // before use closes it.
                    statement.clearBindings()
                } catch (e: Throwable) {
                    // Catching Throwable turns even database-layer errors into a log line, so the
                    // coroutine completes normally and the row keeps its old state.
                    Logger.error("AWSlikeS3", "Error while saving URL: ${e.message}")
                }
            }
        } else if (fileInfo is CloudClient.SurveyFileInfo) {
            // Same six-column key as the URL update, here bound at indexes 2 to 7 because State
            // takes index 1.
            val statement = process.db().compileStatement("UPDATE DS_Survey_Question_Results_Attachments SET State = ? "
                    + "WHERE OwnerDistId = ? AND SurResGuid = ? AND SectionNUM = ? AND SectionID = ? AND QuestionID = ? AND ResultID = ? ")
            statement.use {
                try {
                    // The key fields are read once from the survey info; the numeric ones are
                    // widened for bindLong, and surResGuid is bound as text.
                    val info = fileInfo.info
                    statement.bindLong(1, process.acceptedState.toLong())
                    statement.bindLong(2, info.ownerDistId.toLong())
                    statement.bindString(3, info.surResGuid)
                    statement.bindLong(4, info.sectionNUM.toLong())
                    statement.bindLong(5, info.sectionID.toLong())
                    statement.bindLong(6, info.questionID.toLong())
                    statement.bindLong(7, info.resultID.toLong())
                    statement.execute()
                    statement.clearBindings()
                } catch (e: Throwable) {
                    Logger.error("AWSlikeS3", "Error while saving URL: ${e.message}")
                }
            }
        }
    }
}
