package ru.pelraro.android.optimum.logic.perfectstore;

import android.util.Log;

/**
 * Interface and static methods to concentrate all calls to perfect store logs in one place.
 */
public class LoggerPS {

    /**
     * Interface of the logger.
     */
    public interface ILogger {
        void println(int priority, String tag, String msg, Object[] args, Throwable e);
    }

    /**
     * Null until setLogger runs; every method below drops the message silently while no logger is
     * set.
     */
    private static ILogger _logger = null;

    /**
     * Install logger - after this call all log output will be done by this method.
     * @param logger the logger.
     */
    public static void setLogger(ILogger logger) {
        // Replaces any earlier logger; passing null turns logging off.
        _logger = logger;
    }

    /**
     * Write to log and possibly throwable error.
     * @param tag tag.
     * @param msg message.
     * @param e throwable.
     */
    public static void error(String tag, String msg, Throwable e) {
        if (_logger != null) {
            // With a Throwable there are no format args, so args is passed as null.
            _logger.println(Log.ERROR, tag, msg, null, e);
        }
    }

    /**
     * Write to log and possibly throwable warning.
     * @param tag tag.
     * @param msg message.
     * @param e throwable.
     */
    public static void warn(String tag, String msg, Throwable e) {
        if (_logger != null) {
            _logger.println(Log.WARN, tag, msg, null, e);
        }
    }

    /**
     * Write to log and possibly throwable info.
     * @param tag tag.
     * @param msg message.
     * @param e throwable.
     */
    public static void info(String tag, String msg, Throwable e) {
        if (_logger != null) {
            _logger.println(Log.INFO, tag, msg, null, e);
        }
    }

    /**
     * Write to log and possibly throwable debug info.
     * @param tag tag.
     * @param msg message.
     * @param e throwable.
     */
    public static void debug(String tag, String msg, Throwable e) {
        if (_logger != null) {
            _logger.println(Log.DEBUG, tag, msg, null, e);
        }
    }

    /**
     * Write to log and possibly throwable verbose info.
     * @param tag tag.
     * @param msg message.
     * @param e throwable.
     */
    public static void verbose(String tag, String msg, Throwable e) {
        if (_logger != null) {
            _logger.println(Log.VERBOSE, tag, msg, null, e);
        }
    }

    /**
    * Log error message.
    * @param tag Tag.
    * @param msg Message template.
    * @param args Message arguments.
    */
    public static void error(String tag, String msg, Object... args) {
        if (_logger != null) {
            _logger.println(Log.ERROR, tag, msg, args, null);
        }
    }

    /**
     * Log warning message.
     * @param tag Tag.
     * @param msg Message template.
     * @param args Message arguments.
     */
    public static void warn(String tag, String msg, Object... args) {
        if (_logger != null) {
            _logger.println(Log.WARN, tag, msg, args, null);
        }
    }

    /**
     * Log info message.
     * @param tag Tag.
     * @param msg Message template.
     * @param args Message arguments.
     */
    public static void info(String tag, String msg, Object... args) {
        if (_logger != null) {
            _logger.println(Log.INFO, tag, msg, args, null);
        }
    }

    /**
     * Log debug message.
     * @param tag Tag.
     * @param msg Message template.
     * @param args Message arguments.
     */
    public static void debug(String tag, String msg, Object... args) {
        if (_logger != null) {
            _logger.println(Log.DEBUG, tag, msg, args, null);
        }
    }

    /**
     * Log verbose message.
     * @param tag Tag.
     * @param msg Message template.
     * @param args Message arguments.
     */
    public static void verbose(String tag, String msg, Object... args) {
        if (_logger != null) {
            _logger.println(Log.VERBOSE, tag, msg, args, null);
        }
    }
}
