/*
 * Matches product-tree nodes that belong to a promotion. A node matches if it is a listed product,
 * an object carrying a listed attribute value, or anything below a listed parent group. The
 * promotion's objects are loaded once in the constructor and sorted into three lists by dictionary
 * id.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public class PromotionPredicate implements IProductFilter{
	
	ArrayList<ObjId> _products;
	
	ArrayList<ObjId> _parents;
	
	ArrayList<ObjId> _byAttrs;
	
	public PromotionPredicate(int promotionId) {
		initialize(promotionId);
	}
	
	private void initialize(int promotionId) {
		ArrayList<ObjId> objects = PersistentFacade.getInstance()
				.getCollection(ObjId.class, DbOperations.getObjectsForPromotion(promotionId));
		
		_products = new ArrayList<ObjId>();
		_parents = new ArrayList<ObjId>();

		ArrayList<Integer> attrValueIds = new ArrayList<Integer>();

		// Sort promotion objects by dictionary: products, parent groups, attribute values
		for (ObjId obj : objects) {
			// Objects with any other dictionary id are ignored.
			switch (obj.getDictId()) {
			case 1:
				_products.add(obj);
				break;
			case 3:
			case 4:
				_parents.add(obj);
				break;
			case 5:
				attrValueIds.add(obj.getId());
				break;
			}
		}
		
		// The attribute-value lookup is skipped when there are no ids, which leaves an empty list.
		if (!attrValueIds.isEmpty()) {
			_byAttrs = Documents.getObjectsWithAttrValueID(attrValueIds);
		} else {
			_byAttrs = new ArrayList<ObjId>();
		}
	}

	@Override
	public boolean match(ProductTreeNode item) {
		ObjId product = item.getData().objectId();
		
		if (_products.contains(product)) {
			return true;
		}
		
		if (_byAttrs.contains(product)) {
			return true;
		}
		
		if (!_parents.isEmpty()) {
			ProductTreeNode node = item.getParent();
			while(node != null) {
				if (_parents.contains(node.getData().objectId())) {
					return true;
				}
				
				node = node.getParent();
			}
		}
		
		return false;
	}

}
