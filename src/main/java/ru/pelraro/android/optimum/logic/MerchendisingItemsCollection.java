/*
 * Attribute collection keyed by object and attribute that also tracks the set of objects holding
 * any value. setValue and remove keep that set in step and notify registered listeners while
 * holding the collection's lock. The object set makes the collection a product filter: a tree node
 * matches when its object has values. The getValues and getFirstValue lookups skip scanning for
 * objects outside the set. A clone copies the object set but starts with no listeners.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public class MerchendisingItemsCollection extends AttributesCollection<ObjAttributeKey>
implements IProductFilter
{
	/**
	 * An object is added on each setValue and dropped only when remove leaves no non-deleted item
	 * for it.
	 */
	private HashSet<ObjId> _objects = new HashSet<ObjId>();
	private ArrayList<Listener> _listeners = new ArrayList<Listener>(3);
	
	public interface Listener
	{
		void onChange(ObjAttributeKey key, AttributeValue value);
		void onRemove(ObjAttributeKey key);
	}
	
	public void addListener(Listener listener)
	{
		_listeners.add(listener);
	}
	
	public void removeListener(Listener listener)
	{
		_listeners.remove(listener);
	}
	
	@Override
	public void setValue(ObjAttributeKey key, AttributeValue value)
	{
		// Listeners are called inside the lock and after the value is stored, so they see the new
		// value.
		synchronized (this)
		{
			_objects.add(key.getObjId());
			super.setValue(key, value);
			
			for (Listener l : _listeners)
			{
				l.onChange(key, value);
			}
		}
	}
	
	@Override
	public void remove(ObjAttributeKey key)
	{
		synchronized (this)
		{
			super.remove(key);
			boolean wasFound = false;
			// Scans the persistent entries for any other non-deleted item of the same object after
			// the removal.
			Iterator<IAttributesCollection.Item<ObjAttributeKey>> it = entries();
			while (it.hasNext())
			{
				IAttributesCollection.Item<ObjAttributeKey> item = it.next();
				if (!item.isDeleted() && item.key().getObjId().equals(
						key.getObjId()))
				{
					wasFound = true;
					break;
				}
			}
			
			// With no item left, the object is dropped, and onRemove fires only if it was in the
			// set. Otherwise listeners get onChange with a new default AttributeValue.
			if (!wasFound)
			{
				if (_objects.remove(key.getObjId()))
				{
					for (Listener l : _listeners)
					{
						l.onRemove(key);
					}
				}
			}
			else
			{
                for (Listener l : _listeners)
                {
                    l.onChange(key, new AttributeValue());
                }
			}
		}
	}
	
	@Override
	public boolean match(ProductTreeNode node)
	{
		return _objects.contains(node.getData().objectId());
	}
	
	@Override
	public MerchendisingItemsCollection clone()
	{
		// The object set is copied so the clone and the original change independently; the
		// listener list is new and empty.
		MerchendisingItemsCollection ret = (MerchendisingItemsCollection) super.clone();
		ret._objects = new HashSet<ObjId>(_objects);
		ret._listeners = new ArrayList<Listener>(3);
		return ret;
	}
	
	/**
	 * Matches attribute id, dictionary id and object id on each key; the result is empty when
	 * nothing matches.
	 */
	public synchronized List<AttributeValue> getValues(int attrId, ObjId objId)
	{
		List<AttributeValue> result = new ArrayList<AttributeValue>();
		
		if (_objects.contains(objId))
		{
			Iterator<Map.Entry<ObjAttributeKey, AttributeValue>> it = super.iterator();
			while (it.hasNext())
			{
				Map.Entry<ObjAttributeKey, AttributeValue> e = it.next();
				if (e.getKey().getAttrId() == attrId && e.getKey().getDictId() == objId.getDictId() &&
					e.getKey().getOId() == objId.getId())
				{
					result.add(e.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first match in iteration order, or null.
	 */
	public synchronized AttributeValue getFirstValue(int attrId, ObjId objId)
	{
		if (_objects.contains(objId))
		{
			Iterator<Map.Entry<ObjAttributeKey, AttributeValue>> it = super.iterator();
			while (it.hasNext())
			{
				Map.Entry<ObjAttributeKey, AttributeValue> e = it.next();
				if (e.getKey().getAttrId() == attrId && e.getKey().getDictId() == objId.getDictId() &&
					e.getKey().getOId() == objId.getId())
				{
					return e.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Returns the live set, so caller changes affect match and the lookups.
	 */
	public HashSet<ObjId> getObjectIds()
	{
		return _objects;
	}
	
	@Override
	public synchronized Iterator<Item<ObjAttributeKey>> entries()
	{
		return getPersistentIterator();
	}

	// позиция, значения которой пересчитываются (null - все); сбрасывается при сохранении
	private transient ObjAttributeKey _filter;

	public void setFilter(ObjAttributeKey key)
	{
		_filter = key;
	}

	public ObjAttributeKey getFilter()
	{
		return _filter;
	}
}
