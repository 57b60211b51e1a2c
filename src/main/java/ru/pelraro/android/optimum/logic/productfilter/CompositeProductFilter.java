/*
 * Combines product filters with logical AND: a node matches only if every added filter matches,
 * checked in insertion order and stopping at the first failure. The list is created lazily, so a
 * composite with nothing added matches every node and equals any other empty composite.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import java.util.ArrayList;
import java.util.Iterator;

import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

/**
 *  Составной фильтр. Содержит список правил.
 *
 */
public class CompositeProductFilter implements IProductFilter {

    private ArrayList<IProductFilter> _filters;

    /**
     * Добавить правило.
     *
     * @param filter добавляемое правило фильтрации.
     */
    public void add(IProductFilter filter) {
        // Nulls are dropped, so match never meets a null element.
        if (filter == null)
            return;

        if (_filters == null)
            _filters = new ArrayList<IProductFilter>();

        _filters.add(filter);
    }

    /**
     * Удалить правила всех классов, совпадающих с данным.
     *
     * @param filterClass нужный класс.
     * @return удаленные фильтры.
     */
    public ArrayList<IProductFilter> remove(Class filterClass) {
        // Returns null, not an empty list, when nothing was ever added.
        if (_filters == null)
            return null;

        ArrayList<IProductFilter> removed = new ArrayList<IProductFilter>();
        Iterator<IProductFilter> it = _filters.iterator();
        while (it.hasNext()) {
            IProductFilter f = it.next();
            // Exact class comparison, so instances of subclasses of filterClass are kept.
            if (f.getClass().equals(filterClass)) {
                it.remove();
                removed.add(f);
            }
        }

        return removed;
    }

    /**
     *  Возвращает true, если фильтры эквивалентны
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null || !(obj instanceof CompositeProductFilter))
            return false;

        CompositeProductFilter f = (CompositeProductFilter) obj;

        boolean e1 = (_filters == null || _filters.size() == 0),
                e2 = (f._filters == null || f._filters.size() == 0);
        if (e1 && e2)
            return true;
        if (e1 || e2)
            return false;

        if (_filters.size() != f._filters.size())
            return false;

        // Filters are compared pairwise by position, so the same filters in a different order are
        // not equal.
        for (int i = 0; i < _filters.size(); i++) {

            IProductFilter p1 = _filters.get(i),
                    p2 = f._filters.get(i);

            if (!p1.equals(p2))
                return false;
        }

        return true;
    }

    @Override
    public boolean match(ProductTreeNode node) {
        if (_filters != null) {
            for (IProductFilter f : _filters) {
                if (!f.match(node))
                    return false;
            }
        }

        return true;
    }
}
