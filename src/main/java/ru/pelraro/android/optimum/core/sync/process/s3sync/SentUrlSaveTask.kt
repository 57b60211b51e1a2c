/*
 * A coroutine body that records one finished upload: a single UPDATE stores the returned URL and
 * sets State to the process's accepted state. The table and key depend on the file info kind, with
 * documents matched by guid and survey answers by six key fields. Errors are logged under
 * AWSlikeS3 and not rethrown, so a failed save leaves the row as it was while the sync continues.
 */
package ru.pelraro.android.optimum.core.sync.process.s3sync

import kotlinx.coroutines.CoroutineScope

import ru.pelraro.android.optimum.core.log.Logger

/**
 * Stores the uploaded URL and the accepted state for one sent file; file kinds other than document
 * or survey are ignored.
 */
internal class SentUrlSaveTask(
    private val sentFile: AttachmentsToS3SyncProcess.SentFileInfo,
    private val process: AttachmentsToS3SyncProcess
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The value is read into a local, so the is-checks below can smart cast it to the document
        // or survey type.
        val fileInfo = sentFile.fileInfo
        if (fileInfo is CloudClient.DocumentFileInfo) {
            // Document rows are found by guid alone. If no row has that guid, the update changes
            // nothing and raises no error.
            val statement = process.db().compileStatement("UPDATE DS_DocAttachments SET URL = ?, State = ? WHERE Guid = ?")
            // use closes the statement even when binding or execution fails.
            statement.use {
                try {
                    // bindString rejects null, so a null URL would end in the catch below and
                    // nothing would be written.
                    statement.bindString(1, sentFile.url)
                    statement.bindLong(2, process.acceptedState.toLong())
                    // sentFile.fileInfo is the same object as the smart-cast local, so this is the
                    // document's own guid.
                    statement.bindString(3, sentFile.fileInfo.guid)
                    statement.execute()
                    statement.clearBindings()
                } catch (e: Throwable) {
                    // Throwable is caught, so even errors from the database layer become a log
                    // line instead of failing the coroutine.
                    Logger.error("AWSlikeS3", "Error while saving Document URL: ${e.message}")
                }
            }

        } else if (fileInfo is CloudClient.SurveyFileInfo) {

            val info = fileInfo.info
            // Survey attachment rows have no single guid, so all six key columns must match; bind
            // indexes 3 to 8 follow the column order in the WHERE clause.
            val statement = process.db()
                .compileStatement("UPDATE DS_Survey_Question_Results_Attachments SET ResultURL = ?, State = ? " +
                        "WHERE OwnerDistId = ? AND SurResGuid = ? AND SectionNUM = ? AND SectionID = ? AND QuestionID = ? AND ResultID = ? ")
            statement.use {
                try {
                    // With URL and State at indexes 1 and 2, the six key values start at index 3,
                    // one later than in the accepted-only update.
                    statement.bindString(1, sentFile.url)
                    statement.bindLong(2, process.acceptedState.toLong())
                    statement.bindLong(3, info.ownerDistId.toLong())
                    statement.bindString(4, info.surResGuid)
                    statement.bindLong(5, info.sectionNUM.toLong())
                    statement.bindLong(6, info.sectionID.toLong())
                    statement.bindLong(7, info.questionID.toLong())
                    statement.bindLong(8, info.resultID.toLong())
                    statement.execute()
                    statement.clearBindings()
                } catch (e: Throwable) {
                    Logger.error("AWSlikeS3", "Error while saving Survey URL: ${e.message}")
                }
            }

        }
    }
}
