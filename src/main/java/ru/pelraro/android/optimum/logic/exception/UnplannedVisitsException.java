package ru.pelraro.android.optimum.logic.exception;

/**
 * Exception for case when performing visits not by plan and this option 
 * is not allowed.
 */
public class UnplannedVisitsException extends BusinessLogicException {
}
