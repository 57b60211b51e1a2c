/*
 * Returns product costs from the current agent's regular price list, falling back to a cost the
 * caller supplies. The price list is found once and kept in a static field that all callers share.
 * clearCache drops it so that the next call looks it up again.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class RegularCostManager {

    private static PriceList _priceList;
    
    /**
     * Returns early when a list is already cached. If there is no agent or no list id, nothing is
     * cached, so every later call repeats the lookup.
     */
    private static void initPriceList() {
        if (_priceList != null)
            return;
        
        Person agent = Persons.getAgent();
        if (agent == null)
            return;
        
        Integer id = PersistentFacade.getInstance().getSingle(Integer.class, DbOperations.getRegularPriceListId(agent.id(), agent.getOwnerDistId()));
        if (id == null)
            return;
        
        _priceList = Products.getPriceList(id);
    }
    
    public static void clearCache() {
        _priceList = null;
    }
    
    public static double getCost(DocumentItem item) {
        return getCost(item.getItemId(), item.getCost());
    }
    
    /**
     * A list price above zero wins; otherwise the default is used. For example, a price of 12.5
     * returns 12.5, while a price of 0, or no list at all, with default 10 returns 10.
     */
    public static double getCost(int productId, double defaultCost) {
        initPriceList();
        double regularCost = _priceList != null ? _priceList.getProductPrice(productId) : 0;
        
        return regularCost > 0 ? regularCost : defaultCost;
    }
    
    /**
     * Returns -1 when no regular price list could be found.
     */
    public static int getPriceListId() {
        initPriceList();
        return _priceList == null ? -1 : _priceList.id();
    }
}
