package ru.pelraro.android.optimum.logic.exception;

/**
 * Thrown when a script is required.
 *
 */
public class ScriptRequiredException extends AcceptException {

}
