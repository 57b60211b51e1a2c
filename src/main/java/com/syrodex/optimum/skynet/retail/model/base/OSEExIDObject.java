/*
 * Adds an external ID, read from cursor column 1, to the numeric ID that the base class reads from
 * column 0.
 */
package com.syrodex.optimum.skynet.retail.model.base;

import android.database.Cursor;

public abstract class OSEExIDObject extends OSEIDObject {

    protected String exId;

    protected OSEExIDObject(final Cursor cursor) {
        super(cursor);

        exId = cursor.getString(1);
    }

    public String getExID() {
        return exId;
    }
}
