/*
 * Static facade that routes GPS log messages, at Android log priorities, to one LoggerBase created
 * by initLog with the prefix "gps". initLog must run before any other method, since each one uses
 * the shared _logger field and a null field throws NullPointerException; calling initLog again
 * replaces the logger. Each priority has two overloads: one passes a Throwable through unchanged,
 * and the other builds the message with String.format and passes no Throwable.
 */
package ru.pelraro.android.optimum.common.log;

import java.io.File;
import java.util.ArrayList;

public final class LoggerGPS {

    private static LoggerBase _logger = null;

	public static void initLog(String path) {
        _logger = new LoggerBase("ru.pelraro.android.gps", path, "gps");
	}

    public static ArrayList<File> getFiles() {
        return _logger.getFiles();
    }

	/**
	 * With a Throwable as the third argument, Java picks this overload over the varargs one, so
	 * the exception is logged rather than used as a format argument.
	 */
	public static final void warn(String locationTag, String message, Throwable tr) {
		_logger.println(android.util.Log.WARN, locationTag, message, tr);
	}

    public static final void info(String locationTag, String message, Throwable tr) {
        _logger.println(android.util.Log.INFO, locationTag, message, tr);
    }

	public static final void error(String locationTag, String message, Throwable tr) {
        _logger.println(android.util.Log.ERROR, locationTag, message, tr);
	}

	public static final void debug(String locationTag, String message, Throwable tr) {
	    _logger.println(android.util.Log.DEBUG, locationTag, message, tr);
	}

	public static final void verbose(String locationTag, String message, Throwable tr) {
	    _logger.println(android.util.Log.VERBOSE, locationTag, message, tr);
	}

	/**
	 * The message always goes through String.format, even with no params, so a literal percent
	 * sign must be written as %%.
	 */
	public static final void warn(String locationTag, String message, Object... params) {
        message = String.format(message, params);
        _logger.println(android.util.Log.WARN, locationTag, message, null);
	}

    public static final void info(String locationTag, String message, Object... params) {
        message = String.format(message, params);
        _logger.println(android.util.Log.INFO, locationTag, message, null);
    }

	public static final void error(String locationTag, String message, Object... params) {
		message = String.format(message, params);
        _logger.println(android.util.Log.ERROR, locationTag, message, null);
	}

	public static final void debug(String locationTag, String message, Object... params) {
	    message = String.format(message, params);
	    _logger.println(android.util.Log.DEBUG, locationTag, message, null);
	}

	public static final void verbose(String locationTag, String message, Object... params) {
		message = String.format(message, params);
        _logger.println(android.util.Log.VERBOSE, locationTag, message, null);
	}
}
