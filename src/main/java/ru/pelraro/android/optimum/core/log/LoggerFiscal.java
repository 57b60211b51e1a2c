/*
 * Lazily looks up and caches the SLF4J logger named "Fiscal", so whatever appenders were attached
 * under that name receive its output.
 */
package ru.pelraro.android.optimum.core.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerFiscal {

    private static final String LOGGER_NAME = "Fiscal";

    private static Logger _logger;

    public static Logger get() {
        if (_logger == null) {
            _logger = LoggerFactory.getLogger(LOGGER_NAME);
        }
        return _logger;
    }

}
