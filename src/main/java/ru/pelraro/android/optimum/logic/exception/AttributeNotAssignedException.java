/*
 * Wraps the DocumentAttribute that has no value assigned, so a handler can name or focus it;
 * getDocumentAttribute returns the stored reference unchanged.
 */
package ru.pelraro.android.optimum.logic.exception;

import ru.pelraro.android.optimum.logic.DocumentAttribute;

public class AttributeNotAssignedException extends
        ru.pelraro.android.optimum.logic.exception.BusinessLogicException {

    private static final long serialVersionUID = 1L;

    private DocumentAttribute _attr;

    public AttributeNotAssignedException(final DocumentAttribute attr){
        _attr = attr;
    }

    public DocumentAttribute getDocumentAttribute(){
        return _attr;
    }
}
