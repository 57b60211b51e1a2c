/*
 * Sets up Logback output at runtime for one named logger. If file logging is on, it adds a
 * daily-rolling file appender that writes HTML-formatted events. It always adds a Logcat appender
 * that prints only the message. setFileLogging only matters before initLogger runs, and reset()
 * clears what earlier calls attached.
 */
package ru.pelraro.android.optimum.core.log;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import org.slf4j.LoggerFactory;

public class LogbackConfig {

    /**
     * Defaults to true and is read only inside initLogger, so file output stays on unless
     * setFileLogging(false) runs before that call.
     */
    private static boolean sIsFileLogging = true;

    public static void setFileLogging(boolean isFileLogging) {
        sIsFileLogging = isFileLogging;
    }

    public static void reset() {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Resetting the shared context stops and detaches appenders on every logger, not only the
        // one configured by initLogger.
        loggerContext.reset();
    }

    /**
     * Initialize logger.
     *
     * @param logPath  Path of directory which contains logs.
     * @param logFile  File name.
     * @param loggerId Unique tag of the logger. Usage by invoking of {@see LoggerFactory.getLogger(loggerId);}
     */
    public static void initLogger(String logPath, String logFile, String loggerId) {


        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger log = (Logger) LoggerFactory.getLogger(loggerId);
        // Each call attaches new appenders without removing existing ones, so calling initLogger
        // twice for one id without reset() in between adds a second set.
        if (sIsFileLogging) {
            RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<ILoggingEvent>();
            // Prudent mode lets several processes append to one file using file locking. With a
            // rolling policy in this mode, the file name comes only from the policy's pattern.
            appender.setPrudent(true);

            appender.setAppend(true);
            appender.setContext(context);

            TimeBasedRollingPolicy<ILoggingEvent> policy = new TimeBasedRollingPolicy<ILoggingEvent>();
            // The %d token has no explicit format, so it uses the daily yyyy-MM-dd form. For
            // example, logPath "/logs" and logFile "app" give "/logs/app_<day>.log.html", with a
            // new file each day.
            policy.setFileNamePattern(logPath + '/' + logFile + "_%d.log.html");
            // Keeps seven periods of archived files, which is seven days with the daily pattern;
            // older ones are removed.
            policy.setMaxHistory(7);
            policy.setParent(appender);
            policy.setContext(context);
            // The policy is started before it is handed to the appender, and the encoder is
            // started before appender.start(), because the appender expects both to be ready when
            // it starts.
            policy.start();

            appender.setRollingPolicy(policy);

            PatternLayoutEncoder encoder = new PatternLayoutEncoder();
            // Each event becomes its own <p><pre> block. Newlines in the exception text are
            // replaced by "<br/> ", and %nopex stops the trace from being printed a second time.
            encoder.setPattern("<p><pre>%-5level %date{yyyy-MM-dd_HH:mm:ss.SSSZ} [%logger{36}][%class{0}.%method]" +
                    " %msg%n%replace(%xException){'\n', '<br/> '}%nopex</pre></p>");
            encoder.setContext(context);
            encoder.start();

            appender.setEncoder(encoder);
            appender.start();
            log.addAppender(appender);
        }

        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern("%msg%n");
        encoder.start();

        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(context);
        logcatAppender.setEncoder(encoder);
        logcatAppender.start();

        // The Logcat appender is added whether or not file logging is enabled.
        log.addAppender(logcatAppender);
    }
}
