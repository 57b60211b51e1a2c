/*
 * For anket-type merchandising documents, makes sure each answer whose attribute demands a
 * follow-up has that follow-up answered on the same object. It walks every key-value pair and
 * reads the demanded attribute id from the answered value's attribute metadata. It throws if the
 * document holds no value for that id and object.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import java.util.Map;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.exception.AnketHasRequiredEmptyException;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class AnketRequiredFieldsConstraint implements IConstraint {

	@Override
	public void check(Document doc) throws BusinessLogicException {

		// Non-anket documents pass unchecked.
		if (!doc.type().isAnketSV())
			return ;

		MerchendisingItemsCollection items = ((Merchandising)doc).getItems();
		
		for (Map.Entry<ObjAttributeKey, AttributeValue> pairs: items) {
			AttributeValue value = pairs.getValue();
			
			if (value == null)
				continue;
			
			EntityAttributesCollection attrs = value.attributes();
			
			if (attrs == null)
				continue;
			
			// attribute 4103 refers to the sub-anket that must be filled in
			AttributeValue subAnketId = attrs.getFirstValue(Attributes.ID.ATTR_REQUIRE_INPUT_ATTR_VALUE);

			if (subAnketId != null) {
				int subAnket = subAnketId.getInteger();
				// Zero or negative ids mean no follow-up is demanded; for example, a value of 12
				// requires items to hold a value under attribute 12 for the same object.
				if (subAnket > 0) {
					AttributeValue value2 = items.getFirstValue(subAnket, pairs.getKey().getObjId());
					
					if (value2 == null)
						throw new AnketHasRequiredEmptyException();
				}
			}
		}
	}
}
