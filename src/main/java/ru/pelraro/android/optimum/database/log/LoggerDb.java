/*
 * Static logging front end that sends each message, tagged with an Android Log level and an
 * idName, to one shared LoggerTarget. Each level has two overloads: one passes a Throwable with
 * null format arguments, and the other passes varargs with a null Throwable, so no single call
 * carries both.
 */
package ru.pelraro.android.optimum.database.log;

import android.util.Log;

import ru.pelraro.android.optimum.common.log.LoggerTarget;

public class LoggerDb {

	/**
	 * Shared by all callers. It holds LoggerTarget.NULL until an init overload runs, and each
	 * later init call swaps in a new target.
	 */
	private static LoggerTarget _target = LoggerTarget.NULL;
	
	public static void init(String path, String file, String idName){
		_target = new LoggerTarget(path, file, idName);
	}
	
	public static void init(String path, String file, String idName, int limit){
		_target = new LoggerTarget(path, file, idName, limit);
	}
	
	public static void error(String idName, String s, Throwable t){
		_target.println(Log.ERROR, idName, s, null, t);
	}

	public static void warn(String idName, String s, Throwable t){
		_target.println(Log.WARN, idName, s, null, t);
	}
	
	public static void info(String idName, String s, Throwable t){
		_target.println(Log.INFO, idName, s, null, t);
	}
	
	public static void debug(String idName, String s, Throwable t){
		_target.println(Log.DEBUG, idName, s, null, t);
	}
	
	public static void verbose(String idName, String s, Throwable t){
		_target.println(Log.VERBOSE, idName, s, null, t);
	}

	/**
	 * Java picks the Throwable overload above when the only extra argument is a Throwable, so that
	 * call never reaches this varargs version.
	 */
	public static void error(String idName, String s, Object ... args){
		_target.println(Log.ERROR, idName, s, args, null);
	}

	public static void warn(String idName, String s, Object ... args){
		_target.println(Log.WARN, idName, s, args, null);
	}
	
	public static void info(String idName, String s, Object ... args){
		_target.println(Log.INFO, idName, s, args, null);
	}
	
	public static void debug(String idName, String s, Object ... args){
		_target.println(Log.DEBUG, idName, s, args, null);
	}
	
	public static void verbose(String idName, String s, Object ... args){
		_target.println(Log.VERBOSE, idName, s, args, null);
	}
}
