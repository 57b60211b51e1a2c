/*
 * Base for cursor-built models that carry an integer ID, read from column 0 of the current cursor
 * row.
 */
package com.syrodex.optimum.skynet.retail.model.base;

import android.database.Cursor;

import com.syrodex.optimum.skynet.retail.internal.model.base.CachedQueryModel;

public abstract class OSEIDObject extends CachedQueryModel {

    protected int id;

    protected OSEIDObject(final Cursor cursor) {
        id = cursor.getInt(0);
    }

    @Override
    public boolean equals(final Object other) {
        // Equality depends only on the ID, so two distinct instances loaded from the same row
        // compare equal.
        return this == other || (other instanceof OSEIDObject && id == ((OSEIDObject) other).id);
    }

    public int getID() {
        return id;
    }

    @Override
    public int hashCode() {
        // The hash mixes the runtime class simple name with the ID, e.g. an OSEGroup with ID 7
        // hashes the string "OSEGroup7".
        return (this.getClass().getSimpleName() + id).hashCode();
    }
}
