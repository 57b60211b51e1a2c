/*
 * Keeps attribute values keyed by K along with a per-key change state, so callers can read the
 * active values and also list what changed since the last setUnchanged(). Writes go through put()
 * and remove(key, value), which update three structures in step. _collection holds every value,
 * soft-deleted ones included. _states holds ADDED, CHANGED or DELETED only for keys changed since
 * the last setUnchanged(). _cache lists the active values per attribute id. Readers skip keys
 * whose state is DELETED, and setUnchanged() then drops those keys for good and clears all states;
 * setValue() and the public remove() notify the single optional listener after the change.
 */
package ru.pelraro.android.optimum.logic;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Set;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.logic.common.PredicativeIterator;

/**
 * Коллекция атрибутов: пары "ключ атрибута - значение" с учётом
 * состояний изменения (добавлен, изменён, удалён).
 * 
 * @param <K>
 *            Ключ коллекции
 */
public class AttributesCollection<K extends IAttributeKey> implements
        Cloneable, IAttributesCollection<K>
{
    /**
     * State codes stored in _states; a key with no entry there is unchanged. The code only ever
     * tests these with equality, so they are never combined as bits.
     */
    private static final int ADDED = 4;
    private static final int DELETED = 8;
    private static final int CHANGED = 1;

    /**
     * Holds deleted keys too, with their last value, until setUnchanged() removes them; getKeys()
     * and containsValue() see these entries.
     */
    private HashMap<K, AttributeValue> _collection = new HashMap<K, AttributeValue>();
    // быстрый доступ по AttrId
    private SparseArray<ArrayList<AttributeValue>> _cache =
            new SparseArray<ArrayList<AttributeValue>>();
    // кэш состояний после изменения
    private HashMap<K, Integer> _states = new HashMap<K, Integer>();
    /**
     * Single listener; setListener replaces any earlier one, and null turns notification off.
     */
    private AttributesChangeListener<K> _listeners;

    public void setListener(AttributesChangeListener<K> listener) {
        this._listeners = listener;
    }

    @Override
    public AttributeValue getValue(K key) {
        AttributeValue value = _collection.get(key);
        // A soft-deleted key still has its value in _collection, so its state must be checked as
        // well.
        return (value == null || isDeleted(key)) ? null : value;
    }

    @Override
    public synchronized void setValue(K key, AttributeValue value) {
        // put() throws NullPointerException on a null value before the listener is reached, so
        // listeners only ever receive non-null values from here.
        put(key, value);

        if (_listeners != null) {
            _listeners.onChangeAttribute(key, value);
        }
    }

    synchronized public void clear() {
        _collection.clear();
        _states.clear();
        _cache.clear();
    }

    @Override
    synchronized public void remove(K key) {
        AttributeValue value = _collection.get(key);
        // Removing an absent key leaves the data untouched, yet the listener below is still told
        // the key now has no value (null).
        if (value != null) {
            remove(key, value);
        }

        if (_listeners != null) {
            _listeners.onChangeAttribute(key, null);
        }
    }

    /*
     * IAttributesCollection
     */

    /**
     * Итератор по изменённым атрибутам коллекции (включая удалённые). Только
     * для чтения: вызов remove() выбрасывает UnsupportedOperationException.
     */
    @Override
    synchronized public Iterator<Item<K>> entries() {
        // Hands out a snapshot, so changes made while iterating do not show up in it.
        return getIncrementalPersistentIterator();
    }

    @Override
    public Iterator<Map.Entry<K, AttributeValue>> iterator() {
        // Iterates a copy of the map, so ActiveIterator.remove() can change _collection without
        // breaking this iteration; the deleted check still reads the live _states.
        return new ActiveIterator(new HashMap<K, AttributeValue>(_collection));
    }

    @Override
    public boolean containsValue(AttributeValue value) {
        return _collection.containsValue(value);
    }

    @Override
    public boolean containsValueId(int id) {
        for (Entry<K, AttributeValue> entry : _collection.entrySet()) {
            if (!isDeleted(entry.getKey()) && entry.getValue().id() == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        // Example: four stored keys of which one is DELETED give a count of 3.
        int count = this._collection != null ? this._collection.size() : 0;
        if (count > 0) {
            for (Integer state : _states.values()) {
                if (state == DELETED)
                    count--;
            }
        }
        return count;
    }

    @Override
    public boolean isChanged() {
        return !_states.isEmpty();
    }

    @Override
    public void setUnchanged() {
        // removeDeleted() finds DELETED keys through _states, so it must run before the states are
        // cleared.
        removeDeleted();
        _states.clear();
    }

    public AttributeValue getFirstValue(int attrId) {
        // A cache list keeps values in the order they were appended, and a replaced value is
        // dropped while its successor goes to the end, so index 0 is the value listed longest.
        ArrayList<AttributeValue> list = _cache.get(attrId);

        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    @Override
    public List<AttributeValue> valuesOf(int attrId) {
        List<AttributeValue> list = _cache.get(attrId);
        // The returned view tracks later puts and removes on this attribute id but cannot be
        // modified by the caller.
        return (list == null) ? Collections.<AttributeValue> emptyList()
                : Collections.unmodifiableList(list);
    }

    public Iterator<Entry<K, AttributeValue>> valuesOf(final Attribute attribute) {
        return iteratorValuesOf(attribute.id());
    }

    public Iterator<Entry<K, AttributeValue>> iteratorValuesOf(final int attrId) {
        // Built on the active iterator, so deleted entries are skipped and matches come in HashMap
        // order.
        return new PredicativeIterator<Entry<K, AttributeValue>>(
                iterator(), new IPredicate<Entry<K, AttributeValue>>() {
                    @Override
                    public boolean match(Entry<K, AttributeValue> entry) {
                        return entry.getKey().getAttrId() == attrId;
                    }
                });
    }

    /**
     * Returns first active value of attribute
     * @param attrId attribute identifier
     * @return AttributeValue or null
     */
    public AttributeValue getActualValue(int attrId) {
        // The first match follows HashMap order, so it may differ from getFirstValue(), which
        // follows cache append order.
        Iterator<Entry<K, AttributeValue>> it = this.iteratorValuesOf(attrId);
        return it.hasNext() ? it.next().getValue() : null;
    }

    @Override
    public boolean contains(int attrId) {
        List<AttributeValue> list = _cache.get(attrId);
        // A list emptied by removes stays in the cache, so it must count as absent here.
        return (list == null || list.isEmpty()) ? false : true;
    }

    @Override
    public AttributesCollection<K> clone() {
        try {
            @SuppressWarnings("unchecked")
            AttributesCollection<K> ret = (AttributesCollection<K>)super
                    .clone();
            // super.clone() is shallow, so ret gets its own maps before the cloned values are put
            // into them.
            ret._collection = new HashMap<K, AttributeValue>();
            ret._states = new HashMap<K, Integer>();
            ret._cache = new SparseArray<ArrayList<AttributeValue>>();
            // Only active entries are copied, since the iterator skips deleted ones, and each goes
            // through put(), so every copied key starts as ADDED and a non-empty clone reports
            // isChanged() true. The listener reference is shared with the original.
            for (Entry<K, AttributeValue> entry : this) {
                ret.put(entry.getKey(), entry.getValue().clone());
            }

            return ret;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other == this)
            return true;

        // super is Object here, so any other object compares unequal unless it is this same
        // instance.
        return super.equals(other);
    }

    /**
     * Возвращает итератор по снимку изменённых атрибутов коллекции
     */
    synchronized protected Iterator<Item<K>> getIncrementalPersistentIterator() {
        // HashMap.clone() copies the maps but not the values, so the snapshot is fixed against
        // later puts and removes while still sharing the AttributeValue objects.
        return new IncrementalPersistentIterator(
                (Map<K, Integer>)_states.clone(),
                (Map<K, AttributeValue>)_collection.clone());
    }

    synchronized protected Iterator<Item<K>> getPersistentIterator() {
        return new PersistentIterator(
                (Map<K, Integer>)_states.clone(),
                (Map<K, AttributeValue>)_collection.clone());
    }

    /*
     * Private
     */

    /**
     * Активный итератор. Проверка есть ли следующий элемент не учитывает
     * удаленные атрибуты. Вытаскивает следующий только не удаленный элемент.
     * 
     */
    private class ActiveIterator extends
            PredicativeIterator<Map.Entry<K, AttributeValue>>
    {
        public ActiveIterator(Map<K, AttributeValue> map) {
            super(map.entrySet(), new IPredicate<Entry<K, AttributeValue>>() {
                @Override
                public boolean match(Entry<K, AttributeValue> entry) {
                    // Reads the live _states of the enclosing collection, so a key deleted after
                    // the copy was made is skipped as well.
                    return !isDeleted(entry.getKey());
                }
            });
        }

        @Override
        public void remove() {
            // Refuses to remove before the first next() or when the current key is already marked
            // DELETED.
            if (_current == null || isDeleted(_current.getKey()))
                throw new IllegalStateException();
            K key = _current.getKey();

            // Goes to the private remove(key, value), which skips the listener; an ADDED key
            // vanishes outright, any other key is marked DELETED.
            AttributesCollection.this.remove(key,
                    _current.getValue());
        }
    };

    /**
     * Итератор по снимку всех значений коллекции. Удаление обозначается
     * флагом состояния.
     * 
     */
    private class PersistentIterator implements Iterator<Item<K>>, Item<K>
    {
        final private Map<K, Integer> _states;
        final private Iterator<Map.Entry<K, AttributeValue>> _it;

        private Entry<K, AttributeValue> _current;

        PersistentIterator(Map<K, Integer> states,
                Map<K, AttributeValue> values) {
            this._it = values.entrySet().iterator();
            this._states = states;
        }

        @Override
        public boolean hasNext() {
            return _it.hasNext();
        }

        @Override
        public Item<K> next() {
            if (!hasNext())
                throw new NoSuchElementException();

            _current = _it.next();
            // The iterator itself is the returned Item, so key(), value() and isDeleted() change
            // on the next call to next(); read them before advancing.
            return this;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isDeleted() {
            // States were copied together with the values, so the flag matches the moment the
            // iterator was made.
            Integer state = _states.get(key());
            return (state == null) ? false : state.intValue() == DELETED;
        }

        @Override
        public K key() {
            return _current.getKey();
        }

        @Override
        public AttributeValue value() {
            return _current.getValue();
        }
    };

    /**
     * Итератор по снимку состояний. Содержит все изменённые атрибуты (как
     * активные, так и удалённые).
     * 
     */
    private class IncrementalPersistentIterator implements Iterator<Item<K>>,
            Item<K>
    {
        private final Iterator<Entry<K, Integer>> _it;
        private final Map<K, AttributeValue> _values;

        private Entry<K, Integer> _current;

        IncrementalPersistentIterator(Map<K, Integer> states,
                Map<K, AttributeValue> values) {
            this._it = states.entrySet().iterator();
            this._values = values;
        }

        @Override
        public boolean hasNext() {
            return _it.hasNext();
        }

        @Override
        public Item<K> next() {
            if (!hasNext())
                throw new NoSuchElementException();

            _current = _it.next();
            // As in PersistentIterator, the returned Item is this iterator and moves on with each
            // next().
            return this;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isDeleted() {
            return (_current.getValue() == DELETED);
        }

        @Override
        public K key() {
            return _current.getKey();
        }

        @Override
        public AttributeValue value() {
            // Deleted keys still have their value in the snapshot because deletion only marks
            // state; an ADDED key removed again has no state entry and never appears.
            return _values.get(key());
        }

    };

    private boolean isDeleted(K key) {
        // Keys without a state are unchanged and therefore active.
        Integer state = _states.get(key);
        return (state == null) ? false : state == DELETED;
    }

    private void removeDeleted() {
        // The cache needs no update here because remove(key, value) already took the value out of
        // it.
        for (Entry<K, Integer> entry : _states.entrySet()) {
            if (entry.getValue() == DELETED) {
                _collection.remove(entry.getKey());
            }
        }
    }

    private void put(K key, AttributeValue value) {
        // Checked before any structure is touched, so a null value leaves the collection
        // unchanged.
        if (value == null) {
            int attrId = key != null ? key.getAttrId() : -1;
            throw new NullPointerException(String.format(
                    "Value for Attribute %d could not be null!",
                    attrId));
        }

        AttributeValue oldValue = _collection.put(key, value);
        // Re-putting an existing key keeps an ADDED state, otherwise sets CHANGED, and it also
        // clears a DELETED mark.
        Integer oldState = _states.get(key);
        // Example: put(k,a) on an empty collection gives ADDED and put(k,b) keeps ADDED; after
        // setUnchanged(), put(k,c) gives CHANGED, and remove(k) followed by put(k,d) also gives
        // CHANGED because the deleted value is still in _collection.
        _states.put(key, (oldValue == null || (oldState != null && oldState == ADDED))
                ? ADDED : CHANGED);

        // A list is created per attribute id on first use and kept afterwards, even once it is
        // empty.
        ArrayList<AttributeValue> list = _cache.get(key.getAttrId());
        if (list == null) {
            list = new ArrayList<AttributeValue>();
            _cache.put(key.getAttrId(), list);
        }

        // значение добавляется в кэш, если его там ещё нет или ключ новый;
        // прежнее значение ключа из кэша убирается
        if (!(list.indexOf(value) != -1 && oldValue != null)) {
            if (oldValue != null)
                list.remove(oldValue);
            list.add(value);
        }
    }

    private void remove(K key, AttributeValue value) {
        Integer state = _states.get(key);
        // A key added since the last setUnchanged() has nothing to keep, so it is dropped
        // completely; any other key stays in _collection marked DELETED so entries() can still
        // report it.
        if (state != null && state == ADDED) {
            _collection.remove(key);
            _states.remove(key);
        } else
            _states.put(key, DELETED);

        // put() created this list when the key was stored, and clear() empties _collection too, so
        // a key reaching here has a list.
        ArrayList<AttributeValue> list = _cache.get(key.getAttrId());
        list.remove(value);
    }

    protected Set<K> getKeys() {
        // Live key set, keys marked DELETED included.
        return _collection.keySet();
    }

    /**
     * Receives the key and its new value after setValue(), or null after remove().
     */
    public interface AttributesChangeListener<K> {
        public void onChangeAttribute(K key, AttributeValue value);
    }
}
