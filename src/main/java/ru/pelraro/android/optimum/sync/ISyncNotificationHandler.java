/*
 * Callback set a sync process uses to report status, messages, errors, progress and the end of
 * synchronization.
 */
package ru.pelraro.android.optimum.sync;

public interface ISyncNotificationHandler {	
	public void onChangeStatus(Message msg);
	public void onMessage(Message msg);
	public void onLogicError(Message msg);
	public void onConnectionError(Message msg);
	public void onEndSync(SyncProcess process );
	public void onInitProgress(int count);
	public void onChangeProgress(int fileCode, Message msg);
}
