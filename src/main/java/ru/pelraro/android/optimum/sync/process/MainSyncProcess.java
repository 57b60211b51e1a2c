/*
 * Runs one regular sync session between the mobile client and the server. It records client
 * versions, registers the device when no device ID is stored, authenticates, uploads locally
 * changed records and then receives server data. doExecution sets the order of steps, and Send
 * calls the per-table senders one after another. Each sender reads rows in given states from
 * SQLite, packs them field by field into a packet, issues a command through the inherited
 * sendCommand and, on an OK response, moves those rows to a sent state. Which columns and sections
 * go into a packet depends on the server version. Any values the server returns after a header are
 * read from the shared input in(), in the order the server writes them.
 */
package ru.pelraro.android.optimum.sync.process;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.sync.HistoryCleaner;
import ru.pelraro.android.optimum.sync.R;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.SyncUpdateManager;
import ru.pelraro.android.optimum.sync.SynchronizationConfig;
import ru.pelraro.android.optimum.sync.SynchronizationService;
import ru.pelraro.android.optimum.sync.common.IAttributeIdsProvider;
import ru.pelraro.android.optimum.sync.common.IDocumentAvailableChecker;
import ru.pelraro.android.optimum.sync.common.Types;
import ru.pelraro.android.optimum.sync.core.CheckCode;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.Packet;
import ru.pelraro.android.optimum.sync.core.SendBuffer;
import ru.pelraro.android.optimum.sync.database.DbOperations;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.sync.recognition.RecognitionSync;

/**
 * Sync process for a client that is not on its initial sync: isInitial returns false. closeSession
 * is overridden to do nothing, so calls to closeSession on this object leave the server session
 * open. Send reaches the parent's closing through super directly.
 */
@SuppressLint("DefaultLocale")
class MainSyncProcess extends CommonSyncProcess {
	
	/**
	 * Localized message templates, resolved once in the constructor. RECORDS_SENT is formatted
	 * with one count; DOCUMENTS_SENT is formatted with the sent count and the total count.
	 */
	private final String DEVICE_REGISTATION_COMPLETE, 
						RECORDS_SENT, 
						RECORDS_UPDATED, 
						DOCUMENTS_SENT;
	
	/**
	 * True when the server version is 167 or later, or exactly 165 with minor version at least 2.
	 * For example, 165 with minor 2 gives true; 165 with minor 1, or 166 with any minor, gives
	 * false; 167 gives true whatever the minor version.
	 */
	public boolean isGPSRevolutionBegun(int serverVersion){
		int serverMinorVersion = data().getConfig().getAttributeIdsProvider().getServerMinorVersion();
		return (serverVersion >= 167)||((serverVersion == 165)&&(serverMinorVersion >= 2));
	}

	/**
	 * The message templates are resolved through the parameters' context right after the parent
	 * constructor, so that context must already be usable at construction time.
	 */
	MainSyncProcess(SyncParameters parameters, ISyncNotificationHandler notifyHandler) {
		super(parameters, notifyHandler);
		DEVICE_REGISTATION_COMPLETE = parameters.getContext().getString(R.string.msg_device_registration_complete);
		RECORDS_SENT = parameters.getContext().getString(R.string.msg_sync_n_records_sent);
		RECORDS_UPDATED = parameters.getContext().getString(R.string.msg_sync_n_records_updated);
		DOCUMENTS_SENT = parameters.getContext().getString(R.string.msg_sync_n_dcouments_sent);
	}
	
	/**
	 * Records the main application's version. The camera client's version is recorded too, under
	 * its own client name, only when the configuration reports one.
	 */
	public void updateClientVersions() {
		updateClientVersion("Optimum", data().getConfig().getVersionInfo());
		VersionInfo subVersion = data().getConfig().getCameraVersionInfo();
		if(subVersion != null)
			updateClientVersion("optimumcamera", subVersion);
	}

	/**
	 * Stores a version row for the client's install file name. When update files exist and their
	 * version can be read, that update version is stored only if no row exists yet or the update
	 * is newer than the first stored row; otherwise nothing is written. When there is no readable
	 * update version, the running version is stored unconditionally.
	 */
	public void updateClientVersion(String clientName, VersionInfo currentAppVersion) {
		String path = data().getConfig().getPathProvider().getUpdatesPath();
		String fileName = SyncUpdateManager.getInstallApkFilename(clientName);
		boolean updateExists = SyncUpdateManager.isUpdateFilesExists(path, clientName);

		if (updateExists) {
			VersionInfo updateVersion = SyncUpdateManager.getUpdateVersionInfo(path, clientName);
			if (updateVersion != null) { // Throw to current versionName if
											// no update existing

				List<VersionInfo> versions = PersistentFacade.getInstance().getCollection(VersionInfo.class,
						DbOperations.getClientVersion(fileName));
				VersionInfo currVersionFromDb = null;
				// Only the first returned row is compared. An empty result leaves
				// currVersionFromDb null, which counts as no stored version.
				if (versions.size() != 0)
					currVersionFromDb = versions.get(0);

				boolean isDbVersionNonExists = currVersionFromDb == null;
				// compareTo greater than zero means the update is strictly newer. An equal or
				// older update falls into the else branch and only logs.
				boolean isNewAppVersion = !isDbVersionNonExists && updateVersion.compareTo(currVersionFromDb) > 0;
				if (isDbVersionNonExists || isNewAppVersion) {
					DbOperation op = DbOperations.addClientVersion(fileName, updateVersion.toInteger(), updateVersion.build());
					DbHelper.execSQL(db(), op.sql(), op.parameters());
					Logger.debug("ClientVersion", "Save " + fileName + " version: " + updateVersion);

				} else {
					Logger.debug("ClientVersion", "Ignore " + fileName + " version: " + updateVersion + ". Database version: "
							+ currVersionFromDb);
				}
				// Returning here keeps the fallback below from writing the running version
				// whenever an update version was found, even if that update was ignored.
				return;
			}
		}

		// Reached when no update file exists or its version could not be read.
		DbOperation op = DbOperations.addClientVersion(fileName, currentAppVersion.toInteger(), currentAppVersion.build());
		DbHelper.execSQL(db(), op.sql(), op.parameters());
		Logger.debug("ClientVersion", "Save current version: " + currentAppVersion);
	}

	/**
	 * Registers the device and, when a header comes back, stores the returned access code, master
	 * license type, device ID and server time. Returns false only when no header is returned, and
	 * then none of the registration data is changed.
	 */
	private boolean performDeviceRegistration() throws IOException {
		LicenseBundle licenses = data().registration().getLicenseBundle();

		// Packet layout: agent ID, database name, password, license count, then each license ID.
		// The count precedes the IDs so the receiver knows how many follow.
		IPacket outboundBuffer = new SendBuffer(1);
		outboundBuffer.addInt(agentId());
		outboundBuffer.addString(data().registration().getDatabase());
		outboundBuffer.addString(data().registration().getPassword());

		outboundBuffer.addInt(licenses.size());
		for (int licenseId : licenses) {
			outboundBuffer.addInt(licenseId);
		}

		// A null header ends registration before anything is read from the input.
		Header r = sendCommand(SyncCommand.DS_REGISTRATION_REQUEST, outboundBuffer);
		if (r == null) {
			return false;
		}
		
		// The three reply values are read from the input right after the header, in this fixed
		// order; reading them in another order would misparse the reply.
		int accessCode = Types.getInt(in());
		int masterLicenseType = Types.getInt(in());
		
		Date serverTime = Types.getDate(in());
		
		// The check code is reset before the new registration values are stored, and
		// performCheckCodeValidation later works from this reset state.
		CheckCode checkCode = data().registration().getCheckCode(data().getConfig().getOptionsManager());
		checkCode.reset();
		
		data().registration().setAccessCode(accessCode);
		data().registration().getLicenseBundle().setMasterLicenseType(masterLicenseType);
		// The device ID comes from the response header, not the payload. doExecution treats a
		// device ID of 0 as unregistered, so storing it here stops the next session from
		// registering again.
		data().registration().setDeviceId(r.getMobID());
		data().setServerTime(serverTime);
		// Listeners are notified only after every registration value has been stored.
		SynchronizationService.notifyInternalEvent(getContext(),
				SynchronizationService.InternalEventType.DeviceRegistered);
		
		return true;
	}
	
	/**
	 * Announces the client type and build number; doExecution calls it only right after a
	 * registration. When the version info reports supervisor mode, the supervisor attribute
	 * replaces the plain Android one. Returns whether any header came back, whatever its response
	 * ID.
	 */
	private boolean introduceAsAndroid() throws IOException {
		IPacket outboundBuffer = new SendBuffer(1);
		
		int deviceType = SyncCommand.SERVER_ATTRIBUTE_ANDROID.code();
		
		VersionInfo versionInfo = data().getConfig().getVersionInfo();
		if (versionInfo.isSupervisor()) {
			deviceType = SyncCommand.SERVER_ATTRIBUTE_ANDROID_SV.code();
		}
		
		outboundBuffer.addInt(deviceType);
		outboundBuffer.addInt(versionInfo.build());
		
		return null != sendCommand(SyncCommand.DS_ANDROID, outboundBuffer);
	}
	
	/**
	 * Two-step token exchange. DS_CHECKCODE_CHECK sends the agent ID and both current tokens and
	 * must get DS_RESPONSE_OK_WITH_ROWS followed by one int. That int is stored as the token, a
	 * new token is generated and sent with DS_CHECKCODE_SET, and the new token is stored only
	 * after a plain OK. A failed set leaves the token from the check step in place. A MAS version
	 * below 7080000 skips the exchange and counts as passed.
	 */
	private boolean performCheckCodeValidation() throws IOException {
		int masVersion = data().getMasVersion();
		if (masVersion < 7080000) {
			return true;
		}
		
		// The same buffer is reused for the second command after flush.
		Packet outboundBuffer = new Packet();
		
		CheckCode checkCode = data().registration().getCheckCode(data().getConfig().getOptionsManager());
		outboundBuffer.addInt(data().registration().getAgentId());
		outboundBuffer.addInt(checkCode.token1());
		outboundBuffer.addInt(checkCode.token2());
		
		Header header = sendCommand(SyncCommand.DS_CHECKCODE_CHECK, outboundBuffer);
		
		if ((header == null) || !SyncCommand.DS_RESPONSE_OK_WITH_ROWS.equals(header.getResponseId())) {
			return false;
		}
		
		// The expected token from the reply body, read right after the OK_WITH_ROWS header and
		// before any further command.
		int shouldBe = Types.getInt(in());
		checkCode.setToken(shouldBe);
		int token = checkCode.generateToken();
		
		outboundBuffer.flush();
		outboundBuffer.addInt(token);
		header = sendCommand(SyncCommand.DS_CHECKCODE_SET, outboundBuffer);
		
		if ((header == null) || !SyncCommand.DS_RESPONSE_OK.equals(header.getResponseId())) {
			return false;
		}
		
		// Stored only once the server accepted it, keeping the local token in step with what was
		// acknowledged.
		checkCode.setToken(token);
		
		return true;
	}

	/**
	 * Sends the rewrite request without checking the response header.
	 */
	private void requestFullSync() throws IOException {
		sendCommand(SyncCommand.DS_DATA_REWRITE_REQUEST);
	}
	
	/**
	 * Session order: store client versions; register if no device ID is stored; authenticate. For
	 * a device registered before this session, clean history and upload changes; for a device
	 * registered just now, announce the client type instead. Then request a full rewrite if
	 * flagged, and receive. Any step returning false ends the session with false. A new
	 * registration sets the full-sync flag, so that session requests a rewrite and uploads
	 * nothing.
	 */
	@Override
	protected boolean doExecution() throws IOException {
		updateClientVersions();
		
		boolean registrationJustPerformed = false;
		// A device ID of 0 means no registration has been stored yet.
		if (0 == deviceId()) {
			if (performDeviceRegistration()) {
				// The rewrite-request command code is used as the message code here, ahead of the
				// rewrite that the full-sync flag triggers below.
				Message(DEVICE_REGISTATION_COMPLETE, SyncCommand.DS_DATA_REWRITE_REQUEST.code(), false);
				data().setFullSync(true);
				registrationJustPerformed = true;
			} else {
				return false;
			}
		}

		if (!sessionAuthentication()) {
			return false;			
		}

		// History cleaning and uploading run only for a device that was already registered before
		// this session.
		if (!registrationJustPerformed) {
			HistoryCleaner.Params params = data().getConfig().getHistoryCleanerParams();
			if (params != null) {
				HistoryCleaner historyCleaner = new HistoryCleaner(getContext(), 
						data().serverTime(), agentId(), data().getServerVersion(), data().getConfig(), params);
				
				// Cleaning runs before Send, so rows it removes are not uploaded in this session.
				historyCleaner.removeOldData(db(), gpsDb(), syncDb());
			} else {
				Logger.warn("SYNC", "Couldn't start HistoryCleaner because missing params");
			}	

			if (data().getServerVersion() >= 178) {
				// For server version 178 and later, fact requests dated before now are deleted.
				// The date is inlined into the SQL after conversion by DateUtils.to.
				db().execSQL("DELETE FROM DS_Fact_Request WHERE Date < " + DateUtils.to(DateUtils.nowDate()));
			}			
			
			// Send returns false only when client sending fails; its other senders do not turn
			// their failures into a false result.
			if (!Send()) {
				return false;
			}
		}
		
		// Only a device registered in this session introduces itself. If that fails, the session
		// ends before any data is received.
		if ((registrationJustPerformed) && !introduceAsAndroid()) {
			return false;
		}
		
		// The flag is cleared right after the request, so the next session is incremental unless
		// something sets the flag again.
		if (data().isFullSync()) {
			requestFullSync();
			data().setFullSync(false);
		}
		boolean ok =  Receive();
		// For servers before 172, DS_MerObjAttributes is rebuilt after a successful receive. All
		// rows are deleted, then the distinct value, dictionary and object IDs for the attribute
		// ID given by the provider are copied in from DS_ObjectsAttributes. The attribute ID is
		// concatenated into the SQL as a number.
		if (ok && data().getServerVersion() < 172) {
			IAttributeIdsProvider attributeIdsProvider = data().getConfig().getAttributeIdsProvider();
			db().execSQL("DELETE FROM DS_MerObjAttributes");
			db().execSQL("INSERT INTO DS_MerObjAttributes " +
					"SELECT DISTINCT AttrValueId, DictId, Id FROM DS_ObjectsAttributes WHERE AttrID = " + attributeIdsProvider.getAttrMerAttribute());
		}
		return ok;
	}
	
	/**
	 * Uploads each kind of local change in a fixed order: one command per kind, or per record for
	 * clients, documents and files. Clients go first and are the only hard stop: when SendClients
	 * returns false, the parent session is closed and false is returned. SendClients rewrites
	 * client IDs in orders, route points and visits, so the senders after it see the
	 * server-assigned IDs.
	 */
	private boolean Send() throws IOException {
		SendOptions();
		
		// A failed check-code exchange closes the parent session but still returns true, so
		// doExecution goes on to its remaining steps.
		if (!performCheckCodeValidation()) {
			super.closeSession();
			return true;
		}
		
		// The server version is read once and passed to the version-dependent senders. Each guard
		// below is a minimum version for that kind of data.
		int version = data().getServerVersion();
		
		if (!SendClients()) {
			super.closeSession();
			return false;
		}
		
		SendRoutes();
		SendMerPointsVisits(version);
		SendDocuments(version);
		SendMessages(data().getServerVersion());
		SendMessageHistory();
		SendFacesAttributes();
		sendActionLog();		
		SendTracks();
		// isAllowFileSend gates every file-carrying sender in this method: document attachments,
		// event files and face images.
		if(data().isAllowFileSend()) {
			sendDocumentsAttachments(version);
		} else {
			Logger.info("SYNC", "Document attachments sending is disabled");
		}
		sendEvents(data().getServerVersion(), RECORDS_SENT);
		if(data().isAllowFileSend()) {
			sendEventsFiles(data().getServerVersion(), RECORDS_SENT);
		} else {
			Logger.info("SYNC", "Events files sending is disabled");
		}		
		sendSalesRulesUsed();
		sendScriptUsed();
		sendMobileUsers();
		sendMobileClientVersions();
		sendSchedules();
		// Matrix data and the route-by-matrix request go out only when the route client matrix is
		// in use, the same flag that makes the route writers merge in the temp route tables.
		if (data().isNeedRouteClientMatrix()) {
			sendClientServiceMatrix();
			sendRouteByMatrix();
		}
		if (version >= 173)
			SendSaleRulesDocuments(version);
        if (version >= 177 && data().isNeedSendSyncLogs()) {
            SendSyncSessions();
            SendSyncSessionsResults();
        }
		if(version >= 178) {			
			if (data().isAllowFileSend()) {
				sendFacesImages();
			} else {
				Logger.info("SYNC", "Face images sending is disabled");
			}
		}

		if(version >= 181){
			// Recognition data is handed to RecognitionSync, together with this process, the
			// database, the version and the sent-records template.
			new RecognitionSync(this, db(), version, RECORDS_SENT).sendData();
		}
		sendEmployeesReplacement();

		if(version >= 184) {
			sendPerfectStoreCalculatedValues();
		}

		return true;
	}

	/**
	 * Sends the rows returned by DbOperations.getUnsentPasswords, each as one string and two
	 * dates. With no rows, no command is sent.
	 */
	private void sendMobileUsers() throws IOException {
		Cursor c = null;
		
		try {
			DbOperation op = DbOperations.getUnsentPasswords();
			c = DbHelper.query(db(), op.sql(), op.parameters());
			
			if (!c.moveToFirst()) {
				return;
			}

			IPacket ob = new SendBuffer(c.getCount());
			do {
				ob.addString(c.getString(0));
				ob.addDate(c.getDouble(1));
				ob.addDate(c.getDouble(2));		
				
			} while (c.moveToNext());
			
			Header h = sendCommand(SyncCommand.DS_MOBILE_USERS_SEND, ob);
			if ((h == null) || !SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
				return;
			}
			
			// The sent message is posted before the state update; on a non-OK response neither
			// happens.
			MessageSend(String.format(RECORDS_SENT, c.getCount()),
			        h.getResponseId(), c.getCount(), ob.getSize());
			// Marks rows by state, not by the keys that were read: every DS_MobUsers row still in
			// state 4 becomes 5.
			DbHelper.execSQL(db(), "UPDATE DS_MobUsers SET fState = ? WHERE fState IN (?)", 
					5, 4);
		} finally {	
			if (c != null) {
				c.close();
			}
		}
	}
	
    /**
     * Sends the rows returned by DbOperations.getClientVersions, each as one string and two ints.
     * After an OK response, every DS_ClientFileVersions row in state 2 becomes 5.
     */
    private void sendMobileClientVersions() throws IOException {
        Cursor c = null;

        try {
            DbOperation op = DbOperations.getClientVersions();
            c = DbHelper.query(db(), op.sql(), op.parameters());

            if (!c.moveToFirst()) {
                return;
            }

            IPacket ob = new SendBuffer(c.getCount());
            do {
                ob.addString(c.getString(0));
                ob.addInt(c.getInt(1));
                ob.addInt(c.getInt(2));

            } while (c.moveToNext());

            Header h = sendCommand(SyncCommand.DS_MOBILE_CLIENT_VERSIONS, ob);
            if ((h == null) || !SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
                return;
            }

            MessageSend(String.format(RECORDS_SENT, c.getCount()),
                    h.getResponseId(), c.getCount(), ob.getSize());
            DbHelper.execSQL(db(), "UPDATE DS_ClientFileVersions SET fState=? WHERE fState=?",
                    5, 2);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

	/**
	 * Sends sales-rule usage rows in state 1. After an OK response, all rows in state 1 become 5
	 * and a sent message is posted.
	 */
	private void sendSalesRulesUsed() throws IOException {
		Cursor c = null;
		try {
			c = DbHelper.query(
					db(),
					"SELECT srID, MasterFID, fID, UseCount, ViewDate "
							+ "FROM DS_SalesRulesUsed " + "WHERE fState = ?",
					1);

			if (!c.moveToFirst()) {
				return ;
			}

			int size = c.getCount();
			IPacket ob = new SendBuffer(size);

			do {
				// Packet order is rule ID, fID, use count, view date and then MasterFID (column
				// 1), which differs from the SELECT order.
				ob.addInt(c.getInt(0));
				ob.addInt(c.getInt(2));
				ob.addInt(c.getInt(3));
				ob.addDate(c.getDouble(4));
				ob.addInt(c.getInt(1));
			} while (c.moveToNext());

			Header h = sendCommand(SyncCommand.DS_SALESRULESUSED_SEND, ob);
			if ((h == null)
					|| !SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
				return;
			}

			final String UPDATE_SALESRULESUSED_FOR_SENT = "UPDATE DS_SalesRulesUsed "
					+ "SET fState = ? WHERE fState = ?";

			DbHelper.execSQL(db(), UPDATE_SALESRULESUSED_FOR_SENT,
					5, 1);
			MessageSend(String.format(RECORDS_SENT, size),
		               h.getResponseId(), size, ob.getSize());
			
			
		} finally {
			if (c != null) {
				c.close();
			}

		}
	}

	/**
	 * Sends every action log row not in state 5 as a date, three ints and a comment. After an OK
	 * response, all rows not in state 5 are set to 5. No command is sent when there are no such
	 * rows.
	 */
	private void sendActionLog() throws IOException {
		Cursor c = DbHelper.query(
				db(),
				"SELECT LogDate, ActionTypeID, ActionID, ObjectID, Comment " +
				"FROM DS_ActionLog " +
				"WHERE State <> ?",				
				5);
		
        // The count is taken before moving the cursor and reused for the message after the update.
        int size = c.getCount();

		if (c.moveToFirst()) {
			IPacket ob = new SendBuffer(size);

			do {
				ob.addDate(c.getDouble(0));
				ob.addInt(c.getInt(1));
				ob.addInt(c.getInt(2));
				ob.addInt(c.getInt(3));
				ob.addString(c.getString(4));
			} while (c.moveToNext());

			Header h = sendCommand(SyncCommand.DS_LOG_SEND, ob);
			if ((h != null)	&& SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {

				final String UPDATE_LOG_FOR_SENT = 
						"UPDATE DS_ActionLog " +
						"SET State = ? " +
						"WHERE State <> ?";
				
				DbHelper.execSQL(db(),
						UPDATE_LOG_FOR_SENT,
						5,
						5);		
				MessageSend(String.format(RECORDS_SENT, size),
			               h.getResponseId(), size, ob.getSize());
			}
		}
		c.close();
	}

	/**
	 * Sends each document attachment not in state 5, 15 or 14 as its own command, with the file
	 * contents read from disk. A state-13 row is a removal: it goes out even with an empty file,
	 * and after OK the row and its file are deleted. Any other row is set to 5 after OK. Rows with
	 * an unreadable file (other than state 13), or refused by canSendFile, are reported and keep
	 * their state for the next session.
	 */
	@SuppressLint("DefaultLocale")
	private void sendDocumentsAttachments(int version) throws IOException {
		Cursor cursor = null;
		SQLiteStatement updateAttachmentsStatement = null;
		SQLiteStatement deleteDocAttachmentStatement = null;
		final String SELECT_DOC_ATTACHMENTS = "SELECT MasterFID, DocID, FileID, FileName, FileDate, State, AttrID";

		StringBuilder sqlBuilder = new StringBuilder(SELECT_DOC_ATTACHMENTS);
		// From server version 181, GUID is selected as column 7 and appended to each packet.
		if (version >= 181)
			sqlBuilder.append(
					", GUID");
		final String UPDATE_ATTACHMENT = 
				"UPDATE DS_DocAttachments " + "SET State = ? " + 
				"WHERE MasterFID = ? AND DocID = ? AND FileID = ? and AttrID = ?";
		
		final String DELETE_ATTACHMENT = "DELETE FROM DS_DocAttachments WHERE MasterFID = ? AND DocID = ? AND FileID = ? AND AttrID = ?";

		// States 5, 15 and 14 are excluded, so rows already marked 5 after an OK are not sent
		// again.
		sqlBuilder.append(" FROM DS_DocAttachments WHERE State NOT IN (?, ?, ?)");
		String selectDocAttachmentsQuery = sqlBuilder.toString();
		
		try {
			cursor = DbHelper.query(db(),
					selectDocAttachmentsQuery,
					5,
					15,
					14);
			
			if (cursor.moveToFirst()) {
				// Each statement is compiled once and reused for every row, with its bindings
				// cleared after each execution.
				updateAttachmentsStatement = db().compileStatement(UPDATE_ATTACHMENT);
				deleteDocAttachmentStatement = db().compileStatement(DELETE_ATTACHMENT);

				int itemsSent = 0;
				int totalSize = 0;
				do {
					String path = getFullPath(cursor.getString(3));
					// True for every state except 13. Below, true leads to marking the row as
					// sent, and false leads to deleting the row and its file.
					boolean needRemoveAttachment = cursor.getInt(5) != 13;
					StringBuilder errorLog = new StringBuilder();
					byte[] image = FileUtils.readFile(path, errorLog);

					// An empty array is treated as a missing file; errorLog holds the text passed
					// to LogicError.
					if (image.length == 0) {
						SynchronizationService.notifyInternalEvent(getContext(),
								SynchronizationService.InternalEventType.FileNotFound, path);
						Logger.warn("SYNC", "File does not exist. Path %s", path);
						LogicError(errorLog.toString(), SyncCommand.DS_DOCATTACHMENTS_SEND.code(), -1, -1, false);
						if (!needRemoveAttachment) {
							Logger.info("SYNC", "...but we've to notify server about file deletion.");
							// A state-13 row still goes out, with an empty blob, so the server is
							// told about the removal.
							image = new byte[0];
						} else {
							continue;
						}
					}
	                
					int masterId = cursor.getInt(0);
					int docId = cursor.getInt(1);
					int fileId = cursor.getInt(2);
					int attrID = cursor.getInt(6);
					
					// Rows refused by canSendFile are skipped without a state change, so they are
					// offered again next session.
					if (!data().canSendFile(image.length)) {
						Logger.info("SYNC", "File sending is disabled for such file size. Path %s", path);					
						LogicError(String.format("File sending is disabled: %s", path), SyncCommand.DS_DOCATTACHMENTS_SEND.code(), -1, -1, false);
						continue;
					}				
					
					// The sent name joins the keys and the current milliseconds. For example,
					// master 10, document 20 and file 3 at 123456 ms give 10_20_3_123456.jpg.
					String fileName = String.format("%d_%d_%d_%d.jpg", masterId, docId, fileId, System.currentTimeMillis());
		
					IPacket ob = new SendBuffer(1);	
					ob.addInt(masterId);
					ob.addInt(docId);
					ob.addInt(fileId);				
					ob.addString(fileName);
					ob.addBlob(image); // empty for a delete operation
					ob.addBoolean(needRemoveAttachment);

					ob.addDate(cursor.getDouble(4)); // file attachment date
					ob.addInt(attrID);
					if(version >= 181)
						ob.addString(cursor.getString(7) != null ? cursor.getString(7) : "");
									
					// totalSize counts every packet attempted, including rejected ones, and is
					// reported only when at least one item succeeded.
					totalSize += ob.getSize();

					Header h = sendCommand(SyncCommand.DS_DOCATTACHMENTS_SEND, ob);
					if ((h != null)	&& SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
						if (needRemoveAttachment) {
							updateAttachmentsStatement.bindLong(1, 5L);
							updateAttachmentsStatement.bindLong(2, masterId);
							updateAttachmentsStatement.bindLong(3, docId);
							updateAttachmentsStatement.bindLong(4, fileId);
							updateAttachmentsStatement.bindLong(5, attrID);
							updateAttachmentsStatement.execute();
							updateAttachmentsStatement.clearBindings();
						} else {
							deleteDocAttachmentStatement.bindLong(1, masterId);
							deleteDocAttachmentStatement.bindLong(2, docId);
							deleteDocAttachmentStatement.bindLong(3, fileId);
							deleteDocAttachmentStatement.bindLong(4, attrID);
							deleteDocAttachmentStatement.execute();
							deleteDocAttachmentStatement.clearBindings();

							Logger.info("SYNC", "Delete file associated with: masterFID=%d docID=%d fileID=%d attrID= %d",
										masterId, docId, fileId, attrID);
							// The file is removed only after the server acknowledged the removal
							// and the row was deleted.
							FileUtils.deleteFileIfExists(path);
						}
						itemsSent++;
					} else {
						// A rejected item leaves its row unchanged, and the loop moves on to the
						// next attachment.
						LogicError("Error sending doc-attachment", SyncCommand.DS_DOCATTACHMENTS_SEND.code(), -1, -1, false);
						Logger.error("SYNC", "Error sending DS_DOCATTACHMENTS_SEND command");
					}

				} while(cursor.moveToNext());
				
				if (itemsSent > 0) {
					MessageSend(String.format(RECORDS_SENT, itemsSent),
				               SyncCommand.DS_RESPONSE_OK.code(), itemsSent, totalSize);
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
			if (updateAttachmentsStatement != null)
				updateAttachmentsStatement.close();
			if (deleteDocAttachmentStatement != null)
				deleteDocAttachmentStatement.close();
		}
	}
	
	
	/**
	 * Sends GPS points whose State has this database's bit set, all in one packet, then clears
	 * only that bit. For database ID 3 the bit is 1 << 2 = 4: a point with State 6 is selected,
	 * and after OK it becomes 2, still pending for database ID 2.
	 */
	private void SendTracks() throws IOException {
		int bit = (1 << (data().getConfig().getDatabaseId() - 1));		
		Cursor c = null;

		try {
			c = DbHelper.query(
					gpsDb(),
					" SELECT pDate, pLat, pLon, speed * 3.6, PrevTime/1000, PrevDistance, MerPointType, ActiveFlag " +
					" FROM DS_MerPointsGPS " +
					" WHERE (State & ?) <> 0 "
					, bit);
			
			int size = c.getCount();
			
			if (size > 0) {
				IPacket ob = new SendBuffer(size);

				// The cursor starts before the first row, so moveToNext alone visits every row.
				while (c.moveToNext()) {							
					// pDate is converted with DateUtils.from before packing, unlike most senders
					// here, which pass the raw double to addDate.
					ob.addDate(DateUtils.from(c.getDouble(0)));
					ob.addDouble(c.getDouble(1));
					ob.addDouble(c.getDouble(2));
					ob.addDouble(c.getDouble(3));
					ob.addInt(c.getInt(4));
					// PrevDistance is read as a double and cast to int, truncating toward zero;
					// for example, 12.9 becomes 12.
					ob.addInt((int)c.getDouble(5));
					ob.addInt(c.getInt(6));
					ob.addInt(c.getInt(7));
				} 
				
				Header h = sendCommand(SyncCommand.TRACKS, ob);
				if ((h != null)	&& SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {

					final String SQL_UPDATE_GPS = 
							"UPDATE DS_MerPointsGPS " +
							"SET State = (State & ~?) " +
							"WHERE (State & ?) <> 0";
					
					DbHelper.execSQL(gpsDb(),
							SQL_UPDATE_GPS,
							bit,
							bit);		
					
					MessageSend(String.format(RECORDS_SENT, size),
				               h.getResponseId(), size, ob.getSize());
				}
			}

		} finally {	
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Sends this agent's visits in vState 7 or 22 in one packet. VisitInPoint is added when the
	 * current server version is 179 or later, and Exid when the passed version is 181 or later.
	 * After an OK response, the same selection moves to vState 5.
	 */
	private void SendMerPointsVisits(int version) throws IOException {
		Cursor c = null;
			
		StringBuilder strBldr = new StringBuilder("SELECT fid, vdate, layout, facing, dopfield1, dopfield2, masterfid, "
		+" datebegin, dateend, accept, comment, state, VisitInPoint");
		if(version>=181)
			strBldr.append(", Exid");
		strBldr.append(" FROM DS_merPointsVisits "
			+ "  WHERE vState IN (?,?) and MasterFid = ?");
		
		String sql = strBldr.toString();
				
		c = DbHelper.query(db(),
				sql,
				7,
				22,
				agentId());
				
		int size = c.getCount();
				
		if (size >0){
			IPacket ob = new SendBuffer(size);
			if (c.moveToFirst()) {
				do {
					ob.addInt(c.getInt(0));
					ob.addDate(c.getDouble(1));
					ob.addInt(c.getInt(2));
					ob.addInt(c.getInt(3));
					ob.addInt(c.getInt(4));
					ob.addInt(c.getInt(5));
					ob.addInt(c.getInt(6));
					ob.addDate(c.getDouble(7));
					ob.addDate(c.getDouble(8));
					ob.addString(c.getString(9));
					ob.addString(c.getString(10));
					ob.addInt(c.getInt(11));
					// This check reads the server version again instead of using the argument; in
					// Send, both come from data().getServerVersion().
					if(data().getServerVersion() >= 179)
						ob.addInt(c.getInt(12)); // VisitInPoint
					if(version >= 181) {
						String visitExId = c.getString(13);
						// A null Exid is sent as an empty string.
						if (visitExId == null)
							visitExId = "";
						ob.addString(visitExId); // ExID
					}
				} while (c.moveToNext());
			}
	
			Header h = sendCommand(SyncCommand.DS_SEND_MERPOINTS_VISITS, ob);
	
			if (h != null
					&& SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
	
	            // This update is restricted to MasterFid, so only the visits of this agent in states
	            // 7 or 22 are marked as sent.
	            final String UPDATE_MERPOINTS_VISIT = 
						"UPDATE DS_merPointsVisits "
						+ "SET vState = ? " 
						+ "WHERE vState IN (?,?) and MasterFid = ?";
							
				DbHelper.execSQL(db(),
						UPDATE_MERPOINTS_VISIT,
						5,
						7,
						22,
						agentId());			
	            MessageSend(String.format(RECORDS_SENT, size),
			               h.getResponseId(), size, ob.getSize());
				
			}
		}
		c.close();
	}

	/**
	 * Sends each of this agent's orders with a positive fID2 in state 7, 13, 22 or 19 as its own
	 * command. Documents the checker refuses, including when no checker is configured, are skipped
	 * with a warning and keep their state. The summary reports the sent and total counts with -1
	 * as the byte size, because bytes are not summed here.
	 */
	private void SendDocuments(int version) throws IOException {
		final int MasterId = agentId();
		Cursor c = DbHelper.query(
				db(),
				"SELECT orID, fState, ordType FROM DS_ORDERS " +
				"WHERE fID2 > 0 AND fState IN (?, ?, ?, ?) AND MasterFID = ?",
				7,
				13,
				22,
				19,
				MasterId);
        int size = c.getCount();
        int itemsSent = 0;

		if (size > 0) {
			Logger.info("SYNC", "Going to send %d documents...", size);
			while (c.moveToNext()) {
				// Column 0 is the order ID; the state and order type are passed along so
				// sendDocument can choose the new state.
				if (canSendDocument(c.getInt(0), MasterId)) {
					if (sendDocument(c.getInt(0), c.getInt(1), c.getInt(2), version)) {
						itemsSent++;
					}
				} else {
					Logger.warn("SYNC",
							"Document with %s, is missing because it is currently being edited",
							String.format("Id %d MasterId %d",c.getInt(0), MasterId));
				}
			}
			
			Logger.info("SYNC",
					"Document sending completed. Successfully was sent %d/%d",
					itemsSent, size);
			MessageSend(String.format(DOCUMENTS_SENT, itemsSent, c.getCount()),
	               SyncCommand.DS_RESPONSE_OK.code(), itemsSent, -1);
		}
		
		c.close();
	}

	/**
	 * Returns false when no checker is configured, so without a checker no document is sent.
	 */
	private boolean canSendDocument(int documentId, int masterId) {		
		IDocumentAvailableChecker checker = data().getConfig().getDocAvailableChecker();
		return (checker != null) ? checker.canSendDocument(documentId, masterId) : false;
	}
	
	/**
	 * Appends one order's header fields in packet order, which differs from the SELECT column
	 * order. It is called only for orders that SendDocuments has just selected for this agent.
	 * Between orBillNumber and StoreID it inserts the total Amount of the order's items.
	 */
	private void WriteDocumentHeader(int orId, IPacket ob) {
		
		Cursor cursor = DbHelper.query(db(),
				"SELECT "
					+ " orNumber, fID1, fID2, ptID, orDate, orShippingDate, orComment, orSum, orSumRoubles,"
					+ " fState, OrdType, MasterOrderID, fjpID, orBillNumber, "
					+ " StoreID, MasterFID, MasterDocMasterfID, orShippingDateEnd, "
					+ " SessionPos, SessionLen, SessionId, ServiceId, "
					+ " MasterFID, "
					+ " plID FROM DS_ORDERS WHERE orID = ? and MasterFID = ?",
				orId,
				agentId());
		
		cursor.moveToFirst();
		int clientId = cursor.getInt(2);
		
		// write header information
		ob.addInt(orId);
		ob.addString(cursor.getString(0));
		ob.addInt(cursor.getInt(1));
		ob.addInt(clientId);
		
		int ordType = cursor.getInt(10);
		// For order types 81 and 72 the value 1 is sent in place of ptID.
		ob.addInt((ordType == 81) || (ordType == 72) ? 1 : cursor.getInt(3));
		
		int clientState = cursor.getInt(9);
		// State 22 is reported as 7; every other state goes out unchanged.
		clientState = (clientState == 22) ? 7 : clientState;
		ob.addDate(cursor.getDouble(4));
		ob.addDate(cursor.getDouble(5));
		ob.addDouble(cursor.getDouble(7));
		ob.addDouble(cursor.getDouble(8));
		ob.addInt(ordType);
		ob.addString(cursor.getString(6));
		ob.addInt(cursor.getInt(11));
		ob.addInt(cursor.getInt(12));
		ob.addInt(clientState);
		ob.addString(cursor.getString(13));
		
		Cursor c = DbHelper.query(db(), 
				"SELECT SUM(Amount) FROM DS_Orders_Items WHERE orID = ? AND masterFid = ?", 
				orId, agentId());
		// summ stays 0 when the aggregate query returns no row.
		double summ = 0;
		if (c.moveToFirst()) {
			summ = c.getDouble(0);
		}
		c.close();
		ob.addDouble(summ);
		
		// Column 15 (MasterFID) is skipped here. Column 22 is the same MasterFID selected a second
		// time, and it is sent near the end.
		ob.addInt(cursor.getInt(14));			
		ob.addInt(cursor.getInt(16));
		ob.addDate(cursor.getDouble(17));
		ob.addInt(cursor.getInt(18));
		ob.addInt(cursor.getInt(19));
		ob.addString(cursor.getString(20));
		ob.addInt(cursor.getInt(21));
		ob.addInt(cursor.getInt(22));
		ob.addInt(cursor.getInt(23));		
		
		cursor.close();
	}
	
	/**
	 * Writes the item count and then, for each item ordered by the item GUID: order ID, item ID,
	 * amounts, plID, a derived unit price, Cost, unit ID, recommended amount, CostSum and
	 * SumRoubles. The join with DS_ITEMS drops order items that have no matching item row.
	 */
	private void WriteDocumentItems(int orId, IPacket ob) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append(" DS_ORDERS_ITEMS.iid, Amount, OrderedAmount, ReservedAmount,  plID, Cost, SumRoubles, ");
		sb.append(" iUnitID, AmountRecommended, CostRoubles, CostSum");
		sb.append(" FROM DS_ORDERS_ITEMS ");
		sb.append(" INNER JOIN DS_ITEMS ON DS_ORDERS_ITEMS.iid = DS_ITEMS.iid");
		sb.append(" WHERE orID = ? and MasterFID = ? ORDER BY DS_Orders_Items.GUID ");
		String sql = sb.toString();
		
		Cursor cursor = DbHelper.query(db(), 
				sql, 
				orId,
				agentId());
		
		// The count comes first so the receiver knows how many records follow. Every section
		// writer called by sendDocument follows this count-then-rows layout.
		ob.addInt(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				double amount, sum;
				amount = cursor.getDouble(1);
				sum = cursor.getDouble(6);
				
				ob.addInt(orId);
				ob.addInt(cursor.getInt(0));
				ob.addDouble(amount);
				ob.addDouble(cursor.getDouble(2));
				ob.addDouble(cursor.getDouble(3));
				ob.addInt(cursor.getInt(4));
				// The unit price is derived from the sum; for example, SumRoubles 150.0 over
				// Amount 3.0 sends 50.0.
				ob.addDouble(sum / amount);
				ob.addDouble(cursor.getDouble(5));
				ob.addInt(cursor.getInt(7));
				ob.addDouble(cursor.getDouble(8));
				ob.addDouble(cursor.getDouble(10));
				ob.addDouble(sum);
				
			} while (cursor.moveToNext());
		}
		
		cursor.close();
	}
	
	// (OrID, AttrID, AttrValueID, AttrText, DefaultValue)
	private void WriteDocumentAttributes(int orId, IPacket ob) {
		
		// Each attribute goes out as the order ID followed by the four selected columns.
		String sql = "SELECT AttrID, AttrValueID, AttrText, DefaultValue FROM DS_DocsAttributes WHERE DocID = ? AND MasterFID = ?";
		Cursor cursor = DbHelper.query(db(),sql,orId, agentId());
		
		ob.addInt(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				ob.addInt(orId);
				ob.addInt(cursor.getInt(0));
				ob.addInt(cursor.getInt(1));
				ob.addString(cursor.getString(2));
				ob.addInt(cursor.getInt(3));
				
			} while (cursor.moveToNext());
		}

		cursor.close();
	}
	
	private void WriteDocumentItemsDetails(int orId, IPacket ob) {
		// Each detail row goes out as the order ID followed by its seven columns: four ints or
		// doubles in column order, then the comment.
		String sql = "SELECT iID, Type, PartID, Amount, CostPrice, Cost, Comment FROM DS_Orders_Items_Details WHERE orID = ? AND MasterFID = ?";
		Cursor cursor = DbHelper.query(db(), 
				sql, 
				orId, 
				agentId());
		
		ob.addInt(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				ob.addInt(orId);
				ob.addInt(cursor.getInt(0));
				ob.addInt(cursor.getInt(1));
				ob.addInt(cursor.getInt(2));
				ob.addDouble(cursor.getDouble(3));
				ob.addDouble(cursor.getDouble(4));
				ob.addDouble(cursor.getDouble(5));
				ob.addString(cursor.getString(6));
				
			} while(cursor.moveToNext());
		}
		
		cursor.close();
	}
	
	private void WriteDocumentObjectsAttributes(int orId, IPacket ob) {
		// Each row is prefixed with the order ID, and a constant 1 is written between DefaultValue
		// and DopField.
		String sql = "SELECT dictID, id, attrID, attrValueID, AttrText, DefaultValue, DopField FROM DS_Orders_Objects_Attributes WHERE orID = ? AND MasterFID = ?";
		Cursor cursor = DbHelper.query(db(), 
				sql,
				orId,
				agentId());
		
		ob.addInt(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				ob.addInt(orId);
				ob.addInt(cursor.getInt(0));
				ob.addInt(cursor.getInt(1));
				ob.addInt(cursor.getInt(2));
				ob.addInt(cursor.getInt(3));
				ob.addString(cursor.getString(4));
				ob.addInt(cursor.getInt(5));
				ob.addInt(1);
				ob.addInt(cursor.getInt(6));
				
			} while (cursor.moveToNext());
		}
		
		cursor.close();
	}
	
	/**
	 * Called for server version 184 or later. A constant 1 is written before Probability in each
	 * row.
	 */
	private void WriteDocRealogrammPrices(int orId, IPacket ob) {
		String sql = "SELECT OwnerDistId, MasterFid, DocId, FotoOwnerDistId, FotoGuid, PosX, PosY, "
				+ "Height, Width, Price, FacePosX, FacePosY, Probability FROM DS_DocRealogrammPrices WHERE DocId = ? AND MasterFid = ?";
		Cursor cursor = DbHelper.query(db(), 
				sql, 
				orId, 
				agentId());
		
		ob.addInt(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				ob.addInt(cursor.getInt(0));
				ob.addInt(cursor.getInt(1));
				ob.addInt(cursor.getInt(2));
				ob.addInt(cursor.getInt(3));
				ob.addString(cursor.getString(4));
				ob.addInt(cursor.getInt(5));
				ob.addInt(cursor.getInt(6));
				ob.addInt(cursor.getInt(7));
				ob.addInt(cursor.getInt(8));
				ob.addDouble(cursor.getDouble(9));
				ob.addInt(cursor.getInt(10));
				ob.addInt(cursor.getInt(11));
				ob.addInt(1);
				ob.addDouble(cursor.getDouble(12));				
			} while (cursor.moveToNext());
		}
		
		cursor.close();
	}
	
	/**
	 * Builds one packet from the header and its dependent sections, gated by version, and sends
	 * it. Only an OK response changes state: the order becomes 14 if it was 13; 21 if it was 19
	 * with trim-orders mode on and order type 0 or 14; and 5 otherwise. The same new state goes to
	 * realogram and planogram rows (181 and later) and to realogram price rows (184 and later).
	 * Returns false, leaving everything untouched, on no header or any other response.
	 */
	private boolean sendDocument(int orId, int fState, int ordType, int version) throws IOException {
		SendBuffer ob = new SendBuffer(1);
		
		Logger.info("SYNC", "Sending document %d (Master fid %d)...", orId, agentId());		

		// Section order is fixed and must match what the server reads for this version.
		WriteDocumentHeader(orId, ob);
		WriteDocumentItems(orId, ob);
		WriteDocumentAttributes(orId, ob);
		WriteDocumentItemsDetails(orId, ob);		
	
		WriteDocumentObjectsAttributes(orId, ob);
		if(version >= 181) {
			WriteDocumentObjectsAttributesHistory(orId, ob);
			WriteDocRealogramm(orId, ob, version);
			WriteDocPlanogrammCompliance(orId, ob);
		}
		if (version >= 184) {
			WriteDocRealogrammPrices(orId, ob);
		}

		Logger.info("SYNC", "Check response");
		Header h = sendCommand(SyncCommand.DS_ORDER_SEND, ob);
		if (h == null)
			return false;

		int resultClientState = h.getResponseId();
		if (!SyncCommand.DS_RESPONSE_OK.equals(resultClientState)) {
			Logger.warn("SYNC", "Error (%d) occured during document sent. Status didn't change.", resultClientState);
			return false;
		}

		Logger.info("SYNC", "Updating status...");
		// Example: state 19 in trim mode with order type 14 becomes 21, while the same state with
		// type 3 becomes 5.
		int updatedState = 5;
		if (fState == 13) {
			updatedState = 14;
		} else if ( data().getConfig().isUsingTrimOrdersMode() &&
				fState == 19) {
			if(ordType == 0 || ordType == 14) {
				updatedState = 21;
			}
		}

		DbHelper.execSQL(db(), 
				"UPDATE DS_ORDERS SET fState = ? WHERE orID = ? and MasterFID = ?",
				updatedState, orId, agentId());
		
		if(version >= 181) {
			DbHelper.execSQL(db(), 
					"UPDATE DS_DocRealogramm SET State = ? WHERE DocID = ? AND MasterFID = ? ",
					new Object[] {updatedState, orId, agentId()}, db());
			
			DbHelper.execSQL(db(), 
					"UPDATE DS_DocPlanogrammCompliance SET State = ? WHERE DocID = ? AND MasterFID = ? ",
					new Object[] {updatedState, orId, agentId()}, db());
		}

		if(version >= 184){
			DbHelper.execSQL(db(),
					"UPDATE DS_DocRealogrammPrices SET State = ? WHERE DocID = ? AND MasterFID = ? ",
					new Object[] {updatedState, orId, agentId()}, db());
		}
		
		Logger.info("SYNC", "Document sent successfully.");
		return true;
	}

	/**
	 * Sends four ints (1, 1, 2 and the agent ID) without checking the response.
	 */
	private void SendOptions() throws IOException {
		IPacket ob = new SendBuffer(2);

		ob.addInt(1);
		ob.addInt(1);
		ob.addInt(2);
		ob.addInt(agentId());

		sendCommand(SyncCommand.DS_OPTIONS_SEND, ob);
	}
	
	/**
	 * Sends sales-rule document links in state 4 or 8 as one counted packet. After OK, state 4
	 * becomes 5 and state 8 becomes 14. Returns true without a command when there are no rows, and
	 * false on no header or a non-OK response.
	 */
	private boolean SendSaleRulesDocuments(int version) throws IOException {
		int minorVersion = data().getConfig().getAttributeIdsProvider().getServerMinorVersion();
		
        int cnt;
		IPacket ob = new SendBuffer();
		
		String sql = "SELECT RuleId, MasterFid, OrId, State FROM DS_SalesRulesDocuments WHERE State in (?, ?)";
		Object[] params = {4, 8};
		Cursor c = DbHelper.query(db(), sql, params);
		try {
			cnt = c.getCount();
			if(cnt <= 0)
				return true;
			ob.addInt(cnt);
			
			if (c.moveToFirst()) {
	            do {
	                ob.addInt(c.getInt(0));
	                ob.addInt(c.getInt(1));
	                ob.addInt(c.getInt(2));
	                // The per-row flag is written for server 173 with minor version at least 3,
	                // and for 175 and later; 174, and 173 below minor 3, get no flag. State 4 is
	                // sent as 1 and state 8 as 0.
	                if ((version == 173 && minorVersion >= 3) || version >= 175) {
	                	int state = c.getInt(3);
		                ob.addInt(state == 4 ? 1 : 0);
	                }
	            } while(c.moveToNext()); 
	        }
		} finally {
			c.close();
		}
        
        Header h = sendCommand(SyncCommand.DS_SALES_RULES_DOCUMENT, ob);
        if (h == null || !SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
			return false;
		}
        
        // One statement serves both transitions, run with different parameters: first 4 to 5, then
        // 8 to 14.
        String sqlData = "UPDATE DS_SalesRulesDocuments SET State = ? WHERE State = ?";
        Object[] params1 = {5, 4};
        DbHelper.execSQL(db(), sqlData, params1);
        
        Object[] params2 = {14, 8};
        DbHelper.execSQL(db(), sqlData, params2);
        
		return true;
	}

    /**
     * Sends this database's sync sessions in RecordState 4 from the separate sync database: a
     * count, then for each session the GUID, a type code, the channel type and the start date.
     * After OK, every RecordState 4 row becomes 5, for all database indexes, because the update
     * has no index filter.
     */
    private boolean SendSyncSessions() throws IOException {
        IPacket ob = new SendBuffer();
        int dbIndex = data().getConfig().getDatabaseId();
		String sql = "select GUID, SyncType, isFull, ChannelType, StartDate from DS_SyncSession where DatabaseIndex = ? AND RecordState = ?";
        Object[] params = {dbIndex, 4};
        Cursor c = DbHelper.query(syncDb(), sql, params);

        try {
            int cnt = c.getCount();
            if(cnt <= 0)
                return true;
            ob.addInt(cnt);

            if (c.moveToFirst()) {
                do {
                    ob.addString(c.getString(0));   // GUID
                    int type = c.getInt(1);
                    int isFull = c.getInt(2);
                    if(type == 1) { // standart
                        ob.addInt(isFull == 1? 0 : 1);  // 0 - full, 1 - inc
                    } else { // CDC
                        ob.addInt(2); //cdcType
                    }
                    ob.addInt(c.getInt(3));  //ChannelType
                    ob.addDate(c.getDouble(4));  // StartDate
                } while(c.moveToNext());
            }
        } finally {
            c.close();
        }

        Header h = sendCommand(SyncCommand.DS_SYNS_SESSIONS, ob);
        if (h == null || !SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
            return false;
        }

        final String TEMPLATE = "UPDATE DS_SyncSession SET RecordState = ? WHERE RecordState = ?";
        DbHelper.execSQL(syncDb(), TEMPLATE, 5, 4);
        return true;
    }

    /**
     * Sends sync results in RecordState 4, each with its session's GUID. The LEFT JOIN keeps
     * results that have no matching session, and their GUID column is null. After OK, every
     * RecordState 4 result becomes 5.
     */
    private boolean SendSyncSessionsResults() throws IOException {
        IPacket ob = new SendBuffer();
        String sql =  "SELECT DS_SyncSession.GUID, DS_SyncResults.DateStart, DS_SyncResults.DateEnd, " +
                "DS_SyncResults.SyncResult, DS_SyncResults.InBytes, DS_SyncResults.OutBytes " +
                " FROM DS_SyncResults " +
                " LEFT JOIN DS_SyncSession ON DS_SyncResults.sid = DS_SyncSession.id " +
                " WHERE DS_SyncResults.RecordState = ?";
        Object[] params = {4};
        Cursor c = DbHelper.query(syncDb(), sql, params);

        try {
            int cnt = c.getCount();
            if(cnt <= 0)
                return true;
            ob.addInt(cnt);

            if (c.moveToFirst()) {
                do {
                    ob.addString(c.getString(0));   // GUID
                    ob.addDate(c.getDouble(1));  // StartDate
                    ob.addDate(c.getDouble(2));  // EndDate
                    ob.addInt(c.getInt(3));  // SyncResult
                    ob.addInt(c.getInt(4));   // InBytes
                    ob.addInt(c.getInt(5));   // OutBytes
                } while(c.moveToNext());
            }
        } finally {
            c.close();
        }

        Header h = sendCommand(SyncCommand.DS_SYNS_SESSIONS_RESULTS, ob);
        if (h == null || !SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
            return false;
        }

        final String TEMPLATE = "UPDATE DS_SyncResults SET RecordState = ? WHERE RecordState = ?";
        DbHelper.execSQL(syncDb(), TEMPLATE, 5, 4);
        return true;
    }

	/**
	 * Writes the count and each route header in state 7, 22 or 4, and returns their route IDs for
	 * the dependent sections. When the route client matrix is in use, temp_DS_RouteHeaders rows
	 * are merged in by UNION, which also drops exact duplicate rows. A constant 1 follows each
	 * header.
	 */
	private List<Integer> WriteRouteHeaders(IPacket ob) {
		
		List<Integer> routes = new ArrayList<Integer>();
		
		StringBuilder sb = new StringBuilder();
		sb.append(" SELECT route.RouteID, route.Name, route.Comment, route.ExID, route.RouteNumber, route.Type, route.RouteDate ");
		if(data().isNeedRouteClientMatrix())
			sb.append(" FROM (SELECT * FROM DS_RouteHeaders UNION SELECT * FROM temp_DS_RouteHeaders) as route ");
		else
			sb.append(" FROM DS_RouteHeaders as route ");
		sb.append(" WHERE route.State IN (?, ?, ?) ");
		String sql = sb.toString();
		
		Cursor c = DbHelper.query(db(), sql,
				7, 
				22, 
				4);
		ob.addInt(c.getCount());
		
		while (c.moveToNext()) {
			int id = c.getInt(0);
			ob.addInt(id);
			routes.add(id);
			ob.addString(c.getString(1));
			ob.addString(c.getString(2));
			ob.addString(c.getString(3));
			ob.addString(c.getString(4));
			ob.addInt(c.getInt(5));
			ob.addDate(c.getDouble(6));
			ob.addInt(1);
		}
		
		c.close();
		
		return routes;
	}

	/**
	 * Writes the attributes of the given routes. The WHERE clause is an OR chain built from the
	 * list; for example, routes 4 and 9 give DS_RouteAttributes.RouteID = 4 OR
	 * DS_RouteAttributes.RouteID = 9. A null or empty list writes a zero count and runs no query,
	 * since the WHERE clause would be empty. Returns the row count, which SendRoutes adds to its
	 * total.
	 */
	private int WriteRouteAttributes(IPacket ob, List<Integer> routes) {
		if ((routes == null) || routes.isEmpty()) {
			ob.addInt(0);
			return 0;
		}
		StringBuilder sb = new StringBuilder();
		for (Integer routeid : routes) {
			if (sb.length() > 0) {
				sb.append(" OR ");
			}
			sb.append("DS_RouteAttributes.RouteID = ");
			sb.append(routeid);
		}
		final String SQL = "SELECT DS_RouteAttributes.RouteID, "
				+ " DS_RouteAttributes.AttrID, "
				+ " DS_RouteAttributes.RecordID, "
				+ " DS_RouteAttributes.AttrValueID, "
				+ " DS_RouteAttributes.AttrText" + " FROM DS_RouteAttributes"
				+ " WHERE " + sb.toString();
		Cursor c = DbHelper.query(db(), SQL);
		// The count is written before the routes.contains filter. The WHERE clause already limits
		// rows to listed IDs, so every row passes and the count matches the rows written.
		int count = c.getCount();
		ob.addInt(count);
		while (c.moveToNext()) {
			Integer routeid = c.getInt(0);
			if (routes.contains(routeid)) {
				ob.addInt(routeid);
				ob.addInt(c.getInt(1));
				ob.addInt(c.getInt(2));
				ob.addInt(c.getInt(3));
				ob.addString(c.getString(4));
				ob.addInt(1);
			}
		}
		c.close();
		return count;
	}

	/**
	 * Same pattern for route objects. When the matrix is in use, it reads the UNION with
	 * temp_DS_RouteObjects.
	 */
	private int WriteRouteObjects(IPacket ob, List<Integer> routes) {
		if ((routes == null) || routes.isEmpty()) {
			ob.addInt(0);
			return 0;
		}
		String tableObjects = "DS_RouteObjects";
		if(data().isNeedRouteClientMatrix()) {
			tableObjects = "(SELECT * FROM DS_RouteObjects UNION SELECT * FROM temp_DS_RouteObjects)";
		}
		StringBuilder sb = new StringBuilder();
		for (Integer routeid : routes) {
			if (sb.length() > 0) {
				sb.append(" OR ");
			}
			sb.append("objects.RouteID = ");
			sb.append(routeid);
		}
		final String SQL = 
				"SELECT objects.RouteID, " +
				" objects.DictID, " +
				" objects.Id" +
				" FROM " + tableObjects + " as objects" + 
				" WHERE " + sb.toString();
		Cursor c = DbHelper.query(db(), SQL);
		int count = c.getCount();
		ob.addInt(count);
		while (c.moveToNext()) {
			Integer routeid = c.getInt(0);
			if (routes.contains(routeid)) {
				ob.addInt(routeid);
				ob.addInt(c.getInt(1));
				ob.addInt(c.getInt(2));
				ob.addInt(1);
			}
		}
		c.close();
		return count;
	}

	/**
	 * Points are filtered by state 7, 22, 4 or 8 and by route. When the matrix is in use,
	 * temp_DS_RoutePoints is merged in.
	 */
	private int WriteRoutePoints(IPacket ob, List<Integer> routes) {
		if ((routes == null) || routes.isEmpty()) {
			ob.addInt(0);
			return 0;
		}
		String tablePoints = "DS_RoutePoints"; 
		if(data().isNeedRouteClientMatrix()) {
			tablePoints = "(SELECT * FROM DS_RoutePoints UNION SELECT * FROM temp_DS_RoutePoints)";
		}
		StringBuilder sb = new StringBuilder();
		for (Integer routeid : routes) {
			if (sb.length() > 0) {
				sb.append(" OR ");
			}
			sb.append("points.RouteID = ");
			sb.append(routeid);
		}
		final String SQL = 
				"SELECT points.RouteID, " +
				" points.PointId, " +
				" points.Fid, " +
				" points.Start, " +
				" points.Duration, " +
				" points.Type, " +
				" points.ServiceId, " +
				" points.PDA, " +
				" points.State " +
				" FROM " + tablePoints + " as points " +
				" WHERE points.State IN (?, ?, ?, ?) AND ( " + sb.toString() + ")";
		Cursor c = DbHelper.query(db(), SQL, 
				7,
				22,
				4,
				8);
		int count = c.getCount();
		ob.addInt(count);
		while (c.moveToNext()) {
			Integer routeid = c.getInt(0);
			if (routes.contains(routeid)) {
				ob.addInt(routeid);
				ob.addInt(c.getInt(1));
				ob.addInt(c.getInt(2));
				ob.addInt(c.getInt(3));
				ob.addInt(c.getInt(4));
				ob.addInt(c.getInt(5));
				ob.addInt(c.getInt(6));					
				ob.addInt(c.getInt(7));
				
				// A point in state 8 is sent with flag 0, any other point with 1.
				ob.addInt(c.getInt(8) == 8 ? 0 : 1);
			}
		}
		c.close();
		return count;
	}

	/**
	 * Attributes are joined to DS_RoutePoints on route and point ID, and only attributes of points
	 * in state 7, 22 or 4 are sent. Unlike WriteRoutePoints, it reads neither state 8 points nor
	 * the temp tables.
	 */
	private int WriteRoutePointsAttributes(IPacket ob, List<Integer> routes) {
		if ((routes == null) || routes.isEmpty()) {
			ob.addInt(0);
			return 0;
		}
		StringBuilder sb = new StringBuilder();
		for (Integer routeid : routes) {
			if (sb.length() > 0) {
				sb.append(" OR ");
			}
			sb.append("points.RouteID = ");
			sb.append(routeid);
		}
		final String SQL = 
				"SELECT attributes.RouteID, " +
				" attributes.PointId, " +
				" attributes.AttrID, " +
				" attributes.RecordID, " +
				" attributes.AttrValueID, " +
				" attributes.AttrText " +
				" FROM DS_RoutePointsAttributes as attributes " +
				" INNER JOIN DS_RoutePoints as points ON attributes.RouteID = points.RouteID " +
				" AND points.PointID=attributes.PointID " +
				" WHERE points.State IN (?, ?, ?) AND ( " + sb.toString() + " )";
		Cursor c = DbHelper.query(db(), SQL, 
				7,
				22,
				4);
		int count = c.getCount();
		ob.addInt(count);
		while (c.moveToNext()) {
			Integer routeid = c.getInt(0);
			if (routes.contains(routeid)) {
				ob.addInt(routeid);
				ob.addInt(c.getInt(1));
				ob.addInt(c.getInt(2));
				ob.addInt(c.getInt(3));
				ob.addInt(c.getInt(4));
				ob.addString(c.getString(5));
				ob.addInt(1);
			}
		}
		c.close();
		return count;
	}

	/**
	 * Sends all pending routes and their sections in one packet. With no header, nothing changes
	 * locally. With any header, a sent message is posted and, inside one transaction, the temp
	 * route tables are copied into the main ones when the matrix is used. Only an OK response then
	 * marks headers and points in states 4, 7 and 22 as 5 and deletes state 8 points with their
	 * attributes.
	 */
	private void SendRoutes() throws IOException {
		Logger.info("SYNC", "Routes sending...");
		
		IPacket ob = new SendBuffer();

		List<Integer> routes = WriteRouteHeaders(ob);
		int routesCount = routes.size();
		if (routesCount == 0) {
			Logger.info("SYNC", "There are no routes to send.");
			return;
		}
		// routesCount ends as the number of headers plus attribute, object, point and
		// point-attribute rows. For example, 2 routes with 3 points and nothing else give 5.
		routesCount += WriteRouteAttributes(ob, routes);
		routesCount += WriteRouteObjects(ob, routes);
		routesCount += WriteRoutePoints(ob, routes);
		routesCount += WriteRoutePointsAttributes(ob, routes);

		Logger.info("SYNC", "Read response");
		Header h = sendCommand(SyncCommand.DS_ROUTES_SEND, ob);
		if (h == null) {
			Logger.info("SYNC", "Routes sent.");
			return;
		}

		MessageSend(String.format(RECORDS_SENT, routesCount), h.getResponseId(), routesCount, ob.getSize());

		try {
			// If a SQLiteException is thrown, it is logged and reported. endTransaction without
			// setTransactionSuccessful then rolls back every change in this block, including the
			// temp-table copies.
			db().beginTransaction();

			if (data().isNeedRouteClientMatrix()) {
				DbHelper.execSQL(db(),
						"REPLACE INTO DS_RouteHeaders SELECT * FROM temp_DS_RouteHeaders");
				DbHelper.execSQL(db(),
						"REPLACE INTO DS_RouteObjects SELECT * FROM temp_DS_RouteObjects");
				DbHelper.execSQL(db(),
						"REPLACE INTO DS_RoutePoints SELECT * FROM temp_DS_RoutePoints");
			}
			
			
			Logger.info("SYNC", "Update Route States...");
			if (SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
				// Mark routes as sent
				final String HEADERS_UPDATE_STATE;
				HEADERS_UPDATE_STATE = "UPDATE DS_RouteHeaders " +
						"SET State = ? " + 
						"WHERE State IN (?, ?, ?)";
				
				DbHelper.execSQL(db(), HEADERS_UPDATE_STATE, 
						5, 
						4, 
						7, 
						22);

				// Mark points as sent
				final String POINTS_UPDATE_STATE;
				POINTS_UPDATE_STATE = "UPDATE DS_RoutePoints " +
						"SET State = ? " + 
						"WHERE State IN (?, ?, ?)";
				
				DbHelper.execSQL(db(), POINTS_UPDATE_STATE, 
						5, 
						4,
						7, 
						22);
				
				// Attributes are deleted before their points, because the EXISTS subquery finds
				// them through the state 8 points. Deleting the points first would leave these
				// attributes behind.
				final String DELETE_POINTS_ATTRIBUTES = 
						"DELETE from DS_RoutePointsAttributes " +
						"WHERE " +
						"EXISTS(SELECT * from DS_RoutePoints rp WHERE rp.RouteID = DS_RoutePointsAttributes.RouteID " +
						"AND rp.PointID = DS_RoutePointsAttributes.PointID AND rp.State = ?)";
				DbHelper.execSQL(db(), DELETE_POINTS_ATTRIBUTES, 
						8); 
				
				final String DELETE_POINTS = 
						"DELETE from DS_RoutePoints " +
						"WHERE State = ?";
				DbHelper.execSQL(db(), DELETE_POINTS, 
						8);
			}
			db().setTransactionSuccessful();
			Logger.info("SYNC", "States updated.");
		} catch (SQLiteException e) {
			Logger.warn("SYNC", "Can't update routes", e);
			
			LogicError(data().getContext().getString(R.string.msg_sync_error_route_update), 
					SyncCommand.DS_RESPONSE_OK_WITH_ROWS.code(), h.getCount(), h.getBytes(), h.isRewrite());
			
		} finally {
			db().endTransaction();
		}
		Logger.info("SYNC", "Routes sent.");
	}

	/**
	 * Reads updatesCount records of four ints each from the input: old route ID, old point ID, new
	 * route ID, new point ID. A count of 0 reads nothing and returns an empty list.
	 */
	private List<RoutePointUpdate> receiveRoutesUpdates(final int updatesCount) throws IOException {
		int n = updatesCount;
		List<RoutePointUpdate> result = new ArrayList<RoutePointUpdate>(updatesCount);
		while(n-->0) {
			RoutePointUpdate u_ = new RoutePointUpdate(); 
			u_.routeId = Types.getInt(in());
			u_.pointId = Types.getInt(in());
			u_.updatedRouteId = Types.getInt(in());
			u_.updatedPointId = Types.getInt(in());
			result.add(u_);
		}
		return result;
	}

	/**
	 * For each update, the three route-level tables get only RouteId rewritten, and the two point
	 * tables get RouteId and PointId rewritten together where both old values match. Example:
	 * (route 7, point 2) to (route 70, point 20) renames route 7 in headers, attributes and
	 * objects, but only point 7/2 becomes 70/20. Other points of route 7 change only through their
	 * own updates.
	 */
	private void updateRoutesPoints(List<RoutePointUpdate> updates) {
		final String[] tables = new String[]{ "DS_RouteHeaders",     "DS_RouteAttributes",  "DS_RouteObjects",  "DS_RoutePoints",  "DS_RoutePointsAttributes" };
		for(RoutePointUpdate u: updates) {
			// Indexes below 3 select the route-level tables, and the rest the point-level ones,
			// following the order of the tables array.
			for(int ti = 0; ti < 5; ti++) { 
				if(ti < 3) {
					final String ROUTE_UPDATE = "UPDATE %1$s SET RouteId = ? WHERE RouteId = ?";
					String sql = String.format(ROUTE_UPDATE, tables[ti]);
					DbHelper.execSQL(db(), sql, u.updatedRouteId, u.routeId);
				} else {
					final String ROUTE_POINT_UPDATE = "UPDATE %1$s SET RouteId = ?, PointId = ? WHERE RouteId = ? AND PointId = ?";
					String sql = String.format(ROUTE_POINT_UPDATE, tables[ti]);
					DbHelper.execSQL(db(), sql, u.updatedRouteId, u.updatedPointId, u.routeId, u.pointId);
				}
			}
		}
	}
	
	/**
	 * Sends messages in state 2 or 1. From version 175, each message also carries begin and end
	 * dates. After OK, both states become 5. Returns true without a command when there is nothing
	 * to send, and false on no header or a non-OK response.
	 */
	private boolean SendMessages(int version) throws IOException {
		
		final String SQL_SELECT_SENDIVE_MESSAGES = "SELECT ID, ClientId, Date, Type, Message, Status, State, MasterFID, IFNULL(MessageDateBegin, -1), IFNULL(MessageDateEnd, -1) " +
				"FROM DS_Messages " +
				"WHERE State in (?, ?)";
		
		IPacket ob = new SendBuffer();

		Cursor cursor = DbHelper.query(db(), SQL_SELECT_SENDIVE_MESSAGES,
				2,
				1);

		try {
            int cnt = cursor.getCount();
            if(cnt <= 0)
			 return true;
            ob.addInt(cnt);
            if(cursor.moveToFirst()) {
                do {
                    ob.addInt(cursor.getInt(0));    // ID
                    ob.addInt(cursor.getInt(1));    // ClientId
                    ob.addDate(cursor.getDouble(2)); // Date
                    ob.addInt(cursor.getInt(3));    // Type
                    ob.addString(cursor.getString(4));    // Message
                    ob.addInt(cursor.getInt(5));    // Status
                    ob.addInt(cursor.getInt(7));    //MasterFid
                    if(version >= 175) {            //MessageDateBegin, MessageDateEnd
                        // IFNULL in the query turns a missing date into -1, so a missing date, and
                        // any other value not above 0, is sent as Invalid.AttributeTime.
                        double dateBegin = cursor.getDouble(8);
                        if(dateBegin > 0)
                            ob.addDate(dateBegin);
                        else
                            ob.addDate(Invalid.AttributeTime);
                        double dateEnd = cursor.getDouble(9);
                        if(dateEnd > 0)
                            ob.addDate(dateEnd);
                        else
                            ob.addDate(Invalid.AttributeTime);
                    }
                } while(cursor.moveToNext());
            }
		} finally {
            cursor.close();
        }

		Header h = sendCommand(SyncCommand.DS_MESSAGES_SEND, ob);
		if ((h == null) || !SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
			return false;
		}

		final String UPDATE_MESSAGES_STATE_TO_SYNC = 
				"UPDATE DS_MESSAGES " +
				"SET State = ? " +
				"WHERE State in (?, ?)";
		
		DbHelper.execSQL(db(), UPDATE_MESSAGES_STATE_TO_SYNC, 5,
				2,
				1);
		
		return true;
	}
	
	/**
	 * Sends message history rows in fState 2 as id, date, comment, status, fid and MasterFid.
	 * After OK they become 5. Returns true without a command when there are none.
	 */
	private boolean SendMessageHistory() throws IOException {

		IPacket ob = new SendBuffer();
		Cursor cursor = DbHelper.query(db(),
				"SELECT mID, ChangeDate, Comment, Status, fID, MasterFID " +
				                "FROM DS_MESSAGES_HISTORY " +
				                "WHERE fState = ?",
		                        2);
		try {
            int cnt = cursor.getCount();
            if (cnt <= 0)
                return true;
            ob.addInt(cnt);

            if(cursor.moveToFirst()) {
                do {
                    ob.addInt(cursor.getInt(0)); // id
                    ob.addDate(cursor.getDouble(1)); // date
                    ob.addString(cursor.getString(2)); // comment
                    ob.addInt(cursor.getInt(3)); // status
                    ob.addInt(cursor.getInt(4)); // fid
                    ob.addInt(cursor.getInt(5)); // MasterFid
                } while(cursor.moveToNext());
            }
		} finally {
            cursor.close();
        }

        Header h = sendCommand(SyncCommand.DS_MESSAGESHISTORY_SEND, ob);
        if ((h == null) || !SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
            return false;
        }

        final String TEMPLATE = "UPDATE DS_MESSAGES_HISTORY SET fState = ? WHERE fState = ?";
        DbHelper.execSQL(db(),
                TEMPLATE,
		5,
                2);

		return true;
	}
	
	private boolean SendFacesAttributes() throws IOException {
		// fID > 0 leaves out attributes of clients that still carry a negative local ID.
		// SendClients runs earlier in Send and rewrites those IDs in this table when the server
		// assigns new ones.
		final String selectFacesAttributes = "SELECT fID, AttrID, AttrValueID, AttrText, DefaultValue, AttrState " +
				"FROM DS_FacesAttributes " +
				"WHERE fID > 0 AND attrState NOT IN(?, ?)";
		IPacket ob = new SendBuffer();

		Cursor c = DbHelper.query(db(), selectFacesAttributes,
				5,
				15);

		try {
            int size = c.getCount();
            if (size <= 0)
                return true;
            ob.addInt(size);

            if(c.moveToFirst()) {
                do {
                    ob.addInt(c.getInt(0));
                    ob.addInt(c.getInt(1));
                    ob.addInt(c.getInt(2));
                    ob.addString(c.getString(3));
                    ob.addInt(c.getInt(4));
                    // Attribute state 8 is sent as 0, any other as 1. After OK, state 8 rows are
                    // also set to 5, because the update uses the same NOT IN selection.
                    ob.addInt((c.getInt(5) == 8) ? 0 : 1);
                } while(c.moveToNext()) ;
            }
		} finally {
            c.close();
        }

        Header h = sendCommand(SyncCommand.DS_FACES_ATTRIBUTES_SEND, ob);
        if ((h == null) || !SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
            return false;
        }

        final String changeSelectedFacesAttributes = "UPDATE DS_FacesAttributes SET attrState = ? " +
		    "WHERE fID > 0 AND attrState NOT IN (?, ?)";
        DbHelper.execSQL(db(),
                changeSelectedFacesAttributes,
		5,
                15,
		5);
		
		return true;
	}
	
	/**
	 * Sends each client in fState 7 that has an account row (because of the inner join) as its own
	 * command. Returns false only when a client with a negative ID gets an error or warning
	 * response. Other errors, and a missing header, skip that client, leaving it in state 7.
	 * Otherwise, in one transaction per client, any old/new fID pairs returned are applied across
	 * every table that references client IDs, and the client is set to 5.
	 */
	public boolean SendClients() throws IOException {
		final String sqlSelectClients = 
				"SELECT DS_Faces.fID, DS_Faces.fhID, DS_Faces.fActiveFlag, "
				+ "DS_Faces.fType, DS_Faces.fJPFlag, DS_Faces.fName, DS_Faces.fShortName, DS_Faces.fAddress, "
				+ "DS_Faces.fPhone, DS_Faces.fVIP, DS_Faces.fEMailReal, DS_Faces.fComment, "
				+ "DS_Faces_Accounts.fBankName, DS_Faces_Accounts.fBankAccount, DS_Faces_Accounts.fBIK, "
				+ "DS_Faces_Accounts.fCorrAccount, DS_Faces_Accounts.fINN, DS_Faces.fState, "
				+ " DS_Faces.fEMail, DS_Faces.fJurAddress, DS_Faces_Accounts.fOKPO, DS_Faces_Accounts.fOKONH "
				+ "FROM DS_Faces "
				+ "INNER JOIN DS_Faces_Accounts ON DS_Faces.fID = DS_Faces_Accounts.fID "
				+ "WHERE DS_Faces.fState = ?";
		Cursor cursor = null;
		SQLiteDatabase database = db();
		try { 
			cursor = DbHelper.query(database, sqlSelectClients, 7);
			if (cursor.moveToFirst()) {
				do {
					IPacket ob = new SendBuffer(1);
					int currentClientId = cursor.getInt(0);
					ob.addInt(currentClientId);
					ob.addInt(cursor.getInt(1));
					ob.addInt(cursor.getInt(2));
					ob.addInt(cursor.getInt(3));
					ob.addInt(cursor.getInt(4));
					ob.addString(cursor.getString(5));
					ob.addString(cursor.getString(6));
					ob.addString(cursor.getString(7));
					ob.addString(cursor.getString(8));
					ob.addString(cursor.getString(9));
					ob.addString(cursor.getString(10));
					ob.addString(cursor.getString(11));
					ob.addString(cursor.getString(12));
					ob.addString(cursor.getString(13));
					ob.addString(cursor.getString(14));
					ob.addString(cursor.getString(15));
					ob.addString(cursor.getString(16));
					ob.addInt(cursor.getInt(17));
					ob.addString(cursor.getString(18));
					ob.addString(cursor.getString(19));
					ob.addString(cursor.getString(20));
					ob.addString(cursor.getString(21));
					Header h = sendCommand(SyncCommand.DS_CLIENT_SEND, ob);
					// With no header, the client is skipped and left in state 7.
					if (h == null) {
						continue;
					}

                    if(currentClientId < 0) {  // error in create new client
                        int code = h.getResponseId();
                        boolean isError = SyncCommand.isError(code);
                        boolean isWarning = SyncCommand.isWarning(code);
                        if(isError || isWarning) {
                            String msg = data().getContext().getString(R.string.msg_new_client_fid_error);
                            LogicError(msg, SyncCommand.DS_CLIENT_SEND.code(), -1, -1, data().isFullSync());
                            return false;
                        }
                    }
                    // A client the server rejected stays in state 7 and is sent again next time.
                    if (SyncCommand.isError(h.getResponseId())) {
                        continue;
                    }
                    // pairsRead counts the pairs already consumed, so the catch block can read the
                    // rest; otherwise leftover ints would be taken as part of the next response.
                    int pairsRead = 0;

					try {					
						db().beginTransaction();

						if (SyncCommand.DS_RESPONSE_OK_WITH_ROWS.equals(h.getResponseId())) {
							for (int i = 0; i < h.getCount(); i++) {
								
								int oldFID = Types.getInt(in());
								int newFID = Types.getInt(in());
								pairsRead++;
								Logger.info("SYNC", "Updating fID from %s to %s", oldFID, newFID);
								Object[] fidParams = new Object[]{newFID, oldFID};
								Object[] fidParams1 = new Object[]{newFID, oldFID, 2};
								// Each pair is recorded in FacesFids with the current time before
								// the ID is rewritten in the referencing tables.
								Object[] insertParams = new Object[]{oldFID, newFID, DateUtils.to(DateUtils.nowDate())}; 
								DbHelper.execSQL(db(), "INSERT INTO FacesFids VALUES (?, ?, ?)", insertParams);
								DbHelper.execSQL(db(), "UPDATE DS_Faces SET fID = ? WHERE fID = ?", fidParams);
								DbHelper.execSQL(db(), "UPDATE DS_Faces SET fhID = ? WHERE fhID = ?", fidParams);
								DbHelper.execSQL(db(), "UPDATE DS_Events SET EvClientID = ? WHERE EvClientID = ?", fidParams);
								DbHelper.execSQL(db(), "UPDATE DS_FacesAttributes SET fID = ? WHERE fID = ?", fidParams);
								// Contacts are remapped only where the father or child dictionary
								// is 2, the third parameter.
								DbHelper.execSQL(db(), "UPDATE DS_Faces_Contacts SET FatherID = ? WHERE FatherID = ? AND DictFather = ?",  fidParams1);
								DbHelper.execSQL(db(), "UPDATE DS_Faces_Contacts SET ChildID = ? WHERE ChildID = ? AND DictChild = ?",  fidParams1);
								DbHelper.execSQL(db(), "UPDATE DS_Orders SET fID2 = ? WHERE fID2 = ?", fidParams);
								DbHelper.execSQL(db(), "UPDATE DS_Orders SET fjpID = ? WHERE fjpID = ?", fidParams);
								DbHelper.execSQL(db(), "UPDATE DS_RoutePoints SET fID = ? WHERE fID = ?", fidParams);
								DbHelper.execSQL(db(), "UPDATE DS_merPointsVisits SET fID = ? WHERE fID = ?", fidParams);
								DbHelper.execSQL(db(), "UPDATE TerritoryChanges SET clientId = ? WHERE clientId = ?", fidParams);
								// If the server renamed the client just sent, its new fID is the
								// one set to state 5 below; for example, sending -3 and receiving
								// the pair (-3, 1045) marks fID 1045.
								if (oldFID == currentClientId) {
									currentClientId = newFID;
								}
							}
						}
						DbHelper.execSQL(db(), "UPDATE DS_Faces SET fState = ? WHERE fID = ?", 5, currentClientId);
						
						
						db().setTransactionSuccessful();
					} catch (SQLiteException e) { 
						Logger.warn("SYNC", "Cant' t update client:", e);
						if (SyncCommand.DS_RESPONSE_OK_WITH_ROWS.equals(h.getResponseId())) {
							// Consumes the pairs not yet read, keeping the input aligned with the
							// next command's response.
							for (int i = pairsRead; i < h.getCount(); i++) {
								Types.getInt(in());
								Types.getInt(in());
							}
						}
					} finally {
						db().endTransaction();
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return true;
	}
	
	/**
	 * Sends script usage rows not in state 5 or 15 as script ID, fID and date. After OK, the same
	 * selection becomes 5 and a sent message is posted.
	 */
	private void sendScriptUsed() throws IOException {
		final String SQL_SELECT_SENDIVE = "SELECT ScriptID, fID, DateUsed FROM DS_Script_Used WHERE fState NOT IN (?, ?)";
		Cursor itemsCursor = DbHelper.query(db(), SQL_SELECT_SENDIVE, 5,
				15);

		try {
			if (itemsCursor.moveToFirst()) {
				IPacket ob = new SendBuffer(itemsCursor.getCount());

				do {
					ob.addInt(itemsCursor.getInt(0));
					ob.addInt(itemsCursor.getInt(1));
					ob.addDate(itemsCursor.getDouble(2));
				} while (itemsCursor.moveToNext());

				Header h = sendCommand(SyncCommand.DS_SCRIPT_USED_SEND, ob);
				if ((h == null) || !SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId()))
					return;

				final String UPDATE_SCRIPTS_STATE_TO_SYNC = "UPDATE DS_Script_Used " + "SET fState = ? "
						+ "WHERE  fState NOT IN (?, ?)";

				DbHelper.execSQL(db(), UPDATE_SCRIPTS_STATE_TO_SYNC, 5,
						15, 5);
				
				
				MessageSend(String.format(RECORDS_SENT, itemsCursor.getCount()),
			               h.getResponseId(), itemsCursor.getCount(), ob.getSize());
				
			}
		} finally {
			itemsCursor.close();
		}
	}	
	/**
	 * Sends schedules not in state 5 or 15. Rows in state 8 are sent with flag 0. An OK response
	 * marks them: other states become 5, and 8 becomes 14. Rows already in 14 are left as they
	 * are.
	 */
	private void sendSchedules() throws IOException {
		final String SQL_SELECT_SENDIVE = "SELECT MasterFID, ScheduleDate, ResultID, "
				+ "Type, State FROM DS_Schedule WHERE State NOT IN (?, ?)";
		Cursor itemsCursor = DbHelper.query(db(), SQL_SELECT_SENDIVE, 5,
				15);
		try {
			if (itemsCursor.moveToFirst()) {
				IPacket ob = new SendBuffer(itemsCursor.getCount());

				do {
					ob.addInt(itemsCursor.getInt(0));
					ob.addDate(itemsCursor.getDouble(1));
					ob.addInt(itemsCursor.getInt(2));

					// The flag derived from State is written before Type, the reverse of their
					// column order.
					ob.addInt(itemsCursor.getInt(4) == 8 ? 0 : 1);
					ob.addInt(itemsCursor.getInt(3));
				} while (itemsCursor.moveToNext());
				
				Header h = sendCommand(SyncCommand.DS_SCHEDULE_SEND, ob);
				if ((h == null) || !SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
					return;
				}

				final String UPDATE_SCHEDULES_STATE_TO_SYNC = "UPDATE DS_Schedule " + "SET State = ? "
						+ "WHERE State NOT IN (?, ?, ?, ?)";
				// This update also excludes 8 and 14, so state 8 rows survive it and are then
				// moved to 14 by the second update instead of to 5.
				DbHelper.execSQL(db(), UPDATE_SCHEDULES_STATE_TO_SYNC, 5,
						15, 5, 8,
						14);

				final String UPDATE_NEW_SCHEDULES_STATE_TO_SYNC = "UPDATE DS_Schedule " + "SET State = ? "
						+ "WHERE State = ?";
				DbHelper.execSQL(db(), UPDATE_NEW_SCHEDULES_STATE_TO_SYNC, 14,
						8);
				
				MessageSend(String.format(RECORDS_SENT, itemsCursor.getCount()),
			               h.getResponseId(), itemsCursor.getCount(), ob.getSize());
			}
			
		} finally {
			itemsCursor.close();
		}
	}
	
	/**
	 * Sends every row of temp_ClientServiceMatrix in one counted packet. MasterFid is moved to
	 * second-to-last place in each record. The response is not checked, and nothing is updated
	 * locally.
	 */
	private void sendClientServiceMatrix() throws IOException {
		IPacket ob = new SendBuffer();
		
		String sql = "SELECT ServiceId, MasterFid, fID, StartDate, EndDate," +
					" Period, ReqTimeBegin, ReqTimeEnd, ActiveFlag" +
					" FROM temp_ClientServiceMatrix";
		Cursor cursor = DbHelper.query(db(), sql);
		
		try {
			int cnt = cursor.getCount();
			if (cnt <= 0)
				return;
			
			ob.addInt(cnt);
			if (cursor.moveToFirst()) {
				do {
					ob.addInt(cursor.getInt(0));	// ServiceId
					ob.addString("");				// CliExternal, empty
					ob.addInt(cursor.getInt(2));	// fID
					ob.addDate(cursor.getDouble(3));	// StartDate
					ob.addDate(cursor.getDouble(4));	// EndDate
					ob.addInt(cursor.getInt(5));	// Period
					ob.addDate(cursor.getDouble(6));	// ReqTimeBegin
					ob.addDate(cursor.getDouble(7));	// ReqTimeEnd
					ob.addInt(0);					// Day
					ob.addInt(cursor.getInt(1));	// MasterFid
					ob.addInt(cursor.getInt(8));	// ActiveFlag
				} while(cursor.moveToNext());
			} 
		} finally {
			cursor.close();
		}
		
		sendCommand(SyncCommand.DS_SEND_ROUTE_CLIENT_MATRIX, ob);
	}
	
	/**
	 * Sends one entry per configured agent, each with the same configured date. Nothing is sent
	 * when the date or the agent list is missing, while an empty list still sends a packet with
	 * count 0.
	 */
	private void sendRouteByMatrix() throws IOException {
		IPacket ob = new SendBuffer();
		
		SynchronizationConfig config = data().getConfig();
		Date date = config.getRouteByMatrixDate();
		ArrayList<Integer> agents = config.getRouteByMatrixAgents();		
		
		if (date == null || agents == null)
			return;
		
		ob.addInt(agents.size());
		for (Integer i : agents) {
			ob.addInt(i);
			ob.addDate(date);
			ob.addInt(1); // execute
		}
		
		sendCommand(SyncCommand.DS_ROUTE_BY_MATRIX, ob);
	}
	
	/**
	 * Sends each face image not in state 5, 15 or 14 as its own command with the file contents,
	 * and deletes the row after an OK response. The image file itself is not deleted here. Rows
	 * with an unreadable file, a refused size or a failed send are reported and keep their row for
	 * the next session.
	 */
	private void sendFacesImages() throws IOException {
		Cursor c = null;
		SQLiteStatement delStmt = null;
		try {
			final String SQL_SELECT_IMAGES = "SELECT FaceID, FileName, DictId, ID, State FROM DS_FaceImage " + 
					"WHERE State NOT IN (?, ?, ?)";
				
			final String SQL_DELETE = 
					"DELETE FROM DS_FaceImage WHERE FaceID = ? AND DictId = ? AND ID = ?";
						
			c = DbHelper.query(db(), 
					SQL_SELECT_IMAGES,
					5, 
					15, 
					14);
			
			if (c.moveToFirst()) {
				delStmt = db().compileStatement(SQL_DELETE);
				
				int itemsSent = 0;
				int totalSize = 0;
				
				do {
					String path = getFullPath(c.getString(1));
					StringBuilder errorLog = new StringBuilder();
					byte[] image = FileUtils.readFile(path, errorLog);
					
					if (image.length == 0) {
						SynchronizationService.notifyInternalEvent(getContext(),
								SynchronizationService.InternalEventType.FileNotFound, path);
						Logger.warn("SYNC", "File does not exist. Path %s", path);
						LogicError(errorLog.toString(), SyncCommand.DS_FACE_IMAGE.code(), -1, -1, false);
						continue;
					}
                
					int faceId = c.getInt(0);
					int dictid = c.getInt(2);
					int id = c.getInt(3);
					
					if (!data().canSendFile(image.length)) {
						Logger.info("SYNC", "File sending is disabled for such file size. Path %s", path);
						LogicError(String.format("File sending is disabled: %s", path), SyncCommand.DS_FACE_IMAGE.code(), -1, -1, false);
						continue;
					}			
	
					IPacket ob = new SendBuffer(1);	
					ob.addInt(faceId);
					ob.addBlob(image);
					ob.addString(c.getString(1));
					ob.addInt(dictid);
					ob.addInt(id);
									
					// As with attachments, totalSize includes packets that the server later
					// rejects.
					totalSize += ob.getSize();
	
					Header h = sendCommand(SyncCommand.DS_FACE_IMAGE, ob);
					if ((h != null) && SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
						delStmt.bindLong(1, faceId);
						delStmt.bindLong(2, dictid);
						delStmt.bindLong(3, id);
						delStmt.execute();
						delStmt.clearBindings();
						
						itemsSent++;
					} else {
						LogicError("Error sending doc-attachment", SyncCommand.DS_FACE_IMAGE.code(), -1, -1, false);
						Logger.error("SYNC", "Error sending DS_FACE_IMAGE command");
					}
				} while(c.moveToNext());
				
				if (itemsSent > 0) {
					MessageSend(String.format(RECORDS_SENT, itemsSent),
				               SyncCommand.DS_RESPONSE_OK.code(), itemsSent, totalSize);
				}
			}		
		} finally {
			if (c != null) {
				c.close();
			}
				
			if (delStmt != null) {
				delStmt.close();
			}
		}			
	}
	
	/**
	 * Sends employee replacements not in state 5, 15 or 14: flag 0 for state 8 and 1 otherwise,
	 * with the GUID last. After OK, states other than 8 and 14 become 5 and state 8 becomes 14, so
	 * neither is selected by this query again.
	 */
	private void sendEmployeesReplacement() throws IOException {
		IPacket ob = new SendBuffer();

		Cursor cursor = DbHelper.query(db(),"SELECT FID, Replace_FID, StartDate, EndDate, GUID, State FROM "
				+ "DS_EmployeesReplacement WHERE State NOT IN (?, ?, ?)",
				5, 15, 14);

		try {
			int size = cursor.getCount();
			if (size <= 0) {
				return;
			}
			ob.addInt(size);
			if (cursor.moveToFirst()) {
				do {
					ob.addInt(cursor.getInt(0));
					ob.addInt(cursor.getInt(1));
					ob.addDate(cursor.getDouble(2));
					ob.addDate(cursor.getDouble(3));
					ob.addInt(8 == cursor.getInt(5) ? 0 : 1);
					ob.addString(cursor.getString(4));
				} while (cursor.moveToNext());
			}
        } finally {
            cursor.close();
        }

		Header h = sendCommand(SyncCommand.DS_EMPLOYEES_REPLACEMENT_SEND, ob);

		if (h == null) {
			return;
		}
		int responseId = h.getResponseId();
		// Any response other than OK leaves every row in its state, and no message is posted.
		if (SyncCommand.DS_RESPONSE_OK.equals(responseId)) {

			final String UPDATE_EMPLOYEES_REPLACEMENT_STATE_TO_SYNC = "UPDATE DS_EmployeesReplacement " + "SET State = ? "
					+ "WHERE State NOT IN (?, ?, ?, ?)";
			DbHelper.execSQL(db(), UPDATE_EMPLOYEES_REPLACEMENT_STATE_TO_SYNC, 5,
					15, 5, 8, 14);

			final String UPDATE_NEW_EMPLOYEES_REPLACEMENT_STATE_TO_SYNC = "UPDATE DS_EmployeesReplacement " + "SET State = ? "
					+ "WHERE State = ?";
			DbHelper.execSQL(db(), UPDATE_NEW_EMPLOYEES_REPLACEMENT_STATE_TO_SYNC, 14,
					8);

			MessageSend(String.format(RECORDS_SENT, cursor.getCount()),
					h.getResponseId(), cursor.getCount(), ob.getSize());
		}
	}
	
	/**
	 * Tells the parent that a password is needed only when the result code is the
	 * incorrect-password error.
	 */
	@Override
	protected boolean isPasswordRequired(int resultCode) {
		return SyncCommand.DS_ERROR_INCORRECT_PASSWORD.equals(resultCode);
	}
	
	
	/**
	 * Called for server 181 or later. Each row is the order ID followed by the history columns,
	 * with a constant 1 between OwnerDistId and StartDate.
	 */
	private void WriteDocumentObjectsAttributesHistory(int orId, IPacket ob) {
		String sql = "SELECT MasterFID, DictID, ID, AttrID, attrValueID, "
				+ "AttrText, DefaultValue, OwnerDistId, StartDate, EndDate, AutoChange FROM DS_Orders_Objects_Attributes_History "
				+ "WHERE orID = ? AND MasterFID = ? ";
		Cursor cursor = DbHelper.query(db(), 
				sql,
				orId,
				agentId());
		
		ob.addInt(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				ob.addInt(orId);
				ob.addInt(cursor.getInt(0));
				ob.addInt(cursor.getInt(1));
				ob.addInt(cursor.getInt(2));
				ob.addInt(cursor.getInt(3));
				ob.addInt(cursor.getInt(4));
				ob.addString(cursor.getString(5));
				ob.addInt(cursor.getInt(6));
				ob.addInt(cursor.getInt(7));
				ob.addInt(1);
				ob.addDate(cursor.getDouble(8));
				ob.addDate(cursor.getDouble(9));
				ob.addInt(cursor.getInt(10));				
				
			} while (cursor.moveToNext());
		}
		
		cursor.close();
	}

	
	/**
	 * Probability is selected and sent only from version 183, so column 12 exists exactly when it
	 * is read. State is sent as a flag: 0 for state 8, 1 otherwise.
	 */
	private void WriteDocRealogramm(int orId, IPacket ob, int version) {
		StringBuilder strBldr = new StringBuilder("SELECT OwnerDistID, MasterFID, DocID, FotoOwnerdistid, FotoGuid, PosX, PosY, "
			+ "Height, Width, Iid, Dublicate, State");
		if(version >= 183)
			strBldr.append(", Probability");
		strBldr.append(" FROM DS_DocRealogramm "
			+ "WHERE DocID = ? AND MasterFID = ? ");
		String sql = strBldr.toString();
		
		Cursor cursor = DbHelper.query(db(), 
				sql,
				orId,
				agentId());
		
		ob.addInt(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				ob.addInt(cursor.getInt(0));
				ob.addInt(cursor.getInt(1));
				ob.addInt(cursor.getInt(2));
				ob.addInt(cursor.getInt(3));
				ob.addString(cursor.getString(4));
				ob.addInt(cursor.getInt(5));
				ob.addInt(cursor.getInt(6));
				ob.addInt(cursor.getInt(7));
				ob.addInt(cursor.getInt(8));
				ob.addInt(cursor.getInt(9));
				ob.addInt(cursor.getInt(10));
				ob.addInt(cursor.getInt(11) == 8 ? 0 : 1);
				if(version >= 183)
					ob.addDouble(cursor.getDouble(12));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
	}
	
	/**
	 * Writes every compliance row of the order: strings at the two GUID positions and at Comment,
	 * and State as 0 for 8 and 1 otherwise.
	 */
	private void WriteDocPlanogrammCompliance(int orId, IPacket ob) {
		String sql = " SELECT OwnerDistID, MasterFID, DocID, FotoOwnerdistid, FotoGuid, Guid, id, "
			+ "PosX, PosY, Height, Width, "
			+ " product_index, rack_index, shelf_index, Iid, Planogramm_iid, Action_Type, Comment, State "
			+ " FROM DS_DocPlanogrammCompliance "
			+ "WHERE DocID = ? AND MasterFID = ?  "; 
		Cursor cursor = DbHelper.query(db(), 
				sql,
				orId,
				agentId());
		
		ob.addInt(cursor.getCount());
		if (cursor.moveToFirst()) {
			do {
				ob.addInt(cursor.getInt(0));
				ob.addInt(cursor.getInt(1));
				ob.addInt(cursor.getInt(2));
				ob.addInt(cursor.getInt(3));
				ob.addString(cursor.getString(4));
				ob.addString(cursor.getString(5));
				ob.addInt(cursor.getInt(6));
				ob.addInt(cursor.getInt(7));
				ob.addInt(cursor.getInt(8));
				ob.addInt(cursor.getInt(9));
				ob.addInt(cursor.getInt(10));
				ob.addInt(cursor.getInt(11));
				ob.addInt(cursor.getInt(12));
				ob.addInt(cursor.getInt(13));
				ob.addInt(cursor.getInt(14));
				ob.addInt(cursor.getInt(15));
				ob.addInt(cursor.getInt(16));
				ob.addString(cursor.getString(17));
				ob.addInt(cursor.getInt(18) == 8 ? 0 : 1);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
	}

	/**
	 * Sends calculated values not in state 5 or 15 in one packet; Send calls it for version 184 or
	 * later. After OK, the same selection becomes 5. The message text is the string resource
	 * formatted directly with the count.
	 */
	private void sendPerfectStoreCalculatedValues() throws IOException {
		String sql = "SELECT MasterFid, mFid, ValueDate, NodeNumber, ValueIdNodeType, AttrId, AttrValueId, "
				+ "TreeId, Guid, Dept, Father, GuidPS, Value, MaxValue, ValuesVersionDate FROM DS_PerfectStore_CalculatedValues WHERE State NOT IN (?,?)";

		Cursor cursor = DbHelper.query(db(), sql, 5, 15);

		if (cursor.moveToFirst()) {
			int cnt = cursor.getCount();
			IPacket ob = new SendBuffer(cnt);
			do {
				ob.addInt(cursor.getInt(0));
				ob.addInt(cursor.getInt(1));
				ob.addDate(cursor.getDouble(2));
				ob.addInt(cursor.getInt(3));
				ob.addInt(cursor.getInt(4));
				ob.addInt(cursor.getInt(5));
				ob.addInt(cursor.getInt(6));
				ob.addInt(cursor.getInt(7));
				ob.addInt(cursor.getInt(8));
				ob.addInt(cursor.getInt(9));
				ob.addInt(cursor.getInt(10));
				ob.addInt(cursor.getInt(11));
				ob.addDouble(cursor.getDouble(12));
				ob.addDouble(cursor.getDouble(13));
				ob.addDate(cursor.getDouble(14));
				
			} while (cursor.moveToNext());

			Header header = sendCommand(SyncCommand.DS_PERFECTSTORE_CALCULATED_VALUES_SEND, ob);
			if ((header != null) && SyncCommand.DS_RESPONSE_OK.equals(header.getResponseId())) {
				final String SQL_UPDATE = 
						"UPDATE DS_PerfectStore_CalculatedValues SET State = ? WHERE State NOT IN (?,?)";

				// Parameters are the new state 5, then the excluded states 5 and 15, matching the
				// selection.
				DbHelper.execSQL(db(), SQL_UPDATE, 5, 5, 15);

				MessageSend(getContext().getString(R.string.msg_sync_n_records_sent, cnt),       
						       header.getResponseId(), cnt, ob.getSize());
			}
		}
		cursor.close();

	}
	
	/**
	 * Send calls super.closeSession() directly, so the parent's closing still runs there, while
	 * any other call to closeSession on this object does nothing.
	 */
	@Override
	protected void closeSession() throws IOException {
		// do not close session on server
	}
	
	/**
	 * Always reports this process as not the initial sync.
	 */
	@Override
	public boolean isInitial() {
		return false;
	}
	
	/**
	 * One record read by receiveRoutesUpdates: the old route and point IDs and the IDs that
	 * replace them.
	 */
	private class RoutePointUpdate {
		int routeId;
		int pointId;
		int updatedRouteId;
		int updatedPointId;
	}
}
