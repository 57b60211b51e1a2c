/*
 * Starts each of the application's loggers, pointing all of them at the one given folder. Call it
 * before anything logs, since every logger is set up here and nowhere else in this code.
 */
package ru.pelraro.android.optimum.core.log;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.log.LoggerGPS;
import ru.pelraro.android.optimum.common.log.LoggerProcess;
import ru.pelraro.android.optimum.database.log.LoggerDb;

/**
 * Starts every log of the application in one folder; called once when the application starts.
 */
public class LoggerManager {

	public static void init(String logPath) {
		Logger.initLog(logPath);
		LoggerGPS.initLog(logPath);
		LoggerProcess.initLog(logPath);
		LoggerDb.init(logPath, "db", "ru.pelraro.android.db");
		// Each LogbackConfig logger gets the shared folder, a short lower-case name and an
		// upper-case name. A new module logger needs one more line like these.
		LogbackConfig.initLogger(logPath, "core", "CORE");
		LogbackConfig.initLogger(logPath, "sync", "SYNC");
		LogbackConfig.initLogger(logPath, "logic", "LOGIC");
		LogbackConfig.initLogger(logPath, "baseui", "BASEUI");
		LogbackConfig.initLogger(logPath, "printing", "PRINTING");
		LogbackConfig.initLogger(logPath, "fiscal", "Fiscal");
	}
}
