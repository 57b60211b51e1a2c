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
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.sync.recognition.SkynetUpdateFile;

@SuppressWarnings("unused")
public class MainSyncProcess extends BaseSyncProcess {
	private static final int TEXT_MAX_LENGTH = 250;

	public MainSyncProcess(SyncParameters parameters, ISyncNotificationHandler notificationHandler) {
		super(parameters, notificationHandler);
	}

	/**
	 * Records the client version for one program, preferring the version of a downloaded update
	 * file. Without storage permission, nothing is recorded.
	 */
	public void updateClientVersion(String program, VersionInfo versionInfo) {
		if (!PermissionRequestRunner.arePermissionsGranted(getContext(),
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Logger.warn("SYNC", "Read and write external storage permissions are denied");
			return;
		}

		try {
			boolean updated = false;
			String updatePath = PathManager.getUpdatesPath();
			String filename = SyncUpdateManager.getInstallApkFilename(program);
			if (SyncUpdateManager.isUpdateFilesExists(updatePath, program)) {
				VersionInfo updateFileVersionInfo = SyncUpdateManager.getUpdateVersionInfo(updatePath, program);

				if (updateFileVersionInfo != null) {
					VersionInfo existingInfo = null;
					List<VersionInfo> collection = PersistentFacade.getInstance().getCollection(VersionInfo.class,
							DbOperations.getClientVersion(filename));
					// Only the first stored row is compared, and an empty result leaves
					// existingInfo null.
					if (collection.size() != 0) {
						existingInfo = collection.get(0);
					}

					// Only a newer update file, or no stored row at all, writes a new version. An
					// older or equal file still sets updated, so the installed version never
					// overwrites the stored one.
					if (existingInfo == null || updateFileVersionInfo.compareTo(existingInfo) > 0) {
						DbOperation op = DbOperations.addClientVersion(filename, updateFileVersionInfo.toInteger(),
								updateFileVersionInfo.build());
						DbHelper.execSQL(db(), op.sql(), op.parameters());
					}
					updated = true;
				}
			}

			// Falls back to the running version when there is no update file or its version cannot
			// be read.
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
	 * The main program is always recorded. Camera and Skynet are recorded only when their version
	 * is known.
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
	 * Returns true when the command's data was taken in. An unhandled command, or a handler that
	 * fails, gives false.
	 */
	@Override
	protected boolean processCommand(Header header) throws IOException {
		TableReceive tr = getCommandHandler(header.getResponseId());
		int serverVersion = data().registration().getServerVersion();

		if (tr != null) {
			// The registered table handler takes precedence, and any command it covers never
			// reaches the switch below.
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
				// Falls through from DS_MESSAGES_RECEIVE when the client is not a supervisor, so a
				// non-supervisor treats that command as message history.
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
				case DS_DATETIME_UTC:
					return ReceiveDateTimeUTC();
			}
		}

		return false;
	}

	/**
	 * Downloads one update file in two steps, the blob parameters and then the blob itself. A null
	 * reply at either step ends with false.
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
			// An empty update list counts as success, and nothing is read from the stream or sent.
			if (header.getCount() == 0) {
				return true;
			}
			// Get existing file info
			String updatePath = PathManager.getUpdatesPath();
			SyncUpdateFileInfo fileInfo = SyncUpdateFileInfo.read(in());
			// This must run before the local CRC32 and length are sent, because those values come
			// from fileInfo.
			SyncUpdateManager.checkUpdateFileInfo(updatePath, fileInfo, delivVerInfo, cameraVersionInfo);

			// Init remote file info
			IPacket data = new SendBuffer();
			// The CRC32 and length of the local file are cast to int, so values above
			// Integer.MAX_VALUE wrap to negative on the wire.
			data.addInt((int) fileInfo.existingFileCRC32);
			data.addInt((int) fileInfo.existingFileLength);

			// Send info and get remote file params
			Header pktParams = sendCommand(SyncCommand.DS_GET_BLOB_PARAMS, data);
			if (pktParams == null) {
				return false;
			}
			// The reply to DS_GET_BLOB_PARAMS carries one int that is read and dropped, so the
			// stream stays aligned before the blob is requested.
			Types.getInt(in());

			// Get remote file
			Header h = sendCommand(SyncCommand.DS_GET_BLOB);
			if (h == null) {
				return false;
			}

			boolean rewrite = h.isRewrite();

			// The blob header is read in this order, CRC32 then file size, and both are handed to
			// the update manager to check and store the data.
			int crc32 = Types.getInt(in());
			int filesize = Types.getInt(in());

			boolean isComplete = SyncUpdateManager.receiveUpdateFile(
					updatePath, fileInfo, in(), rewrite, filesize, crc32);

			return isComplete;
		} catch (SecurityException e) {
			Logger.warn("SYNC", "Read and write external storage permissions have been revoked");
			return false;
		}
	}

	/**
	 * Schema fixes depend on the server version. The first block runs only on the first sync,
	 * while the later blocks run on every sync below their thresholds.
	 */
	private void upgradeTo(int serverVersion, boolean isFirst) {
		if (isFirst) {
			if (serverVersion < 172) {
				// The table is emptied first so the INSERT ... SELECT DISTINCT rebuilds it with no
				// duplicates.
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

			DbOperation op = new DbOperation("SELECT AttrValueId FROM DS_FacesAttributes WHERE AttrID = ? AND fid = ?",
					2, data().getConfig().getAgentId());
			// A single owner id for the current agent is read from the faces attributes, and every
			// table below is filled from it.
			int ownerDistId = PersistentFacade.getInstance().getSingle(Integer.class, op);

			String tables[] = {"DS_Faces", "DS_RouteHeaders", "DS_RouteObjects", "DS_RoutePoints", "DS_RouteAttributes",
					"DS_RoutePointsAttributes", "DS_Orders", "DS_Orders_Items", "DS_Orders_Items_Details",
					"DS_Orders_Objects_Attributes", "DS_DocsAttributes", "DS_DocAttachments", "DS_FacesAttributes",
					"DS_Items", "DS_PriceLists", "DS_PaymentTypes", "DS_merObjects", "DS_ObjectsAttributes", "DS_StoresAmounts",
					"DS_MerObjAttributes", "DS_SalesRules_Server", "DS_DocsDebts"};
			for (String s : tables) {
				// Only rows whose OwnerDistId is still NULL are changed, so running this again
				// leaves set values alone.
				db().execSQL(String.format("UPDATE %s SET OwnerDistId = %d WHERE OwnerDistId IS NULL", s, ownerDistId));
			}

			// INSERT OR REPLACE lets repeated runs overwrite rows that already exist instead of
			// failing on duplicates.
			DbHelper.execSQL(db(), "INSERT OR REPLACE INTO DS_SalesRules_Server " +
					"SELECT ID, ? FROM DS_SalesRules", ownerDistId);
		}

		if (serverVersion < 212) {
			DbUpdater.updateDbForDocTypesVisitRelated(db());
		}

	}

	/**
	 * Sends unsent mobile user records. The state is advanced only after the server answers
	 * DS_RESPONSE_OK, so a failed send is retried on the next sync.
	 */
	private void sendMobileUsers() throws IOException {
		if (isIgnoreCommand(SyncCommand.DS_MOBILE_USERS_SEND)) {
			return;
		}
		Cursor cr = null;

		try {
			DbOperation op = DbOperations.getUnsentPasswords();
			cr = DbHelper.query(db(), op.sql(), op.parameters());

			// With no rows, nothing is sent and the finally block still closes the cursor.
			if (!cr.moveToFirst()) {
				return;
			}

			IPacket out = new SendBuffer(cr.getCount());

			do {
				// Each row is written as a string followed by two dates, the order the command
				// expects.
				out.addString(cr.getString(0));
				out.addDate(cr.getDouble(1));
				out.addDate(cr.getDouble(2));
			} while (cr.moveToNext());

			Header h = sendCommand(SyncCommand.DS_MOBILE_USERS_SEND, out);

			if (h != null) {
				if (SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
					// cr.getCount() is still valid here because the cursor is closed only in
					// finally.
					String msg = getContext().getString(R.string.msg_sync_n_records_sent, cr.getCount());
					MessageSend(msg, h.getResponseId(), cr.getCount(), out.getByteCount());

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
	 * Sends the recorded client file versions with the same rule: state changes only after
	 * DS_RESPONSE_OK.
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
	 * Sends sales rule usage rows and marks them as sent only after DS_RESPONSE_OK.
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

			// The count is kept before the loop and used for both the buffer size and the report.
			int count = cr.getCount();
			IPacket out = new SendBuffer(count);

			// Wire order differs from the SELECT order: srID, fID, UseCount, ViewDate, then
			// MasterFID last.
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

}
