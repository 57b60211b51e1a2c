/*
 * Edits a document's item lines one whole product at a time, reading and writing through a shared
 * DocumentContentManager. An entered amount is multiplied by the rate of the product's current
 * unit before it is stored, and new items are priced from the product's first price list when the
 * document uses pricing. Items whose amount drops to zero or below may be removed from the
 * collection, while the chosen unit is recorded in the document's units cache. toggle switches to
 * a ProductPartEditor on the same manager.
 */
package ru.pelraro.android.optimum.core.data;

import java.util.List;

import ru.pelraro.android.optimum.logic.PriceListInfo;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.Storage;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.document.IDocumentItemsEditor;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

/**
 * Editor of document items by product.
 *
 */
public class ProductEditor implements IDocumentItemsEditor {

    /**
     * Every read and write of document items, units, storage and prices goes through this manager.
     */
    protected DocumentContentManager _manager;

    public ProductEditor(DocumentContentManager mgr) {
        _manager = mgr;
    }
    
    @Override
    public DocumentItem create(ProductTreeItem product) {
        // The item gets the unit that is currently selected for the product.
        return create(product, _manager.getCurrentUnitForProductItem(product));
    }

    @Override
    public DocumentItem get(ProductTreeItem product) {
        return _manager.getDocumentItems().getById(product.id());
    }
    
    /**
     * Sets entered value to document item.
     * @param ptItem product tree item
     * @param inputValue input value
     * @return <code>true</code> if amount of document item was actually changed 
     */
    @Override
    public boolean setInputtedAmount(ProductTreeItem ptItem, double inputValue) {
        Unit unit = _manager.getCurrentUnitForProductItem(ptItem);
        // Amounts are stored in base units: with a unit rate of 12, an input of 2 is stored as 24.
        double rateInputValue = unit.rate() * inputValue;

        DocumentItem item = get(ptItem);
        if (item == null) {
            item = create(ptItem, unit);
            // create returns null in a pricing document when the product has no price list, and
            // then nothing changes.
            if (item == null) {
                return false;
            }
        } else if (rateInputValue == item.getAmount()) {
            // An existing item that already has the converted amount is left as it is, and false
            // tells the caller nothing changed.
            return false;
        }

        item.setUnitID(unit.id());
        ItemsDocument doc = (ItemsDocument) _manager.getDocument();
        if (doc.isRecommended()) {
            ProductContentInfo info = _manager.getProductContentInfo(ptItem);
            // In a recommended document the item also takes the recommended amount from the
            // product content info.
            item.setRecommendedAmount(info.getRecommendedAmount());
        }
        item.setAmount(rateInputValue);
        
        DocumentItemsCollection document = _manager.getDocumentItems();
        
        // The item is written into the collection before the removal check, so a later remove
        // finds it by its ID.
        document.set(item);
        
        // An item is removed only when its amount is zero or less, the document allows empty items
        // to be removed and nothing is reserved against it.
        if (rateInputValue <= 0 && doc.canRemoveEmptyItems() && item.getReservedAmount() == 0) {
            document.remove(item.getItemId());
            // After the removal the unit is still recorded in the units cache.
            doc.getUnitsCache().putModifiedUnit(ptItem, unit);
        }
        
        return true;
    }

    /**
     * Returns value of product item amount.
     * @param ptItem product tree item
     * @return value
     */
    @Override
    public double getAmount(ProductTreeItem ptItem) {
        DocumentItem item = get(ptItem);
        // A product that has no item reads as 0.
        return item == null ? 0 : item.getAmount();
    }
    
    /**
     * Creates document item with defined units and values.
     * @param item - product tree item
     * @param unit unit
     * @return document item
     */
    public DocumentItem create(ProductTreeItem item, Unit unit) {
        DocumentItem docItem = new DocumentItem(item.id());

        if (_manager.getDocument().isPricing()) {
            ItemsDocument doc = ((ItemsDocument) _manager.getDocument());
            PriceManager pm = doc.getPriceListManager();
            List<PriceListInfo> listOfPriceInfo = pm.getItemPriceLists(item.id());
            
            // With no price list the product cannot be priced, so null is returned and no item is
            // made.
            if (listOfPriceInfo.isEmpty()) {
                return null;
            }
            // The first price list is taken, and its product price becomes both the item's
            // price-list price and its rouble cost.
            PriceListInfo priceInfo = listOfPriceInfo.get(0);
            double productPrice = pm.getProductPrice(item.id(), priceInfo);
            docItem.setPriceList(priceInfo.id(), productPrice);
            docItem.setCostRoubles(productPrice);
        }
        
        // A null unit leaves the unit ID unset on the new item.
        if (unit != null) {
            docItem.setUnitID(unit.id());
        }
        
        return docItem;
    }
    
    @Override
    public void setLimitedAmount(ProductTreeItem productItem, double inputValue) {
        setLimitedAmount(get(productItem), inputValue);
    }

    @Override
    public double getStoreAmount(ProductTreeItem ptItem) {
        Storage storage = _manager.getStorage();
        double amountFromOtherDocuments = _manager.getAmountFromOtherDocuments(_manager.getDocument(), ptItem.id());
        // Gives the stock minus what other documents take, for example 10 in storage and 3
        // elsewhere gives 7; with no storage it gives 0.
        return storage == null ? 0 : storage.amount(ptItem.id()) - amountFromOtherDocuments;
    }

    @Override
    public double getProductPrice(ProductTreeItem ptItem) {
        PriceManager pm = ((ItemsDocument) _manager.getDocument()).getPriceListManager();
        // Gives 0 when the document has no price list manager.
        return pm == null ? 0 : pm.getProductPrice(ptItem.id());
    }

    @Override
    public IDocumentItemsEditor toggle() {
        return new ProductPartEditor(_manager, this);
    }

    void setLimitedAmount(DocumentItem docItem, double inputValue) {
        DocumentItemsCollection document = _manager.getDocumentItems();

        if (inputValue > 0) {
            // The amount before the change is saved as the ordered amount; for example, amount 10
            // and input 6 give ordered 10 and amount 6.
            docItem.setOrderedAmount(docItem.getAmount());
            docItem.setAmount(inputValue);

            document.set(docItem);

        } else {
            // amount <= 0
            docItem.setOrderedAmount(docItem.getAmount());
            docItem.setAmount(inputValue);

            document.set(docItem);

            // When the amount is zero or less, the item is removed only if the document allows
            // empty items to be removed.
            if (((ItemsDocument) _manager.getDocument()).canRemoveEmptyItems()) {
                document.remove(docItem.getItemId());
            }
        }
    }

    @Override
    public IProductFilter documentFilter() {
        return _manager.getDocumentItems();
    }

    @Override
    public void setUnit(ProductTreeItem productItem, Unit unit) {
        DocumentItem item = get(productItem);
        if (item == null) {
            item = create(productItem, unit);
            if (item == null) {
                return;
            }
        } else if (unit.id() == item.getUnitID()) {
            return;
        }

        item.setUnitID(unit.id());

        ((ItemsDocument) _manager.getDocument()).getUnitsCache().putModifiedUnit(productItem, unit);

        DocumentItemsCollection document = _manager.getDocumentItems();
        // A newly created item is not added here; only an item already in the collection is
        // updated, while the unit is still cached for the product.
        if (document.contains(item.getItemId())) {
            document.set(item);
        }
    }

    @Override
    public boolean isPartial() {
        return false;
    }
}
