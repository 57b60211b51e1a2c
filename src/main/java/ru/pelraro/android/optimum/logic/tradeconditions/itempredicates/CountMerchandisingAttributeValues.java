/*
 * Predicate that does not select items at all but sums the merchandising attribute values of a
 * document. calculate takes the merchandising collection either straight from a Merchandising
 * document or from an ItemsDocument's merch(), then adds up each entry's numeric value; the level
 * argument plays no part. object() resolves the object id as an attribute value in attribute mode,
 * otherwise as an Attribute.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.itempredicates;

import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IEntity;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;

public class CountMerchandisingAttributeValues extends ItemPredicate {
    public static final int TYPE_ID = 2830012;

    @Override
    public boolean match(DocumentItem object) {
        // Never matches single items, so the item-based counting of the base class would add
        // nothing here; the value comes only from calculate.
        return false;
    }

    @Override
    public double calculate(Document document, int level) {
        MerchendisingItemsCollection items = null;

        // Merchandising is tested first, so a document that is both a Merchandising and an
        // ItemsDocument uses getItems() rather than merch().
        if (document instanceof Merchandising) {
            Merchandising m = (Merchandising) document;
            items = m.getItems();
        } else if (document instanceof ItemsDocument) {
            items = ((ItemsDocument) document).merch();
        }
        double count = 0;
        // A document of neither kind, or one without a collection, yields 0.
        if (items != null) {
            for (Map.Entry<ObjAttributeKey, AttributeValue> e : items) {
                // Each entry's value is read as a double and summed, e.g. entries holding 2 and
                // 3.5 give 5.5.
                count += e.getValue().getDouble();
            }
        }

        return count;
    }

    @Override
    public IEntity object() {
        IEntity obj = null;
        if (isByAttribute()) {
            List<AttributeValue> collection = PersistentFacade.getInstance()
                    .getCollection(AttributeValue.class,
                            DbOperations.getAttributeValue(_objectId));
            // Only the first attribute value found for the id is returned; an empty or null result
            // leaves null.
            if (null != collection && !collection.isEmpty())
                obj = collection.get(0);
        } else {
            obj = PersistentFacade.getInstance().get(Attribute.class, _objectId);
        }
        return obj;
    }
}
