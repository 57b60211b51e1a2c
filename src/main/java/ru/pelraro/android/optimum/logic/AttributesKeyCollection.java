package ru.pelraro.android.optimum.logic;

import java.util.Iterator;
import java.util.Map;

public abstract class AttributesKeyCollection extends AttributesCollection<AttributeKey> {
    public AttributeKey findAttributeKey(int attrId){
        // Returns the first key with this attribute id in hash order, deleted keys included.
        for (AttributeKey key : getKeys()) 
            if(key.getAttrId() == attrId)
                return key;
        
        return null;
    }
    
    /**
     * Returns first active value of attribute
     * @param attrId attribute identifier
     * @return AttributeValue or null
     */
    public AttributeValue getActualValue(int attrId) {
        // Uses the active iterator, so a deleted value never counts as actual.
        Iterator<Map.Entry<AttributeKey, AttributeValue>> it = this.iteratorValuesOf(attrId);
        return it.hasNext() ? it.next().getValue() : null;
    }
}
