/*
 * Pairs an attribute id with a comparison operator, a right-hand expression and an error message,
 * and checks a value against them.
 */
package ru.pelraro.android.optimum.logic.restriction;

import java.util.Set;

import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.log.Logger;

class Restriction {
    Restriction(int attrId, Comprasion comprassion, EvaluatingExpression expr,
            String error) {
        _attrId = attrId;
        _comprassion = comprassion;
        _expression = expr;
        _errorMessage = error;
    }

    public int getAttrID() {
        return _attrId;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    /**
     * Evaluates the expression afresh on every call, so the limit reflects current values. For
     * example, value "7" with "<=" and an expression result of "5" fails.
     */
    public boolean check(String value) {
        try {
            String expressionResult = _expression.evaluate();
            return _comprassion.compare(value, expressionResult);
        } catch (Exception e) {
            Logger.error("Restriction", "Couldn't evaluate expression '%s': %s",
                    _expression.getExpressionString(),
                    e.getMessage());
            return true;
        }
    }

    public Set<ObjAttributeKey> getEvaluatingTokens() {
        return _expression.getEvaluatingTokens();
    }

    public Comprasion getComprasion() {
        return _comprassion;
    }

    /**
     * Unlike check, this does not catch evaluation errors.
     */
    public String getExpressionResult() {
        return _expression.evaluate();
    }

    private int _attrId;
    private Comprasion _comprassion;
    private EvaluatingExpression _expression;
    private String _errorMessage;

}
