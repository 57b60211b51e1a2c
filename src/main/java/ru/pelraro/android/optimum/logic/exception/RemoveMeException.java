/*
 * Carries a ComplexDocument of any item type; document() returns the same reference for the
 * handler to act on.
 */
package ru.pelraro.android.optimum.logic.exception;

import ru.pelraro.android.optimum.logic.docs.ComplexDocument;

public class RemoveMeException extends
        ru.pelraro.android.optimum.logic.exception.BusinessLogicException {
    private final ComplexDocument<?> _victim;

    public RemoveMeException(final ComplexDocument<?> document) {
        _victim = document;
    }

    public ComplexDocument<?> document() {
        return _victim;
    }
}
