/*
 * Routes log entries to one static ICoordinateKeeper, which stores them with the current time;
 * println drops every call until setKeeper has set a non-null keeper.
 */
package ru.pelraro.android.optimum.gps.log;

import android.util.Log;

import java.util.Locale;

import ru.pelraro.android.optimum.gps.saver.ICoordinateKeeper;

public class LoggerKeeper {

	public static final String LOG_TAG = "keeper";

	private static ICoordinateKeeper _keeper;

	public static void setKeeper(ICoordinateKeeper keeper) {
		_keeper = keeper;
	}

	public static void println(int priority, String tag, String msg, Object[] params, Throwable thr) {
		if (_keeper != null) {
			String message = "";

			if (msg != null) {
				if (params != null) {
					// Locale.US keeps number formatting independent of the device locale.
					message += String.format(Locale.US, msg, params);
				} else {
					message += msg;
				}
			}

			if (thr != null) {
				message += "\n" + Log.getStackTraceString(thr);
			}

			_keeper.logMessage(System.currentTimeMillis(), priority, tag, message);
		}
	}
}
