/*
 * Filters products by whether the document's items, used as a product filter, contain them.
 * InDocument passes what the items match, and NotInDocument passes what they do not. For a
 * merchandising document, NotInDocument also passes a contained product when one of its entries
 * fails the attribute condition check with a non-ignorable error. Off, and any document whose
 * items are not a product filter, pass every node.
 */
package ru.pelraro.android.optimum.logic.productfilter;

import java.util.Map;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.IChangeable;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.constraints.AttrConditionConstraint;
import ru.pelraro.android.optimum.logic.exception.AttrConditionException;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

/**
 * Фильтр по принадлежности товара текущему документу. Соответствует списку
 * товаров, которые уже добавлены либо еще НЕ находятся в текущем документе.
 *
 */
public class DocumentPredicate implements IProductFilter
{
    public enum Values
    {
        Off,
        InDocument,
        NotInDocument
    }

    private Values _value = Values.InDocument;
    private ComplexDocument<?> _document = null;

    public DocumentPredicate(ComplexDocument<?> document, Values value)
    {
        _document = document;
        _value = value;
    }

    @Override
    public boolean match(ProductTreeNode node) {

        // The document must be set; its items decide membership only when they implement
        // IProductFilter.
        IChangeable items = _document.getItems();
        if (items instanceof IProductFilter) {
            IProductFilter filter = (IProductFilter) items;

            switch (_value) {
                case InDocument:
                    return filter.match(node);
                case NotInDocument: {
                    if (!filter.match(node))
                        return true;

                    // проверить по причине ошибки
                    if (_document instanceof Merchandising) {
                        // Only entries whose object id equals the node's are checked; the first
                        // non-ignorable AttrConditionException returns true, while ignorable ones
                        // and other business exceptions let the loop continue.
                        for (Map.Entry<ObjAttributeKey, AttributeValue> entry : ((Merchandising) _document).getItems()) {
                            ObjAttributeKey key = entry.getKey();
                            if (key.getObjId().equals(node.getData().objectId())) {
                                try {
                                    // An entry that passes the check leaves the decision to
                                    // the product's other entries.
                                    AttrConditionConstraint.check(key, entry.getValue());
                                } catch (BusinessLogicException e1) {
                                    if (e1 instanceof AttrConditionException) {
                                        AttrConditionException e2 = (AttrConditionException) e1;
                                        if (!e2.ignore())
                                            return true;
                                    }
                                }
                            }
                        }
                    }

                    // A contained product with no failing entry is excluded.
                    return false;
                }
            }
        }

        return true;
    }
}
