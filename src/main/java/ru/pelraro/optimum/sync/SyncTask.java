/*
 * Runs one online session on a background thread: connect, handshake, version check, device
 * registration, device info, device authorization, user authentication and close.
 * SessionStartEvent and SessionEndEvent are both published through publishProgress and dispatched
 * to the listener on the UI thread. The outcome is a PlatformResult pairing a
 * SynchronizationResult with the AuthResult. Subclasses supply authenticate, the fallback used
 * when no online authentication result was obtained, and isOnlineAllowed, which decides whether an
 * online success counts. The context is cleared after the run, so the request helpers only work
 * while doInBackground is running.
 */
package ru.pelraro.optimum.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.pelraro.optimum.OptimumPlatformResult;
import ru.pelraro.optimum.SynchronizationResult;
import ru.pelraro.optimum.auth.Credentials;
import ru.pelraro.optimum.cache.Codecs;
import ru.pelraro.optimum.cache.PacketCursor;
import ru.pelraro.optimum.cache.DataReaderStream;
import ru.pelraro.optimum.cache.DataWriterStream;
import ru.pelraro.optimum.cache.DataPacket;
import ru.pelraro.optimum.cache.PacketMeta;
import ru.pelraro.optimum.cache.PacketWriter;
import ru.pelraro.optimum.cache.RecordBuilder;
import ru.pelraro.optimum.connection.SocketTarget;
import ru.pelraro.optimum.schema.DeviceConfig;
import ru.pelraro.optimum.schema.ProjectVersionInfo;

public abstract class SyncTask extends AsyncTask<Void, SyncEvent, OptimumPlatformResult> {
    static final Logger LOG = LoggerFactory.getLogger("SYNC");

    private final SyncListener listener;
    private final DeviceConfig store;
    private final Credentials credentials;
    /**
     * Not final because doInBackground sets it to null once the connection is closed.
     */
    private DatabaseContext context;

    SyncTask(DatabaseContext context, SyncListener listener, Credentials credentials) {
        this.context = context;
        // Read once on the constructing thread; the session later updates this same object and
        // saves it back to the database.
        this.store = DeviceConfig.load(context.getDatabase());
        this.listener = listener;
        this.credentials = credentials;
    }

    final SQLiteDatabase getDatabase() {
        return context.getDatabase();
    }

    final PacketWriter createFileWriter(int initialBufferSize) throws IOException {
        return Codecs.createFileWriter(context.getCacheDirectory(), initialBufferSize);
    }

    /**
     * @param requestId one of the send request IDs {@link SendRequest}
     */
    @NonNull
    SendRequest createRequest(@NonNull UUID requestId) {
        // Each request carries the device token currently held in the store, so the token saved by
        // registerDevice is used by every later request.
        return new SendRequest(requestId, store.getDeviceId());
    }

    /**
     * Same as {@link #createRequest(UUID)} but adds the payload to the request.
     */
    @NonNull
    SendRequest createRequestWithPayload(@NonNull UUID requestId, @NonNull PacketWriter payload) {
        return new SendRequest(requestId, store.getDeviceId(), payload);
    }

    /**
     * @see #sendRequestWithHandler(SendRequest, TrafficListener)
     */
    @NonNull
    FetchRequest sendRequest(@NonNull SendRequest request) throws IOException, SyncException {
        return sendRequestWithHandler(request, TrafficLogger.INSTANCE);
    }

    /**
     * Sends the request to the server and receives a response.
     *
     * @throws SyncException if the response contains an error status
     */
    @NonNull
    FetchRequest sendRequestWithHandler(@NonNull SendRequest request,
                                                @NonNull TrafficListener logger) throws IOException, SyncException {
        // Each frame has two UUIDs, a 4-byte type code, a payload size, then an optional checksum
        // and the records.
        logger.logSend(SyncTask.LOG, request);

        DataWriterStream output = context.getConnection().getOutput();

        output.writeUuid(request.getFirst());
        output.writeUuid(request.getSecond());

        // The payload's packet type is sent as a 4-byte code so the receiver knows how to decode
        // the records.
        output.writeInt(request.getPayload().getType().getCode());

        int payloadSize = request.getPayload().getLength();
        // An empty payload is sent as a bare size 0 with no checksum and no record bytes.
        if (payloadSize == 0) {
            output.writeInt(payloadSize);
        } else {
            // The size on the wire includes the 4-byte checksum written next; for example, 20
            // bytes of records are sent as size 24.
            payloadSize += 4;
            output.writeInt(payloadSize);
            output.writeInt(request.getPayload().getChecksumValue());
            request.getPayload().writeTo(output);
        }
        output.flush();

        // no response is read for a close session request
        if (SendRequest.CLOSE_SESSION.equals(request.getFirst())) {
            // A synthetic OK response echoing the request's device token stands in for the reply
            // the server never sends.
            return new FetchRequest(FetchRequest.OK, request.getSecond());
        }

        DataReaderStream input = context.getConnection().getInput();

        UUID reqId = input.readUuid();
        UUID deviceId = input.readUuid();

        // The response frame is read in the same order it was written: two UUIDs, type code, size,
        // then the checksum and records if the size is nonzero.
        PacketMeta.PacketType type = PacketMeta.PacketType.fromCode(input.readInt());

        payloadSize = input.readInt();

        // The checksum is read only for a non-empty payload, mirroring the write side.
        DataPacket payload = payloadSize == 0 ? Codecs.emptyReader() :
                Codecs.createReader(input, type, payloadSize, input.readInt());

        FetchRequest result = new FetchRequest(reqId, deviceId, payload);
        logger.logFetch(LOG, result);

        // The response must echo the request's device token, except when the request carried
        // DeviceConfig.nilId, which lets a registration reply bring back a fresh token.
        if (!request.getSecond().equals(result.getSecond()) &&
                !DeviceConfig.nilId.equals(request.getSecond())) {
            throw new IOException("Invalid device token");
        }

        // A fatal status becomes a SyncException keyed by the response UUID, whose message comes
        // from SyncMessages.
        if (result.isFatalError()) {
            throw new SyncException(result.getFirst());
        }

        return result;
    }

    /**
     * Writes four fixed integers and expects two fixed integers back; any other reply aborts the
     * session with an IOException before any request is sent.
     */
    private void performHandshake() throws IOException {
        LOG.info("Handshake...");

        DataWriterStream output = context.getConnection().getOutput();

        output.writeInt(0x0237A92D);
        output.writeInt(0x079D8040);
        output.writeInt(0);
        output.writeInt(0);

        output.flush();

        DataReaderStream input = context.getConnection().getInput();

        int v1 = input.readInt();
        int v2 = input.readInt();
        if (v1 != 0x0F0DBAE3 || v2 != 0x058E145E) {
            throw new IOException("Handshake failed");
        }
        LOG.info("Success");
    }

    private void checkServerVersion() throws IOException, SyncException {
        // Opens the session with a two-integer record and logs each version record the server
        // returns under the column "version".
        PacketWriter version = new RecordBuilder()
                .addInteger(6)
                .addInteger(1)
                .build();
        FetchRequest response = sendRequest(createRequestWithPayload(SendRequest.OPEN_SESSION, version));

        PacketCursor c = PacketCursor.open(response.getPayload(), PacketCursor.integerColumn("version"));
        c.readRecords(SyncTask::logVersion);
    }

    private static void logVersion(ContentValues row) {
        LOG.info("SyncService version {}", row.getAsInteger("version").intValue());
    }

    private void closeSession() throws IOException {
        try {
            // A SyncException from the close reply is swallowed, but an IOException still reaches
            // the caller.
            sendRequest(createRequest(SendRequest.CLOSE_SESSION));
        } catch (SyncException err) {
            // an error response on closing is ignored
        }
    }

    private void registerDevice() throws IOException, SyncException {
        ProjectVersionInfo projectVersion = ProjectVersionInfo.load(getDatabase());
        ClientInfo device = context.getClientInfo();
        // The thirteen fields go into one record in this fixed order, device identifiers first and
        // project version last.
        RecordBuilder request = new RecordBuilder()
                .addText(device.getAndroidId())
                .addText(device.getDeviceId())
                .addText(device.getSerial())
                .addText(device.getModel())
                .addText(device.getOsVersion())
                .addText(store.getAppCode())
                .addText(store.getDeviceName(context.getDatabaseName()))
                .addText("5.0.0.2")
                .addInteger(5000002)
                .addText(store.getDevicePushId())
                .addInteger(projectVersion.getVersion().getMajor())
                .addInteger(projectVersion.getVersion().getMinor())
                .addText(projectVersion.getSuffix());
        PacketWriter payload = request.buildWithCapacity(128);

        FetchRequest response = sendRequest(createRequestWithPayload(SendRequest.REQUEST_DEVICE_TOKEN, payload));
        // The token from the response's second UUID is saved before any later request is built, so
        // the next requests use it.
        store.setDeviceId(response.getSecond()).save(getDatabase());

        LOG.info("Device token is {}", response.getSecond());
    }

    private void sendDeviceInfo(Collection<Integer> deviceCodes) throws IOException, SyncException {
        // Skipped once the store holds a mobile id other than -1, so device info is sent only
        // until the server has assigned one.
        if (store.getMobileId() != -1) {
            return;
        }
        RecordBuilder codes = new RecordBuilder()
                .addCollection(deviceCodes);
        PacketWriter payload = codes.build();
        FetchRequest response = sendRequest(createRequestWithPayload(SendRequest.SEND_DEVICE_INFO, payload));

        final PacketCursor deviceInfo = PacketCursor.open(response.getPayload(),
                PacketCursor.integerColumn("id"),
                PacketCursor.integerColumn("type"),
                PacketCursor.integerColumn("key"));
        // Every returned row overwrites and saves the same store fields, so with several rows the
        // last one wins.
        deviceInfo.readRecords(this::storeDeviceInfo);
    }

    private void storeDeviceInfo(ContentValues row) {
        store
                .setMobileId(row.getAsInteger("id"))
                .setLicenseId(row.getAsInteger("type"))
                .setKey(row.getAsInteger("key"))
                .save(getDatabase());
    }

    private void authorizeDevice(Collection<Integer> deviceCodes) throws IOException, SyncException {
        // Sends the stored mobile id and the store checksum together with the same license codes
        // sent as device info.
        RecordBuilder authData = new RecordBuilder()
                .addInteger(store.getMobileId())
                .addInteger(store.computeChecksum())
                .addCollection(deviceCodes);
        sendRequest(createRequestWithPayload(SendRequest.AUTHORIZE_DEVICE, authData.build()));
    }

    private AuthResult authenticateUser() throws IOException, SyncException {
        RecordBuilder authData = new RecordBuilder()
                .addText(credentials.login())
                .addText(credentials.password());
        PacketWriter payload = authData.build();
        FetchRequest request = sendRequest(createRequestWithPayload(SendRequest.AUTHENTICATE_USER, payload));

        final PacketCursor authResultCursor = PacketCursor.open(request.getPayload(),
                PacketCursor.integerColumn("code"),
                PacketCursor.integerColumn("error"),
                PacketCursor.textColumn("message"));
        final AuthResult.Builder authResultBuilder = new AuthResult.Builder();
        // Each response row sets the builder's fields in turn, so the last row decides the result.
        authResultCursor.readRecords(row -> SyncTask.parseAuthResult(authResultBuilder, row));
        AuthResult result = authResultBuilder.build();

        if (result.isSuccessful()) {
            // The credentials hash is saved so that a later offline login can be checked against it.
            this.store
                    .setCredentials(getAuthKey())
                    .save(getDatabase());
        }

        return result;
    }

    private static void parseAuthResult(AuthResult.Builder result, ContentValues row) {
        result.setCode(row.getAsInteger("code"))
                .setError(row.getAsInteger("error"))
                .setMessage(row.getAsString("message"));
    }

    @Override
    protected final void onPreExecute() {
        // The start event goes through publishProgress, so it reaches the listener via
        // onProgressUpdate like every other event.
        publishProgress(new SessionStartEvent());
    }

    @Override
    protected final void onProgressUpdate(SyncEvent... events) {
        dispatchEvents(events);
    }

    protected final void dispatchEvents(SyncEvent ... events) {
        for (SyncEvent event : events) {
            event.dispatch(listener);
        }
    }

    @Override
    protected final void onPostExecute(OptimumPlatformResult result) {
        // The end event is also routed through publishProgress, using the same dispatch path as
        // progress events.
        publishResult(result);
    }

    protected final void publishResult(OptimumPlatformResult result) {
        publishProgress(new SessionEndEvent(result));
    }

    /**
     * @return {@link ru.pelraro.optimum.SynchronizationResult#SUCCESS SUCCESS} is returned
     *         if credentials is correct and online authentication is allowed.
     */
    @Override
    protected final OptimumPlatformResult doInBackground(Void ... unused) {
        // Stays FAIL unless the online flow succeeds or one of the error cases below sets a
        // specific code.
        SynchronizationResult code = SynchronizationResult.FAIL;

        // Stays true only when connect() throws, and is then passed to authenticate as
        // connectionFailed.
        boolean firstConnect = true;
        AuthResult authResult = null;

        try {
            // The inner try handles server error replies and guarantees a fallback authentication;
            // the outer try maps every other failure and always closes the connection.
            try {
                connect();

                firstConnect = false;

                performHandshake();
                checkServerVersion();
                registerDevice();
                Collection<Integer> deviceCodes = LicenseCodes.collectLicenseCodes();
                sendDeviceInfo(deviceCodes);
                authorizeDevice(deviceCodes);
                authResult = authenticateUser();

                // Success requires both an accepted authentication and isOnlineAllowed, so a
                // subclass can veto an online success.
                if (authResult.isSuccessful()) {
                    if (isOnlineAllowed()) {
                        code = SynchronizationResult.SUCCESS;
                    }
                }

                closeSession();
            } catch (SyncException err) {
                LOG.error("{} {}", err.getUuid(), err.getMessage());
                // Only these two response UUIDs get their own result codes; any other server error
                // leaves FAIL.
                if (FetchRequest.EXCHANGE_ERROR.equals(err.getUuid())) {
                    code = SynchronizationResult.ERROR_EXCHANGE;
                } else if (FetchRequest.INCOMPATIBLE_PROJECT.equals(err.getUuid())) {
                    code = SynchronizationResult.ERROR_PROJECT_VERSION;
                }
                closeSession();
            } finally {
                // Falls back to the subclass when no online result exists. For example, if
                // connect() throws an IOException, authenticate(true) runs here first; an
                // offline-capable subclass with a matching saved hash returns SUCCESS, while the
                // outer catch still sets ERROR_NETWORK.
                if (authResult == null) {
                    authResult = authenticate(firstConnect);
                }
            }
        } catch (IOException err) {
            code = SynchronizationResult.ERROR_NETWORK;
            LOG.error(err instanceof SocketTimeoutException ? "Timed out" : "Network error", err);
        } catch (SyncColumnException columnError) {
            LOG.error(columnError.getMessage(), columnError);
        } catch (SQLiteException error) {
            LOG.error("Fatal database error", error);
        } catch (Exception e) {
            LOG.error("Something strange on the neighborhood!", e);
        } finally {
            try {
                // The connection is closed on every path, including after a failed connect.
                context.getConnection().close();
            } catch (IOException e) {
                LOG.error("Connection closing error", e);
            }
            context = null;
        }

        // The auth result travels with the code, so a network failure can still report a
        // successful offline authentication.
        return new PlatformResult(code, authResult);
    }

    private void connect() throws IOException {
        // Logs the target's host, port and timeouts before opening, so a failed connect can be
        // traced to its settings.
        SocketTarget target = context.getConnection().getTarget();

        LOG.info(String.format(Locale.US,
                "Connect to %1$s:%2$d (connection timeout %3$d ms, read timeout %4$d ms)",
                target.getHost(), target.getPort(),
                target.getConnectTimeout(), target.getReadTimeout()
        ));

        context.getConnection().open();

        LOG.info("Done");
    }

    final DeviceConfig getStore() {
        return store;
    }

    /**
     * Hash of the current login and password.
     */
    final String getAuthKey() {
        // Computed from the current login and password; authenticateUser saves it after an online
        // success, and offline checks compare against that saved value.
        return CredentialHasher.hash(credentials.login(), credentials.password());
    }

    public final SyncTask execute() {
        // Uses the shared thread pool, so several tasks can run at once instead of queuing on
        // AsyncTask's serial default.
        return (SyncTask) executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    /**
     * @param connectionFailed is {@code true} if the connection to the server could not be established
     */
    abstract AuthResult authenticate(boolean connectionFailed);

    /**
     * Called after a successful online authentication.
     *
     * @return is {@code true} if a successful {@link OptimumPlatformResult} will be returned,
     * otherwise a fail result will be returned.
     */
    abstract boolean isOnlineAllowed() throws IOException, SyncException;
}
