/*
 * Static front for logging. Every method forwards to the single LoggerTarget held in _target,
 * along with an android.util.Log priority. Until initLog runs, _target is LoggerTarget.NULL.
 * initLog replaces it, and each later call replaces it again.
 */
package ru.pelraro.android.optimum.common.log;

import android.util.Log;

/**
 * The application's main log: logcat and, once initLog has run, the files "optimum0.log.html"...
 * in the log folder. Messages with params are format strings.
 */
public class Logger {

	private static LoggerTarget _target = LoggerTarget.NULL;

	public static void initLog(String path) {
		_target = new LoggerTarget(path, "optimum", "ru.pelraro.android.optimum");
	}

	/**
	 * The Throwable overloads pass params as null, so message is never used as a format string
	 * here and a '%' in it is printed as is.
	 */
	public static void error(String tag, String message, Throwable t) {
		_target.println(Log.ERROR, tag, message, null, t);
	}

	public static void warn(String tag, String message, Throwable t) {
		_target.println(Log.WARN, tag, message, null, t);
	}

	public static void info(String tag, String message, Throwable t) {
		_target.println(Log.INFO, tag, message, null, t);
	}

	public static void debug(String tag, String message, Throwable t) {
		_target.println(Log.DEBUG, tag, message, null, t);
	}

	public static void verbose(String tag, String message, Throwable t) {
		_target.println(Log.VERBOSE, tag, message, null, t);
	}

	/**
	 * A call with only a tag and a message lands here with an empty params array, which
	 * LoggerTarget also leaves unformatted. A Throwable passed together with other params goes
	 * into params as a format argument, not into t.
	 */
	public static void error(String tag, String message, Object... params) {
		_target.println(Log.ERROR, tag, message, params, null);
	}

	public static void warn(String tag, String message, Object... params) {
		_target.println(Log.WARN, tag, message, params, null);
	}

	public static void info(String tag, String message, Object... params) {
		_target.println(Log.INFO, tag, message, params, null);
	}

	public static void debug(String tag, String message, Object... params) {
		_target.println(Log.DEBUG, tag, message, params, null);
	}

	public static void verbose(String tag, String message, Object... params) {
		_target.println(Log.VERBOSE, tag, message, params, null);
	}
}
