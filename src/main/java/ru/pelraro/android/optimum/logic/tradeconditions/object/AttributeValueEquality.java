/*
 * Base for conditions that pass when one chosen attribute of some object tied to a document holds
 * the stored object id among its values. Each subclass supplies the attribute collection through
 * attributes(doc). check then reads the values under the persisted attribute id and looks for
 * _objectId in them. So each instance carries two persisted ids: which attribute to read, and
 * which value to find.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.object;

import java.util.List;

import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;

public abstract class AttributeValueEquality extends ObjectEquality {

	/**
	 * Persisted from the AttrID column, this selects which attribute's values check inspects.
	 */
	@DatabaseField(name = "AttrID")
	private int _attributeId;
	
	protected abstract IAttributesCollection<AttributeKey> attributes(Document doc);
	
	@Override
	public boolean check(Document doc, DocumentItem item) {
		boolean res = false;
		
		IAttributesCollection<AttributeKey> attributes = attributes(doc);
		// Several subclasses return a null collection when the owning object is missing, and here
		// that makes the condition fail instead of throw.
		if (attributes != null) {
			List<AttributeValue> values = attributes.valuesOf(_attributeId);
			res = CollectionUtil.isExists(values, _objectId);
		}
		
		return res;
	}

	@Override
	public boolean equals(Object o) {
		boolean res = true;
		
		// Unlike the base class, two instances of the same class are equal only when their
		// attribute ids also match; the object id is still compared only by fullEquals.
		if (o != this) {
			if (o == null || o.getClass() != getClass())
				res = false;
			else {
				AttributeValueEquality ave = (AttributeValueEquality)o;
				
				res = _attributeId == ave._attributeId;
			}
		}
		
		return res;
	}
	
	/**
	 * Lets subclasses that replace check, such as the product variant, read the attribute id.
	 */
	protected int getAttributeId() {
		return _attributeId;
	}

}
