/*
 * Keeps a list of sales per product id in the order they are added, and returns at most the
 * configured limit of them, earliest added first.
 */
package ru.pelraro.android.optimum.logic;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides date and amount of last sales of products.
 */
public class ProductLastSales {
    
    public static class Sale extends Pair<Date, Double> {
        public Sale(Date first, Double second) {
            super(first, second);
        }
    }
    
    /**
     * By default only one sale per product is returned.
     */
    private int _limit = 1;
    private Map<Integer, List<Sale>> _sales = new HashMap<Integer, List<Sale>>();
    
    public void setLimit(int limit) {
        _limit = limit;
    }
    
    public List<Sale> salesFor(int productId) {
        List<Sale> results = _sales.get(java.lang.Integer.valueOf(productId));
        // Returns null for a product with no sales, otherwise a subList view of the first _limit
        // entries; for example, limit 2 with 5 sales gives the first 2 added.
        return (results == null || _limit >= results.size()) ? results : results.subList(0, _limit);
    }
    
    public void addSaleFor(int productId, Sale sale) {
        List<Sale> items = _sales.get(java.lang.Integer.valueOf(productId));
        if (items == null)
            items = new ArrayList<Sale>();
        items.add(sale);
        _sales.put(java.lang.Integer.valueOf(productId), items);
    }
}
