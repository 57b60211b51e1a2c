/*
 * Static fan-out logger. Callers register ILogger sinks under tags, and each log call hands its
 * android.util.Log level, tag, message and either a throwable or format arguments to every
 * registered sink in turn. The registry is a single synchronized map shared by all callers, and
 * with no sinks registered every call does nothing. Registering under an existing tag replaces the
 * earlier sink, and registering null removes it.
 */
package ru.pelraro.android.optimum.gps.core.log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LoggerGPSCore {

  /**
   * Keyed by tag, so each tag holds at most one sink.
   */
  private static Map<String, ILogger> _loggers;

  private static final String TAG_DEFAULT = "default";

  static {
    _loggers = Collections.synchronizedMap(new HashMap<String, ILogger>());
  }

  public static void setLogger(ILogger logger) {
    // Uses the shared "default" slot, so a second call replaces the first sink instead of adding
    // another.
    setLogger(TAG_DEFAULT, logger);
  }

  public static void setLogger(String tag, ILogger logger) {
    if(logger != null) {
      _loggers.put(tag, logger);
    } else {
      _loggers.remove(tag);
    }
  }

  //
  // android.util.Log compatible methods
  //

  public static void error(String tag, String msg, Throwable tr) {
    // The throwable variants always pass null for args, so a sink gets either arguments or a
    // throwable from any one call.
    for(ILogger logger : _loggers.values()) {
      logger.println(android.util.Log.ERROR, tag, msg, null, tr);
    }
  }

  public static void warn(String tag, String msg, Throwable tr) {
    for(ILogger logger : _loggers.values()) {
      logger.println(android.util.Log.WARN, tag, msg, null, tr);
    }
  }

  public static void info(String tag, String msg, Throwable tr) {
    for(ILogger logger : _loggers.values()) {
      logger.println(android.util.Log.INFO, tag, msg, null, tr);
    }
  }

  public static void debug(String tag, String msg, Throwable tr) {
    for(ILogger logger : _loggers.values()) {
      logger.println(android.util.Log.DEBUG, tag, msg, null, tr);
    }
  }

  public static void verbose(String tag, String msg, Throwable tr) {
    for(ILogger logger : _loggers.values()) {
      logger.println(android.util.Log.VERBOSE, tag, msg, null, tr);
    }
  }

  //
  // Formatted methods
  //

  public static void error(String tag, String msg, Object... args) {
    for(ILogger logger : _loggers.values()) {
      logger.println(android.util.Log.ERROR, tag, msg, args, null);
    }
  }

  public static void warn(String tag, String msg, Object... args) {
    for(ILogger logger : _loggers.values()) {
      logger.println(android.util.Log.WARN, tag, msg, args, null);
    }
  }

  public static void info(String tag, String msg, Object... args) {
    for(ILogger logger : _loggers.values()) {
      logger.println(android.util.Log.INFO, tag, msg, args, null);
    }
  }

  public static void debug(String tag, String msg, Object... args) {
    for(ILogger logger : _loggers.values()) {
      logger.println(android.util.Log.DEBUG, tag, msg, args, null);
    }
  }

  public static void verbose(String tag, String msg, Object... args) {
    for(ILogger logger : _loggers.values()) {
      logger.println(android.util.Log.VERBOSE, tag, msg, args, null);
    }
  }

  /**
   * From this class, args is null whenever tr is passed, and tr is null whenever args is passed.
   */
  public interface ILogger {
    public void println(int level, String tag, String msg, Object[] args, Throwable tr);
  }

}
