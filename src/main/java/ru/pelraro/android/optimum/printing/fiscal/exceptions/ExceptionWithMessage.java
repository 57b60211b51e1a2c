/*
 * Base for exceptions whose message is built from an Android Context.
 */
package ru.pelraro.android.optimum.printing.fiscal.exceptions;

import android.content.Context;

public abstract class ExceptionWithMessage extends Exception {
    public abstract String getErrorMessage(Context ctx);
}
