/*
 * Business-logic exception that keeps the Document a personal trade restriction applied to, so the
 * handler can reach it through getDocument.
 */
package ru.pelraro.android.optimum.logic.exception;

import ru.pelraro.android.optimum.logic.docs.Document;

public class PersonalTradeRestrictionException extends BusinessLogicException {
    private Document _document;
    
    public PersonalTradeRestrictionException(Document doc) {
        _document = doc;
    }
    
    public Document getDocument() {
        return _document;
    }
}
