/*
 * Keeps a document's items keyed by product id in insertion order and tells registered listeners
 * whenever an item is set, removed or all are cleared. set and remove also raise a changed flag
 * that setUnchanged resets. Changes and iteration lock on the collection object. Iteration runs
 * over a shallow copy, so the item objects themselves are shared. As a product filter it accepts
 * tree nodes for products whose item has a positive amount.
 */
package ru.pelraro.android.optimum.logic.docs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import ru.pelraro.android.optimum.logic.IChangeable;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public class DocumentItemsCollection implements Cloneable, IProductFilter, Iterable<DocumentItem>,
        IChangeable
{
    private boolean _isChanged = false;

    private LinkedHashMap<Integer, DocumentItem> _items;
    private ArrayList<Listener> _listeners;

    public interface Listener
    {
        void onChange(DocumentItem item);

        void onRemove(DocumentItem item);

        void onClean();
    }

    public DocumentItemsCollection()
    {
        _items = new LinkedHashMap<Integer, DocumentItem>();
        _listeners = new ArrayList<DocumentItemsCollection.Listener>(3);
    }

    public void addListener(Listener listener)
    {
        _listeners.add(listener);
    }

    public void removeListener(Listener listener)
    {
        _listeners.remove(listener);
    }

    /**
     * Position follows insertion order, and the keys are copied into an array on every call, so
     * looping over all indices costs quadratic time. An index at or past size gives null (index 3
     * of three items); a negative index throws.
     */
    public DocumentItem get(int index)
    {
        Integer[] keys = _items.keySet().toArray(new Integer[0]);
        if (index < keys.length)
        {
            Integer key = keys[index];
            return _items.get(key);
        }
        return null;
    }
    
    public DocumentItem getById(int itemId)
    {
        return _items.get(itemId);
    }

    public boolean contains(int itemId)
    {
        return _items.containsKey(itemId);
    }

    public int size()
    {
        return _items.size();
    }

    public void set(DocumentItem item)
    {
        synchronized (this)
        {
            // Putting an id that is already present replaces that item but keeps its original
            // position in the order. Listeners run while the lock is held.
            _items.put(item.getItemId(), item);
            _isChanged = true;
            for (Listener listener: _listeners)
                listener.onChange(item);
        }
    }

    public void remove(int itemId)
    {
        synchronized (this)
        {
            DocumentItem item = _items.remove(itemId);
            if (item != null)
            {
                // The removed item's amount is zeroed before listeners hear of it, so they, and
                // any other holder of that object, see amount 0. An unknown id changes nothing and
                // notifies nobody.
                item.setAmount(0);
                _isChanged = true;
                for (Listener listener: _listeners)
                    listener.onRemove(item);
            }
        }
    }

    public void clear()
    {
        synchronized (this)
        {
            // Unlike set and remove, clearing leaves the changed flag as it is and sends one
            // onClean instead of an onRemove per item.
            _items.clear();
            for (Listener listener: _listeners)
                listener.onClean();
        }
    }

    // iterates over a copy, so the collection may be changed while iterating
    @Override
    public synchronized final Iterator<DocumentItem> iterator()
    {
        return ((HashMap<Integer, DocumentItem>) _items.clone()).values().iterator();
    }

    @Override
    public final boolean isChanged()
    {
        return _isChanged;
    }

    @Override
    public final void setUnchanged()
    {
        _isChanged = false;
    }

    @Override
    public final boolean match(ProductTreeNode node)
    {
        switch (node.getData().dictId())
        {
        case 1: // product dictionary
            DocumentItem item = _items.get(node.getData().id());
            return item != null && item.getAmount() > 0;
        default:
            return false;
        }
    }

    @Override
    public final DocumentItemsCollection clone()
    {
        try
        {
            // super.clone copies the fields, so the copy shares this collection's listener list
            // and starts with its changed flag value. Only the item map is rebuilt, keeping the
            // same order, with each item cloned; DocumentItem.clone zeroes the recommended amount.
            DocumentItemsCollection result = (DocumentItemsCollection) super.clone();

            result._items = new LinkedHashMap<Integer, DocumentItem>();
            for (DocumentItem item: this)
                result._items.put(item.getItemId(), item.clone());

            return result;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    @Override
    public String toString()
    {
        return _items.toString();
    }

    public ArrayList<Integer> getKeys()
    {
        return new ArrayList<Integer>(_items.keySet());
    }
}
