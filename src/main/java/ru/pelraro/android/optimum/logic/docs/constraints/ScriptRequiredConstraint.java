/*
 * Fails an empty complex document when the constraint was created with the required flag set.
 * Documents of any other type pass, and so does every document when the flag is false.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.ScriptRequiredException;

public class ScriptRequiredConstraint implements IConstraint {

    /**
     * Fixed at construction; when false, the check never fails.
     */
    private boolean _isRequired;

    public ScriptRequiredConstraint(boolean isRequired){
        _isRequired = isRequired;
    }
    /* (non-Javadoc)
     * @see ru.pelraro.android.optimum.logic.docs.constraints.IConstraint#check(ru.pelraro.android.optimum.logic.docs.Document)
     */
    @Override
    public void check(Document document) throws BusinessLogicException {

        if (! (document instanceof ComplexDocument)) {
            return;
        }
        ComplexDocument doc = (ComplexDocument) document;

        // Both conditions are needed: a non-empty document passes even when required.
        if (doc.isEmpty() && _isRequired){
            throw new ScriptRequiredException();
        }
    }
}
