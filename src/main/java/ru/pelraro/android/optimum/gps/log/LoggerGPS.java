/*
 * Every level method funnels into println, which writes the formatted line to logcat and then
 * passes the same call to each registered logger. The map of loggers is shared by all threads and
 * keyed by tag, so setLogger with a tag already in use replaces that logger.
 */
package ru.pelraro.android.optimum.gps.log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.pelraro.android.optimum.gps.saver.ICoordinateKeeper;

/**
 * The GPS module's log: every line goes to logcat (LoggerBase without a file) and to each logger
 * registered with setLogger, such as the coordinate keeper's.
 */
public class LoggerGPS {

  private static final LoggerBase _logcat = new LoggerBase();

  /**
   * The synchronized map lets loggers be added or removed from any thread.
   */
  private static final Map<String, ILogger> _loggers =
      Collections.synchronizedMap(new HashMap<String, ILogger>());

  /**
   * A null logger unregisters the tag.
   */
  public static void setLogger(String tag, ILogger logger) {
    if(logger != null) {
      _loggers.put(tag, logger);
    } else {
      _loggers.remove(tag);
    }
  }

  /**
   * Sends the log to the keeper as well; a null keeper stops that.
   */
  public static void initLogKeeper(ICoordinateKeeper keeper) {
    LoggerKeeper.setKeeper(keeper);
    if(keeper != null) {
      // Registering under LoggerKeeper.LOG_TAG means a repeated call replaces the earlier keeper
      // logger instead of adding a second one.
      setLogger(LoggerKeeper.LOG_TAG, new ILogger() {
        @Override
        public void println(int level, String tag, String msg, Object[] args, Throwable tr) {
          LoggerKeeper.println(level, tag, msg, args, tr);
        }
      });
    } else {
      setLogger(LoggerKeeper.LOG_TAG, null);
    }
  }

  /**
   * The overloads that take a Throwable pass no args, so their msg is never formatted.
   */
  public static void error(String tag, String msg, Throwable tr) {
    println(android.util.Log.ERROR, tag, msg, null, tr);
  }

  public static void warn(String tag, String msg, Throwable tr) {
    println(android.util.Log.WARN, tag, msg, null, tr);
  }

  public static void info(String tag, String msg, Throwable tr) {
    println(android.util.Log.INFO, tag, msg, null, tr);
  }

  public static void debug(String tag, String msg, Throwable tr) {
    println(android.util.Log.DEBUG, tag, msg, null, tr);
  }

  public static void verbose(String tag, String msg, Throwable tr) {
    println(android.util.Log.VERBOSE, tag, msg, null, tr);
  }

  public static void error(String tag, String msg, Object... args) {
    println(android.util.Log.ERROR, tag, msg, args, null);
  }

  public static void warn(String tag, String msg, Object... args) {
    println(android.util.Log.WARN, tag, msg, args, null);
  }

  public static void info(String tag, String msg, Object... args) {
    println(android.util.Log.INFO, tag, msg, args, null);
  }

  public static void debug(String tag, String msg, Object... args) {
    println(android.util.Log.DEBUG, tag, msg, args, null);
  }

  public static void verbose(String tag, String msg, Object... args) {
    println(android.util.Log.VERBOSE, tag, msg, args, null);
  }

  private static void println(int level, String tag, String msg, Object[] args, Throwable tr) {
    String text = msg;
    // Formatting happens only when there are arguments, so a message containing % is logged as it
    // is when none are given.
    if(msg != null && args != null && args.length > 0) {
      text = String.format(msg, args);
    }
    _logcat.println(level, tag, text, tr);
    // Iterating a synchronized map's values needs the map's own lock, so no logger is added or
    // removed while a line goes out.
    synchronized(_loggers) {
      for(ILogger logger : _loggers.values()) {
        // Loggers receive the raw msg and args, not the formatted text.
        logger.println(level, tag, msg, args, tr);
      }
    }
  }

  public interface ILogger {
    public void println(int level, String tag, String msg, Object[] args, Throwable tr);
  }

}
