/*
 * Checked exception with only the implicit constructor, so no message or cause.
 */
package ru.pelraro.android.optimum.sync.exceptions;

public class TimeDivergenceException extends Exception{

}
