/*
 * Writes log lines to Android logcat and, once initLog succeeds, to a rotating set of HTML-wrapped
 * files through java.util.logging. Each public level method hands off to the synchronized println.
 * println puts a timestamp, tag, message and optional stack trace into one shared buffer and sends
 * the result to logcat under the tag OPTIMUM. It then wraps the same text in pre tags and passes
 * it to the JUL logger at a matching level. getFiles lists the rotated files in the directory that
 * initLog recorded.
 */
package ru.pelraro.android.optimum.common;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public final class Logger {
		
	/**
	 * Per-file size limit in bytes for FileHandler; with four generations the logs stay around
	 * 1,000,000 bytes before the oldest file is reused.
	 */
	private static final int LOG_FILE_SIZE_LIMIT = 250000;
	private static final int LOG_FILES_COUNT = 4;
	
	private static java.util.logging.Logger logger = null;
	private static DateFormat dformat = null;
	/**
	 * One shared buffer is reused by every call, so println is synchronized to let only one
	 * thread use it at a time.
	 */
	private static final StringBuffer sb = new StringBuffer(1000);
	
	// Директория, в которой лежают log-файлы
	private static String logFilesDir = null;
	
	/**
	 * Emits only the record message, with no JUL header, level or line separator, so the file
	 * holds exactly the markup that println builds.
	 */
	private static class LineFormatter extends Formatter {
		@Override
		public String format(LogRecord rec) {
			return rec.getMessage();
		}
	}
	
	/**
	 * Must run before any logging, because println formats every line with dformat and dformat is
	 * created here. dformat is set before the try so the error call in the catch can already stamp
	 * its line. On IOException the file logger stays null and lines go to logcat only.
	 */
	public static void initLog(String logDir) {
		
		dformat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSSZ");
		dformat.setTimeZone(TimeZone.getDefault());
		
		try {
			logFilesDir = logDir;
			// %g becomes the generation number 0 to 3, which gives optimum0.log.html through
			// optimum3.log.html; append mode keeps lines from earlier runs.
			final String pattern = logFilesDir + "/optimum%g.log.html";
			final FileHandler fh = new FileHandler(pattern, LOG_FILE_SIZE_LIMIT, LOG_FILES_COUNT, true);
			fh.setFormatter(new LineFormatter());
			logger = java.util.logging.Logger.getLogger("ru.pelraro.android.optimum");
			// FINER lets VERBOSE lines, which are sent with finer, pass the logger's level check.
			logger.setLevel(Level.FINER);
			logger.addHandler(fh);
			
		} catch (IOException e) {
			Logger.error("Logger", "Cannot create JUL-logger", e);
		}
	}
	
	/**
	 * Checks optimum0 upward and stops at the first missing index, so it returns only an unbroken
	 * run starting at generation 0, or an empty list.
	 */
	public static Collection<File> getFiles() {
		final ArrayList<File> files = new ArrayList<File>(LOG_FILES_COUNT);
		for (int i = 0; i < LOG_FILES_COUNT; ++i) {
			final File file = new File(logFilesDir, "optimum" + i + ".log.html");
			if (file.exists()) {
				files.add(file);
			} else {
				break;
			}
		}
		return files;
	}
	
	public static final void error(String extraTag, String message, Throwable tr) {
		println(Log.ERROR, extraTag, message, tr);
	}
	
	public static final void warn(String extraTag, String message, Throwable tr) {
		println(Log.WARN, extraTag, message, tr);
	}
	
	public static final void info(String extraTag, String message, Throwable tr) {
		println(Log.INFO, extraTag, message, tr);
	}
	
	public static final void debug(String extraTag, String message, Throwable tr) {
		println(Log.DEBUG, extraTag, message, tr);
	}
	
	public static final void verbose(String extraTag, String message, Throwable tr) {
		println(Log.VERBOSE, extraTag, message, tr);
	}
	
	public static final void error(String extraTag, String message) {
		println(Log.ERROR, extraTag, message, null);
	}
	
	public static final void warn(String extraTag, String message) {
		println(Log.WARN, extraTag, message, null);
	}
	
	public static final void info(String extraTag, String message) {
		println(Log.INFO, extraTag, message, null);
	}
	
	public static final void debug(String extraTag, String message) {
		println(Log.DEBUG, extraTag, message, null);
	}
	
	public static final void verbose(String extraTag, String message) {
		println(Log.VERBOSE, extraTag, message, null);
	}
	
	
	/**
	 * Example: info("Net", "up") sends "<timestamp> [Net] up" to logcat and "<p><pre>INFO
	 * <timestamp> [Net] up</pre>" to the file. The level word is inserted at position 0 before the
	 * tags are, which leaves the tags in front of it.
	 */
	private static final synchronized void println(int priority, String extraTag, String msg, Throwable tr) {
		sb.setLength(0);
		sb.append(dformat.format(new Date()))
		  .append(" [").append(extraTag).append("] ")
		  .append(msg);
		if (tr != null) {
			sb.append("\n").append(Log.getStackTraceString(tr));
		}
		Log.println(priority, "OPTIMUM", sb.toString());
		
		// When the file logger is null, or the priority matches no case, the line goes to logcat
		// only.
		if (logger != null){
		    switch(priority){
		    	case Log.ERROR	:
		    		sb.insert(0, "ERROR ");
		    		sb.insert(0, "<p><pre>");
		    		sb.append("</pre>");
		    		logger.severe(sb.toString());
		    		break;
		    	case Log.WARN	:
		    		sb.insert(0, "WARN ");
		    		sb.insert(0, "<p><pre>");
		    		sb.append("</pre>");
		    		logger.warning(sb.toString());
		    		break;
		    	case Log.INFO	:
		    		sb.insert(0, "INFO ");
		    		sb.insert(0, "<p><pre>");
		    		sb.append("</pre>");
		    		logger.info(sb.toString());
		    		break;
		    	case Log.DEBUG	:
		    		sb.insert(0, "DEBUG ");
		    		sb.insert(0, "<p><pre>");
		    		sb.append("</pre>");
		    		logger.fine(sb.toString());
		    		break;
		    	case Log.VERBOSE	:
		    		sb.insert(0, "VERBOSE ");
		    		sb.insert(0, "<p><pre>");
		    		sb.append("</pre>");
		    		logger.finer(sb.toString());
		    		break;
		    }		    
		}
	}

}
