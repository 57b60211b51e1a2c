/*
 * Logs every media broadcast it receives and records SD card mounting or removal in the action
 * log. Any other action is only logged.
 */
package ru.pelraro.android.optimum.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;

public class MediaMountReceiver extends BroadcastReceiver
{
	private final static String TAG = "MediaMount";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		Logger.info(TAG, "SD-card action %s", action);
		if (action != null)
		{
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED))
				ActionLog.logSDCard(true);
			else if (action.equals(Intent.ACTION_MEDIA_REMOVED))
				ActionLog.logSDCard(false);
		}
	}
}
