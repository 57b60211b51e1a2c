/*
 * Pulls data batches from the sync server and writes them into the local SQLite database. Receive
 * keeps asking for the next batch. Each reply header carries a command id, a record count and a
 * rewrite flag. processCommand sends the batch either to a handler object from getCommandHandler
 * or to one of the Receive* methods here. Most of those methods describe the row layout on a
 * TableReceive and let it read from in() and write to db(); ReceiveSqlQuery, ReceiveMobiles and
 * ReceiveFaces read the stream by hand. All of them read the same in() stream in the order the
 * fields arrive, which is why several layouts still read and drop fields they do not store.
 */
package ru.pelraro.android.optimum.sync;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.DataInputStream;
import java.io.IOException;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.sync.TableReceive.ColumnValueType;
import ru.pelraro.android.optimum.sync.common.Types;
import ru.pelraro.android.optimum.sync.recieverTables.ActionLogReceive;
import ru.pelraro.android.optimum.sync.recieverTables.DocTypeQuestions;
import ru.pelraro.android.optimum.sync.recieverTables.DocTypeReceive;
import ru.pelraro.android.optimum.sync.recieverTables.DocTypesAssignments;
import ru.pelraro.android.optimum.sync.recieverTables.DocsAttachmentsTableReceive;
import ru.pelraro.android.optimum.sync.recieverTables.DocsAttributesTableReceive;
import ru.pelraro.android.optimum.sync.recieverTables.DocumentsCommand;
import ru.pelraro.android.optimum.sync.recieverTables.EventsFilesReceiveCommand;
import ru.pelraro.android.optimum.sync.recieverTables.EventsTableReceive;
import ru.pelraro.android.optimum.sync.recieverTables.FacesAttributesReceiver;
import ru.pelraro.android.optimum.sync.recieverTables.IdsCommand;
import ru.pelraro.android.optimum.sync.recieverTables.MerObjAttributes;
import ru.pelraro.android.optimum.sync.recieverTables.MessagesCommand;
import ru.pelraro.android.optimum.sync.recieverTables.MobileUsersTableReceive;
import ru.pelraro.android.optimum.sync.recieverTables.ModulesReceive;
import ru.pelraro.android.optimum.sync.recieverTables.OSAGOTableReceive;
import ru.pelraro.android.optimum.sync.recieverTables.ObjectsImagesTableReceive;
import ru.pelraro.android.optimum.sync.recieverTables.ReceiverAttributes;
import ru.pelraro.android.optimum.sync.recieverTables.ReceiverAttributesValues;
import ru.pelraro.android.optimum.sync.recieverTables.ReceiverMerPointsVisits;
import ru.pelraro.android.optimum.sync.recieverTables.ReceiverTargets;
import ru.pelraro.android.optimum.sync.recieverTables.ReceiverTargetsResults;
import ru.pelraro.android.optimum.sync.recieverTables.RoutesCommand;
import ru.pelraro.android.optimum.sync.recieverTables.SaleRulesConditionsTable;
import ru.pelraro.android.optimum.sync.recieverTables.SalesHistoryTableReceive;
import ru.pelraro.android.optimum.sync.recieverTables.SalesRulesCommand;
import ru.pelraro.android.optimum.sync.recieverTables.SalesRulesObjectsTable;
import ru.pelraro.android.optimum.sync.recieverTables.SalesRulesTable;
import ru.pelraro.android.optimum.sync.recieverTables.SalesRulesUsedTable;
import ru.pelraro.android.optimum.sync.recieverTables.ScriptUsedCommand;
import ru.pelraro.android.optimum.sync.recieverTables.SysProfileReceive;
import ru.pelraro.android.optimum.sync.recieverTables.TracksCommand;

/**
 * Adds the receiving half of a sync session to SyncProcess. It relies on the base class for
 * sendCommand, the handler cache (getCommandHandler/setCommandHandler), in(), db(), agentId() and
 * the session data. It is abstract, so a concrete subclass must complete it.
 */
public abstract class CommonSyncProcess extends SyncProcess {

    /**
     * Localized texts are resolved once in the constructor and reused for every batch. The third
     * is used as a format string that receives the record count.
     */
    private String msg_sync_unknown_comand_received;
    private String msg_sync_sata_insertion_failed;
    private String msg_sync_n_records_received;

    /**
     * data.getContext() must already be usable here, because the three messages are looked up
     * immediately rather than on first use.
     */
    public CommonSyncProcess(SyncParameters data, ISyncNotificationHandler observer) {
        super(data, observer);
        msg_sync_unknown_comand_received = data.getContext().getString(R.string.msg_sync_unknown_comand_received);
        msg_sync_sata_insertion_failed = data.getContext().getString(R.string.msg_sync_sata_insertion_failed);
        msg_sync_n_records_received = data.getContext().getString(R.string.msg_sync_n_records_received);
    }

    /**
     * Runs the request/confirm loop until the server closes the session. It returns false if the
     * session breaks, if a confirmation is refused, or if any batch failed to store. A refused or
     * missing confirmation stops at once. A failed batch is recorded and the loop carries on.
     */
    protected boolean Receive() throws IOException {
        boolean successfully = true;
        while (true) {
            // Every iteration starts with a fresh receiving request. A null header is treated as a
            // broken exchange and ends the loop with failure.
            Header hdr = sendCommand(SyncCommand.DS_DATA_RECEIVING_REQUEST);

            if (hdr == null) {
                successfully = false;
                break;
            }

            // A warning reply carries no batch. The loop therefore asks again without processing
            // or confirming anything.
            if (SyncCommand.isWarning(hdr.getResponseId()))
                continue;

            // Session close is the only normal exit. successfully then tells whether any batch
            // failed on the way.
            if (SyncCommand.DS_SESSION_CLOSE.equals(hdr.getResponseId()))
                break;

            // The count and rewrite flag are saved here because hdr is replaced by the
            // confirmation reply below, and the progress message still needs the batch's own
            // values.
            int records = hdr.getCount();
            boolean isRewrite = hdr.isRewrite();

            // Only a batch that was fully processed is confirmed. If processing fails, no
            // confirmation is sent and the next iteration simply issues another receiving request.
            if (processCommand(hdr)) {
                hdr = sendCommand(SyncCommand.DS_DATA_RECEIVING_CONFIRM);
                if (hdr != null) {
                    // Any reply other than OK after a confirmation is a logic error that aborts
                    // the whole receive, with no further batches requested.
                    if (!SyncCommand.DS_RESPONSE_OK.equals(hdr.getResponseId())) {
                        LogicError(String.format("%s %d", msg_sync_unknown_comand_received, hdr.getResponseId()),
                                hdr.getResponseId(),
                                hdr.getCount(),
                                hdr.getBytes(),
                                hdr.isRewrite()
                                );
                        Logger.error("SYNC", "RECEIVE_INVALID_COMMAND %d", hdr.getResponseId());
                        return false;
                    }
                }
                else
                    return false;
            } else {
                // The failure is logged and shown through LogicError, but the loop does not stop,
                // so later batches can still be stored.
                Logger.error("SYNC", "DATA_INSERTION_FAILED: %d", hdr.getResponseId());
                LogicError(msg_sync_sata_insertion_failed, hdr.getResponseId(), hdr.getCount(), hdr.getBytes(), hdr.isRewrite());
                successfully = false;
            }

            // Progress is reported only for batches that carried rows or asked for a rewrite. For
            // example, count 0 with rewrite false stays silent, while count 12 reports 12. The
            // command id and byte size come from whatever header hdr now holds, which after a
            // confirmed batch is the confirmation reply.
            if (records > 0 || isRewrite) {
                Message(String.format(msg_sync_n_records_received, records),
                        hdr.getResponseId(),
                        records, hdr.getBytes(), isRewrite);
            }
        }

        return successfully;
    }

    /**
     * Finds the handler object for a command id. super.getCommandHandler is asked first, and only
     * when it returns null is a new handler built here from the command, the agent id and the
     * server version. Each new handler is stored with setCommandHandler, so later batches of the
     * same command get the same instance. A null result tells processCommand to use its own switch
     * instead.
     */
    @Override
    protected TableReceive getCommandHandler(int id) throws IOException {
        TableReceive receiver = super.getCommandHandler(id);

        if (receiver == null) {
            int agentId = agentId();
            int version = data().getServerVersion();
            SyncCommand command = SyncCommand.get(id);

            switch (command) {
                /* market */
                case DS_ROUTES_RECEIVE:
                    receiver = new RoutesCommand(agentId, version);
                    break;

                /* system */
                case DS_MESSAGES_RECEIVE:
                    // Message batches get a handler only from servers at version 166 or later and
                    // only when the user is not a supervisor. Otherwise receiver stays null and
                    // processCommand handles the command itself.
                    if (version >= 166 && !data().getVersionInfo().isSupervisor()) {
                        receiver = new MessagesCommand();
                    }
                    break;
                case DS_MESSAGES_WITH_OBJECTS_RECEIVE:
                    receiver = new MessagesCommand();
                    break;
                case DS_MER_POINTS_RECEIVE:
                    receiver = new ReceiverMerPointsVisits(agentId);
                    break;
                case DS_SALESRULES_RECEIVE:
                    receiver = new SalesRulesTable();
                    break;
                case DS_SALESRULESOBJECTS_RECEIVE:
                    receiver = new SalesRulesObjectsTable(version);
                    break;
                case DS_SALESRULESCONDITIONS_RECEIVE:
                    receiver = new SaleRulesConditionsTable(version);
                    break;
                case DS_SALESRULES_BULK_RECEIVE:
                    // Both sales-rule handlers get the attribute id provider from config, so they
                    // resolve attribute ids through the same source as ReceiveOwnFirms.
                    receiver = new SalesRulesCommand(version, data().getConfig().getAttributeIdsProvider());
                    break;
                case DS_SALESRULESUSED_RECEIVE:
                    receiver = new SalesRulesUsedTable(data().getConfig().getAttributeIdsProvider());
                    break;

                // Targets
                case DS_TARGETS_RECEIVE:
                    receiver = new ReceiverTargets(version);
                    break;
                case DS_TARGETS_RESULTS_RECEIVE:
                    receiver = new ReceiverTargetsResults(version);
                    break;

                case DS_FACES_ATTRIBUTES_RECEIVE:
                    receiver = new FacesAttributesReceiver(agentId, version);
                    break;

                case DS_ATTRIBUTES_RECEIVE:
                    receiver = new ReceiverAttributes(agentId, version);
                    break;
                case DS_ATTRIBUTES_VALUES_RECEIVE:
                    receiver = new ReceiverAttributesValues(agentId, version);
                    break;

                case DS_DOCUMENTS_RECEIVE:
                    receiver = new DocumentsCommand(agentId, version);
                    break;
                case DS_DOCTYPE_RECEIVE:
                    receiver = new DocTypeReceive(version);
                    break;

                case DS_DOCATTACHMENTS_RECEIVE:
                    // The file-carrying handlers also get db() and the path provider at
                    // construction. They are still called through the same Receive(in(), db()) as
                    // every other handler.
                    receiver = new DocsAttachmentsTableReceive(db(), data().getConfig().getPathProvider());
                    break;
                case DS_OBJECTSIMAGES_RECEIVE:
                    receiver = new ObjectsImagesTableReceive(getContext(), db(), data().getConfig(), data().getServerVersion());
                    break;
                case DS_SALESHISTORY_RECEIVE:
                    receiver = new SalesHistoryTableReceive();
                    break;
                case DS_IDS_RECEIVE:
                    receiver = new IdsCommand();
                    break;
                case DS_EVENTSFILES_RECEIVE:
                    receiver = new EventsFilesReceiveCommand(db(), data().getConfig().getPathProvider());
                    break;
                case DS_SCRIPT_USED_RECEIVE:
                    receiver = new ScriptUsedCommand();
                    break;
                case DS_MOBILE_USERS_RECIEVE:
                    receiver = new MobileUsersTableReceive();
                    break;
                case DS_DOCTYPES_ASSIGNMENTS:
                    receiver = new DocTypesAssignments();
                    break;

                case DS_DOCTYPE_QUESTIONS:
                    receiver = new DocTypeQuestions();
                    break;
                case DS_ACTION_LOG_RECEIVE:
                    receiver = new ActionLogReceive();
                    break;
                case DS_TRACKS_RECEIVE:
                    receiver = new TracksCommand();
                    break;

                case DS_MEROBJ_ATTRIBUTES:
                    receiver = new MerObjAttributes();
                    break;

                case MODULES_RECEIVE:
                    receiver = new ModulesReceive();
                    break;

                case DS_SYS_PROFILE_RECEIVE:
                    receiver = new SysProfileReceive(data().getConfig().getPathProvider());
                    break;
            }

            // Commands without a case here leave receiver null. Nothing is cached for them, so the
            // lookup runs again on their next batch.
            if (receiver != null) {
                setCommandHandler(id, receiver);
            }
        }

        return receiver;
    }

    /**
     * Stores one batch whose header was just read and returns whether it succeeded. A handler
     * object is used when one exists; otherwise the command id selects a Receive* method.
     * Returning false sends Receive into its failure branch without a confirmation.
     */
    boolean processCommand(Header hdr) throws IOException {
        boolean proceeded = true;
        TableReceive pReceiver = getCommandHandler(hdr.getResponseId());
        int version = data().getServerVersion();

        if (pReceiver != null) {

            // Handlers are reused across batches, so this header's count and rewrite flag are set
            // before every Receive call.
            pReceiver.SetDataCount(hdr.getCount(), hdr.isRewrite());
            proceeded = pReceiver.Receive(in(), db());

        } else {
            SyncCommand command = SyncCommand.get(hdr.getResponseId());

            switch (command) {
                case SYNC_RECEIVE_OSAGO:
                    proceeded = ReceiveOSAGOAgreements(hdr);
                    break;
                case DS_MESSAGES_RECEIVE:
                    // Uses the same version and supervisor test as getCommandHandler, since
                    // version > 165 equals version >= 166 for an int. When the test holds, the
                    // history table layout is used instead of the plain message table.
                    if (version > 165 && !data().getVersionInfo().isSupervisor())
                        proceeded = ReceiveMessagesHistory(hdr);
                    else
                        proceeded = ReceiveMessages(hdr);
                    break;
                case DS_MESSAGEHISTORY_RECEIVE:
                    proceeded = ReceiveMessagesHistory(hdr);
                    break;
                case DS_CLIENT_RECEIVE:
                    proceeded = ReceiveFaces(hdr);
                    break;
                case DS_SCHEDULE_RECEIVE:
                    proceeded = ReceiveSchedule(hdr);
                    break;

                // accepted only when no records are sent
                case DS_ROUTE_RECEIVE:
                case DS_CLIENTSERVICE_RECEIVE:
                case DS_STORES_ATTR_REMAIN_RECEIVE:
                case DS_MER_ATTRIBUTES_RECEIVE:
                case DS_MERTYPES_RECEIVE:
                case DS_ITEMS_ATTRIBUTES_RECEIVE:
                case DS_NAKL_RECEIVE:
                case DS_FIELDS_RECEIVE:
                case DS_ITEMSIMAGES_RECEIVE:
                case DS_FACESIMAGES_RECEIVE:
                    // Neither branch reads from the stream. A nonzero count therefore makes the
                    // batch fail rather than being skipped over.
                    if (hdr.getCount() == 0) {
                        proceeded = true;
                    } else {
                        proceeded = false;
                    }
                    break;
                // Business objects
                case DS_ITEM_RECEIVE:
                    proceeded = ReceiveItems(hdr);
                    break;
                case DS_STOCK_RECEIVE:
                    proceeded = ReceiveStock(hdr);
                    break;

                case DS_PAYMENTTYPE_RECEIVE:
                    proceeded = ReceivePaymentTypes(hdr);
                    break;
                case DS_ITYPE_RECEIVE:
                    proceeded = ReceiveITypes(hdr);
                    break;
                case DS_IGROUP_RECEIVE:
                    proceeded = ReceiveIGroups(hdr);
                    break;
                case DS_OBJECTS_PTTYPES_RECEIVE:
                    proceeded = ReceiveObjectPTypes(hdr);
                    break;
                case DS_MERITEMS_RECEIVE:
                    proceeded = ReceiveMerObjects(hdr);
                    break;
                case DS_PRICELIST_RECEIVE:
                    proceeded = ReceivePriceLists(hdr);
                    break;
                case DS_FACES_PRICELIST_RECEIVE:
                    proceeded = ReceveFacesPriceLists(hdr);
                    break;
                case DS_ITEM_PRICE_RECEIVE:
                    proceeded = ReceiveItemPrices(hdr, version);
                    break;
                case DS_ITEM_AMOUNT_RECEIVE:
                    proceeded = ReceiveStoresAmounts(hdr);
                    break;
                case DS_PARTS_RECEIVE:
                    proceeded = ReceiveParts(hdr);
                    break;
                case DS_FOREST_RECEIVE:
                    proceeded = ReceiveForest(hdr, version);
                    break;
                case DS_FOREST_NODES_RECEIVE:
                    proceeded = ReceiveForestNodes(hdr);
                    break;
                case DS_UNITS_RECEIVE:
                    proceeded = ReceiveUnits(hdr);
                    break;
                case DS_UNITS_ITEMS_RECEIVE:
                    proceeded = ReceiveUnitsItems(hdr);
                    break;
                case DS_MOB_FACES_RECEIVE:
                    proceeded = ReceiveMobFaces(hdr);
                    break;
                case DS_FACES_ITEMS_RECEIVE:
                    proceeded = ReceiveFacesItems(hdr);
                    break;
                case DS_OWNFIRMS_RECEIVE:
                    proceeded = ReceiveOwnFirms(hdr);
                    break;
                case DS_OBJECTS_ATTRIBUTES_RECEIVE:
                    proceeded = ReceiveObjectsAttributes(hdr);
                    break;
                case DS_BALANCE_DOCSDEBTS_RECEIVE:
                    proceeded = ReceiveDocsDebts(hdr);
                    break;
                case DS_BALANCE_RECEIVE:
                    proceeded = ReceiveBalances(hdr);
                    break;
                case DS_BALANCE_DOC_RECEIVE:
                    proceeded = ReceiveBalanceDocs(hdr);
                    break;
                case DS_PFORM_RECEIVE:
                    proceeded = ReceivePForms(hdr);
                    break;
                // Nothing is read for these two markers, and they always succeed.
                case BEFORE_SYNC:
                case AFTER_SYNC:
                    proceeded = true;
                    break;

                case DS_DOCTYPESATTRIBUTES_RECEIVE:
                    proceeded = ReceiveDocTypesAttributes(hdr);
                    break;
                case DS_DOCNUMBERPREFIXES_RECEIVE:
                    proceeded = ReceiveDocNumberPrefixes(hdr);
                    break;
                case DS_DOCNUMBERS_RECEIVE:
                    proceeded = ReceiveDocNumbers(hdr);
                    break;
                case DS_SCRIPTSITEMS_RECEIVE:
                    proceeded = ReceiveScriptsItems(hdr);
                    break;
                case DS_SQL_QUERY_RECEIVE:
                    proceeded = ReceiveSqlQuery(hdr);
                    break;
                case DS_DOCATTRIBUTES_RECEIVE:
                    proceeded = ReceiveDocsAttributes(hdr);
                    break;

                case SYNC_RECEIVE_FACES_CONTACTS:
                    proceeded = ReceiveFacesContacts(hdr);
                    break;
                case DS_ROUTE_CLIENT_MATRIX:
                    proceeded = ReceiveRouteClientMatrix(hdr);
                    break;
                case DS_ROUTE_CLIENT_MATRIX_ERROR:
                    proceeded = ReceiveRouteClientMatrixError(hdr);
                    break;

                case SYNC_RECEIVE_EVENTS:
                    proceeded = ReceiveEvents(hdr);
                    break;
                case SYNC_RECEIVE_ATTR_CONDITIONS:
                    proceeded = ReceiveAttrConditons(hdr);
                    break;

                case DS_MOBILE_SCRIPTS_RECEIVE:
                    proceeded = ReceiveMobileScripts(hdr);
                    break;

                // Both command ids update the license bundle through ReceiveMobiles rather than
                // writing a table.
                case DS_REGISTRATION_REQUEST_DEPRICATED:
                case DS_LICENSE_RECEIVE:
                    proceeded = ReceiveMobiles(hdr);
                    break;

                case DS_UPDATE_FILES_RECEIVE:
                    // The update file is handled by receiveUpdateFile with the path provider and
                    // version info, so where it lands depends on config rather than on this class.
                    proceeded = receiveUpdateFile(data().getConfig().getPathProvider(), hdr, data().getVersionInfo());
                    break;

                // Any other command id fails the batch without reading its data.
                default:
                    proceeded = false;
                    break;
            }
        }

        return proceeded;
    }


    /**
     * The calls describe one row in stream order. ToReceive reads a field of the given type into
     * the numbered column. ToIgnore reads a field and drops it. ToWrite stores a constant without
     * reading. ToReceiveActiveFlag takes the active flag at that point. Here the flag comes after
     * column 4, and columns 5 and 6 are always 0.
     */
    boolean ReceiveItems(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_ITEMS", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "iID");
        tr.ToReceive(ColumnValueType.R_int, 1);
        tr.ToReceive(ColumnValueType.R_int, 4);
        tr.ToReceiveActiveFlag();
        tr.ToReceive(ColumnValueType.R_string, 2);
        tr.ToReceive(ColumnValueType.R_string, 3);
        tr.ToWrite(5, 0);
        tr.ToWrite(6, 0);
        tr.ToReceive(ColumnValueType.R_int, 7);
        tr.ToReceive(ColumnValueType.R_int, 8);
        tr.ToReceive(ColumnValueType.R_string, 9);
        tr.ToReceive(ColumnValueType.R_double, 10);
        return tr.Receive(in(), db());
    }

    /**
     * The active flag sits between column 3 and the trailing string, so moving that call would
     * shift every field after it.
     */
    boolean ReceivePaymentTypes(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_PaymentTypes", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "ptID");
        tr.ToReceive(ColumnValueType.R_string, 1);
        tr.ToReceive(ColumnValueType.R_int, 2);
        tr.ToReceive(ColumnValueType.R_int, 3);
        tr.ToReceiveActiveFlag();
        tr.ToReceive(ColumnValueType.R_string, 4);

        return tr.Receive(in(), db());
    }

    /**
     * Reads count UTF-16 strings and runs each one on the database at once, in order. A count of 0
     * reads nothing. The result is always true. An error from execSQL is thrown as an
     * SQLException, which leaves this method and Receive; any strings after it stay unread.
     */
    boolean ReceiveSqlQuery(Header hdr) throws IOException {
        for (int i = 0; i < hdr.getCount(); i++) {
            String sql = Types.getStringUTF16(in());
            db().execSQL(sql);
        }

        return true;
    }

    /**
     * Each row is three ints followed by the active flag. MasterFID and fID are the two named
     * columns.
     */
    boolean ReceiveMobFaces(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_MobFaces", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "MasterFID");
        tr.ToReceive(ColumnValueType.R_int, 1, "fID");
        tr.ToReceive(ColumnValueType.R_int, 2);
        tr.ToReceiveActiveFlag();

        return tr.Receive(in(), db());
    }

    /**
     * The first int of each row is read and dropped. The stored columns start with the next field.
     */
    boolean ReceveFacesPriceLists(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_Faces_PriceLists", hdr.getCount(), hdr.isRewrite());
        tr.ToIgnore(ColumnValueType.R_int);
        tr.ToReceive(ColumnValueType.R_int, 0, "fID");
        tr.ToReceive(ColumnValueType.R_int, 1, "plID");
        tr.ToReceiveActiveFlag();
        tr.ToReceive(ColumnValueType.R_int, 2, "ItemDictID");
        tr.ToReceive(ColumnValueType.R_int, 3, "ItemID");
        tr.ToReceive(ColumnValueType.R_int, 4, "PriceGroup");
        tr.ToReceive(ColumnValueType.R_int, 5, "Priority");

        return tr.Receive(in(), db());
    }

    /**
     * Servers below version 173 send three extra fields: an int before iID, a double before the
     * value for column 2, and a double after it. For example, at version 170 a row is int, iID,
     * plID, double, column 2, double, then the active flag. At 173 or later it is iID, plID,
     * column 2, flag.
     */
    boolean ReceiveItemPrices(Header hdr, int version) throws IOException {
        TableReceive tr = new TableReceive("DS_Items_Prices", hdr.getCount(), hdr.isRewrite());

        if (version < 173)
            tr.ToIgnore(ColumnValueType.R_int);

        tr.ToReceive(ColumnValueType.R_int, 0, "iID");
        tr.ToReceive(ColumnValueType.R_int, 1, "plID");

        if (version < 173)
            tr.ToIgnore(ColumnValueType.R_double);

        tr.ToReceive(ColumnValueType.R_double, 2);

        if (version < 173)
            tr.ToIgnore(ColumnValueType.R_double);

        tr.ToReceiveActiveFlag();
        return tr.Receive(in(), db());
    }

    /**
     * Column 1 arrives before column 0. The stream order is ItemID, active flag, the amount for
     * column 2, then StoreID.
     */
    boolean ReceiveStoresAmounts(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_StoresAmounts", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 1, "ItemID");
        tr.ToReceiveActiveFlag();
        tr.ToReceive(ColumnValueType.R_double, 2);
        tr.ToReceive(ColumnValueType.R_int, 0, "StoreID");
        int version = data().getServerVersion();

        // DictID is read from the stream only at exactly version 141 or at 155 and above. For
        // example, version 150 reads nothing for it and writes 1 into column 3 for every row.
        if (version == 141 || version >= 155) {
            tr.ToReceive(ColumnValueType.R_int, 3, "DictID");
        } else {
            tr.ToWrite(3, 1, "DictID");
        }

        return tr.Receive(in(), db());
    }

    /**
     * Column 2 is always written as 0 after the active flag.
     */
    boolean ReceiveITypes(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_ITYPES", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "itID");
        tr.ToReceive(ColumnValueType.R_string, 1);
        tr.ToReceiveActiveFlag();
        tr.ToWrite(2, 0);
        return tr.Receive(in(), db());
    }

    boolean ReceiveIGroups(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_IGROUPS", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "igID");
        tr.ToReceive(ColumnValueType.R_string, 1);
        tr.ToReceive(ColumnValueType.R_int, 2, "itID");
        tr.ToReceiveActiveFlag();
        return tr.Receive(in(), db());
    }

    /**
     * Always passes rewrite true, whatever hdr.isRewrite() says. Between column 1 and column 3 the
     * stream carries an int and a string that are read and dropped. SMID for column 0 arrives late
     * in the row, after two time columns and column 6.
     */
    boolean ReceiveRouteClientMatrix(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("ClientServiceMatrix", hdr.getCount(), true);
        tr.ToReceive(ColumnValueType.R_int, 1);
        tr.ToIgnore(ColumnValueType.R_int);
        tr.ToIgnore(ColumnValueType.R_string);
        tr.ToReceive(ColumnValueType.R_int, 3);
        tr.ToReceive(ColumnValueType.R_time, 4);
        tr.ToReceive(ColumnValueType.R_time, 5);
        tr.ToReceive(ColumnValueType.R_int, 6);
        tr.ToReceive(ColumnValueType.R_time, 7);
        tr.ToReceive(ColumnValueType.R_time, 8);
        tr.ToReceive(ColumnValueType.R_int, 0, "SMID");
        tr.ToReceive(ColumnValueType.R_int, 2);
        tr.ToReceive(ColumnValueType.R_int, 9);
        return tr.Receive(in(), db());
    }

    /**
     * Like the matrix itself, the error table is always received with rewrite true, ignoring the
     * header flag.
     */
    boolean ReceiveRouteClientMatrixError(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("ClientServiceMatrixError", hdr.getCount(), true);
        tr.ToReceive(ColumnValueType.R_int, 0, "ServiceId");
        tr.ToReceive(ColumnValueType.R_string, 1);
        return tr.Receive(in(), db());
    }

    boolean ReceivePriceLists(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_PriceLists", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "plID");
        tr.ToReceiveActiveFlag();
        tr.ToReceive(ColumnValueType.R_string, 1);
        tr.ToReceive(ColumnValueType.R_string, 2);
        return tr.Receive(in(), db());
    }

    /**
     * The stream order is DictID, ID, then ptID, although the column numbers put ptID first in the
     * table.
     */
    boolean ReceiveObjectPTypes(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_Objects_pTypes", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 1, "DictID");
        tr.ToReceive(ColumnValueType.R_int, 2, "ID");
        tr.ToReceive(ColumnValueType.R_int, 0, "ptID");
        tr.ToReceiveActiveFlag();
        return tr.Receive(in(), db());
    }

    boolean ReceiveUnits(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_Units", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "UnitID");
        tr.ToReceive(ColumnValueType.R_string, 1);
        tr.ToReceive(ColumnValueType.R_string, 2);
        tr.ToReceiveActiveFlag();

        // Servers at version 149 or later send a fourth string per row. For older ones nothing is
        // configured for column 3.
        if (data().getServerVersion() >= 149) {
            tr.ToReceive(ColumnValueType.R_string, 3);
        }
        return tr.Receive(in(), db());
    }

    /**
     * Each row holds two ids, a time, two doubles, an int, and a DictId/Id pair. There is no
     * active flag.
     */
    boolean ReceiveBalances(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_Balance", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "MasterfID");
        tr.ToReceive(ColumnValueType.R_int, 1, "fID");
        tr.ToReceive(ColumnValueType.R_time, 2);
        tr.ToReceive(ColumnValueType.R_double, 3);
        tr.ToReceive(ColumnValueType.R_double, 4);
        tr.ToReceive(ColumnValueType.R_int, 5);
        tr.ToReceive(ColumnValueType.R_int, 6, "DictId");
        tr.ToReceive(ColumnValueType.R_int, 7, "Id");
        return tr.Receive(in(), db());
    }

    /**
     * Column 10, a time, arrives before columns 8 and 9, so the column numbers do not follow the
     * stream order here.
     */
    boolean ReceiveBalanceDocs(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_Balance_Doc", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "DocID");
        tr.ToReceive(ColumnValueType.R_int, 1);
        tr.ToReceive(ColumnValueType.R_time, 2);
        tr.ToReceive(ColumnValueType.R_double, 3);
        tr.ToReceive(ColumnValueType.R_double, 4);
        tr.ToReceive(ColumnValueType.R_int, 5);
        tr.ToReceive(ColumnValueType.R_int, 6);
        tr.ToReceive(ColumnValueType.R_string, 7);
        tr.ToReceive(ColumnValueType.R_time, 10);
        tr.ToReceive(ColumnValueType.R_int, 8, "DictId");
        tr.ToReceive(ColumnValueType.R_int, 9, "Id");
        return tr.Receive(in(), db());
    }

    /**
     * The active flag comes last, after two unnamed int columns.
     */
    boolean ReceiveDocTypesAttributes(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_DocTypesAttributes", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "DocTypeID");
        tr.ToReceive(ColumnValueType.R_int, 1, "AttrID");
        tr.ToReceive(ColumnValueType.R_int, 2);
        tr.ToReceive(ColumnValueType.R_int, 3);
        tr.ToReceiveActiveFlag();
        return tr.Receive(in(), db());
    }

    /**
     * Stores own firms as attribute rows in DS_FacesAttributes rather than in a table of their
     * own.
     */
    boolean ReceiveOwnFirms(Header hdr) throws IOException {
        // An empty full rewrite from a newer server is skipped
        if (data().getServerVersion() >= 101 && hdr.getCount() == 0 && hdr.isRewrite()) {
            // Returning here reads nothing from the stream, which matches a batch with zero rows.
            return true;
        }

        // The doc-number-prefix attribute id is both the filter of the delete query and the
        // constant AttrID written into every row. The rows this method inserts are therefore the
        // kind the query removes, restricted to faces whose fType is the own-firm type.
        int attrId = data().getConfig().getAttributeIdsProvider().getAttrDocNumberPrefix();

        String query =
                new StringBuilder()
                        .append("DELETE FROM DS_FacesAttributes")
                        .append(" WHERE AttrID = ")
                        .append(attrId)
                        .append(" AND fID IN (SELECT fID FROM DS_Faces")
                        .append(" WHERE fType = ")
                        .append(data().getConfig().getTypeOwnFirm())
                        .append(")").toString();

        // Only fID and the string in column 3 come from the stream. Every other column is a
        // constant, including Invalid.Time in columns 6 and 7.
        TableReceive tr = new TableReceive("DS_FacesAttributes", hdr.getCount(), hdr.isRewrite());
        tr.setFullDeleteQuery(query);
        tr.ToReceive(ColumnValueType.R_int, 0, "fID");
        tr.ToWrite(1, attrId, "AttrID");
        tr.ToWrite(2, 0);
        tr.ToReceive(ColumnValueType.R_string, 3);
        tr.ToWrite(4, 0, "DefaultValue");
        tr.ToWrite(5, 15);
        tr.ToWrite(6, Invalid.Time);
        tr.ToWrite(7, Invalid.Time);
        return tr.Receive(in(), db());
    }

    /**
     * From version 136, the full-delete query removes only rows with Server = 1, and every
     * received row is written with Server = 1. A rewrite therefore replaces earlier received rows
     * and leaves rows without that marker in place.
     */
    boolean ReceiveDocNumbers(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_Doc_Numbers", hdr.getCount(), hdr.isRewrite());
        if (data().getServerVersion() >= 136) {
            tr.setFullDeleteQuery("DELETE FROM DS_Doc_Numbers WHERE Server = 1");
        }
        tr.ToReceive(ColumnValueType.R_int, 0, "fID");
        tr.ToReceive(ColumnValueType.R_int, 1, "DocTypeID");
        tr.ToReceive(ColumnValueType.R_string, 2);
        // nowDate() is evaluated once while the layout is built, so every row in the batch gets
        // the same value in column 3.
        tr.ToWrite(3, DateUtils.nowDate());
        tr.ToReceive(ColumnValueType.R_int, 4, "ptID");
        tr.ToReceive(ColumnValueType.R_time, 5);

        // The string for column 6 is read in both cases. From version 136 it is given the name
        // Prefix.
        if (data().getServerVersion() < 136) {
            tr.ToReceive(ColumnValueType.R_string, 6);
        } else {
            tr.ToReceive(ColumnValueType.R_string, 6, "Prefix");
        }

        if (data().getServerVersion() >= 136) {
            tr.ToWrite(7, 1, "Server");
        }

        return tr.Receive(in(), db());
    }

    boolean ReceiveDocNumberPrefixes(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_DocNumberPrefixes", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "fID");
        tr.ToReceive(ColumnValueType.R_int, 1, "DocTypeID");
        tr.ToReceive(ColumnValueType.R_int, 2, "ptID");
        tr.ToReceive(ColumnValueType.R_string, 3);
        tr.ToReceiveActiveFlag();
        return tr.Receive(in(), db());
    }

    boolean ReceiveScriptsItems(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_Scripts_Items", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "ScriptID");
        tr.ToReceive(ColumnValueType.R_int, 1, "ScriptItemID");
        tr.ToReceive(ColumnValueType.R_int, 2);
        tr.ToReceive(ColumnValueType.R_int, 3);
        tr.ToReceiveActiveFlag();
        return tr.Receive(in(), db());
    }

    /**
     * The stream starts with the id for column 1 and ends with MasterFID for column 0. Column 7 is
     * the constant 15 and is never read.
     */
    boolean ReceiveMessages(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_MESSAGES", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 1, "id");
        tr.ToReceive(ColumnValueType.R_int, 6);
        tr.ToReceive(ColumnValueType.R_time, 2);
        tr.ToReceive(ColumnValueType.R_int, 3);
        tr.ToReceive(ColumnValueType.R_string, 4);
        tr.ToReceive(ColumnValueType.R_int, 5);
        tr.ToWrite(7, 15);
        tr.ToReceive(ColumnValueType.R_int, 0, "MasterFID");
        return tr.Receive(in(), db());
    }


    /**
     * History rows end with MasterFID for column 0. Column 5 is written as 15 rather than read,
     * between columns 6 and 0 in stream order.
     */
    boolean ReceiveMessagesHistory(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_MESSAGES_HISTORY", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 1, "mID");
        tr.ToReceive(ColumnValueType.R_time, 2, "ChangeDate");
        tr.ToReceive(ColumnValueType.R_string, 3);
        tr.ToReceive(ColumnValueType.R_int, 4);
        tr.ToReceive(ColumnValueType.R_int, 6);
        tr.ToWrite(5, 15);
        tr.ToReceive(ColumnValueType.R_int, 0, "MasterFID");
        return tr.Receive(in(), db());
    }

    /**
     * DictID for column 1 is the last field of each row. The active flag sits between the two
     * strings.
     */
    boolean ReceiveFacesItems(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_FacesItems", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "fID");
        tr.ToReceive(ColumnValueType.R_int, 2, "ID");
        tr.ToReceive(ColumnValueType.R_double, 3);
        tr.ToReceive(ColumnValueType.R_double, 4);
        tr.ToReceive(ColumnValueType.R_string, 5);
        tr.ToReceiveActiveFlag();
        tr.ToReceive(ColumnValueType.R_string, 6);
        tr.ToReceive(ColumnValueType.R_int, 1, "DictID");
        return tr.Receive(in(), db());
    }

    /**
     * attrId comes before merTypeID in the stream, although merTypeID is column 0.
     */
    boolean ReceiveMerTypeAttributes(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_MerTypeAttributes", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 1, "attrId");
        tr.ToReceive(ColumnValueType.R_int, 0, "merTypeID");
        tr.ToReceiveActiveFlag();
        return tr.Receive(in(), db());
    }

    /**
     * The active flag sits after the second time value, before DocID. The four named id columns
     * then follow in order.
     */
    boolean ReceiveDocsDebts(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_DocsDebts", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "fID");
        tr.ToReceive(ColumnValueType.R_string, 1, "DocNumber");
        tr.ToReceive(ColumnValueType.R_time, 2);
        tr.ToReceive(ColumnValueType.R_double, 3);
        tr.ToReceive(ColumnValueType.R_double, 4);
        tr.ToReceive(ColumnValueType.R_time, 5);
        tr.ToReceiveActiveFlag();
        tr.ToReceive(ColumnValueType.R_int, 6, "DocID");
        tr.ToReceive(ColumnValueType.R_int, 7, "DocMasterFID");
        tr.ToReceive(ColumnValueType.R_int, 8, "DictId");
        tr.ToReceive(ColumnValueType.R_int, 9, "Id");
        tr.ToReceive(ColumnValueType.R_int, 10, "UfID");
        return tr.Receive(in(), db());
    }

    /**
     * Servers below 167 send a leading int that is dropped and no MasterfID. From 167 on, the row
     * starts with MasterfID, the other columns move up by one, and column 4 is written as 15.
     */
    boolean ReceiveSchedule(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_Schedule", hdr.getCount(), hdr.isRewrite());
        if (data().getServerVersion() < 167) {
            tr.ToIgnore(ColumnValueType.R_int);
            tr.ToReceive(ColumnValueType.R_time, 0, "ScheduleDate");
            tr.ToReceive(ColumnValueType.R_int, 1);
            tr.ToReceiveActiveFlag();
            tr.ToReceive(ColumnValueType.R_int, 2, "Type");

        } else {
            tr.ToReceive(ColumnValueType.R_int, 0, "MasterfID");
            tr.ToReceive(ColumnValueType.R_time, 1, "ScheduleDate");
            tr.ToReceive(ColumnValueType.R_int, 2, "ResultID");
            tr.ToReceiveActiveFlag();
            tr.ToReceive(ColumnValueType.R_int, 3, "Type");
            tr.ToWrite(4, 15);
        }

        return tr.Receive(in(), db());
    }

    /**
     * Only the table name, count and rewrite flag are set. No column is configured before Receive.
     */
    boolean ReceiveFaceSchedule(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_FaceSchedule", hdr.getCount(), hdr.isRewrite());
        return tr.Receive(in(), db());
    }

    /**
     * dictID for column 0 is the last field of each row, after the active flag.
     */
    boolean ReceiveMerObjects(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_merObjects", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 1, "ID");
        tr.ToReceive(ColumnValueType.R_int, 2, "merTypeID");
        tr.ToReceiveActiveFlag();
        tr.ToReceive(ColumnValueType.R_int, 0, "dictID");
        return tr.Receive(in(), db());
    }

    /**
     * Version 165 or later adds an int for column 7 after the active flag. The version is passed
     * in by processCommand rather than read again.
     */
    boolean ReceiveForest(Header hdr, int version) throws IOException {
        TableReceive tr = new TableReceive("DS_Forest", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "TreeID");
        tr.ToReceive(ColumnValueType.R_int, 1, "DictID");
        tr.ToReceive(ColumnValueType.R_int, 2, "ID");
        tr.ToReceive(ColumnValueType.R_int, 3);
        tr.ToReceive(ColumnValueType.R_int, 4, "Dept");
        tr.ToReceive(ColumnValueType.R_int, 5);
        tr.ToReceive(ColumnValueType.R_int, 6, "GUID");
        tr.ToReceiveActiveFlag();

        if (version >= 165) {
            tr.ToReceive(ColumnValueType.R_int, 7);
        }

        return tr.Receive(in(), db());
    }

    /**
     * Uses DocsAttributesTableReceive, which takes no table name here. Its columns are configured
     * the same way as on a plain TableReceive.
     */
    boolean ReceiveDocsAttributes(Header hdr) throws IOException {
        DocsAttributesTableReceive tr = new DocsAttributesTableReceive(hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "DocID");
        tr.ToReceive(ColumnValueType.R_int, 1, "AttrID");
        tr.ToReceive(ColumnValueType.R_int, 2);
        tr.ToReceive(ColumnValueType.R_string, 3);
        tr.ToReceiveActiveFlag();
        tr.ToReceive(ColumnValueType.R_int, 4, "MasterFID");
        tr.ToReceive(ColumnValueType.R_int, 5, "DefaultValue");
        return tr.Receive(in(), db());
    }

    /**
     * Three strings follow the ids. Column 6 is written as 15 after the active flag.
     */
    boolean ReceiveForestNodes(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_Forest_Nodes", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "ID");
        tr.ToReceive(ColumnValueType.R_int, 1);
        tr.ToReceive(ColumnValueType.R_string, 2);
        tr.ToReceive(ColumnValueType.R_string, 3);
        tr.ToReceive(ColumnValueType.R_string, 4);
        tr.ToReceive(ColumnValueType.R_int, 5);
        tr.ToReceiveActiveFlag();
        tr.ToWrite(6, 15);
        return tr.Receive(in(), db());
    }

    /**
     * Column 3 is read as a blob. The int for column 4 comes after the active flag.
     */
    boolean ReceivePForms(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_PrintForms", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "AttrID");
        tr.ToReceive(ColumnValueType.R_int, 1, "AttrValueID");
        tr.ToReceive(ColumnValueType.R_int, 2, "DefaultValue");
        tr.ToReceive(ColumnValueType.R_blob, 3);
        tr.ToReceiveActiveFlag();
        tr.ToReceive(ColumnValueType.R_int, 4);
        return tr.Receive(in(), db());
    }

    /**
     * Only two fields per row, an item id and a double, with no active flag.
     */
    boolean ReceiveStock(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_Items_Amounts", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "iID");
        tr.ToReceive(ColumnValueType.R_double, 1);
        return tr.Receive(in(), db());
    }

    /**
     * Column 8 is the constant 15, placed between the active flag and the two trailing time
     * columns.
     */
    boolean ReceiveObjectsAttributes(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_ObjectsAttributes", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "AttrID");
        tr.ToReceive(ColumnValueType.R_int, 1, "DictID");
        tr.ToReceive(ColumnValueType.R_int, 2, "ID");
        tr.ToReceive(ColumnValueType.R_int, 3, "RecordID");
        tr.ToReceive(ColumnValueType.R_int, 4);
        tr.ToReceive(ColumnValueType.R_string, 5);
        tr.ToReceive(ColumnValueType.R_int, 6);
        tr.ToReceive(ColumnValueType.R_int, 7);
        tr.ToReceiveActiveFlag();
        tr.ToWrite(8, 15);
        tr.ToReceive(ColumnValueType.R_time, 9);
        tr.ToReceive(ColumnValueType.R_time, 10);
        return tr.Receive(in(), db());
    }

    /**
     * The double for column 3 sits between ints. The active flag closes the row.
     */
    boolean ReceiveUnitsItems(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_UnitsItems", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "UnitID");
        tr.ToReceive(ColumnValueType.R_int, 1, "IID");
        tr.ToReceive(ColumnValueType.R_int, 2);
        tr.ToReceive(ColumnValueType.R_double, 3);
        tr.ToReceive(ColumnValueType.R_int, 4);
        tr.ToReceiveActiveFlag();
        return tr.Receive(in(), db());
    }

    /**
     * Reads events and then their attributes as two back-to-back sections of one batch. The second
     * section has its own count inside the stream.
     */
    boolean ReceiveEvents(Header hdr) throws IOException {

        boolean res1 = true;
        boolean res2 = true;
        // With count 0 nothing is read, not even the attribute count, and the method succeeds.
        if (hdr.getCount() != 0) {
            EventsTableReceive tr = new EventsTableReceive(hdr.getCount(), hdr.isRewrite());
            res1 = tr.Receive(in(), db());

            // The attribute count follows the last event row, so it can only be read after
            // EventsTableReceive has consumed its rows. The attribute section reuses the events'
            // rewrite flag.
            int itemCount = Types.getInt(in());
            TableReceive trAttr = new TableReceive("DS_EventsAttributes", itemCount, hdr.isRewrite());
            trAttr.ToReceive(ColumnValueType.R_int, 0, "AuthorID");
            trAttr.ToReceive(ColumnValueType.R_int, 1, "EvID");
            trAttr.ToReceive(ColumnValueType.R_int, 2, "AttrID");
            trAttr.ToReceive(ColumnValueType.R_int, 3);
            trAttr.ToReceive(ColumnValueType.R_string, 4);
            trAttr.ToReceive(ColumnValueType.R_int, 5, "DefaultValue");
            trAttr.ToReceiveActiveFlag();
            res2 = trAttr.Receive(in(), db());

        }

        // Both sections are always read, whatever the first result. Success requires both to
        // succeed.
        return (res1 && res2);
    }

    /**
     * Each row carries a blob that is read and discarded, so only the file metadata reaches
     * DS_EventsFiles. A count of 0 reads nothing.
     */
    boolean ReceiveEventsFiles(Header hdr) throws IOException {
        boolean res = true;
        if (hdr.getCount() != 0) {
            TableReceive tr = new TableReceive("DS_EventsFiles", hdr.getCount(), hdr.isRewrite());
            tr.ToReceive(ColumnValueType.R_int, 0, "MasterFID");
            tr.ToReceive(ColumnValueType.R_int, 1, "EventID");
            tr.ToReceive(ColumnValueType.R_int, 2, "FileID");
            tr.ToReceive(ColumnValueType.R_string, 3);
            tr.ToIgnore(ColumnValueType.R_blob);
            tr.ToReceiveActiveFlag();
            res = tr.Receive(in(), db());
        }

        return res;
    }

    /**
     * Four named ids link a parent to a child. Column 5 is written as 15 after the active flag.
     */
    boolean ReceiveFacesContacts(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_Faces_Contacts", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "DictFather");
        tr.ToReceive(ColumnValueType.R_int, 1, "FatherID");
        tr.ToReceive(ColumnValueType.R_int, 2, "DictChild");
        tr.ToReceive(ColumnValueType.R_int, 3, "ChildID");
        tr.ToReceive(ColumnValueType.R_int, 4);
        tr.ToReceiveActiveFlag();
        tr.ToWrite(5, 15);
        return tr.Receive(in(), db());
    }

    /**
     * Reads agreements and then their drivers as two sections. Unlike ReceiveEvents, there is no
     * zero-count shortcut.
     */
    boolean ReceiveOSAGOAgreements(Header hdr) throws IOException {
        boolean res1 = true;
        boolean res2 = true;

        OSAGOTableReceive tr = new OSAGOTableReceive(hdr.getCount(), hdr.isRewrite());
        res1 = tr.Receive(in(), db());

        // The driver count is read even when the header count is 0. For example, a header with
        // count 0 still expects an int, and then that many driver rows.
        int itemCount = Types.getInt(in());
        TableReceive trDrv = new TableReceive("DS_OSAGO_Drivers", itemCount, hdr.isRewrite());
        trDrv.ToReceive(ColumnValueType.R_int, 0, "MasterfID");
        trDrv.ToReceive(ColumnValueType.R_int, 1, "AgreementID");
        trDrv.ToReceive(ColumnValueType.R_int, 2, "DriverID");
        trDrv.ToReceive(ColumnValueType.R_string, 3);
        trDrv.ToReceive(ColumnValueType.R_string, 4);
        trDrv.ToReceive(ColumnValueType.R_string, 5);
        trDrv.ToReceive(ColumnValueType.R_time, 6);
        trDrv.ToReceive(ColumnValueType.R_time, 7);
        trDrv.ToReceive(ColumnValueType.R_string, 8);
        trDrv.ToReceive(ColumnValueType.R_string, 9);
        trDrv.ToReceive(ColumnValueType.R_int, 10);
        res2 = trDrv.Receive(in(), db());

        return (res1 && res2);
    }

    /**
     * Ten columns, five of them named, are followed by the active flag.
     */
    boolean ReceiveAttrConditons(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_Attr_Conditions", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "DictID");
        tr.ToReceive(ColumnValueType.R_int, 1, "id");
        tr.ToReceive(ColumnValueType.R_int, 2, "AttrID");
        tr.ToReceive(ColumnValueType.R_int, 3, "DopField");
        tr.ToReceive(ColumnValueType.R_int, 4, "Type");
        tr.ToReceive(ColumnValueType.R_int, 5);
        tr.ToReceive(ColumnValueType.R_int, 6);
        tr.ToReceive(ColumnValueType.R_int, 7);
        tr.ToReceive(ColumnValueType.R_string, 8);
        tr.ToReceive(ColumnValueType.R_int, 9);
        tr.ToReceiveActiveFlag();
        return tr.Receive(in(), db());
    }

    /**
     * Three strings sit between the int columns. The active flag closes the row.
     */
    boolean ReceiveParts(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_Parts", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_int, 0, "PartID");
        tr.ToReceive(ColumnValueType.R_int, 1);
        tr.ToReceive(ColumnValueType.R_string, 2);
        tr.ToReceive(ColumnValueType.R_string, 3);
        tr.ToReceive(ColumnValueType.R_string, 4);
        tr.ToReceive(ColumnValueType.R_int, 5);
        tr.ToReceiveActiveFlag();
        return tr.Receive(in(), db());
    }

    /**
     * Each row is an event name string, a blob for column 1, and the active flag.
     */
    boolean ReceiveMobileScripts(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_MobileScripts", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_string, 0, "Event");
        tr.ToReceive(ColumnValueType.R_blob, 1);
        tr.ToReceiveActiveFlag();
        return tr.Receive(in(), db());
    }

    /**
     * Columns 1 and 2 use the R_key_date type. Column 3 is the constant 15, written before the
     * active flag.
     */
    boolean ReceiveMobUsers(Header hdr) throws IOException {
        TableReceive tr = new TableReceive("DS_MobUsers", hdr.getCount(), hdr.isRewrite());
        tr.ToReceive(ColumnValueType.R_string, 0, "Password");
        tr.ToReceive(ColumnValueType.R_key_date, 1);
        tr.ToReceive(ColumnValueType.R_key_date, 2);
        tr.ToWrite(3, 15);
        tr.ToReceiveActiveFlag();
        return tr.Receive(in(), db());
    }

    /**
     * Updates the license bundle instead of a table. On rewrite the bundle is cleared first, then
     * each record activates or deactivates one number. A count of 0 reads nothing and leaves the
     * bundle untouched, even when rewrite is set.
     */
    boolean ReceiveMobiles(Header hdr) throws IOException {
        boolean res = true;

        if (hdr.getCount() != 0) {
            LicenseBundle lb = data().registration().getLicenseBundle();

            if (hdr.isRewrite()) {
                lb.clear();
            }

            int i;
            for (i = 0; i < hdr.getCount(); i++) {
                // two leading fields are not used
                Types.getInt(in());
                Types.getInt(in());

                int number = Types.getInt(in());
                boolean active = Types.getBoolean(in());

                // For example, a record with number 7 and active true calls lb.activate(7); active
                // false calls lb.deactivate(7).
                if (active) {
                    lb.activate(number);
                } else {
                    lb.deactivate(number);
                }
            }

            if (i != hdr.getCount()) {
                res = false;
            }
        }

        return res;
    }

    /**
     * Reads faces with their bank details by hand and writes them into DS_Faces and
     * DS_Faces_Accounts in one transaction. The whole batch commits only if every row was stored.
     */
    boolean ReceiveFaces(Header hdr) throws IOException {

        SQLiteStatement deleteFaces = null;
        SQLiteStatement deleteAccounts = null;

        // The inserts are compiled once and reused for every row, with clearBindings after each
        // execute.
        SQLiteStatement insertFace = db().compileStatement("INSERT INTO DS_Faces (fID, fhID, fName, fShortName, fType, fAddress, fJurAddress, fPhone, fVIP, fEMail, fComment, fState, fActiveFlag, fJPFlag, ExId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
        SQLiteStatement insertAccount = db().compileStatement("INSERT INTO DS_Faces_Accounts (fID, fBankName, fBankAccount, fCorrAccount, fBIK, fINN, fOKPO, fOKONH, fState) VALUES (?,?,?,?,?,?,?,?,?);");

        db().beginTransaction();

        // A rewrite empties both tables inside the transaction. Otherwise the per-fID delete
        // statements are prepared, so each incoming face replaces its earlier rows. On rewrite
        // those statements stay null.
        if (hdr.isRewrite()) {
            db().execSQL("DELETE FROM DS_Faces");
            db().execSQL("DELETE FROM DS_Faces_Accounts");
        } else {
            deleteFaces = db().compileStatement("DELETE FROM DS_Faces WHERE fID = ?");
            deleteAccounts = db().compileStatement("DELETE FROM DS_Faces_Accounts WHERE fID = ?");
        }

        boolean bInserted = true;

        try {
            DataInputStream stream = in();
            // Fields are read in stream order, which differs from the column order of the inserts.
            // For example, the corrAccount field arrives after BIK but is bound to fCorrAccount
            // before fBIK.
            for (int i =0; i < hdr.getCount(); i++) {
                int fid = Types.getInt(stream);
                int active = Types.getInt(stream);
                int type = Types.getInt(stream);
                String name = Types.getStringUTF16(stream);
                String shortName = Types.getStringUTF16(stream);
                String address = Types.getStringUTF16(stream);
                String phone = Types.getStringUTF16(stream);
                String vip = Types.getStringUTF16(stream);
                String email = Types.getStringUTF16(stream);
                String comment = Types.getStringUTF16(stream);
                String bankName = Types.getStringUTF16(stream);
                String bankAccount = Types.getStringUTF16(stream);
                String BIK = Types.getStringUTF16(stream);
                String corrAccount = Types.getStringUTF16(stream);
                String INN = Types.getStringUTF16(stream);
                int fhID = Types.getInt(stream);
                String jurAddress = Types.getStringUTF16(stream);
                String OKPO = Types.getStringUTF16(stream);
                String OKONH = Types.getStringUTF16(stream);
                int jpFlag = Types.getInt(stream);
                String exId = Types.getStringUTF16(stream);

                // After the first SQLiteException, the remaining records are still read so the
                // stream stays aligned, but nothing more is written.
                if (bInserted) {
                    try {
                        if (!hdr.isRewrite()) {
                            deleteFaces.bindLong(1, fid);
                            deleteAccounts.bindLong(1, fid);

                            deleteFaces.execute();
                            deleteAccounts.execute();

                            deleteFaces.clearBindings();
                            deleteAccounts.clearBindings();
                        }

                        insertFace.bindLong(1, fid);
                        insertFace.bindLong(2, fhID);
                        insertFace.bindString(3, name);
                        insertFace.bindString(4, shortName);
                        insertFace.bindLong(5, type);
                        insertFace.bindString(6, address);
                        insertFace.bindString(7, jurAddress);
                        insertFace.bindString(8, phone);
                        insertFace.bindString(9, vip);
                        insertFace.bindString(10, email);
                        insertFace.bindString(11, comment);
                        // fState is always 15. The active value read from the stream goes into
                        // fActiveFlag.
                        insertFace.bindLong(12, 15);
                        insertFace.bindLong(13, active);
                        insertFace.bindLong(14, jpFlag);
                        insertFace.bindString(15, exId);

                        insertFace.execute();
                        insertFace.clearBindings();

                        insertAccount.bindLong(1, fid);
                        insertAccount.bindString(2, bankName);
                        insertAccount.bindString(3, bankAccount);
                        insertAccount.bindString(4, corrAccount);
                        insertAccount.bindString(5, BIK);
                        insertAccount.bindString(6, INN);
                        insertAccount.bindString(7, OKPO);
                        insertAccount.bindString(8, OKONH);
                        // The account row's fState is also the constant 15.
                        insertAccount.bindLong(9, 15);

                        insertAccount.execute();
                        insertAccount.clearBindings();

                    } catch (SQLiteException e) {
                        Logger.error("CommonSyncProcess", "ReceiveFaces", e);
                        bInserted = false;
                    }
                }
            }

            // Without this mark, endTransaction rolls back everything in the batch, including the
            // deletes made for a rewrite.
            if (bInserted)
                db().setTransactionSuccessful();

        } finally {
            // Runs even when a read throws IOException. The delete statements exist only in the
            // non-rewrite case, and the transaction is always ended.
            if (deleteFaces != null)
                deleteFaces.close();
            if (deleteAccounts != null)
                deleteAccounts.close();

            insertFace.close();
            insertAccount.close();
            db().endTransaction();
        }
        return bInserted;
    }
}
