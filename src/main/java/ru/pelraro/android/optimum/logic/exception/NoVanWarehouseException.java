package ru.pelraro.android.optimum.logic.exception;

/**
 * No warehouse error when trying to do van sales
 *
 */
public class NoVanWarehouseException extends BusinessLogicException {
}
