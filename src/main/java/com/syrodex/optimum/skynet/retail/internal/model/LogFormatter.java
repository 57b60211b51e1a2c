/*
 * Formats each log record as one line: date and time down to milliseconds, then the logger name, a
 * slash, the short level tag and the message. When a throwable is attached, its stack trace
 * follows after three spaces. The leading dd-MM-yyyy date is what AppLog's rotateLog parses.
 */
package com.syrodex.optimum.skynet.retail.internal.model;

import java.util.Date;
import java.util.Locale;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

final class LogFormatter extends java.util.logging.SimpleFormatter {
    @Override
    public synchronized String format(LogRecord record) {
        if (record.getThrown() != null) {
            return String.format(Locale.getDefault(), "%1$td-%1$tm-%1$tY %1$tH:%1$tM:%1$tS" +
                            ".%1$-5tL%4$s/%2$-3s%3$s   %5$5s %n", new Date(record.getMillis()),
                    AppLog.levelName(record.getLevel()), record.getMessage(), record.getLoggerName(),
                    AppLog.stackTraceOf(record.getThrown()));
        } else {
            return String.format(Locale.getDefault(), "%1$td-%1$tm-%1$tY %1$tH:%1$tM:%1$tS" +
                            ".%1$-5tL%4$s/%2$-3s%3$s %n", new Date(record.getMillis()),
                    AppLog.levelName(record.getLevel()), record.getMessage(), record.getLoggerName());
        }
    }
}
