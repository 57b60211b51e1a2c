/*
 * Uploads pending recognition data from the local SQLite database to the sync server, choosing
 * which tables to send from the client database version. Each sender reads its pending rows into
 * one SendBuffer packet and sends it as a single SyncProcess command. Only when the response is
 * DS_RESPONSE_OK does it change local rows: it sets sent rows to State 5, and the attribute and
 * link senders also delete rows flagged 13. Record count and packet size are then reported through
 * MessageSend. A non-empty needed-commands set limits which senders run.
 */
package ru.pelraro.android.optimum.core.recognition.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.SendBuffer;
import ru.pelraro.android.optimum.sync.process.SyncProcess;

public class RecognitionSync {

    private SyncProcess _syncProcess;
    private SQLiteDatabase _db;
    private Integer _dbVersion;
    /**
     * Format pattern used with String.format, taking the number of records sent as its only
     * argument.
     */
    private final String RECORDS_SENT;
    /**
     * Command codes allowed to run; an empty set means no command is skipped (see
     * isIgnoreCommand).
     */
    private HashSet<Integer> _neededCommands;

    public RecognitionSync(
            SyncProcess syncProcess, SQLiteDatabase db, int clientVersion, String recordsSent, HashSet<Integer> neededCommands){
        _syncProcess = syncProcess;
        _db = db;
        _dbVersion = clientVersion;
        RECORDS_SENT=recordsSent;
        _neededCommands = neededCommands;
    }

    /**
     * Silently does nothing when the process, database or version is missing. The version
     * thresholds are minimums, so a client at 184 or above runs all four senders in this order. An
     * IOException from the attribute or link sender leaves this method before the two correction
     * senders run.
     */
    public void sendData() throws IOException {

        if (_syncProcess == null)
            return;

        if (_db == null) {
            return;
        }

        if (_dbVersion == null) {
            return;
        }

        if (_dbVersion >= RecognitionSyncHelper.DB_SERVER_VERSION) {
            sendDocumentsAttachmentsAttributes();
            sendDocsLinks(null);
        }

        if (_dbVersion >= RecognitionSyncHelper.DB_VERSION_181) {
             SendCorrection();
        }

        if (_dbVersion >= 184) {
            sendOSECorrectionPrices();
        }
    }

    /**
     * Sends OSE correction price rows in State 4 as one DS_OSE_CORRECTION_PRICES_SEND packet. On
     * an OK response it moves exactly those rows to State 5.
     */
    private void sendOSECorrectionPrices() throws IOException {

        if (isIgnoreCommand(SyncCommand.DS_OSE_CORRECTION_PRICES_SEND)) {
            return;
        }

        int recCount = 0;
        // Only rows in state 4 are sent; after an OK answer the sent rows move to state 5, so a failed
        // send leaves them at 4 for the next run.
        final Cursor cur = DbHelper.query(_db, "SELECT "
                        + "OwnerDistId, GUID, AutoPosX, AutoPosY, AutoHeight, AutoWidth, "
                        + "AutoPrice, AutoFacePosX, AutoFacePosY, CorrectionId, "
                        + "ManualPosX, ManualPosY, ManualHeight, ManualWidth, ManualPrice, "
                        + "ManualFacePosX, ManualFacePosY, ActiveFlag, rowid "
                        + "FROM DS_OSE_Correction_Prices WHERE State = ?",
                4
        );

        if (cur.moveToFirst()) {
            final IPacket packet = new SendBuffer(cur.getCount());
            final List<Long> rowIds = new ArrayList<>();

            do {
                recCount++;

                // Fields are packed in SELECT column order: columns 6 (AutoPrice) and 14
                // (ManualPrice) go as doubles, GUID as a string, and the rest as ints. The rowid
                // in column 18 is kept locally for the update and is not packed.
                packet.addInt(cur.getInt(0));
                packet.addString(cur.getString(1));
                packet.addInt(cur.getInt(2));
                packet.addInt(cur.getInt(3));
                packet.addInt(cur.getInt(4));
                packet.addInt(cur.getInt(5));
                packet.addDouble(cur.getDouble(6));
                packet.addInt(cur.getInt(7));
                packet.addInt(cur.getInt(8));
                packet.addInt(cur.getInt(9));
                packet.addInt(cur.getInt(10));
                packet.addInt(cur.getInt(11));
                packet.addInt(cur.getInt(12));
                packet.addInt(cur.getInt(13));
                packet.addDouble(cur.getDouble(14));
                packet.addInt(cur.getInt(15));
                packet.addInt(cur.getInt(16));
                packet.addInt(cur.getInt(17));
                rowIds.add(cur.getLong(18));

            } while (cur.moveToNext());

            // The size is read before sending so that it can be reported whatever the outcome.
            final int byteCount = packet.getSize();

            try {
                final Header h = _syncProcess.sendCommand(SyncCommand.DS_OSE_CORRECTION_PRICES_SEND,
                                                          packet);
                // A null header or any other response id leaves the rows at State 4, so they are
                // picked up again on the next run.
                if (h != null && h.getResponseId() == SyncCommand.DS_RESPONSE_OK.code()) {
                    // Updates only the rows read above, so a row reaching state 4 after the
                    // query stays at 4 for the next run.
                    final SQLiteStatement stUpdate = _db.compileStatement(
                            "UPDATE DS_OSE_Correction_Prices SET State = ? WHERE rowid = ? AND State = ?");
                    try {
                        for (Long rowId : rowIds) {
                            // All three parameters are bound again on each pass because
                            // clearBindings below resets them: new State 5, the row's rowid, and
                            // expected State 4.
                            stUpdate.bindLong(1, 5);
                            stUpdate.bindLong(2, rowId);
                            stUpdate.bindLong(3, 4);
                            stUpdate.execute();
                            stUpdate.clearBindings();
                        }
                    } finally {
                        stUpdate.close();
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            // Only reached when at least one row was read, so the count is reported whether or not
            // the server accepted the rows.
            if (recCount > 0) {
                _syncProcess.MessageSend(String.format(RECORDS_SENT, recCount),
                                          SyncCommand.DS_OSE_CORRECTION_PRICES_SEND.code(),
                                          recCount,
                                          byteCount);
            }
        }

        cur.close();
    }

    /**
     * Sends document attachment attributes that are not yet in State 5 or 15 and whose attachment
     * row is in State 5 or 15. The four bound values 5, 15, 5, 15 fill the two NOT IN and the two
     * IN placeholders in that order.
     */
    private void sendDocumentsAttachmentsAttributes() throws IOException {

        if (isIgnoreCommand(SyncCommand.DS_DOCATTACHMENTS_ATTRIBUTES_SEND)) {
            return;
        }

        final StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ");
        sql.append("   daa.OwnerDistId ");
        sql.append("   , daa.GUID ");
        sql.append("   , daa.AttrID ");
        sql.append("   , daa.AttrValueID ");
        sql.append("   , daa.AttrText ");
        sql.append("   , daa.State ");
        sql.append(" FROM DS_DocAttachmentsAttributes daa ");
        sql.append(" INNER JOIN DS_DocAttachments da ON da.GUID = daa.GUID ");
        sql.append(" WHERE daa.State NOT IN (?, ?) AND da.State IN (?, ?) ");

        int recCount = 0;
        Cursor cur = null;
        SQLiteStatement stUpdate = null, stDelete = null;

        try {
            cur = DbHelper.query(
                    _db,
                    sql.toString(),
                    5,
                    15,
                    5,
                    15);

            if (cur.moveToFirst()) {
                final IPacket packet = new SendBuffer(cur.getCount());

                do {
                    final int ownerDistId = cur.getInt(0);
                    final String guid = cur.getString(1);
                    final int attrId = cur.getInt(2);
                    final int state = cur.getInt(5);
                    // State 13 marks a deleted attribute. It is sent with flag 0 and removed
                    // locally after an OK response; any other state is sent with flag 1 and set to
                    // State 5.
                    final boolean isUpdated = (state != 13);
                    recCount++;

                    packet.addInt(ownerDistId);
                    packet.addString(guid);
                    packet.addInt(attrId);
                    packet.addInt(cur.getInt(3));
                    packet.addString(cur.getString(4));
                    packet.addInt(isUpdated ? 1 : 0);
                } while (cur.moveToNext());

                final int byteCount = packet.getSize();
                final Header h = _syncProcess.sendCommand(
                        SyncCommand.DS_DOCATTACHMENTS_ATTRIBUTES_SEND,
                        packet);

                // Local rows change only on an OK response; otherwise they keep their state and
                // are selected again on the next run.
                if (h != null && h.getResponseId() == SyncCommand.DS_RESPONSE_OK.code()) {
                    final String sqlUpd = "UPDATE DS_DocAttachmentsAttributes "
                            + "SET State = ? "
                            + "WHERE OwnerDistId = ? AND GUID = ? AND AttrID = ?";
                    stUpdate = _db.compileStatement(sqlUpd);
                    final String sqlDel = "DELETE FROM DS_DocAttachmentsAttributes "
                            + "WHERE OwnerDistId = ? AND GUID = ? AND AttrID = ?";
                    stDelete = _db.compileStatement(sqlDel);

                    // Walks the same cursor a second time, so the update and delete act on exactly
                    // the rows that were packed. Each row is matched by OwnerDistId, GUID and
                    // AttrID.
                    if (cur.moveToFirst()) {
                        do {
                            final int ownerDistId = cur.getInt(0);
                            final String guid = cur.getString(1);
                            final int attrId = cur.getInt(2);
                            final int state = cur.getInt(5);
                            final boolean isUpdated = (state != 13);

                            if (isUpdated) {
                                stUpdate.bindLong(1, 5);
                                stUpdate.bindLong(2, ownerDistId);
                                stUpdate.bindString(3, guid);
                                stUpdate.bindLong(4, attrId);
                                stUpdate.execute();
                                stUpdate.clearBindings();
                            } else {
                                stDelete.bindLong(1, ownerDistId);
                                stDelete.bindString(2, guid);
                                stDelete.bindLong(3, attrId);
                                stDelete.execute();
                                stDelete.clearBindings();
                            }
                        } while (cur.moveToNext());
                    }

                    // The count is reported only after an OK response here, unlike the two
                    // correction senders, which report it whatever the outcome.
                    if (recCount > 0) {
                        _syncProcess.MessageSend(
                                String.format(RECORDS_SENT, recCount),
                                SyncCommand.DS_DOCATTACHMENTS_ATTRIBUTES_SEND.code(),
                                recCount,
                                byteCount);

                    }
                } else {
                    // The -1 arguments are passed where a record count and a byte count are passed
                    // on success.
                    _syncProcess.LogicError(
                            "Error sending doc-attachment-attr",
                            SyncCommand.DS_DOCATTACHMENTS_ATTRIBUTES_SEND.code(), -1, -1, false);
                    Logger.error(
                            getClass().getSimpleName(),
                            "Error sending DS_DOCATTACHMENTS_ATTRIBUTES_SEND command");
                }
            }
        }
        finally {
            if (cur != null)
                cur.close();

            if (stUpdate != null)
                stUpdate.close();

            if (stDelete != null)
                stDelete.close();
        }
    }

    /**
     * Sends document links whose parent and child orders both exist and have fState 5, 15, 20 or
     * 21, skipping links already in State 5 or 15. When tableKey is null or empty, links are
     * joined to orders only by MasterFID and document id. Otherwise the owner id is also matched
     * against the ds_orders column named by tableKey. sendData passes null.
     */
    private void sendDocsLinks(String tableKey) throws IOException {


        if (isIgnoreCommand(SyncCommand.DS_DOCSLINKS_SEND)) {
            return;
        }

        Cursor cur = null;
        SQLiteStatement stUpdate = null, stDelete = null;
        final StringBuilder sql = new StringBuilder();
        sql.append(" SELECT  ");
        sql.append("   links.OwnerDistId  ");
        sql.append("   , links.LinkId  ");
        sql.append("   , links.ParentOwnerDistID  ");
        sql.append("   , links.ParentDocID  ");
        sql.append("   , links.ParentMasterFID  ");
        sql.append("   , links.ChildOwnerDistID  ");
        sql.append("   , links.ChildDocID  ");
        sql.append("   , links.ChildMasterFID  ");
        sql.append("   , links.LinkType  ");
        sql.append("   , links.State  ");
        sql.append(" FROM DS_DocsLinks links  ");
        sql.append(" join ds_orders Parents  ");
        sql.append(" on links.ParentMasterFID = Parents.Masterfid  ");
        sql.append(" and links.ParentDocID = Parents.orid ");
            // tableKey is concatenated into the SQL as a column name of ds_orders, not bound as a
            // parameter.
            sql.append(tableKey == null || tableKey.equalsIgnoreCase("") ? "" :
                    " and links.ParentOwnerDistID = Parents. " + tableKey + " ");
        sql.append(" and Parents.fState in (?, ?, ?, ?)  ");
        sql.append(" join ds_orders Child  ");
        sql.append(" on links.ChildMasterFID = Child.Masterfid ");
        sql.append(" and links.ChildDocID = Child.orid ");
            sql.append(tableKey == null || tableKey.equalsIgnoreCase("") ? "" :
                    " and links.ChildOwnerDistID = Child. " + tableKey + " ");
        sql.append(" and Child.fState in (?, ?, ?, ?) ");
        sql.append(" WHERE links.State NOT IN (?, ?) ");


        int recCount = 0;

        try {
            // Twelve values for twelve placeholders, in SQL text order: four for the parent fState
            // list, four for the child fState list, then two for the links.State NOT IN.
            cur = DbHelper.query(
                    _db,
                    sql.toString(),
                    5,
                    15,
                    20,
                    21,
                    5,
                    15,
                    20,
                    21,
                    5,
                    15);

            if (cur.moveToFirst()) {
                final IPacket packet = new SendBuffer(cur.getCount());

                do {
                    final int ownerDistId = cur.getInt(0);
                    final String linkId = cur.getString(1);
                    final int parentOwnerDistId = cur.getInt(2);
                    final int parentDocId = cur.getInt(3);
                    final int parentMasterFid = cur.getInt(4);
                    final int childOwnerDistId = cur.getInt(5);
                    final int childDocId = cur.getInt(6);
                    final int childMasterFid = cur.getInt(7);
                    final int linkType = cur.getInt(8);
                    final int state = cur.getInt(9);
                    // As with attributes, State 13 means deleted: such a link is sent with flag 0
                    // and removed locally after an OK response, while any other link is sent with
                    // flag 1 and set to State 5.
                    final boolean isUpdated = (state != 13);
                    recCount++;

                    packet.addInt(ownerDistId);
                    packet.addString(linkId);
                    packet.addInt(parentOwnerDistId);
                    packet.addInt(parentDocId);
                    packet.addInt(parentMasterFid);
                    packet.addInt(childOwnerDistId);
                    packet.addInt(childDocId);
                    packet.addInt(childMasterFid);
                    packet.addInt(linkType);
                    packet.addInt(isUpdated ? 1 : 0);
                } while (cur.moveToNext());

                final int byteCount = packet.getSize();
                final Header h = _syncProcess.sendCommand(
                        SyncCommand.DS_DOCSLINKS_SEND,
                        packet);

                if (h != null && h.getResponseId() == SyncCommand.DS_RESPONSE_OK.code()) {
                    final String sqlUpd = "UPDATE DS_DocsLinks "
                            + "SET State = ? "
                            + "WHERE OwnerDistId = ? AND LinkId = ?";
                    stUpdate = _db.compileStatement(sqlUpd);
                    final String sqlDel = "DELETE FROM DS_DocsLinks "
                            + "WHERE OwnerDistId = ? AND LinkId = ?";
                    stDelete = _db.compileStatement(sqlDel);

                    // The second pass over the cursor updates or deletes each sent link by
                    // OwnerDistId and LinkId.
                    if (cur.moveToFirst()) {
                        do {
                            final int ownerDistId = cur.getInt(0);
                            final String linkId = cur.getString(1);
                            final int state = cur.getInt(9);
                            final boolean isUpdated = (state != 13);

                            if (isUpdated) {
                                stUpdate.bindLong(1, 5);
                                stUpdate.bindLong(2, ownerDistId);
                                stUpdate.bindString(3, linkId);
                                stUpdate.execute();
                                stUpdate.clearBindings();
                            } else {
                                stDelete.bindLong(1, ownerDistId);
                                stDelete.bindString(2, linkId);
                                stDelete.execute();
                                stDelete.clearBindings();
                            }
                        } while (cur.moveToNext());
                    }

                    if (recCount > 0) {
                        _syncProcess.MessageSend(
                                String.format(RECORDS_SENT, recCount),
                                SyncCommand.DS_DOCSLINKS_SEND.code(),
                                recCount,
                                byteCount);
                    }
                } else {
                    // On failure nothing local changes, so the same links are selected again on
                    // the next run.
                    _syncProcess.LogicError("Error sending docs-links",
                            SyncCommand.DS_DOCSLINKS_SEND.code(), -1, -1, false);
                    Logger.error(getClass().getSimpleName(), "Error sending DS_DOCSLINKS_SEND command");
                }
            }
        }
        finally {
            if (cur != null)
                cur.close();

            if (stUpdate != null)
                stUpdate.close();

            if (stDelete != null)
                stDelete.close();
        }
    }

    /**
     * Sends OSE correction rows in State 4 as one DS_OSE_CORRECTION_SEND packet. It does not
     * declare IOException because exceptions from the send are caught inside.
     */
    private void SendCorrection(){

        if (isIgnoreCommand(SyncCommand.DS_OSE_CORRECTION_SEND))
            return;

        final Cursor cursor = DbHelper.query(_db,
                "SELECT OwnerDistID, GUID, " +
                        "AutoPosX, AutoPosY, AutoHeight, AutoWidth, AutoIid, " +
                        "ManualPosX, ManualPosY, ManualHeight, ManualWidth, ManualIid, " +
                        "CorrectionId, ActiveFlag, " +
                        "AutoPricePosX, AutoPricePosY, ManualPricePosX, ManualPricePosY " +
                        "FROM DS_OSE_Correction WHERE State = ?",
                4);

        int recCount = 0;
        if (cursor.moveToFirst()) {
            final IPacket packet = new SendBuffer(cursor.getCount());
            do {
                recCount++;

                packet.addInt(cursor.getInt(0));
                packet.addString(cursor.getString(1));
                packet.addInt(cursor.getInt(2));
                packet.addInt(cursor.getInt(3));
                packet.addInt(cursor.getInt(4));
                packet.addInt(cursor.getInt(5));
                packet.addInt(cursor.getInt(6));
                packet.addInt(cursor.getInt(7));
                packet.addInt(cursor.getInt(8));
                packet.addInt(cursor.getInt(9));
                packet.addInt(cursor.getInt(10));
                packet.addInt(cursor.getInt(11));
                packet.addInt(cursor.getInt(12));
                packet.addInt(cursor.getInt(13));

                // The price positions are always selected but packed only from client version 192.
                // A row is GUID plus 13 ints below 192, and GUID plus 17 ints at 192 or above.
                if (_dbVersion >= 192) {
                    packet.addInt(cursor.getInt(14));
                    packet.addInt(cursor.getInt(15));
                    packet.addInt(cursor.getInt(16));
                    packet.addInt(cursor.getInt(17));
                }

            } while (cursor.moveToNext());

            final int byteCount = packet.getSize();

            try {
                final Header h = _syncProcess.sendCommand(SyncCommand.DS_OSE_CORRECTION_SEND, packet);
                if (h != null && h.getResponseId() == SyncCommand.DS_RESPONSE_OK.code()) {
                    // The update is keyed on state alone, not on the rows read above. Every row in
                    // State 4 at this moment becomes State 5, including any that reached State 4
                    // after the SELECT.
                    DbHelper.execSQL(_db,
                                     "UPDATE DS_OSE_Correction SET State = ? WHERE State = ?",
                                     5, 4);
                }

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            if (recCount > 0) {
                _syncProcess.MessageSend(String.format(RECORDS_SENT, recCount),
                                         SyncCommand.DS_OSE_CORRECTION_SEND.code(), recCount,
                                         byteCount);
            }
        }

        // The cursor is closed only after the send and the report.
        cursor.close();
    }

    /**
     * Returns true when the set is non-empty and lacks the command's code. For example, with a set
     * holding only the DS_DOCSLINKS_SEND code, the other three senders return early. With an empty
     * set, none of them do.
     */
    private boolean isIgnoreCommand(SyncCommand command) {
        if (_neededCommands.isEmpty()) {
            return false;
        }

        return !_neededCommands.contains(command.code());
    }
}
