/*
 * Holds the database version thresholds that RecognitionSync checks before sending, and a routine
 * that deletes a document's extended data.
 */
package ru.pelraro.android.optimum.core.recognition.sync;

import android.database.sqlite.SQLiteDatabase;

public class RecognitionSyncHelper {

    // clients database versions
    public final static int DB_VERSION_181 = 181;

    public static final int BD_VERSION_184 = 184;

    // database server version
    public final static int DB_SERVER_VERSION = 180;

    /**
     * Deletes the document's attribute history, realogram and planogram-compliance rows, and every
     * link in which it is the parent or the child. All of this runs in one transaction, so either
     * all the deletes commit or none do.
     */
    public static void removeExtDocInfo(SQLiteDatabase db,
            int ownerDistId, int masterFid,
            int id) {
        // The same pair is bound for every delete, in placeholder order: MasterFid first, then the
        // document id.
        Object[] params = { masterFid, id };
        db.beginTransaction();
        try {

        db.execSQL("DELETE FROM DS_Orders_Objects_Attributes_History WHERE MasterFid = ? AND OrID = ?", params);
        db.execSQL("DELETE FROM DS_DocRealogramm WHERE MasterFid = ? AND DocID = ?", params);
        db.execSQL("DELETE FROM DS_DocPlanogrammCompliance WHERE MasterFid = ? AND DocID = ?", params);
        db.execSQL("DELETE FROM DS_DocsLinks WHERE ParentMasterFid = ? AND ParentDocID = ?", params);
        db.execSQL("DELETE FROM DS_DocsLinks WHERE ChildMasterFid = ? AND ChildDocID = ?", params);

        db.setTransactionSuccessful();
        } finally {
        // endTransaction always runs, so the transaction is closed on this connection even if a
        // delete throws.
        db.endTransaction();
        }
    }
}
