/*
 * Chooser context for picking an enumerable attribute value for one object, stored in a
 * merchandising collection under the key of attribute id and object id. items loads the
 * attribute's values from persistence and puts a "not set" entry first, so selection and
 * choose(int) shift positions by one. Choosing null removes the stored value; any other value is
 * stored and followed by checkMerDelay. Subclasses supply fireListChanged and checkMerDelay, and
 * every choice ends with fireListChanged.
 */
package ru.pelraro.android.optimum.ui.data;

import java.util.ArrayList;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.CollectionUtil;
import ru.pelraro.android.optimum.common.ObjId;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.common.IChooserContext;

public abstract class EnumerableAttributeValueChooser implements IChooserContext<AttributeValue> {
    
    private Attribute _attribute;
    private ObjId     _objId;
    private MerchendisingItemsCollection _merDocItems;

    public EnumerableAttributeValueChooser(ObjId objId, Attribute attr, MerchendisingItemsCollection merDocItems) {

        _attribute = attr;
        _objId     = objId;
        _merDocItems      = merDocItems;
    }

    @Override
    public ArrayList<AttributeValue> items() {
        OptimumApplication app = OptimumApplication.app();
        
        // A fresh list is loaded on each call; the "not set" placeholder with id -1 is inserted at
        // index 0.
        ArrayList<AttributeValue> items = PersistentFacade.getInstance()
                .getCollection(AttributeValue.class, DbOperations.getEnumerableValue(_attribute.id()));
        
        AttributeValue na = new AttributeValue(-1, app.getString(R.string.not_set));
        
        items.add(0, na);
        
        return items;
    }

    @Override
    public int selection() {
        
        AttributeValue av = _merDocItems.getValue(new ObjAttributeKey(_attribute.id(), _objId));
        
        // Example: a stored value at position 2 of the attribute's values gives selection 3; no
        // stored value gives 0, the placeholder.
        return av == null ? 0 : CollectionUtil.indexOf(_attribute.values(), av.id()) + 1;
    }

    @Override
    public String caption() {
        return _attribute.name();
    }

    @Override
    public void choose(int index) {
        // Index 0 means clear; index n maps to entry n-1 of the attribute's values.
        choose(index == 0 ? null : (AttributeValue) _attribute.values().get(index - 1));
    }

    @Override
    public void choose(AttributeValue value) {
        
        ObjAttributeKey oak = new ObjAttributeKey(_attribute.id(), _objId);
        if(value == null)
            _merDocItems.remove(oak);
        else {
            _merDocItems.setValue(oak, value);
            checkMerDelay();
        }
        
        fireListChanged();
    }
    
    protected abstract void fireListChanged();
    
    protected abstract void checkMerDelay();
}
