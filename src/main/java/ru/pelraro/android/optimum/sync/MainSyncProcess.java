/*
 * Runs one regular synchronization pass with the server. doExecution records the client version,
 * registers the device when it has no id, authenticates, uploads local changes through Send and
 * then receives server data. Most upload methods read rows in given states from the local SQLite
 * database and write them field by field into a packet. They send one command and, only after an
 * OK reply, move those rows to another state or delete them, so rows the server did not accept are
 * picked up again on a later pass. Many fields and whole commands depend on the server version,
 * and the route and client uploads can read server replies that rewrite local ids.
 */
package ru.pelraro.android.optimum.sync;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.sync.common.IAttributeIdsProvider;
import ru.pelraro.android.optimum.sync.common.IDocumentAvailableChecker;
import ru.pelraro.android.optimum.sync.common.Types;
import ru.pelraro.android.optimum.sync.database.DbOperations;

/**
 * Implements parent's abstract methods to define
 * specific sync logic for "main" synchronization.
 */
@SuppressLint("DefaultLocale")
class MainSyncProcess extends CommonSyncProcess {
	
	/**
	 * Active flag value appended to route, route object, route point, route attribute and document
	 * object attribute records; route points in state 8 send 0 in its place.
	 */
	private final int ACTIVE_FLAG = 1;
	/**
	 * Message templates read once in the constructor. RECORDS_SENT and RECORDS_UPDATED are
	 * formatted with one count, and DOCUMENTS_SENT with the sent count and the total.
	 */
	private final String DEVICE_REGISTATION_COMPLETE;
	private final String RECORDS_SENT;
	private final String RECORDS_UPDATED;
	private final String DOCUMENTS_SENT;
	
	/**
	 * The strings are read from the context at construction, so the SyncParameters must already
	 * carry a context when this object is created.
	 */
	MainSyncProcess(SyncParameters data, ISyncNotificationHandler observer) {
		super(data, observer);
		DEVICE_REGISTATION_COMPLETE = data.getContext().getString(R.string.msg_device_registration_complete);
		RECORDS_SENT = data.getContext().getString(R.string.msg_sync_n_records_sent);
		RECORDS_UPDATED = data.getContext().getString(R.string.msg_sync_n_records_updated);
		DOCUMENTS_SENT = data.getContext().getString(R.string.msg_sync_n_dcouments_sent);
	}
	
    
    /**
     * Decides whether tracks are uploaded. It returns true for server database version 167 or
     * later, or for exactly 165 when the configured minor attribute version is at least 2. For
     * example, 166 gives false whatever the minor, 165 with minor 1 gives false, and 165 with
     * minor 2 gives true.
     */
    public boolean isGPSRevolutionBegun(int dbVersion)
    {
        int minor = data().getConfig().getAttrDbVersionMinor();
        return ((dbVersion >= 167) ||
                (dbVersion == 165
                && minor >= 2));
    }

    /**
	 * Updates version information for installed application version if needed.
	 * If currently installed application version is newer
	 * than information on server then information is updated.
	 */
	public void updateClientVersions()
	{
		// The version file is looked up in the configured updates directory, and the .apk name is
		// the key under which client versions are read from and written to the database.
		String base = data().getConfig().getPathProvider().getUpdatesPath() + File.separator;
		String path = "Optimum.ver";
		String fileName = "Optimum.apk";
		
		// isFound stays false when the version file is missing or VersionInfo.readFromFile returns
		// null; in that case the installed application's own version is written instead.
		boolean isFound = false;
		File file = new File(base + path);
		if (file.exists()) {
			VersionInfo versionFile = VersionInfo.readFromFile(file.getPath());
			if(versionFile != null) {
				isFound = true;
				List<VersionInfo> versions = PersistentFacade.getInstance().getCollection(VersionInfo.class,
						DbOperations.getClientVersion(fileName));
				VersionInfo versionDb = null; 
				// Only the first stored row is compared. With no stored row, or with a file
				// version that compares greater, the file version is written with its integer form
				// and build number; an equal or older file version leaves the database untouched.
				if (versions.size() != 0)
					versionDb = versions.get(0);
				if (versionDb == null || versionFile.compareTo(versionDb) > 0) {
					DbOperation operation = DbOperations.addClientVersion(fileName, versionFile.toInteger(),
							versionFile.build());
					DbHelper.execSQL(this.db(), operation.sql(), operation.parameters());
				}
			}
		}
		
		// The fallback writes the running version without comparing it to what the database
		// already holds.
		if (!isFound) {
				VersionInfo current = data().getVersionInfo();
				DbOperation operation = DbOperations.addClientVersion(fileName, current.toInteger(),
						current.build());
				DbHelper.execSQL(this.db(), operation.sql(), operation.parameters());
		}
	}

	/**
	 * Performs device registration.
	 * If succeed, saves registration information retrieved from server.
	 * 
	 * @return Operation result.
	 * @throws IOException 
	 */
	private boolean performDeviceRegistration() throws IOException {
		boolean success = true;
		
		// Request layout: agent id, database name, password, the number of license types, then
		// each license type, so the server can read the list by its count.
		LicenseBundle bundle = data().registration().getLicenseBundle();
		IPacket buffer = new SendBuffer(1);
		buffer.addInt(agentId());
		buffer.addString(data().registration().getDatabase());
		buffer.addString(data().registration().getPassword());
		buffer.addInt(bundle.size());
		for (Integer licenseType: bundle)
			buffer.addInt(licenseType.intValue());
		
		Header hdr = sendCommand(SyncCommand.DS_REGISTRATION_REQUEST, buffer);
		
		// A null header means no usable reply. Nothing is stored, and doExecution returns false
		// before authentication.
		if (hdr == null) {
			success = false;
		} else {
			// The reply body must be read from the input stream in this exact order: access code,
			// master license type, server time.
			int accessCode = Types.getInt(in());
			int licenseType = Types.getInt(in());
			Date serverTime = Types.getDate(in());

			// The check code is reset before the new registration data is stored. The device id
			// comes from the reply header, not the body.
			data().registration().getCheckCode(data().getConfig().getOptionsManager()).reset();
			data().registration().setAccessCode(accessCode);
			data().registration().getLicenseBundle().setMasterLicenseType(licenseType);
			data().registration().setDeviceId(hdr.getMobID());
			data().setServerTime(serverTime);
			
			// Other components learn of the registration through an internal event, sent only
			// after all values are saved.
			SynchronizationService.notifyInternalEvent(getContext(),
					SynchronizationService.InternalEventType.DeviceRegistered);
		}
		
		return success;
	}

	/**
	 * Sends signal to server stating that we 
	 * are Android and thus must receive data.
	 * @throws IOException 
	 */
	private boolean introduceAsAndroid() throws IOException {
		boolean success = true;
		// Signal to server that we are Android and thus must receive data
		int version = data().getServerVersion();
		// Servers older than 143 get no command, and the method reports success. The platform id
		// marks the supervisor build, and servers from 158 on also receive the build number, so
		// the packet has one or two ints.
		if (version >= 143) {
			IPacket buffer = new SendBuffer(1);
			int platformId = SyncCommand.SERVER_ATTRIBUTE_ANDROID.code();
			if (data().getVersionInfo().isSupervisor()) {
				platformId = SyncCommand.SERVER_ATTRIBUTE_ANDROID_SV.code();
			}
			buffer.addInt(platformId);
			if (version >= 158) {
				int build = data().getVersionInfo().build();
				buffer.addInt(build);
			}

			// Only a missing header counts as failure; the response id is not checked here.
			Header h = sendCommand(SyncCommand.DS_ANDROID, buffer);
			if (h == null) {
				success = false;
			}
		}
		return success;
	}

	/**
	 * Two-step check code exchange, done only when getMasVersion is at least 7080000; otherwise it
	 * succeeds with no traffic. First the agent id and both current tokens are sent, and the
	 * server must answer OK with rows carrying a token. That token is stored, a new one is
	 * generated and sent with DS_CHECKCODE_SET, and the new one is stored locally only after an OK
	 * reply. A false result makes Send skip every data upload.
	 */
	private boolean performCheckCodeValidation() throws IOException {
		boolean success = true;
		if (data().getMasVersion() >= 7080000) {
			Packet packet = new Packet();
			CheckCode code = data().registration().getCheckCode(data().getConfig().getOptionsManager());
			packet.addInt(data().registration().getAgentId());
			packet.addInt(code.token1());
			packet.addInt(code.token2());
			Header h = sendCommand(SyncCommand.DS_CHECKCODE_CHECK, packet);
			if (h == null || !SyncCommand.DS_RESPONSE_OK_WITH_ROWS.equals(h.getResponseId())) {
				success = false;
			} else {
				// The server's token is stored first, so if the following set command fails, the
				// code keeps this token rather than the generated one.
				int token = Types.getInt(in());
				code.setToken(token);
				int newToken = code.generateToken();
					// The same packet is flushed and reused, so the set command carries the new
					// token.
					packet.flush();
					packet.addInt(newToken);
					h = sendCommand(SyncCommand.DS_CHECKCODE_SET, packet);
					if (h == null || !SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
						success = false;
					} else {
						code.setToken(newToken);
					}
			}
		}
		return success;
	}

	/**
	 * Requests Full Synchronization - complete data snapshot from server.
	 * @throws IOException 
	 */
	private void requestFullSync() throws IOException {
		// The reply is not inspected; doExecution clears the full sync flag right after this call.
		sendCommand(SyncCommand.DS_DATA_REWRITE_REQUEST);
	}

	@Override
	public boolean isInitial() {
		return false;
	}

	@Override
	protected void closeSession() throws IOException {
		//Empty
	}

	/**
	 * Only the incorrect password error asks for a password; any other response code gives false.
	 */
	@Override
	protected boolean isPasswordRequired(int response) {
		return SyncCommand.DS_ERROR_INCORRECT_PASSWORD.equals(response);
	}

	/**
	 * Returns true only when Receive reports received data. A failed registration or failed
	 * authentication returns false before anything is uploaded.
	 */
	@Override
	protected boolean doExecution() throws IOException {
		boolean isReceive = false;
		
		updateClientVersions();
		
		boolean isRegistration = false;
		// A device id of 0 triggers registration. After a successful registration a full sync is
		// forced, and history cleanup and the upload are skipped for this pass.
		if (deviceId() == 0) {
			if (!performDeviceRegistration()) {
				return isReceive;
			}
			Message(DEVICE_REGISTATION_COMPLETE, SyncCommand.DS_DATA_REWRITE_REQUEST.code(), false);
			data().setFullSync(true);
			isRegistration = true;
		}
		
		if (sessionAuthentication()) {
			
			// History cleanup runs against both the main and the GPS database before the upload.
			// Without its parameters it is skipped with a warning, and the upload still runs.
			if (!isRegistration) {
				HistoryCleaner.Params histCleanerParam = data().getConfig().getHistoryCleanerParams();
				if (histCleanerParam != null) {
					HistoryCleaner historyCleaner = new HistoryCleaner(getContext(),
							data().serverTime(),
							agentId(),
							data().getServerVersion(),
							data().getConfig(),
							histCleanerParam);

					historyCleaner.removeOldData(db(), gpsDb());
				}
				else {
					Logger.warn("SYNC", "Couldn't start HistoryCleaner because missing params");
				}
				Send();
			}
			
			// From server version 169 on, the Android introduction is sent only right after
			// registration; older servers get it on every pass. For example, version 170 without
			// registration skips it and goes straight to the full sync check and receive.
			boolean doIntroduceAsAndroid = data().getServerVersion() < 169 || isRegistration;
			if (!doIntroduceAsAndroid || introduceAsAndroid()) {
				// The full sync flag is cleared as soon as the request is sent, so the request is
				// not repeated on a later pass even if receive then fails.
				if (data().isFullSync()) {
					requestFullSync();
					data().setFullSync(false);
				}
				isReceive = Receive();
				// This runs only for servers older than 172 and only after a successful receive.
				// Deleting before the insert keeps DS_MerObjAttributes from accumulating rows
				// across passes.
				if(isReceive && data().getServerVersion() < 172) {
					IAttributeIdsProvider attributeIdsProvider = data().getConfig().getAttributeIdsProvider();
					// Fill temp table DS_MerObjAttributes for store only distinct attribute values
					db().execSQL("DELETE FROM DS_MerObjAttributes");
					String attrSql = "INSERT INTO DS_MerObjAttributes SELECT DISTINCT AttrValueId, DictId, Id " +
									 "FROM DS_ObjectsAttributes WHERE AttrID = " + attributeIdsProvider.getAttrMerAttribute();
					db().execSQL(attrSql);
				}
			}
		}
		
		return isReceive;
	}

	/**
	 * Sends local changes to server.
	 * @throws IOException 
	 */
	private void Send() throws IOException {
		// Options are sent before the check code validation and whatever its result.
		SendOptions();

		// Clients are sent first. An OK-with-rows reply there rewrites the client id in orders,
		// route points and visits, so the later steps in this list read and send the rewritten
		// ids.
		if (performCheckCodeValidation()) {
			SendClients();
			SendRoutes();
			SendMerPointsVisits();
			SendDocuments(data().getServerVersion());
			SendMessages();
			SendMessageHistory();
			SendFacesAttributes();
			sendActionLog();

			// Later steps depend on the server version: tracks on isGPSRevolutionBegun, script
			// usage from 155, mobile users from 157, client file versions from 160, schedules from
			// 167 and sales rules documents from 173. File uploads also need isAllowFileSend, and
			// matrix data is sent only when isNeedRouteClientMatrix is set.
			int version = data().getServerVersion();
			if (isGPSRevolutionBegun(version))
			{
				SendTracks();
			}

            if (data().isAllowFileSend()) {
                sendDocumentsAttachments();
            }
            else {
                Logger.info("SYNC", "Document attachments sending is disabled");
            }

            sendEvents();

            if (data().isAllowFileSend()) {
                sendEventsFiles();
            }
            else {
                Logger.info("SYNC", "Events files sending is disabled");
            }

            sendSalesRulesUsed();

			if (version >= 155) {
				sendScriptUsed();
			}

			if (version >= 157)
			{
				sendMobileUsers();
			}

			if (version >= 160) {
				sendMobileClientVersions();
			}

			if (version >= 167) {
				sendSchedules();
			}

			if (data().isNeedRouteClientMatrix()) {
				sendClientServiceMatrix();
				sendRouteByMatrix();
			}

			if (version >= 173) {
				SendSaleRulesDocuments();
			}
		} else {
			// When check code validation fails, no data is uploaded and the parent's closeSession
			// is called directly, because this class's own override does nothing.
			super.closeSession();
		}
	}

	/**
	 * Send agent`s passwords to server
	 * if they were changed.
	 * @throws IOException 
	 */
	private void sendMobileUsers() throws IOException
	{
		Cursor c = null;
		try
		{
			// Each row adds a string and two dates, taken from columns 0 to 2.
			DbOperation operation = DbOperations.getUnsentPasswords();
			c = DbHelper.query(db(), operation.sql(), operation.parameters());
			if(c.moveToFirst()){
				IPacket buffer = new SendBuffer(c.getCount());
				do {
					buffer.addString(c.getString(0));
					buffer.addDate(c.getDouble(1));
					buffer.addDate(c.getDouble(2));
				} while (c.moveToNext());
				Header h = sendCommand(SyncCommand.DS_MOBILE_USERS_SEND, buffer);
				if (h != null && SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
					String msg = String.format(RECORDS_SENT, c.getCount());
					MessageSend(msg,h.getResponseId(), c.getCount(), buffer.getSize());
					// The update marks every row in fState 4 as 5. It selects rows by state, not
					// by the keys that were sent.
					DbHelper.execSQL(this.db(),
							"UPDATE DS_MobUsers SET fState = ? WHERE fState IN (?)",
							5, 
							4);
				}
			}
		}
		finally
		{
			if (c != null) c.close();
		}
	}
	
	
	/**
	 * Sends records to DS_ClientFileVersions table
	 * located on server
	 * @throws IOException 
	 */
	private void sendMobileClientVersions() throws IOException
	{
		Cursor c = null;
		try
		{
			DbOperation operation = DbOperations.getClientVersions();
			// Each row adds a string and two ints. After an OK reply, every row in fState 2
			// becomes 5.
			c = DbHelper.query(db(), operation.sql(), operation.parameters());
			if (c.moveToFirst()){
				IPacket buffer = new SendBuffer(c.getCount());
				do {
					buffer.addString(c.getString(0));
					buffer.addInt(c.getInt(1));
					buffer.addInt(c.getInt(2));
				} while (c.moveToNext());
				Header h = sendCommand(SyncCommand.DS_MOBILE_CLIENT_VERSIONS, buffer);
				if (h != null && SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
					MessageSend(
							String.format(RECORDS_SENT, c.getCount()),
							h.getResponseId(),
							c.getCount(),
							buffer.getSize());
					DbHelper.execSQL(this.db(),
							"UPDATE DS_ClientFileVersions SET fState=? WHERE fState=?",
							5, 
							2);
				}
			}
		}
		finally
		{
			if (c != null) {
				c.close();
			}
		}
	}
	/**
	 * Sends SalesRulesUsed.
	 * @throws IOException
	 */
	private void sendSalesRulesUsed() throws IOException {
		Cursor c = null;
		try {

			// Only rows in fState 1 are sent. The packet fields are srID, fID, UseCount and
			// ViewDate, and MasterFID is appended as a fifth field only for servers from 155, so
			// the wire order differs from the column order.
			c = DbHelper.query(db(), "SELECT srID, MasterFID, fID, UseCount, ViewDate FROM DS_SalesRulesUsed WHERE fState = ?",1);

			if (c.moveToFirst()) {
				int count = c.getCount();

				IPacket buffer = new SendBuffer(count);

				do {
					buffer.addInt(c.getInt(0));
					buffer.addInt(c.getInt(2));
					buffer.addInt(c.getInt(3));
					buffer.addDate(c.getDouble(4));
					if(data().getServerVersion() >= 155) {
						buffer.addInt(c.getInt(1));
					}
				} while (c.moveToNext());

				Header h = sendCommand(SyncCommand.DS_SALESRULESUSED_SEND, buffer);

				if ((h != null) && SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
					// On OK, every row in fState 1 becomes 5, including any not read by this
					// cursor.
					DbHelper.execSQL(this.db(),
							"UPDATE DS_SalesRulesUsed SET fState = ? WHERE fState = ?",
							5, 1);
					MessageSend(
							String.format(RECORDS_SENT, count),
							h.getResponseId(),
							count, buffer.getSize());
				}
			}
		}
		finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * Sends files associated with DS_Events
	 * @throws IOException
	 */
	private void sendEventsFiles() throws IOException {
		Cursor c = null;

		SQLiteStatement update = null;
		SQLiteStatement delete = null;
		try {

			// Selects files of events with a contact of at least -1 and a positive client id,
			// skipping file states 5 and 15. The join matches the file's MasterFID against either
			// the event's MasterFID or its AuthorID, plus the event id.
			c = DbHelper.query(
					db(),
					"SELECT DS_EventsFiles.MasterFID, DS_EventsFiles.EventID, DS_EventsFiles.FileID, DS_EventsFiles.State, " +
						"DS_EventsFiles.FileName FROM DS_EventsFiles " +
						"INNER JOIN DS_Events ON (DS_Events.MasterFID = DS_EventsFiles.MasterFID OR DS_Events.AuthorID = DS_EventsFiles.MasterFID) AND " +
						"DS_Events.EvID = DS_EventsFiles.EventID " +
						"WHERE DS_Events.EvContact >= ? AND DS_Events.EvClientID > ? AND DS_EventsFiles.State NOT IN (?, ?)",
					-1,
					0,
					5,
					15);

			int size = 0;
			int recordCount = 0;

			if (c.moveToFirst()) {

				// The statements are compiled once, only when there is at least one row, and
				// closed in the finally block together with the cursor.
				update = db().compileStatement("UPDATE DS_EventsFiles " +
						"SET State = ? WHERE MasterFID = ? AND EventID = ? AND FileID = ?");

				delete = db().compileStatement("DELETE FROM DS_EventsFiles " +
						"WHERE MasterFID = ? AND EventID = ? AND FileID = ?");

				do {
					String filename = c.getString(4);
					byte[] dataArray;
					StringBuilder errorMsg = new StringBuilder();
					// Files that cannot be read, or that canSendFile rejects by size, are skipped
					// with no state change, so they are tried again on the next pass.
					if ((dataArray = FileUtils.readFile(filename, errorMsg)) == null) {
						Logger.info("SYNC","Can't read event file : %s", errorMsg);
						continue;
					}
					if (!data().canSendFile(dataArray.length)) {
						Logger.info("SYNC","Event file sending is disabled : %s", filename);
						continue;
					}
					int masterFID = c.getInt(0);
					int eventId = c.getInt(1);
					int fileId = c.getInt(2);
					// A file in state 13 is still uploaded, with active set to false.
					boolean active = c.getInt(3) != 13;

					// Each file is its own command carrying one record: the three ids, the local
					// file name, the bytes and the active flag.
					IPacket buffer = new SendBuffer(1);

					buffer.addInt(masterFID);
					buffer.addInt(eventId);
					buffer.addInt(fileId);
					buffer.addString(filename);
					buffer.addBlob(dataArray);
					buffer.addBoolean(active);
					// The packet size is added before sending, so the reported byte total also
					// counts packets the server did not accept.
					size += buffer.getSize();

					Header h = sendCommand(SyncCommand.DS_EVENTSFILES_SEND, buffer);

					// On OK, an active file row moves to state 5, while an inactive one has its
					// row deleted and its local file removed. Any other reply leaves the row for a
					// later pass.
					if (h != null && SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
						recordCount++;
						if (active) {
							update.bindLong(1, 5L);
							update.bindLong(2, masterFID);
							update.bindLong(3, eventId);
							update.bindLong(4, fileId);
							update.execute();
							update.clearBindings();
						} else {
							delete.bindLong(1, masterFID);
							delete.bindLong(2, eventId);
							delete.bindLong(3, fileId);
							delete.execute();
							delete.clearBindings();
							Logger.info("SYNC", "Delete file associated with event :  masterFid =%d eventId =%d fileId =%d ",
									masterFID, eventId, fileId);
							FileUtils.deleteFileIfExists(filename);
						}
					}
				} while (c.moveToNext());
				// One summary message covers all accepted files, with the OK code and the
				// accumulated size.
				if (recordCount > 0) {
					MessageSend(
							String.format(RECORDS_SENT, recordCount),
							SyncCommand.DS_RESPONSE_OK.code(),
							recordCount, size);
				}
			}
		}
		finally {
			if (c != null) {
				c.close();
			}
			if (update != null) {
				update.close();
			}
			if (delete != null) {
				delete.close();
			}
		}
	}
	
	/**
	 * Sends Events
	 * @throws IOException
	 */
	private void sendEvents() throws IOException {
		Cursor events = null;
		Cursor attributes = null;
		try {

			// Events and their attributes travel in one command: all event records, then the
			// attribute count, then the attribute records.
			events = DbHelper.query(
					db(),
					"SELECT AuthorID, EvID, EvDate, EvBeginDate, EvEndDate, EvType, EvStatus, EvClientID, "
					+ " EvSubject, EvText, MasterFID, ExID, EvContact, EvSeverity, State FROM DS_Events WHERE EvClientID > ? AND EvContact >= ?" +
					" AND State NOT IN (?, ?, ?)", 
					0, 
					-1,
					5, 
					15, 
					14);

			if (events.moveToFirst()) {
				IPacket buffer = new SendBuffer(events.getCount());
				do {

					// The wire order differs from the column order: State (column 14) is sent
					// after ExID and before EvContact and EvSeverity.
					buffer.addInt(events.getInt(0));
					buffer.addInt(events.getInt(1));
					buffer.addDate(events.getDouble(2));
					buffer.addDate(events.getDouble(3));
					buffer.addDate(events.getDouble(4));
					buffer.addInt(events.getInt(5));
					buffer.addInt(events.getInt(6));
					buffer.addInt(events.getInt(7));
					buffer.addString(events.getString(8));
					buffer.addString(events.getString(9));
					buffer.addInt(events.getInt(10));
					buffer.addString(events.getString(11));
					buffer.addInt(events.getInt(14));
					buffer.addInt(events.getInt(12));
					buffer.addInt(events.getInt(13));

				} while (events.moveToNext());

				// The attribute query repeats the event filter through the join, so only
				// attributes of the events just written are included.
				attributes = DbHelper.query(
					db(),
					"SELECT DS_EventsAttributes.AuthorID, DS_EventsAttributes.EvID, DS_EventsAttributes.AttrID, "
					+ " DS_EventsAttributes.AttrValueID, DS_EventsAttributes.AttrText, DS_EventsAttributes.DefaultValue " +
					"FROM DS_EventsAttributes " +
					"INNER JOIN DS_Events ON DS_Events.evID = DS_EventsAttributes.evID AND DS_Events.AuthorID = DS_EventsAttributes.AuthorID " +
					"WHERE DS_Events.EvClientID > ? AND DS_Events.EvContact >= ? AND DS_Events.State NOT IN (?, ?, ?)", 
					0,
					-1,
					5,
					15, 
					14);

				// The attribute count is written even when it is zero, so the attribute section is
				// always present in the packet.
				buffer.addInt(attributes.getCount());
				if (attributes.moveToFirst()) {
					do {
						buffer.addInt(attributes.getInt(0));
						buffer.addInt(attributes.getInt(1));
						buffer.addInt(attributes.getInt(2));
						buffer.addInt(attributes.getInt(3));
						buffer.addString(attributes.getString(4));
						buffer.addInt(1); // ActiveFlag
						buffer.addInt(attributes.getInt(5));

					} while (attributes.moveToNext());
				}
				Header h = sendCommand(SyncCommand.SYNC_SEND_EVENTS, buffer);
				if ((h != null) && SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
					// Only the events sent, still in the state sent: deleted ones (13) become 14, the
					// others become 5.
					if (events.moveToFirst()) {
						do {
							int state = events.getInt(14);
							DbHelper.execSQL(
									this.db(),
									"UPDATE DS_Events SET State = ? WHERE AuthorID = ? AND EvID = ? AND State = ?",
									state == 13 ? 14 : 5, events.getInt(0), events.getInt(1), state);
						} while (events.moveToNext());
					}

					MessageSend(String.format(RECORDS_SENT, events.getCount()),
							h.getResponseId(), 
							events.getCount(),
							buffer.getSize());

				}

			}

		} finally {
			if (events!= null) events.close();
			if (attributes != null) attributes.close();
		}
	}

	/**
	 * Sends Action log.
	 * @throws IOException 
	 */
	private void sendActionLog() throws IOException {

		// All rows not yet in state 5 go out in one command. After OK, a state-based update sets
		// every such row to 5, and the cursor is closed at the end.
		Cursor q = DbHelper.query(
				this.db(),
				"SELECT LogDate, ActionTypeID, ActionID, ObjectID, Comment FROM DS_ActionLog WHERE State <> ?",
				5);

		if (q.moveToFirst()) {

			int recordCount = q.getCount();

			IPacket buffer = new SendBuffer(recordCount);
			do {
				buffer.addDate(q.getDouble(0));
				buffer.addInt(q.getInt(1));
				buffer.addInt(q.getInt(2));
				buffer.addInt(q.getInt(3));
				buffer.addString(q.getString(4));

			} while (q.moveToNext());

			Header h = sendCommand(SyncCommand.DS_LOG_SEND, buffer);

			if (h != null && SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {

				DbHelper.execSQL(this.db(),
						"UPDATE DS_ActionLog SET State = ? WHERE State <> ?",
						5, 5);

				MessageSend(
					String.format(RECORDS_SENT, recordCount), 
					h.getResponseId(),
					recordCount, buffer.getSize());
			}
		}
		q.close();
	}
	

	/**
	 * Get document attachments and sends files
	 *
	 * @throws IOException 
	 */
	@SuppressLint("DefaultLocale")
	private void sendDocumentsAttachments() throws IOException {

		Cursor c = null;
		SQLiteStatement update = null;
		SQLiteStatement delete = null;

		try {
			// Attachment rows not in state 5 or 15 are sent one file per command. MasterFID,
			// DocID, FileID and AttrID form the key used by both the update and the delete
			// statement.
			c = DbHelper.query(db(),
					"SELECT MasterFID, DocID, FileID, FileName, FileDate, State, AttrID FROM DS_DocAttachments WHERE State NOT IN (?, ?)", 
					5, 15);
			int recordCount = 0;
			int size = 0;
			if (c.moveToFirst()) {

				update = db().compileStatement("UPDATE DS_DocAttachments " +
						"SET State = ? WHERE MasterFID = ? AND DocID = ? AND FileID = ? and AttrID = ?");

				delete = db().compileStatement("DELETE FROM DS_DocAttachments " +
						"WHERE MasterFID = ? AND DocID = ? AND FileID = ? AND AttrID = ?");

				do {
					String filename = c.getString(3);
					// State 13 makes an attachment inactive. An active attachment with an
					// unreadable file is skipped, while an inactive one is still sent with an
					// empty byte array.
					boolean isActive = (c.getInt(5) != 13);

					StringBuilder errorMsg = new StringBuilder();
					byte[] dataArray;
						
					if((dataArray = FileUtils.readFile(filename, errorMsg)) == null) {
						// An unreadable file raises a FileNotFound internal event, a warning and a
						// logic error report before the active or inactive decision.
						SynchronizationService.notifyInternalEvent(getContext(),
								SynchronizationService.InternalEventType.FileNotFound,
								filename);
						Logger.warn("SYNC", "File does not exist. Path %s", filename);

						LogicError(errorMsg.toString(), SyncCommand.DS_DOCATTACHMENTS_SEND.code(), -1, -1, false);

						if(isActive) {
							continue;
						} else {
							Logger.info("SYNC", "...but we've to notify server about file deletion.");
							dataArray = new byte[0];
						}
					}
					int masterFID = c.getInt(0);
					int docId = c.getInt(1);
					int fileId = c.getInt(2);
					int attrId = c.getInt(6);
					// The size check also applies to the empty array of an inactive attachment; a
					// rejected file keeps its state and is reported as a logic error.
					if(!data().canSendFile(dataArray.length)) {
						Logger.info("SYNC","File sending is disabled for such file size. Path %s",filename);
						LogicError(String.format("File sending is disabled: %s", filename),
								SyncCommand.DS_DOCATTACHMENTS_SEND.code(),
								-1, -1, false);
						continue;
					}
					// The server-side filename is made unique per upload.
					String filenameForServer = String.format("%d_%d_%d_%d.jpg",
							masterFID,
							docId,
							fileId,
							System.currentTimeMillis());

					IPacket buffer = new SendBuffer(1);

					buffer.addInt(masterFID);
					buffer.addInt(docId);
					buffer.addInt(fileId);
					buffer.addString(filenameForServer);
					buffer.addBlob(dataArray);
					buffer.addBoolean(isActive);
					// After the active flag come the file date from column 4 and the attribute id.
					buffer.addDate(c.getDouble(4));
					buffer.addInt(attrId);

					size += buffer.getSize();
					Header h = sendCommand(SyncCommand.DS_DOCATTACHMENTS_SEND, buffer);

					// A failed send is reported, and the row keeps its state for a later pass.
					// recordCount and the summary count only accepted files, while size counts
					// every packet built.
					if (!((h != null) && (SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())))) {
						LogicError("Error sending doc-attachment",
								SyncCommand.DS_DOCATTACHMENTS_SEND.code(),
								-1, -1, false);
						Logger.error("SYNC", "Error sending DS_DOCATTACHMENTS_SEND command");
					} else {
						if (isActive) {
							update.bindLong(1, 5L);
							update.bindLong(2, masterFID);
							update.bindLong(3, docId);
							update.bindLong(4, fileId);
							update.bindLong(5, attrId);
							update.execute();
							update.clearBindings();
						} else {
							delete.bindLong(1, masterFID);
							delete.bindLong(2, docId);
							delete.bindLong(3, fileId);
							delete.bindLong(4, attrId);
							delete.execute();
							delete.clearBindings();
							Logger.info("SYNC", "Delete file associated with: masterFID=%d docID=%d fileID=%d attrID= %d",
									masterFID, docId, fileId, attrId);
							FileUtils.deleteFileIfExists(filename);
						}
						recordCount++;
					}

				} while (c.moveToNext());
				if (recordCount > 0) {
					String msg = String.format(RECORDS_SENT, recordCount);
					MessageSend(
							msg,
							SyncCommand.DS_RESPONSE_OK.code(),
							recordCount,
							size);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
			if (update != null) {
				update.close();
			}
			if (delete != null) {
				delete.close();
			}
		}
	}
	
	/**
	 * Sending tracks per slot
	 * @throws IOException
	 */
	private void SendTracks() throws IOException
	{
		Cursor cursor = null;

		// Tracks live in the GPS database, where State is a bit mask with one bit per database id.
		// Id 1 uses bit 0, and id 3 uses the mask 1 << 2 = 4; a point is sent while its bit for
		// this database is set.
		int databaseId = data().getConfig().getDatabaseId();

		int i = databaseId - 1;

		try
		{
			int databaseMask = 1 << i;

			cursor = DbHelper.query(gpsDb(), " SELECT pDate, pLat, pLon, speed * 3.6, PrevTime/1000, PrevDistance, MerPointType, ActiveFlag "
								+ " FROM DS_MerPointsGPS WHERE (State & ?) <> 0 ",
				                databaseMask);

			// The count is taken before iterating, and a zero count skips the command entirely.
			int recordCount = cursor.getCount();

			if (recordCount >0)
			{
				IPacket buffer = new SendBuffer(recordCount);

				// The cursor starts before the first row, so moveToNext visits every row. Speed is
				// multiplied by 3.6 and PrevTime divided by 1000 in SQL before packing, and
				// PrevDistance is truncated to an int.
				while (cursor.moveToNext())
				{
					Date date = DateUtils.from(cursor.getDouble(0));

					buffer.addDate(date);
					buffer.addDouble(cursor.getDouble(1));
					buffer.addDouble(cursor.getDouble(2));
					buffer.addDouble(cursor.getDouble(3));
					buffer.addInt(cursor.getInt(4));
					buffer.addInt((int)cursor.getDouble(5));
					buffer.addInt(cursor.getInt(6));
					buffer.addInt(cursor.getInt(7));
				}
				Header hdr = sendCommand(SyncCommand.TRACKS, buffer);

				if ((hdr != null) && SyncCommand.DS_RESPONSE_OK.equals(hdr.getResponseId()))
				{
					// After OK only this database's bit is cleared, so a point still flagged for
					// another database stays pending there; for example, state 6 with mask 4
					// becomes 2.
					DbHelper.execSQL(gpsDb(), "UPDATE DS_MerPointsGPS SET State = (State & ~?) WHERE (State & ?) <> 0",
							        databaseMask,databaseMask);


					String msg = String.format(RECORDS_SENT, recordCount);
					MessageSend(msg, hdr.getResponseId(), recordCount, buffer.getSize());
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
	 * Sending visits tied on points
	 * @throws IOException 
	 */
	private void SendMerPointsVisits() throws IOException {

		// Visits in states 7 and 22 for this agent become 5 after the server accepts them.
		Cursor q = DbHelper.query(db(), 
				" SELECT fid, vdate, layout, facing, dopfield1, dopfield2, masterfid,  datebegin, dateend, accept, comment, state " +
				" FROM DS_merPointsVisits   WHERE vState IN (?,?) and MasterFid = ?",
				7, 22, agentId());

		int recordCount = q.getCount();

		if (recordCount > 0) 
		{
			// The last column, state, is sent as the final int of each visit, after accept and
			// comment, which go out as strings.
			IPacket buffer = new SendBuffer(recordCount);
			if (q.moveToFirst()) {
				do {
					buffer.addInt(q.getInt(0));
					buffer.addDate(q.getDouble(1));
					buffer.addInt(q.getInt(2));
					buffer.addInt(q.getInt(3));
					buffer.addInt(q.getInt(4));
					buffer.addInt(q.getInt(5));
					buffer.addInt(q.getInt(6));
					buffer.addDate(q.getDouble(7));
					buffer.addDate(q.getDouble(8));
					buffer.addString(q.getString(9));
					buffer.addString(q.getString(10));
					buffer.addInt(q.getInt(11));
				} while (q.moveToNext());
			}
			Header hdr = sendCommand(SyncCommand.DS_SEND_MERPOINTS_VISITS, buffer);
			if (hdr != null
					&& SyncCommand.DS_RESPONSE_OK.equals(hdr.getResponseId())) {
				DbHelper.execSQL(this.db(),
						"UPDATE DS_merPointsVisits SET vState = ? WHERE vState IN (?,?) and MasterFid = ?",
						5, 7,
						22, agentId());
				MessageSend(String.format(RECORDS_SENT, recordCount),
						hdr.getResponseId(), recordCount, buffer.getSize());
			}
		}
		q.close();
	}
	
	/**
	 * Sends each eligible order of the current agent separately through sendDocument. An order is
	 * eligible when it has a positive fID2, is in state 7, 13, 22 or 19, and the configured
	 * checker allows it. Skipped and failed orders keep their state, and the summary reports the
	 * sent count against the total selected, with -1 as the size.
	 */
	private void SendDocuments(int version) throws IOException 
	{
		int masterFID = agentId();

		Cursor q = DbHelper.query(db(),
				"SELECT orID, fState, ordType FROM DS_ORDERS WHERE fID2 > 0 AND fState IN (?, ?, ?, ?) AND MasterFID = ?",
				7,
				13,
				22,
				19,
				masterFID);

		int total = q.getCount();
		if (total > 0) {
			Logger.info("SYNC", "Going to send %d documents...", total);
			int sent = 0;
			while (q.moveToNext()) {
				if (!canSendDocument(q.getInt(0), masterFID)) {
					String documentId = String.format("Id %d MasterId %d", q.getInt(0), masterFID);
					Logger.warn("SYNC", "Document with %s, is missing because it is currently being edited",
							documentId);
					continue;
				}
				if (sendDocument(q.getInt(0), q.getInt(1), q.getInt(2), version)) {
					sent++;
				}
			}
			Logger.info("SYNC", "Document sending completed. Successfully was sent %d/%d", sent, total);

			MessageSend(
					String.format(DOCUMENTS_SENT, sent, q.getCount()),
					SyncCommand.DS_RESPONSE_OK.code(),
					sent,
					-1);
		}

		q.close();
	}

	/**
	 * Without a configured checker this returns false, so every order is logged as being edited
	 * and skipped.
	 */
	private boolean canSendDocument(int documentId, int masterFID) {
		IDocumentAvailableChecker checker = data().getConfig().getDocAvailableChecker();
		return checker != null
			? checker.canSendDocument(documentId, masterFID)
			: false;
	}

	/**
	 * Writes the order header in the server's field order, not the query's column order. The
	 * caller must pass an orID that exists for the current agent, because the first row is read
	 * without checking the result of moveToFirst.
	 */
	private void WriteDocumentHeader(int orID, IPacket buffer) {
		Cursor q = DbHelper.query(db(),
				"SELECT  orNumber, fID1, fID2, ptID, orDate, orShippingDate, orComment,"
				+ " orSum, orSumRoubles, fState, OrdType, MasterOrderID, fjpID, orBillNumber,"
				+ " StoreID, MasterFID, MasterDocMasterfID, orShippingDateEnd, "
				+ " SessionPos, SessionLen, SessionId, ServiceId, "
				+ " MasterFID, "
				+ " plID FROM DS_ORDERS WHERE orID = ? and MasterFID = ?", orID,
				agentId());
		q.moveToFirst();
		int clientID = q.getInt(2);
		buffer.addInt(orID);
		buffer.addString(q.getString(0));   // orNumber
		buffer.addInt(q.getInt(1));         // fID1
		buffer.addInt(clientID);            // fID2
		int docType = q.getInt(10);
		// Document types 81 and 72 always send ptID 1 in place of the stored value.
		int ptID = (docType == 81 || docType == 72)
			? 1
			: q.getInt(3);
		buffer.addInt(ptID);                // ptID
		int oldState = q.getInt(9);

		// State 22 is sent as 7, so the server receives both the same way; the stored state is not
		// changed here.
		if (oldState == 22) {
			oldState = 7;
		}

		buffer.addDate(q.getDouble(4));     // orDate
		buffer.addDate(q.getDouble(5));     // orShippingDate
		buffer.addDouble(q.getDouble(7));   // orSum
		buffer.addDouble(q.getDouble(8));   // orSumRoubles
		buffer.addInt(docType);             // OrdType
		buffer.addString(q.getString(6));   // orComment
		buffer.addInt(q.getInt(11));        // MasterOrderID
		buffer.addInt(q.getInt(12));
		buffer.addInt(oldState);            // fState

		buffer.addString(q.getString(13));  // orBillNumber

        // The item amount total comes from a second query on DS_Orders_Items and is sent between
        // the bill number and the store id.
        Cursor s = DbHelper.query(
                db(),
                "SELECT SUM(Amount) FROM DS_Orders_Items WHERE orID = ? AND masterFid = ?",
                orID, agentId()
        );

        double d;
        if (s.moveToFirst())
            d = s.getDouble(0);
        else
            d = 0;

        s.close();

        buffer.addDouble(d);                // total item amount
        buffer.addInt(q.getInt(14));        // StoreID
		buffer.addInt(q.getInt(16));        // MasterDocMasterfID
		buffer.addDate(q.getDouble(17));    // orShippingDateEnd
		buffer.addInt(q.getInt(18));        // SessionPos
		buffer.addInt(q.getInt(19));        // SessionLen
		buffer.addString(q.getString(20));  // SessionId
		buffer.addInt(q.getInt(21));        // ServiceId

		// The MasterFID sent is the second selection of that column, at index 22; index 15 is not
		// read.
		buffer.addInt(q.getInt(22));        // MasterFID

		buffer.addInt(q.getInt(23));        // plID

		q.close();
	}

	/**
	 * Items are ordered by GUID, so their order in the packet is repeatable. The inner join drops
	 * items without a DS_ITEMS row from both the records and the count.
	 */
	private void WriteDocumentItems(int orid, IPacket buffer) {
		Cursor q = DbHelper.query(
				db(),
				"SELECT "
				+ " DS_ORDERS_ITEMS.iid, Amount, OrderedAmount, ReservedAmount,"
				+ "  plID, Cost, SumRoubles,"
				+ "  iUnitID, AmountRecommended, CostRoubles, CostSum"
				+ " FROM DS_ORDERS_ITEMS"
				+ "  INNER JOIN DS_ITEMS ON DS_ORDERS_ITEMS.iid = DS_ITEMS.iid "
				+ "WHERE orID = ? and MasterFID = ? "
				+ "ORDER BY DS_Orders_Items.GUID ", orid,
				agentId());

		// The count comes first, so an order without items still writes 0 and returns.
		buffer.addInt(q.getCount());
		if (!q.moveToFirst()) {
			q.close();
			return;
		}
		double amount;
		double sumRoubles;
		double costRoubles;
		do {
			amount = q.getDouble(1);
			sumRoubles = q.getDouble(6);
			// The rouble cost per unit is derived from the line sum rather than read from
			// CostRoubles; for example, SumRoubles 150 and Amount 3 give 50.
			costRoubles = sumRoubles / amount;
			buffer.addInt(orid);
			buffer.addInt(q.getInt(0));
			buffer.addDouble(amount);
			buffer.addDouble(q.getDouble(2));
			buffer.addDouble(q.getDouble(3));
			buffer.addInt(q.getInt(4));
			buffer.addDouble(costRoubles);
			buffer.addDouble(q.getDouble(5));
			buffer.addInt(q.getInt(7));        // iUnitID
			buffer.addDouble(q.getDouble(8)); // AmountRecommended
			buffer.addDouble(q.getDouble(10)); // CostSum
			buffer.addDouble(sumRoubles);     // SumRoubles
		} while(q.moveToNext());

		q.close();
	}

	/**
	 * Like the other document sections, this writes a count, then records that each repeat the
	 * order id; an empty result still writes 0 so the section is present.
	 */
	private void WriteDocumentAttributes(int orid, IPacket buffer) {
		Cursor q = DbHelper.query(db(),
				"SELECT AttrID, AttrValueID, AttrText, DefaultValue FROM DS_DocsAttributes "
				+ "WHERE DocID = ? AND MasterFID = ?", orid,
				agentId());

		buffer.addInt(q.getCount());
		if (!q.moveToFirst()) {
			q.close();
			return;
		}
		do {
			buffer.addInt(orid);
			buffer.addInt(q.getInt(0));
			buffer.addInt(q.getInt(1));
			buffer.addString(q.getString(2));
			buffer.addInt(q.getInt(3));
		} while (q.moveToNext());

		q.close();
	}

	/**
	 * Each item detail record is the order id, item id, type, part id, the amount and two prices,
	 * and the comment.
	 */
	private void WriteDocumentItemsDetails(int orid, IPacket buffer) {

		Cursor q = DbHelper.query(db(),
				"SELECT iID, Type, PartID, Amount, CostPrice, Cost, Comment FROM "
				+ "DS_Orders_Items_Details WHERE orID = ? AND MasterFID = ?",
				orid, agentId());

		buffer.addInt(q.getCount());
		if (!q.moveToFirst()) {
			q.close();
			return;
		}
		do {
			buffer.addInt(orid);
			buffer.addInt(q.getInt(0));
			buffer.addInt(q.getInt(1));
			buffer.addInt(q.getInt(2));
			buffer.addDouble(q.getDouble(3));
			buffer.addDouble(q.getDouble(4));
			buffer.addDouble(q.getDouble(5));
			buffer.addString(q.getString(6));
		} while (q.moveToNext());

		q.close();
	}
	
	private void WriteDocumentObjectsAttributes(int orid, IPacket buffer, int version) {
		Cursor q = DbHelper.query(db(),
				"SELECT dictID, id, attrID, attrValueID, AttrText, DefaultValue, DopField FROM DS_Orders_Objects_Attributes "
				+ "WHERE orID = ? AND MasterFID = ?", orid, agentId());
		
		buffer.addInt(q.getCount());		
		if (!q.moveToFirst()) {
			q.close();
			return;
		}
		do {
			buffer.addInt(orid);				
			buffer.addInt(q.getInt(0));			
			buffer.addInt(q.getInt(1));			
			buffer.addInt(q.getInt(2));			
			buffer.addInt(q.getInt(3));			
			buffer.addString(q.getString(4));	
			buffer.addInt(q.getInt(5));			
			buffer.addInt(ACTIVE_FLAG);
			// DopField follows the fixed active flag only for server version 165 or later, so
			// older servers get one field fewer per record.
			if (version >= 165) {
				buffer.addInt(q.getInt(6)); // DopField
			}
		} while (q.moveToNext());
		
		q.close();
	}

	/**
	 * Sends document and (if success) updates it`s state.
	 * 
	 * @param orID
	 *            Document id
	 * @param state
	 * @param type
	 * @param version
	 * @return result
	 * @throws IOException
	 */
	private boolean sendDocument(int orID, int state, int type, int version) throws IOException 
	{
		boolean isSuccess = false;
		
		IPacket buffer = new SendBuffer(1);
		Logger.info("SYNC", "Sending document %d (Master fid %d)...",
				orID, agentId());
		// The five sections must be written in this order to match the layout of the order
		// command: header, items, attributes, item details, object attributes.
		WriteDocumentHeader(orID, buffer);
		WriteDocumentItems(orID, buffer);
		WriteDocumentAttributes(orID, buffer);
		WriteDocumentItemsDetails(orID, buffer);
		WriteDocumentObjectsAttributes(orID, buffer, version);

		Logger.info("SYNC", "Check response");
		Header hdr = sendCommand(SyncCommand.DS_ORDER_SEND, buffer);
		// A null header returns false without logging a response code.
		if (hdr != null) {
			int responseId = hdr.getResponseId();
			if (SyncCommand.DS_RESPONSE_OK.equals(responseId)) {
				Logger.info("SYNC", "Updating status...");
				// State change after OK: 13 becomes 14, and 19 becomes 21 for types 0 and 14 when
				// useSendedConfirmedState is on; every other state becomes 5. For example, an
				// order in state 22 becomes 5.
				int newState = 5;
				if (state == 13) {
					newState = 14;
				} else if (data().useSendedConfirmedState() && state == 19 && 
						(type == 0 || type == 14)) {
					newState = 21;
				}
				DbHelper.execSQL(this.db(),	"UPDATE DS_ORDERS SET fState = ? WHERE orID = ? and MasterFID = ?",
						newState, orID, agentId());
				isSuccess = true;
				Logger.info("SYNC", "Document sent successfully.");
			} else {
				Logger.warn("SYNC", "Error (%d) occured during document sent. Status didn't change.", responseId);
			}
		}
		return isSuccess;
	}

	/**
	 * Sends session options.
	 * @throws IOException 
	 */
	private void SendOptions() throws IOException {
		// Four ints are sent, 1, 1, 2 and the agent id. The reply is ignored, so a failure here
		// does not stop Send.
		IPacket buffer = new SendBuffer(2);
		buffer.addInt(1);
		buffer.addInt(1);
		buffer.addInt(2);
		buffer.addInt(agentId());
		
		sendCommand(SyncCommand.DS_OPTIONS_SEND, buffer);
	}

	/**
	 * Sends sales rules documents.
	 * @throws IOException
	 */

	private boolean SendSaleRulesDocuments()  throws IOException {
		// Returns true when nothing is pending or after the update, and false when the reply is
		// missing or not OK; Send ignores the result. The finally block closes the cursor before
		// the command is sent.
		boolean success = true;
		IPacket buffer = new SendBuffer();
		String sql = "SELECT RuleId, MasterFid, OrId FROM DS_SalesRulesDocuments WHERE State = ?";
		Object[] params = { 4 };
		Cursor c = DbHelper.query(db(), sql, params);
		try {
			int count = c.getCount();
			if (count > 0) {
				buffer.addInt(count);
				if (c.moveToFirst()) {
					do {
						buffer.addInt(c.getInt(0));
						buffer.addInt(c.getInt(1));
						buffer.addInt(c.getInt(2));
					} while (c.moveToNext());
				}
			} else {
				return success;
			}
		} finally {
			c.close();
		}
		Header hdr = sendCommand(SyncCommand.DS_SALES_RULES_DOCUMENT, buffer);
		if (hdr == null || !SyncCommand.DS_RESPONSE_OK.equals(hdr.getResponseId())) {
			return false;
		}
		// After the reply, rows in state 4 become 5, selected by state.
		DbHelper.execSQL(db(), "UPDATE DS_SalesRulesDocuments SET State = ? WHERE State = ?",
				5, 4);
		return success;
	}
	
	/**
	 * Writes the header count and one record per route in state 7, 22 or 4, and returns the route
	 * ids for the other route sections. In matrix mode, rows of temp_DS_RouteHeaders are included
	 * through a UNION.
	 */
	private List<Integer> WriteRouteHeaders(IPacket buffer) {
		List<Integer> ids = new ArrayList<Integer>();
		String tableFrom;
		if (this.data().isNeedRouteClientMatrix()) {
			tableFrom = "(SELECT * FROM DS_RouteHeaders UNION SELECT * FROM temp_DS_RouteHeaders)";
		} else {
			tableFrom = "DS_RouteHeaders";
		}
		Cursor headerQuery = DbHelper.query(
				db(), 
				" SELECT route.RouteID, route.Name, route.Comment, route.ExID, route.RouteNumber, route.Type, route.RouteDate "
			    + " FROM " + tableFrom + " as route "
				+ " WHERE route.State IN (?, ?, ?) ",
				 7, 22, 4);
		
		int count = headerQuery.getCount();
		buffer.addInt(count);
		while (headerQuery.moveToNext()) {
			int id = headerQuery.getInt(0);
			buffer.addInt(id);
			ids.add(id);
			buffer.addString(headerQuery.getString(1));
			buffer.addString(headerQuery.getString(2));
			buffer.addString(headerQuery.getString(3));
			buffer.addString(headerQuery.getString(4));
			buffer.addInt(headerQuery.getInt(5));
			buffer.addDate(headerQuery.getDouble(6));
			buffer.addInt(ACTIVE_FLAG);
		}
		headerQuery.close();
		return ids;
	}
	
	/**
	 * Builds an OR chain of route id comparisons; ids [3, 8] give DS_RouteAttributes.RouteID = 3
	 * OR DS_RouteAttributes.RouteID = 8. The ids are Integers, so only digits reach the SQL. A
	 * null or empty list writes 0 and nothing more, and attributes are read only from
	 * DS_RouteAttributes.
	 */
	private int WriteRouteAttributes(IPacket buffer, List<Integer> routeIds) {
		int count;
		if (routeIds != null && !routeIds.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Integer id : routeIds) {
				if (sb.length() > 0) {
					sb.append(" OR ");
				}
				sb.append("DS_RouteAttributes.RouteID = ");
				sb.append(id);
			}
			Cursor attributesQuery = DbHelper.query(
					db(), 
					"SELECT DS_RouteAttributes.RouteID, "
					+ " DS_RouteAttributes.AttrID, "
					+ " DS_RouteAttributes.RecordID, "
					+ " DS_RouteAttributes.AttrValueID, "
					+ " DS_RouteAttributes.AttrText"
				    + " FROM DS_RouteAttributes"
					+ " WHERE "
					+ sb.toString());
			// Every returned row matches a listed id through the WHERE clause, so the count
			// written equals the number of records that follow.
			count = attributesQuery.getCount();
			buffer.addInt(count);
			while (attributesQuery.moveToNext()) {
				Integer routeID = attributesQuery.getInt(0);
				if (routeIds.contains(routeID)) {
					buffer.addInt(routeID);
					buffer.addInt(attributesQuery.getInt(1));
					buffer.addInt(attributesQuery.getInt(2));
					buffer.addInt(attributesQuery.getInt(3));
					buffer.addString(attributesQuery.getString(4));
					buffer.addInt(ACTIVE_FLAG);
				}
			}
			attributesQuery.close();
		} else {
			buffer.addInt(0);
			count = 0;
		}
		return count;
	}

	/**
	 * Same scheme as the route attributes, but in matrix mode rows of temp_DS_RouteObjects are
	 * included. Each record is the route id, dictionary id, object id and active flag.
	 */
	private int WriteRouteObjects(IPacket buffer, List<Integer> ids) {
		int count;
		if (ids != null && !ids.isEmpty()) {
			String tableFrom;
			if (this.data().isNeedRouteClientMatrix()) {
				tableFrom = "(SELECT * FROM DS_RouteObjects UNION SELECT * FROM temp_DS_RouteObjects)";
			} else {
				tableFrom = "DS_RouteObjects";
			}
			StringBuilder sb = new StringBuilder();
			for (Integer id : ids) {
				if (sb.length() > 0) {
					sb.append(" OR ");
				}
				sb.append("objects.RouteID = ");
				sb.append(id);
			}
			
			Cursor objectsQuery = DbHelper.query(
					db(), 
					"SELECT objects.RouteID, "
					+ " objects.DictID,"
					+ " objects.Id" 
				    + " FROM " + tableFrom + " as objects"
					+ " WHERE "
					+ sb.toString());
			count = objectsQuery.getCount();
			buffer.addInt(count);
			while (objectsQuery.moveToNext()) {
				Integer routeID = objectsQuery.getInt(0);
				if (ids.contains(routeID)) {
					buffer.addInt(routeID);
					buffer.addInt(objectsQuery.getInt(1));
					buffer.addInt(objectsQuery.getInt(2));
					buffer.addInt(ACTIVE_FLAG);
				}
			}
			objectsQuery.close();
		} else {
			buffer.addInt(0);
			count = 0;
		}
		return count;
	}
	
	/**
	 * Points are limited to the listed routes and to states 7, 22, 4 or 8. A point in state 8 is
	 * sent with active flag 0, and after an OK reply SendRoutes deletes it locally.
	 */
	private int WriteRoutePoints(IPacket buffer, List<Integer> ids) {
		int result;
		if (ids != null && !ids.isEmpty()) {
			String tableFrom;
			if (this.data().isNeedRouteClientMatrix()) {
				tableFrom = "(SELECT * FROM DS_RoutePoints UNION SELECT * FROM temp_DS_RoutePoints)";
			} else {
				tableFrom = "DS_RoutePoints";
			}

			StringBuilder sb = new StringBuilder();
			for (Integer id : ids) {
				if (sb.length() > 0) {
					sb.append(" OR ");
				}
				sb.append("points.RouteID = ");
				sb.append(id);
			}
			Cursor pointsQuery = DbHelper.query(
					db(), 
					"SELECT points.RouteID, "
					+ " points.PointId, " 
					+ " points.Fid, "
					+ " points.Start, "
					+ " points.Duration, "
					+ " points.Type, "
					+ " points.ServiceId, "
					+ " points.PDA, "
					+ " points.State " 
				    + " FROM " + tableFrom + " as points "
					+ " WHERE points.State IN (?, ?, ?, ?) AND ( " + sb.toString() + ")",
					 7, 22, 4, 8);
			
			result = pointsQuery.getCount();
			buffer.addInt(result);
			while (pointsQuery.moveToNext()) {
				Integer routeID = pointsQuery.getInt(0);
				if (ids.contains(routeID)) {
					buffer.addInt(routeID);
					buffer.addInt(pointsQuery.getInt(1));
					buffer.addInt(pointsQuery.getInt(2));
					buffer.addInt(pointsQuery.getInt(3));
					buffer.addInt(pointsQuery.getInt(4));
					buffer.addInt(pointsQuery.getInt(5));
					buffer.addInt(pointsQuery.getInt(6));
					buffer.addInt(pointsQuery.getInt(7));
					buffer.addInt(pointsQuery.getInt(8) == 8 ? 0 : ACTIVE_FLAG);
				}
			}
			pointsQuery.close();
		} else {
			buffer.addInt(0);
			result = 0;
		}
		return result;
	}
	

	/**
	 * The join limits attributes to points in state 7, 22 or 4 of the main DS_RoutePoints table,
	 * so attributes of points in state 8 are not sent.
	 */
	private int WriteRoutePointsAttributes(IPacket buffer, List<Integer> routeIds) {
		int result;
		if (routeIds != null && !routeIds.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Integer id : routeIds) {
				if (sb.length() > 0) {
					sb.append(" OR ");
				}
				sb.append("points.RouteID = ");
				sb.append(id);
			}
			Cursor pointsAttributesQuery = DbHelper.query(
					db(), 
					"SELECT attributes.RouteID, "
					+ " attributes.PointId, "
					+ " attributes.AttrID, "
					+ " attributes.RecordID, "
					+ " attributes.AttrValueID, "
					+ " attributes.AttrText "
				    + " FROM DS_RoutePointsAttributes as attributes "
								+ " INNER JOIN DS_RoutePoints as points ON attributes.RouteID = points.RouteID "
								+ " AND points.PointID=attributes.PointID "
								+ " WHERE points.State IN (?, ?, ?) AND ( " + sb.toString() + " )",
						7, 22, 4);
			
			result = pointsAttributesQuery.getCount();
			buffer.addInt(result);
			while (pointsAttributesQuery.moveToNext()) {
				Integer routeID = pointsAttributesQuery.getInt(0);
				if (routeIds.contains(routeID)) {
					buffer.addInt(routeID);
					buffer.addInt(pointsAttributesQuery.getInt(1));
					buffer.addInt(pointsAttributesQuery.getInt(2));
					buffer.addInt(pointsAttributesQuery.getInt(3));
					buffer.addInt(pointsAttributesQuery.getInt(4));
					buffer.addString(pointsAttributesQuery.getString(5));
					buffer.addInt(ACTIVE_FLAG);
				}
			}
			pointsAttributesQuery.close();
		} else {
			buffer.addInt(0);
			result = 0;
		}
		return result;
	}
	
	/**
	 * Routes go out as one command with five sections. written counts the headers plus every
	 * section's records and is used only for the report; with no header rows nothing is sent.
	 */
	private void SendRoutes() throws IOException {
		Logger.info("SYNC", "Routes sending...");
		
		IPacket buffer = new SendBuffer();
		
		List<Integer> ids = WriteRouteHeaders(buffer);
		int written = ids.size();
		if (written==0) {
			Logger.info("SYNC", "There are no routes to send.");
		} else {
			written += WriteRouteAttributes(buffer, ids);
			written += WriteRouteObjects(buffer, ids);
			written += WriteRoutePoints(buffer, ids);
			written += WriteRoutePointsAttributes(buffer, ids);
	
			Logger.info("SYNC", "Read response");
			Header hdr = sendCommand(SyncCommand.DS_ROUTES_SEND, buffer);
			// Any non-null reply is reported, even an error; the local changes below depend on the
			// response id.
			if (hdr != null) {
				String msg = String.format(RECORDS_SENT, written);
				MessageSend(
						msg,
						hdr.getResponseId(),
						written, buffer.getSize());
				List<RoutePointUpdate> updates = null;
				// Only servers older than 167 send id updates. An OK-with-rows reply carries
				// hdr.getCount() records, which must be read from the stream here, and any other
				// reply gives an empty list; from 167 on, updates stays null.
				if (data().getServerVersion() < 167) {
					if (SyncCommand.DS_RESPONSE_OK_WITH_ROWS.equals(hdr.getResponseId())) {
						updates = receiveRoutesUpdates(hdr.getCount());
					} else {
						updates = Collections.emptyList();
					}
				}
				
				// All local route changes run in one transaction, so a SQLiteException rolls back
				// the matrix copy, the id rewrite and the state changes together. endTransaction
				// in finally commits only after setTransactionSuccessful.
				try {
					db().beginTransaction();
					
					// update matrix schedule info in mobile database
					if (this.data().isNeedRouteClientMatrix()) {
						DbHelper.execSQL(this.db(),
								"REPLACE INTO DS_RouteHeaders SELECT * FROM temp_DS_RouteHeaders");
						DbHelper.execSQL(this.db(), 
								"REPLACE INTO DS_RouteObjects SELECT * FROM temp_DS_RouteObjects");
						DbHelper.execSQL(this.db(), 
								"REPLACE INTO DS_RoutePoints SELECT * FROM temp_DS_RoutePoints");
					}
					
					if (updates != null) {
						Logger.info("SYNC", "Update Route IDs and States...");
						updateRoutesPoints(updates);
						Logger.info("SYNC", "IDs update");
					} else {
						Logger.info("SYNC", "Update Route States...");
					}
					// States move to 5, and points in state 8 are removed, only on a plain OK
					// reply; an OK-with-rows reply applies the id rewrite but leaves the states
					// unchanged.
					if (SyncCommand.DS_RESPONSE_OK.equals(hdr.getResponseId())) {
						DbHelper.execSQL(
								this.db(),
								"UPDATE DS_RouteHeaders SET State = ? WHERE State IN (?, ?, ?)",
								5,
								4, 7, 22);
						// Attributes must be deleted before their points, because the EXISTS
						// subquery finds them through the point rows still in state 8.
						DbHelper.execSQL(
								this.db(),
								"UPDATE DS_RoutePoints SET State = ? WHERE State IN (?, ?, ?)",
								5,
								4, 7, 22);
						// remove attributes of points marked for deletion from DS_RoutePointsAttributes
						DbHelper.execSQL(this.db(), 
								"DELETE from DS_RoutePointsAttributes WHERE EXISTS(SELECT * from DS_RoutePoints rp WHERE rp.RouteID = DS_RoutePointsAttributes.RouteID AND rp.PointID = DS_RoutePointsAttributes.PointID AND rp.State = ?)", 8);
						// remove points marked for deletion from DS_RoutePoints
						DbHelper.execSQL(this.db(), "DELETE from DS_RoutePoints WHERE State = ?",
								8);
					}
					
					db().setTransactionSuccessful();
					Logger.info("SYNC", "States updated.");
					
					// The updated-records message uses the count from the reply header and is
					// shown only when id updates were received.
					if (updates != null && updates.size() > 0) {
						int count = hdr.getCount();
						msg = String.format(RECORDS_UPDATED, count);
						MessageSend(
								msg,
								hdr.getResponseId(),
								count, -1);
					}
				} catch (SQLiteException e) {
					Logger.warn("SYNC", "Can't update routes", e);
					String msg1 = data().getContext().getString(R.string.msg_sync_error_route_update);
					LogicError(
							msg1,
							SyncCommand.DS_RESPONSE_OK_WITH_ROWS.code(),
							hdr.getCount(),
							hdr.getBytes(),
							hdr.isRewrite());
				} finally {
					db().endTransaction();
				}
			}
			Logger.info("SYNC", "Routes sent.");
		}
	}

	/**
	 * Reads count records of four ints, in order: old route id, old point id, new route id, new
	 * point id. Reading all of them keeps the input stream aligned for later commands, and a count
	 * of 0 returns an empty list.
	 */
	private List<RoutePointUpdate> receiveRoutesUpdates(int count) throws IOException {
		List<RoutePointUpdate> list = new ArrayList<RoutePointUpdate>(count);
		while (count-- > 0) {
			RoutePointUpdate u = new RoutePointUpdate();
			u.routeId = Types.getInt(in());
			u.pointId = Types.getInt(in());
			u.updatedRouteId = Types.getInt(in());
			u.updatedPointId = Types.getInt(in());
			list.add(u);
		}
		return list;
	}
	
	/**
	 * Applies each update to five tables: the first three change only RouteId, and the last two
	 * change RouteId and PointId together. For example, updating (10, 2) to (120, 7) sets RouteId
	 * 120 in header, attribute and object rows with RouteId 10. In point and point attribute rows
	 * keyed 10 and 2, it sets RouteId 120 and PointId 7.
	 */
	private void updateRoutesPoints(List<RoutePointUpdate> updates) {
		String[] tables = new String[] {
				"DS_RouteHeaders",
				"DS_RouteAttributes",
				"DS_RouteObjects",
				"DS_RoutePoints",
				"DS_RoutePointsAttributes" };
		for (RoutePointUpdate u : updates) {
			for (int i=0; i<tables.length; ++i) {
				if (i >=3) {
					String query = String.format(
							"UPDATE %1$s SET RouteId = ?, PointId = ? WHERE RouteId = ? AND PointId = ?",
							tables[i]);
					DbHelper.execSQL(this.db(), query,
							u.updatedRouteId, u.updatedPointId,
							u.routeId, u.pointId);
				} else {
					String query = String.format(
							"UPDATE %1$s SET RouteId = ? WHERE RouteId = ?",
							tables[i]);
					DbHelper.execSQL(this.db(), query,
							u.updatedRouteId, u.routeId);
				}
			}
		}
	}
	
	/**
	 * Messages in state 1 or 2 go out in one command; the State column is selected but not sent.
	 * Returns true when nothing is pending or after marking them 5, and false on a missing or
	 * non-OK reply.
	 */
	private boolean SendMessages() throws IOException {
		boolean success = true;
		IPacket buffer = new SendBuffer();
		String sql = "SELECT ID, ClientId, Date, Type, Message, Status, State, MasterFID FROM DS_Messages WHERE State in (?, ?)";
		Cursor c = DbHelper.query(db(), sql, 2, 1);
		try {
			int count = c.getCount();
			if(count > 0) {
				buffer.addInt(count);
				if(c.moveToFirst()) {
					do {
						buffer.addInt(c.getInt(0));
						buffer.addInt(c.getInt(1));
						buffer.addDate(c.getDouble(2));
						buffer.addInt(c.getInt(3));
						buffer.addString(c.getString(4));
						buffer.addInt(c.getInt(5));
						buffer.addInt(c.getInt(7));
					} while(c.moveToNext());					
				}
			} else {
				return success;
			}
		} finally {
			c.close();
		}
		
		Header hdr = sendCommand(SyncCommand.DS_MESSAGES_SEND, buffer);
		if (hdr == null || !SyncCommand.DS_RESPONSE_OK.equals(hdr.getResponseId())) {
			return false;
		}
		
		DbHelper.execSQL(this.db(), "UPDATE DS_MESSAGES SET State = ? WHERE State in (?, ?)",
				5, 2, 1);

		return success;
	}
	
	/**
	 * Same pattern as SendMessages, for history rows in fState 2; each record is the message id,
	 * change date, comment, status, fID and MasterFID.
	 */
	private boolean SendMessageHistory() throws IOException {
		boolean success = true;
		IPacket buffer = new SendBuffer();
		String sql = "SELECT mID, ChangeDate, Comment, Status, fID, MasterFID FROM DS_MESSAGES_HISTORY WHERE fState = ?";
		Cursor c = DbHelper.query(db(), sql, 2);
		try {
			int count = c.getCount();
			if(count > 0) {
				buffer.addInt(count);
				if(c.moveToFirst()) {
					do {
						buffer.addInt(c.getInt(0));
						buffer.addDate(c.getDouble(1));
						buffer.addString(c.getString(2));
						buffer.addInt(c.getInt(3));
						buffer.addInt(c.getInt(4));
						buffer.addInt(c.getInt(5));
					} while(c.moveToNext());					
				}				
			} else {
				return success;
			}
		} finally {
			c.close();
		}
		
		Header hdr = sendCommand(SyncCommand.DS_MESSAGESHISTORY_SEND, buffer);
		if (hdr == null || !SyncCommand.DS_RESPONSE_OK.equals(hdr.getResponseId())) {
			return false;
		}
		
		DbHelper.execSQL(this.db(), "UPDATE DS_MESSAGES_HISTORY SET fState = ? WHERE fState = ?",
				5, 2);
		
		return success;
	}
	
	/**
	 * Attributes of clients with a positive fID are sent unless they are in state 5 or 15. State 8
	 * goes out with active flag 0 and any other state with 1; after OK, all of them, state 8
	 * included, become 5.
	 */
	private boolean SendFacesAttributes() throws IOException {
		boolean success = true;
		IPacket buffer = new SendBuffer();
		String sql = "SELECT fID, AttrID, AttrValueID, AttrText, DefaultValue, AttrState"
				+ " FROM DS_FacesAttributes WHERE fID > 0 AND attrState NOT IN(?, ?)";
		Cursor c = DbHelper.query(db(), sql, 5, 15);
		try {
			int count = c.getCount();
			if (count > 0) {
				buffer.addInt(count);
				if (c.moveToFirst()) {
					do {
						buffer.addInt(c.getInt(0));
						buffer.addInt(c.getInt(1));
						buffer.addInt(c.getInt(2));
						buffer.addString(c.getString(3));
						buffer.addInt(c.getInt(4));
						buffer.addInt(c.getInt(5) != 8 ? 1 : 0);

					} while (c.moveToNext());
				}
			} else {
				return success;
			}
		} finally {
			c.close();
		}

		Header hdr = sendCommand(SyncCommand.DS_FACES_ATTRIBUTES_SEND, buffer);
		if (hdr == null || !SyncCommand.DS_RESPONSE_OK.equals(hdr.getResponseId())) {
			return false;
		}

		DbHelper.execSQL(
				db(),
				"UPDATE DS_FacesAttributes SET attrState = ? WHERE fID > 0 AND attrState NOT IN (?, ?)",
				5, 15, 5);

		return success;
	}
	
	/**
	 * Each client in fState 7 that has a DS_Faces_Accounts row is sent in its own command; the
	 * inner join leaves out clients without one.
	 */
	public void SendClients() throws IOException {
			
		Cursor c = DbHelper.query(
				db(),
				"SELECT DS_Faces.fID, DS_Faces.fhID, DS_Faces.fActiveFlag, DS_Faces.fType, DS_Faces.fJPFlag, DS_Faces.fName,"
				+ " DS_Faces.fShortName, DS_Faces.fAddress, DS_Faces.fPhone, DS_Faces.fVIP, DS_Faces.fEMail, DS_Faces.fComment, "
				+ " DS_Faces_Accounts.fBankName, DS_Faces_Accounts.fBankAccount, DS_Faces_Accounts.fBIK, DS_Faces_Accounts.fCorrAccount, " +
				" DS_Faces_Accounts.fINN, DS_Faces.fState,  DS_Faces.fJurAddress, DS_Faces_Accounts.fOKPO, DS_Faces_Accounts.fOKONH "
				+ "FROM DS_Faces "
				+ "INNER JOIN DS_Faces_Accounts ON DS_Faces.fID = DS_Faces_Accounts.fID WHERE DS_Faces.fState = ?",
				7);
	    try {
	    	if (c.moveToFirst()) {		
	    		do {
	    			IPacket buffer = new SendBuffer(1);
	    			int clientId = c.getInt(0);
	    			buffer.addInt(clientId);			
	    			buffer.addInt(c.getInt(1));		
	    			buffer.addInt(c.getInt(2));		
	    			buffer.addInt(c.getInt(3));		
	    			buffer.addInt(c.getInt(4));		// fJPFlag
	    			buffer.addString(c.getString(5));	
	    			buffer.addString(c.getString(6));	
	    			buffer.addString(c.getString(7));	
	    			buffer.addString(c.getString(8));	
	    			buffer.addString(c.getString(9));	// fVIP
	    			// The email slot at this position is sent empty. The email from column 10
	    			// follows after fState, and the legal address, OKPO and OKONH come last.
	    			buffer.addString(""); //E-mail
	    			buffer.addString(c.getString(11));	
	    			buffer.addString(c.getString(12));	
	    			buffer.addString(c.getString(13));	
	    			buffer.addString(c.getString(14));	
	    			buffer.addString(c.getString(15));	
	    			buffer.addString(c.getString(16));
	    			buffer.addInt(c.getInt(17));
	    			buffer.addString(c.getString(10)); //E-mail
					buffer.addString(c.getString(18));
					buffer.addString(c.getString(19));
					buffer.addString(c.getString(20));
					Header hdr = sendCommand(SyncCommand.DS_CLIENT_SEND, buffer);
					// A client the server rejected stays in state 7 and is sent again next time.
					if ( hdr != null && !SyncCommand.isError(hdr.getResponseId()) ) {	
						try{
							db().beginTransaction();
							// An OK-with-rows reply carries the old and new client id, read from
							// the stream before any update. The new id replaces the old one in
							// faces, fhID, events, face attributes, contacts with dictionary 2,
							// orders, route points, visits and territory changes, all in one
							// transaction.
							if(SyncCommand.DS_RESPONSE_OK_WITH_ROWS.equals(hdr.getResponseId())) {
								int oldID = Types.getInt(in());
								int newID = Types.getInt(in());
								Object[] args = new Object[] { newID, oldID };
								Object[] args2 = new Object[] { newID, oldID, 2 };
									DbHelper.execSQL(this.db(), "UPDATE DS_Faces SET fID = ? WHERE fID = ?", args);
									DbHelper.execSQL(this.db(), "UPDATE DS_Faces SET fhID = ? WHERE fhID = ?", args);
									DbHelper.execSQL(this.db(), "UPDATE DS_Events SET EvClientID = ? WHERE EvClientID = ?", args);
									DbHelper.execSQL(this.db(), "UPDATE DS_FacesAttributes SET fID = ? WHERE fID = ?", args);
									DbHelper.execSQL(this.db(), "UPDATE DS_Faces_Contacts SET FatherID = ? WHERE FatherID = ? AND DictFather = ?", args2);
									DbHelper.execSQL(this.db(), "UPDATE DS_Faces_Contacts SET ChildID = ? WHERE ChildID = ? AND DictChild = ?", args2);
									DbHelper.execSQL(this.db(), "UPDATE DS_Orders SET fID2 = ? WHERE fID2 = ?", args);
									DbHelper.execSQL(this.db(), "UPDATE DS_Orders SET fjpID = ? WHERE fjpID = ?", args);
									DbHelper.execSQL(this.db(), "UPDATE DS_RoutePoints SET fID = ? WHERE fID = ?", args);
									DbHelper.execSQL(this.db(), "UPDATE DS_merPointsVisits SET fID = ? WHERE fID = ?", args);
									DbHelper.execSQL(this.db(), "UPDATE TerritoryChanges SET clientId = ? WHERE clientId = ?", args);
								clientId = newID;
							}
							 // The state update uses the new id when one was received, since the
							 // fID rows were renumbered above. A SQLiteException rolls back every
							 // change for this client, leaving it in state 7.
							 DbHelper.execSQL(this.db(), "UPDATE DS_Faces SET fState = ? WHERE fID = ?", 5,clientId);
							db().setTransactionSuccessful();
						}catch (SQLiteException e) {
							Logger.warn("SYNC","Cant' t update client:",e);
						}finally{
							db().endTransaction();
						}
					}
		    	} while (c.moveToNext());
			}
	    } finally {
	    	if (c != null){
	    		c.close();
	    	}
	    }
	}
	
	/**
	 * Sends script used records
	 * to Mas-server.
	 * @throws IOException 
	 */
	private void sendScriptUsed() throws IOException
	{
		// Rows not in state 5 or 15 are sent as script id, fID and date. After OK, the same state
		// condition marks them 5.
		Cursor q = DbHelper.query(db(), "SELECT ScriptID, fID, DateUsed FROM DS_Script_Used WHERE fState NOT IN (?, ?)",
				5,
				15);
		try
		{
			if(q.moveToFirst())
			{
				IPacket buffer = new SendBuffer(q.getCount());
				do {
					buffer.addInt(q.getInt(0));
					buffer.addInt(q.getInt(1));
					buffer.addDate(q.getDouble(2));
				} while (q.moveToNext());
				Header h = sendCommand(SyncCommand.DS_SCRIPT_USED_SEND, buffer);
				if (h != null
						&& SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
					DbHelper.execSQL(this.db(),
							"UPDATE DS_Script_Used SET fState = ? WHERE  fState NOT IN (?, ?)",
							5, // fState = ?  - set state
							15, // fState = ?
							5); // fState =? 
					MessageSend(
							String.format(RECORDS_SENT, q.getCount()),
							h.getResponseId(),
							q.getCount(),
							buffer.getSize());
				}
			}
		}
		finally
		{
			q.close();
		}
	}
	
	/**
	 * Sending Schedule
	 * @throws IOException
	 */
	private void sendSchedules() throws IOException {
			
		// The wire order puts the active flag before Type, although the query selects Type before
		// State.
		Cursor query = DbHelper.query(db(),
				"SELECT MasterFID, ScheduleDate, ResultID, Type, State FROM DS_Schedule WHERE State NOT IN (?, ?)",
				5,
				15);
	    try {
	    	if (query.moveToFirst()) {		
				final int size = query.getCount();
	    		IPacket buffer = new SendBuffer(size);
				do {
					buffer.addInt(query.getInt(0));
					buffer.addDate(query.getDouble(1));
					buffer.addInt(query.getInt(2));
					// Schedule state 8 is sent as inactive. An OK response marks rows sent; state 8 rows become 14 rather than 5.
					buffer.addInt(query.getInt(4) != 8 ? 1 : 0);
					buffer.addInt(query.getInt(3));
				} while (query.moveToNext());
				Header header = sendCommand(SyncCommand.DS_SCHEDULE_SEND, buffer);
				if(header != null && SyncCommand.DS_RESPONSE_OK.equals(header.getResponseId())) {
					DbHelper.execSQL(db(), 
							"UPDATE DS_Schedule SET State = ? WHERE State NOT IN (?, ?, ?, ?)", 
							5, 
							15,
							5,
							8,
							14);
					DbHelper.execSQL(db(), 
							"UPDATE DS_Schedule SET State = ? WHERE State = ?", 14, 8);
					String msg = String.format(RECORDS_SENT, size);
					MessageSend(msg, header.getResponseId(), size, buffer.getSize());
				}
			}
		} finally {
	    	query.close();
		}
	}

	/**
	 * Sends every row of temp_ClientServiceMatrix, and an empty table sends nothing. Each record
	 * has an empty string after ServiceId and a 0 before MasterFid, and the reply is ignored.
	 */
	private void sendClientServiceMatrix() throws IOException {
		IPacket buffer = new SendBuffer();

		String sql = "SELECT ServiceId, MasterFid, fID, StartDate, EndDate," +
				" Period, ReqTimeBegin, ReqTimeEnd, ActiveFlag FROM temp_ClientServiceMatrix";
		Cursor c = DbHelper.query(db(), sql);

		try {
			int count = c.getCount();
			if (count <= 0) {
				return;
			}

			buffer.addInt(count);

			if(c.moveToFirst()) {
				do {
					buffer.addInt(c.getInt(0));
					buffer.addString("");
					buffer.addInt(c.getInt(2));
					buffer.addDate(c.getDouble(3));
					buffer.addDate(c.getDouble(4));
					buffer.addInt(c.getInt(5));
					buffer.addDate(c.getDouble(6));
					buffer.addDate(c.getDouble(7));
					buffer.addInt(0);
					buffer.addInt(c.getInt(1)); // MasterFid
					buffer.addInt(c.getInt(8));  // ActiveFlag

				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}



		sendCommand(SyncCommand.DS_SEND_ROUTE_CLIENT_MATRIX, buffer);
	}

	/**
	 * Sends one record per agent from getRouteByMatrixAgents, each with the same date and a 1.
	 * Without a date or an agent list nothing is sent; the reply is ignored.
	 */
	private void sendRouteByMatrix() throws IOException {
		IPacket buffer = new SendBuffer();
		Date date = data().getRouteByMatrixDate();
		ArrayList<Integer> agents = this.data().getRouteByMatrixAgents();
		if (date != null && agents != null) {
			buffer.addInt(agents.size());
			for (Integer agentId : agents) {
				buffer.addInt(agentId);
				buffer.addDate(date);
				buffer.addInt(1);
			}
			sendCommand(SyncCommand.DS_ROUTE_BY_MATRIX, buffer);
		}
	}

	/**
	 * Maps a route point's old route and point ids to the ids from the server reply;
	 * receiveRoutesUpdates fills it and updateRoutesPoints applies it.
	 */
	private class RoutePointUpdate {
		int routeId;
		int pointId;
		int updatedRouteId;
		int updatedPointId;
	}
}
