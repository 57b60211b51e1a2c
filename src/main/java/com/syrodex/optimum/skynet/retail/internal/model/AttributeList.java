/*
 * Loads the library's attribute list once from an SQL join ordered by Sort, and hands the same
 * cached list to later callers. Each row becomes an OSEAttribute built by fromCursor.
 */
package com.syrodex.optimum.skynet.retail.internal.model;

import android.database.Cursor;

import com.syrodex.optimum.skynet.retail.internal.model.base.CachedQueryModel;

import java.util.List;

public class AttributeList extends CachedQueryModel {

    public static synchronized List<OSEAttribute> getAttributes() {
        // The key is the hash of a fixed string, so every call shares one cache entry.
        int cacheKey = (AttributeList.class.toString() + "attributes").hashCode();

        List<OSEAttribute> cached = (List<OSEAttribute>) getCached(cacheKey);
        if (cached == null) {
            List<OSEAttribute> engineList = queryList(
                    "SELECT la.AttributeID, a.AttributeTypeID, la.AttributeValue " +
                    "FROM ENG_LibrariesAttributes as la " +
                    "JOIN ATR_Attributes as a on (a.AttributeID = la.AttributeID) " +
                    "ORDER BY la.Sort ASC", AttributeList::readAttribute);
            putCached(cacheKey, engineList);
            return engineList;
        }
        return cached;
    }

    /**
     * Column 0 is AttributeID from the SELECT above and forms the per-row key passed to
     * fromCursor, so ID 12 gives 12_OSEEngine.
     */
    private static OSEAttribute readAttribute(Cursor cursor) {
        int attributeId = cursor.getInt(0);
        String cacheKey = attributeId + "_OSEEngine";

        return fromCursor(OSEAttribute.class, cacheKey, cursor);
    }
}
