/*
 * Maps a storage code to a dashboard storage. "AgentView" gets an agent dashboard storage, and
 * every other code goes to the general dashboard factory with the same context and extras.
 */
package ru.pelraro.android.optimum.supervisor.dashboard;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.dashboard.DashboardFactory;
import ru.pelraro.android.optimum.core.dashboard.base.BaseDashboardStorage;

public class SVDashboardFactory
{
	/**
	 * Extras default to null.
	 */
	public static BaseDashboardStorage createStorage(String storageCode, Context context)
	{
		return createStorage(storageCode, context, null);
	}

	public static BaseDashboardStorage createStorage(String storageCode, Context context, Bundle extras)
	{
		// A null storageCode throws NullPointerException here, since a switch on a String calls
		// its hashCode.
		switch (storageCode)
		{
		case "AgentView":
			return new AgentDashboardStorage(context, extras);
		default:
			return DashboardFactory.createStorage(storageCode, context, extras);
		}
	}
}
