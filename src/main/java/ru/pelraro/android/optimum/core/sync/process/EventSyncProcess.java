/*
 * Sync process that sends only events and, when file sending is allowed, their files, with no
 * password needed and never as an initial sync.
 */
package ru.pelraro.android.optimum.core.sync.process;

import java.io.IOException;

import ru.pelraro.android.optimum.sync.SyncParameters;
import ru.pelraro.android.optimum.sync.core.ISyncNotificationHandler;
import ru.pelraro.android.optimum.sync.log.Logger;

/**
 * Synchronization process contains only sending of events.
 */
public class EventSyncProcess extends MainSyncProcess {
	
	public EventSyncProcess(SyncParameters parameters, ISyncNotificationHandler handler) {
        super(parameters, handler);
    }			
	
	@Override
	protected void sendData() throws IOException {
		int serverVersion = data().registration().getServerVersion();

		// sendSyncType runs first so the server's command list can filter the two sends after it;
		// the registered server version picks their packet formats.
		sendSyncType(serverVersion);
		sendEvents(serverVersion);

		if (isAllowFileSend()) {
			sendEventsFiles(serverVersion);
		} else {
            Logger.info("SYNC", "Events files sending is disabled");
        }
	}

	@Override
	protected boolean isPasswordRequired(int serverVersion) {
		return false;
	}
	
	@Override
	public boolean isInitial() {
		return false;
	}
}
