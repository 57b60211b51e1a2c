/*
 * Broadcast receiver for the auto-sync alarm: when the received action equals AUTO_SYNC_INTENT,
 * ignoring case, it logs the alarm and starts AutoSync.autoSync(). Other actions are ignored.
 */
package ru.pelraro.android.optimum.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.sync.AutoSync;

public class SyncWatcher extends BroadcastReceiver {
	public static final String AUTO_SYNC_INTENT = "ru.pelraro.android.optimum.AUTO_SYNC";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase(AUTO_SYNC_INTENT) ) { 
			Logger.info("AUTO_SYNC", "SyncWatcher - ALARM");
			AutoSync.autoSync();
		}
	}
}
