/*
 * Broadcast receiver that starts AutoSync's automatic synchronization when an intent with the
 * AUTO_SYNC_INTENT action arrives, compared case-insensitively; intents with other actions are
 * ignored.
 */
package ru.pelraro.android.optimum.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.android.optimum.sync.log.Logger;

public class SyncWatcher extends BroadcastReceiver 
{
	public static final String AUTO_SYNC_INTENT = "ru.pelraro.android.optimum.AUTO_SYNC";

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(intent.getAction().equalsIgnoreCase(AUTO_SYNC_INTENT)==true)
		{
			Logger.info("AUTO_SYNC", "SyncWatcher - ALARM");
			AutoSync.getInstance().autoSync(context);
		}
	}
}
