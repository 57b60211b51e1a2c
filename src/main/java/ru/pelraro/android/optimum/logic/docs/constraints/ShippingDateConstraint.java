/*
 * Enforces shipping dates on an items document using two agent attributes. When the first
 * attribute equals 1, a shipping date is required. If the second attribute is also positive, a
 * shipping end date is required as well. Any other value of the first attribute disables both
 * checks.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.NoShippingDateEndException;
import ru.pelraro.android.optimum.logic.exception.NoShippingDateException;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class ShippingDateConstraint implements IConstraint {
	@Override
	public void check(Document document) throws BusinessLogicException {
	    
		ItemsDocument doc = (ItemsDocument)document;
		// Only the exact value 1 turns on the check; 0, 2 or any other value skips it.
		if (Persons.getAgentAttributeInteger(Attributes.ID.OFID_CLEARDELIVERYTIME) == 1) {
		    if (doc.getShippingDate() == null) {
		        throw new NoShippingDateException();
		    }
		    
		    // Nested inside the first test, so an end date is never required unless a shipping
		    // date is required too.
		    if (Persons.getAgentAttributeInteger(Attributes.ID.OFID_DELIV_DATE_END) > 0){
		        if (doc.getShippingDateEnd() == null) {
		            throw new NoShippingDateEndException();
		        }
		    }
		}
	}
}
