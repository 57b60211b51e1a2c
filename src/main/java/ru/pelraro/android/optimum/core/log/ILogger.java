package ru.pelraro.android.optimum.core.log;

/** 
 * Then one of the level's methods is called,
 * println(...) method is called with the corresponding level and
 * pre-processed parameters of the call.
 * 
 */
public interface ILogger
{
	/**
	 * Write Log record.
	 * @param level - level of logging.
	 * @param tag - Log tag.
	 * @param message - Message formatted for the level of logging.
	 * @param args - Args for the message.
	 * @param e - Exception.
	 */
	void println(int level, String tag, String message, Object[] args,
		Throwable e);
}
