/*
 * Signals that a document fails a value condition of a restriction rule, and keeps the document,
 * the rule and the failed condition for the handler.
 */
package ru.pelraro.android.optimum.logic.exception;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.tradeconditions.RestrictionRule;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ValueCondition;

/**
 * Эксепшн о предупреждении либо ограничении по документу – сумма по
 * документу не удовлетворяет условиям по документу.
 */
public final class DocumentRestrictionException extends AcceptException {
    private final Document _document;
    private final ValueCondition _condition;
    private final RestrictionRule _rule;

    public DocumentRestrictionException(final Document doc,
            final RestrictionRule rule,
            final ValueCondition condition) {
        _document = doc;
        _condition = condition;
        _rule = rule;
    }

    /**
     * The rule alone decides overridability: an optional rule makes ignore() return true so the
     * document can still be accepted, and any other rule returns false; the rule has no getter.
     */
    @Override
    public boolean ignore() {
        return _rule.isOptional();
    }

    public Document getDocument() {
        return _document;
    }
    
    public ValueCondition getCondition() {
        return _condition;
    }
}
