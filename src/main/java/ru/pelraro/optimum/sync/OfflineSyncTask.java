package ru.pelraro.optimum.sync;

import ru.pelraro.optimum.auth.AuthenticationResult;
import ru.pelraro.optimum.auth.Credentials;

/**
 * Synchronization task that can fall back to an offline authentication.
 */
public class OfflineSyncTask extends SyncTask {
    private final boolean offline;

    /**
     * @param isOffline is {@code true} if this instance may use the credentials saved by
     *                  the last successful online authentication when the server is unreachable.
     */
    public OfflineSyncTask(DatabaseContext context, SyncListener listener, Credentials credentials, boolean isOffline) {
        super(context, listener, credentials);
        this.offline = isOffline;
    }

    @Override
    AuthResult authenticate(boolean connectionFailed) {
        // With a live connection the result is always FAIL; this method only runs when online
        // login never completed.
        AuthenticationResult.Code code = AuthenticationResult.Code.FAIL;

        if (connectionFailed) {
            if (!this.offline) {
                code = AuthenticationResult.Code.OFFLINE_DENIED;
            } else {
                // The stored key is the hash from getAuthKey, saved by a successful online
                // authentication.
                String lastAuthKey = getStore().getCredentials();

                // the credentials are saved only after a successful online authentication
                if (lastAuthKey == null) {
                    code = AuthenticationResult.Code.OFFLINE_NOTEXISTS;
                } else if (lastAuthKey.equals(getAuthKey())) {
                    // the same credentials as at the last online authentication
                    code = AuthenticationResult.Code.SUCCESS;
                } else {
                    code = AuthenticationResult.Code.INVALID_CREDENTIALS;
                }
            }
        }

        return new AuthResult(code);
    }

    @Override
    boolean isOnlineAllowed() {
        // This task never blocks a successful online login.
        return true;
    }
}
