/*
 * Carries the DocumentAttribute that is required but has no value; getDocumentAttribute returns
 * the same reference unchanged for the handler to report.
 */
package ru.pelraro.android.optimum.logic.exception;

import ru.pelraro.android.optimum.logic.DocumentAttribute;

public class NoRequiredAttribute extends
        ru.pelraro.android.optimum.logic.exception.BusinessLogicException {

    private DocumentAttribute _attr;

    public NoRequiredAttribute(final DocumentAttribute attr) {
        _attr = attr;
    }

    public DocumentAttribute getDocumentAttribute() {
        return _attr;
    }

}
