/*
 * Sends fact requests and receives the server's reply data through the MainSyncProcess routines.
 * This happens only for servers of a recent enough version, and only after session authentication.
 */
package ru.pelraro.android.optimum.sync.process;

import java.io.IOException;

import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.log.Logger;

public class FactRequestSyncProcess extends MainSyncProcess {

	protected FactRequestSyncProcess(SyncParameters parameters, ISyncNotificationHandler handler) {
		super(parameters, handler);
	}

	@Override
	public boolean isInitial() {
		return false;
	}

	@Override
	protected boolean isPasswordRequired(int resultCode) {
		return false;
	}

	@Override
	protected boolean doExecution() throws IOException {
		// The version check runs before authentication. A server version of 177 or lower is logged
		// and fails at once, while 178 passes.
		if (178 > data().getServerVersion()) {
			Logger.info("SYNC", "FactRequestSyncProcess: dbServer is wrong! " + data().getServerVersion()); //$NON-NLS-1$		
			return false;
		}

		if (!sessionAuthentication()) {
			return false;
		}

		SendFactRequests();
		// The full-sync flag is cleared after the requests are sent and before Receive, and
		// Receive's result becomes the result of the process.
		data().setFullSync(false);

		return Receive();
	}
}
