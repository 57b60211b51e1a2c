/*
 * Empty BusinessLogicException subtype, thrown by MarkingConstraint when marking is unfinished.
 */
package ru.pelraro.android.optimum.logic.exception;

public class MarkingNotEndedException extends BusinessLogicException {
}
