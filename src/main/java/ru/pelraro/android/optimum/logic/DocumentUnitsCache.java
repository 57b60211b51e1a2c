/*
 * Resolves the unit structure and the current unit for product tree items while products are
 * entered into a document. For a node that is not a product, the code searches the node's subtree
 * for the first product and caches the result in a map. A unit the user picks for a node overrides
 * everything else until setUnitsLevel clears the picks. The chosen unit level is saved in Options,
 * so it carries over to the next cache.
 */
package ru.pelraro.android.optimum.logic;

import android.util.LongSparseArray;
import android.util.SparseArray;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.tree.PreorderIterator;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Кэш для хранения структур единиц измерения, используемых при внесении продукции
 * в документ.
 */
public class DocumentUnitsCache extends ProductUnitsLoader
                                implements IChangeable
{
    public DocumentUnitsCache(DocumentType type)
    {
        if (type != null)
        {
            // Non-merchandising types always use units; merchandising types use them only when the
            // attribute, read from the type first and then from the agent, is positive.
            _usingUnits = type.isMerchandising() ? type.getAttributeValueBoolean(Attributes.ID.ATTR_MERCH_USE_UNITS) : true;
        }
        else
        {
            _usingUnits = true;
        }
        // Restores the level saved by setUnitsLevel, or 1 when none was saved.
        _currentItemUnitLevel = Options.getInstance().get("Last UnitLevel", 1);
    }

    /**
     * @return true если для типа документа заведена структура единиц измерения.
     */
    @Override
    public boolean isUnitsUsing()
    {
        return _usingUnits;
    }

    /**
     * @return структура единиц измерения для переданного продукта.
     */
    public ProductUnits getUnits(ProductTreeItem item)
    {
        if (!_usingUnits)
        {
            return null;
        }

        final ObjId objectId = item.objectId();
        final int dictId = objectId.getDictId();
        final int id = objectId.getId();

        // An item in dictionary 1 is a product itself, so its own id keys the units.
        if (dictId == 1)
        {
            return getProductUnits(id);
        }

        // Items in dictionary 16 resolve through the data id of their parent node.
        if (dictId == 16)
        {
            // у части берем корень (ее всегда несколько, а продукт - 1 на всех)
            return getProductUnits(item.node().getParent().getData().id());
        }

        // Other nodes are cached under the dictionary id and the id packed into one long key, so
        // equal ids from different dictionaries do not collide.
        final Long wrappedKey = Convert.packIntPairToLong(dictId, id);
        final Integer foundItemID = _map.get(wrappedKey);
        if (foundItemID != null)
        {
            // -1 marks a node without products
            return foundItemID != -1 ? getProductUnits(foundItemID) : null;
        }

        // The first product found in a preorder walk of the node's subtree decides the units, and
        // its id is cached under the key.
        PreorderIterator iter = new PreorderIterator<>(item.node());
        while (iter.hasNext())
        {
            final ProductTreeItem i = ((ProductTreeNode) iter.next()).getData();
            if (i.dictId() == 1)
            {
                _map.put(wrappedKey, i.id());
                return getProductUnits(i.id());
            }
        }
        // The miss is cached as -1, so the subtree is not walked again.
        _map.put(wrappedKey, -1);
        return null;
    }

    /**
     * Сохранить единицу измерения, измененную пользователем.
     * Получать единицу измерения должен только этот класс с помощью @getUnitFor.
     */
    public void putModifiedUnit(ProductTreeItem item, Unit selected)
    {
        final int guid = item.node().guid();
        // Keyed by the tree node's guid, so a pick applies to one node, not to every node of the
        // same product.
        _modifiedUnits.put(guid, selected);
    }

    public Unit getUnitFor(ProductTreeItem parentItem, DocumentItem item)
    {
        final int guid = parentItem.node().guid();
        Unit unit = _modifiedUnits.get(guid);

        // Order of priority: the user's pick for the node, then the unit on the document row, then
        // the unit for the current level.
        if (unit != null)
        {
            return unit;
        }

        ProductUnits units = getUnits(parentItem);

        if (units != null)
        {
            // единица из строки документа имеет приоритет
            if (item != null)
            {
                final Unit unitFromDoc = units.getUnitById(item.getUnitID());
                if (unitFromDoc != null)
                {
                    return unitFromDoc;
                }
            }

            // Returns null when the item has no units.
            unit = units.getSafeUnitByLevel(_currentItemUnitLevel);
        }

        return unit;
    }

    public void setUnitsLevel(Unit item)
    {
        // Changing the level discards every per-node pick so all rows follow the new level, then
        // saves the level in Options.
        _modifiedUnits.clear();
        _currentItemUnitLevel = item.level();
        _isItemUnitLevelChanged = true;
        Options.getInstance().set("Last UnitLevel", _currentItemUnitLevel);
    }

    public int getUnitsLevel()
    {
        return _currentItemUnitLevel;
    }

    /************************************************************************/
    /* IChangeable methods
    /************************************************************************/

    @Override
    public boolean isChanged()
    {
        return _isItemUnitLevelChanged;
    }

    @Override
    public void setUnchanged()
    {

    }
    
    private boolean _usingUnits;
    private int _currentItemUnitLevel;
    private boolean _isItemUnitLevelChanged = false;
    /**
     * Maps a packed dictionary/id key to the first product id found below that node, or to -1 when
     * there is none.
     */
    private LongSparseArray<Integer> _map = new LongSparseArray<Integer>(100);
    /**
     * Maps a node guid to the unit the user picked for that node.
     */
    private SparseArray<Unit> _modifiedUnits = new SparseArray<Unit>(50);
}
