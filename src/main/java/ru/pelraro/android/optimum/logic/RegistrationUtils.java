/*
 * Reads the registration tables filled by sync into plain lists: the database names, then, for one
 * database, its licence bundles, agents and own firms. canRegisterApplication tells whether any
 * choice exists, and deleteTables empties both tables afterwards. Each query closes its cursor in
 * finally, even when reading a row fails.
 */
package ru.pelraro.android.optimum.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import ru.pelraro.android.optimum.common.LicenseBundle;
import ru.pelraro.android.optimum.common.LicenseType;
import ru.pelraro.android.optimum.database.DbHelper;

/**
 * Choices for registering the device, from what the initial sync received: the server's
 * databases and their licences (DS_Servers_Mobiles) and the agents and own firms of each database
 * (DS_Servers_Agents; own firms are the faces of type 5).
 */
public final class RegistrationUtils {

    /**
     * Type code that splits DS_Servers_Agents rows into own firms (equal to it) and agents (any
     * other type).
     */
    private static final int FACE_TYPE_OWN_FIRM = 5;

    private RegistrationUtils() {
    }

    /**
     * Names of the databases that have licences.
     */
    public static ArrayList<String> getDatabases(Context context, SQLiteDatabase db) {
        ArrayList<String> result = new ArrayList<String>();
        // DISTINCT gives one name per database, however many licence rows it has.
        Cursor c = DbHelper.query(db,
                "SELECT DISTINCT Database FROM DS_Servers_Mobiles ORDER BY Database");
        try {
            while (c.moveToNext()) {
                result.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The licences of the database, each alone and in every combination the licences allow, named
     * by their types.
     */
    public static ArrayList<LicenseBundle> getLicenses(Context context, SQLiteDatabase db, String database) {
        // The licence ids come in ascending order, which fixes the order of the single bundles.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        Cursor c = DbHelper.query(db,
                "SELECT MobId FROM DS_Servers_Mobiles WHERE Database = ? ORDER BY MobId",
                database);
        try {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } finally {
            c.close();
        }

        // With ids 1 and 2 the list starts as {1}, {2}, and walking {1} adds {1,2}. Later steps
        // add nothing new, because addBundle drops nulls and bundles already listed, so the walk
        // ends.
        ArrayList<LicenseBundle> result = new ArrayList<LicenseBundle>();
        for (Integer id : ids) {
            addBundle(result, new LicenseBundle(id));
        }
        // The list grows while it is walked, so combinations of combinations are made too.
        for (int i = 0; i < result.size(); i++) {
            for (Integer id : ids) {
                addBundle(result, result.get(i).combine(id));
            }
        }

        for (LicenseBundle bundle : result) {
            // Names are set after all bundles exist, from each bundle's type mask.
            bundle.setName(LicenseType.name(context, bundle.mask()));
        }
        return result;
    }

    /**
     * contains uses LicenseBundle.equals, so a duplicate is whatever that equality treats as the
     * same.
     */
    private static void addBundle(ArrayList<LicenseBundle> bundles, LicenseBundle bundle) {
        // Bundles of the same types are one choice.
        if (bundle != null && !bundles.contains(bundle)) {
            bundles.add(bundle);
        }
    }

    /**
     * Every face except own firms, sorted by name.
     */
    public static ArrayList<AgentInfo> getAgents(SQLiteDatabase db, String database) {
        ArrayList<AgentInfo> result = new ArrayList<AgentInfo>();
        Cursor c = DbHelper.query(db,
                "SELECT fID, Name FROM DS_Servers_Agents WHERE Database = ? AND Type <> ? ORDER BY Name",
                database, FACE_TYPE_OWN_FIRM);
        try {
            while (c.moveToNext()) {
                result.add(new AgentInfo(c.getInt(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Only faces of the own-firm type, sorted by name.
     */
    public static ArrayList<OwnFirmInfo> getOwnFirms(SQLiteDatabase db, String database) {
        ArrayList<OwnFirmInfo> result = new ArrayList<OwnFirmInfo>();
        Cursor c = DbHelper.query(db,
                "SELECT fID, Name FROM DS_Servers_Agents WHERE Database = ? AND Type = ? ORDER BY Name",
                database, FACE_TYPE_OWN_FIRM);
        try {
            while (c.moveToNext()) {
                result.add(new OwnFirmInfo(c.getInt(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * True when some database has both a licence and an agent to register with.
     */
    public static boolean canRegisterApplication(SQLiteDatabase db) {
        // Counts the licence rows whose database has at least one agent that is not an own firm. A
        // database with only own firms, or with no licence, does not count.
        Cursor c = DbHelper.query(db,
                "SELECT COUNT(*) FROM DS_Servers_Mobiles AS m WHERE EXISTS "
                        + "(SELECT a.fID FROM DS_Servers_Agents AS a WHERE a.Database = m.Database AND a.Type <> ?)",
                FACE_TYPE_OWN_FIRM);
        try {
            // An empty result gives false.
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    public static boolean canRegisterApplication(Context context, SQLiteDatabase db) {
        return canRegisterApplication(db);
    }

    /**
     * Drops the choices once the device is registered.
     */
    public static void deleteTables(SQLiteDatabase db) {
        // After this, getDatabases returns an empty list and canRegisterApplication returns false.
        db.execSQL("DELETE FROM DS_Servers_Agents");
        db.execSQL("DELETE FROM DS_Servers_Mobiles");
    }
}
