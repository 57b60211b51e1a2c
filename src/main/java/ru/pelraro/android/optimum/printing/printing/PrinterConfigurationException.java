/*
 * Raised when printer type or address is missing; as an IOException it is caught wherever print
 * I/O failures are handled.
 */
package ru.pelraro.android.optimum.printing.printing;

import java.io.IOException;

public class PrinterConfigurationException extends IOException {

    public PrinterConfigurationException () {
        super ();
    }	

    public PrinterConfigurationException (String message) {
        super (message);
    }

	private static final long serialVersionUID = 1L;
}
