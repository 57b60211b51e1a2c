/*
 * Extends Expression so that token values come from a pluggable TokenEvaluator, which lets a
 * caller resolve attribute-reference tokens against live data. It also gathers the attribute keys
 * referenced by PLANE tokens, which callers use to find which attributes an expression depends on.
 */
package ru.pelraro.android.optimum.logic.restriction;

import java.util.HashSet;
import java.util.Set;

import ru.pelraro.android.optimum.printing.form.math.Expression;
import ru.pelraro.android.optimum.printing.form.math.tokens.Token;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;

public class EvaluatingExpression extends Expression {
    /**
     * Callback pair: one supplies a token's value during evaluation, and the other maps a token to
     * the attribute key it references, or to null if it references none.
     */
    public interface TokenEvaluator {
        String getTokenValue(Token t);
        ObjAttributeKey getTokenObjAttributeKey(Token t);
    }

    public EvaluatingExpression(String key, TokenEvaluator evaluator) {
        super(key);
        _evaluator = evaluator;
    }

    @Override
    protected String getTokenValue(Token token) {
        // Without an evaluator, token values come from the base Expression's own handling.
        if (_evaluator != null) {
            return _evaluator.getTokenValue(token);
        } else {
            return super.getTokenValue(token);
        }
    }

    /**
     * Needs the evaluator given at construction. Tokens that reference the same attribute collapse
     * into a single key in the set.
     */
    public Set<ObjAttributeKey> getEvaluatingTokens() {
        Set<ObjAttributeKey> result = new HashSet<ObjAttributeKey>();
        for (Token token : _list) {
            if (token.getType() == Token.Type.PLANE) {
                ObjAttributeKey key = _evaluator.getTokenObjAttributeKey(token);
                if (key != null)
                    result.add(key);
            }
        }
        return result;
    }

    private TokenEvaluator _evaluator;
}
