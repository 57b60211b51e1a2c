/*
 * Reports why a sample document could not be created, as one InvalidCondition value read through
 * getReason().
 */
package ru.pelraro.android.optimum.logic.exception;

import ru.pelraro.android.optimum.logic.docs.Document;

/**
 * This exception informs about invalid premises to create sample document.
 */
public class SampleDocumentCreationFail extends BusinessLogicException {
    private final InvalidCondition _condition;

    /**
     * The reasons cover the document type, denial by attributes, the client's route, payment type
     * availability, an empty route and a visit not yet started.
     */
    public enum InvalidCondition {
        InvalidDocumentType,
        DeniedByAttributes,
        ClientNotInRoute,
        PaymentTypeNotAvailable,
        RouteEmpty,
        VisitNotStarted
    }

    public SampleDocumentCreationFail(final InvalidCondition condition, final Document document) {
        _condition = condition;
    }    
    
    /**
     * Convenience form for failures with no document at hand.
     */
    public SampleDocumentCreationFail(final InvalidCondition condition) {
        this(condition, null);
    }

    public InvalidCondition getReason() {
        return _condition;
    }
    
}
