/*
 * Stores merchandising attribute values keyed by object and attribute, and also acts as a product
 * filter that accepts only products with at least one stored value. _objects mirrors which objects
 * currently have live entries: setValue adds to it, remove drops an object once its last undeleted
 * entry is gone, and match tests membership. Listeners hear of each change synchronously, while
 * the collection's lock is held.
 */
package ru.pelraro.android.optimum.logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public class MerchandisingItemsCollection extends AttributesCollection<ObjAttributeKey> implements IProductFilter
{
	/**
	 * Must stay in step with the stored entries, because match, getValues and getFirstValue
	 * consult it before scanning.
	 */
	private HashSet<ObjId> _objects;
	
	public interface Listener
	{
		void onChange(ObjAttributeKey key, AttributeValue value);
		void onRemove(ObjAttributeKey key);
	}
	
	private ArrayList<Listener> _listeners;
	
	public MerchandisingItemsCollection()
	{
		_objects = new HashSet<ObjId>();
		_listeners = new ArrayList<Listener>(3);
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
	public synchronized void setValue(ObjAttributeKey key, AttributeValue value)
	{
		_objects.add(key.getObjId());
		
		super.setValue(key, value);
		
		for (Listener listener : _listeners)
		{
			listener.onChange(key, value);
		}
	}
	
	@Override
	public void remove(ObjAttributeKey key)
	{
		synchronized (this)
		{
			super.remove(key);
			
			// After the key is removed, any other undeleted entry of the same object keeps the
			// object in the set; listeners then get onChange with AttributeValue.Empty instead of
			// onRemove.
			boolean found = false;
			
			synchronized (this)
			{
				Iterator<IAttributesCollection.Item<ObjAttributeKey>> it = entries();
				while(it.hasNext())
				{
					IAttributesCollection.Item<ObjAttributeKey> item = it.next();
					if (!item.isDeleted() && item.key().getObjId().equals(key.getObjId()))
					{
						found = true;
						break;
					}
				}
			}
			
			if (!found)
			{
				// onRemove fires only if the object was in the set, so removing a key for an
				// unknown object notifies nobody.
				if (_objects.remove(key.getObjId()))
				{
					for (Listener listener : _listeners)
					{
						listener.onRemove(key);
					}
				}
			}
			else
			{
				for (Listener listener : _listeners)
				{
					listener.onChange(key, AttributeValue.Empty);
				}
			}
		}
	}
	
	// IProductFilter
	
	public boolean match(ProductTreeNode node)
	{
		ProductInfo info = node.getData();
		ObjId objId = info.objectId();
		
		return _objects.contains(objId);
	}
	
	@Override
	public MerchandisingItemsCollection clone()
	{
		MerchandisingItemsCollection value = (MerchandisingItemsCollection)super.clone();
		value._objects = new HashSet<ObjId>(_objects);
		// The clone gets its own copy of the object set and no listeners, so changes to the clone
		// do not reach the original's listeners.
		value._listeners = new ArrayList<Listener>(3);
		
		return value;
	}
	
	public List<AttributeValue> getValues(int attId, ObjId objId)
	{
		List<AttributeValue> values;
		List<Map.Entry<ObjAttributeKey, AttributeValue>> bArray = new ArrayList<Map.Entry<ObjAttributeKey,AttributeValue>>();
		
		synchronized (this)
		{
			if (_objects.contains(objId))
			{
				Iterator<java.util.Map.Entry<ObjAttributeKey, AttributeValue>> it = super.iterator();
				while (it.hasNext())
				{
					java.util.Map.Entry<ObjAttributeKey, AttributeValue> e = it.next();
					ObjAttributeKey key = e.getKey();
					
					// Like getFirstValue, deleted entries are skipped here.
					if (!isDeleted(key) &&
						key.getAttrId() == attId &&
						key.getDictId() == objId.getDictId() &&
						key.getOId() == objId.getId())
					{
						bArray.add(e);
					}
				}
			}
		}
		
		// Sorting runs outside the lock on the collected copy, ascending by key id: ids 4, 1 and 3
		// come back as 1, 3, 4.
		Collections.sort(bArray, new Comparator<java.util.Map.Entry<ObjAttributeKey, AttributeValue>>(){
			@Override
			public int compare(Map.Entry<ObjAttributeKey, AttributeValue> lhs,
					Map.Entry<ObjAttributeKey, AttributeValue> rhs) {
				return lhs.getKey().getId() - rhs.getKey().getId();
			}});
		
		values = new ArrayList<AttributeValue>(bArray.size());
		for (Map.Entry<ObjAttributeKey, AttributeValue> entry : bArray) {
			values.add(entry.getValue());
		}
		
		return values;
	}
	
	/**
	 * Returns the first match in the parent iterator's order, which need not be the lowest key id
	 * that getValues puts first; returns null when the object is unknown or has no match.
	 */
	public synchronized AttributeValue getFirstValue(int attId, ObjId objId)
	{
		if (!_objects.contains(objId))
			return null;
		
		Iterator<java.util.Map.Entry<ObjAttributeKey, AttributeValue>> it = super.iterator();
		while (it.hasNext())
		{
			java.util.Map.Entry<ObjAttributeKey, AttributeValue> e = it.next();
			ObjAttributeKey key = e.getKey();
			AttributeValue v = e.getValue();
			
			if (!isDeleted(key) &&
				 key.getAttrId() == attId &&
				 key.getDictId() == objId.getDictId() &&
				 key.getOId() == objId.getId())
			{
				return v;
			}
		}
		
		return null;
	}

	public HashSet<ObjId> getObjectIds()
	{
		// Returns the live set itself, so a caller that changes it changes what match accepts.
		return _objects;
	}
	
	@Override
	public synchronized Iterator<Item<ObjAttributeKey>> entries()
	{
		return getPersistentIterator();
	}
	
	public Iterator<Item<ObjAttributeKey>> entriesSaving()
	{
		return getFilteredPersistentIterator();
	}
	
	@Override
	protected boolean isFilterMatch(ObjAttributeKey o1, ObjAttributeKey o2)
	{
		// Compares with equals(), so equal ids held in separate objects match.
		return o1.getObjId().equals(o2.getObjId());
	}
}
