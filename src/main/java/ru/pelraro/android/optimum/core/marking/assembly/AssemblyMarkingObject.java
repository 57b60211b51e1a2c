/*
 * Holds one product row for the assembly marking list: its id, display name, extra info text, an
 * aggregated amount and a selectable flag. The full Product is loaded only on demand. Identity
 * rests on the product id alone, so two rows for the same product are equal whatever their amounts
 * or flags.
 */
package ru.pelraro.android.optimum.core.marking.assembly;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Product;

public class AssemblyMarkingObject {
    private int productId;
    private String productName;
    private String productInfo;
    private boolean choose = false;
    private int amount;
    private Product product;

    public AssemblyMarkingObject(int productId, String productName, String productInfo, int amount) {
        this.productId = productId;
        this.productName = productName;
        this.productInfo = productInfo;
        this.amount = amount;
    }

    public int getProductId() {
        return productId;
    }

    /**
     * Loads the Product by id through PersistentFacade on the first call and caches it. A null
     * result is not cached, so the lookup repeats on the next call.
     */
    public final Product product() {
        if (product == null) {
            product = PersistentFacade.getInstance().get(Product.class, productId);
        }

        return product;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public boolean isChoosed() {
        return choose;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Returns the value just stored so callers can use the new state inline.
     */
    public boolean setChoose(boolean choose) {
        this.choose = choose;
        return choose;
    }

    public interface AssemblyMarkingClickListener {
        void onChooseClick(AssemblyMarkingObject obj);
    }

    @Override
    public boolean equals(Object o) {
        // self check
        if (this == o)
            return true;
        // null check
        if (o == null)
            return false;
        // type check and cast
        if (getClass() != o.getClass())
            return false;
        AssemblyMarkingObject item = (AssemblyMarkingObject) o;
        // field comparison
        return (productId == item.productId);
    }

    /**
     * Hashes only productId, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return Integer.valueOf(productId).hashCode();
    }
}
