package ru.pelraro.android.optimum.common.log;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import ru.pelraro.android.optimum.common.util.DateUtils;

public class LoggerBase
{
	/**
	 * JUL-logger.
	 */
	private java.util.logging.Logger _logger = null;

	/**
	 * Path to the folder, where files of logs are located.
	 */
	private String _path = null;

	/**
	 * Prefix of the file name.
	 */
	private String _prefix = null;

	/**
	 * Logger name.
	 */
	private String _name = null;

	/**
	 * Files count, used by the logger.
	 */
	private int _filesCount = 0;

	@SuppressLint("SimpleDateFormat")
	private static final DateFormat FORMAT_DATE = new SimpleDateFormat(
			"yyyy-MM-dd_HH:mm:ss.SSSZ");

	static
	{
		FORMAT_DATE.setTimeZone(TimeZone.getDefault());
	}

	public LoggerBase()
	{
	}

	/**
	 * Constructor. Sets the parameters of logger. Initializes the logger.
	 * 
	 * @param name
	 *            logger name.
	 * @param path
	 *            path to the directory of the log files. path must exist.
	 * @param prefix
	 *            prefix of the name of log files.
	 * @param count
	 *            number of files, used by logger.
	 */
	LoggerBase(String name, String path, String prefix, int count)
	{
		_path = path;
		_prefix = prefix;
		_name = name;
		_filesCount = count;
		initLogger();
	}

	/**
	 * The same as the previous, but sets 4 files as the default count.
	 * 
	 * @param name
	 * @param path
	 * @param prefix
	 */
	LoggerBase(String name, String path, String prefix)
	{
		this(name, path, prefix, DEFAULT_LOG_FILES_COUNT);
	}

	/**
	 * Initliazes the object JUL-logger.
	 */
	private void initLogger()
	{
		// The "%g" is replaced by FileHandler with the generation number, so files are
		// prefix0.log.html, prefix1.log.html and so on, the names getFiles looks for.
		final String fileName = _path + "/" + _prefix + "%g" + ".log.html";
		FileHandler fh = null;
		try
		{
			// Appends to existing files and rotates across _filesCount files once one reaches the
			// size limit.
			fh = new FileHandler(fileName, getLogFileSizeLimit(), getLogFilesCount(),
					true);
			fh.setFormatter(new LineFormatter());
		} catch (IOException e)
		{
			// On failure the JUL logger is still created, without a file handler, so messages go
			// only to logcat.
			Logger.error("Logger", "Cannot create JUL-logger", e);
		}

		_logger = java.util.logging.Logger.getLogger(_name);
		// FINER is the lowest level written, matching the VERBOSE mapping below.
		_logger.setLevel(Level.FINER);
		if (fh != null)
		{
			_logger.addHandler(fh);
		}
	}

	private static final int DEFAULT_LOG_FILES_COUNT = 4;
	private static final int LOG_FILE_SIZE_LIMIT = 250000;

	/**
	 * Subclasses may override to change the per-file size limit in bytes.
	 */
	protected int getLogFileSizeLimit()
	{
		return LOG_FILE_SIZE_LIMIT;
	}

	/**
	 * Subclasses may override to change the number of files.
	 */
	protected int getLogFilesCount()
	{
		return _filesCount;
	}

	final void println(int priority, String tag, String msg, Throwable t)
	{
		StringBuilder sb = new StringBuilder();
		DateUtils du = new DateUtils();
		final String date;
		synchronized (FORMAT_DATE)
		{
			date = FORMAT_DATE.format(du.now());
		}
		sb.append(date).append(" ").append('[')
				.append(tag).append("] ").append(msg);

		if (t != null)
		{
			sb.append('\n').append(Log.getStackTraceString(t));
		}
		// Always written to logcat under one tag, before any HTML wrapping is added.
		Log.println(priority, "OPTIMUM", sb.toString());

		if (null != _logger)
		{
			// The text goes to the file wrapped in a pre block so the HTML log keeps line breaks;
			// unlisted priorities are not written to the file.
			switch (priority)
			{
			case Log.VERBOSE:
				sb.insert(0, "VERBOSE ");
				// Inserted after the level name so the tag ends up before it.
				sb.insert(0, "<p><pre>");
				sb.append("</pre>");
				_logger.finer(sb.toString());
				break;

			case Log.DEBUG:
				sb.insert(0, "DEBUG ");
				sb.insert(0, "<p><pre>");
				sb.append("</pre>");
				_logger.fine(sb.toString());
				break;

			case Log.INFO:
				sb.insert(0, "INFO ");
				sb.insert(0, "<p><pre>");
				sb.append("</pre>");
				_logger.info(sb.toString());
				break;

			case Log.WARN:
				sb.insert(0, "WARN ");
				sb.insert(0, "<p><pre>");
				sb.append("</pre>");
				_logger.warning(sb.toString());
				break;

			case Log.ERROR:
				sb.insert(0, "ERROR ");
				sb.insert(0, "<p><pre>");
				sb.append("</pre>");
				_logger.severe(sb.toString());
				break;
			}
		}
	}
	
	public ArrayList<File> getFiles()
	{
		ArrayList<File> files = new ArrayList<File>(_filesCount);
		// Stops at the first missing generation, so a gap hides any later files.
		for (int i = 0; i < _filesCount; i++)
		{
			File file = new File(_path, String.format("%s%d.log.html", _prefix, i));
			if (!file.exists())
			{
				break;
			}
			files.add(file);
		}
		return files;
	}
	
	static class LineFormatter extends Formatter
	{
		@Override
		public String format(LogRecord rec)
		{
			return rec.getMessage();
		}
	}
}
