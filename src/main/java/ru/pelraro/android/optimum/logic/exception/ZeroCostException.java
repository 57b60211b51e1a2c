package ru.pelraro.android.optimum.logic.exception;

/**
 * User is trying to use item(s) without a price.
 *
 */
public class ZeroCostException extends AcceptException {
}
