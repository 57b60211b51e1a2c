/*
 * Stands for one attribute of a model, whose value is read from ENG_ModelAttributes only when
 * first asked for. The row id comes from cursor column 2, and the inherited type decides whether
 * the value is read as a blob or as text passed through encode. getLength can answer from the type
 * alone without loading the value.
 */
package com.syrodex.optimum.skynet.retail.internal.model;

import android.database.Cursor;

import com.syrodex.optimum.skynet.retail.internal.model.base.CachedQueryModel;

public class OSEModelAttribute extends OSEAttribute {

    private final int modelAttributeId;

    OSEModelAttribute(Cursor cursor) {
        super(cursor, null);
        modelAttributeId = cursor.getInt(2);
    }

    private int getValueLength() {
        Integer length = CachedQueryModel.queryInt("SELECT LENGTH(AttributeValue) FROM ENG_ModelAttributes WHERE ModelAttributeID = ?", modelAttributeId);
        return length != null ? length : 0;
    }

    @Override
    public byte[] getValue() {
        if (value == null) {
            if (typeId == 5) {
                // Type 5 is read as raw bytes sized by a length query, bypassing encode.
                value = CachedQueryModel.queryBlob("SELECT AttributeValue FROM ENG_ModelAttributes WHERE ModelAttributeID = ?", getValueLength(), modelAttributeId);
            } else {
                value = encode(CachedQueryModel.queryString("SELECT AttributeValue FROM ENG_ModelAttributes WHERE ModelAttributeID = ?", modelAttributeId));
            }
        }
        return value;
    }

    @Override
    public int getLength() {
        int len = 0;

        if (value == null) {
            switch (typeId) {
                case 1:
                case 4:
                    len = 1;
                    break;
                case 2:
                case 3:
                    len = 4;
                    break;
                case 5:
                    len = getValueLength();
                    break;
                case 6:
                    len = getValueLength() / 2;
                    break;
            }
        } else {
            len = super.getLength();
        }

        return len;
    }
}
