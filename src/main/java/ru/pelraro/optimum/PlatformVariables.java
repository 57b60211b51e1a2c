/*
 * Collects variable values in memory through chained set calls and writes nothing to the database
 * until commit runs. Each value is kept under its variable name. commit then looks up the variable
 * id for each name and replaces the device's value for it with a single reused statement.
 */
package ru.pelraro.optimum;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Values of the platform variables (PLAT_Variables) for this device. {@link #commit(Context)}
 * writes them to PLAT_Devices_Variables_Values; the table triggers mark them for the next
 * synchronization, which uploads the platform variables scope first.
 */
public final class PlatformVariables {
    private final ContentValues values = new ContentValues();

    private PlatformVariables() {
    }

    @NonNull
    public static PlatformVariables newInstance(@NonNull Context context) {
        // The context is not used; every call returns a fresh, empty set of values.
        return new PlatformVariables();
    }

    /**
     * @param name  variable name as in PLAT_Variables.var_name, e.g. "@companyID"
     * @param value Integer or String value
     */
    @NonNull
    public PlatformVariables set(@NonNull String name, Object value) {
        // A null is kept as an explicit entry so that commit writes NULL. Setting the same name
        // again overwrites the earlier value.
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Integer) {
            values.put(name, (Integer) value);
        } else {
            // Any type other than Integer, such as Long or Boolean, is stored as its toString
            // text.
            values.put(name, value.toString());
        }
        return this;
    }

    /**
     * Stores the values in one transaction. A name that PLAT_Variables does not declare is skipped.
     */
    public void commit(@NonNull Context context) {
        SQLiteDatabase db = OptimumPlatform.getDatabase(context);
        db.beginTransaction();
        // For a name PLAT_Variables does not declare, the SELECT returns no row, so nothing is
        // written for it and no error is raised.
        try (SQLiteStatement replace = db.compileStatement(
                "REPLACE INTO PLAT_Devices_Variables_Values (var_id, var_value)" +
                        " SELECT var_id, ? FROM PLAT_Variables WHERE var_name = ?")) {
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                DatabaseUtils.bindObjectToProgram(replace, 1, entry.getValue());
                replace.bindString(2, entry.getKey());
                replace.execute();
                replace.clearBindings();
            }
            // Without this call endTransaction rolls back, so an exception on any entry discards
            // the entries already written as well.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
