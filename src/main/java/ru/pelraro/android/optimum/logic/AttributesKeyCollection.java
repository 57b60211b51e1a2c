/*
 * Fixes keys to AttributeKey and adds a scan returning the first key with a given attribute id,
 * deleted ones included, or null.
 */
package ru.pelraro.android.optimum.logic;

import java.util.Iterator;
import java.util.Map;

public abstract class AttributesKeyCollection extends AttributesCollection<AttributeKey> {
    public AttributeKey findAttributeKey(int attrId){
        for (AttributeKey key : getKeys()) 
            if(key.getAttrId() == attrId)
                return key;
        
        return null;
    }

}
