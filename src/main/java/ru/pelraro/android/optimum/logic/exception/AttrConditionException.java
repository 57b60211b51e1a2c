/*
 * Carries a failed attribute condition: the error type, the value that was checked and the
 * condition value it was checked against.
 */
package ru.pelraro.android.optimum.logic.exception;

import ru.pelraro.android.optimum.logic.AttrConditions;

public final class AttrConditionException extends AcceptException {

    private AttrConditions.AttrConditionErrorType _errorType;
    private double _value;
    private double _condition;
    private boolean _critical;

    public AttrConditionException(final AttrConditions.AttrConditionErrorType errorType,
                                  double value, double condition,
                                  boolean critical){
        _errorType = errorType;
        _value = value;
        _condition = condition;
        _critical = critical;
    }

    public AttrConditions.AttrConditionErrorType getErrorType() {
        return _errorType;
    }

    public double getValue() {
        return _value;
    }

    public double getCondition() {
        return _condition;
    }

    /**
     * Overridability comes from the critical flag: critical true makes ignore() return false, and
     * critical false lets the caller accept despite the failure.
     */
    @Override
    public boolean ignore() {
        return !_critical;
    }
}
