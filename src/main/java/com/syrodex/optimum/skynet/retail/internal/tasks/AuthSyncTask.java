/*
 * Authenticates the device if none is stored yet, then synchronizes and reports whether the local
 * data changed. execute runs on the runner's worker thread, posts each platform call to the
 * handler and blocks until onSessionEnd delivers results. Authentication derives the company and
 * device identity from the returned user error, saves a Device and publishes platform variables.
 * Attribute, model and SKU lists are snapshot before the sync, reloaded after the cache is
 * cleared, and compared to choose between NeedReinitEngine and null. then unregisters the listener
 * and ends the chain.
 */
package com.syrodex.optimum.skynet.retail.internal.tasks;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.syrodex.optimum.skynet.retail.internal.AppContext;
import com.syrodex.optimum.skynet.retail.internal.Preconditions;
import com.syrodex.optimum.skynet.retail.internal.model.AppLog;
import com.syrodex.optimum.skynet.retail.internal.model.AttributeList;
import com.syrodex.optimum.skynet.retail.internal.model.Device;
import com.syrodex.optimum.skynet.retail.internal.model.OSEAttribute;
import com.syrodex.optimum.skynet.retail.internal.model.OSEModel;
import com.syrodex.optimum.skynet.retail.internal.model.base.CachedQueryModel;
import com.syrodex.optimum.skynet.retail.model.in.OSESKU;

import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.pelraro.optimum.ConnectionParameters;
import ru.pelraro.optimum.OptimumPlatform;
import ru.pelraro.optimum.OptimumPlatformListener;
import ru.pelraro.optimum.OptimumPlatformResult;
import ru.pelraro.optimum.PlatformVariables;
import ru.pelraro.optimum.SynchronizationResult;
import ru.pelraro.optimum.auth.AuthenticationResult;
import ru.pelraro.optimum.auth.Credentials;
import ru.pelraro.optimum.auth.UserError;

public abstract class AuthSyncTask extends Task<SyncStatus> implements OptimumPlatformListener {
    private String host;
    private int port;
    private String apiKey;
    private String deviceName;
    private int timeoutSeconds;
    /**
     * Set before each platform call is posted and cleared by onSessionEnd. The worker thread polls
     * it, and the two result fields below are read only after it drops.
     */
    private AtomicBoolean waiting;
    private SynchronizationResult syncResult;
    private AuthenticationResult authResult;

    public AuthSyncTask(String host, int port, String apiKey, String deviceName, int timeoutSeconds) {
        waiting = new AtomicBoolean(false);
        this.host = host;
        this.port = port;
        this.deviceName = deviceName;
        this.apiKey = apiKey;
        this.timeoutSeconds = timeoutSeconds;
    }

    /**
     * Runs on the handler's thread, posted from execute.
     */
    private static void authenticate() {
        OptimumPlatform.authenticate(AppContext.getContext(), false);
    }

    private static void synchronize() {
        OptimumPlatform.synchronize(AppContext.getContext(), "default");
    }

    @Override
    public void onSessionStart() {

    }

    private void configurePlatform() {
        ConnectionParameters connectionParameters = OptimumPlatform.getConnectionParameters();
        connectionParameters.setHostName(host);
        connectionParameters.setPortNumber(port);
        // Seconds become milliseconds; for example, 30 becomes 30000.
        connectionParameters.setConnectionTimeout(timeoutSeconds * 1000);
        connectionParameters.setReadTimeout(timeoutSeconds * 1000);
        connectionParameters.useSecureConnection(true);
        // The readable name is set only when it is non-empty; otherwise this method does not touch
        // it.
        if(deviceName != null && !deviceName.isEmpty()) {
            OptimumPlatform.setDeviceReadableName(AppContext.getContext(), deviceName);
        }
    }

    // Blocks until onSessionEnd clears the flag.
    private void waitForSession() {
        while (waiting.get()) {
            Preconditions.sleep(1);
        }
    }

    /**
     * The platform calls this when an authentication or sync session ends; it stores both results
     * and then releases waitForSession.
     */
    @Override
    public void onSessionEnd(@NonNull OptimumPlatformResult optimumPlatformResult) {
        syncResult = optimumPlatformResult.getSynchronizationResult();
        authResult = optimumPlatformResult.getAuthenticationResult();
        waiting.set(false);
    }

    @Override
    public <E> Task<E> then(SyncStatus status) {
        OptimumPlatform.unregisterOptimumPlatformListener(this);
        return null;
    }

    /**
     * Returns a status for a known failure, or null when none applies, which callers treat as a
     * signal to go on. Network errors are checked first. Invalid credentials give DeviceIsBanned
     * when the user error code is 2 and WrongAPIKey otherwise. A project version error gives
     * NeedUpdate.
     */
    private SyncStatus resolveError() {
        if (syncResult.equals(SynchronizationResult.ERROR_NETWORK)) {
            return SyncStatus.Network;
        } else {
            if (authResult.getCode().equals(AuthenticationResult.Code.INVALID_CREDENTIALS)) {
                if (authResult.getUserError().code() == 2) {
                    return SyncStatus.DeviceIsBanned;
                }
                return SyncStatus.WrongAPIKey;
            } else {
                if (syncResult.equals(SynchronizationResult.ERROR_PROJECT_VERSION)) {
                    return SyncStatus.NeedUpdate;
                }
                return null;
            }
        }
    }

    @Override
    public SyncStatus execute(Handler handler) {
        OptimumPlatform.registerOptimumPlatformListener(this);
        configurePlatform();

        Device device = Device.getInstance();
        // With no stored device, authentication runs first to learn the company and device
        // identity.
        if (device == null) {
            AppLog.info("Starting auth...");
            OptimumPlatform.setCredentials(new Credentials(apiKey, Device.getAndroidId()));
            // The flag is raised before posting, so a session that ends quickly cannot clear it
            // before the wait starts.
            waiting.set(true);
            handler.post(AuthSyncTask::authenticate);
            waitForSession();

            SyncStatus status = resolveError();
            if (status != null) {
                return status;
            } else if (!authResult.getCode().equals(AuthenticationResult.Code.ERROR)) {
                AppLog.error("Wrong auth code");
                return SyncStatus.SyncError;
            }
            UserError ue = authResult.getUserError();
            int errorCode = ue.code();
            // Only user error codes 1 and 3 carry identity data.
            if (errorCode != 1 && errorCode != 3) {
                AppLog.error("Wrong auth user code");
                return SyncStatus.SyncError;
            }

            int companyId;
            String deviceID;
            if (errorCode == 1) {
                AppLog.info("Device found");
                // A code 1 message holds "companyId;deviceId", so "12;abc" gives company 12 and
                // device "abc". A code 3 message holds only the company id, and a random UUID
                // becomes the device id.
                String[] tokens = ue.message().split("[;]");
                companyId = Integer.parseInt(tokens[0]);
                deviceID = tokens[1];
            } else {
                AppLog.info("New device");
                deviceID = UUID.randomUUID().toString();
                companyId = Integer.parseInt(ue.message());
            }
            device = Device.create(deviceID, companyId, apiKey, deviceName).save();

            PlatformVariables iVar = PlatformVariables.newInstance(AppContext.getContext());
            iVar.set("@companyID", Integer.valueOf(companyId));
            iVar.set("@deviceGUID", deviceID);
            String[] tokens = "1.4.1.174".split("[.]");
            iVar.set("@libraryVersion", tokens[0] + "." + tokens[1]);
            iVar.commit(AppContext.getContext());
        } else {
            // For an existing device, only the stored key and name are refreshed and the library
            // version is published.
            device.setApiKey(apiKey);
            device.setDeviceName(deviceName);
            device.save();
            PlatformVariables iVar = PlatformVariables.newInstance(AppContext.getContext());
            String[] tokens = "1.4.1.174".split("[.]");
            iVar.set("@libraryVersion", tokens[0] + "." + tokens[1]);
            iVar.commit(AppContext.getContext());
        }

        // These snapshots are taken before the sync so they can be compared with the data reloaded
        // afterwards.
        List<OSEAttribute> attributesOld = AttributeList.getAttributes();
        List<OSEModel> modelsOld = OSEModel.loadModels();
        List<OSESKU> skusOld = OSESKU.getAll();

        // The sync uses the API key with an empty second credential.
        OptimumPlatform.setCredentials(new Credentials(apiKey, ""));
        AppLog.info("Starting sync");

        waiting.set(true);
        handler.post(AuthSyncTask::synchronize);
        waitForSession();

        SyncStatus status = resolveError();
        if (status != null) {
            return status;
        }

        if (!syncResult.equals(SynchronizationResult.SUCCESS)) {
            AppLog.error("Sync result is " + syncResult.toString());
            return SyncStatus.SyncError;
        } else if (syncResult.equals(SynchronizationResult.SUCCESS)) {
            device.setLastSync(new Date());
            device.setApiKey(apiKey);
            device.setDeviceName(deviceName);
            device.save();
        }

        // Clears cached query results so the lists below come from the synchronized database, not
        // from the snapshots taken before the sync.
        CachedQueryModel.clear();

        List<OSEAttribute> attributesNew = AttributeList.getAttributes();
        List<OSEModel> modelsNew = OSEModel.loadModels();
        List<OSESKU> skusNew = OSESKU.getAll();
        // A missing SKUOther after the sync is reported as DataError.
        OSESKU usd = OSESKU.getSKUOther();
        if (usd == null) {
            return SyncStatus.DataError;
        }

        AppLog.info("Starting version check...");
        // Any difference in attributes, models or SKUs requires the engine to be reinitialised;
        // null means the sync succeeded with nothing more to do.
        if (!(Preconditions.listsEqual(attributesOld, attributesNew) &&
                Preconditions.listsEqual(modelsOld, modelsNew) &&
                Preconditions.listsEqual(skusOld, skusNew))) {
            return SyncStatus.NeedReinitEngine;
        } else {
            AppLog.info("Version check done. No need to reinit engine");

            return null;
        }
    }
}
