/*
 * Gives the base UI one named slf4j logger and a set of static calls per level, all passing
 * through one println. The first get() looks the logger up and caches it in a static field. Each
 * level method then hands that logger, the Android level constant, the tag, the message and either
 * format arguments or a throwable to the shared core println.
 */
package ru.pelraro.android.optimum.baseui.log;

import android.util.Log;

import org.slf4j.LoggerFactory;

/**
 * The base UI's log (logback logger "BASEUI", set up by LoggerManager). The static calls take
 * format strings ("%s"); get() gives the slf4j logger itself ("{}" placeholders).
 */
public class Logger {

	private static final String LOGGER_NAME = "BASEUI";

	private static org.slf4j.Logger _logger = null;

	public static org.slf4j.Logger get() {
		if (_logger == null)
			_logger = LoggerFactory.getLogger(LOGGER_NAME);
		return _logger;
	}

	/**
	 * Java prefers these fixed-arity overloads, so a call whose third argument is a single
	 * Throwable lands here with no format arguments. A throwable given among several arguments
	 * goes into args instead.
	 */
	public static void error(String tag, String message, Throwable t) {
		println(Log.ERROR, tag, message, null, t);
	}

	public static void warn(String tag, String message, Throwable t) {
		println(Log.WARN, tag, message, null, t);
	}

	public static void info(String tag, String message, Throwable t) {
		println(Log.INFO, tag, message, null, t);
	}

	public static void debug(String tag, String message, Throwable t) {
		println(Log.DEBUG, tag, message, null, t);
	}

	public static void verbose(String tag, String message, Throwable t) {
		println(Log.VERBOSE, tag, message, null, t);
	}

	public static void error(String tag, String message, Object... args) {
		println(Log.ERROR, tag, message, args, null);
	}

	public static void warn(String tag, String message, Object... args) {
		println(Log.WARN, tag, message, args, null);
	}

	public static void info(String tag, String message, Object... args) {
		println(Log.INFO, tag, message, args, null);
	}

	public static void debug(String tag, String message, Object... args) {
		println(Log.DEBUG, tag, message, args, null);
	}

	public static void verbose(String tag, String message, Object... args) {
		println(Log.VERBOSE, tag, message, args, null);
	}

	/**
	 * Exactly one of args and e is non-null, depending on which overload was called.
	 */
	private static void println(int level, String tag, String message, Object[] args, Throwable e) {
		ru.pelraro.android.optimum.core.log.Logger.println(get(), level, tag, message, args, e);
	}
}
