/*
 * Pulls data blocks from the sync server into the local SQLite database during the receiving phase
 * of a session. Receive loops over block headers and passes each one to processCommand.
 * processCommand first asks getCommandHandler for a reusable TableReceive handler; failing that,
 * it picks one of the Receive* readers, which describe a row layout on a TableReceive or read the
 * stream by hand, as ReceiveFaces and ReceiveMobiles do. Every reader consumes the shared stream
 * from in() and writes through the shared db(), so each must take exactly the bytes of its own
 * block or every later block is misread. A block is confirmed to the server only after it has been
 * stored.
 */
package ru.pelraro.android.optimum.sync.process;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.sync.receivers.AutosubstitutionTableReceiver;
import ru.pelraro.android.optimum.core.sync.receivers.SurveysReceive;
import ru.pelraro.android.optimum.sync.R;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.common.Types;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.sync.receivers.ActionLogReceive;
import ru.pelraro.android.optimum.sync.receivers.DocTypeQuestions;
import ru.pelraro.android.optimum.sync.receivers.DocTypeReceive;
import ru.pelraro.android.optimum.sync.receivers.DocTypesAssignments;
import ru.pelraro.android.optimum.sync.receivers.DocsAttachmentsTableReceive;
import ru.pelraro.android.optimum.sync.receivers.DocsAttributesTableReceive;
import ru.pelraro.android.optimum.sync.receivers.DocumentsCommand;
import ru.pelraro.android.optimum.sync.receivers.EventsFilesReceiveCommand;
import ru.pelraro.android.optimum.sync.receivers.EventsTableReceive;
import ru.pelraro.android.optimum.sync.receivers.FacesAttributesReceiver;
import ru.pelraro.android.optimum.sync.receivers.IdsCommand;
import ru.pelraro.android.optimum.sync.receivers.MerObjAttributes;
import ru.pelraro.android.optimum.sync.receivers.MessagesCommand;
import ru.pelraro.android.optimum.sync.receivers.MobileUsersTableReceive;
import ru.pelraro.android.optimum.sync.receivers.ModulesReceive;
import ru.pelraro.android.optimum.sync.receivers.OSAGOTableReceive;
import ru.pelraro.android.optimum.sync.receivers.ObjectsImagesTableReceive;
import ru.pelraro.android.optimum.sync.receivers.ReceiverAttributes;
import ru.pelraro.android.optimum.sync.receivers.ReceiverAttributesValues;
import ru.pelraro.android.optimum.sync.receivers.ReceiverMerPointsVisits;
import ru.pelraro.android.optimum.sync.receivers.ReceiverTargets;
import ru.pelraro.android.optimum.sync.receivers.ReceiverTargetsResults;
import ru.pelraro.android.optimum.sync.receivers.RoutesCommand;
import ru.pelraro.android.optimum.sync.receivers.SaleRulesConditionsTable;
import ru.pelraro.android.optimum.sync.receivers.SalesHistoryTableReceive;
import ru.pelraro.android.optimum.sync.receivers.SalesRulesCommand;
import ru.pelraro.android.optimum.sync.receivers.SalesRulesObjectsTable;
import ru.pelraro.android.optimum.sync.receivers.SalesRulesTable;
import ru.pelraro.android.optimum.sync.receivers.SalesRulesUsedTable;
import ru.pelraro.android.optimum.sync.receivers.SchedulesCommand;
import ru.pelraro.android.optimum.sync.receivers.ScriptUsedCommand;
import ru.pelraro.android.optimum.sync.receivers.SysProfileReceive;
import ru.pelraro.android.optimum.sync.receivers.TracksCommand;
import ru.pelraro.android.optimum.core.recognition.sync.receiverTables.DocsAttachmentsAttributesTableReceive;
import ru.pelraro.android.optimum.core.recognition.sync.receiverTables.DocsLinksTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.PlanogramsReceive;
import ru.pelraro.android.optimum.core.recognition.sync.receiverTables.UserDocsMappingTableReceive;

/**
 * Abstract receiving stage built on SyncProcess, which supplies sendCommand, in(), db(), data(),
 * agentId() and the Message and LogicError hooks used throughout; concrete sync processes extend
 * it and start the phase by calling Receive.
 */
public abstract class CommonSyncProcess extends SyncProcess {

  /**
   * Localized text passed to LogicError whenever a block cannot be processed or its confirmation
   * is not acknowledged; resolved once in the constructor and kept for the whole session.
   */
  private String msg_sync_unknown_command_received;
  /**
   * Format string with one integer placeholder, filled with the row count of each reported block
   * in Receive; for a block of 120 rows it is formatted with 120.
   */
  private String msg_sync_n_records_received;

  /**
   * Both messages are resolved through the context carried by params, so Receive and
   * logUnknownCommandReceived need no Context lookups while blocks stream in.
   */
  public CommonSyncProcess(SyncParameters params, ISyncNotificationHandler handler) {
    super(params, handler);

    msg_sync_unknown_command_received = params.getContext().getString(R.string.msg_sync_data_insertion_failed);
    msg_sync_n_records_received = params.getContext().getString(R.string.msg_sync_n_records_received);
  }

  /**
   * Runs the receive phase until the server sends DS_SESSION_CLOSE, and returns whether every
   * block was stored. Each turn requests a block, stores it through processCommand and confirms
   * it. A missing reply or a confirmation other than DS_RESPONSE_OK ends the phase at once with
   * false. A block that fails to store only clears the result: the loop keeps requesting, so later
   * blocks are still taken, but the method ends with false.
   */
  protected boolean Receive() throws IOException {
    boolean res = true;
    while (true) {
      // A null header means the request got no reply, so nothing further can be read and the phase
      // stops with false.
      Header header = sendCommand(SyncCommand.DS_DATA_RECEIVING_REQUEST);
      if (header == null)
        return false;

      // A warning reply carries no block to read; the loop simply asks for the next one.
      if (SyncCommand.isWarning(header.getResponseId())) {
        continue;
      }
      // The normal exit; res still records whether any earlier block failed.
      if (SyncCommand.DS_SESSION_CLOSE.equals(header.getResponseId()))
        break;

      // Count and rewrite are taken from the data header now, because header is replaced by the
      // confirmation reply below.
      int count = header.getCount();
      boolean rewrite = header.isRewrite();

      // processCommand consumes the rows of this block from the stream; the server is told the
      // block was taken only when this succeeds.
      boolean success = processCommand(header);
      if (success) {
        header = sendCommand(SyncCommand.DS_DATA_RECEIVING_CONFIRM);
        if (header == null)
          return false;
        // Any reply other than DS_RESPONSE_OK aborts the whole phase and is logged the same way as
        // a block with no reader.
        if (!SyncCommand.DS_RESPONSE_OK.equals(header.getResponseId())) {
          logUnknownCommandReceived(header);
          return false;
        }
      } else {
        // A failed block gets no confirmation; the failure is kept in res and the loop asks for
        // the next block.
        logUnknownCommandReceived(header);
        res = false;
      }

      // Empty blocks are reported only when they are rewrites. For example, count 0 with rewrite
      // false posts nothing, and count 0 with rewrite true posts a message formatted with 0.
      if (count > 0 || rewrite) {
        Message(String.format(msg_sync_n_records_received, count),
            header.getResponseId(), count,
            header.getBytes(), rewrite);
      }
    }

    return res;
  }

  /**
   * Logs the header's response id, then raises LogicError with the header's id, row count, byte
   * size and rewrite flag, so the handler knows which block failed.
   */
  private void logUnknownCommandReceived(Header header) {
    Logger.error("SYNC",
                 "Warning! Received unknown command %d", header.getResponseId());

    LogicError(msg_sync_unknown_command_received,
               header.getResponseId(),
               header.getCount(),
               header.getBytes(),
               header.isRewrite());
  }

  /**
   * Returns a TableReceive that reads the given block on its own, or null when processCommand must
   * read it with a Receive* method. The base class is consulted first. Otherwise a new handler is
   * chosen by command; constructors get the author id, server version, database, path provider or
   * attribute id provider where their row layout needs them. The result is registered with
   * setCommandHandler.
   */
  @Override
  protected TableReceive getCommandHandler(int commandId) throws IOException {
    // A handler from the base class takes precedence over every case below.
    TableReceive res = super.getCommandHandler(commandId);
    if (res != null)
      return res;
    
    // Fetched once up front for the constructors that need them; serverVersion lets a handler
    // match the row layout the server sends.
    int authorId = agentId();
    int serverVersion = data().getServerVersion();
    
    SyncCommand cmd = SyncCommand.get(commandId);
    switch(cmd) {
    case DS_ATTRIBUTES_RECEIVE:
      res = new ReceiverAttributes();
      break;
    case DS_ATTRIBUTES_VALUES_RECEIVE:
      res = new ReceiverAttributesValues();
      break;
    case DS_DOCATTACHMENTS_RECEIVE:
      res = new DocsAttachmentsTableReceive(db(), data().getConfig().getPathProvider(),serverVersion);
      break;
    case DS_DOCATTACHMENTS_ATTRIBUTES_RECEIVE:
      res = new DocsAttachmentsAttributesTableReceive();
      break;
    case DS_DOCTYPE_RECEIVE:
      res = new DocTypeReceive(serverVersion);
      break;
    case DS_IDS_RECEIVE:
      res = new IdsCommand();
      break;
    case DS_MESSAGES_RECEIVE:
      // Supervisor builds get no handler here, so res stays null and processCommand reads this
      // block itself.
      if (!data().getConfig().getVersionInfo().isSupervisor())
        res = new MessagesCommand();
      break;
    // Unlike DS_MESSAGES_RECEIVE, this block always gets MessagesCommand, whatever kind of build
    // is running.
    case DS_MESSAGES_WITH_OBJECTS_RECEIVE:
      res = new MessagesCommand();
      break;
    case DS_MOBILE_USERS_RECIEVE:
      res = new MobileUsersTableReceive();
      break;
    case DS_ROUTES_RECEIVE:
      res = new RoutesCommand();
      break;
    case DS_DOCUMENTS_RECEIVE:
      res = new DocumentsCommand(authorId, serverVersion);
      break;
    case DS_EVENTSFILES_RECEIVE:
      res = new EventsFilesReceiveCommand(db(),
          data().getConfig().getPathProvider(),
          serverVersion);
      break;
    case DS_SYS_PROFILE_RECEIVE:
      res = new SysProfileReceive(data().getConfig().getPathProvider());
      break;
    case MODULES_RECEIVE:
      res = new ModulesReceive();
      break;
    case DS_MEROBJ_ATTRIBUTES:
      res = new MerObjAttributes();
      break;
    case DS_MER_POINTS_RECEIVE:
      res = new ReceiverMerPointsVisits(authorId, serverVersion);
      break;
    case DS_FACES_ATTRIBUTES_RECEIVE:
      res = new FacesAttributesReceiver(serverVersion);
      break;
    case DS_SCRIPT_USED_RECEIVE:
      res = new ScriptUsedCommand();
      break;
    case DS_TRACKS_RECEIVE:
      res = new TracksCommand();
      break;
    case DS_OBJECTSIMAGES_RECEIVE:
      res = new ObjectsImagesTableReceive(db(), data().getConfig());
      break;
    case DS_ACTION_LOG_RECEIVE:
      res = new ActionLogReceive();
      break;
    case DS_DOCTYPES_ASSIGNMENTS:
      res = new DocTypesAssignments();
      break;
    case DS_DOCTYPE_QUESTIONS:
      res = new DocTypeQuestions();
      break;
    case DS_SALESHISTORY_RECEIVE:
      res = new SalesHistoryTableReceive();
      break;
    case DS_TARGETS_RECEIVE:
      res = new ReceiverTargets(serverVersion);
      break;
    case DS_TARGETS_RESULTS_RECEIVE:
      res = new ReceiverTargetsResults();
      break;
    case DS_SALESRULES_RECEIVE:
      res = new SalesRulesTable();
      break;
    case DS_SALESRULESOBJECTS_RECEIVE:
      res = new SalesRulesObjectsTable();
      break;
    case DS_SALESRULESCONDITIONS_RECEIVE:
      res = new SaleRulesConditionsTable();
      break;
    case DS_SALESRULESUSED_RECEIVE:
      res = new SalesRulesUsedTable(data().getConfig().getAttributeIdsProvider());
      break;
    case DS_SCHEDULE_RECEIVE:
      res = new SchedulesCommand();
      break;
    // Both bulk commands map to the same handler type, built with the server version and the
    // attribute id provider.
    case DS_SALESRULES_BULK_NEW_RECEIVE:
    case DS_SALESRULES_BULK_RECEIVE:
      res = new SalesRulesCommand(serverVersion, data().getConfig().getAttributeIdsProvider());
      break;
      case DS_DOCSLINKS_RECEIVE:
        res = new DocsLinksTableReceive();
        break;
      case DS_USER_DOCS_MAPPING_RECEIVE:
        res = new UserDocsMappingTableReceive(serverVersion);
        break;
      case DS_PLANOGRAMS_RECEIVE:
        res = new PlanogramsReceive();
        break;
      case DS_AUTOSUBSTITUTION_RECEIVE:
        res = new AutosubstitutionTableReceiver();
        break;
      case DS_SURVEYS_RECEIVE:
        res = new SurveysReceive();
        break;
      case DS_SURVEY_AVAILABLE_RECEIVE:
        // This handler comes from a static factory of SurveysReceive rather than a constructor
        // call.
        res = SurveysReceive.getSurveyAvailableTable();
        break;
      // Unlisted commands leave res null, which sends processCommand to its own readers.
      default:
        break;
    }

    // Only a non-null handler is registered, so commands read by Receive* methods go through this
    // lookup again on every block.
    if (res != null)
      setCommandHandler(commandId, res);

    return res;
  }

  /**
   * Reads one block described by header and returns whether it was stored. When getCommandHandler
   * returns a handler, it is primed with the header's row count and rewrite flag and then reads
   * the stream itself. Otherwise the command selects a Receive* method, each of which builds a
   * fresh TableReceive from the header or reads the rows by hand. Either way the whole block must
   * be consumed before Receive sends its confirmation.
   */
  boolean processCommand(Header header)
      throws IOException {
    TableReceive commandHandler = getCommandHandler(header.getResponseId());
    // Passed to the readers whose row layout changes with the server version: item prices, faces,
    // events and correction prices.
    int serverVersion = data().getServerVersion();
    
    if (commandHandler != null) {
      // Set on every block because a registered handler can serve several blocks and would
      // otherwise keep the previous block's count and rewrite flag.
      commandHandler.SetDataCount(header.getCount(), header.isRewrite());
      return commandHandler.Receive(in(), db());
    }

    SyncCommand cmd = SyncCommand.get(header.getResponseId());
    switch (cmd) {
      case DS_PAYMENTTYPE_RECEIVE:
        return ReceivePaymentTypes(header);
      case DS_ITYPE_RECEIVE:
        return ReceiveITypes(header);
      case DS_IGROUP_RECEIVE:
        return ReceiveIGroups(header);
      case DS_ROUTE_CLIENT_MATRIX:
        return ReceiveRouteClientMatrix(header);
      case DS_ROUTE_CLIENT_MATRIX_ERROR:
        return ReceiveRouteClientMatrixError(header);
      case DS_SQL_QUERY_RECEIVE:
        return ReceiveSqlQuery(header);
      case DS_OBJECTS_PTTYPES_RECEIVE:
        return ReceiveObjectPTypes(header);
      case DS_PRICELIST_RECEIVE:
        return ReceivePriceLists(header);
      case DS_FACES_PRICELIST_RECEIVE:
        return ReceveFacesPriceLists(header);
      case DS_ITEM_RECEIVE:
        return ReceiveItems(header);
      case DS_UNITS_RECEIVE:
        return ReceiveUnits(header);
      case DS_ITEM_PRICE_RECEIVE:
        return ReceiveItemPrices(header, serverVersion);
      case DS_ITEM_AMOUNT_RECEIVE:
        return ReceiveStoresAmounts(header);
      case DS_BALANCE_RECEIVE:
        return ReceiveBalances(header);
      case DS_BALANCE_DOC_RECEIVE:
        return ReceiveBalanceDocs(header);
      case DS_DOCTYPESATTRIBUTES_RECEIVE:
        return ReceiveDocTypesAttributes(header);
      case DS_MOB_FACES_RECEIVE:
        return ReceiveMobFaces(header);
      case DS_BALANCE_DOCSDEBTS_RECEIVE:
        return ReceiveDocsDebts(header);
      case DS_CLIENT_RECEIVE:
        return ReceiveFaces(header, serverVersion);
      case DS_OWNFIRMS_RECEIVE:
        return ReceiveOwnFirms(header);
      case DS_FACES_ITEMS_RECEIVE:
        return ReceiveFacesItems(header);
      case DS_SCRIPTSITEMS_RECEIVE:
        return ReceiveScriptsItems(header);
      case DS_MOBILE_SCRIPTS_RECEIVE:
        return ReceiveMobileScripts(header);
      case DS_DOCNUMBERPREFIXES_RECEIVE:
        return ReceiveDocNumberPrefixes(header);
      case DS_DOCNUMBERS_RECEIVE:
        return ReceiveDocNumbers(header);
      // Only supervisor builds get here, since other builds receive MessagesCommand from
      // getCommandHandler and return above; the supervisor path stores into DS_MESSAGES.
      case DS_MESSAGES_RECEIVE:
        if (data().getConfig().getVersionInfo().isSupervisor())
          return ReceiveMessages(header);
        return ReceiveMessagesHistory(header);
      case DS_MESSAGEHISTORY_RECEIVE:
        return ReceiveMessagesHistory(header);
      case DS_MERITEMS_RECEIVE:
        return ReceiveMerObjects(header);
      case DS_FOREST_NODES_RECEIVE:
        return ReceiveForestNodes(header);
      case DS_FOREST_RECEIVE:
        return ReceiveForest(header);
      // The update-file reader is the only one that takes configuration objects besides the
      // header: the path provider and both version infos.
      case DS_UPDATE_FILES_RECEIVE:
        return receiveUpdateFile(data().getConfig().getPathProvider(), header,
            data().getConfig().getVersionInfo(), data().getConfig().getCameraVersionInfo());
      case DS_STOCK_RECEIVE:
        return ReceiveStock(header);
      case SYNC_RECEIVE_EVENTS:
        return ReceiveEvents(header, serverVersion);
      case SYNC_RECEIVE_FACES_CONTACTS:
        return ReceiveFacesContacts(header);
      case DS_OSE_CORRECTION_RECEIVE:
        return ReceiveCorrection(header);
      case DS_OSE_CORRECTION_PRICES_RECEIVE:
          return ReceiveCorrectionPrices(header, serverVersion);
      case DS_OBJECTS_ATTRIBUTES_RECEIVE:
        return ReceiveObjectsAttributes(header);
      case DS_UNITS_ITEMS_RECEIVE:
        return ReceiveUnitsItems(header);
      case DS_PFORM_RECEIVE:
        return ReceivePForms(header);
      case SYNC_RECEIVE_OSAGO:
        return ReceiveOSAGOAgreements(header);
      case SYNC_RECEIVE_ATTR_CONDITIONS:
        return ReceiveAttrConditons(header);
      case DS_PARTS_RECEIVE:
          return ReceiveParts(header);
      case DS_EMPLOYEES_REPLACEMENT_RECEIVE:
        return ReceiveEmployessReplacement(header);
      case DS_PERFECTSTORE_ITEMS_SORT:
        return ReceivePerfectStoreItemsSort(header);
      case DS_PERFECTSTORE_ITEMS_GROUPS:
        return ReceivePerfectStoreItemsGroups(header);
      case DS_PERFECTSTORE_ITEMS_REPLACEMENTS:
        return ReceivePerfectStoreItemsReplacements(header);
      case DS_PERFECTSTORE_VALUES:
        return ReceivePerfectStoreValues(header);
      case DS_PERFECTSTORE_CALCULATED_VALUES_RECEIVE:
        return ReceivePerfectStoreCalculatedValues(header);

      default:
        // the remaining commands are matched by their position in SyncCommand
        switch (cmd.ordinal()) {
          // Both ordinals update the license bundle through ReceiveMobiles instead of writing a
          // table.
          case 6:
          case 79:
            return ReceiveMobiles(header);
          // This block is read through DocsAttributesTableReceive, with the layout set in
          // ReceiveDocsAttributes.
          case 47:
            return ReceiveDocsAttributes(header);
          // These succeed without reading anything from the stream.
          case 8:
          case 9:
            return true;
          // Nothing is read here, so success depends on the block being empty. For example, count
          // 0 returns true, while count 3 returns false and Receive logs the block and skips its
          // confirmation.
          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 7:
          case 48:
          case 50:
          case 64:
          case 67:
            return header.getCount() == 0;
          // Every other command fails, which makes Receive log it and clear its result.
          default:
            return false;
        }
    }
  }

  /**
   * Fills DS_EmployeesReplacement. Each row is read as two ints, two times, the active flag and a
   * GUID string. Column 5 gets the constant 15 through ToWrite, so nothing is read from the stream
   * for it.
   */
  boolean ReceiveEmployessReplacement(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_EmployeesReplacement", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
        0, "FID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
        1);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time,
        2, "StartDate");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time,
        3);
    tableReceive.ToReceiveActiveFlag();
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4, "GUID");
    tableReceive.ToWrite(5, 15);

    return tableReceive.Receive(in(), db());
  }


  /**
   * The ToReceive calls set the order in which fields are taken from the stream, and the index
   * picks the target column. Here iType, bound for column 4, arrives before iName at column 2.
   * Columns 5 and 6 get 0 through ToWrite without consuming bytes. The registration order must
   * match the server's row layout exactly, or every later field shifts.
   */
  boolean ReceiveItems(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_ITEMS", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "iID"); // iID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1); // iPID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4); // iType
    tableReceive.ToReceiveActiveFlag();
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 2); // iName
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3); // iArticul
    tableReceive.ToWrite(5, 0);
    tableReceive.ToWrite(6, 0);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7); // iOrderString
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 8); // iTypeID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 9); // iShortName
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 10); // iMinOrder

    return tableReceive.Receive(in(), db());
  }

  /**
   * Four fields come before the active flag, and the string after it goes to column 4.
   */
  boolean ReceivePaymentTypes(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_PaymentTypes", header.getCount(), header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "ptID"); // ptID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 1); // ptName
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2); // ptType
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3); // ptDoc
    tableReceive.ToReceiveActiveFlag();
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4);

    return tableReceive.Receive(in(), db());
  }

  /**
   * Runs header.getCount() statements one by one in arrival order; each is read as a UTF-16 string
   * from the stream. With count 0 nothing runs. A statement that execSQL rejects throws an
   * unchecked exception out of this method and out of Receive, so the block is neither confirmed
   * nor counted as failed.
   */
  boolean ReceiveSqlQuery(Header header) throws IOException {
    for (int i = 0; i < header.getCount(); i++) {
      String query = Types.getStringUTF16(in());
      db().execSQL(query);
    }
    return true;
  }

  /**
   * MasterFID and fID are the named columns; fCode at column 2 and the active flag follow.
   */
  boolean ReceiveMobFaces(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_MobFaces", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "MasterFID"); // MasterFID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "fID"); // fID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2); // fCode
    tableReceive.ToReceiveActiveFlag();

    return tableReceive.Receive(in(), db());
  }

  /**
   * The first int of every row is read and dropped by ToIgnore, so the stored columns start at
   * fID; in the stream the active flag sits between plID and ItemDictID.
   */
  boolean ReceveFacesPriceLists(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_Faces_PriceLists", header.getCount(), header.isRewrite());
    tableReceive.ToIgnore(TableReceive.ColumnValueType.R_int);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "fID"); // File fID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "plID"); // File plID
    tableReceive.ToReceiveActiveFlag();
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "ItemDictID"); // File ItemDictID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3, "ItemID"); // File ItemID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4, "PriceGroup"); // File PriceGroup
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5, "Priority"); // File Priority

    return tableReceive.Receive(in(), db());
  }

  /**
   * The row layout depends on the server version. Below 173 each row carries three extra fields
   * that are read and dropped: for version 172 the stream holds int, iID, plID, double, price,
   * double, flag, while from 173 it is iID, plID, price, flag. Either way only iID, plID, ipPrice
   * and the flag are stored.
   */
  boolean ReceiveItemPrices(Header header, int version) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_Items_Prices", header.getCount(), header.isRewrite());

    // Skips the extra leading int that older servers place before iID.
    if (version < 173) {
      tableReceive.ToIgnore(TableReceive.ColumnValueType.R_int);
    }

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "iID"); // iID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "plID"); // plID

    // Older servers put a double on each side of the price; both are skipped so that ipPrice lands
    // in column 2.
    if (version < 173) {
      tableReceive.ToIgnore(TableReceive.ColumnValueType.R_double);
    }

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 2); // ipPrice

    if (version < 173) {
      tableReceive.ToIgnore(TableReceive.ColumnValueType.R_double);
    }

    tableReceive.ToReceiveActiveFlag();
    if (!tableReceive.Receive(in(), db()))
      return false;

    return true;
  }

  /**
   * The stream order is ItemID, active flag, Amount, StoreID, DictID, while the columns run
   * StoreID 0, ItemID 1, Amount 2, DictID 3. Three of the five fields are named columns.
   */
  boolean ReceiveStoresAmounts(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_StoresAmounts", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "ItemID"); // ItemID
    tableReceive.ToReceiveActiveFlag();
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 2); // Amount
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "StoreID"); // StoreID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3, "DictID"); // DictID

    return tableReceive.Receive(in(), db());
  }

  /**
   * Only the id and name come from the stream; column 2 gets 0 through ToWrite after the active
   * flag.
   */
  boolean ReceiveITypes(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_ITYPES", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "itID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 1); // itName
    tableReceive.ToReceiveActiveFlag();
    tableReceive.ToWrite(2, 0);

    return tableReceive.Receive(in(), db());
  }

  /**
   * Each row holds an id, a name and an int registered under the name itID at column 2, followed
   * by the active flag.
   */
  boolean ReceiveIGroups(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_IGROUPS", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "igID"); // igID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 1); // igName
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "itID"); // igITypeID
    tableReceive.ToReceiveActiveFlag();

    return tableReceive.Receive(in(), db());
  }

  /**
   * Rewrite is passed as false whatever header.isRewrite() says. The first value goes to column 1;
   * the next int and string are dropped. SMID is the tenth of twelve values read but is stored at
   * column 0, and ClientID comes after it at column 2.
   */
  boolean ReceiveRouteClientMatrix(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("ClientServiceMatrix", header.getCount(), false);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1); // ActiveFlag
    tableReceive.ToIgnore(TableReceive.ColumnValueType.R_int);
    tableReceive.ToIgnore(TableReceive.ColumnValueType.R_string);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3); // RouteRecID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 4);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 5);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 7);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 8);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "SMID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2); // ClientID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 9); // POrder

    return tableReceive.Receive(in(), db());
  }

  boolean ReceiveRouteClientMatrixError(Header header) throws IOException {
    // Rewrite is always passed as true here, the opposite of ClientServiceMatrix, regardless of
    // the header.
    TableReceive tableReceive = new TableReceive("ClientServiceMatrixError", header.getCount(), true);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "ServiceId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 1);

    return tableReceive.Receive(in(), db());
  }

  /**
   * Each row is the plID key, the active flag, then the name and GUID strings.
   */
  boolean ReceivePriceLists(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_PriceLists", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "plID"); // plID
    tableReceive.ToReceiveActiveFlag();
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 1); // plName
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 2); // plGUID

    return tableReceive.Receive(in(), db());
  }

  /**
   * Stream order DictID, ID, ptID, flag; the three ints are stored at columns 1, 2 and 0, all
   * named.
   */
  boolean ReceiveObjectPTypes(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_Objects_pTypes", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "DictID"); // oType
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "ID"); // oID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "ptID"); // ptID
    tableReceive.ToReceiveActiveFlag();
    return tableReceive.Receive(in(), db());
  }

  /**
   * The active flag comes between uGroup and uGUID.
   */
  boolean ReceiveUnits(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_Units", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "UnitID"); // UnitID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 1); // uName
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 2); // uGroup

    tableReceive.ToReceiveActiveFlag();
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3); // uGUID

    return tableReceive.Receive(in(), db());
  }

  /**
   * No active flag is read: all eight fields are values. DictId and Id are named columns alongside
   * MasterfID and fID.
   */
  boolean ReceiveBalances(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_Balance", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "MasterfID"); // MasterfID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "fID"); // fID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 2); // bDate
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 3); // fRemainDebt
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 4); // fDP
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5); // bDocID

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6, "DictId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7, "Id");

    return tableReceive.Receive(in(), db());
  }

  /**
   * docDate is the ninth field read but is stored at column 10; DictId and Id follow it into
   * columns 8 and 9. No active flag is read.
   */
  boolean ReceiveBalanceDocs(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_Balance_Doc", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "DocID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1); // fID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 2); // bDate
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 3); // fRemainDebt
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 4); // fDP
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5); // bDocID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6); // bPID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 7); // number
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 10); // docDate

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 8, "DictId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 9, "Id");

    return tableReceive.Receive(in(), db());
  }

  /**
   * DocTypeID and AttrID are named; Visibility, Access and the active flag follow.
   */
  boolean ReceiveDocTypesAttributes(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_DocTypesAttributes", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "DocTypeID"); // DocTypeID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "AttrID"); // AttrID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2); // Visibility
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3); // Access
    tableReceive.ToReceiveActiveFlag();

    return tableReceive.Receive(in(), db());
  }

  /**
   * Stores a prefix attribute for each own firm in DS_FacesAttributes. Only fID and the value come
   * from the stream; every other column is filled with a constant. A custom delete limits clearing
   * to this one attribute on own-firm faces, so the rows that delete removes are exactly the kind
   * this method writes.
   */
  boolean ReceiveOwnFirms(Header header) throws IOException {
    // An empty rewrite returns success without running the delete, so existing own-firm attributes
    // are kept. Count 0 without rewrite still goes on to Receive, which reads no rows.
    if (header.getCount() == 0 && header.isRewrite())
      return true;

    // The same id is used in the delete filter and as the constant AttrID of every stored row.
    int attr = data().getConfig().getAttributeIdsProvider().getAttrDocNumberPrefix();

    // remove existed attributes for own agencies
    String removeQuery = "DELETE FROM DS_FacesAttributes WHERE AttrID = " + attr +
        " AND fID IN " +
        "(SELECT fID FROM DS_Faces WHERE fType = " +
        data().getConfig().getTypeOwnFirm() + ")";

    // setFullDeleteQuery hands TableReceive a delete that is limited to that attribute on faces
    // whose fType is the configured own-firm type, instead of the whole table.
    TableReceive tableReceive = new TableReceive("DS_FacesAttributes", header.getCount(), header.isRewrite());
    tableReceive.setFullDeleteQuery(removeQuery);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
        0, "fID"); // fID
    // AttrID is a named constant column, so rows are told apart by fID together with the attribute
    // id.
    tableReceive.ToWrite(1, attr,
        "AttrID"); // AttrID
    tableReceive.ToWrite(2, 0); // Visibility
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string,
        3); // Value
    tableReceive.ToWrite(4, 0, "DefaultValue");

    // Column 5 gets 15, and both time columns get Invalid.Time for every row.
    tableReceive.ToWrite(5, 15);

    tableReceive.ToWrite(6, Invalid.Time);
    tableReceive.ToWrite(7, Invalid.Time);

    return tableReceive.Receive(in(), db());
  }

  /**
   * Stores server document numbers. The full delete removes only rows with Server = 1, and this
   * method writes 1 into Server for every row, so it clears only rows it wrote earlier. Rows in
   * DS_Doc_Numbers with any other Server value survive the delete.
   */
  boolean ReceiveDocNumbers(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_Doc_Numbers", header.getCount(), header.isRewrite());
    tableReceive.setFullDeleteQuery("DELETE FROM DS_Doc_Numbers WHERE Server = 1");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "fID"); // fID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "DocTypeID"); // DocTypeID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 2); // DocNumber
    // nowDate is evaluated once per call, so every row of the block gets the same DocDate.
    tableReceive.ToWrite(3, DateUtils.nowDate()); // DocDate
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4, "ptID"); // ptID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 5); // dnRecDate
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 6, "Prefix");
    // This constant is the value the full delete query matches.
    tableReceive.ToWrite(7, 1, "Server");


    return tableReceive.Receive(in(), db());
  }

  /**
   * fID, DocTypeID and ptID are named columns; the prefix string and the active flag follow.
   */
  boolean ReceiveDocNumberPrefixes(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_DocNumberPrefixes", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "fID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "DocTypeID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "ptID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3); // DocNumber
    tableReceive.ToReceiveActiveFlag();

    return tableReceive.Receive(in(), db());
  }

  /**
   * Two named ids and two ints come before the active flag.
   */
  boolean ReceiveScriptsItems(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_Scripts_Items", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "ScriptID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "ScriptItemID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3);
    tableReceive.ToReceiveActiveFlag();

    if (!tableReceive.Receive(in(), db()))
      return false;

    return true;
  }

  /**
   * Reader for supervisor builds. The message id goes to column 1 while MasterFID, read last, goes
   * to column 0. Column 6 takes the second value read, and column 7 gets the constant 15.
   */
  boolean ReceiveMessages(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_MESSAGES", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "id"); // mID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6); // mActiveFlag
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 2); // mDateIn
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3); // mType
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5); // mImportance
    tableReceive.ToWrite(7, 15); // OurMerchStatus
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "MasterFID"); 

    return tableReceive.Receive(in(), db());
  }

  /**
   * mID and ChangeDate are named columns. MasterFID, read last, goes to column 0, and column 5
   * gets 15 between the stream fields for columns 4 and 6.
   */
  boolean ReceiveMessagesHistory(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_MESSAGES_HISTORY", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "mID"); // mID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 2, "ChangeDate"); // Date
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3); // History
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6);
    tableReceive.ToWrite(5, 15); // OurMerchStatus
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "MasterFID"); 

    return tableReceive.Receive(in(), db());
  }

  /**
   * DictID is read last but fills column 1 between fID and ID; the active flag comes between the
   * two strings.
   */
  boolean ReceiveFacesItems(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_FacesItems", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "fID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "ID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 3);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 4);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 5);

    tableReceive.ToReceiveActiveFlag();

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 6);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "DictID");

    return tableReceive.Receive(in(), db());
  }

  /**
   * attrId arrives first but goes to column 1; merTypeID goes to column 0 and is followed by the
   * active flag.
   */
  boolean ReceiveMerTypeAttributes(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_MerTypeAttributes", header.getCount(), header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "attrId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "merTypeID");
    tableReceive.ToReceiveActiveFlag();

    return tableReceive.Receive(in(), db());
  }

  /**
   * Seven of the fields are named columns: fID, DocNumber, DocID, DocMasterFID, DictId, Id and
   * UfID. The active flag is read after the first six values.
   */
  boolean ReceiveDocsDebts(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_DocsDebts", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "fID"); // fID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 1, "DocNumber");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 2);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 3);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 4);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 5);

    tableReceive.ToReceiveActiveFlag();

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6, "DocID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7, "DocMasterFID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 8, "DictId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 9, "Id");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 10, "UfID"); // UfID

    return tableReceive.Receive(in(), db());
  }

  boolean ReceiveFaceSchedule(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_FaceSchedule", header.getCount(), header.isRewrite());

    return tableReceive.Receive(in(), db());
  }

  /**
   * dictID is read after the active flag but stored at column 0.
   */
  boolean ReceiveMerObjects(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_merObjects", header.getCount(), header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "ID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "merTypeID");
    tableReceive.ToReceiveActiveFlag();
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "dictID");

    if (!tableReceive.Receive(in(), db()))
      return false;

    return true;
  }

  /**
   * Seven ints, the active flag, then one more int for column 7; GUID here is registered as an int
   * column, unlike the string GUID columns in other readers.
   */
  boolean ReceiveForest(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_Forest", header.getCount(), header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "TreeID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "DictID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "ID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3); // Importance
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4, "Dept"); // Dept
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6, "GUID");
    tableReceive.ToReceiveActiveFlag();
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7);

    if (!tableReceive.Receive(in(), db()))
      return false;

    return true;
  }

  /**
   * Uses the DocsAttributesTableReceive subclass, and no table name is passed here. MasterFID and
   * DefaultValue are read after the active flag.
   */
  boolean ReceiveDocsAttributes(Header header) throws IOException {
    TableReceive tableReceive = new DocsAttributesTableReceive(header.getCount(),
                                                               header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "DocID"); // Document DocID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "AttrID"); // Attribute Guid
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2); // Visibility
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3); // Value
    tableReceive.ToReceiveActiveFlag();
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4, "MasterFID"); // Master fID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5, "DefaultValue");

    return tableReceive.Receive(in(), db());
  }

  /**
   * Only ID is named. Column 6 gets 15 after the active flag.
   */
  boolean ReceiveForestNodes(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_Forest_Nodes", header.getCount(), header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "ID"); // ObjectId
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1); // DictId
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 2); // Name
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3); // Code
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4); // Address
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5); // Type
    tableReceive.ToReceiveActiveFlag();
    tableReceive.ToWrite(6, 15); // OurMerchStatus

    return tableReceive.Receive(in(), db());
  }

  /**
   * The form body is read as a blob into column 3, after three named ints; the active flag and one
   * int follow.
   */
  boolean ReceivePForms(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_PrintForms",
        header.getCount(), header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "AttrID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "AttrValueID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "DefaultValue");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_blob, 3);
    tableReceive.ToReceiveActiveFlag();
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);

    return tableReceive.Receive(in(), db());
  }

  /**
   * Each row is just an item id and an amount; no active flag is read.
   */
  boolean ReceiveStock(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_Items_Amounts",
        header.getCount(), header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "iID");      // ItemID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 1);    // Amount

    return tableReceive.Receive(in(), db());
  }

  /**
   * AttrID, DictID, ID and RecordID are named columns. Column 8 gets 15 between the active flag
   * and the two time values.
   */
  boolean ReceiveObjectsAttributes(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_ObjectsAttributes",
        header.getCount(), header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "AttrID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "DictID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "ID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3, "RecordID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 5);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7);
    tableReceive.ToReceiveActiveFlag();
    tableReceive.ToWrite(8, 15);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 9);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 10);

    return tableReceive.Receive(in(), db());
  }

  /**
   * Two named ids, an int, a double and an int come before the active flag.
   */
  boolean ReceiveUnitsItems(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_UnitsItems",
        header.getCount(), header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "UnitID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "IID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 3);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
    tableReceive.ToReceiveActiveFlag();

    if (!tableReceive.Receive(in(), db()))
      return false;

    return true;
  }

  /**
   * Reads up to three blocks packed under one header: events, their attributes and, for servers
   * from version 178, events history. Each later block carries its own row count in the stream and
   * inherits the header's rewrite flag. All present parts are read even when an earlier one fails,
   * so the stream always ends up past the whole group.
   */
  boolean ReceiveEvents(Header header, int version)
      throws IOException {
    // An empty events block returns before anything is read, including the attribute and history
    // counts that would otherwise follow.
    if (header.getCount() == 0)
      return true;

    EventsTableReceive eventsTableReceive = new EventsTableReceive(
        header.getCount(),
        header.isRewrite());

    // Kept rather than returned at once, so the attribute block is still consumed when storing the
    // events fails.
    boolean eventsReceived = eventsTableReceive.Receive(in(), db());

    // The attribute row count follows directly after the last event row.
    int count = Types.getInt(in());

    TableReceive attributesTableReceive = new TableReceive("DS_EventsAttributes", count,
                                                           header.isRewrite());
    attributesTableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
        0, "AuthorID");
    attributesTableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
        1, "EvID");
    attributesTableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
        2, "AttrID");
    attributesTableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3);

    attributesTableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4); // Value
    attributesTableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5, "DefaultValue");
    attributesTableReceive.ToReceiveActiveFlag();

    boolean eventAttributesReceived = attributesTableReceive.Receive(in(), db());

    boolean eventsHistoryReceived = true;

    // Servers from 178 on append a history block with its own count. Older servers end after the
    // attributes, so reading a count from them would take bytes belonging to the next block.
    if (version >= 178) {
      count = Types.getInt(in());

      TableReceive eventsHistoryTableReceive = new TableReceive("DS_Events_History", count,
                                                                header.isRewrite());

      eventsHistoryTableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
                                          0, "AuthorID");
      eventsHistoryTableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
                                          1, "EventID");
      eventsHistoryTableReceive.ToReceive(TableReceive.ColumnValueType.R_time,
                                          2, "CommentDate");
      eventsHistoryTableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
                                          3, "MasterFid");

      eventsHistoryTableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4); // Comment
      eventsHistoryTableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5);
      eventsHistoryTableReceive.ToReceiveActiveFlag();
      // Column 6 of each history row gets the constant 15.
      eventsHistoryTableReceive.ToWrite(6, 15);

      eventsHistoryReceived = eventsHistoryTableReceive.Receive(in(), db());
    }

    // Every part must succeed; for example, events stored but attributes failing gives false.
    if (!eventsReceived || !eventAttributesReceived || !eventsHistoryReceived)
      return false;

    return true;
  }

  /**
   * Each file's blob is read and dropped with ToIgnore, so only ids, the comment and the active
   * flag are stored. An empty block returns before any read.
   */
  boolean ReceiveEventsFiles(Header header) throws IOException {
    if (header.getCount() == 0)
      return true;

    TableReceive tableReceive = new TableReceive("DS_EventsFiles", header.getCount(),
                                                 header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
        0, "MasterFID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
        1, "EventID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
        2, "FileID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3); // Comment
    tableReceive.ToIgnore(TableReceive.ColumnValueType.R_blob);
    tableReceive.ToReceiveActiveFlag();

    return tableReceive.Receive(in(), db());
  }

  /**
   * Four named ints link a parent and a child by dictionary and id; column 5 gets 15 after the
   * active flag.
   */
  boolean ReceiveFacesContacts(Header header)
      throws IOException {

    TableReceive tableReceive = new TableReceive("DS_Faces_Contacts", header.getCount(),
                                                 header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
        0, "DictFather");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
        1, "FatherID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
        2, "DictChild");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
        3, "ChildID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
    tableReceive.ToReceiveActiveFlag();
    tableReceive.ToWrite(5, 15);

    return tableReceive.Receive(in(), db());
  }

  /**
   * Reads agreements through OSAGOTableReceive, then a drivers block whose row count sits in the
   * stream after the last agreement row. Drivers are read even when agreements fail, so the stream
   * ends past both blocks. The result is true only when both succeed.
   */
  boolean ReceiveOSAGOAgreements(Header header)
      throws IOException {

    TableReceive tableReceive = new OSAGOTableReceive(
        header.getCount(), header.isRewrite());
    boolean agreementsReceived = tableReceive.Receive(in(), db());

    int count = Types.getInt(in());

    // Reuses the variable for a new TableReceive; the drivers block takes the header's rewrite
    // flag but its own count.
    tableReceive = new TableReceive("DS_OSAGO_Drivers", count, header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
                           0, "MasterfID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
                           1, "AgreementID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
                           2, "DriverID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3); // DriverName
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4); // DriverBirthday
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 5); // DriverLicNmb
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 6); // DriverLicBegin
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 7); // DriverLicEnd
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 8); // DriverLicSeria
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 9); // Date
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 10); // Experience
    boolean driversReceived = tableReceive.Receive(in(), db());

    return agreementsReceived && driversReceived;
  }

  /**
   * Five named ints come first; DopField and Type are named alongside the dictionary, id and
   * attribute.
   */
  boolean ReceiveAttrConditons(Header header)
      throws IOException {

    TableReceive tableReceive = new TableReceive("DS_Attr_Conditions",
                                                 header.getCount(),
                                                 header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
                           0, "DictID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
                           1, "id");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
                           2, "AttrID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
                           3, "DopField");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
                           4, "Type");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5);

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6);

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 8);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 9);
    tableReceive.ToReceiveActiveFlag();

    return tableReceive.Receive(in(), db());
  }

  /**
   * PartID is the only named column; the active flag is read last.
   */
  boolean ReceiveParts(Header header)
      throws IOException {

    TableReceive tableReceive = new TableReceive("DS_Parts", header.getCount(), header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "PartID");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 2);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5);
    tableReceive.ToReceiveActiveFlag();


    if (!tableReceive.Receive(in(), db()))
      return false;

    return true;
  }

  /**
   * The event name is a named string column, and the script body is read as a blob.
   */
  boolean ReceiveMobileScripts(Header header)
      throws IOException {

    TableReceive tableReceive = new TableReceive("DS_MobileScripts", header.getCount(),
                                                 header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 0, "Event");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_blob, 1);
    tableReceive.ToReceiveActiveFlag();

    return tableReceive.Receive(in(), db());
  }

  /**
   * Password is a named string column followed by two R_key_date values; column 3 gets 15 before
   * the active flag.
   */
  boolean ReceiveMobUsers(Header header)
      throws IOException {

    TableReceive tableReceive = new TableReceive("DS_MobUsers", header.getCount(),
                                                 header.isRewrite());
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 0, "Password");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_key_date, 1);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_key_date, 2);
    tableReceive.ToWrite(3, 15);
    tableReceive.ToReceiveActiveFlag();

    return tableReceive.Receive(in(), db());
  }

  /**
   * Applies license rows to the registration's LicenseBundle instead of a table. A rewrite clears
   * the bundle first, and then each row activates or deactivates its license id. Returns true once
   * all rows have been read.
   */
  boolean ReceiveMobiles(Header header)
      throws IOException {
    // An empty block returns before the bundle is touched, so even an empty rewrite leaves the
    // existing licenses in place.
    if (header.getCount() == 0)
      return true;

    LicenseBundle licenseBundle = data().registration().getLicenseBundle();

    // Clearing happens before any row is applied, so after a rewrite the bundle holds only this
    // block's active licenses.
    if (header.isRewrite())
      licenseBundle.clear();

    int i;
    for (i = 0; i < header.getCount(); i++) {
      // Each row is four fields: three ints and a boolean, in this order.
      int filial = Types.getInt(in());
      int fid = Types.getInt(in());
      int licenseId = Types.getInt(in());
      boolean active = Types.getBoolean(in());

      // For example, a row with license 42 and active true activates 42; the same id with active
      // false deactivates it.
      if (active)
        licenseBundle.activate(licenseId);
      else
        licenseBundle.deactivate(licenseId);
    }

    return i == header.getCount();
  }

  /**
   * Stores faces and their bank accounts with prepared statements in one transaction. A rewrite
   * empties both tables first; otherwise each row first deletes any existing entries with its fID.
   * Every row is always read in full. After an SQLite error the remaining rows are only read, and
   * the transaction is left unmarked so both tables roll back.
   */
  boolean ReceiveFaces(Header header, int version) throws IOException {
    // Both inserts are compiled once and reused for every row, with clearBindings between rows.
    SQLiteStatement insertFaceStatement =
        db().compileStatement(
            "INSERT INTO DS_Faces (fID, fhID, fName, fShortName, fType, fAddress, fJurAddress, fPhone, fVIP, fEMail, fComment, fState, fActiveFlag, fJPFlag, ExId, fEmailReal) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
    SQLiteStatement insertFaceAccountStatement =
        db().compileStatement(
            "INSERT INTO DS_Faces_Accounts (fID, fBankName, fBankAccount, fCorrAccount, fBIK, fINN, fOKPO, fOKONH, fState) VALUES (?,?,?,?,?,?,?,?,?);");

    // Deletes and inserts share this transaction, so a failure restores both tables to their state
    // before the block.
    db().beginTransaction();

    boolean res = true;
    SQLiteStatement removeFaceStatement = null;
    SQLiteStatement removeFaceAccountStatement = null;
    try {
      // A rewrite empties both tables inside the transaction; otherwise per-row delete statements
      // are prepared, so an incoming fID replaces its old rows rather than duplicating them.
      if (header.isRewrite()) {
        {
          db().execSQL("DELETE FROM DS_Faces");
          db().execSQL("DELETE FROM DS_Faces_Accounts");
        }
      } else {
        removeFaceStatement = db().compileStatement(
              "DELETE FROM DS_Faces WHERE fID = ?");
        removeFaceAccountStatement = db().compileStatement(
              "DELETE FROM DS_Faces_Accounts WHERE fID = ?");
      }

      int i;
      for (i = 0; i < header.getCount(); i++) {
        // The stream order of a row is fixed by these reads and differs from the column order of
        // the inserts.
        int fId = Types.getInt(in());
        int fActiveFlag = Types.getInt(in());
        int fType = Types.getInt(in());
        String fName = Types.getStringUTF16(in());
        String fShortName = Types.getStringUTF16(in());
        String fAddress = Types.getStringUTF16(in());
        String fPhone = Types.getStringUTF16(in());
        String fVIP = Types.getStringUTF16(in());
        String fEMail = Types.getStringUTF16(in());
        String fComment = Types.getStringUTF16(in());

        String bankName = Types.getStringUTF16(in());
        String bankAccount = Types.getStringUTF16(in());
        String bik = Types.getStringUTF16(in());
        String corrAccount = Types.getStringUTF16(in());
        String inn = Types.getStringUTF16(in());

        // hID is read after the bank fields but bound as the second insert parameter; corrAccount
        // is likewise read after bik but bound before it.
        int hID = Types.getInt(in());

        String jurAddress = Types.getStringUTF16(in());
        String okpo = Types.getStringUTF16(in());
        String okonh = Types.getStringUTF16(in());

        int JPFlag = Types.getInt(in());

        String exId = Types.getStringUTF16(in());

        String emailReal = "";
        // Servers from 179 on append emailReal to each row; for older ones nothing is read and the
        // initial value is bound.
        if (version >= 179) {
          emailReal = Types.getStringUTF16(in());
        }

        // Once a row has failed, later rows are still read so the stream reaches the next block,
        // but nothing more is written.
        if (res) {
          try {

            // The delete statements exist only for non-rewrite blocks; a rewrite has already
            // emptied both tables.
            if (!header.isRewrite()) {
              removeFaceStatement.bindLong(1, fId);
              removeFaceAccountStatement.bindLong(1, fId);

              removeFaceStatement.execute();
              removeFaceAccountStatement.execute();

              removeFaceStatement.clearBindings();
              removeFaceAccountStatement.clearBindings();
            }

            insertFaceStatement.bindLong(1, fId);
            insertFaceStatement.bindLong(2, hID);
            insertFaceStatement.bindString(3, fName);
            insertFaceStatement.bindString(4, fShortName);
            insertFaceStatement.bindLong(5, fType);
            insertFaceStatement.bindString(6, fAddress);
            insertFaceStatement.bindString(7, jurAddress);
            insertFaceStatement.bindString(8, fPhone);
            insertFaceStatement.bindString(9, fVIP);
            insertFaceStatement.bindString(10, fEMail);
            insertFaceStatement.bindString(11, fComment);
            // fState gets the constant 15 in both tables.
            insertFaceStatement.bindLong(12, 15);
            insertFaceStatement.bindLong(13, fActiveFlag);
            insertFaceStatement.bindLong(14, JPFlag);
            insertFaceStatement.bindString(15, exId);
            insertFaceStatement.bindString(16, emailReal);
            insertFaceStatement.execute();
            insertFaceStatement.clearBindings();

            insertFaceAccountStatement.bindLong(1, fId);
            insertFaceAccountStatement.bindString(2, bankName);
            insertFaceAccountStatement.bindString(3, bankAccount);
            insertFaceAccountStatement.bindString(4, corrAccount);
            insertFaceAccountStatement.bindString(5, bik);
            insertFaceAccountStatement.bindString(6, inn);
            insertFaceAccountStatement.bindString(7, okpo);
            insertFaceAccountStatement.bindString(8, okonh);
            insertFaceAccountStatement.bindLong(9, 15);
            insertFaceAccountStatement.execute();
            insertFaceAccountStatement.clearBindings();
          } catch (SQLiteException e) {
            Logger.error("CommonSyncProcess",
                         "ReceiveFaces", e);
            res = false;
          }
        }
      }
      // Success needs both no SQLite error and every row having been read.
      res = res && i == header.getCount();
      // Without this mark, endTransaction rolls back every delete and insert of the block.
      if (res)
        db().setTransactionSuccessful();
    } finally {
      // The delete statements are null for rewrite blocks, hence the checks before closing.
      if (removeFaceStatement != null)
        removeFaceStatement.close();

      if (removeFaceAccountStatement != null)
        removeFaceAccountStatement.close();
      
      insertFaceStatement.close();
      insertFaceAccountStatement.close();
      // Runs last, after every statement is closed, whether the block succeeded, failed or threw.
      db().endTransaction();
    }

    return res;
  }

  /**
   * OwnerDistId, GUID, AutoPosX and AutoPosY are named columns. CorrectionId, the eighth value
   * read, is stored at column 13. Columns 12 and 14 get the constants 15 and 1 without reading the
   * stream.
   */
  boolean ReceiveCorrection(Header header)
      throws IOException {

    TableReceive tableReceive = new TableReceive("DS_OSE_Correction",
        header.getCount(), header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0,
                           "OwnerDistId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 1,
                           "GUID"); // Object GUID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
                           2, "AutoPosX");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
                           3, "AutoPosY");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4); // ItemDistId
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5); // ItemId
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6); // PosAmount
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 13, "CorrectionId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7); // CoID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 8); // RestID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 9); // OzDistId
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 10); // OzPositionId
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 11); // CoValue OZPrice deviation

    // MerchStatus attributes
    tableReceive.ToWrite(12, 15);
    tableReceive.ToWrite(14, 1); // ipActive

    return tableReceive.Receive(in(), db());
  }

  /**
   * Takes the version argument but does not change the layout with it. CorrectionId is read tenth
   * into column 9, and two doubles carry the price values; columns 17 and 18 get 15 and 1 as
   * constants.
   */
  boolean ReceiveCorrectionPrices(Header header, int version)
      throws IOException {


    TableReceive tableReceive = new TableReceive("DS_OSE_Correction_Prices",
                                                 header.getCount(), header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0,
                           "OwnerDistId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 1,
                           "GUID"); // Object GUID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
                           2, "AutoPosX");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
                           3, "AutoPosY");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4); // ItemDistId
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5); // ItemId
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 6); // CoPriceVal
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7); // PriceListDistID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 8); // PriceListID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 9, "CorrectionId");

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 10); // PosDistId
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 11); // PosId
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 12); // CoID
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 13); // OzDistId
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 14); // ipOzPriceValue
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 15); // ActiveOzPriceDistId
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 16); // ActiveOzPriceId

    // MerchStatus attributes
    tableReceive.ToWrite(17, 15);
    tableReceive.ToWrite(18, 1); // ipActive

    return tableReceive.Receive(in(), db());
  }

  /**
   * TreeId, GuidCriterion and Sort are named; the other seven ints are plain values before the
   * active flag.
   */
  boolean ReceivePerfectStoreItemsSort(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_PerfectStore_ItemsSort", header.getCount(), header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "TreeId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "GuidCriterion");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6,"Sort");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 8);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 9);
    tableReceive.ToReceiveActiveFlag();

    return tableReceive.Receive(in(), db());
  }

  /**
   * Seven named ints, including the attribute and its value, then the active flag.
   */
  boolean ReceivePerfectStoreItemsGroups(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_PerfectStore_ItemsGroups", header.getCount(), header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "TreeId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "GuidCriterion");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2,"DictId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3,"Id");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4,"Sort");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5,"AttrId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6,"AttrValueId");
    tableReceive.ToReceiveActiveFlag();

    return tableReceive.Receive(in(), db());
  }

  /**
   * Each row maps an object given by DictId and Id to a replacement given by DictIdReplacement and
   * IdReplacement within one tree and criterion.
   */
  boolean ReceivePerfectStoreItemsReplacements(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_PerfectStore_ItemsReplacement", header.getCount(), header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "TreeId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "GuidCriterion");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2,"DictId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3,"Id");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4,"DictIdReplacement");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5,"IdReplacement");
    tableReceive.ToReceiveActiveFlag();

    return tableReceive.Receive(in(), db());
  }

  /**
   * Four named ints, then seven ints, a string, a double, an int and a time before the active
   * flag.
   */
  boolean ReceivePerfectStoreValues(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_PerfectStore_Values", header.getCount(), header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "TreeId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1,"Guid");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2,"AttrId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3,"AttrValueId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 8);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 9);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 10);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 11);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 12);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 13);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 14);
    tableReceive.ToReceiveActiveFlag();

    return tableReceive.Receive(in(), db());
  }

  /**
   * MasterFid, mFid, ValueDate, NodeNumber, AttrId, AttrValueId and Guid are named. Column 15 gets
   * 15 after the active flag, with no bytes read for it.
   */
  boolean ReceivePerfectStoreCalculatedValues(Header header) throws IOException {
    TableReceive tableReceive = new TableReceive("DS_PerfectStore_CalculatedValues", header.getCount(), header.isRewrite());

    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "MasterFid");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1,"mFid");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 2,"ValueDate");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3,"NodeNumber");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5,"AttrId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6,"AttrValueId");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 8,"Guid");
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 9);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 10);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 11);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 12);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 13);
    tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 14);
    tableReceive.ToReceiveActiveFlag();
    tableReceive.ToWrite(15, 15); // OurMerchStatus

    return tableReceive.Receive(in(), db());
  }

}
