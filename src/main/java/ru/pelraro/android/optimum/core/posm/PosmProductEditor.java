/*
 * Product editor for POSM documents that prices items from the document's storage when that
 * storage is a PosmEquipmentStore. With any other storage, new items keep DocumentItem's default
 * cost and getProductPrice returns 0. toggle returns this editor itself.
 */
package ru.pelraro.android.optimum.core.posm;

import ru.pelraro.android.optimum.core.data.DocumentContentManager;
import ru.pelraro.android.optimum.core.data.ProductEditor;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.document.IDocumentItemsEditor;
import ru.pelraro.android.optimum.logic.posm.PosmEquipmentStore;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class PosmProductEditor extends ProductEditor {
    public PosmProductEditor(DocumentContentManager manager) {
        super(manager);
    }

    @Override
    public DocumentItem create(final ProductTreeItem item, Unit valueUnit) {
        // The new item is keyed by the product tree item's id.
        DocumentItem docItem = new DocumentItem(item.id());
        ComplexDocument doc = _manager.getDocument();

        // Only a PosmEquipmentStore supplies a price; for other storages setCostRoubles is never
        // called.
        if (doc.storage() instanceof PosmEquipmentStore) {
            docItem.setCostRoubles(((PosmEquipmentStore)doc.storage()).price(item.id()));
        }

        // A null unit leaves the item's unit at DocumentItem's default.
        if (valueUnit != null) {
            docItem.setUnitID(valueUnit.id());
        }

        return docItem;
    }

    @Override
    public double getProductPrice(final ProductTreeItem item) {
        ComplexDocument doc = _manager.getDocument();

        if (doc.storage() instanceof PosmEquipmentStore) {
            return ((PosmEquipmentStore)doc.storage()).price(item.id());
        }
        return 0;
    }

    @Override
    public IDocumentItemsEditor toggle() {
        return this;
    }
}
