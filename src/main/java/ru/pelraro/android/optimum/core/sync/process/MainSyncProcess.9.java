package ru.pelraro.android.optimum.core.sync.process;

import android.database.Cursor;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.common.FaithfulTimeManager;
import ru.pelraro.android.optimum.core.recognition.sync.RecognitionSync;
import ru.pelraro.android.optimum.core.sync.cleaner.HistoryCleaner;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.sync.R;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.RegistrationData;
import ru.pelraro.android.optimum.sync.core.SendBuffer;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType;
import ru.pelraro.android.optimum.sync.core.Types;
import ru.pelraro.android.optimum.common.log.Logger;

public class MainSyncProcess extends BaseSyncProcess {

    private class RoutePointUpdate {
        int routeId;
        int pointId;
        int updatedRouteId;
        int updatedPointId;
    }

    /**
     * Database operation statistics are logged for every sync type except 1002 and -1002.
     */
    private void setLogDbOperationsStats(TableReceive tableReceive) {
        tableReceive.setShouldLogDbOperationsStats(data().getSyncType() != 1002
                && data().getSyncType() != -1002);
    }

    @Override
    public boolean isInitial() {
        return false;
    }

    protected boolean isNeedRouteClientMatrix() {
        return false;
    }

    @Override
    protected boolean doExecution() throws IOException {
        // Client versions are refreshed before the base flow runs, so that the versions sent later
        // in sendData are current.
        updateClientVersions();

        return super.doExecution();
    }

    @Override
    protected void sendData() throws IOException
    {
        // This has to run before anything is sent, so the time zone is saved before this day's
        // first exchange.
        checkFirstSyncOfTheDay();
        // Old history is purged before the send steps, so outdated rows are not transmitted.
        startHistoryCleaner();
        // Every version check below compares against this value. A step runs only when the server
        // is at least the stated version.
        int serverVersion = data().registration().getServerVersion();
        SendClients(serverVersion);
        SendRoutes(serverVersion);
        SendMerPointsVisits(serverVersion);
        SendDocuments(serverVersion);
        SendMessages(serverVersion);
        SendMessageHistory();
        SendFacesAttributes(serverVersion);
        sendActionLog();
        SendTracks();
        // Attachments and event files share the same switch, but the events themselves are always
        // sent.
        if (isAllowFileSend())
        {
            sendDocumentsAttachmentsWithoutFiles();
            sendDocumentsAttachments(serverVersion);
            sendMessagesAttachments();
        }
        else {
            Logger.info("SYNC", "Attachments sending is disabled");
        }
        sendEvents(serverVersion);

        if (isAllowFileSend())
            sendEventsFiles(serverVersion);
        else
            Logger.info("SYNC", "Events files sending is disabled");

        sendSalesRulesUsed();
        sendDiscountUsed();

        sendScriptUsed(serverVersion);

        sendMobileUsers();

        sendMobileClientVersions();

        sendSchedules();

        if (serverVersion >= 173) {
            SendSaleRulesDocuments(serverVersion);
        }
        // Sync session data is sent only when agent attribute 4046 is true, and it defaults to
        // false when the attribute is absent.
        if (serverVersion >= 177 && Persons.getAgentAttributeBoolean(
                4046, false)) {
            SendSyncSessions(serverVersion);
            SendSyncSessionsResults(serverVersion);
        }
        if (serverVersion >= 179) {
            sendUsersDevices();
        }
        if (serverVersion >= 180) {
            sendPerfectStoreCalculatedValues(serverVersion);
            new RecognitionSync(this, db(), serverVersion,
                    getContext().getString(R.string.msg_sync_n_records_sent), _neededCommands).sendData();
        }
        if (serverVersion >= 232) {
            new SurveysSync(getContext(), this, db(), _neededCommands).sendData();
        }
    }

    /**
     * The cutoff is based on server time, not device time, so a wrong device clock does not change
     * what gets purged.
     */
    private void startHistoryCleaner(){
        Date serverDate = data().registration().getServerTime();
        RegistrationData data = data().registration();
        new HistoryCleaner(getContext(), serverDate, data.getServerVersion(), data.getAgentId())
                .removeOldData(db(), gpsDb(), syncDb());
    }

    /**
     * After receiving, the local data is upgraded to the server's version. The oneTime flag is
     * passed on unchanged.
     */
    @Override
    protected void afterReceive(boolean oneTime) {
        int toVersion = data().registration().getServerVersion();

        upgradeTo(toVersion, oneTime);
    }

    /**
     * A failure to send the sync type is logged and swallowed, so the rest of the send phase still
     * runs.
     */
    @Override
    protected void beforeSend() {
        try {
            int toVersion = data().registration().getServerVersion();
            sendSyncType(toVersion);
        }
        catch(IOException ex) {
            Logger.error("SYNC", "Send SyncType error: ", ex);
        }
    }

    boolean ReceivePerfectStoreItemsSort(Header header) throws IOException {
        final String Table = "DS_PerfectStore_ItemsSort";

        // Each ToReceive call must follow the field order of the incoming stream. The index is the
        // target column position, and the name, where given, marks a key column.
        TableReceive tableReceive = new TableReceive(Table, header.getCount(), header.isRewrite());

        tableReceive.ToReceive(ColumnValueType.R_int, 0, "TreeId");
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "GuidCriterion");
        tableReceive.ToReceive(ColumnValueType.R_int, 2);
        tableReceive.ToReceive(ColumnValueType.R_int, 3);
        tableReceive.ToReceive(ColumnValueType.R_int, 4);
        tableReceive.ToReceive(ColumnValueType.R_int, 5);
        tableReceive.ToReceive(ColumnValueType.R_int, 6, "Sort");
        tableReceive.ToReceive(ColumnValueType.R_int, 7);
        tableReceive.ToReceive(ColumnValueType.R_int, 8);
        tableReceive.ToReceive(ColumnValueType.R_int, 9);

        tableReceive.ToReceiveActiveFlag();

        return tableReceive.Receive(in(), db());
    }

    boolean ReceivePerfectStoreItemsGroups(Header header) throws IOException {
        final String Table = "DS_PerfectStore_ItemsGroups";

        TableReceive tableReceive = new TableReceive(Table, header.getCount(), header.isRewrite());

        //TreeId, GuidCriterion, DictId, Id, Sort, AttrId, AttrValueId
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "TreeId");
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "GuidCriterion");
        tableReceive.ToReceive(ColumnValueType.R_int, 2, "DictId");
        tableReceive.ToReceive(ColumnValueType.R_int, 3, "Id");
        tableReceive.ToReceive(ColumnValueType.R_int, 4, "Sort");
        tableReceive.ToReceive(ColumnValueType.R_int, 5, "AttrId");
        tableReceive.ToReceive(ColumnValueType.R_int, 6, "AttrValueId");

        tableReceive.ToReceiveActiveFlag();

        return tableReceive.Receive(in(), db());
    }

    boolean ReceivePerfectStoreItemsReplacements(Header header) throws IOException {
        final String Table = "DS_PerfectStore_ItemsReplacement";

        TableReceive tableReceive = new TableReceive(Table, header.getCount(), header.isRewrite());

        //TreeId, GuidCriterion, DictId, Id, DictIdReplacement, IdReplacement
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "TreeId");
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "GuidCriterion");
        tableReceive.ToReceive(ColumnValueType.R_int, 2, "DictId");
        tableReceive.ToReceive(ColumnValueType.R_int, 3, "Id");
        tableReceive.ToReceive(ColumnValueType.R_int, 4, "DictIdReplacement");
        tableReceive.ToReceive(ColumnValueType.R_int, 5, "IdReplacement");

        tableReceive.ToReceiveActiveFlag();

        return tableReceive.Receive(in(), db());
    }

    boolean ReceivePerfectStoreValues(Header header, int serverVersion) throws IOException {
        final String Table = "DS_PerfectStore_Values";
        TableReceive tableReceive = new TableReceive(Table, header.getCount(), header.isRewrite());

        tableReceive.ToReceive(ColumnValueType.R_int, 0, "TreeId");
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "Guid");
        tableReceive.ToReceive(ColumnValueType.R_int, 2, "AttrId");
        tableReceive.ToReceive(ColumnValueType.R_int, 3, "AttrValueId");
        tableReceive.ToReceive(ColumnValueType.R_int, 4);
        tableReceive.ToReceive(ColumnValueType.R_int, 5);
        tableReceive.ToReceive(ColumnValueType.R_int, 6);
        tableReceive.ToReceive(ColumnValueType.R_int, 7);
        tableReceive.ToReceive(ColumnValueType.R_int, 8);
        tableReceive.ToReceive(ColumnValueType.R_int, 9);
        tableReceive.ToReceive(ColumnValueType.R_int, 10);
        tableReceive.ToReceive(ColumnValueType.R_string, 11);
        tableReceive.ToReceive(ColumnValueType.R_double, 12);
        tableReceive.ToReceive(ColumnValueType.R_int, 13);

        tableReceive.ToReceive(ColumnValueType.R_time, 14);

        tableReceive.ToReceiveActiveFlag();
        // The extra columns are appended after the active flag in version order (193, 198, 219).
        // The server writes them in that order, so new columns must also go at the end.
        if (serverVersion >= 193) {
            tableReceive.ToReceive(ColumnValueType.R_string, 15);
        }
        if (serverVersion >= 198) {
            tableReceive.ToReceive(ColumnValueType.R_double, 16);
        }
        if (serverVersion >= 219) {
            tableReceive.ToReceive(ColumnValueType.R_string, 17);
            tableReceive.ToReceive(ColumnValueType.R_string, 18);
        }

        return tableReceive.Receive(in(), db());
    }

    boolean ReceivePerfectStoreCalculatedValues(Header header, int serverVersion) throws IOException {
        final String Table = "DS_PerfectStore_CalculatedValues";

        TableReceive tableReceive = new TableReceive(Table, header.getCount(), header.isRewrite());

        // A full rewrite deletes every row except those in State 1, so State 1 rows outlive a
        // server refresh.
        tableReceive.setFullDeleteQuery("DELETE FROM DS_PerfectStore_CalculatedValues WHERE State <> 1");
        // The table is rewritten on every receive, whatever rewrite flag the header carries.
        tableReceive.setForceRewrite();
        //MasterFid,mFid,ValueDate,NodeNumber,ValueIdNodeType,AttrId,AttrValueId,TreeId,Guid, Dept, Father, GuidPS, Value, MaxValue, ValuesVersionDate, State
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "MasterFid");
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "mFid");
        tableReceive.ToReceive(ColumnValueType.R_time, 2, "ValueDate");
        tableReceive.ToReceive(ColumnValueType.R_int, 3, "NodeNumber");
        tableReceive.ToReceive(ColumnValueType.R_int, 4);
        tableReceive.ToReceive(ColumnValueType.R_int, 5, "AttrId");
        tableReceive.ToReceive(ColumnValueType.R_int, 6, "AttrValueId");
        tableReceive.ToReceive(ColumnValueType.R_int, 7);
        tableReceive.ToReceive(ColumnValueType.R_int, 8, "Guid");
        tableReceive.ToReceive(ColumnValueType.R_int, 9);
        tableReceive.ToReceive(ColumnValueType.R_int, 10);
        tableReceive.ToReceive(ColumnValueType.R_int, 11);
        tableReceive.ToReceive(ColumnValueType.R_double, 12);
        tableReceive.ToReceive(ColumnValueType.R_double, 13);
        tableReceive.ToReceive(ColumnValueType.R_time, 14);
        tableReceive.ToReceiveActiveFlag();
        // Every received row is stored with State 15. sendPerfectStoreCalculatedValues excludes
        // State 15, so server-supplied rows are never sent back.
        tableReceive.ToWrite(15, Integer.valueOf(15));
        // This optional column sits after the active flag. Its version gate (219) must stay equal
        // to the gate in sendPerfectStoreCalculatedValues so both directions agree on the layout.
        if (serverVersion >= 219) {
            tableReceive.ToReceive(ColumnValueType.R_double,
                                    16);
        }

        return tableReceive.Receive(in(), db());
    }

    /**
     * Sends every calculated value whose State is neither 5 nor 15. After the server answers OK,
     * those rows are set to State 5 so the next sync does not resend them. If the response is
     * anything else, the rows keep their State and are sent again next time.
     */
    private void sendPerfectStoreCalculatedValues(int serverVersion) throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_PERFECTSTORE_CALCULATED_VALUES_SEND))
            return;

        Cursor cursor = DbHelper.query(db(),
                "SELECT " +
                        "MasterFid," +
                        "mFid," +
                        "ValueDate," +
                        "NodeNumber," +
                        "ValueIdNodeType," +
                        "AttrId," +
                        "AttrValueId," +
                        "TreeId," +
                        "Guid," +
                        "Dept," +
                        "Father," +
                        "GuidPS," +
                        "Value," +
                        "MaxValue," +
                        "ValuesVersionDate," +
                        "TriggerValue " +
                        "FROM DS_PerfectStore_CalculatedValues " +
                        "WHERE State NOT IN (?,?)",
                5, 15);

        if(cursor.moveToFirst())
        {
            // The packet is sized from the cursor's row count, and the same count is reported in
            // the message.
            int count = cursor.getCount();
            IPacket packet = new SendBuffer(count);

            do
            {
                packet.addInt(cursor.getInt(0));
                packet.addInt(cursor.getInt(1));
                // Dates are stored as doubles and passed through unchanged to addDate.
                packet.addDate(cursor.getDouble(2));
                packet.addInt(cursor.getInt(3));
                packet.addInt(cursor.getInt(4));
                packet.addInt(cursor.getInt(5));
                packet.addInt(cursor.getInt(6));
                packet.addInt(cursor.getInt(7));
                packet.addInt(cursor.getInt(8));
                packet.addInt(cursor.getInt(9));
                packet.addInt(cursor.getInt(10));
                packet.addInt(cursor.getInt(11));
                packet.addDouble(cursor.getDouble(12));
                packet.addDouble(cursor.getDouble(13));
                packet.addDate(cursor.getDouble(14));
                // TriggerValue is sent only to servers at version 219 or later, which matches the
                // gate on the receive side.
                if (serverVersion >= 219) {
                    packet.addDouble(cursor.getDouble(15));
                }
            }
            while (cursor.moveToNext());

            Header header = sendCommand(SyncCommand.DS_PERFECTSTORE_CALCULATED_VALUES_SEND, packet);

            if(header != null && SyncCommand.DS_RESPONSE_OK.equals(header.getResponseId()))
            {
                // The WHERE clause repeats the SELECT filter, so exactly the rows just sent are
                // marked done. Rows added between the query and this update would be marked as
                // well.
                String UPDATE_STATE_DONE_SQL =
                        "UPDATE DS_PerfectStore_CalculatedValues " +
                        "SET State = ? " +
                        "WHERE State NOT IN (?,?)";
                DbHelper.execSQL(db(), UPDATE_STATE_DONE_SQL,
                        5, 5, 15);
                MessageSend(getContext().getString(R.string.msg_sync_n_records_sent, count), header.getResponseId(), count,
                            packet.getByteCount());
            }
        }

        cursor.close();
    }

    boolean ReceiveSalesRulesLimits(Header header, int serverVersion) throws IOException
    {
        // All limits are deleted up front, whatever the header's rewrite flag, so the received set
        // replaces the old one completely.
        db().execSQL("DELETE FROM DS_SalesRules_Limits");
        TableReceive tableReceive = new TableReceive("DS_SalesRules_Limits", header.getCount(), header.isRewrite());
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "srID");
        tableReceive.ToReceive(ColumnValueType.R_double, 1);
        tableReceive.ToReceive(ColumnValueType.R_double, 2);
        // Columns 3 and 4 are present only from server version 186 onward.
        if (serverVersion >= 186) {
            tableReceive.ToReceive(ColumnValueType.R_double, 3);
            tableReceive.ToReceive(ColumnValueType.R_double, 4);
        }
        return tableReceive.Receive(in(), db());
    }

    /**
     * Reads two tables in a row from one stream. The second table's record count is not in the
     * header but comes from the stream right after the first table. A header count of 0 returns
     * before either table is read, so in that case the stream must not carry the second count.
     */
    boolean ReceiveAttributesValuesRules(Header header) throws IOException
    {
        if (header.getCount() == 0)
            return true;

        int recordCount = header.getCount();
        TableReceive tableReceive = new TableReceive("DS_AttributesValues_Rules", recordCount, header.isRewrite());
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "RuleID");
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "AttrID");
        tableReceive.ToReceive(ColumnValueType.R_int, 2, "AttrValueID");
        boolean tableAttrRulesReceived = tableReceive.Receive(in(), db());


        // This count has to be read only after the first table has consumed all of its rows.
        recordCount = Types.getInt(in());
        tableReceive = new TableReceive("DS_AttributesValues_RulesConditions", recordCount, header.isRewrite());
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "RuleID");
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "AttrID");
        tableReceive.ToReceive(ColumnValueType.R_int, 2, "AttrValueID");
        tableReceive.ToReceive(ColumnValueType.R_int, 3);
        boolean tableAttrValuesRulesReceived = tableReceive.Receive(in(), db());

        // Both tables are always read, even when the first one fails, so the stream position stays
        // consistent.
        return tableAttrRulesReceived && tableAttrValuesRulesReceived;
    }

    boolean ReceivePosmStocks(Header header) throws IOException
    {

        TableReceive tableReceive = new TableReceive("DS_Posm_Stocks", header.getCount(), header.isRewrite());
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "StoreID");
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "iid");
        tableReceive.ToReceive(ColumnValueType.R_int, 2);
        tableReceive.ToReceive(ColumnValueType.R_double, 3);
        tableReceive.ToReceiveActiveFlag();

        return tableReceive.Receive(in(), db());
    }

    boolean ReceivePSHierarchy(Header header) throws IOException{

        TableReceive tableReceive = new TableReceive("DS_PerfectStore_Values_Tree", header.getCount(),
                header.isRewrite());

        tableReceive.ToReceive(ColumnValueType.R_int, 0, "OwnerDistId");
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "Guid");
        tableReceive.ToReceive(ColumnValueType.R_int, 2, "AttrValueId");
        tableReceive.ToReceive(ColumnValueType.R_int, 3);
        tableReceive.ToReceive(ColumnValueType.R_int, 4, "ParentGuid");
        tableReceive.ToReceive(ColumnValueType.R_int, 5, "ParentAttrValueId");
        tableReceive.ToReceiveActiveFlag();

        return tableReceive.Receive(in(), db());
    }

    boolean ReceivePackObjects(Header header) throws IOException
    {
        TableReceive tableReceive = new TableReceive("DS_PackObjects", header.getCount(), header.isRewrite());
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "PackId");
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "DictID");
        tableReceive.ToReceive(ColumnValueType.R_int, 2, "Id");
        tableReceive.ToReceive(ColumnValueType.R_double, 3);
        tableReceive.ToReceive(ColumnValueType.R_double, 4);
        tableReceive.ToReceiveActiveFlag();
        // OwnerDistID comes after the active flag in the stream, so its registration has to stay
        // after ToReceiveActiveFlag.
        tableReceive.ToReceive(ColumnValueType.R_int, 5, "OwnerDistID");
        return tableReceive.Receive(in(), db());
    }

    boolean ReceiveAgentsResults(Header header) throws IOException
    {

        TableReceive tableReceive = new TableReceive("DS_AgentResults", header.getCount(),
                header.isRewrite());
        tableReceive.ToReceive(ColumnValueType.R_int, 0,"MasterFid");
        tableReceive.ToReceive(ColumnValueType.R_time, 1, "ValueDate");
        tableReceive.ToReceive(ColumnValueType.R_int, 2, "ValueID");
        tableReceive.ToReceive(ColumnValueType.R_double, 3);

        tableReceive.ToReceiveActiveFlag();

        return tableReceive.Receive(in(), db());
    }

    boolean ReceiveFacesItemsAttributes(Header header) throws IOException
    {
        TableReceive tableReceive = new TableReceive("DS_FacesItemsAttributes", header.getCount(), header.isRewrite());
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "Fid");
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "Iid");
        tableReceive.ToReceive(ColumnValueType.R_int, 2, "AttrId");
        tableReceive.ToReceive(ColumnValueType.R_int, 3, "RecordId");
        tableReceive.ToReceive(ColumnValueType.R_time, 4, "StartDate");
        tableReceive.ToReceive(ColumnValueType.R_time, 5);
        tableReceive.ToReceive(ColumnValueType.R_int, 6);
        tableReceive.ToReceive(ColumnValueType.R_string, 7);
        tableReceive.ToReceive(ColumnValueType.R_time, 8);
        tableReceive.ToReceive(ColumnValueType.R_int, 9, "OwnerDistID");
        tableReceive.ToReceiveActiveFlag();
        return tableReceive.Receive(in(), db());
    }

    /**
     * Cuts strings to at most 250 characters. Shorter strings and null are returned as they are.
     */
    private String trimString(String string) {
        if ((string != null) && (string.length() >= 250))
            string = string.substring(0, 250);
        return string;
    }

    /**
     * Reads the server time, shifts it into local time and passes it to FaithfulTimeManager. It
     * always reports success, and any read failure surfaces as an IOException.
     */
    boolean ReceiveDateTimeUTC() throws IOException
    {
        DataInputStream in = in();

        //Received value in UTC time zone!
        Date date = Types.getDate(in);
        // This int has no use here, but it must still be read so that the stream stays lined up
        // for the next command.
        Types.getInt(in);

        //Shift the received time into the device's local time zone
        int timeZoneOffset = TimeZone.getDefault().getRawOffset();
        long longLocalTime = date.getTime() + timeZoneOffset;
        date = new Date(longLocalTime);

        FaithfulTimeManager timeManager = FaithfulTimeManager.getInstance(getContext());
        timeManager.onTimeFromSync(date.getTime());


        return true;
    }

    /**
     * Compares today's date string with the stored LastSyncDay. Any mismatch, including a missing
     * or empty stored value, counts as a new day. The new date is stored only after the handler
     * returns, so if the handler throws, the check repeats on the next sync.
     */
    private void checkFirstSyncOfTheDay() {
        String lastSyncDay = Options.getInstance().get("LastSyncDay").getText();
        String today = DateUtils.dbDateOnly(DateUtils.now());

        if (today.equals(lastSyncDay))
            return;

        onFirstSyncOfTheDay(lastSyncDay);

        Options.getInstance().set("LastSyncDay", today);
    }

    /**
     * Saves the current time zone once per calendar day, on the first sync.
     */
    private void onFirstSyncOfTheDay(String lastSyncDay) {
        Logger.info("SYNC", "First sync of the day detected (previous day was %s)", lastSyncDay);

        FaithfulTimeManager timeManager = FaithfulTimeManager.getInstance(getContext());
        timeManager.saveCurrentTimeZone();
    }
}
