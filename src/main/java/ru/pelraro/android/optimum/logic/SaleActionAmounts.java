/*
 * Holds the products covered by a sale-action document's rule. The constructor finds each rule
 * object in the product hierarchy, walks it with LevelIterator, and maps every node whose
 * dictionary id is 1 to that rule object. amount gives the quantity still allowed for a product:
 * the rule maximum times the multiplicity, less the amounts of other document lines in the same
 * category or group. contains and match test the map, changeAmount ignores its input, and the
 * changed flag starts true until setUnchanged.
 */
package ru.pelraro.android.optimum.logic;

import android.util.SparseArray;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionObject;
import ru.pelraro.android.optimum.logic.tree.LevelIterator;

/**
 * Хранилище для списка количественных товаров акционной накладной.
 * Инкапсулирует IRule, содержит дополнительную информацию по товарам правила
 */
public final class SaleActionAmounts implements Storage, IChangeable {
	private final SaleAction _owner;
	/**
	 * Keyed by product id. If several rule objects reach the same product, the last one put
	 * replaces the earlier ones.
	 */
	private final SparseArray<SaleActionObject> _amounts;
	private boolean _isChanged = true;
	
	public SaleActionAmounts(SaleAction owner) {
		
		ProductsTree tree = Products.getProductHierarchy();
		_owner = owner;	
		_amounts = new SparseArray<SaleActionObject>();
		
		for (SaleActionObject o : _owner.rule().objects()) {
			// Rule objects not found in the tree add nothing to the map.
			ProductTreeNode node = tree.find(o.object());
			
			if (node != null) {
				for (LevelIterator<ProductTreeNode> i =
						new LevelIterator<ProductTreeNode>(node);
						i.hasNext();) {
					ProductTreeNode pnode = i.next();
					
					// Only nodes with dictionary id 1 are stored; other nodes are only walked
					// through.
					if (pnode.getData().dictId() == 1) {
						_amounts.put(pnode.getData().id(), o);
					}
				}
			}
		}
	}
	
	@Override
	public int id() {
		return _owner.rule().id();
	}

	@Override
	public String name() {
		return _owner.rule().name();
	}

	@Override
	public boolean match(ProductTreeNode product) {
		
		ObjId objId = product.getData().objectId();
		
		// Only products whose object id has dictionary id 1 can match.
		if (objId.getDictId() == 1)
			return contains(objId.getId());
			
		return false;
	}

	@Override
	public double amount(int productId) {
		// Products outside the rule allow 0.
		SaleActionObject item = _amounts.get(productId);
		if (item == null)
			return 0;
		
		final double max = item.max();
		final double multiplicity = _owner.rule().multiplicity(_owner);
		
		// For example, max 5 with multiplicity 2 gives 10.
		double maxAmount = max * multiplicity;
		ObjId objId = item.object();
		
		// The line for productId itself is skipped, so its own quantity is never subtracted.
		for (DocumentItem i : _owner.getItems()) {
			Product p = i.product();
			if (p.id() == productId)
				continue;
			
			switch (objId.getDictId()) {
				// When another line holds exactly the rule's product, the full limit is returned
				// at once. Otherwise control falls through to case 3 and compares the rule's id
				// with that line's category id.
				case 1:
					if (objId.getId() == p.id()) {
						return maxAmount;
					}
					// Здесь проваливаемся на обработку группы
				case 3:
					if (objId.getId() == p.categoryId()) {
						// For example, a limit of 10 with two other lines of 3 and 4 in the
						// category gives 3.
						maxAmount -= i.getAmount();
					}
					break;
				case 4:
					if (objId.getId() == p.groupId()) {
						maxAmount -= i.getAmount();
					}
					break;
					
			}
		}
		
		return maxAmount;
	}

	@Override
	public boolean contains(int productId) {
		SaleActionObject item = _amounts.get(productId);
				
		return item != null;
	}
	
	@Override
	public void changeAmount(int productId, double amount) {
		// Ignore
	}
	
	@Override
	public boolean isChanged() {
		return _isChanged;
	}

	@Override
	public void setUnchanged() {
		_isChanged = false;
	}
	
	/**
	 * Вернуть текущее количество по SaleActionObject
	 * @param obj
	 */
	public double amountOf(SaleActionObject obj) {
		double result = 0;
		
		for (DocumentItem item : _owner.getItems()) {
			// Lines are looked up by item id. Amounts of lines whose mapped rule object equals obj
			// are summed; lines outside the map give null and never match.
			SaleActionObject found = _amounts.get(item.getItemId());
			
			if (obj.equals(found)) {
				result += item.getAmount();
			}
		}
		return result;
	}
}
