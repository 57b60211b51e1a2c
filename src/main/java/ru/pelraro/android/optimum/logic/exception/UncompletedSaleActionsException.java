/*
 * Keeps the sale action rules that were left uncompleted together with their document, so a
 * handler can list the rules and reach the document.
 */
package ru.pelraro.android.optimum.logic.exception;

import java.util.List;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionRule;

public class UncompletedSaleActionsException extends BusinessLogicException {
    private final List<SaleActionRule> _rules;
    private final Document _doc;

    public UncompletedSaleActionsException(final List<SaleActionRule> rules,
            final Document document) {
        _rules = rules;
        _doc = document;
    }

    public List<SaleActionRule> rules() {
        return _rules;
    }
    
    public Document getDocument() {
        return _doc;
    }
}
