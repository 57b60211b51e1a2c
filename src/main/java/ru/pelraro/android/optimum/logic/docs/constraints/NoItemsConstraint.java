/*
 * Rejects an empty complex document. The exception type depends on whether any merchandising
 * document associated with it still holds data. The argument is cast to ComplexDocument, so any
 * other document type fails with ClassCastException rather than a business exception.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import java.util.List;

import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.NoItemsException;
import ru.pelraro.android.optimum.logic.exception.RemoveMeException;

public class NoItemsConstraint implements IConstraint {

    /**
     * Set once in the constructor; it matters only when the document is empty but an associated
     * merchandising document is not.
     */
    private boolean _isScript;

    /**
     * Constructor for NoItemsConstraint.
     * 
     *@param isScript Defines treatment of situation when no items, but 
     *        Associated documents are not empty.<p>
     *         If <b>true</b>, will throw NoItems exception.<p>
     *        If <b>false</b>, will throw RemoveMe exception.
     */
    public NoItemsConstraint(boolean isScript){
        _isScript = isScript;
    }
    /* (non-Javadoc)
     * @see ru.pelraro.android.optimum.logic.docs.constraints.IConstraint#check(ru.pelraro.android.optimum.logic.docs.Document)
     */
	@Override
	public void check(Document document) throws BusinessLogicException {
	    ComplexDocument doc = (ComplexDocument) document; 
	    // A document that is not empty passes with no further checks.
	    if (doc.isEmpty()){
	        if (doc instanceof ItemsDocument){
	            ItemsDocument itemsDoc = (ItemsDocument) doc;
	            List<Merchandising> associatedDocuments = itemsDoc.getAssociatedDocuments();
	            // The first non-empty associated document decides the outcome, and its own
	            // canBeEmpty value is passed to NoItemsException.
	            for (Merchandising associatedDoc : associatedDocuments) {
	            	if (!associatedDoc.isEmpty()){
	            	    if (_isScript){
	            	        throw new NoItemsException(associatedDoc.canBeEmpty());
	            	    } else {
	            	        throw new RemoveMeException(itemsDoc);
	            	    }
                    }
                }
	        }
	       // Reached when the document is not an ItemsDocument, or when it has no associated
	       // documents that are non-empty; the document's own canBeEmpty value is used.
	       throw new NoItemsException(doc.canBeEmpty());
	    }
	}
}
