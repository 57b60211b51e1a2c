/*
 * Runs one regular client-server synchronization pass over the local SQLite databases, building on
 * BaseSyncProcess. Incoming commands reach processCommand. It first asks getCommandHandler for a
 * cached TableReceive subclass; if there is none, it calls one of the Receive methods, most of
 * which map the record stream into one table through TableReceive column declarations. Outgoing
 * data is sent by sendData in a fixed order: each sender selects rows in pending states, packs
 * them into a SendBuffer, calls sendCommand and, usually on a DS_RESPONSE_OK reply, moves those
 * rows to state 5 or another state. Many packet fields depend on the server version from the
 * registration data, so the sender and receiver layouts must change together. doExecution records
 * client versions first, beforeSend reports the sync type, and afterReceive runs the version-based
 * data upgrades.
 */
package ru.pelraro.android.optimum.core.sync.process;

import android.Manifest;
import android.database.Cursor;
import java.io.IOException;
import java.util.List;
import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.core.fragments.runner.PermissionRequestRunner;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.db.DbUpdater;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.sync.R;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.SyncUpdateFileInfo;
import ru.pelraro.android.optimum.sync.SyncUpdateManager;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.SendBuffer;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.core.Types;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.sync.recognition.SkynetUpdateFile;
import android.database.sqlite.SQLiteStatement;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.util.FileUtils2;
import ru.pelraro.android.optimum.logic.util.AttachmentsUtil;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import java.io.File;
import java.util.Date;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.sync.DocumentAvailableChecker;
import ru.pelraro.android.optimum.database.utils.DbQueryHelper;
import ru.pelraro.android.optimum.logic.docs.Document;
import java.util.ArrayList;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Order;
import android.database.sqlite.SQLiteException;
import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.logic.MessageExtTextStorage;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_double;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_int;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_string;
import static ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType.R_time;
import ru.pelraro.android.optimum.core.sync.receivers.DocsAttributesTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.EventsTableReceive;
import java.io.DataInputStream;
import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.core.recognition.sync.receiverTables.DocsAttachmentsAttributesTableReceive;
import ru.pelraro.android.optimum.core.recognition.sync.receiverTables.DocsLinksTableReceive;
import ru.pelraro.android.optimum.core.recognition.sync.receiverTables.UserDocsMappingTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.ActionLogReceive;
import ru.pelraro.android.optimum.core.sync.receivers.AutosubstitutionTableReceiver;
import ru.pelraro.android.optimum.core.sync.receivers.DiscountUsedTable;
import ru.pelraro.android.optimum.core.sync.receivers.DocTypeQuestions;
import ru.pelraro.android.optimum.core.sync.receivers.DocTypeReceive;
import ru.pelraro.android.optimum.core.sync.receivers.DocTypesAssignments;
import ru.pelraro.android.optimum.core.sync.receivers.DocsAttachmentsTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.DocsAttachmentsWithUrlsTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.DocumentsCommand;
import ru.pelraro.android.optimum.core.sync.receivers.EventsFilesReceiveCommand;
import ru.pelraro.android.optimum.core.sync.receivers.FacesAttributesReceiver;
import ru.pelraro.android.optimum.core.sync.receivers.IdsCommand;
import ru.pelraro.android.optimum.core.sync.receivers.MerObjAttributes;
import ru.pelraro.android.optimum.core.sync.receivers.MessagesAttachmentsTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.MessagesCommand;
import ru.pelraro.android.optimum.core.sync.receivers.MobileUsersTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.ObjectsImagesTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.PlanogramsReceive;
import ru.pelraro.android.optimum.core.sync.receivers.ReceiverAttributes;
import ru.pelraro.android.optimum.core.sync.receivers.ReceiverAttributesValues;
import ru.pelraro.android.optimum.core.sync.receivers.ReceiverMerPointsVisitsTables;
import ru.pelraro.android.optimum.core.sync.receivers.ReceiverTargets;
import ru.pelraro.android.optimum.core.sync.receivers.ReceiverTargetsResults;
import ru.pelraro.android.optimum.core.sync.receivers.RoutesCommand;
import ru.pelraro.android.optimum.core.sync.receivers.SaleRulesConditionsTable;
import ru.pelraro.android.optimum.core.sync.receivers.SalesHistoryTableReceive;
import ru.pelraro.android.optimum.core.sync.receivers.SalesRulesCommand;
import ru.pelraro.android.optimum.core.sync.receivers.SalesRulesObjectsTable;
import ru.pelraro.android.optimum.core.sync.receivers.SalesRulesSaledHistoryTable;
import ru.pelraro.android.optimum.core.sync.receivers.SalesRulesTable;
import ru.pelraro.android.optimum.core.sync.receivers.SalesRulesUsedTable;
import ru.pelraro.android.optimum.core.sync.receivers.SchedulesCommand;
import ru.pelraro.android.optimum.core.sync.receivers.ScriptUsedCommand;
import ru.pelraro.android.optimum.core.sync.receivers.SurveyResultsAttachmentsReceive;
import ru.pelraro.android.optimum.core.sync.receivers.SurveyResultsReceive;
import ru.pelraro.android.optimum.core.sync.receivers.SurveysReceive;
import ru.pelraro.android.optimum.core.sync.receivers.SysProfileReceive;
import ru.pelraro.android.optimum.core.sync.receivers.TracksCommand;
import java.util.TimeZone;
import ru.pelraro.android.optimum.core.common.FaithfulTimeManager;
import ru.pelraro.android.optimum.core.recognition.sync.RecognitionSync;
import ru.pelraro.android.optimum.core.sync.cleaner.HistoryCleaner;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.sync.core.RegistrationData;
import ru.pelraro.android.optimum.sync.core.TableReceive.ColumnValueType;
import ru.pelraro.android.optimum.logic.common.Attributes;

@SuppressWarnings("unused")
public class MainSyncProcess extends BaseSyncProcess {
	private static final int TEXT_MAX_LENGTH = 250;

	public MainSyncProcess(SyncParameters parameters, ISyncNotificationHandler notificationHandler) {
		super(parameters, notificationHandler);
	}

	/**
	 * Stores the version of one program under its install APK file name. If a downloaded update
	 * file exists and its version can be read, that version is written when it is newer than the
	 * stored one. If the update file is not newer, nothing is written and the stored row stays as
	 * it is. Only when no readable update file exists is the running version passed in stored. The
	 * method returns early without the external storage permissions, because the update folder is
	 * read from there.
	 */
	public void updateClientVersion(String program, VersionInfo versionInfo) {
		if (!PermissionRequestRunner.arePermissionsGranted(getContext(),
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Logger.warn("SYNC", "Read and write external storage permissions are denied");
			return;
		}

		// A SecurityException here covers permissions that were revoked between the check above
		// and the file access below.
		try {
			boolean updated = false;
			String updatePath = PathManager.getUpdatesPath();
			String filename = SyncUpdateManager.getInstallApkFilename(program);
			if (SyncUpdateManager.isUpdateFilesExists(updatePath, program)) {
				VersionInfo updateFileVersionInfo = SyncUpdateManager.getUpdateVersionInfo(updatePath, program);

				if (updateFileVersionInfo != null) {
					VersionInfo existingInfo = null;
					// Only the first stored row is compared. An empty result leaves existingInfo
					// null, which counts as "nothing stored yet" and always lets the update
					// version be written.
					List<VersionInfo> collection = PersistentFacade.getInstance().getCollection(VersionInfo.class,
							DbOperations.getClientVersion(filename));
					if (collection.size() != 0) {
						existingInfo = collection.get(0);
					}

					// Example: stored 2.3 and an update file of 2.4 give compareTo > 0, so 2.4 is
					// written. With an update file of 2.2 nothing is written, but updated still
					// becomes true, so the running version is not stored below either.
					if (existingInfo == null || updateFileVersionInfo.compareTo(existingInfo) > 0) {
						DbOperation op = DbOperations.addClientVersion(filename, updateFileVersionInfo.toInteger(),
								updateFileVersionInfo.build());
						DbHelper.execSQL(db(), op.sql(), op.parameters());
					}
					updated = true;
				}
			}

			// Reached when there is no update file or its version info came back null; the running
			// version is then recorded instead.
			if (!updated) {
				DbOperation op = DbOperations.addClientVersion(filename, versionInfo.toInteger(),
						versionInfo.build());
				DbHelper.execSQL(db(), op.sql(), op.parameters());
			}
		} catch (SecurityException e) {
			Logger.warn("SYNC", "Read and write external storage permissions have been revoked");
		}
	}

	/**
	 * Records versions for up to three programs: the main install is always recorded, the camera
	 * app only when the config knows its version, and Skynet only when SkynetUpdateFile reports a
	 * current version. A null version skips that program entirely.
	 */
	public void updateClientVersions() {
		updateClientVersion(SyncUpdateManager.INSTALL_FILENAME, data().getConfig().getVersionInfo());

		VersionInfo cameraVersion = data().getConfig().getCameraVersionInfo();
		if (cameraVersion != null) {
			updateClientVersion("optimumcamera", cameraVersion);
		}

		VersionInfo skynetVersion = SkynetUpdateFile.getCurrentVersion();
		if (skynetVersion != null) {
			updateClientVersion("Skynet", skynetVersion);
		}
	}

	/**
	 * Returns true when the command's data was read and stored. A TableReceive handler from
	 * getCommandHandler takes precedence and reads straight from the shared input stream. Without
	 * one, the command id selects a Receive method. Ids matched by no case fall out of the switch
	 * and return false.
	 */
	@Override
	protected boolean processCommand(Header header) throws IOException {
		TableReceive tr = getCommandHandler(header.getResponseId());
		// Read once here and passed on, because many Receive methods add or skip fields according
		// to the server version.
		int serverVersion = data().registration().getServerVersion();

		if (tr != null) {
			// Handlers can be cached across commands, so each one gets the current header's record
			// count and rewrite flag before reading.
			tr.SetDataCount(header.getCount(), header.isRewrite());
			return tr.Receive(in(), db());

		} else {
			SyncCommand command = SyncCommand.get(header.getResponseId());
			setLastCommand(command);
			switch (command) {

				case DS_PAYMENTTYPE_RECEIVE:
					return ReceivePaymentTypes(header, serverVersion);

				case DS_ITYPE_RECEIVE:
					return ReceiveITypes(header);

				case DS_IGROUP_RECEIVE:
					return ReceiveIGroups(header);

				case DS_OBJECTS_PTTYPES_RECEIVE:
					return ReceiveObjectPTypes(header);
				case DS_ROUTE_CLIENT_MATRIX:
					return ReceiveRouteClientMatrix(header);
				case DS_ROUTE_CLIENT_MATRIX_ERROR:
					return ReceiveRouteClientMatrixError(header);

				case DS_MERITEMS_RECEIVE:
					return ReceiveMerObjects(header, serverVersion);

				case DS_DOCTYPESATTRIBUTES_RECEIVE:
					return ReceiveDocTypesAttributes(header, serverVersion);

				case DS_SQL_QUERY_RECEIVE:
					return ReceiveSqlQuery(header);

				case DS_PRICELIST_RECEIVE:
					return ReceivePriceLists(header, serverVersion);

				case DS_FACES_PRICELIST_RECEIVE:
					return ReceveFacesPriceLists(header);

				case DS_ITEM_RECEIVE:
					return ReceiveItems(header, serverVersion);

				case DS_STOCK_RECEIVE:
					return ReceiveStock(header);

				case DS_UNITS_RECEIVE:
					return ReceiveUnits(header);

				case DS_FACES_ITEMS_RECEIVE:
					return ReceiveFacesItems(header);

				case DS_OWNFIRMS_RECEIVE:
					return ReceiveOwnFirms(header);

				case DS_BALANCE_DOCSDEBTS_RECEIVE:
					return ReceiveDocsDebts(header, serverVersion);

				case DS_ITEM_AMOUNT_RECEIVE:
					return ReceiveStoresAmounts(header, serverVersion);

				case DS_DOCNUMBERS_RECEIVE:
					return ReceiveDocNumbers(header);

				case DS_SCRIPTSITEMS_RECEIVE:
					return ReceiveScriptsItems(header);

				case DS_ITEM_PRICE_RECEIVE:
					return ReceiveItemPrices(header, serverVersion);

				case DS_BALANCE_RECEIVE:
					return ReceiveBalances(header);

				case DS_OSE_CORRECTION_RECEIVE:
					return ReceiveCorrection(header, serverVersion);

				case DS_OSE_CORRECTION_PRICES_RECEIVE:
					return ReceiveCorrectionPrices(header, serverVersion);

				case DS_MESSAGES_RECEIVE:
					if (data().getConfig().getVersionInfo().isSupervisor()) {
						return ReceiveMessages(header);
					}
				case DS_MESSAGEHISTORY_RECEIVE:
					return ReceiveMessagesHistory(header);

				case DS_MOB_FACES_RECEIVE:
					return ReceiveMobFaces(header);

				case DS_FOREST_RECEIVE:
					return ReceiveForest(header);

				case DS_FOREST_NODES_RECEIVE:
					return ReceiveForestNodes(header);

				case DS_OBJECTS_ATTRIBUTES_RECEIVE:
					return ReceiveObjectsAttributes(header, serverVersion);

				case DS_UNITS_ITEMS_RECEIVE:
					return ReceiveUnitsItems(header);

				case DS_DOCATTRIBUTES_RECEIVE:
					return ReceiveDocsAttributes(header);
				case DS_CLIENT_RECEIVE:
					return ReceiveFaces(header, serverVersion);

				case DS_BALANCE_DOC_RECEIVE:
					return ReceiveBalanceDocs(header);

				case DS_DOCNUMBERPREFIXES_RECEIVE:
					return ReceiveDocNumberPrefixes(header);

				case DS_PFORM_RECEIVE:
					return ReceivePForms(header);

				case SYNC_RECEIVE_FACES_CONTACTS:
					return ReceiveFacesContacts(header);

				case SYNC_RECEIVE_EVENTS:
					return ReceiveEvents(header);

				case SYNC_RECEIVE_EVENTS_NEW:
					return ReceiveEventsNew(header, serverVersion);

				case SYNC_RECEIVE_ATTR_CONDITIONS:
					return ReceiveAttrConditons(header);

				case DS_PARTS_RECEIVE:
					return ReceiveParts(header);

				case DS_MOBILE_SCRIPTS_RECEIVE:
					return ReceiveMobileScripts(header);

				// Both the deprecated registration request and the license command go to
				// ReceiveMobiles, which updates the license bundle rather than a table.
				case DS_REGISTRATION_REQUEST_DEPRICATED:
				case DS_LICENSE_RECEIVE:
					return ReceiveMobiles(header);

				// Only empty data is accepted for these commands
				case DS_ROUTE_RECEIVE:
				case DS_ITEMS_ATTRIBUTES_RECEIVE:
				case DS_FIELDS_RECEIVE:
				case DS_MERTYPES_RECEIVE:
				case DS_MER_ATTRIBUTES_RECEIVE:
				case DS_NAKL_RECEIVE:
				case DS_ITEMSIMAGES_RECEIVE:
				case DS_FACESIMAGES_RECEIVE:
				case DS_CLIENTSERVICE_RECEIVE:
				case DS_STORES_ATTR_REMAIN_RECEIVE:
					return (header.getCount() == 0);

				// The running main and camera versions are passed to receiveUpdateFile, which
				// hands them to SyncUpdateManager.checkUpdateFileInfo together with the incoming
				// file description.
				case DS_UPDATE_FILES_RECEIVE:
					return receiveUpdateFile(header, data().getConfig().getVersionInfo(),
							data().getConfig().getCameraVersionInfo());

				case DS_PERFECTSTORE_ITEMS_SORT:
					return ReceivePerfectStoreItemsSort(header);
				case DS_PERFECTSTORE_ITEMS_GROUPS:
					return ReceivePerfectStoreItemsGroups(header);
				case DS_PERFECTSTORE_ITEMS_REPLACEMENTS:
					return ReceivePerfectStoreItemsReplacements(header);
				case DS_PERFECTSTORE_VALUES:
					return ReceivePerfectStoreValues(header, serverVersion);
				case DS_PERFECTSTORE_CALCULATED_VALUES_RECEIVE:
					return ReceivePerfectStoreCalculatedValues(header, serverVersion);
				case DS_SALES_RULES_LIMITS:
					return ReceiveSalesRulesLimits(header, serverVersion);
				case DS_ATTRIBUTES_VALUES_RULES:
					return ReceiveAttributesValuesRules(header);
				case DS_POSM_STOCKS_RECEIVE:
					return ReceivePosmStocks(header);
				case DS_PS_HIERARCHY:
					return ReceivePSHierarchy(header);
				case DS_OSE_FACES_ITEMS_SALES_RECEIVE:
					return ReceiveFacesItemsSales(header);
				case DS_PACK_OBJECTS:
					return ReceivePackObjects(header);
				case DS_AGENTS_RESULTS_RECEIVE:
					return ReceiveAgentsResults(header);
				case DS_FACES_ITEMS_ATTRIBUTES_RECEIVE:
					return ReceiveFacesItemsAttributes(header);
				// This command takes nothing from the header; ReceiveDateTimeUTC reads its date
				// and one int directly from the stream.
				case DS_DATETIME_UTC:
					return ReceiveDateTimeUTC();
			}
		}

		// Any command id not matched above is reported as not handled.
		return false;
	}

	/**
	 * Downloads one update file in a request-reply exchange. It reads the file description from
	 * the stream, lets SyncUpdateManager check the local copy, and sends that copy's CRC32 and
	 * length with DS_GET_BLOB_PARAMS. It then requests the data with DS_GET_BLOB and lets
	 * SyncUpdateManager write it. Returns true when the file is complete, or at once when the
	 * header offers no records. Missing or revoked storage permissions return false.
	 */
	protected final boolean receiveUpdateFile(Header header,
										VersionInfo delivVerInfo, VersionInfo cameraVersionInfo) throws IOException {
		if (!PermissionRequestRunner.arePermissionsGranted(getContext(),
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ru.pelraro.android.optimum.core.log.Logger.warn("SYNC",
					"Read and write external storage permissions are denied");
			return false;
		}

		try {
			// A header with no records means the server offers no file, which counts as success
			// without touching the stream.
			if (header.getCount() == 0) {
				return true;
			}
			// Get existing file info
			String updatePath = PathManager.getUpdatesPath();
			SyncUpdateFileInfo fileInfo = SyncUpdateFileInfo.read(in());
			// The existing-file CRC32 and length sent next are taken from fileInfo after this
			// check runs.
			SyncUpdateManager.checkUpdateFileInfo(updatePath, fileInfo, delivVerInfo, cameraVersionInfo);

			// Init remote file info
			IPacket data = new SendBuffer();
			// Both values are cast to int for the packet; a Java long-to-int cast keeps the low 32
			// bits.
			data.addInt((int) fileInfo.existingFileCRC32);
			data.addInt((int) fileInfo.existingFileLength);

			// Send info and get remote file params
			Header pktParams = sendCommand(SyncCommand.DS_GET_BLOB_PARAMS, data);
			// A null reply header ends the download with false before the blob is requested.
			if (pktParams == null) {
				return false;
			}
			// The parameters reply carries one int, which is read and dropped so the stream is
			// positioned for the next command.
			Types.getInt(in());

			// Get remote file
			Header h = sendCommand(SyncCommand.DS_GET_BLOB);
			if (h == null) {
				return false;
			}

			boolean rewrite = h.isRewrite();

			int crc32 = Types.getInt(in());
			int filesize = Types.getInt(in());

			// The blob reply's rewrite flag, CRC32 and size go to SyncUpdateManager, which reads
			// the file bytes itself from the same stream.
			boolean isComplete = SyncUpdateManager.receiveUpdateFile(
					updatePath, fileInfo, in(), rewrite, filesize, crc32);

			return isComplete;
		} catch (SecurityException e) {
			Logger.warn("SYNC", "Read and write external storage permissions have been revoked");
			return false;
		}
	}

	/**
	 * Adjusts local data after receiving, according to the server version. Each block runs on
	 * every call while the version stays below its threshold. Below 172, and only when isFirst is
	 * set, DS_MerObjAttributes is rebuilt from attribute 336 rows of DS_ObjectsAttributes. Below
	 * 178, empty OwnerDistId values are filled in many tables. Below 212, DbUpdater adjusts the
	 * visit-related document types.
	 */
	private void upgradeTo(int serverVersion, boolean isFirst) {
		if (isFirst) {
			if (serverVersion < 172) {
				// Deleting first makes the table an exact copy of the distinct attribute rows
				// instead of a merge with older content.
				db().execSQL("DELETE FROM DS_MerObjAttributes");
				db().execSQL("INSERT INTO DS_MerObjAttributes " +
						"SELECT DISTINCT AttrValueId, DictId, Id, OwnerDistID FROM DS_ObjectsAttributes " +
						"WHERE AttrID = 336");
			}
		}

		if (serverVersion < 178) {
			Logger.info("SYNC", "Update OwnerDistId in all tables");

			Logger.info("SYNC", "attribute for ownerDistId: " + 2);
			Logger.info("SYNC", "agentId: " + data().getConfig().getAgentId());

			// The owner id is read from DS_FacesAttributes, attribute 2 of the agent's own fID,
			// and the same value fills every table listed below.
			DbOperation op = new DbOperation("SELECT AttrValueId FROM DS_FacesAttributes WHERE AttrID = ? AND fid = ?",
					2, data().getConfig().getAgentId());
			int ownerDistId = PersistentFacade.getInstance().getSingle(Integer.class, op);

			String tables[] = {"DS_Faces", "DS_RouteHeaders", "DS_RouteObjects", "DS_RoutePoints", "DS_RouteAttributes",
					"DS_RoutePointsAttributes", "DS_Orders", "DS_Orders_Items", "DS_Orders_Items_Details",
					"DS_Orders_Objects_Attributes", "DS_DocsAttributes", "DS_DocAttachments", "DS_FacesAttributes",
					"DS_Items", "DS_PriceLists", "DS_PaymentTypes", "DS_merObjects", "DS_ObjectsAttributes", "DS_StoresAmounts",
					"DS_MerObjAttributes", "DS_SalesRules_Server", "DS_DocsDebts"};
			for (String s : tables) {
				// The value is an int formatted with %d. Only rows whose OwnerDistId IS NULL
				// change, so a repeated run leaves rows filled earlier as they are.
				db().execSQL(String.format("UPDATE %s SET OwnerDistId = %d WHERE OwnerDistId IS NULL", s, ownerDistId));
			}

			// INSERT OR REPLACE pairs every rule ID from DS_SalesRules with the owner id,
			// overwriting any existing pair for that rule.
			DbHelper.execSQL(db(), "INSERT OR REPLACE INTO DS_SalesRules_Server " +
					"SELECT ID, ? FROM DS_SalesRules", ownerDistId);
		}

		if (serverVersion < 212) {
			DbUpdater.updateDbForDocTypesVisitRelated(db());
		}

	}

	/**
	 * Sends the rows selected by DbOperations.getUnsentPasswords as one string and two dates each.
	 * On an OK reply it moves DS_MobUsers rows from state 4 to 5. Nothing is sent when the command
	 * is ignored or no rows match. The cursor is closed in finally on every path, including an
	 * IOException from sendCommand.
	 */
	private void sendMobileUsers() throws IOException {
		if (isIgnoreCommand(SyncCommand.DS_MOBILE_USERS_SEND)) {
			return;
		}
		Cursor cr = null;

		try {
			DbOperation op = DbOperations.getUnsentPasswords();
			cr = DbHelper.query(db(), op.sql(), op.parameters());

			if (!cr.moveToFirst()) {
				return;
			}

			// The buffer is created with the row count, and the loop below adds exactly one record
			// per cursor row.
			IPacket out = new SendBuffer(cr.getCount());

			do {
				out.addString(cr.getString(0));
				out.addDate(cr.getDouble(1));
				out.addDate(cr.getDouble(2));
			} while (cr.moveToNext());

			Header h = sendCommand(SyncCommand.DS_MOBILE_USERS_SEND, out);

			if (h != null) {
				if (SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
					// The cursor is still open at this point, so getCount reports the number of
					// rows just packed.
					String msg = getContext().getString(R.string.msg_sync_n_records_sent, cr.getCount());
					MessageSend(msg, h.getResponseId(), cr.getCount(), out.getByteCount());

					// Only state 4 rows are marked, so this state must match the unsent filter
					// used by DbOperations.getUnsentPasswords.
					DbHelper.execSQL(db(), "UPDATE DS_MobUsers SET fState = ? WHERE fState IN (?)",
							5, 4);
				}
			}
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
	}

	/**
	 * Sends each stored client version as a file name and two ints. On an OK reply it moves
	 * DS_ClientFileVersions rows from state 2 to 5. updateClientVersions fills these rows at the
	 * start of doExecution, before this runs.
	 */
	private void sendMobileClientVersions() throws IOException {
		if (isIgnoreCommand(SyncCommand.DS_MOBILE_CLIENT_VERSIONS)) {
			return;
		}
		Cursor cr = null;

		try {
			DbOperation op = DbOperations.getClientVersions();
			cr = DbHelper.query(db(), op.sql(), op.parameters());

			if (!cr.moveToFirst()) {
				return;
			}

			IPacket out = new SendBuffer(cr.getCount());

			do {
				out.addString(cr.getString(0));
				out.addInt(cr.getInt(1));
				out.addInt(cr.getInt(2));
			} while (cr.moveToNext());

			Header h = sendCommand(SyncCommand.DS_MOBILE_CLIENT_VERSIONS, out);
			if (h != null) {
				if (SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
					String msg = getContext().getString(R.string.msg_sync_n_records_sent, cr.getCount());
					MessageSend(msg, h.getResponseId(), cr.getCount(), out.getByteCount());

					// Only state 2 rows are marked as sent, so state 2 must stay the state that
					// DbOperations.getClientVersions selects.
					DbHelper.execSQL(db(), "UPDATE DS_ClientFileVersions SET fState=? WHERE fState=?",
							5, 2);
				}
			}
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
	}

	/**
	 * Sends DS_SalesRulesUsed rows in state 1 as one packet and moves them to state 5 on an OK
	 * reply.
	 */
	private void sendSalesRulesUsed() throws IOException {
		if (isIgnoreCommand(SyncCommand.DS_SALESRULESUSED_SEND)) {
			return;
		}
		Cursor cr = null;

		try {
			cr = DbHelper.query(db(),
					"SELECT srID, MasterFID, fID, UseCount, ViewDate " +
							"FROM DS_SalesRulesUsed WHERE fState = ?", 1);

			if (!cr.moveToFirst()) {
				return;
			}

			int count = cr.getCount();
			IPacket out = new SendBuffer(count);

			// The packet order differs from the select order: srID, fID, UseCount and ViewDate
			// come first, and MasterFID goes last.
			do {
				out.addInt(cr.getInt(0));
				out.addInt(cr.getInt(2));
				out.addInt(cr.getInt(3));
				out.addDate(cr.getDouble(4));
				out.addInt(cr.getInt(1));
			} while (cr.moveToNext());

			Header h = sendCommand(SyncCommand.DS_SALESRULESUSED_SEND, out);

			if (h != null) {
				if (SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
					DbHelper.execSQL(db(),
							"UPDATE DS_SalesRulesUsed SET fState = ? WHERE fState = ?",
							5, 1);

					String msg = getContext().getString(R.string.msg_sync_n_records_sent, count);
					MessageSend(msg, h.getResponseId(), count, out.getByteCount());
				}
			}
		} finally {
			if (cr != null) {
				cr.close();
			}
		}
	}



    /**
     * Send Discounts usage info
     */
    private void sendDiscountUsed() throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_DISCOUNTUSED_SEND)) {
            return;
        }

        // Every state except 5 and 15 is sent, so rows in any other state, including new ones, go
        // out.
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
            c = DbHelper.query(db(), SENDING_FILTER, 5, 15);

            if (c.moveToFirst()) {
                int     rows = c.getCount();
                IPacket pack = new SendBuffer(rows);
                do {
                    // Eight fields per row, in select order; OrDate is packed as a date and Value
                    // as a double.
                    pack.addInt(c.getInt(0));
                    pack.addInt(c.getInt(1));
                    pack.addInt(c.getInt(2));
                    pack.addInt(c.getInt(3));
                    pack.addInt(c.getInt(4));
                    pack.addDate(c.getDouble(5));
                    pack.addInt(c.getInt(6));
                    pack.addDouble(c.getDouble(7));
                } while (c.moveToNext());

                Header resp = sendCommand(SyncCommand.DS_DISCOUNTUSED_SEND, pack);

                if (resp != null) {
                    // The parameters are the new state 5, followed by the same two excluded
                    // states, 5 and 15, that the select used.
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

        // substr cuts Comment to its first 255 characters, so a longer stored comment is sent
        // shortened.
        Cursor c = DbHelper.query(db(),
                "SELECT LogDate, ActionTypeID, ActionID, ObjectID, substr(Comment, 1, 255)"
                        + " FROM DS_ActionLog"
                        + " WHERE State <> ?",
                5);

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
            // Only an OK reply marks every row not already in state 5 as sent, including rows
            // inserted after the select ran.
            if (resp != null && SyncCommand.DS_RESPONSE_OK.equals(resp.getResponseId())) {
                DbHelper.execSQL(db(), "UPDATE DS_ActionLog SET State = ? WHERE State <> ?",
                        5, 5);

                MessageSend(getContext().getString(R.string.msg_sync_n_records_sent, rows),
                        resp.getResponseId(), rows, pack.getByteCount());
            }
        }

        c.close();
    }

    /**
     * Uploads document attachment files that have no URL, one packet per file. It selects rows in
     * states 7, 13, 22, 19 or NOT_SEND_STATE whose document is missing or in states 5, 15, 14 or
     * 21. After an OK reply a state 13 row is deleted and any other row moves to state 5. Failures
     * are reported through LogicError, and the loop goes on with the next row.
     */
    private void sendDocumentsAttachments(int version) throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_DOCATTACHMENTS_SEND)) {
            return;
        }

        // With S3 uploads state 7 appears twice in the IN list, which leaves the filter unchanged.
        // Otherwise state 2 rows are also picked up.
        final int NOT_SEND_STATE = AttachmentsUtil.isUsingS3ForAttachmentsFileUpload() ? 7 : 2;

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
                // Both statements are compiled once per run and reused for every row, with
                // clearBindings after each execution.
                updateFileState = db().compileStatement(updateFileStateQuery);
                deleteFileStatement = db().compileStatement(deleteFilesQuery);

                do {
                    // state 13 rows carry no file content
                    boolean isJpeg = c.getInt(5) != 13;
                    String fileName = isJpeg ?
                            PathManager.getFullPath(c.getString(3)) :
                            PathManager.getExternalStorageDirectory();

                    StringBuilder errorMessage = new StringBuilder();
                    byte[] fileBytes;
                    if (isJpeg) {
                        fileBytes = FileUtils.readFile(fileName, errorMessage);
                        // An empty read is reported as a missing file, but the row still goes out
                        // with an empty blob if canSendFile accepts size 0.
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
                    // A file rejected by size keeps its state, so the select picks it up again on
                    // the next sync.
                    if (canSendFile(fileSize)) {
                        int masterId = c.getInt(0);
                        int orderId = c.getInt(1);
                        int fileId = c.getInt(2);
                        int attrId = c.getInt(6);
                        // Example: masterId 12, orderId 345, fileId 2 and a clock of 123456 ms
                        // give the name 12_345_2_123456.jpg, so the name differs on each attempt.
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

                        // OwnerDistId (from version 178) and GUID (from version 180) are appended
                        // last, so an older server receives the shorter layout.
                        if (version >= 178) packet.addInt(c.getInt(7));
                        if (version >= 180) packet.addString(c.getString(8));

                        // bytes counts every packet built, including packets the server then
                        // rejects.
                        bytes += packet.getByteCount();

                        Header resp = sendCommand(SyncCommand.DS_DOCATTACHMENTS_SEND, packet);
                        if (resp != null && SyncCommand.DS_RESPONSE_OK.equals(resp.getResponseId())) {
                            // Rows without file content are removed after sending rather than
                            // being marked with a state.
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
                                // State 5 is outside the select's state list, so a marked
                                // attachment is not sent again.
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

                // The summary counts only confirmed rows and is reported with the OK code, even if
                // some rows in the loop failed.
                if (count > 0) {
                    MessageSend(getContext().getString(R.string.msg_sync_n_records_sent, count),
                            SyncCommand.DS_RESPONSE_OK.code(), count, bytes);
                }
            }
        } finally {
            // The cursor and both compiled statements are closed here, even when sendCommand
            // throws an IOException.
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
     * Sends metadata and the URL for attachments whose content is already stored at a URL, one
     * packet per row. It uses the same document-state filter as sendDocumentsAttachments but
     * without NOT_SEND_STATE. sendData runs it before the file upload, and the two selects split
     * the rows by URL IS NOT NULL and URL IS NULL. State 13 rows and their local files are deleted
     * after an OK reply; other rows move to state 5.
     */
    private void sendDocumentsAttachmentsWithoutFiles() throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_DOCATTACHMENTS_WITHOUT_FILES_SEND)) {
            return;
        }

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
                    // As in the file sender, state 13 decides whether a row is deleted or marked
                    // with state 5 after sending.
                    boolean isJpeg = c.getInt(5) != 13;

                    int masterId = c.getInt(0);
                    int orderId = c.getInt(1);
                    int fileId = c.getInt(2);
                    String fileName = PathManager.getFullPath(c.getString(3));
                    int attrId = c.getInt(6);
                    double fileDate = c.getDouble(4);
                    int ownerDistId = c.getInt(7);
                    String guid = c.getString(8);
                    String url = c.getString(9);

                    // The name is built from the same ids plus the current millisecond time, as in
                    // sendDocumentsAttachments.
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
                    // The packet has no blob field, and its fixed layout always includes
                    // OwnerDistId, GUID and URL, with no version checks.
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


	/**
	 * Отправка вложений сообщений
	 * 
	 * @throws IOException
	 */
	private void sendMessagesAttachments() throws IOException {
		// The whole body runs inside a catch of Throwable; each caught error goes to rethrow$, and
		// whatever it returns is thrown.
		try {

			if (isIgnoreCommand(SyncCommand.DS_MESSAGES_ATTACHMENTS_SEND)) {
				return;
			}

			SQLiteStatement statUpdate = null;
			SQLiteStatement statDelete = null;
			Cursor cursor = null;
			try {

				// Selects attachments in states 7, 13, 22 or 19 whose message is missing or in
				// states 5, 15, 14 or 21. These are the same state sets used for document
				// attachments.
				String sql = "SELECT a.MessageID, a.MasterFID, a.RecordID, a.Name, a.Comment, a.AttachmentPath, a.AuthorID, a.RecordState , a.filename "
						+ "FROM DS_MessagesAttachments a "
						+ "LEFT JOIN DS_Messages o ON a.MessageID = o.ID AND "
						+ "a.MasterFid = o.MasterFid "
						+ "WHERE a.RecordState IN (?, ?, ?, ?) "
						+ "AND (o.State IS NULL "
						+ "OR o.State IN (?, ?, ?, ?)) ";

				cursor = DbHelper.query(db(), sql, 7, 13, 22, 19, 5, 15, 14, 21);

				if (cursor.moveToFirst()) {

					/*
					 * a.MessageID, a.MasterFID, a.RecordID, a.Name, a.Comment,
					 * a.AttachmentPath, a.AuthorID, a.RecordState, a.filename
					 */

					statUpdate = db().compileStatement(
							"UPDATE DS_MessagesAttachments SET RecordState = ? "
									+ "WHERE MasterFID = ? AND MessageID = ? AND RecordID = ?");

					statDelete = db().compileStatement(
							"DELETE FROM DS_MessagesAttachments "
									+ "WHERE MasterFID = ? AND MessageID = ? AND RecordID = ?");

					int totalSize = 0;
					int numSent = 0;
					do {
						int masterFid = cursor.getInt(1);
						int messageId = cursor.getInt(0);
						int recordId = cursor.getInt(2);
						String name = cursor.getString(3);
						String comment = cursor.getString(4);
						String attachPath = cursor.getString(5);
						int authorId = cursor.getInt(6);
						int recordState = cursor.getInt(7);
						String filename = cursor.getString(8);
						
						// records in state 13 are sent without file content and deleted afterwards
						boolean readFile = recordState != 13;
						StringBuilder errorMessage = new StringBuilder();
						
						// The stored folder and the file name are joined with the platform
						// separator before being resolved. For example, folder msg/12 and name
						// a.jpg become msg/12/a.jpg, which then passes through
						// PathManager.getFullPath.
						attachPath = PathManager.getFullPath(attachPath + File.separator + filename);

						byte[] buffer;
						if (readFile) {
							buffer = FileUtils.readFile(attachPath, errorMessage);
							if (buffer.length == 0) {
								SynchronizationService.notifyInternalEvent(
										getContext(),
										SynchronizationService.InternalEventType.FileNotFound, attachPath);
								Logger.warn(
										"SYNC", "File does not exist. Path %s", attachPath); //$NON-NLS-1$ //$NON-NLS-2$
								LogicError(errorMessage.toString(),
										SyncCommand.DS_MESSAGES_ATTACHMENTS_SEND
												.code(), -1, -1, false);
								buffer = new byte[0];
							}
							
							// The size check applies only to rows that carry a file; state 13 rows
							// always reach the send step with an empty buffer.
							if (!canSendFile(buffer.length)) {
								Logger.info(
										"SYNC", //$NON-NLS-1$
										"File sending is disabled for such file size. Path %s", //$NON-NLS-1$
										attachPath); 
								LogicError(String.format("File sending is disabled: %s", attachPath),
										SyncCommand.DS_MESSAGES_ATTACHMENTS_SEND
												.code(), -1, -1, false);
								// In a do-while, continue jumps to the while test, so the cursor
								// still advances and the skipped row keeps its state for a later
								// sync.
								continue;
							}					
						} else {
							buffer = new byte[0];
						}

						IPacket packetSend = new SendBuffer(1);
						packetSend.addInt(messageId);
						packetSend.addInt(masterFid);
						packetSend.addInt(recordId);
						packetSend.addString(name);
						packetSend.addString(comment);
						packetSend.addBlob(buffer);
						packetSend.addInt(authorId);
						// The trailing boolean tells the server whether the blob holds file
						// content; it is false for state 13 rows.
						packetSend.addBoolean(readFile);

						totalSize += packetSend.getByteCount();

						Header hd = sendCommand(
								SyncCommand.DS_MESSAGES_ATTACHMENTS_SEND,
								packetSend);

						if (hd != null
								&& SyncCommand.DS_RESPONSE_OK.equals(hd
										.getResponseId())) {
							if (readFile) {
								statUpdate.bindLong(1, 5L);
								statUpdate.bindLong(2, masterFid);
								statUpdate.bindLong(3, messageId);
								statUpdate.bindLong(4, recordId);

								statUpdate.execute();
								statUpdate.clearBindings();
							} else {
								statDelete.bindLong(1, masterFid);
								statDelete.bindLong(2, messageId);
								statDelete.bindLong(3, recordId);
								statDelete.execute();
								statDelete.clearBindings();
								
								Logger.info("SYNC", 
										"Delete file associated with: masterFID=%d messageID=%d recordID=%d", 
										masterFid, messageId, recordId);
								// For a confirmed state 13 record, the local file is removed
								// together with its row.
								FileUtils2.deleteFileIfExists(attachPath);
							}
							++numSent;
						} else {
							LogicError("Error sending DS_MessagesAttachments",
									SyncCommand.DS_MESSAGES_ATTACHMENTS_SEND.code(), -1, -1, false);
							
							Logger.error("SYNC", "Error sending DS_MessagesAttachments command"); //$NON-NLS-1$
						}

					} while (cursor.moveToNext());

					if (numSent > 0) {
						MessageSend(
								getContext().getString(R.string.msg_sync_n_records_sent, numSent),
								SyncCommand.DS_RESPONSE_OK.code(), numSent,
								totalSize);
					}

				}			

			} finally {

				if (cursor != null) {
					cursor.close();
				}

				if (statUpdate != null) {
					statUpdate.close();
				}

				if (statDelete != null) {
					statDelete.close();
				}

			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}

	}

	/**
	 * Send tracks to the server
	 * 
	 * @throws java.io.IOException
	 */
	private void SendTracks() throws IOException {
		if (isIgnoreCommand(SyncCommand.TRACKS)) {
			return;
		}
        
		// bit of this database in the State column
		int mask = 1 << data().getConfig().getDatabaseId()-1;
		
		Cursor cursor = null;
		
		try
		{					
			// Flagging the rows with isSyncNow = 1 before the select fixes the batch. Points
			// recorded while the packet is in flight keep isSyncNow 0 and are not cleared by the
			// final update. The mask is 1 << (databaseId - 1), because subtraction binds tighter
			// than the shift; database id 3 gives mask 4.
			DbHelper.execSQL(gpsDb(), "UPDATE DS_MerPointsGPS SET isSyncNow = ? WHERE (State & ?) <> 0",
					1,
					mask);
			
	        cursor = DbHelper.query(gpsDb(),
	        		" SELECT pDate, pLat, pLon, speed * 3.6, PrevTime / 1000, PrevDistance, MerPointType, ActiveFlag " +
	        		" FROM DS_MerPointsGPS WHERE isSyncNow = ? ",
	        		1
	        		);
	
	
	        // getCount does not move the cursor, so the while loop with moveToNext starts at the
	        // first row.
	        int cntReq = cursor.getCount();
	        
	        if (cntReq > 0) {
	        	IPacket packet = new SendBuffer(cntReq);
	            while (cursor.moveToNext()) {
	                packet.addDate(cursor.getDouble(0));
	                packet.addDouble(cursor.getDouble(1));
	                packet.addDouble(cursor.getDouble(2));
	                packet.addDouble(cursor.getDouble(3));
	                packet.addInt(cursor.getInt(4));
	                // PrevDistance is read as a double and truncated to int, so 12.9 is sent as
	                // 12.
	                packet.addInt((int) cursor.getDouble(5));
	                packet.addInt(cursor.getInt(6));
	                packet.addInt(cursor.getInt(7));
	        	}
	            
	            Header responseHead = sendCommand(SyncCommand.TRACKS, packet);
	
	            if (responseHead != null
	            		&& SyncCommand.DS_RESPONSE_OK.equals(responseHead
	            				.getResponseId())) {
	                // Only this database's bit is cleared, so rows still flagged for other
	                // database ids stay pending for their own syncs. isSyncNow is reset on the
	                // same rows. Example with mask 4: State 6 becomes 2, and State 4 becomes 0.
	                DbHelper.execSQL(gpsDb(),
	                		" UPDATE DS_MerPointsGPS SET State = (State & ~?), isSyncNow = ? " +
	                		" WHERE (State & ?) <> 0 AND isSyncNow = ?",
	                		mask,
	                		0,
	                		mask,
	                		1 
	                		);
	                
	                MessageSend(
	                		getContext().getString(R.string.msg_sync_n_records_sent, cntReq),
	                		responseHead.getResponseId(), cntReq,
	                        packet.getByteCount());
	            }
	        }				
		}
        finally
        {
    		if (cursor != null) {
    			cursor.close();
    		}        	
        }

    }

	/**
	 * Отправка посещений торговых точек
	 * 
	 * @throws IOException
	 */
	private void SendMerPointsVisits(int distrVer) throws IOException {

		if (isIgnoreCommand(SyncCommand.DS_SEND_MERPOINTS_VISITS)) {
			return;
		}

		// Selects this agent's visits in vState 7, 22 or 10. All records go into one packet; from
		// version 204 the packet also carries a second record set of visit attributes.
		String sql = " SELECT fid, vdate, layout, facing, dopfield1, dopfield2, masterfid, "
				+ " datebegin, dateend, accept, comment, state, ExID "
				+ " FROM DS_merPointsVisits "
				+ "  WHERE vState IN (?,?,?) and MasterFid = ?";
		
		Cursor cursor = DbHelper.query(db(), sql
				,
				7, 22, 10, agentId());

		int cnt = cursor.getCount();

		if (cnt > 0) {
			IPacket packetSend = new SendBuffer(cnt);
			
			if (cursor.moveToFirst()) {
				do {
					packetSend.addInt(cursor.getInt(0));
					packetSend.addDate(cursor.getDouble(1));
					packetSend.addInt(cursor.getInt(2));
					packetSend.addInt(cursor.getInt(3));
					packetSend.addInt(cursor.getInt(4));
					packetSend.addInt(cursor.getInt(5));
					packetSend.addInt(cursor.getInt(6));
					packetSend.addDate(cursor.getDouble(7));
					packetSend.addDate(cursor.getDouble(8));
					packetSend.addString(cursor.getString(9));
					// trimString cuts the comment to 250 characters before packing.
					packetSend.addString(trimString(cursor.getString(10)));
					packetSend.addInt(cursor.getInt(11));
					if(distrVer >= 180) {
						String exId = cursor.getString(12);
						// A NULL ExID is sent as an empty string, so the string field added from
						// version 180 is always written.
						if (exId == null) {
							exId = "";
						}
						packetSend.addString(exId);
					}
				} while (cursor.moveToNext());
			}
			
			// send layout attributes
			if (distrVer >= 204) {
				// Используем второй курсор, поэтому закрываем основной
				cursor.close();
				cursor = null;		
				
				sql = " SELECT * FROM DS_merPointsVisitsAttributes "
						+ " WHERE fState NOT IN (?,?) ";
				cursor = DbHelper.query(db(), sql
						 ,
						5,
						15);	
				
				// declareRecords starts the second record set inside the same packet, with its own
				// count taken from the attribute cursor.
				packetSend.declareRecords(cursor.getCount());	
				
				if (cursor.moveToFirst()) {
					do {
						// SELECT * makes this field order depend on the table's column order,
						// because columns 0 to 8 are read by position.
						packetSend.addInt(cursor.getInt(0));
						packetSend.addInt(cursor.getInt(1));
						packetSend.addDate(cursor.getDouble(2));
						packetSend.addInt(cursor.getInt(3));
						packetSend.addInt(cursor.getInt(4));
						packetSend.addInt(cursor.getInt(5));
						packetSend.addInt(cursor.getInt(6));
						packetSend.addString(cursor.getString(7));
						// The last field is 1 unless column index 8 holds 8.
						packetSend.addInt(cursor.getInt(8) != 8 ? 1 : 0);
					} while (cursor.moveToNext());
				}				
			}
			
			// SendData
			Header responseHead = sendCommand(SyncCommand.DS_SEND_MERPOINTS_VISITS, packetSend);

			if (responseHead != null
					&& SyncCommand.DS_RESPONSE_OK.equals(responseHead
							.getResponseId())) {

				// Both updates compare vDate with the same instant, so a visit cannot match both
				// conditions.
				Date nowDate = DateUtils.nowDate();

				// Rows in 10, 22 or 7 become 5 when the integer-cast difference between vDate and
				// now is negative, or when the visit was never started.
				DbHelper.execSQL(db(),
						"UPDATE DS_merPointsVisits SET vState = ? "
								+ "WHERE vState IN (?,?, ?) and MasterFid = ? "
								+ "AND "
								+ "(cast((vDate - ?) AS INT) < 0 "
								+ "OR isStarted = 0) ", 5,
						10,
						22, 7, agentId(),
						nowDate);

				// A state 7 row left over here is a started visit whose date is not yet past. It
				// moves to 22, which the select above still includes, so it is sent again on the
				// next sync.
				DbHelper.execSQL(db(),
						"UPDATE DS_merPointsVisits SET vState = ? WHERE vState = ? and MasterFid = ? "
								+ "AND cast((vDate - ?) AS INT) >= 0 AND isStarted = 1 ", 22,
						7, agentId(), nowDate);
				
				sql = "UPDATE DS_merPointsVisitsAttributes "+
									"SET fState = ? WHERE fState NOT IN (?, ?)";
				// The parameters are the new state 5 followed by the excluded states 5 and 15.
				DbHelper.execSQL(db(),
						sql,
						5,
						5,
						15);

				MessageSend(
						getContext().getString(R.string.msg_sync_n_records_sent, cnt),
						responseHead.getResponseId(), cnt, packetSend.getByteCount());
			}
			
		}

		cursor.close();
	}	
	
	/**
	 * Returns document statuses, which should be sent to server
	 * <p>
	 * Sometimes we need an unambiguous answer to a question "which document we
	 * have unsent" - this method helps it.
	 * 
	 * @return array of statuses, ready to be used in database-related
	 *         functionality
	 */
	public static Object[] getUnsentDocsStatuses() {
		// SendDocuments builds its IN list from this array, so adding a status here changes which
		// documents are sent and which are counted as unsent.
		return new Object[] {
				7,
				13,
				22,
				19
		};
	}
	

	/**
	 * Отправка документов
	 * 
	 * @throws IOException
	 */
	private void SendDocuments(int distrVer) throws IOException {

		if (isIgnoreCommand(SyncCommand.DS_ORDER_SEND)) {
			return;
		}

		Object[] unsentDocsStatuses = getUnsentDocsStatuses();

		StringBuilder sb = new StringBuilder();
		DbQueryHelper.appendParams(sb, unsentDocsStatuses.length);

		// Only documents with a positive fID2 and one of the unsent statuses are picked; the IN
		// list has one placeholder per status.
		String sql = "SELECT orID, fState, ordType, MasterFid, OwnerDistId FROM DS_ORDERS WHERE fID2 > 0 AND fState IN " + sb;

		Cursor cursor = DbHelper.query(db(), sql, unsentDocsStatuses);
		int cnt = cursor.getCount();
		int cntSent = 0;

		DocumentAvailableChecker docsChecker = new DocumentAvailableChecker();
		
		if (cnt > 0) {
			Logger.info("SYNC", "Going to send %d documents...", cnt); //$NON-NLS-1$ //$NON-NLS-2$

			while (cursor.moveToNext()) {
				int orId = cursor.getInt(0);
				int masterFid = cursor.getInt(3);
				int ownerId = cursor.getInt(4);
				// A document the checker rejects is only logged and keeps its state, so a later
				// sync picks it up again.
				if (docsChecker.canSendDocument(new Document.ID(orId, masterFid, ownerId))) {
					if (sendDocument(orId, cursor.getInt(1),
							cursor.getInt(2), masterFid, ownerId, distrVer)) {
						cntSent++;
					}
				} else {

					String docKey = String.format("Id %d MasterId %d", orId, masterFid); //$NON-NLS-1$
					Logger.warn(
							"SYNC", //$NON-NLS-1$
							"Document with %s, is missing because it is currently being edited", docKey); //$NON-NLS-1$
				}
			}

			Logger.info(
					"SYNC", "Document sending completed. Successfully was sent %d/%d", cntSent, cnt); //$NON-NLS-1$ //$NON-NLS-2$
			
			// Reports sent against total, for example 8 of 10 when two documents failed or were
			// skipped; the byte size is given as -1.
			MessageSend(
					String.format(
							getContext().getString(R.string.msg_sync_n_dcouments_sent),
							cntSent, cursor.getCount()),
					SyncCommand.DS_RESPONSE_OK.code(), cntSent, -1);
		}

		cursor.close();

	}

	/**
	 * Пишет заголовок документа
	 * 
	 * @param orId
	 *            Document id
	 * @param packet
	 *            Send buffer
	 */
	private void WriteDocumentHeader(int orId, int masterFid, int ownerId,
			IPacket packet, int distrVer) {
		// Appends one document's header fields in a fixed order. The query matches one order by
		// id, master and owner, and only the first row is read.
		String sql = "SELECT  orNumber, fID1, fID2, ptID, orDate, orShippingDate, orComment, orSum, orSumRoubles, fState, OrdType, MasterOrderID, "+
				"fjpID, orBillNumber,  StoreID, MasterFID, MasterDocMasterfID, orShippingDateEnd,  SessionPos, SessionLen, SessionId, ServiceId, "+
				" MasterFID, "+
				" plID, OwnerDistId FROM DS_ORDERS WHERE orID = ? and MasterFID = ? and OwnerDistId = ? ";
		Cursor cursor = DbHelper.query(db(), sql
				,
				orId, masterFid, ownerId);

		cursor.moveToFirst();
		int fId2 = cursor.getInt(2);

		packet.addInt(orId);
		packet.addString(cursor.getString(0));
		packet.addInt(cursor.getInt(1));
		packet.addInt(fId2);

		int orderType = cursor.getInt(10);

		// The type field normally carries ptID (column 3), but sends 1 when OrdType is 81 or 72.
		// Example: OrdType 5 with ptID 3 sends 3.
		if (orderType != 81
				&& orderType != 72) {
			orderType = cursor.getInt(3); 
		} else {
			orderType = 1;
		}
		
		packet.addInt(orderType);

		int fState = cursor.getInt(9);

		// State 22 goes out as 7; the stored row keeps 22 until sendDocument writes the new state.
		if (fState == 22) {
			fState = 7;
		}

		packet.addDate(cursor.getDouble(4));
		packet.addDate(cursor.getDouble(5));
		packet.addDouble(cursor.getDouble(7));
		packet.addDouble(cursor.getDouble(8));
		// OrdType itself is sent unchanged here, separately from the type field above.
		packet.addInt(cursor.getInt(10));
		packet.addString(trimString(cursor.getString(6)));
		packet.addInt(cursor.getInt(11));//MasterOrderID
		packet.addInt(cursor.getInt(12));//fjpID
		packet.addInt(fState);
		packet.addString(cursor.getString(13)); // OrderBillNumber
		
		// total amount of the document items
		sql = "SELECT SUM(Amount) FROM DS_Orders_Items WHERE orID = ? AND masterFid = ?";
		// A second cursor sums Amount over the document's items and is closed right away; sum
		// stays 0 when the cursor has no row.
		Cursor tempCursor = DbHelper.query(db(), sql, orId, masterFid);
		double sum = 0;
		if (tempCursor.moveToFirst()) {
			sum = tempCursor.getDouble(0);
		}
		tempCursor.close();
		packet.addDouble(sum);
		
		packet.addInt(cursor.getInt(14));	// StoreID
		packet.addInt(cursor.getInt(16));	// MasterDocMasterfID
		
		packet.addDate(cursor.getDouble(17));	// ShippingDateEnd
		
		packet.addInt(cursor.getInt(18));	// SessionPos
		packet.addInt(cursor.getInt(19));	// SessionLen
		packet.addString(cursor.getString(20));	// SessionId
		
		packet.addInt(cursor.getInt(21));	// ServiceId
		// MasterFID is sent a second time, from column 22, because the select lists it twice.
		packet.addInt(cursor.getInt(22));	// MasterFID
		packet.addInt(cursor.getInt(23)); // plId
		// OwnerDistId is appended only for server version 178 and later.
		if (distrVer >= 178) {
			packet.addInt(cursor.getInt(24));	// OwnerId
		}
		cursor.close();

	}

	/**
	 * Записывает элементы документа
	 * 
	 * @param orId
	 *            Document id
	 * @param packet
	 *            Send buffer
	 */
	private void WriteDocumentItems(int orId, int masterFid, int ownerId,
			IPacket packet, int distrVer) {
		// The inner join with DS_ITEMS sends only lines whose item exists in DS_ITEMS, and
		// ordering by GUID keeps a stable line order.
		String sql = "SELECT  DS_ORDERS_ITEMS.iid, Amount, OrderedAmount,  ReservedAmount, plID, Cost,  SumRoubles, iUnitID, AmountRecommended,  CostRoubles, CostSum, DS_Orders_Items.OwnerDistId FROM DS_ORDERS_ITEMS  INNER JOIN DS_ITEMS ON DS_ORDERS_ITEMS.iid = DS_ITEMS.iid WHERE orID = ? and MasterFID = ? and DS_Orders_Items.OwnerDistId = ? ORDER BY DS_Orders_Items.GUID ";
		Cursor cursor = DbHelper.query(db(), sql
				,
				orId, masterFid, ownerId);

		// The count is declared from the same cursor before the rows are written, so it matches
		// the number of records that follow.
		packet.declareRecords(cursor.getCount());

		if (cursor.moveToFirst()) {
			do {
				double amount = cursor.getDouble(1);
				double sum = cursor.getDouble(6);

				packet.addInt(orId);
				packet.addInt(cursor.getInt(0));
				packet.addDouble(amount);
				packet.addDouble(cursor.getDouble(2));
				packet.addDouble(cursor.getDouble(3));
				packet.addInt(cursor.getInt(4));
				// The price field is SumRoubles divided by Amount: 150.0 over 3.0 gives 50.0. Cost
				// follows it, and SumRoubles is sent again as the last double.
				packet.addDouble(sum/amount);
				packet.addDouble(cursor.getDouble(5));
				packet.addInt(cursor.getInt(7));
				packet.addDouble(cursor.getDouble(8));
				packet.addDouble(cursor.getDouble(10));
				packet.addDouble(sum);

				if (distrVer >= 178) {
					packet.addInt(cursor.getInt(11));	// OwnerId					
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
	}
	
	/**
	 * Writes additional document attributes
	 * 
	 * @param docId
	 *            Document id
	 * @param masterFid
	 *            Database id
	 * @param ownerDistId
	 *            Owner id
	 * @param packet
	 *            Send buffer
	 */
	private void WriteDocumentAttributes(int docId, int masterFid, int ownerDistId,
			IPacket packet, int distrVer) {
		// One record per attribute row, each starting with the document id. OwnerDistId is added
		// from version 178.
		String sql = "SELECT AttrID, AttrValueID, AttrText, DefaultValue, OwnerDistId FROM DS_DocsAttributes WHERE DocID = ? AND MasterFID = ? AND OwnerDistId = ? ";
		Cursor cursor = DbHelper.query(db(), sql
				,
				docId, masterFid, ownerDistId);

		packet.declareRecords(cursor.getCount());

		if (cursor.moveToFirst()) {
			do {
				packet.addInt(docId);
				packet.addInt(cursor.getInt(0));
				packet.addInt(cursor.getInt(1));
				packet.addString(cursor.getString(2));
				packet.addInt(cursor.getInt(3));				
				if (distrVer >= 178) {
					packet.addInt(cursor.getInt(4));	// OwnerId					
				}					
			} while (cursor.moveToNext());
		}

		cursor.close();
	}

	/**
	 * Appends the document's item detail rows as their own record set, in select order, with
	 * OwnerDistId added from version 178.
	 */
	private void WriteDocumentItemsDetails(int docID, int masterFID, int docOwnerDistId, IPacket packetDetails, int syncVersion)
	{
		Cursor cur = DbHelper.query(db(),
				"SELECT iID," +
				" Type," +
				" PartID," +
				" Amount," +
				" CostPrice," +
				" Cost," +
				" Comment," +
				" OwnerDistId" +
				" FROM DS_Orders_Items_Details" +
				" WHERE orID = ? AND MasterFID = ? AND OwnerDistId = ? ",
				docID, masterFID, docOwnerDistId);
		
		packetDetails.declareRecords(cur.getCount());
		if (cur.moveToFirst())
		{
			do
			{
				packetDetails.addInt(docID);//"orID"			
				packetDetails.addInt(cur.getInt(0));//"iID"			
				packetDetails.addInt(cur.getInt(1));//" Type,"					
				packetDetails.addInt(cur.getInt(2));//" PartID,"					
				packetDetails.addDouble(cur.getDouble(3));//" Amount,"				
				packetDetails.addDouble(cur.getDouble(4));//" CostPrice,"				
				packetDetails.addDouble(cur.getDouble(5));//" Cost,"						
				packetDetails.addString(cur.getString(6));//" Comment"	
				if (syncVersion >= 178)
					packetDetails.addInt(cur.getInt(7));//"OwnerDistId"
			}
			while (cur.moveToNext());
		}
		cur.close();
	}
	
	/**
	 * Appends object attribute rows as a record set; a constant 1 sits between DefaultValue and
	 * DopField in every record.
	 */
	private void WriteDocumentObjectsAttributes(int docID, int masterFID, int docOwnerDistId, IPacket packetOA, int syncVersion)
	{
		Cursor cur = DbHelper.query(db(),
				"SELECT dictID," +
				" id," +
				" attrID," +
				" attrValueID," +
				" AttrText," +
				" DefaultValue," +
				" DopField," +
				" OwnerDistId" +
				" FROM DS_Orders_Objects_Attributes" +
				" WHERE orID = ? AND MasterFID = ? AND OwnerDistId = ? ",
				docID, masterFID, docOwnerDistId);		
		
		packetOA.declareRecords(cur.getCount());
		if (cur.moveToFirst())
		{
			do
			{
				packetOA.addInt(docID);//"orID"	
				packetOA.addInt(cur.getInt(0));//"dictID"
				packetOA.addInt(cur.getInt(1));//"id"
				packetOA.addInt(cur.getInt(2));//"attrID"
				packetOA.addInt(cur.getInt(3));//"attrValueID"
				packetOA.addString(cur.getString(4));//"AttrText"
				packetOA.addInt(cur.getInt(5));//"DefaultValue"
				packetOA.addInt(1);//always 1
				packetOA.addInt(cur.getInt(6));//"DopField"
				if (syncVersion >= 178)
					packetOA.addInt(cur.getInt(7));//"OwnerDistId"
	
			}
			while (cur.moveToNext());
		}
		cur.close();
	}
	
	/**
	 * Appends realogram price rows with a fixed layout and no version checks; sendDocument calls
	 * it only from version 184. A constant 1 comes right before Probability.
	 */
	private void WriteDocRealogrammPrices(int docId, int masterFid, int docOwnerDistId, IPacket packetOA)
	{
		Cursor cur = DbHelper.query(db(),
				"SELECT OwnerDistId," +
				" MasterFid," +
				" DocId," +
				" FotoOwnerDistId," +
				" FotoGuid," +
				" PosX," +
				" PosY," +
				" Height," +
				" Width," +
				" Price," +
				" FacePosX," +
				" FacePosY," +
				" Probability" +
				" FROM DS_DocRealogrammPrices" +
				" WHERE DocId = ? AND MasterFid = ? AND OwnerDistId = ? ",
				docId, masterFid, docOwnerDistId);		
		
		packetOA.declareRecords(cur.getCount());
		if (cur.moveToFirst())
		{
			do
			{
				packetOA.addInt(cur.getInt(0));//OwnerDistId
				packetOA.addInt(cur.getInt(1));//MasterFid
				packetOA.addInt(cur.getInt(2));//DocID
				packetOA.addInt(cur.getInt(3));//FotoOwnerDistId
				packetOA.addString(cur.getString(4));//FotoGuid
				packetOA.addInt(cur.getInt(5));//PosX
				packetOA.addInt(cur.getInt(6));//PosY
				packetOA.addInt(cur.getInt(7));//Height
				packetOA.addInt(cur.getInt(8));//Width
				packetOA.addDouble(cur.getDouble(9));//Price
				packetOA.addInt(cur.getInt(10));//FacePosX
				packetOA.addInt(cur.getInt(11));//FacePosY
				packetOA.addInt(1);//always 1
				packetOA.addDouble(cur.getDouble(12));//Probability
			}
			while (cur.moveToNext());
		}
		cur.close();
	}
	
	/**
	 * Builds one packet per document. The header comes first, then record sets for items,
	 * attributes, item details and object attributes. From version 180 it adds history, realogram
	 * and planogram sets, and from 184 the price rows. The order of these calls fixes the byte
	 * layout. On an OK reply the new state goes to DS_ORDERS and, from version 180, to the
	 * realogram and compliance rows. Returns true only on OK.
	 */
	private boolean sendDocument(int docId, int docCurrState, int docRealogrammCompliance, int docMasterFid, int docOwnerDistId, int syncVersion)
	        throws IOException
	{
		SendBuffer packet = new SendBuffer(1);

		boolean success = false;
		int newState = 14;

		Logger.info("SYNC", "Sending document %d (Master fid %d)...", docId, agentId());

		// write document
		WriteDocumentHeader(docId, docMasterFid, docOwnerDistId, packet, syncVersion);
		// write document items
		WriteDocumentItems(docId, docMasterFid, docOwnerDistId, packet, syncVersion);
		// write document attributes
		WriteDocumentAttributes(docId, docMasterFid, docOwnerDistId, packet, syncVersion);
		// write document items details
		WriteDocumentItemsDetails(docId, docMasterFid, docOwnerDistId, packet, syncVersion);

		// write objects attributes
		WriteDocumentObjectsAttributes(docId, docMasterFid, docOwnerDistId, packet, syncVersion);
		
		if (syncVersion >= 180)
		{
			WriteDocumentObjectsAttributesHistory(docId, docMasterFid, docOwnerDistId, packet);
			
			//DocRealogramm 
			WriteDocRealogramm(docId, docMasterFid, docOwnerDistId, packet, syncVersion);
			
			//DocPlanogrammCompliance
			WriteDocPlanogrammCompliance(docId, docMasterFid, docOwnerDistId, packet, syncVersion);			
		}
		
		//184 version
		//DocRealogrammPrices table name: DS_DocRealogrammPrices
		if (syncVersion >= 184)
		{
			WriteDocRealogrammPrices(docId, docMasterFid, docOwnerDistId, packet);
		}

		Logger.info("SYNC", "Check response");
		Header hdr = null;
		if ((hdr = sendCommand(SyncCommand.DS_ORDER_SEND, packet)) != null)
		{
			int status = hdr.getResponseId();
			if (SyncCommand.DS_RESPONSE_OK.equals(status))
			{
				success = true;

				// State 13 becomes 14. State 19 becomes 21 under trimming mode 1 when the third
				// argument is 0 or 14; every other case becomes 5. SendDocuments passes the
				// ordType column as that argument. Example: state 7 becomes 5.
				if (docCurrState == 13)
				{
					newState = 14;
				}
				else
				{
					if ((Order.getTrimmingMode() == 1)
							&& (docCurrState == 19)
							&& ((docRealogrammCompliance == 0) || (docRealogrammCompliance == 14)))
					{
						newState = 21;
					}
					else
					{
						newState = 5;
					}
				}

				Logger.info("SYNC", "Updating status: %d -> %d", docCurrState, newState);
				DbHelper.execSQL(db(),
					"UPDATE DS_ORDERS SET fState = ? " +
					"WHERE orID = ? and MasterFID = ? and OwnerDistId = ? ",
					newState, docId, docMasterFid, docOwnerDistId);
			
				if (syncVersion >= 180)
				{
					DbHelper.execSQL(db(),
							"UPDATE DS_DocRealogramm SET State = ? " +
							"WHERE DocID = ? AND MasterFID = ? AND OwnerDistId = ? ",
							newState, docId, docMasterFid, docOwnerDistId);
					
					DbHelper.execSQL(db(),
							"UPDATE DS_DocPlanogrammCompliance SET State = ? " +
							"WHERE DocID = ? AND MasterFID = ? AND OwnerDistId = ? ",
							newState, docId, docMasterFid, docOwnerDistId);				
				}
				Logger.info("SYNC", "Document sent successfully.");
			}
			else
			{
				Logger.warn("SYNC", "Error (%d) occured during document sent. Status didn't change.", status);
			}
		}
		return success;
	}
	
	/**
	 * Sends DS_SalesRulesDocuments rows in state 4 or 8 as one packet. Returns true when nothing
	 * is pending or the reply is OK; after OK, state 4 rows become 5 and state 8 rows become 14.
	 */
	private boolean SendSaleRulesDocuments(int syncVersion) throws IOException
	{
		if (isIgnoreCommand(SyncCommand.DS_SALES_RULES_DOCUMENT))
			return false;

		// agentType comes from the agent's ATTR_DB_VERSION_MINOR attribute and only matters when
		// the server version is exactly 173.
		int agentType = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_DB_VERSION_MINOR);
		IPacket packet = new SendBuffer();

		Cursor cur = DbHelper.query(db(),
						"SELECT RuleId," +
						" MasterFid," +
						" OrId," +
						" State," +
						" OwnerDistId," +
						" DocOwnerDistId" +
						" FROM DS_SalesRulesDocuments" +
						" WHERE State in (?, ?)",
					4, 
					8);

		int count = 0;
		try
		{
			count = cur.getCount();
			if (count <= 0)
			{
				return true;
			}

			packet.declareRecords(count);
			if (cur.moveToFirst())
			{
				do
				{
					packet.addInt(cur.getInt(0));
					packet.addInt(cur.getInt(1));
					packet.addInt(cur.getInt(2));
					// The flag field is sent from version 175, or on version 173 when agentType is
					// at least 3. It is 1 for state 4 and 0 for state 8. Example: version 174
					// never sends it.
					if (((syncVersion == 173) && (agentType >= 3))
						|| (syncVersion >= 175))
					{
						packet.addInt(cur.getInt(3) == 4 ? 1 : 0);
					}
					
					if (syncVersion >= 180)
					{
						packet.addInt(cur.getInt(4));//owner dist id
						packet.addInt(cur.getInt(5));//doc owner dist id
					}
				}
				while (cur.moveToNext());
			}
		} finally
		{
			cur.close();
		}

		Header hdr = sendCommand(SyncCommand.DS_SALES_RULES_DOCUMENT, packet);
		if (hdr != null && SyncCommand.DS_RESPONSE_OK.equals(hdr.getResponseId()))
		{
			DbHelper.execSQL(db(),
					"UPDATE DS_SalesRulesDocuments SET State = ? WHERE State = ?",
					5, 
					4);
			
			DbHelper.execSQL(db(),
					"UPDATE DS_SalesRulesDocuments SET State = ? WHERE State = ?",
					14, 
					8);
			return true;
		}

		return false;
	}
	
	/**
	 * Sends this database's session records in state 4 from the sync database, then marks them 5
	 * on an OK reply. Returns true when nothing is pending.
	 */
	private boolean SendSyncSessions(int syncVersion) throws IOException
	{
		if (isIgnoreCommand(SyncCommand.DS_SYNS_SESSIONS))
			return false;

		IPacket packet = new SendBuffer();

		Cursor cur = DbHelper.query(syncDb(),
						"select GUID, SyncType, isFull, ChannelType, StartDate, StartDateUTC" +
						" from DS_SyncSession" +
						" where DatabaseIndex = ? AND RecordState = ?",
					data().getConfig().getDatabaseId(), 4);

		int count = 0;
		try
		{
			count = cur.getCount();
			if (count <= 0)
			{
				return true;
			}

			packet.declareRecords(count);

			int syncType;
			int isFull;

			if (cur.moveToFirst())
			{
				do
				{
					packet.addString(cur.getString(0));
					// 	syncType in (-1, 0, 1, 2, 3, 4, 100, 101, 102, 103, 104)
					// на сервере коды импортов должны быть преобразованы следующим образом:
					// -1 - 101
					// 0-4 - не преобразуем
					// 100 - если не полный импорт, то 100, иначе 101 - 104
					syncType = cur.getInt(1);
					isFull = cur.getInt(2);
					// Example: syncType 100 with isFull 2 sends 102; syncType 3 sends 3; syncType
					// -1 sends 101 whatever isFull holds.
					if (syncType != -1)
					{
						if (syncType != 100)
							packet.addInt(syncType);
						else 
							packet.addInt(100 + isFull);
					} else
						packet.addInt(101);
					
					packet.addInt(cur.getInt(3));
					packet.addDate(cur.getDouble(4));
					// StartDateUTC is appended from version 229.
					if (syncVersion >= 229)
					{
						packet.addDate(cur.getDouble(5));
					}
				}
				while (cur.moveToNext());
			}
		} finally
		{
			cur.close();
		}

		Header hdr = sendCommand(SyncCommand.DS_SYNS_SESSIONS, packet);
		if (hdr != null && SyncCommand.DS_RESPONSE_OK.equals(hdr.getResponseId()))
		{
			DbHelper.execSQL(syncDb(),
					"UPDATE DS_SyncSession SET RecordState = ? WHERE RecordState = ?",
					5, 
					4);
			return true;
		}

		return false;
	}
	
	/**
	 * Sends results in state 4, each tied to its session GUID through the join on sid, and marks
	 * them 5 after an OK reply. Duration is added from version 229.
	 */
	private boolean SendSyncSessionsResults(int syncVersion) throws IOException
	{
		if (isIgnoreCommand(SyncCommand.DS_SYNS_SESSIONS_RESULTS))
			return false;

		IPacket packet = new SendBuffer();

		String csql = 
		"SELECT DS_SyncSession.GUID, DS_SyncResults.DateStart, DS_SyncResults.DateEnd, DS_SyncResults.SyncResult, DS_SyncResults.InBytes, DS_SyncResults.OutBytes, DS_SyncResults.Duration " +		
		" FROM DS_SyncResults " +
		" INNER JOIN DS_SyncSession ON DS_SyncResults.sid = DS_SyncSession.id " +
		" WHERE DS_SyncResults.RecordState = ?";
		
		Cursor cur = DbHelper.query(syncDb(), csql, 4);

		int count = 0;
		try
		{
			count = cur.getCount();
			if (count <= 0)
			{
				return true;
			}

			packet.declareRecords(count);
			if (cur.moveToFirst())
			{
				do
				{
					packet.addString(cur.getString(0));
					packet.addDate(cur.getDouble(1));
					packet.addDate(cur.getDouble(2));
					packet.addInt(cur.getInt(3));
					packet.addInt(cur.getInt(4));
					packet.addInt(cur.getInt(5));
					
					if (syncVersion >= 229)
					{
						packet.addInt(cur.getInt(6));
					}
				}
				while (cur.moveToNext());
			}
		} finally
		{
			cur.close();
		}

		Header hdr = sendCommand(SyncCommand.DS_SYNS_SESSIONS_RESULTS, packet);
		if (hdr != null && SyncCommand.DS_RESPONSE_OK.equals(hdr.getResponseId()))
		{
			DbHelper.execSQL(syncDb(),
					"UPDATE DS_SyncResults SET RecordState = ? WHERE RecordState = ?",
					5, 
					4);
			return true;
		}

		return false;
	}
	
	/**
	 * Sends UserDevices rows in state 4 and moves them to 5 on an OK reply; returns true when
	 * there is nothing to send.
	 */
	private boolean sendUsersDevices() throws IOException
	{
		if (isIgnoreCommand(SyncCommand.USER_DEVICES))
			return false;

		IPacket packet = new SendBuffer();

		Cursor cur = DbHelper.query(db(),
						"SELECT MasterFid," +
						" IMEI," +
						" SerialNumber," +
						" DeviceCode," +
						" OSVersion," +
						" DeviceModel," +
						" ActualDate " +						
						" FROM UserDevices " +
						" WHERE State = ? ",
					4
					);

		int count = 0;
		try
		{
			count = cur.getCount();
			if (count <= 0)
			{
				return true;
			}

			packet.declareRecords(count);
			if (cur.moveToFirst())
			{
				do
				{
					packet.addInt(cur.getInt(0));
					packet.addString(cur.getString(1));
					packet.addString(cur.getString(2));
					packet.addString(cur.getString(3));
					packet.addString(cur.getString(4));
					packet.addString(cur.getString(5));
					packet.addDate(cur.getDouble(6));
				}
				while (cur.moveToNext());
			}
		} finally
		{
			cur.close();
		}

		Header hdr = sendCommand(SyncCommand.USER_DEVICES, packet);
		if (hdr != null && SyncCommand.DS_RESPONSE_OK.equals(hdr.getResponseId()))
		{
			DbHelper.execSQL(db(),
					"UPDATE UserDevices SET State = ? WHERE State = ?",
					5, 
					4);			
			return true;
		}

		return false;
	}
	
	/**
	 * Appends headers for routes in states 7, 22 or 4, or with any point in state 4. Returns their
	 * ids in cursor order for the route child writers. When isNeedRouteClientMatrix is true, rows
	 * from temp_DS_RouteHeaders are read as well through a UNION.
	 */
	private List<Integer> WriteRouteHeaders(IPacket packetRouteHeaders, int syncVersion)
	{
		ArrayList<Integer> routeIds = new ArrayList<Integer>();
		String sql = null;	
		String selectClause = "(SELECT * FROM DS_RouteHeaders" +
				" UNION " +
				"SELECT * FROM temp_DS_RouteHeaders)";
		
		// isNeedRouteClientMatrix returns false in this class, so the plain table is used unless a
		// subclass overrides that method.
		sql = isNeedRouteClientMatrix() ? selectClause : "DS_RouteHeaders";

		Cursor cur = DbHelper.query(db(),
					" SELECT route.RouteID," +
					" route.Name," +
					" route.Comment," +
					" route.ExID," +
					" route.RouteNumber," +
					" route.Type," +
					" route.RouteDate," +
					" route.OwnerDistId " +
					" FROM " + sql + " as route " +
					" WHERE route.State IN (?, ?, ?) " +
					" OR route.RouteID IN (SELECT DISTINCT RouteID FROM DS_RoutePoints where State = ?)",
					7, 
					22,
					4,
					4);

		packetRouteHeaders.declareRecords(cur.getCount());

		while ( cur.moveToNext() )
		{
			// route.RouteID
			int routeID = cur.getInt(0);
			packetRouteHeaders.addInt(routeID);

			routeIds.add(routeID);

			// route.Name
			packetRouteHeaders.addString(cur.getString(1));
			// route.Comment
			packetRouteHeaders.addString(cur.getString(2));
			// route.ExID
			packetRouteHeaders.addString(cur.getString(3));
			// route.RouteNumber
			packetRouteHeaders.addString(cur.getString(4));
			// route.Type
			packetRouteHeaders.addInt(cur.getInt(5));
			// route.RouteDate
			packetRouteHeaders.addDate(cur.getDouble(6));
			// always 1
			packetRouteHeaders.addInt(1);
			
			if (syncVersion >= 178)
			{
				//route.OwnerDistId
				packetRouteHeaders.addInt(cur.getInt(7));
			}
		}
		cur.close();

		return routeIds;
	}

	/**
	 * Appends the attribute rows of the given routes and returns their count. With no route ids it
	 * writes a single int 0 in place of a record set and returns 0.
	 */
	private int WriteRouteAttributes(IPacket packetRouteAttributes, List<Integer> routeIds, int syncVersion)
	{
		if ((routeIds == null) || (routeIds.isEmpty()))
		{
			packetRouteAttributes.addInt(0);
			return 0;
		}

		StringBuilder whereRouteIds = new StringBuilder();

		for (Integer routeId : routeIds)
		{
			if (whereRouteIds.length() > 0)
				whereRouteIds.append(" OR ");

			// The filter is built from the id values. Ids 12 and 15 give
			// DS_RouteAttributes.RouteID = 12 OR DS_RouteAttributes.RouteID = 15; they are
			// Integers, so only numbers enter the SQL.
			whereRouteIds.append("DS_RouteAttributes.RouteID = ").append(routeId);
		}

		Cursor cur = DbHelper.query(db(),
					"SELECT DS_RouteAttributes.RouteID, " +
					" DS_RouteAttributes.AttrID, " +
					" DS_RouteAttributes.RecordID, " +
					" DS_RouteAttributes.AttrValueID, " +
					" DS_RouteAttributes.AttrText, " +
					" DS_RouteAttributes.OwnerDistId " +
					"FROM DS_RouteAttributes" +
					" WHERE " + whereRouteIds.toString()
					);

		int count = cur.getCount();
		packetRouteAttributes.declareRecords(count);

		while ( cur.moveToNext() )
		{
			int routeID = cur.getInt(0);
			// The query already limits rows to these ids, so this test passes for every row and
			// the declared count matches the records written.
			if (routeIds.contains(routeID))
			{
				packetRouteAttributes.addInt(routeID);
				packetRouteAttributes.addInt(cur.getInt(1));
				packetRouteAttributes.addInt(cur.getInt(2));
				packetRouteAttributes.addInt(cur.getInt(3));
				packetRouteAttributes.addString(cur.getString(4));
				packetRouteAttributes.addInt(1);
				if (syncVersion >= 178)
				{
					packetRouteAttributes.addInt(cur.getInt(5));									
				}
			}
		}
		cur.close();

		return count;
	}

	/**
	 * Appends the objects of the given routes and returns the number declared. It reads
	 * DS_RouteObjects, or its union with temp_DS_RouteObjects when isNeedRouteClientMatrix is
	 * true; no route ids write a single 0.
	 */
	private int WriteRouteObjects(IPacket packetRouteObjects, List<Integer> routeIds, int syncVersion)
	{
		if ((routeIds == null) || (routeIds.isEmpty()))
		{
			packetRouteObjects.addInt(0);
			return 0;
		}

		String table = null;	
		String selectClause = "(SELECT * FROM DS_RouteObjects" +
				" UNION " +
				"SELECT * FROM temp_DS_RouteObjects)";		
		
		table = isNeedRouteClientMatrix() ? selectClause : "DS_RouteObjects";
		
		StringBuilder whereRouteIds = new StringBuilder();

		for (Integer routeId : routeIds)
		{
			if (whereRouteIds.length() > 0)
				whereRouteIds.append(" OR ");

			whereRouteIds.append("objects.RouteID = ").append(routeId);
		}

		Cursor cur = DbHelper.query(db(),
					"SELECT objects.RouteID, " +
					" objects.DictID, " +
					" objects.Id, " +
					" objects.OwnerDistId" +
					" FROM " + table + " as objects" +
					" WHERE " + whereRouteIds.toString()
					);

		int count = cur.getCount();
		packetRouteObjects.declareRecords(count);

		while ( cur.moveToNext() )
		{
			int routeID = cur.getInt(0);
			if (routeIds.contains(routeID))
			{
				packetRouteObjects.addInt(routeID);
				packetRouteObjects.addInt(cur.getInt(1));
				packetRouteObjects.addInt(cur.getInt(2));
				packetRouteObjects.addInt(1);
				if (syncVersion >= 178)
				{
					packetRouteObjects.addInt(cur.getInt(3));									
				}
			}
		}
		cur.close();

		return count;
	}

	/**
	 * Appends the points of the given routes in states 7, 22, 4 or 8. Points in state 8 are
	 * included, and SendRoutes deletes them locally after an OK reply. Returns the declared count.
	 */
	private int WriteRoutePoints(IPacket packetRoutePoints, List<Integer> routeIds, int syncVersion)
	{
		if ((routeIds == null) || (routeIds.isEmpty()))
		{
			packetRoutePoints.addInt(0);
			return 0;
		}

		String table = null;	
		String selectClause = "(SELECT * FROM DS_RoutePoints" +
				" UNION " +
				"SELECT * FROM temp_DS_RoutePoints)";	
		
		table = isNeedRouteClientMatrix() ? selectClause : "DS_RoutePoints";

		StringBuilder whereRouteIds = new StringBuilder();

		for (Integer routeId : routeIds)
		{
			if (whereRouteIds.length() > 0)
				whereRouteIds.append(" OR ");

			whereRouteIds.append("points.RouteID = ").append(routeId);
		}

		Cursor cur = DbHelper.query(db(),
					"SELECT points.RouteID, " +
					" points.PointId, " +
					" points.Fid, " +
					" points.Start, " +
					" points.Duration, " +
					" points.Type, " +
					" points.ServiceId, " +
					" points.PDA, " +
					" points.State, " +
					" points.OwnerDistId " +
					" FROM " + table + " as points " +
					" WHERE points.State IN (?, ?, ?, ?)" +
					" AND ( " + whereRouteIds.toString() + ")",
					7, 
					22,
					4,
					8
					);

		int count = cur.getCount();
		packetRoutePoints.declareRecords(count);

		while ( cur.moveToNext() )
		{
			// routes.RouteID
			int routeID = cur.getInt(0);
			if (routeIds.contains(routeID))
			{
				packetRoutePoints.addInt(routeID);
				// routePoints.PointId
				packetRoutePoints.addInt(cur.getInt(1));
				// routePoints.Fid
				packetRoutePoints.addInt(cur.getInt(2));
				// routePoints.Start
				packetRoutePoints.addInt(cur.getInt(3));
				// routePoints.Duration
				packetRoutePoints.addInt(cur.getInt(4));
				// routePoints.Type
				packetRoutePoints.addInt(cur.getInt(5));
				// routePoints.ServiceId
				packetRoutePoints.addInt(cur.getInt(6));
				// routePoints.PDA
				packetRoutePoints.addInt(cur.getInt(7));
				// 0 for points in state 8, otherwise 1
				packetRoutePoints.addInt(cur.getInt(8) == 8 ? 0 : 1);
				if (syncVersion >= 178)
				{
					packetRoutePoints.addInt(cur.getInt(9));								
				}
			}
		}
		cur.close();
		return count;
	}

	/**
	 * Appends the attributes of points in states 7, 22 or 4 of the given routes. The join reads
	 * only DS_RoutePoints, and the route filter names the points alias because it applies to the
	 * joined point rows.
	 */
	private int WriteRoutePointsAttributes(IPacket packetRoutePointsAttr, List<Integer> routeIds, int syncVersion)
	{
		if ((routeIds == null) || (routeIds.isEmpty()))
		{
			packetRoutePointsAttr.addInt(0);
			return 0;
		}

		StringBuilder whereRouteIds = new StringBuilder();

		for (Integer routeId : routeIds)
		{
			if (whereRouteIds.length() > 0)
				whereRouteIds.append(" OR ");

			whereRouteIds.append("points.RouteID = ").append(routeId);
		}

		Cursor cur = DbHelper.query(db(),
					"SELECT attributes.RouteID, " +
					" attributes.PointId, " +
					" attributes.AttrID, " +
					" attributes.RecordID, " +
					" attributes.AttrValueID, " +
					" attributes.AttrText, " +
					" attributes.OwnerDistId " +
					" FROM DS_RoutePointsAttributes as attributes " +
					" INNER JOIN DS_RoutePoints as points ON attributes.RouteID = points.RouteID " +
						" AND points.PointID=attributes.PointID " +
					" WHERE points.State IN (?, ?, ?)" +
					" AND ( " + whereRouteIds.toString() + " )",
					7, 
					22,
					4
					);

		int count = cur.getCount();

		packetRoutePointsAttr.declareRecords(count);

		while ( cur.moveToNext() )
		{
			int routeID = cur.getInt(0);
			if (routeIds.contains(routeID))
			{
				packetRoutePointsAttr.addInt(routeID);
				packetRoutePointsAttr.addInt(cur.getInt(1));
				packetRoutePointsAttr.addInt(cur.getInt(2));
				packetRoutePointsAttr.addInt(cur.getInt(3));
				packetRoutePointsAttr.addInt(cur.getInt(4));
				packetRoutePointsAttr.addString(cur.getString(5));
				packetRoutePointsAttr.addInt(1);//always 1
				if (syncVersion >= 178)
				{
					packetRoutePointsAttr.addInt(cur.getInt(6));									
				}	
			}
		}
		cur.close();

		return count;
	}

    /**
     * Pairs an old route and point id with their replacement ids, as read by receiveRoutesUpdates
     * and applied by updateRoutesPoints.
     */
    private class RoutePointUpdate {

        int routeId;
        int pointId;
        int updatedRouteId;
        int updatedPointId;
    }

    /**
     * Sends all pending route data as one packet: headers, then the routes' attributes, objects,
     * points and point attributes. Nothing is sent when no header qualifies. After any reply a
     * transaction runs: with the client matrix it merges the temp tables, and on OK it updates the
     * states. An SQLite failure is reported through LogicError and rolls the transaction back.
     */
    private void SendRoutes(int version) throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_ROUTES_SEND)) {
            return;
        }

        Logger.info("SYNC", "Routes sending...");
        IPacket packet = new SendBuffer();

        List<Integer> routeIds;
        routeIds = WriteRouteHeaders(packet, version);
        int records = routeIds.size();

        if (0 == records) {
            Logger.info("SYNC", "There are no routes to send.");
            return;
        }

        // records adds each child count to the number of headers; it is used only for the progress
        // message.
        records += WriteRouteAttributes(packet, routeIds, version);
        records += WriteRouteObjects(packet, routeIds, version);
        records += WriteRoutePoints(packet, routeIds, version);
        records += WriteRoutePointsAttributes(packet, routeIds, version);

        Logger.info("SYNC", "Read response");
        Header header = sendCommand(SyncCommand.DS_ROUTES_SEND, packet);
        if (null != header) {
            // The progress message goes out for any reply, before the response id is checked.
            MessageSend(getContext().getString(
                            R.string.msg_sync_n_records_sent, records),
                    header.getResponseId(), records, packet.getByteCount());
            try {
                db().beginTransaction();
                // With the client matrix, the temp route rows sent above are copied into the main
                // tables first, so the state updates below cover them too.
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
                    DbHelper.execSQL(db(),
                            "UPDATE DS_RouteHeaders SET State = ? WHERE State IN (?, ?, ?)",
                            5, 4, 7,
                            22);
                    DbHelper.execSQL(db(),
                            "UPDATE DS_RoutePoints SET State = ? WHERE State IN (?, ?, ?)",
                            5, 4, 7,
                            22);
                    // Attributes of state 8 points are deleted before the points, because this
                    // EXISTS test needs those points to still be present.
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
                // Reached only when every statement succeeded; otherwise endTransaction discards
                // all changes in this block.
                db().setTransactionSuccessful();
                Logger.info("SYNC", "States updated.");
            } catch (SQLiteException e) {
                Logger.warn("SYNC", "Can't update routes", e);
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
     * Reads count records of four ints each from the input stream: old route id, old point id, new
     * route id, new point id. The list is sized for count up front.
     */
    private List<RoutePointUpdate> receiveRoutesUpdates(int count)
            throws IOException {
        List<RoutePointUpdate> result = new ArrayList<>(count);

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
     * Applies each id change to all five route tables, one key at a time in list order. Example:
     * 100/1 to 200/7 sets RouteId 200 in headers, attributes and objects where RouteId is 100, and
     * sets 200/7 in points and point attributes where the key is 100/1.
     */
    private void updateRoutesPoints(List<RoutePointUpdate> keys) {

        String[] tableNames = {"DS_RouteHeaders", "DS_RouteAttributes",
                "DS_RouteObjects", "DS_RoutePoints", "DS_RoutePointsAttributes"};

        for (RoutePointUpdate key : keys) {

            for (int i = 0; i < 5; ++i) {

                // The last two tables are also keyed by PointId.
                String sql = i >= 3 ?
                        String.format("UPDATE %1$s SET RouteId = ?, PointId = ? WHERE "
                                + "RouteId = ? AND PointId = ?", tableNames[i]) :
                        String.format("UPDATE %1$s SET RouteId = ? WHERE RouteId = ?", tableNames[i]);

                Object[] params = i >= 3 ? new Object[]{key.updatedRouteId, key.updatedPointId,
                        key.routeId, key.pointId} : new Object[]{key.updatedRouteId, key.routeId};

                DbHelper.execSQL(db(), sql, params);
            }
        }
    }

    /**
     * Sends messages in states 2 or 1 in one packet and sets them to 5 after an OK reply. Returns
     * true when there is nothing to send or the reply is OK.
     */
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
            if (count <= 0)
                return true;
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

                    if (version >= 175) {
                        double beginDate = cursor.getDouble(8);
                        // Any value not above 0, including the -1 from IFNULL, is sent as
                        // Invalid.AttributeTime.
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
                        // From version 230, the message text is loaded through
                        // MessageExtTextStorage using the stored MessageExtText value.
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

    /**
     * Sends DS_MESSAGES_HISTORY rows in fState 2 and sets them to 5 after an OK reply. Returns
     * true when nothing is pending.
     */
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

    /**
     * Sends attributes of faces with a positive fID whose attrState is not 5 or 15, and marks them
     * 5 after an OK reply. Returns true when nothing is pending.
     */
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
                    // The flag is 1 unless attrState is 8; OwnerDistId follows from version 178.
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
            // The parameters are the new state 5, then the excluded states 15 and 5, the same set
            // as in the select.
            DbHelper.execSQL(db(),
                            "UPDATE DS_FacesAttributes SET attrState = ? WHERE fID > 0 "
                                    + "AND attrState NOT IN (?, ?)",
                    5, 15, 5);
            return true;
        }
        return false;
    }

    /**
     * Sends each client face in state 7 in its own packet. An OK_WITH_ROWS reply is followed by
     * the old and new fID, and the new id replaces the old one in every table that refers to the
     * face. That renumbering and the state change run in one transaction. sendData calls this
     * first, so routes, visits and documents sent afterwards carry the new ids.
     */
    public void SendClients(int version) throws IOException {
        if (isIgnoreCommand(SyncCommand.DS_CLIENT_SEND)) {
            return;
        }

        // The inner join with DS_Faces_Accounts sends only faces that have an accounts row.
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
                    // The slot after fVIP always carries an empty string; fEMail (column 10) is
                    // sent later, after fState.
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
                    // A client the server rejected stays in state 7 and is sent again next time.
                    if (null != header && !SyncCommand.isError(header.getResponseId())) {
                        try {
                            db().beginTransaction();
                            if (SyncCommand.DS_RESPONSE_OK_WITH_ROWS
                                    .equals(header.getResponseId())) {
                                // The two ids follow the reply header on the stream and must be
                                // read here, before any other command uses the stream.
                                int oldFid = Types.getInt(this.in());
                                fid = Types.getInt(this.in());
                                Logger.info("SYNC",
                                        "Updating fID from %s to %s",
                                        oldFid, fid);
                                Object[] valuesOfOut = {fid, oldFid};
                                // The extra 2 is the DictFather or DictChild value that the
                                // contact updates below match against.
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
                            // After a renumbering fid holds the server id, so the state change
                            // reaches the renumbered face.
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

    /**
     * Sends script usage rows not in states 5, 15 or 0 and marks them 5 after an OK reply.
     * MasterFid is added from version 190 and UsedCount from 224.
     */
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
                    // The parameters are the new state 5 followed by the excluded states 15, 5 and
                    // 0.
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
                    // The fourth field is 0 for state 8 and 1 otherwise, and is written before
                    // Type.
                    packet.addInt(data.getInt(4) != 8 ? 1 : 0);
                    packet.addInt(data.getInt(3));
                } while (data.moveToNext());

                Header header = sendCommand(SyncCommand.DS_SCHEDULE_SEND,
                        packet);
                if (null != header && SyncCommand.DS_RESPONSE_OK.equals(header.getResponseId())) {
                    // After an OK reply, rows not already in 5, 15, 8 or 14 become 5, and rows in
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

    /**
     * Appends history rows of the document's object attributes. The third parameter is compared
     * with OwnerDistId, and sendDocument passes the document's owner id. A constant 1 sits between
     * OwnerDistId and DopField.
     */
    private void WriteDocumentObjectsAttributesHistory(int orderID,
                                                       int orderMasterFid, int dictId,
                                                       IPacket packet) {
        Cursor cursor = DbHelper
                .query(db(),
                        "SELECT MasterFID, DictID, ID, AttrID, attrValueID, AttrText, DefaultValue, OwnerDistId, DopField, StartDate, EndDate, " +
                                "AutoChange FROM DS_Orders_Objects_Attributes_History "
                                + "WHERE orID = ? AND MasterFID = ? AND OwnerDistId = ? ",
                        orderID, orderMasterFid, dictId);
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
                packet.addInt(1);
                packet.addInt(cursor.getInt(8));
                packet.addDate(cursor.getDouble(9));
                packet.addDate(cursor.getDouble(10));
                packet.addInt(cursor.getInt(11));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }


	/** Read realogramm record from database and save it to packet */
	private void WriteDocRealogramm(int iIid, int iMasterFid, int iOwnerDistId,
			IPacket aPacket, int iVersion) {
		// The server version is bound as a query parameter, so below 200 only rows with FaceType
		// under 3 are read. Example: version 195 skips a FaceType 3 row, while version 200 sends
		// it. The declared count comes from the same filtered cursor.
		Cursor m_cursor = DbHelper.query(db(),
				"SELECT OwnerDistID, MasterFID, DocID, FotoOwnerdistid, "
						+ "FotoGuid, PosX, PosY, Height, Width, Iid, Dublicate, State, "
						+ "Probability, ShelfIndex, Shelf_X_index, "
						+ "Shelf_Y_index, ActionTypeApplied, FaceType, "
						+ "PricePosX, PricePosY FROM DS_DocRealogramm WHERE DocID = ? AND "
						+ "MasterFID = ? AND OwnerDistId = ? AND "
						+ "(? >= 200 OR FaceType < 3) ", iIid, iMasterFid, iOwnerDistId, iVersion);

		aPacket.declareRecords(m_cursor.getCount());

		boolean m_bMoveFirst = m_cursor.moveToFirst();

		while (m_bMoveFirst) {

			aPacket.addInt(m_cursor.getInt(0));
			aPacket.addInt(m_cursor.getInt(1));
			aPacket.addInt(m_cursor.getInt(2));
			aPacket.addInt(m_cursor.getInt(3));
			aPacket.addString(m_cursor.getString(4));
			aPacket.addInt(m_cursor.getInt(5));
			aPacket.addInt(m_cursor.getInt(6));
			aPacket.addInt(m_cursor.getInt(7));
			aPacket.addInt(m_cursor.getInt(8));
			aPacket.addInt(m_cursor.getInt(9));
			aPacket.addInt(m_cursor.getInt(10));
			aPacket.addInt(m_cursor.getInt(11) != 8 ? 1 : 0); // 1 for 'Yes' -
																// status, 0 for
																// 'No' status

			if (iVersion >= 181) {
				aPacket.addDouble(m_cursor.getDouble(12)); // probability
			}

			// From version 192, seven more ints follow: the shelf indexes, ActionTypeApplied,
			// FaceType and the price position.
			if (iVersion >= 192) {
				aPacket.addInt(m_cursor.getInt(13));
				aPacket.addInt(m_cursor.getInt(14));
				aPacket.addInt(m_cursor.getInt(15));
				aPacket.addInt(m_cursor.getInt(16));
				aPacket.addInt(m_cursor.getInt(17));
				aPacket.addInt(m_cursor.getInt(18));
				aPacket.addInt(m_cursor.getInt(19));
			}

			m_bMoveFirst = m_cursor.moveToNext();
		}

		m_cursor.close();
	}

	/**
	 * Read planogram compliance record from database and save it to packet
	 */
	private void WriteDocPlanogrammCompliance(int iIid, int iMasterFid,
			int iOwnerDistId, IPacket aPacket, int iVersion) {
		// Appends compliance rows in select order. Comment is the only string after the two GUIDs,
		// the status flag is 0 for State 8, and ActionTypeApplied is added from version 192.
		Cursor m_cursor = DbHelper
				.query(db(),
						" SELECT OwnerDistID, MasterFID, DocID, FotoOwnerdistid, "
								+ "FotoGuid, Guid, id, PosX, PosY, Height, Width,  product_index, "
								+ "rack_index, shelf_index, Iid, Planogramm_iid, Action_Type, Comment, State, ActionTypeApplied  "
								+ " FROM DS_DocPlanogrammCompliance WHERE DocID = ? AND "
								+ "MasterFID = ? AND OwnerDistId = ? ",
								iIid, iMasterFid, iOwnerDistId);

		aPacket.declareRecords(m_cursor.getCount());

		boolean m_bMoveFirst = m_cursor.moveToFirst();

		while (m_bMoveFirst) {
			aPacket.addInt(m_cursor.getInt(0));
			aPacket.addInt(m_cursor.getInt(1));
			aPacket.addInt(m_cursor.getInt(2));
			aPacket.addInt(m_cursor.getInt(3));
			aPacket.addString(m_cursor.getString(4));
			aPacket.addString(m_cursor.getString(5));

			aPacket.addInt(m_cursor.getInt(6));
			aPacket.addInt(m_cursor.getInt(7));
			aPacket.addInt(m_cursor.getInt(8));
			aPacket.addInt(m_cursor.getInt(9));
			aPacket.addInt(m_cursor.getInt(10));
			aPacket.addInt(m_cursor.getInt(11));
			aPacket.addInt(m_cursor.getInt(12));
			aPacket.addInt(m_cursor.getInt(13));
			aPacket.addInt(m_cursor.getInt(14));
			aPacket.addInt(m_cursor.getInt(15));
			aPacket.addInt(m_cursor.getInt(16));

			aPacket.addString(m_cursor.getString(17));

			aPacket.addInt(m_cursor.getInt(18) != 8 ? 1 : 0); // 1 for 'Yes' -
																// status, 0 for
																// 'No' status

			if (iVersion >= 192) {
				aPacket.addInt(m_cursor.getInt(19));
			}

			m_bMoveFirst = m_cursor.moveToNext();
		}

		m_cursor.close();
	}

	/**
	 * Only the incorrect-password error code asks for a password.
	 */
	@Override
	protected boolean isPasswordRequired(int iErrorCode) {
		return SyncCommand.DS_ERROR_INCORRECT_PASSWORD.equals(iErrorCode);
	}
	
    /**
     * Reads DS_ITEMS rows. As in the other table receivers, ToReceive calls follow the order of
     * incoming fields and the numbers name target columns, so column 4 arrives before columns 2
     * and 3. Columns 5 and 6 are written as 0, and column 11 is read from version 178.
     */
    boolean ReceiveItems(Header aHeader, int iVersion) throws IOException
    {       
        TableReceive aTable = new TableReceive("DS_ITEMS", aHeader.getCount(), aHeader.isRewrite());
        
        aTable.ToReceive(R_int, 0, "iID");
        aTable.ToReceive(R_int, 1);
        aTable.ToReceive(R_int, 4);
        aTable.ToReceiveActiveFlag();
        aTable.ToReceive(R_string, 2);
        aTable.ToReceive(R_string, 3);
        aTable.ToWrite(5, 0);
        aTable.ToWrite(6, 0);
        aTable.ToReceive(R_int, 7);
        aTable.ToReceive(R_int, 8);
        aTable.ToReceive(R_string, 9);
        aTable.ToReceive(R_double, 10);
 
        if(iVersion >= 178)
        	aTable.ToReceive(R_int, 11);
        
        return aTable.Receive(in(), db());
    }

    /**
     * The active flag arrives between columns 3 and 4, and column 5 is read from version 178.
     */
    boolean ReceivePaymentTypes(Header aHeader, int iVersion) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_PaymentTypes", aHeader.getCount(), aHeader.isRewrite());

        aTable.ToReceive(R_int, 0, "ptID");
        aTable.ToReceive(R_string, 1);
        aTable.ToReceive(R_int, 2);
        aTable.ToReceive(R_int, 3);
        aTable.ToReceiveActiveFlag();
        aTable.ToReceive(R_string, 4);

        if(iVersion >= 178)
        	aTable.ToReceive(R_int, 5);

        return aTable.Receive(in(), db());
    }

	/**
	 * Executes the header's count of UTF-16 statements in the order they arrive, each through
	 * execSQL. An SQLException from execSQL ends the loop.
	 */
	boolean ReceiveSqlQuery(Header aHeader) throws IOException {
		for (int i = 0; i < aHeader.getCount(); ++i) {

			String sqlQuery = Types.getStringUTF16(in());
			db().execSQL(sqlQuery);
		}
		return true;
	}

    boolean ReceiveMobFaces(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_MobFaces", aHeader.getCount(), aHeader.isRewrite());
        
        aTable.ToReceive(R_int, 0, "MasterFID");
        aTable.ToReceive(R_int, 1, "fID");
        aTable.ToReceive(R_int, 2);
        aTable.ToReceiveActiveFlag();
        
        return aTable.Receive(in(), db());
    }

    /**
     * The first int of each record is read and dropped; the six stored columns each carry a name.
     */
    boolean ReceveFacesPriceLists(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_Faces_PriceLists", aHeader.getCount(), aHeader.isRewrite());
        aTable.ToIgnore(TableReceive.ColumnValueType.R_int);
        aTable.ToReceive(R_int, 0, "fID");
        aTable.ToReceive(R_int, 1, "plID");
        aTable.ToReceiveActiveFlag();
        aTable.ToReceive(R_int, 2, "ItemDictID");
        aTable.ToReceive(R_int, 3, "ItemID");
        aTable.ToReceive(R_int, 4, "PriceGroup");
        aTable.ToReceive(R_int, 5, "Priority");
        
        return aTable.Receive(in(), db());
    }
    
    /**
     * Before version 173 the stream carries three extra fields that are read and dropped. Example:
     * version 172 reads int, iID, plID, double, price, double, flag; version 173 reads iID, plID,
     * price, flag.
     */
    boolean ReceiveItemPrices(Header aHeader, int iVersion) throws IOException
    {       
        TableReceive aTable = new TableReceive("DS_Items_Prices", aHeader.getCount(), aHeader.isRewrite());
        
        if(iVersion < 173)
        	aTable.ToIgnore(R_int);

        aTable.ToReceive(R_int, 0, "iID");
        aTable.ToReceive(R_int, 1, "plID");

        if(iVersion < 173) {
        	aTable.ToIgnore(R_double);
        }

        aTable.ToReceive(R_double, 2);

        if(iVersion < 173) {
        	aTable.ToIgnore(R_double);
        }

        aTable.ToReceiveActiveFlag();
        
        if(!aTable.Receive(in(), db()))
        	return false;
                
        return true;
    }
    
    /**
     * ItemID, the active flag and the amount arrive before StoreID; OwnerDistId follows from
     * version 178.
     */
    boolean ReceiveStoresAmounts(Header aHeader, int iVersion) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_StoresAmounts", aHeader.getCount(), aHeader.isRewrite());

		aTable.ToReceive(R_int, 1, "ItemID");
		aTable.ToReceiveActiveFlag();
        aTable.ToReceive(R_double, 2);
        aTable.ToReceive(R_int, 0, "StoreID");            
        aTable.ToReceive(R_int, 3, "DictID");
        
        if(iVersion >= 178)
        	aTable.ToReceive(R_int, 4, "OwnerDistId");
        
        if(!aTable.Receive(in(), db()))
        	return false;
        
        return true;
    }
    
    /**
     * Column 2 is always set to 0 for received types.
     */
    boolean ReceiveITypes(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_ITYPES", aHeader.getCount(), aHeader.isRewrite());
            
        aTable.ToReceive(R_int, 0, "itID");
        aTable.ToReceive(R_string, 1);
        aTable.ToReceiveActiveFlag();
		aTable.ToWrite(2, 0);
        
        return aTable.Receive(in(), db());
    }
    
    boolean ReceiveIGroups(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_IGROUPS", aHeader.getCount(), aHeader.isRewrite());
            
        aTable.ToReceive(R_int, 0, "igID");
        aTable.ToReceive(R_string, 1);
        aTable.ToReceive(R_int, 2, "itID");
        aTable.ToReceiveActiveFlag();
       
        return aTable.Receive(in(), db());
    }

	/**
	 * Fills ClientServiceMatrix. The second and third incoming fields are skipped, SMID arrives
	 * after the time fields, and column 9 is always written as 1.
	 */
	boolean ReceiveRouteClientMatrix(Header aHeader) throws IOException {
		TableReceive aTable = new TableReceive("ClientServiceMatrix",
				aHeader.getCount(), aHeader.isRewrite());

		aTable.ToReceive(R_int, 1);
		aTable.ToIgnore(R_int);
		aTable.ToIgnore(R_string);
		aTable.ToReceive(R_int, 3);
		aTable.ToReceive(R_time, 4);
		aTable.ToReceive(R_time, 5);
		aTable.ToReceive(R_int, 6);
		aTable.ToReceive(R_time, 7);
		aTable.ToReceive(R_time, 8);
		aTable.ToReceive(R_int, 0, "SMID");
		aTable.ToReceive(R_int, 2);
		aTable.ToReceiveActiveFlag();
		aTable.ToWrite(9, 1);

		return aTable.Receive(in(), db());
	}

    /**
     * Passes true as the rewrite flag, whatever the header says.
     */
    boolean ReceiveRouteClientMatrixError(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("ClientServiceMatrixError", aHeader.getCount(), true);

        aTable.ToReceive(R_int, 0, "ServiceId");
        aTable.ToReceive(R_string, 1);
        
        return aTable.Receive(in(), db());
    }
    
    boolean ReceivePriceLists(Header aHeader, int iVersion) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_PriceLists", aHeader.getCount(), aHeader.isRewrite());
        
        aTable.ToReceive(R_int, 0, "plID");
        aTable.ToReceiveActiveFlag();
        aTable.ToReceive(R_string, 1);
        aTable.ToReceive(R_string, 2);
        
        if(iVersion >= 178)
        	aTable.ToReceive(R_int, 3);
                
        return aTable.Receive(in(), db());

    }

    /**
     * DictID and ID arrive before ptID in each record.
     */
    boolean ReceiveObjectPTypes(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_Objects_pTypes", aHeader.getCount(), aHeader.isRewrite());
        
        aTable.ToReceive(R_int, 1, "DictID");
        aTable.ToReceive(R_int, 2, "ID");
        aTable.ToReceive(R_int, 0, "ptID");
        aTable.ToReceiveActiveFlag();
                
        if(!aTable.Receive(in(), db()))
        	return false;
        
        return true;
    }
    
    boolean ReceiveUnits(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_Units", aHeader.getCount(), aHeader.isRewrite());
        
        aTable.ToReceive(R_int, 0, "UnitID");
        aTable.ToReceive(R_string, 1);
        aTable.ToReceive(R_string, 2);
        aTable.ToReceiveActiveFlag();
        aTable.ToReceive(R_string, 3);
        
        return aTable.Receive(in(), db());
    }
    
    boolean ReceiveBalances(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_Balance", aHeader.getCount(), aHeader.isRewrite());

        aTable.ToReceive(R_int, 0, "MasterfID");
        aTable.ToReceive(R_int, 1, "fID");
        aTable.ToReceive(R_time, 2);
        aTable.ToReceive(R_double, 3);
        aTable.ToReceive(R_double, 4);
        aTable.ToReceive(R_int, 5);
        aTable.ToReceive(R_int, 6, "DictId");
        aTable.ToReceive(R_int, 7, "Id");
       
        return aTable.Receive(in(), db());
    }
        
    /**
     * Column 10, a time, arrives between column 7 and the DictId and Id columns.
     */
    boolean ReceiveBalanceDocs(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_Balance_Doc", aHeader.getCount(), aHeader.isRewrite());
                
        aTable.ToReceive(R_int, 0, "DocID");
        aTable.ToReceive(R_int, 1);
        aTable.ToReceive(R_time, 2);
        aTable.ToReceive(R_double, 3);
        aTable.ToReceive(R_double, 4);
        aTable.ToReceive(R_int, 5);
        aTable.ToReceive(R_int, 6);
        aTable.ToReceive(R_string, 7);
        aTable.ToReceive(R_time, 10);
        aTable.ToReceive(R_int, 8, "DictId");
        aTable.ToReceive(R_int, 9, "Id");
		
        return aTable.Receive(in(), db());
    }    

    /**
     * From version 193, a string and an int follow the active flag.
     */
    boolean ReceiveDocTypesAttributes(Header aHeader, int iVersion) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_DocTypesAttributes", aHeader.getCount(), aHeader.isRewrite());
        
        aTable.ToReceive(R_int, 0, "DocTypeID");
        aTable.ToReceive(R_int, 1, "AttrID");
        aTable.ToReceive(R_int, 2);
        aTable.ToReceive(R_int, 3);
        aTable.ToReceiveActiveFlag();
		if (iVersion >= 193) {
			aTable.ToReceive(R_string, 4);
			aTable.ToReceive(R_int, 5);
		}
               
        return aTable.Receive(in(), db());
    }
    
    /**
     * Stores own-firm markers as attribute 102 rows in DS_FacesAttributes. Only fID and the text
     * are received; the other columns are fixed values. An empty rewrite returns at once and keeps
     * the existing rows.
     */
    boolean ReceiveOwnFirms(Header aHeader) throws IOException
    {
		if((aHeader.getCount() == 0) && aHeader.isRewrite())
			return true;
    	
        TableReceive aTable = new TableReceive("DS_FacesAttributes", aHeader.getCount(), aHeader.isRewrite());
                
		// The full delete is narrowed to attribute 102 of faces with fType 5, so other face
		// attributes survive a rewrite.
		aTable.setFullDeleteQuery("DELETE FROM DS_FacesAttributes WHERE AttrID = 102 "
								+ "AND fID IN (SELECT fID FROM DS_Faces WHERE fType = 5)");
        aTable.ToReceive(R_int, 0, "fID");
        aTable.ToWrite(1, 102, "AttrID"); // Our Firm
        aTable.ToWrite(2, 0);
        aTable.ToReceive(R_string, 3);
		aTable.ToWrite(4, 0, "DefaultValue");
		aTable.ToWrite(5, 15);
		aTable.ToWrite(6, Invalid.Time);
		aTable.ToWrite(7, Invalid.Time);

        return aTable.Receive(in(), db());
    }
    
    /**
     * Column 3 gets the current time at receipt and Server is fixed at 1. The full delete removes
     * only Server = 1 rows, so rows with any other Server value are kept.
     */
    boolean ReceiveDocNumbers(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_Doc_Numbers", aHeader.getCount(), aHeader.isRewrite());

        aTable.setFullDeleteQuery("DELETE FROM DS_Doc_Numbers WHERE Server = 1");        
        aTable.ToReceive(R_int, 0, "fID");
        aTable.ToReceive(R_int, 1, "DocTypeID");
        aTable.ToReceive(R_string, 2);
        aTable.ToWrite(3, DateUtils.nowDate());
        aTable.ToReceive(R_int, 4, "ptID");
        aTable.ToReceive(R_time, 5);
        aTable.ToReceive(R_string, 6, "Prefix");
		aTable.ToWrite(7, 1, "Server");

        return aTable.Receive(in(), db());
    }
    
    boolean ReceiveDocNumberPrefixes(Header aHeader) throws IOException
    {
        TableReceive aTable = new TableReceive("DS_DocNumberPrefixes", aHeader.getCount(), aHeader.isRewrite());
        
        aTable.ToReceive(R_int, 0, "fID");
        aTable.ToReceive(R_int, 1, "DocTypeID");
        aTable.ToReceive(R_int, 2, "ptID");
        aTable.ToReceive(R_string, 3);
        aTable.ToReceiveActiveFlag();
        
        return aTable.Receive(in(), db());
    }

	boolean ReceiveScriptsItems(Header aHeader) throws IOException {

		TableReceive aTable = new TableReceive("DS_Scripts_Items",
				aHeader.getCount(), aHeader.isRewrite());

		aTable.ToReceive(R_int, 0, "ScriptID");
		aTable.ToReceive(R_int, 1, "ScriptItemID");
		aTable.ToReceive(R_int, 2);
		aTable.ToReceive(R_int, 3);
		aTable.ToReceiveActiveFlag();

		if (!aTable.Receive(in(), db()))
			return false;

		return true;
	}


	/**
	 * processCommand calls this when the version info marks a supervisor. Column 6 arrives right
	 * after the id, and column 7 is fixed at 15.
	 */
	boolean ReceiveMessages(Header header) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_MESSAGES",
				header.getCount(), header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,
				1, 
				"id");
		tableReceive
		.ToReceive(TableReceive.ColumnValueType.R_int, 6);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 2);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5);
		tableReceive.ToWrite(7, 15);
		
		return tableReceive.Receive(in(), db());
	}

	/**
	 * MasterFID, column 0, arrives last in each record; column 5 is fixed at 15.
	 */
	boolean ReceiveMessagesHistory(Header header) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_MESSAGES_HISTORY", header.getCount(), header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "mID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 2, "ChangeDate");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6);
		tableReceive.ToWrite(5, 15);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int,  0, "MasterFID");
		return tableReceive.Receive(in(), db());
	}

	/**
	 * DictID (column 1) arrives last, after the active flag and column 6.
	 */
	boolean ReceiveFacesItems(Header aHeader) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_FacesItems", aHeader.getCount(), aHeader.isRewrite());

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
	 * attrId arrives before merTypeID, followed by the active flag.
	 */
	boolean ReceiveMerTypeAttributes(Header header) throws IOException {
        TableReceive tableReceive = new TableReceive("DS_MerTypeAttributes", header.getCount(), header.isRewrite());

        tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1,  "attrId");
        tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "merTypeID");
        tableReceive.ToReceiveActiveFlag();
        
        return tableReceive.Receive(in(), db()); 
	}

	/**
	 * DocID and DocMasterFID follow the active flag; OwnerDistId is read only from build 178.
	 */
	boolean ReceiveDocsDebts(Header header, int optimumServerBuild) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_DocsDebts", header.getCount(), header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "fID");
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
		
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 10, "UfID");
		if (optimumServerBuild >= 178) {
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 11, "OwnerDistId");
		}
		
		return tableReceive.Receive(in(), db());
	}

	/**
	 * No columns are declared; the TableReceive gets the stream and record count as they are.
	 */
	boolean ReceiveFaceSchedule(Header header) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_FaceSchedule", header.getCount(), header.isRewrite());
		return tableReceive.Receive(in(), db());
	}

	/**
	 * OwnerDistId is read from build 178 and column 4 from build 217.
	 */
	boolean ReceiveMerObjects(Header header, int optimumServerBuild) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_merObjects", header.getCount(), header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "ID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2,  "merTypeID");
		
		tableReceive.ToReceiveActiveFlag();
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0,  "dictID");
		if (optimumServerBuild >= 178) {
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3, "OwnerDistId");
		}

        if (optimumServerBuild >= 217) {
            tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
        }
		
		return tableReceive.Receive(in(), db());
	}

	/**
	 * Column 7 follows the active flag at the end of each record.
	 */
	boolean ReceiveForest(Header header) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_Forest", header.getCount(), header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "TreeID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "DictID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "ID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4, "Dept");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5);

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6, "GUID");
		
		tableReceive.ToReceiveActiveFlag();
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7);
		

		return tableReceive.Receive(in(), db());
	}
	
	
    /**
     * DocsAttributesTableReceive takes no table name in its constructor; MasterFID and
     * DefaultValue follow the active flag.
     */
    boolean ReceiveDocsAttributes(Header header) throws IOException {
        DocsAttributesTableReceive tableReceive = new DocsAttributesTableReceive(header.getCount(), header.isRewrite());

        tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "DocID");
        tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "AttrID");

        tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2);
        tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3);
        tableReceive.ToReceiveActiveFlag();
        tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4, "MasterFID");
        tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5, "DefaultValue");

        return tableReceive.Receive(in(), db());
    }
	
	/**
	 * Column 6 is always written as 15.
	 */
	boolean ReceiveForestNodes(Header header) throws IOException {
		TableReceive tableReceive;
		tableReceive = new TableReceive("DS_Forest_Nodes", header.getCount(), header.isRewrite());
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "ID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 2);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5);
		tableReceive.ToReceiveActiveFlag();
		tableReceive.ToWrite(6, 15);
		return tableReceive.Receive(in(), db()); 
	}
	
	/**
	 * Column 3 arrives as a blob.
	 */
	boolean ReceivePForms(Header header) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_PrintForms", header.getCount(), header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "AttrID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "AttrValueID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "DefaultValue");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_blob, 3);

		tableReceive.ToReceiveActiveFlag();
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
		return tableReceive.Receive(in(), db());
	}
	

	
	boolean ReceiveStock(Header header) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_Items_Amounts", header.getCount(), header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "iID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 1);

		return tableReceive.Receive(in(), db());
	}

	
	
	/**
	 * Column 8 is written as 15, two times follow the active flag, and column 11 is read from
	 * build 178.
	 */
	boolean ReceiveObjectsAttributes(Header header, int svnBuild) throws IOException {
		TableReceive tableReceive = new TableReceive("DS_ObjectsAttributes", header.getCount(), header.isRewrite());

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

		if (svnBuild >= 178) {
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 11);
		}
		return tableReceive.Receive(in(), db());
	}
	
   boolean ReceiveUnitsItems(Header header) throws IOException {
       TableReceive tableReceive = new TableReceive("DS_UnitsItems", header.getCount(), header.isRewrite());

       tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "UnitID");
       tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "IID");
       tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2);
       tableReceive.ToReceive(TableReceive.ColumnValueType.R_double, 3);
       tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
       tableReceive.ToReceiveActiveFlag();

       return tableReceive.Receive(in(), db());
   }
	
	/**
	 * Reads events through EventsTableReceive and copies the newly received ones into
	 * DS_EventsAssignments and DS_EventsActions. It then reads an attribute record set whose count
	 * follows on the stream. Returns false if either receive fails; an empty header returns true
	 * without reading.
	 */
	boolean ReceiveEvents(Header header) throws IOException {
		
		if (0 == header.getCount()) {
			return true;
		}

		boolean status = true;
		EventsTableReceive eventsTableReceive;
		eventsTableReceive = new EventsTableReceive(header.getCount(), 
				header.isRewrite());
		status = eventsTableReceive.Receive(in(), db());

		// On a rewrite both derived tables are cleared, so the copies below rebuild them from the
		// events.
		if(header.isRewrite()) {
			DbHelper.execSQL(db(), "DELETE FROM DS_EventsAssignments");
			DbHelper.execSQL(db(), "DELETE FROM DS_EventsActions");
		}
		// Only events whose MasterFid is not -1 are copied. The update below sets -1 on every
		// event, so the next call copies only events received in that call.
		DbHelper.execSQL(db(), " REPLACE INTO DS_EventsAssignments  SELECT AuthorID, EvID, MasterFid, EvClientId, EvStatus, EvDate  FROM DS_Events  WHERE MasterFid <> ?", -1);
		// The action row gets an empty string and the event's State in its last two columns.
		DbHelper.execSQL(db(), " REPLACE INTO DS_EventsActions  SELECT AuthorID, EvID, MasterFid, EvClientId, EvStatus, EvDate, \"\", State  FROM DS_Events  WHERE MasterFid <> ?", -1);
		
		DbHelper.execSQL(db(), "UPDATE DS_Events SET MasterFid = ? WHERE MasterFid <> ?", -1, -1);
		
		// The attribute count is a bare int on the stream after the events, not part of the
		// header.
		int eventAttrsCount = Types.getInt(in());

		TableReceive tableReceive = new TableReceive("DS_EventsAttributes",
				eventAttrsCount, header.isRewrite());

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0,  "AuthorID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1,  "EvID");

		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "AttrID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5, "DefaultValue");

		tableReceive.ToReceiveActiveFlag();
		
		// Receive runs before status is tested, so attributes are always read, and a failed events
		// receive still leaves status false.
		status = tableReceive.Receive(in(), db()) && status;
		
		return status;
	}
	
	/**
	 * Reads events, then three record sets, each preceded by its own int count: attributes,
	 * assignments and actions. A zero count skips that set. From build 189 actions carry
	 * CommentAgent; earlier builds write 0 there.
	 */
	boolean ReceiveEventsNew(Header header, int svnBuild) throws IOException {
		
		if (0 == header.getCount()) {
			return true;
		}

		boolean status = true;
		EventsTableReceive eventsTableReceive;
		eventsTableReceive = new EventsTableReceive(header.getCount(), 
				header.isRewrite());
		status = eventsTableReceive.Receive(in(), db());

		//events attrs
		TableReceive tableReceive;
 		int eventAttrsCount = Types.getInt(in());
		if(eventAttrsCount > 0) {
			tableReceive = new TableReceive("DS_EventsAttributes",
					eventAttrsCount, header.isRewrite());

			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0,  "AuthorID");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1,  "EvID");

			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "AttrID");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3);
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4);
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5, "DefaultValue");

			tableReceive.ToReceiveActiveFlag();
			status = tableReceive.Receive(in(), db()) && status;
		} 
		
		//events assignment
		int eventsAssigmentCount = Types.getInt(in());
		if(eventsAssigmentCount > 0) {
			tableReceive = new TableReceive("DS_EventsAssignments",
					eventsAssigmentCount, header.isRewrite());

			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0,  "AuthorID");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1,  "EvID");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2,  "MasterFid");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3,  "EventClientId");
			
			// Column 5, a time, arrives before column 4.
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 5);
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
			
			status = tableReceive.Receive(in(), db()) && status;
		}

		//events actions
		int eventAtionCount = Types.getInt(in());
		if(eventAtionCount > 0) {
			tableReceive = new TableReceive("DS_EventsActions",
					eventAtionCount, header.isRewrite());

			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0,  "AuthorID");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1,  "EvID");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2,  "MasterFid");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3,  "EventClientId");
			
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_time, 5, "ActionDate");
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
			
			tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 6);
			// Column 7 is fixed at 15 for every received action.
			tableReceive.ToWrite(7, 15);
			
			if (svnBuild >= 189) {
				tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 8, "CommentAgent");
			} else {
				tableReceive.ToWrite(8, 0);
			}
			
			status = tableReceive.Receive(in(), db()) && status;
		}
		
		return status;
	}
	
	/**
	 * Column 5 is always written as 15.
	 */
	boolean ReceiveFacesContacts(Header header) throws IOException {
		TableReceive tableReceive;
		tableReceive = new TableReceive("DS_Faces_Contacts", header.getCount(), header.isRewrite());
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "DictFather");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "FatherID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "DictChild");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3, "ChildID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4);
		tableReceive.ToReceiveActiveFlag();
		tableReceive.ToWrite(5, 15);
		return tableReceive.Receive(in(), db());
	}

	boolean ReceiveAttrConditons(Header header) throws IOException {
		TableReceive tableReceive;
		tableReceive = new TableReceive("DS_Attr_Conditions", header.getCount(),header.isRewrite());
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "DictID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1, "id");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 2, "AttrID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 3, "DopField");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 4, "Type");
			
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 6);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 7);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 8);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 9);
		tableReceive.ToReceiveActiveFlag();
		
		return tableReceive.Receive(in(), db());
	}
	
	boolean ReceiveParts(Header header) throws IOException {

		TableReceive tableReceive;
		tableReceive = new TableReceive("DS_Parts", header.getCount(), header.isRewrite());
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 0, "PartID");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 1);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 2);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 3);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 4);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_int, 5);
		tableReceive.ToReceiveActiveFlag();
		if (!tableReceive.Receive(in(), db())){
			return false;
		}

		return true;
	}
	
	/**
	 * The script body arrives as a blob after its Event name.
	 */
	boolean ReceiveMobileScripts(Header header) throws IOException {
		TableReceive tableReceive;
		tableReceive = new TableReceive("DS_MobileScripts",  header.getCount(), header.isRewrite());
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string,  0, "Event");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_blob,  1);
		tableReceive.ToReceiveActiveFlag();
		return tableReceive.Receive(in(), db());
	}

	/**
	 * Two key dates follow the password; column 3 is fixed at 15.
	 */
	boolean ReceiveMobUsers(Header header) throws IOException {
		TableReceive tableReceive;
		tableReceive = new TableReceive("DS_MobUsers", header.getCount(), header.isRewrite());
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_string, 0, "Password");
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_key_date, 1);
		tableReceive.ToReceive(TableReceive.ColumnValueType.R_key_date, 2);
		tableReceive.ToWrite(3, 15);
		tableReceive.ToReceiveActiveFlag();
		return tableReceive.Receive(in(), db());		
	}

    /**
     * Updates the registration's license bundle instead of a table. A rewrite clears the bundle
     * first. Each record has two ints that are read and dropped, then activation days and an
     * active flag that choose between activate and deactivate.
     */
    boolean ReceiveMobiles(Header header) throws IOException
    {
        if (header.getCount() == 0)
        {
            return true;
        }

        boolean result = true;

        LicenseBundle licenseBundle = data().registration().getLicenseBundle();
        if (header.isRewrite())
        {
            licenseBundle.clear();
        }

        int i;
        for (i = 0; i < header.getCount(); i++)
        {
            Types.getInt(in());
            Types.getInt(in());
            int licenseActivationDays = Types.getInt(in());
            boolean isActive = Types.getBoolean(in());

            if (isActive)
            {
                licenseBundle.activate(licenseActivationDays);
            }
            else
            {
                licenseBundle.deactivate(licenseActivationDays);
            }
        }

        if (i != header.getCount())
        {
            result = false;
        }

        return result;
    }

    /**
     * Reads faces and their accounts record by record and writes them with prepared inserts inside
     * one transaction. A rewrite empties both tables first; otherwise each fID's old rows are
     * deleted before its insert. After the first SQLite error, the remaining records are still
     * read so the stream stays aligned, but they are not written. The transaction is then not
     * marked successful, so nothing from this command is kept.
     */
    boolean ReceiveFaces(Header header, int build) throws IOException
    {
        // From build 178 the insert gains OwnerDistId and a sixteenth placeholder, and the bind
        // below is gated by the same test.
        String sql = "INSERT INTO DS_Faces (fID, fhID, fName, fShortName, fType, fAddress, "
                + "fJurAddress, fPhone, fVIP, fEMail, fComment, fState, fActiveFlag, fJPFlag, ExId "

                + (build >= 178 ? ", OwnerDistId " : "")

                + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
                + (build >= 178 ? ",?" : "") + ");";

        String sqlAccounts = "INSERT INTO DS_Faces_Accounts (fID, fBankName, fBankAccount, "
                + "fCorrAccount, fBIK, fINN, fOKPO, fOKONH, fState) VALUES "
                + "(?,?,?,?,?,?,?,?,?);";

        SQLiteStatement st = db().compileStatement(sql);
        SQLiteStatement stAcc = db().compileStatement(sqlAccounts);

        boolean result = true;

        // The transaction starts before the rewrite deletes, so they are discarded together with
        // the inserts on failure.
        db().beginTransaction();

        SQLiteStatement stDel = null;
        SQLiteStatement stDelAcc = null;

        if (header.isRewrite())
        {
            db().execSQL("DELETE FROM DS_Faces");
            db().execSQL("DELETE FROM DS_Faces_Accounts");
        }
        else
        {
            stDel = db().compileStatement("DELETE FROM DS_Faces WHERE fID = ?");
            stDelAcc = db().compileStatement("DELETE FROM DS_Faces_Accounts WHERE fID = ?");
        }

        try
        {
            try
            {
                DataInputStream dis = in();

                for (int i = 0; i < header.getCount(); i++)
                {
                    // Fields arrive in this order, which differs from the insert's column order;
                    // fhID, for example, comes after fINN.
                    int fID = Types.getInt(dis);
                    int fActiveFlag = Types.getInt(dis);
                    int fType = Types.getInt(dis);
                    String fName = Types.getStringUTF16(dis);
                    String fShortName = Types.getStringUTF16(dis);
                    String fAddress = Types.getStringUTF16(dis);
                    String fPhone = Types.getStringUTF16(dis);
                    String fVIP = Types.getStringUTF16(dis);
                    String fEMail = Types.getStringUTF16(dis);
                    String fComment = Types.getStringUTF16(dis);
                    String fBankName = Types.getStringUTF16(dis);
                    String fBankAccount = Types.getStringUTF16(dis);
                    String fCorrAccount = Types.getStringUTF16(dis);
                    String fBIK = Types.getStringUTF16(dis);
                    String fINN = Types.getStringUTF16(dis);
                    int fhID = Types.getInt(dis);
                    String fJurAddress = Types.getStringUTF16(dis);
                    String fOKPO = Types.getStringUTF16(dis);
                    String fOKONH = Types.getStringUTF16(dis);
                    int fJPFlag = Types.getInt(dis);
                    String exId = Types.getStringUTF16(dis);

                    // -1 is only a placeholder value for older builds and is not bound, since the
                    // bind is gated by the same check.
                    int OwnerDistId = (build >= 178) ? Types.getInt(dis) : -1;

                    if (result)
                    {
                        try
                        {
                            if (!header.isRewrite())
                            {
                                stDel.bindLong(1, fID);
                                stDelAcc.bindLong(1, fID);
                                stDel.execute();
                                stDelAcc.execute();
                                stDel.clearBindings();
                                stDelAcc.clearBindings();
                            }

                            st.bindLong(1, fID);
                            st.bindLong(2, fhID);
                            st.bindString(3, fName);
                            st.bindString(4, fShortName);
                            st.bindLong(5, fType);
                            st.bindString(6, fAddress);
                            st.bindString(7, fJurAddress);
                            st.bindString(8, fPhone);
                            st.bindString(9, fVIP);
                            st.bindString(10, fEMail);
                            st.bindString(11, fComment);
                            // Received faces and accounts are always stored with fState 15.
                            st.bindLong(12, 15L);
                            st.bindLong(13, fActiveFlag);
                            st.bindLong(14, fJPFlag);
                            st.bindString(15, exId);

                            if (build >= 178)
                                st.bindLong(16, OwnerDistId);

                            st.execute();
                            st.clearBindings();

                            stAcc.bindLong(1, fID);
                            stAcc.bindString(2, fBankName);
                            stAcc.bindString(3, fBankAccount);
                            stAcc.bindString(4, fBIK);
                            stAcc.bindString(5, fCorrAccount);
                            stAcc.bindString(6, fINN);
                            stAcc.bindString(7, fOKPO);
                            stAcc.bindString(8, fOKONH);
                            stAcc.bindLong(9, 15L);
                            stAcc.execute();
                            stAcc.clearBindings();

                        }
                        catch (SQLiteException e)
                        {
                            Logger.error("CommonSyncProcess", "ReceiveFaces", e);
                            result = false;
                        }
                    }
                }

                if (result)
                {
                    db().setTransactionSuccessful();
                }
            }

            finally
            {
                if (stDel != null)
                    stDel.close();

                if (stDelAcc != null)
                    stDelAcc.close();

            }
        }

        finally
        {
            // endTransaction runs after the statements are closed and commits only if
            // setTransactionSuccessful was reached.
            st.close();
            stAcc.close();
            db().endTransaction();
        }

        return result;
    }

    /**
     * CorrectionId (column 13) arrives in eighth position. Columns 12 and 14 are fixed at 15 and
     * 1, and four more ints follow from build 192.
     */
    boolean ReceiveCorrection(Header header, int build) throws IOException
    {
        TableReceive table = new TableReceive("DS_OSE_Correction", header.getCount(), header.isRewrite());
        table.ToReceive(TableReceive.ColumnValueType.R_int, 0, "OwnerDistId");
        table.ToReceive(TableReceive.ColumnValueType.R_string, 1, "GUID");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 2, "AutoPosX");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 3, "AutoPosY");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 4);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 5);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 6);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 13, "CorrectionId");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 7);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 8);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 9);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 10);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 11);
        table.ToWrite(12, 15);
        table.ToWrite(14, 1);

        if(build >= 192)
        {
            table.ToReceive(TableReceive.ColumnValueType.R_int, 15);
            table.ToReceive(TableReceive.ColumnValueType.R_int, 16);

            table.ToReceive(TableReceive.ColumnValueType.R_int, 17);
            table.ToReceive(TableReceive.ColumnValueType.R_int, 18);
        }

        return table.Receive(in(), db());
    }

    /**
     * Columns 17 and 18 are fixed at 15 and 1.
     */
    boolean ReceiveCorrectionPrices(Header header, int build) throws IOException
    {
        TableReceive table = new TableReceive("DS_OSE_Correction_Prices", header.getCount(), header.isRewrite());
        table.ToReceive(TableReceive.ColumnValueType.R_int, 0, "OwnerDistId");
        table.ToReceive(TableReceive.ColumnValueType.R_string, 1, "GUID");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 2, "AutoPosX");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 3, "AutoPosY");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 4);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 5);
        table.ToReceive(TableReceive.ColumnValueType.R_double, 6);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 7);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 8);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 9, "CorrectionId");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 10);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 11);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 12);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 13);
        table.ToReceive(TableReceive.ColumnValueType.R_double, 14);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 15);
        table.ToReceive(TableReceive.ColumnValueType.R_int, 16);
        table.ToWrite(17, 15);
        table.ToWrite(18, 1);

        return table.Receive(in(), db());
    }

    /**
     * Only Fid, iid and the active flag are received.
     */
    boolean ReceiveFacesItemsSales(Header header) throws IOException
    {
        TableReceive table = new TableReceive("DS_FacesItemsSales", header.getCount(), header.isRewrite());
        table.ToReceive(TableReceive.ColumnValueType.R_int, 0, "Fid");
        table.ToReceive(TableReceive.ColumnValueType.R_int, 1, "iid");
        table.ToReceiveActiveFlag();
        return table.Receive(in(), db());
    }

    /**
     * Returns a TableReceive for commands served by dedicated receiver classes. A handler the base
     * class already has is reused. Otherwise one is built from the command's enum position and
     * registered with setCommandHandler, so later headers reuse it. Both paths set whether
     * database operation statistics are logged. A null result sends processCommand to its own
     * switch.
     */
    @Override
    protected TableReceive getCommandHandler(int commandId)
            throws IOException
    {
        TableReceive handler = super.getCommandHandler(commandId);

        if (handler != null)
        {
            setLogDbOperationsStats(handler);
            return handler;
        }

        int userid = agentId();
        int build = data().registration().getServerVersion();

        SyncCommand command = SyncCommand.get(commandId);
        setLastCommand(command);

        // cases are ordinal positions of the sync commands
        switch (command.ordinal())
        {
            case 27:
                handler = new DocTypeReceive(build);
                break;

            case 97:
                handler = new TracksCommand();
                break;

            case 98:
            {
                handler = new MerObjAttributes(build);
            }
            break;
            case 45:
                handler = new SchedulesCommand();
                break;

            case 33:
                // For a supervisor no handler is built, so processCommand handles this command in
                // its switch instead.
                if (!data().getConfig().getVersionInfo().isSupervisor())
                {
                    handler = new MessagesCommand(build, false);
                }
                break;
            case 34:
                handler = new MessagesCommand(build, true);
                break;

            case 36:
                handler = new ReceiverTargets(build);
                break;

            case 81:
                handler = new ReceiverTargetsResults();
                break;

            case 99:
                handler = new DocTypesAssignments();
                break;

            case 100:
                handler = new DocTypeQuestions();
                break;
            case 53:
                handler = new DocumentsCommand(userid, build);
                break;
            case 73:
                handler = new SalesRulesTable(build);
                break;

            case 74:
                handler = new SalesRulesObjectsTable();
                break;

            // Three command positions share one SalesRulesCommand built with the server version.
            case 78:
            case 79:
            case 80:
                handler = new SalesRulesCommand(build);
                break;
            case 75:
                handler = new SaleRulesConditionsTable(build);
                break;
            case 76:
                handler = new SalesRulesUsedTable();
                break;
            case 244:
                handler = new DiscountUsedTable();
                break;
            case 243:
                handler = new SalesRulesSaledHistoryTable();
                break;
            case 83:
                handler = new RoutesCommand(build);
                break;

            case 37:
                handler = new ReceiverAttributes();
                break;

            case 38:
                handler = new ReceiverAttributesValues();
                break;

            case 56:
                handler = new ReceiverMerPointsVisitsTables(userid, build);
                break;
            case 40:
                handler = new FacesAttributesReceiver(build);
                break;

            case 60:
                handler = new DocsAttachmentsTableReceive(db(), build);
                break;

            case 61:
                handler = new DocsAttachmentsWithUrlsTableReceive(db(), build);
                break;

            case 249:
                handler = new MessagesAttachmentsTableReceive(db());
                break;

            case 69:
                handler = new ObjectsImagesTableReceive(db());
                break;

            case 94:
                handler = new SalesHistoryTableReceive();
                break;

            case 93:
                handler = new IdsCommand();
                break;

            case 96:
                handler = new MobileUsersTableReceive();
                break;

            case 95:
                handler = new ScriptUsedCommand(build);
                break;

            case 181:
                handler = new PlanogramsReceive();
                break;

            case 127:
                handler = new DocsLinksTableReceive();
                break;

            case 126:
                handler = new DocsAttachmentsAttributesTableReceive();
                break;

            case 118:
                handler = new AutosubstitutionTableReceiver();
                break;

            case 111:
                handler = new SysProfileReceive();
                break;

            case 128:
                handler = new UserDocsMappingTableReceive(build);
                break;

            case 64:
                handler = new EventsFilesReceiveCommand(db(), build);
                break;

            case 101:
                handler = new ActionLogReceive();
                break;

            case 252:
                handler = new SurveyResultsAttachmentsReceive(db(), build);
                break;

            case 251:
                handler = new SurveyResultsReceive();
                break;

            case 250:
                handler = new SurveysReceive();
                break;
            // This position uses the table object returned by
            // SurveysReceive.getSurveyAvailableTable instead of a new receiver.
            case 255:
                handler = SurveysReceive.getSurveyAvailableTable();
                break;
        }

        if (handler != null)
        {
            setCommandHandler(commandId, handler);
            setLogDbOperationsStats(handler);
        }

        return handler;
    }



    /**
     * Statistics logging is turned off only for sync types 1002 and -1002.
     */
    private void setLogDbOperationsStats(TableReceive tableReceive) {
        tableReceive.setShouldLogDbOperationsStats(data().getSyncType() != 1002
                && data().getSyncType() != -1002);
    }

    /**
     * This process never reports itself as the initial sync.
     */
    @Override
    public boolean isInitial() {
        return false;
    }

    /**
     * Returns false here, so the route senders use only the main route tables. An override
     * returning true adds the temp_ tables to the selects and merges them after sending.
     */
    protected boolean isNeedRouteClientMatrix() {
        return false;
    }

    /**
     * Client versions are recorded before the base process runs, so sendMobileClientVersions can
     * include them in this session.
     */
    @Override
    protected boolean doExecution() throws IOException {
        updateClientVersions();

        return super.doExecution();
    }

    /**
     * Sends all pending local data in a fixed order. Clients go first, because SendClients can
     * renumber a face in orders, route points and visits that are sent afterwards. Attachment and
     * event file uploads depend on isAllowFileSend. Later steps depend on the server version: 173,
     * 177 with the sync-log attribute, 179, 180 and 232. The boolean senders' results are not used
     * here.
     */
    @Override
    protected void sendData() throws IOException
    {
        // The daily time-zone check and the history cleanup run before any rows are selected, so
        // cleaned-up rows are not sent.
        checkFirstSyncOfTheDay();
        startHistoryCleaner();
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
        // URL-only attachments are sent before the file uploads.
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
        if (serverVersion >= 177 && Persons.getAgentAttributeBoolean(
                Attributes.ID.ATTR_NEED_SEND_SYNC_LOGS, false)) {
            SendSyncSessions(serverVersion);
            SendSyncSessionsResults(serverVersion);
        }
        if (serverVersion >= 179) {
            sendUsersDevices();
        }
        if (serverVersion >= 180) {
            sendPerfectStoreCalculatedValues(serverVersion);
            // RecognitionSync gets the sent-records message template and the needed-commands list
            // for its own sends.
            new RecognitionSync(this, db(), serverVersion,
                    getContext().getString(R.string.msg_sync_n_records_sent), _neededCommands).sendData();
        }
        if (serverVersion >= 232) {
            new SurveysSync(getContext(), this, db(), _neededCommands).sendData();
        }
    }

    /**
     * Passes the server time, version and agent id to HistoryCleaner, which works on the main, GPS
     * and sync databases.
     */
    private void startHistoryCleaner(){
        Date serverDate = data().registration().getServerTime();
        RegistrationData data = data().registration();
        new HistoryCleaner(getContext(), serverDate, data.getServerVersion(), data.getAgentId())
                .removeOldData(db(), gpsDb(), syncDb());
    }

    /**
     * Runs upgradeTo with the registered server version; oneTime becomes its isFirst flag.
     */
    @Override
    protected void afterReceive(boolean oneTime) {
        int toVersion = data().registration().getServerVersion();

        upgradeTo(toVersion, oneTime);
    }

    /**
     * A failure to send the sync type is only logged, so the send phase still runs.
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

    /**
     * Ten ints, three of them named, plus the active flag.
     */
    boolean ReceivePerfectStoreItemsSort(Header header) throws IOException {
        final String Table = "DS_PerfectStore_ItemsSort";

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

    /**
     * Later builds append fields after the active flag: a string from 193, a double from 198, and
     * two strings from 219.
     */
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

    /**
     * Every receive is forced to rewrite, but the full delete keeps rows in State 1, which the
     * sender below still selects. Column 15 is written as 15, and column 16 is read from version
     * 219.
     */
    boolean ReceivePerfectStoreCalculatedValues(Header header, int serverVersion) throws IOException {
        final String Table = "DS_PerfectStore_CalculatedValues";

        TableReceive tableReceive = new TableReceive(Table, header.getCount(), header.isRewrite());

        tableReceive.setFullDeleteQuery("DELETE FROM DS_PerfectStore_CalculatedValues WHERE State <> 1");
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
        tableReceive.ToWrite(15, Integer.valueOf(15));
        if (serverVersion >= 219) {
            tableReceive.ToReceive(ColumnValueType.R_double,
                                    16);
        }

        return tableReceive.Receive(in(), db());
    }

    /**
     * Sends calculated values not in states 5 or 15 and marks them 5 after an OK reply.
     * TriggerValue is added from version 219.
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
            int count = cursor.getCount();
            IPacket packet = new SendBuffer(count);

            do
            {
                packet.addInt(cursor.getInt(0));
                packet.addInt(cursor.getInt(1));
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
                if (serverVersion >= 219) {
                    packet.addDouble(cursor.getDouble(15));
                }
            }
            while (cursor.moveToNext());

            Header header = sendCommand(SyncCommand.DS_PERFECTSTORE_CALCULATED_VALUES_SEND, packet);

            if(header != null && SyncCommand.DS_RESPONSE_OK.equals(header.getResponseId()))
            {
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

    /**
     * All limits are deleted before reading, whatever the rewrite flag, so each command replaces
     * the whole table. Two more doubles are read from version 186.
     */
    boolean ReceiveSalesRulesLimits(Header header, int serverVersion) throws IOException
    {
        db().execSQL("DELETE FROM DS_SalesRules_Limits");
        TableReceive tableReceive = new TableReceive("DS_SalesRules_Limits", header.getCount(), header.isRewrite());
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "srID");
        tableReceive.ToReceive(ColumnValueType.R_double, 1);
        tableReceive.ToReceive(ColumnValueType.R_double, 2);
        if (serverVersion >= 186) {
            tableReceive.ToReceive(ColumnValueType.R_double, 3);
            tableReceive.ToReceive(ColumnValueType.R_double, 4);
        }
        return tableReceive.Receive(in(), db());
    }

    /**
     * Reads two record sets: rules with the header count, then conditions with a count read from
     * the stream. Both receives run, and the result is true only if both succeed. An empty header
     * returns true before either set, so no conditions count is read then.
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


        recordCount = Types.getInt(in());
        tableReceive = new TableReceive("DS_AttributesValues_RulesConditions", recordCount, header.isRewrite());
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "RuleID");
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "AttrID");
        tableReceive.ToReceive(ColumnValueType.R_int, 2, "AttrValueID");
        tableReceive.ToReceive(ColumnValueType.R_int, 3);
        boolean tableAttrValuesRulesReceived = tableReceive.Receive(in(), db());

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

    /**
     * OwnerDistID follows the active flag at the end of each record.
     */
    boolean ReceivePackObjects(Header header) throws IOException
    {
        TableReceive tableReceive = new TableReceive("DS_PackObjects", header.getCount(), header.isRewrite());
        tableReceive.ToReceive(ColumnValueType.R_int, 0, "PackId");
        tableReceive.ToReceive(ColumnValueType.R_int, 1, "DictID");
        tableReceive.ToReceive(ColumnValueType.R_int, 2, "Id");
        tableReceive.ToReceive(ColumnValueType.R_double, 3);
        tableReceive.ToReceive(ColumnValueType.R_double, 4);
        tableReceive.ToReceiveActiveFlag();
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
     * Cuts text to its first 250 characters; null and shorter strings pass through unchanged. A
     * 300-character comment becomes 250.
     */
    private String trimString(String string) {
        if ((string != null) && (string.length() >= 250))
            string = string.substring(0, 250);
        return string;
    }

    /**
     * Reads a UTC date and one int that is dropped, shifts the date into local time and gives it
     * to FaithfulTimeManager.
     */
    boolean ReceiveDateTimeUTC() throws IOException
    {
        DataInputStream in = in();

        //Received value in UTC time zone!
        Date date = Types.getDate(in);
        Types.getInt(in);

        //Shift the received time into the device's local time zone
        int timeZoneOffset = TimeZone.getDefault().getRawOffset();
        // getRawOffset is the zone's standard offset without daylight saving. For UTC+3 it is
        // 10800000 ms, so 12:00 UTC becomes 15:00.
        long longLocalTime = date.getTime() + timeZoneOffset;
        date = new Date(longLocalTime);

        FaithfulTimeManager timeManager = FaithfulTimeManager.getInstance(getContext());
        timeManager.onTimeFromSync(date.getTime());


        return true;
    }

    /**
     * Compares today's date string with LastSyncDay in Options. On a new day it saves the time
     * zone first and then stores today, so later syncs that day skip this work.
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
     * Saves the current time zone through FaithfulTimeManager; lastSyncDay is only logged.
     */
    private void onFirstSyncOfTheDay(String lastSyncDay) {
        Logger.info("SYNC", "First sync of the day detected (previous day was %s)", lastSyncDay);

        FaithfulTimeManager timeManager = FaithfulTimeManager.getInstance(getContext());
        timeManager.saveCurrentTimeZone();
    }
}
