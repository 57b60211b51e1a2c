package ru.pelraro.android.optimum.logic.exception;

/**
 * Thrown when own firm is missing.
 *
 */
public class OwnFirmMissingException extends AcceptException {
}
