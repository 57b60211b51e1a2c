/*
 * Document check that consults the shared MarkingHelper. If marking for the document has not
 * ended, it logs at debug level and throws MarkingNotEndedException; otherwise it returns with no
 * effect.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.exception.MarkingNotEndedException;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.marking.MarkingHelper;

public class MarkingConstraint implements IConstraint {
    @Override
    public void check(Document document) throws MarkingNotEndedException {
        if(!MarkingHelper.getInstance().isMarkingForDocumentEnded(document)) {
            Logger.get().debug("MarkingConstraint - document marking was not ended");
            throw new MarkingNotEndedException();
        }
    }
}
