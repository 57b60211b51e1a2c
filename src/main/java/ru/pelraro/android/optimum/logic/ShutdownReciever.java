/*
 * Only logs the action of the device broadcast it receives.
 */
package ru.pelraro.android.optimum.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.pelraro.android.optimum.common.log.Logger;

public class ShutdownReciever extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.info("ShutdownReciever", "Device action %s", 
				intent.getAction());
	}
}
