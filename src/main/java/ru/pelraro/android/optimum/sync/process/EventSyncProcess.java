/*
 * Sends events to the server after session authentication. When the data allows it, the event
 * files are sent as well. Once authentication succeeds, the result is always true.
 */
package ru.pelraro.android.optimum.sync.process;

import java.io.IOException;

import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.log.Logger;

public class EventSyncProcess extends SyncProcess {
	protected EventSyncProcess(SyncParameters parameters, ISyncNotificationHandler handler) {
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
		if (!sessionAuthentication())
			return false;

		// Nothing changes this flag afterwards, so the outcome does not depend on what sendEvents
		// or sendEventsFiles did.
		boolean isLastServer = true;

		sendEvents(data().getServerVersion(), null);
		// File sending is gated separately by isAllowFileSend; when it is off, only a log line
		// records the skip.
		if (data().isAllowFileSend())
			sendEventsFiles(data().getServerVersion(), null);
		else
			Logger.info("SYNC", "Events files sending is disabled"); //$NON-NLS-1$		
		
		return isLastServer;
	}
}
