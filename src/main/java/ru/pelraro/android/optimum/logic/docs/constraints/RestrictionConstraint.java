/*
 * Checks each key in a merchandising document's items against a restriction manager, and the first
 * key the manager rejects fails the check. The manager is taken from the document passed to the
 * constructor, while check walks the items of the document it receives. A non-merchandising
 * argument makes the cast throw ClassCastException.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import java.util.Map;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.RestrictionConstraintException;
import ru.pelraro.android.optimum.logic.restriction.RestrictionManager;

public class RestrictionConstraint implements IConstraint {

	private final RestrictionManager _manager;
	
	public RestrictionConstraint(Merchandising doc) {
		_manager = doc.getRestrictionManager();
	}
	@Override
	public void check(Document document) throws BusinessLogicException {
		Merchandising doc = (Merchandising)document;
		// A document with no items passes, because there is nothing to test.
		for (Map.Entry<ObjAttributeKey, AttributeValue> entry : doc.getItems()) {
			if (!_manager.check(entry.getKey())) {
				throw new RestrictionConstraintException();
			}
		}
	}
}
