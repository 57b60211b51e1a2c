/*
 * Adds a name, read from cursor column 2, to the ID and external-ID base, and uses that name as
 * the string form.
 */
package com.syrodex.optimum.skynet.retail.model.base;

import android.database.Cursor;

public abstract class OSESimpleExIDObject extends OSEExIDObject {

    protected String name;

    protected OSESimpleExIDObject(final Cursor cursor) {
        super(cursor);

        name = cursor.getString(2);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
