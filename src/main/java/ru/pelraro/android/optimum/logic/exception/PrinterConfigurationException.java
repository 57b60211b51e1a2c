/*
 * IOException subtype that adds nothing beyond the two standard constructors, with and without a
 * detail message.
 */
package ru.pelraro.android.optimum.logic.exception;

import java.io.IOException;

public class PrinterConfigurationException extends IOException {

    public PrinterConfigurationException() {
        super();
    }

    public PrinterConfigurationException(String detailMessage) {
        super(detailMessage);
    }
}
