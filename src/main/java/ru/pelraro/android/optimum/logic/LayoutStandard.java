/*
 * Holds the layout standard values chosen for a merchandising document, keyed by attribute id and
 * then by product tree object id. getValue and getComment look up an item and then its ancestors.
 * create reads the rules for the document type and keeps those that pass the document check.
 */
package ru.pelraro.android.optimum.logic;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.tradeconditions.LayoutStandardRule;
import ru.pelraro.android.optimum.logic.tradeconditions.LayoutStandardValue;

public final class LayoutStandard
{
	/**
	 * Empty instance returned when no rule matched, so lookups on it always give null.
	 */
	public static final LayoutStandard NULL = new LayoutStandard();

	private final SparseArray<HashMap<ObjId, LayoutStandardValue>> _cache;

	public static LayoutStandard create(Merchandising doc)
	{
		SparseArray<HashMap<ObjId, LayoutStandardValue>> cache	= null;
		int priority = 0;
		for (LayoutStandardRule condition : getConditions(doc.type()))
		{
			// After some rule has matched, evaluation stops at the first rule whose priority is
			// below the previous rule's. For example, with priorities 5, 5, 3, a match at the
			// first 5 still lets the second 5 apply, but the 3 is never checked.
			if (cache != null && priority > condition.priority())
				break;
			if (condition.check(doc, null))
			{
				for (LayoutStandardValue value : condition.objects())
				{
					// The rule name becomes the value's comment, which getComment returns.
					value.setComment(condition.name());
					if (cache == null)
						cache = new SparseArray<HashMap <ObjId, LayoutStandardValue>>();
					HashMap<ObjId, LayoutStandardValue> map =
							cache.get(condition.attribute());
					if(map == null)
						map = new HashMap<ObjId, LayoutStandardValue>();
					// A later matching rule with the same attribute and object id replaces the
					// earlier value.
					map.put(value.getId(), value);
					// Put back every time so that a newly created map is stored in the cache.
					cache.put(condition.attribute(), map);
				}
			}
			priority = condition.priority();
		}
		return cache == null ? NULL : new LayoutStandard(cache);

	}

	public Double getValue(Attribute attribute, ProductTreeItem entity)
	{
		LayoutStandardValue value = getValueFor(attribute, entity);
		return value == null ? null : value.max();
	}
	public String getComment(Attribute attribute, ProductTreeItem entity)
	{
		LayoutStandardValue value = getValueFor(attribute, entity);
		return value == null ? null : value.getComment();
	}

	private static ArrayList<LayoutStandardRule> getConditions(DocumentType dt)
	{
		return PersistentFacade.getInstance().getCollection(LayoutStandardRule.class,
				DbOperations.getLayoutStandardConditions(dt.id()));
	}

	private LayoutStandard()
	{
		_cache = new SparseArray<HashMap<ObjId,LayoutStandardValue>>();
	}

	private LayoutStandard(SparseArray<HashMap<ObjId, LayoutStandardValue>> cache)
	{
		_cache = cache;
	}

	private LayoutStandardValue getValueFor(Attribute attribute, ProductTreeItem entity)
	{
		HashMap<ObjId, LayoutStandardValue> map = _cache.get(attribute.id());
		if (map != null)
		{
			// Walks from the item toward the root and returns the nearest match. The loop requires
			// a parent, so the root node itself is never looked up.
			for (ProductTreeNode node = entity.node(); node.hasParent(); node = node.getParent())
			{
				LayoutStandardValue value = map.get(node.getData().objectId());
				if (value != null)
					return value;
			}
		}
		return null;
	}
}
