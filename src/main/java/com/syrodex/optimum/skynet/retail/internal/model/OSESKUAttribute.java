/*
 * Wraps one SKU attribute row read from a cursor. It keeps the attribute, type and value IDs from
 * columns 1 to 3 and replaces the inherited id with one derived from the type and attribute.
 */
package com.syrodex.optimum.skynet.retail.internal.model;

import android.database.Cursor;

import com.syrodex.optimum.skynet.retail.model.base.OSEIDObject;

public final class OSESKUAttribute extends OSEIDObject {
    private final int attributeId;
    private final int attributeTypeId;
    private final int attributeValueId;

    OSESKUAttribute(Cursor cursor) {
        super(cursor);
        this.attributeId = cursor.getInt(1);
        this.attributeTypeId = cursor.getInt(2);
        this.attributeValueId = cursor.getInt(3);
        // Example: type 2 and attribute 5 give 2 + 5 + 2000 = 2007.
        this.id = this.attributeTypeId + this.attributeId + this.attributeTypeId * 1000;
    }

    public int getAttributeId() {
        return this.attributeId;
    }

    public int getAttributeTypeId() {
        return this.attributeTypeId;
    }

    public int getAttributeValueId() {
        return this.attributeValueId;
    }

    public int hashCode() {
        return ("OSESKUAttribute" + this.id).hashCode();
    }
}
