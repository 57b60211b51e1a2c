/*
 * Creates the tables and indexes that recognition results, planogram data and document-field
 * mappings are stored in, and adds the GUID and EXID columns that older schemas lack.
 * prepareTables does all of this in one pass, and every step is written so that running it again
 * changes nothing. columnExistsInTable lets the ALTER TABLE steps run only when the column is
 * still missing, because SQLite has no "ADD COLUMN IF NOT EXISTS". Most tables are created
 * together with a "temp_" twin that has the same columns.
 */
package ru.pelraro.android.optimum.logic.recognition;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RecognitionDatabaseHelper {

	/**
	 * Every statement uses IF NOT EXISTS or a column check, so this can run on each open. An
	 * existing table is never altered here, so new columns added to a CREATE statement below will
	 * not reach databases where that table already exists. DocTypes, DS_merPointsVisits,
	 * DS_DocAttachments and temp_DS_DocAttachments are not created here and must already exist,
	 * because SQLite throws on ALTER TABLE for a missing table.
	 */
	public static void prepareTables(SQLiteDatabase db) {
		// DS_DocsLinks
		db.execSQL(
				" CREATE TABLE IF NOT EXISTS DS_DocsLinks ( " + 
				" OwnerDistId INTEGER NOT NULL," +
				" LinkId TEXT NOT NULL, " + 
				" ParentOwnerDistID INTEGER NOT NULL," + 
				" ParentDocID INTEGER NOT NULL," +
				" ParentMasterFID INTEGER NOT NULL, " + 
				" ChildOwnerDistID INTEGER NOT NULL," + 
				" ChildDocID INTEGER NOT NULL," +
				" ChildMasterFID INTEGER NOT NULL, LinkType INTEGER," +
				" State INTEGER NOT NULL, " +
				" CONSTRAINT PK_DS_DocsLinks PRIMARY KEY (OwnerDistId, LinkId) ) ");

		// LinkType is the last column of the index, so a lookup by the parent triple alone still
		// uses it (leftmost-prefix rule), and adding LinkType narrows it further; the child index
		// below works the same way.
		db.execSQL(
				" CREATE INDEX IF NOT EXISTS idx_DS_DocsLinks_Parent " +
				"ON DS_DocsLinks(ParentOwnerDistID, ParentDocID, ParentMasterFID, LinkType) ");

		db.execSQL(
				" CREATE INDEX IF NOT EXISTS idx_DS_DocsLinks_Client " +
				"ON DS_DocsLinks(ChildOwnerDistID, ChildDocID, ChildMasterFID, LinkType) ");

		// The temp_ twin has the same columns and key, so rows can be copied between the two
		// tables with a plain INSERT ... SELECT *.
		db.execSQL(
				" CREATE TABLE IF NOT EXISTS temp_DS_DocsLinks ( " + 
				" OwnerDistId INTEGER NOT NULL," +
				" LinkId TEXT NOT NULL, " + 
				" ParentOwnerDistID INTEGER NOT NULL," + 
				" ParentDocID INTEGER NOT NULL," +
				" ParentMasterFID INTEGER NOT NULL, " + 
				" ChildOwnerDistID INTEGER NOT NULL," + 
				" ChildDocID INTEGER NOT NULL," +
				" ChildMasterFID INTEGER NOT NULL, LinkType INTEGER," +
				" State INTEGER NOT NULL, " +
				" CONSTRAINT PK_temp_DS_DocsLinks PRIMARY KEY (OwnerDistId, LinkId) ) ");

		// DS_DocAttachmentsAttributes
		db.execSQL(
				" CREATE TABLE IF NOT EXISTS DS_DocAttachmentsAttributes ( " + 
				" OwnerDistId INTEGER NOT NULL," +
				" GUID TEXT NOT NULL, " + 
				" AttrID INTEGER NOT NULL," + 
				" AttrValueID INTEGER," +
				" AttrText TEXT(255), " + 
				" State INTEGER NOT NULL, " +
				" CONSTRAINT PK_DS_DocAttachmentsAttributes PRIMARY KEY (OwnerDistId, GUID, AttrID) ) ");

		// The key starts with OwnerDistId, so this separate index is what serves lookups by GUID
		// alone.
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_DS_DocAttachmentsAttributes " +
				"ON DS_DocAttachmentsAttributes(GUID) ");

		db.execSQL(
				" CREATE TABLE IF NOT EXISTS temp_DS_DocAttachmentsAttributes ( " + 
				" OwnerDistId INTEGER NOT NULL," +
				" GUID TEXT NOT NULL, " + 
				" AttrID INTEGER NOT NULL," + 
				" AttrValueID INTEGER," +
				" AttrText TEXT(255), " + 
				" State INTEGER NOT NULL, " +
				" CONSTRAINT PK_temp_DS_DocAttachmentsAttributes PRIMARY KEY (OwnerDistId, GUID, AttrID) ) ");

		// DS_Orders_Objects_Attributes_History
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Orders_Objects_Attributes_History( "
				+ "\torID INTEGER, masterFID INTEGER, dictID INTEGER, id INTEGER, "
				+ "\tattrID INTEGER, attrValueID INTEGER, AttrText NVARCHAR(255), "
				+ "\tDefaultValue INTEGER DEFAULT 0, DopField INTEGER DEFAULT -1, OwnerDistId INTEGER, "
				+ "\tStartDate FLOAT, EndDate FLOAT, AutoChange INTEGER, "
				+ "\tCONSTRAINT PK_DS_Orders_Objects_Attributes_History PRIMARY KEY (masterFID, orid, dictID, id, attrID, defaultValue, DopField, OwnerDistId, StartDate))");

		// The twin keeps the same primary key columns as the main history table, so the same row
		// key identifies a record in both.
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_Orders_Objects_Attributes_History( "
				+ "\torID INTEGER, masterFID INTEGER, dictID INTEGER, id INTEGER, "
				+ "\tattrID INTEGER, attrValueID INTEGER, AttrText NVARCHAR(255), "
				+ "\tDefaultValue INTEGER DEFAULT 0, DopField INTEGER DEFAULT -1, OwnerDistId INTEGER, "
				+ "\tStartDate FLOAT, EndDate FLOAT, AutoChange INTEGER, "
				+ "\tCONSTRAINT PK_DS_Orders_Objects_Attributes_History PRIMARY KEY (masterFID, orid, dictID, id, attrID, defaultValue, DopField, OwnerDistId, StartDate))");

		//DS_DocRealogramm
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocRealogramm ( "
				// doc
				+ "\tOwnerDistID INTEGER, MasterFID INTEGER, DocID INTEGER, "
				// photo
				+ "\tFotoOwnerdistid INTEGER, FotoGuid TEXT, "
				// position
				+ "\tPosX INTEGER, PosY INTEGER,"
				// size
				+ "\tHeight INTEGER, Width INTEGER, "
				// product
				+ "\tIid INTEGER, Dublicate INTEGER, State INTEGER, Probability FLOAT, "
				// shelf
				+ "\tShelfIndex INTEGER, Shelf_X_index INTEGER, Shelf_Y_index INTEGER, ActionTypeApplied INTEGER, FaceType INTEGER,   "
				+ " PricePosX INTEGER, PricePosY INTEGER, "
				// constraint
				+ "\tCONSTRAINT PK_DS_DocRealogramm PRIMARY KEY (OwnerDistID, MasterFID, DocID, FotoOwnerdistid, FotoGuid, PosX, PosY, FaceType))");
		
		//DS_OSE_Correction
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_OSE_Correction ( "
				// doc
				+ "\tOwnerDistID INTEGER, GUID TEXT, "
				// auto position
				+ "\tAutoPosX INTEGER, AutoPosY INTEGER,"
				// auto size
				+ "\tAutoHeight INTEGER, AutoWidth INTEGER, AutoIid INTEGER, "
				// corrected position
				+ "\tManualPosX INTEGER, ManualPosY INTEGER,"
				// corrected size
				+ "\tManualHeight INTEGER, ManualWidth INTEGER, ManualIid INTEGER, "
				// state
				+ "   State INTEGER, CorrectionId INTEGER, ActiveFlag INTEGER,   "
				// price auto position
				+ " AutoPricePosX INTEGER, AutoPricePosY INTEGER, "
				// price manual position 
				+ "ManualPricePosX INTEGER, ManualPricePosY INTEGER, "
				// constraint
				+ "\tCONSTRAINT PK_DS_OSE_Correction PRIMARY KEY (OwnerDistID, GUID, AutoPosX, AutoPosY, CorrectionId))");
		
		//DS_DocPlanogrammCompliance
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocPlanogrammCompliance ( "
				// doc
				+ "\tOwnerDistID INTEGER, MasterFID INTEGER, DocID INTEGER, "
				// photo
				+ "\tFotoOwnerdistid INTEGER, FotoGuid TEXT, Guid TEXT, "
				// current item
				+ "   id INTEGER, PosX INTEGER, PosY INTEGER, "
				// size
				+ "\tHeight INTEGER, Width INTEGER, "
				// planogramm info
				+ "\tproduct_index INTEGER, rack_index INTEGER, shelf_index INTEGER, "
				// product
				+ "\tIid INTEGER, Planogramm_iid INTEGER, Action_Type INTEGER, "
				// other
				+ "\tComment TEXT(255), State INTEGER, ActionTypeApplied INTEGER, "
				// constraint
				+ "\tCONSTRAINT PK_DS_DocPlanogrammCompliance PRIMARY KEY (OwnerDistID, MasterFID, DocID, FotoOwnerdistid, FotoGuid, Guid))");
		
		//DS_PlanogramItems
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_PlanogramItems ( "
				// doc
				+ "\tPlanogramID INTEGER, GUID TEXT, "
				// planogramm info
				+ "   product_index INTEGER, iid INTEGER, rack_index INTEGER, shelf_index INTEGER, "
				// facings
				+ "\tfacing_x INTEGER, facing_y INTEGER, ExID TEXT, "
				// constraint
				+ "\tCONSTRAINT PK_DS_PlanogramItems PRIMARY KEY (PlanogramID, GUID))");
		
		//DS_UserDocsMapping
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_UserDocsMapping ( "
				// user doc
				+ "\tUserDocTypeID INTEGER, UserDocField INTEGER, "
				// system
				+ "\tSystemDocTypeID INTEGER, SystemDocField INTEGER, "
				// other fields
				+ "\tAgregationType INTEGER, Condition TEXT, ReadOnly INTEGER,"
				// constraint
				+ "\tCONSTRAINT PK_DS_UserDocsMapping PRIMARY KEY (UserDocTypeID, UserDocField))");

		if (!columnExistsInTable(db, "DocTypes", "EXID")) {
			db.execSQL("ALTER TABLE DocTypes ADD COLUMN EXID TEXT");
		}

		if (!columnExistsInTable(db, "DS_merPointsVisits", "EXID")) {
			db.execSQL("ALTER TABLE DS_merPointsVisits ADD COLUMN EXID TEXT");
		}

		// Only the main table is checked, and the column is then added to both, so the two tables
		// are expected to gain GUID at the same time; if only the temp table already had it, the
		// second ALTER would fail.
		if (!columnExistsInTable(db, "DS_DocAttachments", "GUID")) {
			// DS_DocAttachments
			db.execSQL("ALTER TABLE DS_DocAttachments ADD COLUMN GUID TEXT");
			db.execSQL("ALTER TABLE temp_DS_DocAttachments ADD COLUMN GUID TEXT");
		}

		// This must come after the column step above, because indexing a GUID column that does not
		// exist yet raises an error.
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_DS_DocAttachments ON DS_DocAttachments(GUID) ");

		db.execSQL("CREATE INDEX IF NOT EXISTS idx_temp_DS_DocAttachments ON temp_DS_DocAttachments(GUID) ");
	}

	private static boolean columnExistsInTable(SQLiteDatabase db,
			String tableName, String column) {
		// The table name is quoted so names are read as identifiers, and try-with-resources closes
		// the cursor on every return path.
		try (Cursor cursor = db.rawQuery("pragma table_info(\"" + tableName + "\")", null)) {
			while (cursor.moveToNext()) {
				// In the table_info result, column 1 of each row holds the column name.
				if (column.equals(cursor.getString(1))) {
					return true;
				}
			}
		}
		return false;
	}

}
