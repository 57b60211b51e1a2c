/*
 * Ensures a merchandising document covers a given list of required products. Each check chooses
 * one of two modes, depending on whether persistence lists required merchandising fields for the
 * document type. With no such fields, each required product needs at least one value of any
 * attribute; the missing product with the smallest packed id is reported. With such fields, each
 * required product needs a value for each field. When an access director is present, this is
 * narrowed to the one attribute it lets the user edit for that product. Non-merchandising
 * documents pass.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.MerchandisingFieldsAccessDirector;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.NoRequiredObject;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

/**
 * Required object check
 */
public class RequiredObjectConstraint implements IConstraint {

	private final List<ProductTreeItem> _reqObjects;
	private final MerchandisingFieldsAccessDirector _director;
	
	public RequiredObjectConstraint(List<ProductTreeItem> reqObjects, MerchandisingFieldsAccessDirector director) {
		_reqObjects = reqObjects;
		_director = director;
	}
	
	@Override
	public void check(Document document) throws BusinessLogicException {
		if (!document.isMerchandising()) {
			return;
		}

		// The required fields are looked up again on every check, so they always follow the
		// current document type.
		final List<Integer> reqAttrs = PersistentFacade.getInstance().getCollection(
				Integer.class, DbOperations.getRequiredMerchandisingFields(document.getType()));
		
		final MerchendisingItemsCollection collection = ((Merchandising)document).getItems();
		
		if (reqAttrs.isEmpty()) {
			// No required fields: every required object must have at least one value in the document
			final TreeMap<Long, ProductTreeItem> requiredObjects = new TreeMap<Long, ProductTreeItem>();
			for (ProductTreeItem required : _reqObjects) {
				// Duplicate required objects share one key and collapse into one entry.
				requiredObjects.put(Convert.packIntPairToLong(required.dictId(), required.id()), required);
			}
			
			// Removes every object that has at least one value in the document; removing a key
			// that is not present does nothing.
			for (Iterator<Map.Entry<ObjAttributeKey, AttributeValue>> iter = collection.iterator(); iter.hasNext(); ) {
				final ObjId objId = iter.next().getKey().getObjId();
				long packedId = Convert.packIntPairToLong(objId.getDictId(), objId.getId());
				requiredObjects.remove(packedId);
			}
			
			if (!requiredObjects.isEmpty()) {
				// The smallest packed key is reported, so only one missing object is named per
				// failure.
				final long firstKey = requiredObjects.firstKey();
				final ProductTreeItem mapItem = requiredObjects.get(firstKey);
				throw new NoRequiredObject(mapItem);				
			}
			
		} else {
			for (ProductTreeItem required : _reqObjects) {
				// Without a director every required field is checked; with one, a null editable
				// attribute means none of this product's fields are checked.
				final Attribute editableAttr = _director == null ? null : _director.getEditableAttribute(required);
				for (int attrId : reqAttrs) {
					// With fields 5 and 7 required and editable attribute 7, only field 7 is
					// checked for this product.
					if (_director == null || (editableAttr != null && attrId == editableAttr.id())) {
						final AttributeValue reqValue = collection.getFirstValue(attrId, required.objectId());
						if (reqValue == null) {
							// The attribute is loaded only to describe the failure; the first
							// product and field pair without a value stops the check.
							final Attribute attr = PersistentFacade.getInstance().get(Attribute.class, attrId);
							throw new NoRequiredObject(required, attr);
						}
					}
				}
			}
		}
	}

}
