/*
 * Points at a product tree item that is required but absent, optionally together with the
 * attribute involved.
 */
package ru.pelraro.android.optimum.logic.exception;

import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class NoRequiredObject extends BusinessLogicException {
    private final ProductTreeItem _item;
    private final Attribute _attribute;
    
    /**
     * The single-argument form leaves the attribute null, so callers of attribute() must expect
     * null.
     */
    public NoRequiredObject(final ProductTreeItem item) {
        this(item, null);
    }

    public NoRequiredObject(final ProductTreeItem item, final Attribute attribute) {
        _item = item;
        _attribute = attribute;
    }
    
    public Attribute attribute() {
        return _attribute;
    }
    
    public ProductTreeItem item() {
        return _item;
    }
}
