package ru.pelraro.android.optimum.core.sync.process;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import java.io.IOException;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.util.FileUtils2;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.util.AttachmentsUtil;
import ru.pelraro.android.optimum.sync.R;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.SendBuffer;
import ru.pelraro.android.optimum.common.log.Logger;

/**
 * Uploads pending local sync data: discount usage, action log entries, and document attachments,
 * with or without file content, one command per kind.
 */
public class MainSyncProcess extends BaseSyncProcess {

    /**
     * Send Discounts usage info
     */
    private void sendDiscountUsed() throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_DISCOUNTUSED_SEND)) {
            return;
        }

        final String SENDING_FILTER
                = "SELECT SrID, DictID, ID, MasterFID, OrID, OrDate, Mfid, Value"
                + " FROM DS_DiscountUsed"
                + " WHERE fState NOT IN (?, ?)";

        final String UPDATING_FILTER =
                "UPDATE DS_DiscountUsed"
                + " SET fState = ?"
                + " WHERE fState NOT IN (?, ?)";

        Cursor c = null;
        try {
            // States 5 and 15 are excluded, so rows already in either state are never resent.
            c = DbHelper.query(db(), SENDING_FILTER, 5, 15);

            if (c.moveToFirst()) {
                int     rows = c.getCount();
                IPacket pack = new SendBuffer(rows);
                do {
                    pack.addInt(c.getInt(0));
                    pack.addInt(c.getInt(1));
                    pack.addInt(c.getInt(2));
                    pack.addInt(c.getInt(3));
                    pack.addInt(c.getInt(4));
                    pack.addDate(c.getDouble(5));
                    pack.addInt(c.getInt(6));
                    pack.addDouble(c.getDouble(7));
                } while (c.moveToNext());

                // The whole result set goes in a single packet; on success every row still outside
                // states 5 and 15 is set to 5, not just the rows sent, so rows inserted between
                // the select and the update are marked without being sent.
                Header resp = sendCommand(SyncCommand.DS_DISCOUNTUSED_SEND, pack);

                // Unlike the other senders, any non-null response counts as success here; the
                // response id is not checked against DS_RESPONSE_OK.
                if (resp != null) {
                    // Parameter order is the new state (5) first, then the two excluded states (5,
                    // 15), matching the placeholders in UPDATING_FILTER.
                    DbHelper.execSQL(db(), UPDATING_FILTER, 5, 5, 15);
                    MessageSend(getContext().getString(R.string.msg_sync_n_records_sent, rows), resp.getResponseId(), rows, pack.getByteCount());
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Send action log data
     */
    private void sendActionLog() throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_LOG_SEND)) {
            return;
        }

        // The comment is cut to its first 255 characters before packing, so longer comments reach
        // the server truncated.
        Cursor c = DbHelper.query(db(),
                "SELECT LogDate, ActionTypeID, ActionID, ObjectID, substr(Comment, 1, 255)"
                        + " FROM DS_ActionLog"
                        + " WHERE State <> ?",
                5);

        // The cursor is closed only after this block; an exception from packing or sending leaves
        // it open, since there is no finally here.
        if (c.moveToFirst()) {
            int rows = c.getCount();
            IPacket pack = new SendBuffer(rows);
            do {
                pack.addDate(c.getDouble(0));
                pack.addInt(c.getInt(1));
                pack.addInt(c.getInt(2));
                pack.addInt(c.getInt(3));
                pack.addString(c.getString(4));
            } while (c.moveToNext());

            Header resp = sendCommand(SyncCommand.DS_LOG_SEND, pack);
            if (resp != null && SyncCommand.DS_RESPONSE_OK.equals(resp.getResponseId())) {
                // Marks every row not yet in state 5, including rows added after the select, so
                // those are never sent.
                DbHelper.execSQL(db(), "UPDATE DS_ActionLog SET State = ? WHERE State <> ?",
                        5, 5);

                MessageSend(getContext().getString(R.string.msg_sync_n_records_sent, rows),
                        resp.getResponseId(), rows, pack.getByteCount());
            }
        }

        c.close();
    }

    /**
     * Sends attachments one packet per row, each packet holding the file content; version selects
     * which trailing fields the packet carries.
     */
    private void sendDocumentsAttachments(int version) throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_DOCATTACHMENTS_SEND)) {
            return;
        }

        // The state that counts as "not yet sent" depends on the upload mode: 7 when attachments
        // go through S3, otherwise 2.
        final int NOT_SEND_STATE = AttachmentsUtil.isUsingS3ForAttachmentsFileUpload() ? 7 : 2;

        // Only rows without a URL are read; rows with a URL are handled by
        // sendDocumentsAttachmentsWithoutFiles. The LEFT JOIN keeps attachments with no matching
        // order, where o.fState is NULL.
        String sendQuery =
                "SELECT a.MasterFID, a.DocID, a.FileID, a.FileName, a.FileDate, a.State, a.AttrID, a.OwnerDistId, a.GUID"
                + " FROM DS_DocAttachments a"
                + " LEFT JOIN DS_Orders o ON a.DocID = o.OrID AND a.MasterFid = o.MasterFid AND a.OwnerDistID = o.OwnerDistId"
                + " WHERE a.State IN (?, ?, ?, ?, ?) AND a.URL IS NULL"
                + " AND (o.fState IS NULL OR o.fState IN (?, ?, ?, ?)) ";

        String updateFileStateQuery = "UPDATE DS_DocAttachments"
                            + " SET State = ?"
                            + " WHERE MasterFID = ? AND DocID = ? AND FileID = ? and AttrID = ?";

        String deleteFilesQuery = "DELETE FROM DS_DocAttachments"
                            + " WHERE MasterFID = ? AND DocID = ? AND FileID = ? AND AttrID = ?";

        Cursor c = null;
        SQLiteStatement updateFileState = null;
        SQLiteStatement deleteFileStatement = null;

        try {
            // The first five values fill a.State IN (...), the last four fill o.fState IN (...);
            // the order must match the query.
            c = DbHelper.query(db(), sendQuery,
                    7,
                    13,
                    22,
                    19,
                    NOT_SEND_STATE,
                    5,
                    15,
                    14,
                    21);

            if (c.moveToFirst()) {
                int bytes = 0;
                int count = 0;
                // Statements are compiled once and reused for every row; each use ends with
                // clearBindings so no value carries over to the next row.
                updateFileState = db().compileStatement(updateFileStateQuery);
                deleteFileStatement = db().compileStatement(deleteFilesQuery);

                do {
                    // state 13 rows carry no file content
                    boolean isJpeg = c.getInt(5) != 13;
                    // For state 13 the path is only the storage directory and no file is read; it
                    // is still used in the log lines and in the delete after a successful send.
                    String fileName = isJpeg ?
                            PathManager.getFullPath(c.getString(3)) :
                            PathManager.getExternalStorageDirectory();

                    StringBuilder errorMessage = new StringBuilder();
                    byte[] fileBytes;
                    if (isJpeg) {
                        fileBytes = FileUtils.readFile(fileName, errorMessage);
                        // A missing or unreadable file is reported and logged, but the row is
                        // still offered with an empty blob, provided canSendFile accepts size 0.
                        if (fileBytes.length == 0) {
                            SynchronizationService.notifyInternalEvent(getContext(),
                                    SynchronizationService.InternalEventType.FileNotFound,
                                    fileName);

                            Logger.warn("SYNC", "File does not exist. Path %s", fileName);
                            LogicError(errorMessage.toString(),
                                    SyncCommand.DS_DOCATTACHMENTS_SEND.code(), -1, -1, false);
                            fileBytes = new byte[0];
                        }
                    } else {
                        fileBytes = new byte[0];
                    }

                    int fileSize = fileBytes.length;
                    // Rows refused by canSendFile stay in their current state and are picked up
                    // again on the next sync.
                    if (canSendFile(fileSize)) {
                        int masterId = c.getInt(0);
                        int orderId = c.getInt(1);
                        int fileId = c.getInt(2);
                        int attrId = c.getInt(6);
                        // The name sent to the server is built from ids plus the current time, for
                        // example 3_120_7_1700000000000.jpg; the local file name is not sent.
                        String originalName = String.format("%d_%d_%d_%d.jpg",
                                masterId,
                                orderId,
                                fileId,
                                System.currentTimeMillis());

                        IPacket packet = new SendBuffer(1);
                        packet.addInt(masterId);
                        packet.addInt(orderId);
                        packet.addInt(fileId);
                        packet.addString(originalName);
                        packet.addBlob(fileBytes);
                        packet.addBoolean(isJpeg);
                        packet.addDate(c.getDouble(4));
                        packet.addInt(attrId);

                        // Protocol 178 and later adds OwnerDistId, and 180 and later also adds
                        // GUID; older servers expect the packet to end after attrId.
                        if (version >= 178) packet.addInt(c.getInt(7));
                        if (version >= 180) packet.addString(c.getString(8));

                        // Bytes are counted before sending, so the total includes packets that
                        // failed.
                        bytes += packet.getByteCount();

                        Header resp = sendCommand(SyncCommand.DS_DOCATTACHMENTS_SEND, packet);
                        if (resp != null && SyncCommand.DS_RESPONSE_OK.equals(resp.getResponseId())) {
                            // A state 13 row is deleted from the table after a successful send,
                            // and the directory path is passed to deleteFileIfExists; other rows
                            // are marked state 5.
                            if (!isJpeg) {
                                deleteFileStatement.bindLong(1, masterId);
                                deleteFileStatement.bindLong(2, orderId);
                                deleteFileStatement.bindLong(3, fileId);
                                deleteFileStatement.bindLong(4, attrId);
                                deleteFileStatement.execute();
                                deleteFileStatement.clearBindings();

                                Logger.info("SYNC", "Delete file associated with: masterFID=%d docID=%d fileID=%d attrID= %d",
                                        masterId, orderId, fileId, attrId);
                                FileUtils2.deleteFileIfExists(fileName);
                            } else {
                                updateFileState.bindLong(1, 5L);
                                updateFileState.bindLong(2, masterId);
                                updateFileState.bindLong(3, orderId);
                                updateFileState.bindLong(4, fileId);
                                updateFileState.bindLong(5, attrId);
                                updateFileState.execute();
                                updateFileState.clearBindings();
                            }

                            ++count;
                        } else {
                            LogicError("Error sending doc-attachment",
                                    SyncCommand.DS_DOCATTACHMENTS_SEND.code(), -1, -1, false);
                            Logger.error("SYNC", "Error sending DS_DOCATTACHMENTS_SEND command");
                        }
                    } else {
                        Logger.info("SYNC", "File sending is disabled for such file size. Path %s", fileName);
                        LogicError(String.format("File sending is disabled: %s", fileName),
                                SyncCommand.DS_DOCATTACHMENTS_SEND.code(), -1, -1, false);
                    }
                } while (c.moveToNext());

                // The summary message is sent only when at least one attachment was accepted, and
                // it reports DS_RESPONSE_OK rather than a server response id.
                if (count > 0) {
                    MessageSend(getContext().getString(R.string.msg_sync_n_records_sent, count),
                            SyncCommand.DS_RESPONSE_OK.code(), count, bytes);
                }
            }
        } finally {
            // Everything opened in the try is closed here, even when sending throws.
            if (c != null) {
                c.close();
            }

            if (updateFileState != null) {
                updateFileState.close();
            }

            if (deleteFileStatement != null) {
                deleteFileStatement.close();
            }
        }
    }

    /**
     * Sends attachment metadata with its URL instead of file content, one packet per row, always
     * with OwnerDistId, GUID and URL, whatever the protocol version.
     */
    private void sendDocumentsAttachmentsWithoutFiles() throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_DOCATTACHMENTS_WITHOUT_FILES_SEND)) {
            return;
        }

        // Unlike sendDocumentsAttachments, only four send states are accepted (no NOT_SEND_STATE)
        // and only rows that have a URL are read.
        String sendQuery =
                "SELECT a.MasterFID, a.DocID, a.FileID, a.FileName, a.FileDate, a.State, a.AttrID, a.OwnerDistId, a.GUID, a.URL"
                        + " FROM DS_DocAttachments a"
                        + " LEFT JOIN DS_Orders o ON a.DocID = o.OrID AND a.MasterFid = o.MasterFid AND a.OwnerDistID = o.OwnerDistId"
                        + " WHERE a.State IN (?, ?, ?, ?) AND a.URL IS NOT NULL"
                        + " AND(o.fState IS NULL OR o.fState IN (?, ?, ?, ?)) ";


        String updateFileStateQuery = "UPDATE DS_DocAttachments"
                + " SET State = ?"
                + " WHERE MasterFID = ? AND DocID = ? AND FileID = ? and AttrID = ?";

        String deleteFilesQuery = "DELETE FROM DS_DocAttachments"
                + " WHERE MasterFID = ? AND DocID = ? AND FileID = ? AND AttrID = ?";

        Cursor c = null;
        SQLiteStatement updateFileState = null;
        SQLiteStatement deleteFileStatement = null;

        try {
            c = DbHelper.query(db(), sendQuery,
                    7,
                    13,
                    22,
                    19,
                    5,
                    15,
                    14,
                    21);

            if (c.moveToFirst()) {
                int bytes = 0;
                int count = 0;
                updateFileState = db().compileStatement(updateFileStateQuery);
                deleteFileStatement = db().compileStatement(deleteFilesQuery);

                do {
                    // State 13 decides between deleting the row and marking it state 5 after a
                    // successful send.
                    boolean isJpeg = c.getInt(5) != 13;

                    int masterId = c.getInt(0);
                    int orderId = c.getInt(1);
                    int fileId = c.getInt(2);
                    // No file is read here; the path is used only when a state 13 row's local file
                    // is deleted after sending.
                    String fileName = PathManager.getFullPath(c.getString(3));
                    int attrId = c.getInt(6);
                    double fileDate = c.getDouble(4);
                    int ownerDistId = c.getInt(7);
                    String guid = c.getString(8);
                    String url = c.getString(9);

                    String originalName = String.format("%d_%d_%d_%d.jpg",
                            masterId,
                            orderId,
                            fileId,
                            System.currentTimeMillis());

                    IPacket packet = new SendBuffer(1);
                    packet.addInt(masterId);
                    packet.addInt(orderId);
                    packet.addInt(fileId);
                    packet.addString(originalName);
                    packet.addBoolean(isJpeg);
                    packet.addDate(fileDate);
                    packet.addInt(attrId);
                    packet.addInt(ownerDistId);
                    packet.addString(guid);
                    packet.addString(url);


                    bytes += packet.getByteCount();

                    Header resp = sendCommand(SyncCommand.DS_DOCATTACHMENTS_WITHOUT_FILES_SEND, packet);
                    if (resp != null && SyncCommand.DS_RESPONSE_OK.equals(resp.getResponseId())) {
                        if (isJpeg) {
                            updateFileState.bindLong(1, 5L);
                            updateFileState.bindLong(2, masterId);
                            updateFileState.bindLong(3, orderId);
                            updateFileState.bindLong(4, fileId);
                            updateFileState.bindLong(5, attrId);
                            updateFileState.execute();
                            updateFileState.clearBindings();
                        } else {
                            deleteFileStatement.bindLong(1, masterId);
                            deleteFileStatement.bindLong(2, orderId);
                            deleteFileStatement.bindLong(3, fileId);
                            deleteFileStatement.bindLong(4, attrId);
                            deleteFileStatement.execute();
                            deleteFileStatement.clearBindings();

                            Logger.info("SYNC", "Delete file associated with: masterFID=%d docID=%d fileID=%d attrID= %d",
                                    masterId, orderId, fileId, attrId);
                            // The row is already deleted before this file removal, so if the
                            // removal fails the file is left with no row pointing to it.
                            FileUtils2.deleteFileIfExists(fileName);
                        }

                        ++count;
                    } else {
                        LogicError("Error sending doc-attachment with URLs",
                                SyncCommand.DS_DOCATTACHMENTS_WITHOUT_FILES_SEND.code(), -1, -1, false);
                        Logger.error("SYNC", "Error sending DS_DOCATTACHMENTS_WITHOUT_FILES_SEND command");
                    }
                } while (c.moveToNext());

                if (count > 0) {
                    MessageSend(getContext().getString(R.string.msg_sync_n_records_sent, count),
                            SyncCommand.DS_RESPONSE_OK.code(), count, bytes);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }

            if (updateFileState != null) {
                updateFileState.close();
            }

            if (deleteFileStatement != null) {
                deleteFileStatement.close();
            }
        }
    }
}
