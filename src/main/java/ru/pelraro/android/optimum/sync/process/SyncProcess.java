/*
 * Runs one synchronisation in the background and reports to a notification handler on the UI
 * thread. create picks the subclass by sync type. doInBackground connects, opens the session, runs
 * the subclass's doExecution, closes the session and the socket; onPostExecute or onCancelled then
 * records success and calls onEndSync. Subclasses talk to the server through sendCommand, which
 * frames the request, reads the reply header and turns error replies into flags and logic-error
 * messages. Progress and errors reach the handler through publishProgress, and the shared
 * exchanges for update files, events and event files are here too.
 */
package ru.pelraro.android.optimum.sync.process;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.sync.log.Logger;
import ru.pelraro.android.optimum.common.util.ByteSwapper;
import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.sync.process.s3sync.AttachmentsToS3SyncProcess;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.sync.R;
import ru.pelraro.android.optimum.sync.SyncCommand;
import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.SyncUpdateFileInfo;
import ru.pelraro.android.optimum.sync.SyncUpdateManager;
import ru.pelraro.android.optimum.sync.common.IPathProvider;
import ru.pelraro.android.optimum.sync.common.Types;
import ru.pelraro.android.optimum.sync.core.Header;
import ru.pelraro.android.optimum.sync.core.IPacket;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.core.Message;
import ru.pelraro.android.optimum.sync.core.SecureConnection;
import ru.pelraro.android.optimum.sync.core.SendBuffer;
import ru.pelraro.android.optimum.sync.core.TableReceive;
import ru.pelraro.android.optimum.sync.database.SyncLogsPersistent;

/**
 * One synchronisation run with the server: a background task that connects to the address in its
 * parameters (TCP, TLS when the config asks for it), opens a session, runs the exchange of its
 * subclass ({@link #doExecution()}), closes the session and reports the result to its handler.
 *
 * Framing of the exchange (all numbers little-endian, as in {@link ru.pelraro.android.optimum.sync.core.Packet}):
 * a request is the header {@code int commandID, int mobID, int length} followed by {@code length}
 * bytes of packet data; a reply is the header {@code int responseId, int mobID, int count,
 * int updateMode, int bytes} followed by {@code bytes} bytes that the caller reads through
 * {@link #in()}. The body of an error reply is skipped here.
 */
public abstract class SyncProcess extends AsyncTask<SQLiteDatabase, Message, Boolean> {

	private static final String TAG = "SYNC";

	/**
	 * Sync types; stored by ordinal in the sync log, so new types go at the end.
	 */
	public enum Type {
		Default,
		Initial,
		PasswordsSynchronization,
		BalanceRequest,
		BalanceDocuments,
		RequestReport,
		RouteServiceMatrix,
		TerritoryEditing,
		AttachmentsToS3
	}

	/**
	 * Parameters of the run: the context, registration, config and server address are read from
	 * them, and openSession writes the server's versions and time back into them.
	 */
	private final SyncParameters _data;
	private final ISyncNotificationHandler _handler;
	/**
	 * Table handlers by command id, filled by subclasses through setCommandHandler; a command
	 * without a handler gives null.
	 */
	private final HashMap<Integer, TableReceive> _commandHandlers = new HashMap<Integer, TableReceive>();

	/**
	 * Set from the task arguments at the start of doInBackground; null before that.
	 */
	private SQLiteDatabase _db;
	private SQLiteDatabase _gpsDb;

	/**
	 * Set by connect and cleared by closeConnection, after which closeSession does nothing.
	 */
	private Socket _socket;
	private DataInputStream _in;
	private DataOutputStream _out;

	/**
	 * Set when the task ends, by onPostExecute or onCancelled.
	 */
	private boolean _successful = false;
	/**
	 * Set by every logic error, including server error replies and runtime exceptions.
	 */
	private boolean _syncWithErrors = false;
	private boolean _connectionAttemptFail = false;
	private boolean _noLicensesError = false;
	private boolean _licenseErrors = false;
	private boolean _passwordRequired = false;

	/**
	 * Builds the process for the type of the parameters.
	 */
	public static SyncProcess create(SyncParameters params, ISyncNotificationHandler handler) {
		// RouteServiceMatrix and any type not listed run the main synchronisation.
		switch (params.getSyncType()) {
		case Initial:
			return new InitialSyncProcess(params, handler);
		case PasswordsSynchronization:
			return new PasswordSyncProcess(params, handler);
		case BalanceRequest:
			return new ActualBalanceRequest(params, handler);
		case BalanceDocuments:
			return new BalanceDocumentsSend(params, handler);
		case RequestReport:
			return new RequestReportSend(params, handler);
		case TerritoryEditing:
			return new TerritoryEditingSyncProcess(params, handler);
		case AttachmentsToS3:
			return new AttachmentsToS3SyncProcess(params, handler);
		case RouteServiceMatrix:
		case Default:
		default:
			return new MainSyncProcess(params, handler);
		}
	}

	protected SyncProcess(SyncParameters params, ISyncNotificationHandler handler) {
		_data = params;
		_handler = handler;
	}

	/**
	 * The exchange of this process; true when it ran to its end.
	 */
	protected abstract boolean doExecution() throws IOException;

	public abstract boolean isInitial();

	/**
	 * True when the server's result code asks the user for the registration password.
	 */
	protected abstract boolean isPasswordRequired(int resultCode);

	// ---- data and environment ----

	public final SyncParameters data() {
		return _data;
	}

	public final SQLiteDatabase db() {
		return _db;
	}

	public final SQLiteDatabase gpsDb() {
		return _gpsDb;
	}

	/**
	 * The database of the sync logs.
	 */
	public final SQLiteDatabase syncDb() {
		// Sync logs live in their own database, separate from the two passed to the task.
		return SyncLogsPersistent.getInstance().db();
	}

	public final Context getContext() {
		return _data.getContext();
	}

	public final DataInputStream in() {
		return _in;
	}

	public final int agentId() {
		return _data.registration().getAgentId();
	}

	public final int deviceId() {
		return _data.registration().getDeviceId();
	}

	public final String getFullPath(String fileName) {
		return _data.getConfig().getPathProvider().getFullPath(fileName);
	}

	// ---- results ----

	public final boolean isSuccessful() {
		return _successful;
	}

	public final boolean isSyncWithErrors() {
		return _syncWithErrors;
	}

	public final boolean isConnectionAttemptFail() {
		return _connectionAttemptFail;
	}

	public final boolean isNoLicensesError() {
		return _noLicensesError;
	}

	public final boolean isSyncWithLicenseErrors() {
		return _licenseErrors;
	}

	public final boolean isPasswordRequired() {
		return _passwordRequired;
	}

	/**
	 * Stops the run: the task is cancelled and its connection closed.
	 */
	public void cancel() {
		// Closing the socket makes a read blocked in the background fail with an IOException, so
		// the task ends promptly; AsyncTask then calls onCancelled instead of onPostExecute.
		cancel(true);
		closeConnection();
	}

	/**
	 * False for a process that talks to another service only (the upload of attachments to S3):
	 * no connection to the sync server and no session are opened for it.
	 */
	protected boolean usesSyncServer() {
		return true;
	}

	// ---- task ----

	@Override
	protected Boolean doInBackground(SQLiteDatabase... dbs) {
		// The first database is required; the GPS database is optional and is null when only one
		// database is passed.
		_db = dbs[0];
		_gpsDb = dbs.length > 1 ? dbs[1] : null;

		boolean toServer = usesSyncServer();
		// A failed connect has already published its error, so the task ends here with false.
		if (toServer && !connect())
			return false;

		boolean result = false;
		try {
			if (!toServer) {
				result = doExecution();
			} else if (openSession()) {
				result = doExecution();
				// Reached only after doExecution returns; an exception skips the session close,
				// and only the socket is closed.
				closeSession();
			}
		} catch (IOException e) {
			// Network errors reach the handler as connection errors, not logic errors, so
			// isSyncWithErrors keeps its value.
			Logger.error(TAG, "Synchronization failed", e);
			publishProgress(new Message(Message.Severity.CONNECTION_ERROR,
					getContext().getString(R.string.msg_sync_network_error)));
			result = false;
		} catch (RuntimeException e) {
			// Any other failure is shown with its message ("null" when it has none) and marks the
			// run as having errors.
			Logger.error(TAG, "Synchronization failed", e);
			publishProgress(new Message(Message.Severity.LOGIC_ERROR, String.valueOf(e.getMessage())));
			_syncWithErrors = true;
			result = false;
		} finally {
			// Runs on every path, so the socket never outlives the task.
			closeConnection();
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Message... values) {
		for (Message message : values) {
			// CONNECTION_ERROR and any other severity go to onMessage.
			switch (message.getSeverity()) {
			case LOGIC_ERROR:
				_handler.onLogicError(message);
				break;
			case PROGRESS:
				_handler.onChangeProgress(message.getCode(), message);
				break;
			case INFO:
				_handler.onChangeStatus(message);
				break;
			default:
				_handler.onMessage(message);
				break;
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// A null result counts as failure.
		_successful = result != null && result;
		_handler.onEndSync(this);
	}

	@Override
	protected void onCancelled(Boolean result) {
		// A cancelled run is always reported as unsuccessful, whatever doInBackground returned.
		_successful = false;
		_handler.onEndSync(this);
	}

	private boolean connect() {
		// The config timeout is in seconds and is used for both connect and read: 30 gives 30000
		// ms.
		int timeout = _data.getConfig().getNetworkTimeout() * 1000;
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(_data.getIp(), _data.getPort()), timeout);
			socket.setSoTimeout(timeout);
			if (_data.getConfig().isSslEnabled()) {
				// The TLS socket wraps the already connected plain socket; a null result closes
				// the plain socket and is handled like any other connection failure below.
				Socket secure = SecureConnection.createSSLSocket(socket, _data.getIp(), _data.getPort());
				if (secure == null) {
					socket.close();
					throw new IOException("TLS connection failed");
				}
				socket = secure;
			}
			_socket = socket;
			// The streams are buffered, so every request must be flushed, which exchange does.
			_in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			_out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			Logger.info(TAG, "Connected to %s:%d", _data.getIp(), _data.getPort());
			return true;
		} catch (IOException e) {
			Logger.error(TAG, "Connection failed", e);
			// Marks the run as never having reached the server.
			_connectionAttemptFail = true;
			publishProgress(new Message(Message.Severity.CONNECTION_ERROR,
					getContext().getString(R.string.msg_sync_network_error)));
			return false;
		}
	}

	private void closeConnection() {
		// The field is cleared before closing, so a second call, from cancel and then from
		// finally, finds null and does nothing.
		Socket socket = _socket;
		_socket = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Logger.warn(TAG, "Cannot close connection", e);
			}
		}
	}

	// ---- session ----

	/**
	 * Opens the session: the server answers with its parameters (database version, MAS version,
	 * server time).
	 */
	private boolean openSession() throws IOException {
		// Request body: agent id, database name (empty when there is none), and the app version as
		// an integer.
		IPacket packet = new SendBuffer(1);
		packet.addInt(agentId());
		packet.addString(_data.registration().getDatabase() != null ? _data.registration().getDatabase() : "");
		packet.addInt(_data.getConfig().getVersionInfo().toInteger());

		Header header = sendCommand(SyncCommand.DS_SESSION_OPEN_REQUEST, packet);
		// Any reply other than DS_SERVER_PARAMS_OK, including an error reply already reported by
		// sendCommand, ends the run without a session.
		if (header == null || !SyncCommand.DS_SERVER_PARAMS_OK.equals(header.getResponseId()))
			return false;

		// The reply body is read in this order: server version, MAS version, server time.
		_data.setServerVersion(Types.getInt(in()));
		_data.setMasVersion(Types.getInt(in()));
		_data.setServerTime(Types.getDate(in()));
		return true;
	}

	/**
	 * Authenticates the registered device (agent, access code, licences) and starts the data
	 * session on the server.
	 */
	protected boolean sessionAuthentication() throws IOException {
		LicenseBundle licenses = _data.registration().getLicenseBundle();

		IPacket packet = new SendBuffer(1);
		packet.addInt(agentId());
		packet.addInt(_data.registration().getAccessCode());
		packet.addString(_data.registration().getDatabase() != null ? _data.registration().getDatabase() : "");
		// The licence count comes first, then each id, so the server knows how many ints follow.
		packet.addInt(licenses.size());
		for (int licenseId : licenses) {
			packet.addInt(licenseId);
		}

		Header header = sendCommand(SyncCommand.DS_SESSION_AUTHENTICATION, packet);
		if (header == null || !SyncCommand.DS_RESPONSE_OK.equals(header.getResponseId()))
			return false;

		// The data session init is sent only after authentication succeeds; both replies must be
		// DS_RESPONSE_OK.
		header = sendCommand(SyncCommand.DS_PDASEANS_INIT);
		return header != null && SyncCommand.DS_RESPONSE_OK.equals(header.getResponseId());
	}

	protected void closeSession() throws IOException {
		// No socket means the connection is already gone, for instance after cancel, so no close
		// request is sent.
		if (_socket == null)
			return;
		// The reply header is ignored.
		sendCommand(SyncCommand.DS_SESSION_CLOSE_REQUEST);
	}

	// ---- commands ----

	public final Header sendCommand(SyncCommand command) throws IOException {
		return sendCommand(command, null);
	}

	/**
	 * Sends a command with its packet and reads the reply header. Returns null on an error reply
	 * (its body skipped, its code noted in the results); any other reply is returned with its body
	 * left to the caller.
	 */
	public final Header sendCommand(SyncCommand command, IPacket packet) throws IOException {
		Header header = exchange(command, packet);
		int code = header.getResponseId();

		if (SyncCommand.isError(code)) {
			// The error body is discarded so the stream stays aligned on the next reply header.
			skip(header.getBytes());
			// Uses the code's text resource, or the generic sync error when the code has none
			// (-1).
			int description = SyncCommand.get(code).getDescription();
			String text = getContext().getString(description != -1 ? description : R.string.sync_error);
			Logger.warn(TAG, "Command %d: server error %d", command.code(), code);

			// Error codes set the result flags that the caller reads after the run; one code can
			// set several flags.
			if (isPasswordRequired(code))
				_passwordRequired = true;
			if (SyncCommand.isNoLicensesError(code))
				_noLicensesError = true;
			if (SyncCommand.isLicenseError(code))
				_licenseErrors = true;

			// Reported as a logic error with no record counts, which also marks the run as having
			// errors.
			LogicError(text, code, 0, 0, false);
			return null;
		}

		if (SyncCommand.isWarning(code)) {
			// A warning's body is skipped too, so the caller gets the header but must not read a
			// body.
			skip(header.getBytes());
			Logger.warn(TAG, "Command %d: server warning %d", command.code(), code);
		}

		// For any other reply, header.getBytes() bytes of body remain on the stream for the caller
		// to read.
		return header;
	}

	/**
	 * Sends a command and reads its reply header, whatever the reply is; the reply body is skipped.
	 */
	public final Header sendCommandWithoutResponseCheck(SyncCommand command, IPacket packet) throws IOException {
		Header header = exchange(command, packet);
		// Unlike sendCommand, this returns error replies as they are and sets no flags or
		// messages.
		skip(header.getBytes());
		return header;
	}

	private Header exchange(SyncCommand command, IPacket packet) throws IOException {
		// Checked before every request, so a cancelled run stops at its next command.
		if (isCancelled())
			throw new IOException("Synchronization cancelled");

		byte[] payload = new byte[0];
		if (packet != null) {
			// The packet is serialised first so its length can go in the header; without a packet
			// the length is 0.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(packet.getSize() + 4);
			packet.send(new DataOutputStream(bytes));
			payload = bytes.toByteArray();
		}

		// Header ints are byte-swapped because DataOutputStream writes big-endian while the
		// exchange is little-endian.
		_out.writeInt(ByteSwapper.swap(command.code()));
		_out.writeInt(ByteSwapper.swap(deviceId()));
		_out.writeInt(ByteSwapper.swap(payload.length));
		_out.write(payload);
		_out.flush();

		// Keeps the request's command and device id; the five reply ints are read in the framing
		// order.
		Header header = new Header(command.code(), deviceId());
		header.setResponseId(Types.getInt(in()));
		header.setMobID(Types.getInt(in()));
		header.setCount(Types.getInt(in()));
		header.setUpdateMode(Types.getInt(in()));
		header.setBytes(Types.getInt(in()));
		return header;
	}

	private void skip(int bytes) throws IOException {
		// Reads and drops exactly that many bytes, blocking until they arrive; zero or a negative
		// count does nothing.
		if (bytes > 0)
			in().readFully(new byte[bytes]);
	}

	protected TableReceive getCommandHandler(int commandId) throws IOException {
		return _commandHandlers.get(commandId);
	}

	protected void setCommandHandler(int commandId, TableReceive handler) {
		_commandHandlers.put(commandId, handler);
	}

	// ---- messages ----

	public final void Message(String text, int code, boolean isFull) {
		// Progress without counts: records and size are -1.
		publishProgress(new Message(Message.Severity.PROGRESS, text, code, -1, -1, isFull));
	}

	public final void Message(String text, int code, int records, int size, boolean isFull) {
		publishProgress(new Message(Message.Severity.PROGRESS, text, code, records, size, isFull));
	}

	public final void MessageSend(String text, int code, int records, int size) {
		publishProgress(new Message(Message.Severity.PROGRESS, text, code, records, size, false));
	}

	public final void ConnectionError(String text, int code, int records, int size, boolean isFull) {
		publishProgress(new Message(Message.Severity.CONNECTION_ERROR, text, code, records, size, isFull));
	}

	public final void LogicError(String text, int code, int records, int size, boolean isFull) {
		// Every logic error, from any source, marks the run as having errors.
		_syncWithErrors = true;
		publishProgress(new Message(Message.Severity.LOGIC_ERROR, text, code, records, size, isFull));
	}

	// ---- shared exchanges ----

	/**
	 * Downloads one update file: its info, then the blob parameters and the blob itself.
	 */
	protected final boolean receiveUpdateFile(IPathProvider pathProvider, Header header,
			VersionInfo versionInfo, VersionInfo cameraVersionInfo) throws IOException {
		// A reply with no files means there is nothing to download, which counts as success.
		if (header.getCount() == 0)
			return true;

		String updatePath = pathProvider.getUpdatesPath();
		SyncUpdateFileInfo fileInfo = SyncUpdateFileInfo.read(in());
		// The file info is checked against the app and camera versions before the blob is
		// requested.
		SyncUpdateManager.checkUpdateFileInfo(updatePath, fileInfo, versionInfo, cameraVersionInfo);

		IPacket packet = new SendBuffer();
		// The existing file's CRC32 and length, cast to int, tell the server what is already
		// stored here.
		packet.addInt((int) fileInfo.existingFileCRC32);
		packet.addInt((int) fileInfo.existingFileLength);

		Header params = sendCommand(SyncCommand.DS_GET_BLOB_PARAMS, packet);
		if (params == null)
			return false;
		// One int of the blob-params reply is read and not used.
		Types.getInt(in());

		Header blob = sendCommand(SyncCommand.DS_GET_BLOB);
		if (blob == null)
			return false;

		// The blob reply starts with its CRC32 and size; the file bytes follow on the stream and
		// are read by SyncUpdateManager, which also gets isRewrite from the reply header.
		int crc32 = Types.getInt(in());
		int fileSize = Types.getInt(in());
		return SyncUpdateManager.receiveUpdateFile(updatePath, fileInfo, in(), blob.isRewrite(), fileSize, crc32);
	}

	/**
	 * Sends the events not sent yet, with their attributes, in one packet.
	 *
	 * @param recordsSent format of the "n records sent" message; null for the default one
	 */
	protected void sendEvents(int serverVersion, String recordsSent) throws IOException {
		Cursor events = null;
		Cursor attributes = null;
		try {
			// Selects events with EvClientID above 0 and EvContact of at least -1 whose State is
			// none of 5, 15 and 14; the arguments fill the ? marks in order.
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
				// All matching events go in one packet.
				IPacket buffer = new SendBuffer(events.getCount());
				do {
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
					// Column 14, State, is written before EvContact and EvSeverity, so the order
					// on the wire differs from the SELECT order.
					buffer.addInt(events.getInt(14));
					buffer.addInt(events.getInt(12));
					buffer.addInt(events.getInt(13));
				} while (events.moveToNext());

				// Attributes of the same events, chosen through the join by the same filter, so
				// only attributes of events in this packet are sent.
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

				// The attribute count is written even when it is 0, so the server always finds it
				// after the events.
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
				// Nothing is marked as sent unless the reply is DS_RESPONSE_OK; on any other reply
				// the events keep their state and are selected again next time.
				if ((h != null) && SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
					// Only the events sent, still in the state sent: deleted ones (13) become 14, the others become 5.
					if (events.moveToFirst()) {
						// The cursor is rewound and reused, so these are the same rows that were
						// just packed.
						do {
							int state = events.getInt(14);
							DbHelper.execSQL(db(),
									"UPDATE DS_Events SET State = ? WHERE AuthorID = ? AND EvID = ? AND State = ?",
									state == 13 ? 14 : 5, events.getInt(0), events.getInt(1), state);
						} while (events.moveToNext());
					}

					// The message reports the number of events and the packet size.
					MessageSend(recordsSentText(recordsSent, events.getCount()),
							h.getResponseId(), events.getCount(), buffer.getSize());
				}
			}
		} finally {
			// Both cursors are closed on every path, including an IOException from sendCommand.
			if (events != null) events.close();
			if (attributes != null) attributes.close();
		}
	}

	/**
	 * Sends the event files not sent yet, one file a command; files over the allowed size are left
	 * for a later sync.
	 *
	 * @param recordsSent format of the "n records sent" message; null for the default one
	 */
	protected void sendEventsFiles(int serverVersion, String recordsSent) throws IOException {
		Cursor c = null;
		SQLiteStatement update = null;
		SQLiteStatement delete = null;
		try {
			// Event files matched to their event by either MasterFID or AuthorID, with the same
			// EvContact and EvClientID filter as the events, and with a file State that is neither
			// 5 nor 15.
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

			// size counts every packet sent, accepted or not; recordCount counts only accepted
			// ones.
			int size = 0;
			int recordCount = 0;

			if (c.moveToFirst()) {
				// The statements are compiled once and rebound for each file, with clearBindings
				// after each run.
				update = db().compileStatement("UPDATE DS_EventsFiles " +
						"SET State = ? WHERE MasterFID = ? AND EventID = ? AND FileID = ?");
				delete = db().compileStatement("DELETE FROM DS_EventsFiles " +
						"WHERE MasterFID = ? AND EventID = ? AND FileID = ?");

				do {
					String filename = c.getString(4);
					String path = getFullPath(filename);
					StringBuilder errorMsg = new StringBuilder();
					byte[] dataArray = FileUtils.readFile(path, errorMsg);
					// An unreadable or empty file is skipped and logged with the reason; continue
					// in a do-while still advances the cursor through moveToNext.
					if (dataArray == null || dataArray.length == 0) {
						Logger.info(TAG, "Can't read event file : %s", errorMsg);
						continue;
					}
					// A file over the size the parameters allow is skipped and keeps its state, so
					// a later sync tries it again.
					if (!canSendFile(dataArray.length)) {
						Logger.info(TAG, "Event file sending is disabled : %s", filename);
						continue;
					}
					int masterFID = c.getInt(0);
					int eventId = c.getInt(1);
					int fileId = c.getInt(2);
					// State 13 marks a deleted file: sent as inactive, then removed here.
					boolean active = c.getInt(3) != 13;

					IPacket buffer = new SendBuffer(1);
					buffer.addInt(masterFID);
					buffer.addInt(eventId);
					buffer.addInt(fileId);
					buffer.addString(filename);
					buffer.addBlob(dataArray);
					buffer.addBoolean(active);
					size += buffer.getSize();

					Header h = sendCommand(SyncCommand.DS_EVENTSFILES_SEND, buffer);
					if (h != null && SyncCommand.DS_RESPONSE_OK.equals(h.getResponseId())) {
						recordCount++;
						if (active) {
							// An accepted active file gets State 5, which the query excludes, so
							// it is not sent again.
							update.bindLong(1, 5L);
							update.bindLong(2, masterFID);
							update.bindLong(3, eventId);
							update.bindLong(4, fileId);
							update.execute();
							update.clearBindings();
						} else {
							// For an accepted deleted file, both the row and the local file are
							// removed.
							delete.bindLong(1, masterFID);
							delete.bindLong(2, eventId);
							delete.bindLong(3, fileId);
							delete.execute();
							delete.clearBindings();
							FileUtils.deleteFileIfExists(path);
						}
					}
				} while (c.moveToNext());

				// No message is sent when nothing was accepted.
				if (recordCount > 0) {
					MessageSend(recordsSentText(recordsSent, recordCount),
							SyncCommand.DS_RESPONSE_OK.code(), recordCount, size);
				}
			}
		} finally {
			if (c != null) c.close();
			if (update != null) update.close();
			if (delete != null) delete.close();
		}
	}

	private String recordsSentText(String format, int count) {
		// Without a format, the default resource string gets the count; a given format must take
		// exactly one integer argument.
		if (format == null)
			return getContext().getString(R.string.msg_sync_n_records_sent, count);
		return String.format(format, count);
	}

	public final boolean canSendFile(int bytesToSend) {
		// The size limit is decided by SyncParameters.
		return _data.canSendFile(bytesToSend);
	}
}
