/*
 * Sends each message to Android logcat under one fixed tag and, if a file handler was set up, also
 * to rotating HTML log files through java.util.logging. The priority picks both the level prefix
 * and the java.util.logging level, and getFiles lists the files that exist.
 */
package ru.pelraro.android.optimum.gps.log;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LoggerBase {
    
    private static final int LOG_FILES_COUNT = 4;
    /**
     * Together with getLogFilesCount, this bounds the log to 4 files of about 250000 bytes each;
     * subclasses may override both getters.
     */
    private static final int LOG_FILE_SIZE_LIMIT = 250 * 1000;
    
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSSZ");

    static {
        // Время в логе выводится в зоне по умолчанию
        FORMAT_DATE.setTimeZone(TimeZone.getDefault());
    }
    
    private Logger _logger = null;
    private final String _path;
    private final String _prefix; 
    
    /**
     * No logger is created here, so _logger stays null and println writes to logcat only.
     */
    LoggerBase() {
        _path = "";
        _prefix = "";
    }
    
    LoggerBase(String name, String path, String prefix) {
        _path = path; 
        _prefix = prefix;
        
        // FileHandler replaces %g with the generation number, giving prefix0.log.html to
        // prefix3.log.html by default. Append mode keeps earlier content across restarts.
        String pattern = _path + "/" + prefix + "%g.log.html";
        FileHandler handler = null;
        try {
            handler = new FileHandler(pattern, getLogFileSizeLimit(), getLogFilesCount(), true);            
            handler.setFormatter(new LineFormatter());
        } catch (IOException e) {
            Log.e("LoggerBase", "Could not initialize Logging", e);
        }
        _logger = Logger.getLogger(name);
        // FINER is the lowest level println uses, so VERBOSE messages sent with finer are not
        // filtered out by the logger.
        _logger.setLevel(Level.FINER);
        if (handler != null) {
            _logger.addHandler(handler);
        }
    }

    protected int getLogFileSizeLimit() {
        return LOG_FILE_SIZE_LIMIT;
    }

    protected int getLogFilesCount() {
        return LOG_FILES_COUNT;
    }

    final void println(int priority, String extraTag, String msg, Throwable tr) {
        StringBuilder sb = new StringBuilder();
        final String date;
        // SimpleDateFormat is not thread-safe, so the shared formatter is locked while formatting.
        synchronized (FORMAT_DATE) {
            date = FORMAT_DATE.format(new Date());
        }
        sb.append(date)
            .append(" [")
            .append(extraTag)
            .append("] ")
            .append(msg);
        if (tr != null) {
            sb.append("\n").append(Log.getStackTraceString(tr));
        }

        Log.println(priority, "OPTIMUM", sb.toString());

        if (_logger != null) {
            // Priorities other than these five, such as Log.ASSERT, reach logcat only.
            switch (priority) {
                case Log.VERBOSE:
                    sb.insert(0, "VERBOSE ");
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
    
    public ArrayList<File> getFiles() {
        ArrayList<File> result = new ArrayList<File>(getLogFilesCount());
        for (int i = 0; i < getLogFilesCount(); ++i) {
            // Names follow the FileHandler pattern. The loop stops at the first missing index, so
            // any later files are not listed.
            File file = new File(_path, String.format("%s%d.log.html", _prefix, i));
            if (!file.exists()) {
                break;
            }
            result.add(file);
        }
        return result;
    }
    
    /**
     * Returns the message unchanged, with no level or line break added, since println already
     * builds the full HTML fragment.
     */
    static class LineFormatter extends Formatter {
        @Override
        public String format(LogRecord rec) {
            return rec.getMessage();
        }
    }
}
