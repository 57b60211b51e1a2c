/*
 * Checked exception with no fields, message or constructors of its own.
 */
package ru.pelraro.android.optimum.core.print;

public class PrintDisabledTypeException extends Exception{
}
