/*
 * Variant of LoggerBase that reports a 128000 size limit and a file count of one through the two
 * hooks the base class asks for.
 */
package ru.pelraro.android.optimum.common.log;

public class LoggerBaseSingle extends LoggerBase {

	private static final int LOG_FILE_SIZE_LIMIT = 128000;
	private static final int LOG_FILES_COUNT = 1;

	LoggerBaseSingle(String tag, String path, String prefix) {
		super(tag, path, prefix);
	}

	@Override
	protected int getLogFileSizeLimit() {
		return LOG_FILE_SIZE_LIMIT;
	}

	@Override
	protected int getLogFilesCount() {
		return LOG_FILES_COUNT;
	}
}
