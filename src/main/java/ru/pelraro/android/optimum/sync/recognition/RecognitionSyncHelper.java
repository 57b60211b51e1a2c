/*
 * Holds the database-version thresholds that RecognitionSync.sendData compares against, and a
 * cleanup that deletes a document's extended recognition data. removeExtDocInfo runs five deletes
 * in one transaction, so they all apply or none do. Links are removed whether the document is
 * their parent or their child.
 */
package ru.pelraro.android.optimum.sync.recognition;

import android.database.sqlite.SQLiteDatabase;

public class RecognitionSyncHelper {

	public static final int SYNC_COMMAND_OVERFLOW = 16000000;
	public static final int DB_SERVER_VERSION = 181;
	public static final int DB_VERSION_183 = 183;
	public static final int BD_VERSION_184 = 184;
	public static void removeExtDocInfo(SQLiteDatabase db, int divisionId, int masterFid,
			int orid) {
		
		// The same two-value array is reused for every delete; each statement takes the master id
		// first, then the document id.
		Object[] params = new Object[]{ masterFid, orid };
		db.beginTransaction();
		try {
		db.execSQL("DELETE FROM DS_Orders_Objects_Attributes_History WHERE MasterFid = ? AND OrID = ?", params);
		db.execSQL("DELETE FROM DS_DocRealogramm WHERE MasterFid = ? AND DocID = ?", params);		
		db.execSQL("DELETE FROM DS_DocPlanogrammCompliance WHERE MasterFid = ? AND DocID = ?", params);
		db.execSQL("DELETE FROM DS_DocsLinks WHERE ParentMasterFid = ? AND ParentDocID = ?", params);
		db.execSQL("DELETE FROM DS_DocsLinks WHERE ChildMasterFid = ? AND ChildDocID = ?", params);

		db.setTransactionSuccessful();
		} finally {
		// endTransaction always runs, so the transaction is closed even if a delete throws.
		db.endTransaction();
		}
	}


}
