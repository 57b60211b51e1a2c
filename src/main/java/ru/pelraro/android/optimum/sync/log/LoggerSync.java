/*
 * Hands out one shared SLF4J logger named SYNC, created on the first get call.
 */
package ru.pelraro.android.optimum.sync.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerSync {

	private static final String LOGGER_NAME = "SYNC"; 
	private static Logger _logger = null;
	
	public static Logger get() {
		if (_logger == null)
			_logger = LoggerFactory.getLogger(LOGGER_NAME);
		
		return _logger;
		
	}
	
}
