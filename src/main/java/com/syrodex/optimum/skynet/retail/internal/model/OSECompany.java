/*
 * Loads the current session's company from the local database and lazily reads its attribute rows
 * into a map keyed by attribute ID. loadCurrent needs a session first and returns null without
 * one. getAttributes runs its query once per instance and caches the result, and it is
 * synchronized so concurrent callers do not load it twice.
 */
package com.syrodex.optimum.skynet.retail.internal.model;

import android.database.Cursor;

import com.syrodex.optimum.skynet.retail.internal.model.base.ObjectLoader;
import com.syrodex.optimum.skynet.retail.model.base.OSEIDObject;

import java.util.Map;

public final class OSECompany extends OSEIDObject {
    private final int workingSchemaId;
    private Map attributes;

    private OSECompany(Cursor cursor) {
        super(cursor);
        // Column 1 is WorkingSchemaID because loadCurrent's query selects CompanyID first and
        // WorkingSchemaID second.
        this.workingSchemaId = cursor.getInt(1);
    }

    public static synchronized OSECompany loadCurrent() {
        Session session = Session.getCurrent();
        if (session == null) {
            return null;
        } else {
            String query = "SELECT CompanyID, WorkingSchemaID from COM_Companies WHERE CompanyID = ?";
            return ObjectLoader.load(true, true, OSECompany.class, session.getCompanyId(), query, new Object[]{session.getCompanyId()});
        }
    }

    public synchronized Map getAttributes() {
        if (this.attributes == null) {
            String attributesQuery = "SELECT ca.AttributeID, a.AttributeTypeID, ca.AttributeValue FROM COM_CompaniesAttributes as ca JOIN ATR_Attributes as a on (a.AttributeID = ca.AttributeID) WHERE ca.CompanyID = ? ORDER BY ca.Sort ASC";
            this.attributes = ObjectLoader.loadMap(attributesQuery, (cursor) -> {
                int id = cursor.getInt(0);
                // Each attribute is loaded under a key built from its ID and the class name; for
                // example, ID 42 gives "42_OSECompany".
                return ObjectLoader.loadFromCursor(OSEAttribute.class, id + "_" + "OSECompany", cursor);
            }, (attribute) -> {
                return attribute.getID();
            }, new Object[]{id});
        }

        return this.attributes;
    }

    public int getWorkingSchemaId() {
        return this.workingSchemaId;
    }
}
