/*
 * Filters product entries, keyed by ObjId, to those in the products tree that carry a static focus
 * criterion on themselves or on an ancestor node. setCriteria must be called before create,
 * because create returns null while no criterion is set. The criterion lives in a static field, so
 * it is shared by every predicate, and each match call reads its current value.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Map;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.common.Attributes;

public final class FocusMarkPredicate implements IPredicate<Map.Entry<ObjId,Double>>
{
	private final ProductsTree _tree;
	
	/**
	 * Shared by all instances; it is reset on each setCriteria call and stays null when attrId is
	 * 0 or no match is found.
	 */
	private static AttributeValue criteria;
	
	/**
	 * Loads a fixed attribute through the facade and picks the value whose id equals attrId from
	 * its values; a missing attribute or value leaves the criterion null.
	 */
	public static void setCriteria(int attrId)
	{
		criteria = null;
		
		if (attrId != 0)
		{
			Attribute attr = PersistentFacade.getInstance().get(
					Attribute.class, 1341);
			
			if (attr != null)
				criteria = CollectionUtil.find(attr.values(), attrId);
		}
	}
	
	/**
	 * Callers must handle null, which means no focus filtering is active.
	 */
	public static IPredicate<Map.Entry<ObjId,Double>> create(ProductsTree tree)
	{
		return criteria == null ? null : new FocusMarkPredicate(tree);
	}
	
	private FocusMarkPredicate(ProductsTree tree)
	{
		_tree = tree;
	}
	
	@Override
	public boolean match(Map.Entry<ObjId, Double> item)
	{
		// Walks from the entry's node up through its parents and returns true at the first node
		// whose first CRUCIAL_FOCUS_BASEPRODUCT value equals the criterion; a key not found in the
		// tree gives false.
		ProductTreeNode node = _tree.find(item.getKey());
		
		while (node != null)
		{
			AttributeValue attrVal = node.getData().attributes().getFirstValue(
					Attributes.ID.CRUCIAL_FOCUS_BASEPRODUCT);
			
			if (criteria.equals(attrVal))
				return true;
			else
				node = node.getParent();
		}
		
		return false;
	}
}
