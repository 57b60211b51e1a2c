/*
 * Wraps one LoggerBase and adds the formatting step. println builds the final text, then hands
 * priority, tag, text and Throwable to _base.
 */
package ru.pelraro.android.optimum.common.log;

/**
 * One log destination: logcat and, unless it is NULL, the rotating files "file0.log.html"... in
 * path. Messages with args are format strings.
 */
public class LoggerTarget {

	/**
	 * Writes to logcat only.
	 */
	public static final LoggerTarget NULL = new LoggerTarget();

	private final LoggerBase _base;

	private LoggerTarget() {
		_base = new LoggerBase();
	}

	public LoggerTarget(String path, String file, String idName) {
		_base = new LoggerBase(idName, path, file);
	}

	/**
	 * @param limit number of log files kept.
	 */
	public LoggerTarget(String path, String file, String idName, int limit) {
		_base = new LoggerBase(idName, path, file, limit);
	}

	public void println(int priority, String tag, String message, Object[] args, Throwable t) {
		// Formats only when args has entries, so a '%' in a plain message is kept. A format that
		// does not match args makes String.format throw before _base is reached.
		if (args != null && args.length > 0)
			message = String.format(message, args);
		_base.println(priority, tag, message, t);
	}
}
