/*
 * Callbacks through which a sync run reports messages, progress, status, connection and logic
 * errors, and its end.
 */
package ru.pelraro.android.optimum.sync.core;

import ru.pelraro.android.optimum.sync.process.SyncProcess;

public interface ISyncNotificationHandler {
	
	void onMessage(Message message);
	void onInitProgress(int max);
	void onChangeProgress(int commandID, Message message);
	void onChangeStatus(Message message);
	void onConnectionError(Message message);
	void onLogicError(Message message);
	void onEndSync(SyncProcess process);


}
