/*
 * Collects every required document attribute that has no value and throws them all together in one
 * SetException. For an invoice, a value stored among its payment attributes also satisfies the
 * requirement.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.DocumentAttribute;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.NoRequiredAttribute;
import ru.pelraro.android.optimum.logic.exception.SetException;

public class ObligatoryAttributeConstraint implements IConstraint {

	private List<DocumentAttribute> _attributes;
    public ObligatoryAttributeConstraint(List<DocumentAttribute> docAttributes){
    	_attributes = docAttributes;
    }
    /* (non-Javadoc)
     * @see ru.pelraro.android.optimum.logic.docs.constraints.IConstraint#check(ru.pelraro.android.optimum.logic.docs.Document)
     */
	@Override
	public void check(Document document) throws BusinessLogicException {
	    
		ArrayList<BusinessLogicException> exceptions = new ArrayList<BusinessLogicException>();
		Invoice invoice = Invoice.cast(document);
		
		for (DocumentAttribute attr : _attributes) {
		    // Attributes not marked required are never checked, even if empty.
		    if (attr.isRequired()){
		        final AttributeKey key = new AttributeKey(attr.id());
		        if (document.getAttributes().getValue(key) == null) {
		            if (invoice == null || invoice.getPaymentAttributes().getValue(key) == null) {
		        	    exceptions.add(new NoRequiredAttribute(attr));
		            }
		        }
		    }
        }
		// Each missing attribute adds one entry; two empty required attributes give a SetException
		// holding two NoRequiredAttribute exceptions.
		if (exceptions.size() > 0) {
			throw new SetException(exceptions);
		}	    
	}
}
