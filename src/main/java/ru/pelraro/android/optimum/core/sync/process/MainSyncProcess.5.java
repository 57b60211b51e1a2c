package ru.pelraro.android.optimum.core.sync.process;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.MessageExtTextStorage;
import ru.pelraro.android.optimum.sync.R;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.SendBuffer;
import ru.pelraro.android.optimum.sync.core.Types;
import ru.pelraro.android.optimum.common.log.Logger;

/**
 * Class implemented main sync algorithm for exchanging data with server.
 */

public class MainSyncProcess extends BaseSyncProcess {
    private class RoutePointUpdate {

        int routeId;
        int pointId;
        int updatedRouteId;
        int updatedPointId;
    }

    private void SendRoutes(int version) throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_ROUTES_SEND)) {
            return;
        }

        Logger.info("SYNC", "Routes sending...");
        IPacket packet = new SendBuffer();

        List<Integer> routeIds;
        routeIds = WriteRouteHeaders(packet, version);
        // The header count is the record total so far. If it is zero, no attributes, objects or
        // points are written and nothing is sent.
        int records = routeIds.size();

        if (0 == records) {
            Logger.info("SYNC", "There are no routes to send.");
            return;
        }

        records += WriteRouteAttributes(packet, routeIds, version);
        records += WriteRouteObjects(packet, routeIds, version);
        records += WriteRoutePoints(packet, routeIds, version);
        records += WriteRoutePointsAttributes(packet, routeIds, version);

        Logger.info("SYNC", "Read response");
        Header header = sendCommand(SyncCommand.DS_ROUTES_SEND, packet);
        if (null != header) {
            MessageSend(getContext().getString(
                            R.string.msg_sync_n_records_sent, records),
                    header.getResponseId(), records, packet.getByteCount());
            try {
                db().beginTransaction();
                // The temp_ copies are merged into the main route tables before the states are
                // updated, so the updates below also see the replaced rows.
                if (isNeedRouteClientMatrix()) {
                    DbHelper
                            .execSQL(db(),
                                    "REPLACE INTO DS_RouteHeaders SELECT * FROM temp_DS_RouteHeaders");
                    DbHelper.execSQL(db(),
                            "REPLACE INTO DS_RouteObjects SELECT * FROM temp_DS_RouteObjects");
                    DbHelper.execSQL(db(),
                            "REPLACE INTO DS_RoutePoints SELECT * FROM temp_DS_RoutePoints");
                }

                Logger.info("SYNC", "Update Route States...");
                if (SyncCommand.DS_RESPONSE_OK.equals(header.getResponseId())) {
                    // After an OK response, headers and points in states 4, 7 or 22 become 5.
                    DbHelper.execSQL(db(),
                            "UPDATE DS_RouteHeaders SET State = ? WHERE State IN (?, ?, ?)",
                            5, 4, 7,
                            22);
                    DbHelper.execSQL(db(),
                            "UPDATE DS_RoutePoints SET State = ? WHERE State IN (?, ?, ?)",
                            5, 4, 7,
                            22);
                    // Attributes of points in state 8 are deleted before the points themselves,
                    // because the EXISTS test depends on those point rows still being present.
                    DbHelper.execSQL(
                            db(),
                            "DELETE from DS_RoutePointsAttributes WHERE EXISTS("
                                    + "SELECT * from DS_RoutePoints rp WHERE rp.RouteID = DS_RoutePointsAttributes.RouteID AND "
                                    + "rp.PointID = DS_RoutePointsAttributes.PointID AND rp.State = ?)",
                            8);
                    DbHelper.execSQL(db(),
                            "DELETE from DS_RoutePoints WHERE State = ?",
                            8);
                }
                db().setTransactionSuccessful();
                Logger.info("SYNC", "States updated.");
            } catch (SQLiteException e) {
                Logger.warn("SYNC", "Can't update routes", e);
                // A database failure is reported as a logic error instead of being thrown. The
                // transaction is still ended in finally without being marked successful, so the
                // whole batch of changes rolls back.
                LogicError(
                        data().getContext().getString(
                                R.string.msg_sync_error_route_update),
                        SyncCommand.DS_RESPONSE_OK_WITH_ROWS.code(),
                        header.getCount(), header.getBytes(),
                        header.isRewrite());
            } finally {
                db().endTransaction();
            }
        }

        Logger.info("SYNC", "Routes sent.");
    }

    /**
     * Each item maps an old route and point key to the key assigned by the server.
     */
    private List<RoutePointUpdate> receiveRoutesUpdates(int count)
            throws IOException {
        List<RoutePointUpdate> result = new ArrayList<>(count);

        // This reads exactly count quadruples of ints from the input stream in field order. A
        // count of zero or less reads nothing and returns an empty list.
        while (count-- > 0) {
            RoutePointUpdate item = new RoutePointUpdate();
            item.routeId = Types.getInt(in());
            item.pointId = Types.getInt(in());
            item.updatedRouteId = Types.getInt(in());
            item.updatedPointId = Types.getInt(in());
            result.add(item);
        }

        return result;
    }

    /**
     * Every key is rewritten in all five route tables. If two items share an old key, the later
     * update finds no rows left under that key.
     */
    private void updateRoutesPoints(List<RoutePointUpdate> keys) {

        String[] tableNames = {"DS_RouteHeaders", "DS_RouteAttributes",
                "DS_RouteObjects", "DS_RoutePoints", "DS_RoutePointsAttributes"};

        for (RoutePointUpdate key : keys) {

            // The index range 0..4 covers every entry in tableNames, and indexes 3 and 4 are the
            // tables that also carry PointId, so the array order and the i >= 3 test must change
            // together.
            for (int i = 0; i < 5; ++i) {

                // The last two tables are also keyed by PointId.
                String sql = i >= 3 ?
                        String.format("UPDATE %1$s SET RouteId = ?, PointId = ? WHERE "
                                + "RouteId = ? AND PointId = ?", tableNames[i]) :
                        String.format("UPDATE %1$s SET RouteId = ? WHERE RouteId = ?", tableNames[i]);

                // The parameter order must match the placeholders above: the new values in the SET
                // clause come first, then the old key in the WHERE clause.
                Object[] params = i >= 3 ? new Object[]{key.updatedRouteId, key.updatedPointId,
                        key.routeId, key.pointId} : new Object[]{key.updatedRouteId, key.routeId};

                DbHelper.execSQL(db(), sql, params);
            }
        }
    }

    private boolean SendMessages(int version) throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_MESSAGES_SEND)) {
            return false;
        }

        MessageExtTextStorage textStorage = new MessageExtTextStorage();

        IPacket packet = new SendBuffer();
        Cursor cursor = DbHelper
                .query(db(),
                        "SELECT ID, ClientId, Date, Type, Message, Status, State, MasterFID, IFNULL(MessageDateBegin, -1), IFNULL(MessageDateEnd, -1), MessageExtText "
                                + "FROM DS_Messages WHERE State in (?, ?)",
                        2, 1);
        try {
            int count = cursor.getCount();
            // An empty selection counts as success without contacting the server, so callers treat
            // "nothing to send" the same as "sent".
            if (count <= 0)
                return true;
            // The record count is declared from the cursor before the loop, so every row it
            // reports has to be written.
            packet.declareRecords(count);

            if (cursor.moveToFirst()) {
                do {
                    packet.addInt(cursor.getInt(0));
                    packet.addInt(cursor.getInt(1));
                    packet.addDate(cursor.getDouble(2));
                    packet.addInt(cursor.getInt(3));
                    packet.addString(cursor.getString(4));
                    packet.addInt(cursor.getInt(5));
                    packet.addInt(cursor.getInt(7));

                    // Fields are added only when the server protocol version is high enough, so
                    // older servers receive the shorter record layout they expect.
                    if (version >= 175) {
                        double beginDate = cursor.getDouble(8);
                        // The query maps a missing date to -1, and any non-positive value is sent
                        // as Invalid.AttributeTime.
                        if (beginDate > 0) {
                            packet.addDate(beginDate);
                        } else
                            packet.addDate(Invalid.AttributeTime);

                        double endDate = cursor.getDouble(9);
                        if (endDate > 0) {
                            packet.addDate(endDate);
                        } else
                            packet.addDate(Invalid.AttributeTime);

                    }

                    if(version >= 230) {
                        packet.addString(textStorage.loadMessageText(cursor.getString(10)));
                    }

                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        Header header = sendCommand(SyncCommand.DS_MESSAGES_SEND, packet);
        if (null != header
                && SyncCommand.DS_RESPONSE_OK.equals(header.getResponseId())) {
            // Set state 5 for the messages that were sent
            DbHelper.execSQL(db(), "UPDATE DS_MESSAGES SET State = ? WHERE "
                            + "State in (?, ?)", 5, 2,
                    1);
            return true;
        }
        return false;
    }

    private boolean SendMessageHistory() throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_MESSAGESHISTORY_SEND)) {
            return false;
        }

        IPacket packet = new SendBuffer();

        Cursor cursor = DbHelper
                .query(db(),
                        "SELECT mID, ChangeDate, Comment, Status, fID, MasterFID FROM DS_MESSAGES_HISTORY "
                                + "WHERE fState = ?", 2);
        try {
            int count = cursor.getCount();
            if (count <= 0)
                return true;
            packet.declareRecords(count);

            if (cursor.moveToFirst()) {
                do {
                    packet.addInt(cursor.getInt(0));
                    packet.addDate(cursor.getDouble(1));
                    packet.addString(cursor.getString(2));
                    packet.addInt(cursor.getInt(3));
                    packet.addInt(cursor.getInt(4));
                    packet.addInt(cursor.getInt(5));
                } while (cursor.moveToNext());
            }

        } finally {
            cursor.close();
        }

        Header header = sendCommand(SyncCommand.DS_MESSAGESHISTORY_SEND,
                packet);
        if (null != header
                && SyncCommand.DS_RESPONSE_OK.equals(header.getResponseId())) {
            DbHelper.execSQL(db(),
                    "UPDATE DS_MESSAGES_HISTORY SET fState = ? WHERE fState = ?",
                    5, 2);
            return true;
        }
        return false;
    }

    private boolean SendFacesAttributes(int version) throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_FACES_ATTRIBUTES_SEND)) {
            return false;
        }

        IPacket packet = new SendBuffer();

        Cursor cursor = DbHelper
                .query(db(),
                        "SELECT fID, AttrID, AttrValueID, AttrText, DefaultValue, AttrState, OwnerDistId "
                                + "FROM DS_FacesAttributes WHERE fID > 0 AND attrState NOT IN(?, ?)",
                        5, 15);
        try {
            int count = cursor.getCount();
            if (count <= 0) {
                return true;
            }

            packet.declareRecords(count);

            if (cursor.moveToFirst()) {
                do {
                    packet.addInt(cursor.getInt(0));
                    packet.addInt(cursor.getInt(1));
                    packet.addInt(cursor.getInt(2));
                    packet.addString(cursor.getString(3));
                    packet.addInt(cursor.getInt(4));
                    // Only the flag is sent, not the state itself: 0 when the local state is 8 and
                    // 1 otherwise.
                    packet.addInt(cursor.getInt(5) != 8 ? 1 : 0);
                    if (version >= 178) {
                        packet.addInt(cursor.getInt(6));
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        Header header = sendCommand(
                SyncCommand.DS_FACES_ATTRIBUTES_SEND, packet);
        if (null != header
                && SyncCommand.DS_RESPONSE_OK.equals(header.getResponseId())) {
            DbHelper.execSQL(db(),
                            "UPDATE DS_FacesAttributes SET attrState = ? WHERE fID > 0 "
                                    + "AND attrState NOT IN (?, ?)",
                    5, 15, 5);
            return true;
        }
        return false;
    }

    public void SendClients(int version) throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_CLIENT_SEND)) {
            return;
        }

        String query = "SELECT DS_Faces.fID, DS_Faces.fhID, DS_Faces.fActiveFlag, DS_Faces.fType, DS_Faces.fJPFlag, "
                + "DS_Faces.fName, DS_Faces.fShortName, DS_Faces.fAddress, DS_Faces.fPhone, DS_Faces.fVIP, DS_Faces.fEMail, "
                + "DS_Faces.fComment, DS_Faces_Accounts.fBankName, DS_Faces_Accounts.fBankAccount, DS_Faces_Accounts.fBIK, "
                + "DS_Faces_Accounts.fCorrAccount, DS_Faces_Accounts.fINN, DS_Faces.fState, "
                + " DS_Faces.fJurAddress, DS_Faces_Accounts.fOKPO, DS_Faces_Accounts.fOKONH, DS_Faces.OwnerDistId "
                + "FROM DS_Faces INNER JOIN DS_Faces_Accounts ON DS_Faces.fID = DS_Faces_Accounts.fID "
                + "WHERE DS_Faces.fState = ?";

        Cursor cursor = DbHelper.query(db(), query, 7);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Each client is sent as its own one-record packet, so an id remap returned by
                    // the server applies to just this row before the next one is sent.
                    IPacket packet = new SendBuffer(1);
                    int fid = cursor.getInt(0);
                    packet.addInt(fid);
                    packet.addInt(cursor.getInt(1));
                    packet.addInt(cursor.getInt(2));
                    packet.addInt(cursor.getInt(3));
                    packet.addInt(cursor.getInt(4));
                    packet.addString(cursor.getString(5));
                    packet.addString(cursor.getString(6));
                    packet.addString(cursor.getString(7));
                    packet.addString(cursor.getString(8));
                    packet.addString(cursor.getString(9));
                    // An empty string is sent in this field's position, and the e-mail from column
                    // 10 is sent further down after fState. The field order here has to match what
                    // the server expects.
                    packet.addString("");
                    packet.addString(cursor.getString(11));
                    packet.addString(cursor.getString(12));
                    packet.addString(cursor.getString(13));
                    packet.addString(cursor.getString(14));
                    packet.addString(cursor.getString(15));
                    packet.addString(cursor.getString(16));
                    packet.addInt(cursor.getInt(17));
                    packet.addString(cursor.getString(10));
                    packet.addString(cursor.getString(18));
                    packet.addString(cursor.getString(19));
                    packet.addString(cursor.getString(20));

                    if (version >= 178) {
                        packet.addInt(cursor.getInt(21));
                    }

                    Header header = sendCommand(SyncCommand.DS_CLIENT_SEND,
                            packet);
                    if (null != header) {
                        try {
                            db().beginTransaction();
                            if (SyncCommand.DS_RESPONSE_OK_WITH_ROWS
                                    .equals(header.getResponseId())) {
                                // An OK_WITH_ROWS response carries two ints after the header, the
                                // local fID and then the fID the server assigned. They must be
                                // read in this order before any other read from the stream.
                                int oldFid = Types.getInt(this.in());
                                // From here on fid holds the server's id, so the final fState
                                // update below marks the renamed row rather than the old local id.
                                fid = Types.getInt(this.in());
                                Logger.info("SYNC",
                                        "Updating fID from %s to %s",
                                        oldFid, fid);
                                // Every table that refers to the client by fID is renamed inside
                                // the same transaction, so a failure part way through rolls back
                                // all of them and leaves no dangling references.
                                Object[] valuesOfOut = {fid, oldFid};
                                // Contacts are renamed only where the dictionary column equals 2,
                                // so links from other dictionaries that happen to share the
                                // numeric id are left alone.
                                Object[] valuesOfOut2 = {fid, oldFid,
                                        2};

                                DbHelper
                                        .execSQL(db(),
                                                "UPDATE DS_Faces SET fID = ? WHERE fID = ?",
                                                valuesOfOut);
                                DbHelper
                                        .execSQL(db(),
                                                "UPDATE DS_Faces SET fhID = ? WHERE fhID = ?",
                                                valuesOfOut);
                                DbHelper
                                        .execSQL(
                                                db(),
                                                "UPDATE DS_FacesAttributes SET fID = ? WHERE fID = ?",
                                                valuesOfOut);
                                DbHelper.execSQL(db(),
                                        "UPDATE DS_Events SET EvClientID = ? WHERE EvClientID = ?",
                                        valuesOfOut);
                                DbHelper
                                        .execSQL(
                                                db(),
                                                "UPDATE DS_EventsAssignments SET EventClientId = ? WHERE EventClientId = ?",
                                                valuesOfOut);
                                DbHelper
                                        .execSQL(
                                                db(),
                                                "UPDATE DS_EventsActions SET EventClientId = ? WHERE EventClientId = ?",
                                                valuesOfOut);
                                DbHelper.execSQL(db(),
                                        "UPDATE DS_EventsFiles SET ClientId = ? WHERE ClientId = ?",
                                        valuesOfOut);
                                DbHelper
                                        .execSQL(
                                                db(),
                                                "UPDATE DS_Faces_Contacts SET FatherID = ? WHERE FatherID = ? AND DictFather = ?",
                                                valuesOfOut2);
                                DbHelper
                                        .execSQL(
                                                db(),
                                                "UPDATE DS_Faces_Contacts SET ChildID = ? WHERE ChildID = ? AND DictChild = ?",
                                                valuesOfOut2);

                                DbHelper
                                        .execSQL(db(),
                                                "UPDATE DS_Orders SET fID2 = ? WHERE fID2 = ?",
                                                valuesOfOut);
                                DbHelper
                                        .execSQL(db(),
                                                "UPDATE DS_Orders SET fjpID = ? WHERE fjpID = ?",
                                                valuesOfOut);
                                DbHelper
                                        .execSQL(
                                                db(),
                                                "UPDATE DS_RoutePoints SET fID = ? WHERE fID = ?",
                                                valuesOfOut);

                                DbHelper
                                        .execSQL(
                                                db(),
                                                "UPDATE DS_merPointsVisits SET fID = ? WHERE fID = ?",
                                                valuesOfOut);

                                DbHelper.execSQL(db(),
                                        "UPDATE TerritoryChanges SET clientId = ? WHERE clientId = ?",
                                        valuesOfOut);
                            }
                            // Runs for every response that has a header, not only OK_WITH_ROWS, so
                            // a plain acknowledgement also marks the client as sent with state 5.
                            DbHelper.execSQL(db(),
                                    "UPDATE DS_Faces SET fState = ? WHERE fID = ?",
                                    5, fid);
                            db().setTransactionSuccessful();
                        } catch (SQLiteException e) {
                            Logger.warn("SYNC", "Cant' t update client:",
                                    e);
                        } finally {
                            db().endTransaction();
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    private void sendScriptUsed(int version) throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_SCRIPT_USED_SEND)) {
            return;
        }

        Cursor data = DbHelper
                .query(db(),
                        "SELECT ScriptID, fID, DateUsed, MasterFid, UsedCount FROM DS_Script_Used WHERE fState NOT IN (?, ?, ?)",
                        5, 15, 0);
        try {
            if (data.moveToFirst()) {
                // The packet is sized from the row count only after moveToFirst succeeds, so an
                // empty table sends nothing at all.
                IPacket packet = new SendBuffer(data.getCount());

                do {
                    packet.addInt(data.getInt(0));
                    packet.addInt(data.getInt(1));
                    packet.addDate(data.getDouble(2));
                    if (version >= 190) {
                        packet.addInt(data.getInt(3));
                    }
                    if (version >= 224) {
                        packet.addInt(data.getInt(4));
                    }
                } while (data.moveToNext());

                Header header = sendCommand(SyncCommand.DS_SCRIPT_USED_SEND,
                        packet);
                if (null != header
                        && SyncCommand.DS_RESPONSE_OK.equals(header
                        .getResponseId())) {
                    // The parameters bind as SET 5 and NOT IN (15, 5, 0), which is the same set of
                    // rows that the SELECT above read.
                    DbHelper.execSQL(db(),
                            "UPDATE DS_Script_Used SET fState = ? WHERE  fState NOT IN (?, ?, ?)",
                            5, 15, 5,
                            0);
                    MessageSend(getContext().getString(
                            R.string.msg_sync_n_records_sent,
                            data.getCount()), header.getResponseId(),
                            data.getCount(), packet.getByteCount());
                }
            }
        } finally {
            data.close();
        }

    }

    private void sendSchedules() throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_SCHEDULE_SEND)) {
            return;
        }

        Cursor data = DbHelper
                .query(db(),
                        "SELECT MasterFID, ScheduleDate, ResultID, Type, State FROM DS_Schedule "
                                + "WHERE State NOT IN (?, ?)", 5,
                        15);
        try {
            if (data.moveToFirst()) {
                IPacket packet = new SendBuffer(data.getCount());

                do {
                    packet.addInt(data.getInt(0));
                    packet.addDate(data.getDouble(1));
                    packet.addInt(data.getInt(2));
                    // As with face attributes, state 8 is sent as 0 and any other state as 1. Note
                    // that this flag goes out before Type, which is the reverse of the column
                    // order.
                    packet.addInt(data.getInt(4) != 8 ? 1 : 0);
                    packet.addInt(data.getInt(3));
                } while (data.moveToNext());

                Header header = sendCommand(SyncCommand.DS_SCHEDULE_SEND,
                        packet);
                if (null != header) {
                    // After any reply, rows not already in 5, 15, 8 or 14 become 5, and rows in
                    // state 8 move to 14. If the two statements ran the other way round, the rows
                    // just moved to 14 would then be excluded from the first update only because
                    // 14 is in its list, so both lists have to be kept consistent with each other.
                    DbHelper
                            .execSQL(db(),
                                    "UPDATE DS_Schedule SET State = ? WHERE State NOT IN (?, ?, ?, ?)",
                                    5, 15, 5,
                                    8, 14);
                    DbHelper.execSQL(db(),
                            "UPDATE DS_Schedule SET State = ? WHERE State = ?",
                            14, 8);
                    MessageSend(
                            getContext().getString(
                                    R.string.msg_sync_n_records_sent,
                                    data.getCount()), header.getResponseId(),
                            data.getCount(), packet.getByteCount());
                }
            }
        } finally {
            data.close();
        }
    }

    private void WriteDocumentObjectsAttributesHistory(int orderID,
                                                       int orderMasterFid, int dictId,
                                                       IPacket packet) {
        Cursor cursor = DbHelper
                .query(db(),
                        "SELECT MasterFID, DictID, ID, AttrID, attrValueID, AttrText, DefaultValue, OwnerDistId, DopField, StartDate, EndDate, " +
                                "AutoChange FROM DS_Orders_Objects_Attributes_History "
                                + "WHERE orID = ? AND MasterFID = ? AND OwnerDistId = ? ",
                        orderID, orderMasterFid, dictId);
        // The declared count comes from the full query result, even when it is zero. The cursor is
        // closed only on normal completion.
        packet.declareRecords(cursor.getCount());

        if (cursor.moveToFirst()) {
            do {
                packet.addInt(orderID);
                packet.addInt(cursor.getInt(0));
                packet.addInt(cursor.getInt(1));
                packet.addInt(cursor.getInt(2));
                packet.addInt(cursor.getInt(3));
                packet.addInt(cursor.getInt(4));
                packet.addString(cursor.getString(5));
                packet.addInt(cursor.getInt(6));
                packet.addInt(cursor.getInt(7));
                // Writes a constant 1 in this field for every history row.
                packet.addInt(1);
                packet.addInt(cursor.getInt(8));
                packet.addDate(cursor.getDouble(9));
                packet.addDate(cursor.getDouble(10));
                packet.addInt(cursor.getInt(11));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
