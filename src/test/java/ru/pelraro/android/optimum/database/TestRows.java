/*
 * Writes raw rows into the app's schema, so tests can seed data without going through mappers;
 * insert takes alternating column names and values, and agentAttribute and face build on it for
 * the two row shapes the tests reuse.
 */
package ru.pelraro.android.optimum.database;

import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/** Rows the tests put into the kept schema as the sync would: column/value pairs. */
public final class TestRows {

    private TestRows() { }

    public static void insert(SQLiteDatabase db, String table, Object... pairs) {
        ContentValues cv = new ContentValues();
        // Pairs are read two at a time, so an odd count runs past the array; a null value goes in
        // as a null String.
        for (int i = 0; i < pairs.length; i += 2) {
            String column = (String) pairs[i];
            Object value = pairs[i + 1];
            // Values that are neither Integer nor Double are cast to String.
            if (value instanceof Integer) cv.put(column, (Integer) value);
            else if (value instanceof Double) cv.put(column, (Double) value);
            else cv.put(column, (String) value);
        }
        // SQLiteDatabase.insert returns -1 when the row is rejected, so such a row fails the test
        // with the table name as its message.
        assertTrue(table, db.insert(table, null, cv) >= 0);
    }

    /** A text attribute of the agent (DS_Attributes and its value in DS_FacesAttributes). */
    public static void agentAttribute(SQLiteDatabase db, int agent, int attrId, String value) {
        insert(db, "DS_Attributes", "AttrID", attrId, "AttrTypeID", 2, "AttrName", "A" + attrId);
        insert(db, "DS_FacesAttributes", "fID", agent, "AttrID", attrId, "AttrText", value,
                "DefaultValue", 0);
    }

    public static void face(SQLiteDatabase db, int id, String name) {
        insert(db, "DS_Faces", "fID", id, "fhID", id, "fName", name, "fShortName", name,
                "fType", 0, "fState", 0, "fActiveFlag", 1, "fJPFlag", 0);
    }
}
