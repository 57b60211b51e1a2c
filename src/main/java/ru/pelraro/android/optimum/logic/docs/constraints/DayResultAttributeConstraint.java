/*
 * Requires that each listed document attribute, apart from excluded ids, has a non-null value in
 * the document, and throws for the first one that lacks it.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttribute;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.exception.AttributeNotAssignedException;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.NoRequiredAttribute;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DayResultAttributeConstraint implements IConstraint {

	private List<DocumentAttribute> _attributes;
	/**
	 * Attribute ids to skip, given by the caller.
	 */
	private ArrayList<Integer> _missedAttrIDs;

	public DayResultAttributeConstraint(List<DocumentAttribute> attributes,
			ArrayList<Integer> missedAttrIDs) {

		// Both lists are kept by reference, so later changes by the caller affect later checks.
		_attributes = attributes;
		_missedAttrIDs = missedAttrIDs;

	}

	@Override
	public void check(Document doc) throws BusinessLogicException {

		for (DocumentAttribute attr : _attributes) {
      // attributes 476 and 477 are never checked here
      if (_missedAttrIDs.contains(attr.id()) || attr.id() == Attributes.ID.ATTR_BEGIN_MILEAGE_TIME || attr.id() == Attributes.ID.ATTR_END_MILEAGE_TIME) {
        continue;
      }

      AttributeKey key = null;
      // Linear scan of the document's attributes; a key whose value is null counts as not set.
      for (Map.Entry<AttributeKey, AttributeValue> pairs: doc.getAttributes()) {
        
        if(pairs.getKey().getAttrId() == attr.id() && pairs.getValue() != null) {
          key = pairs.getKey();
          break;
        }
      }

      if(key == null) {
        // Required attributes raise NoRequiredAttribute and others AttributeNotAssignedException,
        // so even optional ones stop the check when absent.
        throw attr.isRequired() ? new NoRequiredAttribute(attr) : new AttributeNotAssignedException(attr);
      }

		}

	}

}
