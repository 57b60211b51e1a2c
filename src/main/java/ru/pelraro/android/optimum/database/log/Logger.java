package ru.pelraro.android.optimum.database.log;

/**
 * The database log under the name its callers import; all calls go to LoggerDb.
 */
public class Logger extends LoggerDb {
}
