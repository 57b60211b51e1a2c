/*
 * Builds the assembly list for the current session by summing item amounts across all item-bearing
 * documents. Each distinct document item then becomes an AssemblyMarkingObject, and the rows are
 * sorted by ProductComparator. init must run before getItems or getListForReport return anything,
 * and each init rebuilds the list from scratch. getListForReport maps the same rows into pairs of
 * name and amount text for printing.
 */
package ru.pelraro.android.optimum.core.marking.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.core.loaders.SessionInitableImpl;
import ru.pelraro.android.optimum.core.marking.assembly.AssemblyMarkingObject;
import ru.pelraro.android.optimum.core.marking.assembly.AssemblyReportItem;
import ru.pelraro.android.optimum.core.marking.logic.ProductComparator;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.states.Session;

public class MarkingAssemblyListData extends SessionInitableImpl {

    protected ArrayList<AssemblyMarkingObject> _items = new ArrayList<>();
    private Session session = null;

    @Override
    public void init(Bundle args) {
        // Clearing first means a missing session leaves an empty list rather than stale rows.
        _items.clear();
        session = getSession();
        if (session == null) {
            return;
        }
        HashMap<DocumentItem, Double> aggregatedAmounts = calculateAggegatedAmounts();
        for (DocumentItem item : aggregatedAmounts.keySet()) {
            final Product product = item.product();
            // The summed double is truncated: amounts 2.5 and 1.0 sum to 3.5, and the row shows 3.
            final int amount = getOrDefault(aggregatedAmounts, item, 0.0d).intValue();
            _items.add(new AssemblyMarkingObject(
                product.id(),
                product.name(),
                product.exId(),
                amount));
        }
        // HashMap iteration order is arbitrary, so sorting gives a predictable display order.
        Collections.sort(_items, new ProductComparator());
    }

    /**
     * Items that DocumentItem's equals and hashCode treat as equal share one total. Documents that
     * are not ItemsDocument contribute nothing.
     */
    private HashMap<DocumentItem, Double> calculateAggegatedAmounts() {
        HashMap<DocumentItem, Double> ret = new HashMap<>();
        for (Document doc : session) {
            if (doc instanceof ItemsDocument) {
                List<DocumentItem> items = ((ItemsDocument) doc).getItems();
                for (DocumentItem item : items) {
                    ret.put(item, getOrDefault(ret, item, 0.0d) + item.getAmount());
                }
            }
        }
        return ret;
    }

    /**
     * Returns the default only when the key is absent. A key mapped to null still yields null.
     */
    private <K, V> V getOrDefault(Map<K, V> map, Object key, V defaultValue) {
        return map.containsKey(key) ? map.get(key) : defaultValue;
    }

    public ArrayList<AssemblyMarkingObject> getItems() {
        return _items;
    }

    public List<AssemblyReportItem> getListForReport() {
        ArrayList<AssemblyReportItem> reportItems = new ArrayList<>();
        for (AssemblyMarkingObject item : _items) {
            reportItems.add(new AssemblyReportItem(
                    item.getProductName(),
                    String.valueOf(item.getAmount())
            ));
        }
        return reportItems;
    }

    /**
     * Sets the passed object's flag to the opposite of the flag on the list entry equal to it by
     * product id. When obj is that same list instance, the row toggles.
     */
    public void setChoose(AssemblyMarkingObject obj) {
        for (AssemblyMarkingObject item : _items) {
            if (obj.equals(item)) {
                obj.setChoose(!item.isChoosed());
            }
        }
    }
}
