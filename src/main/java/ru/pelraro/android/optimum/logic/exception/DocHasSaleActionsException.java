package ru.pelraro.android.optimum.logic.exception;

/**
 * Thrown when a document has sale actions applied.
 *
 */
public class DocHasSaleActionsException extends Exception {

}
