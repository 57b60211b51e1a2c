/*
 * Writes the library's log to a file in a fixed subdirectory of the app's private files directory,
 * using java.util.logging. init first trims entries older than 30 days, then attaches one shared
 * FileHandler with LogFormatter to two named loggers. The info, warn and error helpers all write
 * through the OSER logger, so init must have succeeded before they are called. saveLogTo copies
 * the whole log file to another place, and LogFormatter uses levelName and stackTraceOf.
 */
package com.syrodex.optimum.skynet.retail.internal.model;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppLog {
    /**
     * Both loggers get the same file handler in init, so their records interleave in one file.
     */
    private static Logger syncLogger;
    private static Logger engineLogger;

    /**
     * init resets this to false first and sets it to true only after the handler is attached, so
     * it reports whether the last init fully succeeded.
     */
    private static boolean enabled = false;

    /**
     * Set by init and read by saveLogTo; it is null until init reaches it.
     */
    private static File logFile;

    /**
     * Maps the three common levels to one-letter tags for LogFormatter, so SEVERE becomes E. Any
     * other level, such as FINE, falls back to its localized name.
     */
    static String levelName(Level level) {
        if (level == Level.INFO) {
            return "I";
        }
        if (level == Level.WARNING) {
            return "W";
        }
        if (level == Level.SEVERE) {
            return "E";
        }
        return level.getLocalizedName();
    }

    public static void warn(String text) {
        engineLogger.warning(text);
    }

    /**
     * Renders the full printed stack trace, including causes, as one string for the formatter.
     */
    static String stackTraceOf(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * A null context returns at once, and any exception during setup is printed and swallowed;
     * both leave enabled false.
     */
    public static void init(Context context) {
        enabled = false;

        if (context == null)
            return;

        try {
            syncLogger = Logger.getLogger("SYNC");
            engineLogger = Logger.getLogger("OSER");

            File directory = new File(context.getFilesDir(), "c317179d-c317-4d48-b043-f19e1b4884dc");
            if (!directory.exists())
                directory.mkdir();

            directory = new File(context.getFilesDir(), "c317179d-c317-4d48-b043-f19e1b4884dc");
            logFile = new File(directory, "jOSE.log");
            // The trim runs before the FileHandler opens the file in append mode, so new records
            // follow the kept entries.
            rotateLog(logFile);
            FileHandler fileHandler = new FileHandler(logFile.getCanonicalPath(), true);
            fileHandler.setFormatter(new LogFormatter());
            fileHandler.setLevel(Level.ALL);

            syncLogger.addHandler(fileHandler);
            engineLogger.addHandler(fileHandler);

            enabled = true;

        }
        catch (NullPointerException npex) {
            npex.printStackTrace();
        }
        catch (IOException ioex) {
            ioex.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void info(String text) {
        engineLogger.info(text);
    }

    /**
     * Keeps only the part of the log that starts at the first line dated within 30 days. The file
     * is renamed to tmp plus its name, scanned, and the tail is copied back under the original
     * name. With lines dated 40 days ago and then 5 days ago, the loop breaks on the second line
     * and currentAos holds its start, so the first line is dropped. If the rename fails, for
     * instance because no log exists yet, nothing happens.
     */
    private static void rotateLog(File source) throws Exception {
        if (source == null)
            throw new IllegalArgumentException("The specified file source should " +
                    "be not null");

        File tempSource = new File(source.getParent(), "tmp" + source.getName());
        if (source.renameTo(tempSource)) {
            // Matches the leading dd-MM-yyyy date that LogFormatter writes. Undated lines, such as
            // stack trace lines, do not stop the scan.
            final Pattern pattern = Pattern.compile("^(\\d{2}-\\d{2}-\\d{4})\\s+.*");
            final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy",
                    Locale.getDefault());
            final SimpleDateFormat longDateFormat = new SimpleDateFormat("dd/MM/yyyy",
                    Locale.getDefault());
            // Formatting and then parsing with a date-only pattern truncates now to local
            // midnight, like the parsed line dates, which carry no time.
            final Date currentDate = longDateFormat.parse(longDateFormat
                    .format(new Date()));

            try (RandomAccessFile input = new RandomAccessFile(tempSource, "r")) {
                String line;
                long currentAos = 0;
                while ((line = input.readLine()) != null) {
                    Matcher matcher = pattern.matcher(line);
                    if (matcher.find()) {
                        Date parsedDate = dateFormat.parse(matcher.group(1));
                        long diff = currentDate.getTime() - parsedDate.getTime();
                        long diffFromCurrent = TimeUnit.DAYS
                            .convert(diff, TimeUnit.MILLISECONDS);

                        // Stop at the first dated line from the last 30 days
                        if (30 >= diffFromCurrent) {
                            break;
                        }
                    }
                    // Offset of the start of the next line; at a break it still holds the start of
                    // the matched line.
                    currentAos = input.getFilePointer();
                }
                // Keep only the content from that line on; nothing to drop when it is the first line
                if (input.getFilePointer() != 0 && currentAos != 0) {
                    input.seek(currentAos);
                    try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(source))) {
                        byte[] byteBuffer = new byte[2048];
                        int byteRead;

                        while ((byteRead = input.read(byteBuffer, 0, byteBuffer.length))
                            != -1) {
                            output.write(byteBuffer, 0, byteRead);
                        }
                    }
                }
            }

            // source exists only if a tail was written; otherwise the untouched temp file becomes
            // the log again.
            if (source.exists())
                tempSource.delete();
            else
                tempSource.renameTo(source);
        }
    }

    public static boolean isEnabled() { return enabled; }

    public static void error(String text) {
        error(text, null);
    }

    public static void error(String text, Throwable e) {
        engineLogger.log(Level.SEVERE, text, e);
    }

    /**
     * Overwrites destination with a copy of the current log. An IOException is logged through
     * error rather than thrown.
     */
    public static void saveLogTo(File destination) throws IllegalArgumentException {
        try (BufferedInputStream input = new BufferedInputStream(new FileInputStream(logFile))) {
            try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(destination, false))) {
                byte[] byteBuffer = new byte[2048];
                int byteRead;

                while ((byteRead = input.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                    output.write(byteBuffer, 0, byteRead);
                }
            }
        }
        catch (IOException ioex) {
            error("Exception occurred while saving log", ioex);
        }
    }
}
