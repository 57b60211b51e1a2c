package ru.pelraro.android.optimum.logic.tradeconditions.conditions.object;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.IConditionSubject;
import ru.pelraro.android.optimum.logic.tradeconditions.conditions.ObjectEquality;

/**
 * Attribute value equality checker.
 */
public abstract class AttributeValueEquality extends ObjectEquality {
	
	/**
	 * Reference to configuration object attribute identifier.
	 */
	@DatabaseField(name = "AttrID")
	private int _attributeId;

	/**
	 * Met only when the subject has the attribute collection and the attribute with the stored id
	 * holds _objectId among its values.
	 */
	@Override
	public boolean checkCondition(IConditionSubject subject) {
		
		// Stays false when the subclass returns no collection, so a missing collection never
		// matches.
		boolean isMet = false;
		
		IAttributesCollection<AttributeKey> attrs = attributes(subject);

		if (attrs != null) {
			
			// An attribute may hold several values; any one equal to _objectId is enough.
			isMet = CollectionUtil.isExists(attrs.valuesOf(_attributeId), _objectId);
		}

		return isMet;
	}

	/**
	 * Retrieves a collection of attributes.
	 * 
	 * @param subject
	 * 		The condition subject
	 * @return
	 * 		A collection of attributes, or null if there is none
	 */
	protected abstract IAttributesCollection<AttributeKey> attributes(IConditionSubject subject);

	/**
	 * Two conditions of the same concrete class are equal when their attribute ids are equal;
	 * _objectId is not compared here.
	 */
	@Override
	public boolean equals(Object o) {
		
		if (o == this)
			return true;
		
		// Exact class comparison keeps different subclasses with the same attribute id unequal.
		if (o == null || o.getClass() != getClass())
			return false;

		AttributeValueEquality e = (AttributeValueEquality) o;
		return _attributeId == e._attributeId;
	}
	
	/**
	 * Retrieves the reference to configuration object attribute identifier.
	 * 
	 * @return
	 * 		attribute identifier
	 */
	protected int getAttributeId() {
		return _attributeId;
	}
}
