/*
 * For items documents, asks the document whether it has trimming conflicts. On a conflict it
 * throws, passing along the items the document reports as conflicting. Other document types pass.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.TrimmingConflictException;

public class TrimmingConstraint implements IConstraint {

    /* (non-Javadoc)
     * @see ru.pelraro.android.optimum.logic.docs.constraints.IConstraint#check(ru.pelraro.android.optimum.logic.docs.Document)
     */
    @Override
    public void check(Document document) throws BusinessLogicException {
        if (document instanceof ItemsDocument) {
            ItemsDocument doc = (ItemsDocument) document;
            
            // A false result means conflicts were found.
            boolean correct = doc.checkTrimmingConflicts();
            
            if (!correct) {
                throw new TrimmingConflictException(doc.getItemsWithTrimmingConflicts());
            }
        }
    }

}
