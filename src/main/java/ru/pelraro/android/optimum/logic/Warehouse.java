/*
 * Warehouse is a client or trading point with id and name mapped to the fID and fName columns of
 * DS_Faces. It also holds two amount tables keyed by id, filled only through setAmount and
 * setPartialAmount and created lazily on the first write. match checks nodes with dictId 1 against
 * the full amounts and dictId 16 against the partial amounts. Equality and hash code both use the
 * id only.
 */
package ru.pelraro.android.optimum.logic;

import android.util.SparseArray;

import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObject;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

/**
 * Торговая точка, клиент.
 *
 */
@PersistentObject(table = "DS_Faces")
public class Warehouse implements Storage {

    @DatabaseField(name = "fID")
    private int                     _id;

    @DatabaseField(name = "fName")
    private String                  _name;
    /**
     * Both tables stay null until the first setter call, and the readers treat null as all zeros.
     */
    private SparseArray<Double>     _amounts;
    private SparseArray<Double>     _partialAmounts;

    public Warehouse() {
    }
    
    /**
     * Конструктор.
     * 
     * @param id идентификатор клиента (fid).
     * @param name наименование клиента.
     */
    public Warehouse(int id, String name) {
        super();
        _id = id;
        _name = name;
    }

    @Override
    public final int id() {
        return _id;
    }

    @Override
    public final String name() {
        return _name;
    }

    @Override
    public void changeAmount(int what, double delta) {
    }
    
    public void setAmount(int what, double value) {
        if (_amounts == null)
            _amounts = new SparseArray<Double>();
        // A second call for the same id replaces the previous value.
        _amounts.put(what, Double.valueOf(value));
    }
    
    public void setPartialAmount(int what, double value) {
        if (_partialAmounts == null)
            _partialAmounts = new SparseArray<Double>();
        _partialAmounts.put(what, Double.valueOf(value));
    }

    @Override
    public final double amount(int what) {
        Double amount = _amounts != null ? _amounts.get(what) : null;
        // A missing table or missing id both read as 0.
        return amount == null ? 0 : amount.doubleValue();
    }

    public final double partialAmount(int what) {
        Double amount = _partialAmounts != null ? _partialAmounts.get(what) : null;
        return amount == null ? 0 : amount.doubleValue();
    }
    
    @Override
    public final boolean match(ProductTreeNode node) {
        // For example, a dictId 16 node with id 5 matches when the partial amount for 5 is above
        // 0, such as 2.0; dictIds other than 1 and 16 never match.
        switch (node.getData().dictId()) {
        case 1:
            return amount(node.getData().id()) > 0;
        case 16:
            return partialAmount(node.getData().id()) > 0;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj == null || obj.getClass() != getClass())
            return false;

        // Equal ids mean equal objects, and hashCode returns the same id, so the two stay
        // consistent.
        return _id == ((Warehouse) obj)._id;
    }

    @Override
    public int hashCode() {
        return _id;
    }

    @Override
    public String toString() {
        return _name;
    }

    @Override
    public boolean contains(int what) {
        // True for any stored entry, including a stored 0, whereas match needs an amount above 0.
        return _amounts != null && _amounts.get(what) != null;
    }
}
