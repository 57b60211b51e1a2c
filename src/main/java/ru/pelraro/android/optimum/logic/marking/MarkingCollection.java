/*
 * Holds marking attribute values keyed by MarkingAttributeKey, together with the set of MarkObjIds
 * that have values and the listeners told of each change. setValue and addValue record the object
 * id and call onChange. remove(key) drops the id and calls onRemove only when no undeleted entry
 * for that object is left; otherwise it sends onChange with an empty value. The object set makes
 * the collection a product filter and lets lookups skip the scan for unknown objects. Mutating
 * methods are synchronized, but lookups, listener registration and getObjectIds are not.
 */
package ru.pelraro.android.optimum.logic.marking;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.AttributesCollection;
import ru.pelraro.android.optimum.logic.IAttributesCollection;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public class MarkingCollection extends AttributesCollection<MarkingAttributeKey> implements IProductFilter {

    /**
     * Listeners run in registration order on the changing thread, while the collection's lock is
     * held.
     */
    private ArrayList<Listener> _listeners;
    /**
     * Ids of objects that were given values and are not yet fully removed; kept in step with the
     * entries by setValue, addValue and remove(key).
     */
    private HashSet<MarkObjId> _objects;

    public MarkingCollection() {
        super();
        _objects = new HashSet<MarkObjId>();
        _listeners = new ArrayList<Listener>(3);
    }

    public void addListener(Listener listener) {
        _listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        _listeners.remove(listener);
    }

    @Override
    public synchronized void setValue(MarkingAttributeKey key, AttributeValue value) {
        _objects.add(key.getMarkObjId());
        super.setValue(key, value);
        for (Listener listener : _listeners) {
            listener.onChange(key, value);
        }
    }

    public synchronized void addValue(int attrId, int unitItemId, int rate, MarkObjId markObjId, AttributeValue value) {
        MarkingAttributeKey key = generateNextRecordIdKey(attrId, markObjId);
        key.setUnitItemId(unitItemId, rate);
        _objects.add(markObjId);
        super.setValue(key, value);
        for (Listener listener : _listeners) {
            listener.onChange(key, value);
        }
    }

    /**
     * Generates the MarkingAttributeKey instance for entered values attribute id (attrId) and objectId
     *
     * @param attrId   attribute id
     * @param objectId id
     * @return generated MarkingAttributeKey instance
     */
    private MarkingAttributeKey generateNextRecordIdKey(int attrId, MarkObjId objectId) {
        int maxRecordId = 0;
        int attrCount = 0;
        // Here we choose largest id for saving or simply attributes count found for
        // provided attribute's id and marking object identifier
        for (MarkingAttributeKey key : getKeys()) {
            if (key.getAttrId() == attrId &&
                    key.getMarkObjId().equals(objectId)) {
                if (key.getId() > maxRecordId) {
                    maxRecordId = key.getId();
                }
                attrCount++;
            }
        }
        // A new record id is one past the largest positive id already used for this attribute and
        // object; with no positive id it falls back to the match count. Example: ids 0, 1 and 2
        // give 3; a single key with id 0 gives max 0 and count 1, so 1; no keys give 0.
        int generatedId = maxRecordId > 0 ? maxRecordId + 1 : attrCount;
        return new MarkingAttributeKey(attrId, generatedId, objectId);
    }

    /**
     * Removes each key with this item id, whatever its dictionary id or attribute. Keys are
     * collected first and removed afterwards, so the entries iterator is not walked while the
     * collection changes.
     */
    public synchronized void remove(int iId) {
        List<MarkingAttributeKey> found = new ArrayList<MarkingAttributeKey>();
        Iterator<IAttributesCollection.Item<MarkingAttributeKey>> entries = entries();
        while (entries.hasNext()) {
            IAttributesCollection.Item<MarkingAttributeKey> entry = entries.next();
            MarkingAttributeKey key = entry.key();
            if (key.getiId() == iId) {
                found.add(entry.key());
            }
        }
        for (MarkingAttributeKey key : found) {
            remove(key);
        }
    }

    @Override
    public synchronized void remove(MarkingAttributeKey key) {
        super.remove(key);
        // Searches for any undeleted entry with the same object id. onRemove fires only if the id
        // was still in the set, so removing again does not notify twice.
        boolean hasOtherEntries = false;
        Iterator<IAttributesCollection.Item<MarkingAttributeKey>> entries = entries();
        while (entries.hasNext()) {
            IAttributesCollection.Item<MarkingAttributeKey> entry = entries.next();
            if (!entry.isDeleted() && entry.key().getMarkObjId().equals(key.getMarkObjId())) {
                hasOtherEntries = true;
                break;
            }
        }
        if (!hasOtherEntries) {
            if (_objects.remove(key.getMarkObjId())) {
                for (Listener listener : _listeners) {
                    listener.onRemove(key);
                }
            }
        } else {
            for (Listener listener : _listeners) {
                // While the object still has other entries, listeners receive an empty
                // AttributeValue for the removed key.
                listener.onChange(key, new AttributeValue());
            }
        }

    }

    @Override
    public boolean match(ProductTreeNode rule) {
        // A product tree node matches when its data's object id is among the marked objects.
        return _objects.contains(rule.getData().objectId());
    }

    @Override
    public MarkingCollection clone() {
        // Relies on the parent clone; the clone gets its own object set and an empty listener list.
        MarkingCollection clone = (MarkingCollection) super.clone();
        clone._objects = new HashSet<MarkObjId>(_objects);
        clone._listeners = new ArrayList<Listener>(3);
        return clone;
    }

    /**
     * <p>
     * Gets one or many values associated with attrId and objectId.
     * </p>
     *
     * @param attrId   the value of attrId
     * @param objectId the value of objectId
     * @return List<AttributeValue>, single element list or empty
     */
    public List<AttributeValue> getValues(int attrId, MarkObjId objectId) {
        List<AttributeValue> res = new ArrayList<AttributeValue>();
        // Here we first search object in HashSet, and than iterate over all
        // collection we already know object exists
        if (_objects.contains(objectId)) {
            Iterator<Map.Entry<MarkingAttributeKey, AttributeValue>> iterator = super.iterator();
            while (iterator.hasNext()) {
                Map.Entry<MarkingAttributeKey, AttributeValue> entry = iterator.next();
                if (entry.getKey().getAttrId() == attrId &&
                        entry.getKey().getMarkObjId().equals(objectId)) {
                    res.add(entry.getValue());
                }
            }
        }
        return res;
    }

    /**
     * Returns null when the object is unknown or has no value for this attribute; otherwise
     * returns the first match in the parent iterator's order.
     */
    public AttributeValue getFirstValue(int attrId, MarkObjId objectId) {
        // See previous method description
        if (_objects.contains(objectId)) {
            Iterator<Map.Entry<MarkingAttributeKey, AttributeValue>> iterator = super.iterator();
            while (iterator.hasNext()) {
                Map.Entry<MarkingAttributeKey, AttributeValue> entry = iterator.next();
                if (entry.getKey().getAttrId() == attrId &&
                        entry.getKey().getMarkObjId().equals(objectId)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Returns the live set itself, so changes made through it directly affect match and the lookup
     * methods.
     */
    public HashSet<MarkObjId> getObjectIds() {
        return _objects;
    }

    public interface Listener {
        void onChange(MarkingAttributeKey key, AttributeValue value);

        void onRemove(MarkingAttributeKey key);
    }

    @Override
    public synchronized Iterator<IAttributesCollection.Item<MarkingAttributeKey>> entries() {
        return getPersistentIterator();
    }
}
