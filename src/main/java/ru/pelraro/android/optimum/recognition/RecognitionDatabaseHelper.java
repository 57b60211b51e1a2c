/*
 * Creates the recognition-related SQLite tables and indexes on a database supplied by the caller,
 * and adds GUID and EXID columns to existing tables, all in one static call. Several tables have a
 * temp_ twin with the same columns and key. Every CREATE statement uses IF NOT EXISTS, so those
 * statements can be repeated. The closing ALTER TABLE statements have no such guard: SQLite
 * rejects adding a column that already exists, so a second run on the same database throws at the
 * first ALTER and skips everything after it.
 */
package ru.pelraro.android.optimum.recognition;

import android.database.sqlite.SQLiteDatabase;

public  class RecognitionDatabaseHelper {
	/**
	 * Statements run in order and each execSQL throws on failure, so a failing statement stops the
	 * rest. The tables named in the ALTER statements must already exist.
	 */
	public static void prepareTables(SQLiteDatabase db) {
		db.execSQL(" CREATE TABLE IF NOT EXISTS DS_DocsLinks ( " +
		" OwnerDistId INTEGER NOT NULL, LinkId TEXT NOT NULL, " +
		" ParentOwnerDistID INTEGER NOT NULL, ParentDocID INTEGER NOT NULL, ParentMasterFID INTEGER NOT NULL, " +
		" ChildOwnerDistID INTEGER NOT NULL, ChildDocID INTEGER NOT NULL, ChildMasterFID INTEGER NOT NULL, LinkType INTEGER, State INTEGER NOT NULL, " +
		" CONSTRAINT PK_DS_DocsLinks PRIMARY KEY (OwnerDistId, LinkId) " +		 
		") ");	

		// Serves lookups of the links that go out from a parent document. The primary key cannot
		// serve them, because its leading column is OwnerDistId rather than a parent column.
		db.execSQL(" CREATE INDEX IF NOT EXISTS idx_DS_DocsLinks_Parent ON DS_DocsLinks" +
		"(ParentOwnerDistID, ParentDocID, ParentMasterFID, LinkType) ");	

		// The same kind of index built from the child side, so links can be found from either end.
		db.execSQL(" CREATE INDEX IF NOT EXISTS idx_DS_DocsLinks_Client ON DS_DocsLinks" +
		"(ChildOwnerDistID, ChildDocID, ChildMasterFID, LinkType) ");	

		db.execSQL(" CREATE TABLE IF NOT EXISTS temp_DS_DocsLinks ( " +
		" OwnerDistId INTEGER NOT NULL, LinkId TEXT NOT NULL, " +
		" ParentOwnerDistID INTEGER NOT NULL, ParentDocID INTEGER NOT NULL, ParentMasterFID INTEGER NOT NULL, " +
		" ChildOwnerDistID INTEGER NOT NULL, ChildDocID INTEGER NOT NULL, ChildMasterFID INTEGER NOT NULL, LinkType INTEGER, State INTEGER NOT NULL, " +
		" CONSTRAINT PK_temp_DS_DocsLinks PRIMARY KEY (OwnerDistId, LinkId) " +		 
		") ");	
		
		// The key allows one row per attribute id for each attachment GUID within an OwnerDistId.
		db.execSQL(" CREATE TABLE IF NOT EXISTS DS_DocAttachmentsAttributes ( " +
		" OwnerDistId INTEGER NOT NULL, GUID TEXT NOT NULL, " +
		" AttrID INTEGER NOT NULL, AttrValueID INTEGER, AttrText TEXT(255), " +
		" State INTEGER NOT NULL, " +
		" CONSTRAINT PK_DS_DocAttachmentsAttributes PRIMARY KEY (OwnerDistId, GUID, AttrID) " +		 
		") ");	

		// GUID is the second key column, so a lookup by GUID alone cannot use the primary key
		// index; this index serves those lookups.
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_DS_DocAttachmentsAttributes ON DS_DocAttachmentsAttributes(GUID) ");	

		db.execSQL(" CREATE TABLE IF NOT EXISTS temp_DS_DocAttachmentsAttributes ( " +
		" OwnerDistId INTEGER NOT NULL, GUID TEXT NOT NULL, " +
		" AttrID INTEGER NOT NULL, AttrValueID INTEGER, AttrText TEXT(255), " +
		" State INTEGER NOT NULL, " +
		" CONSTRAINT PK_temp_DS_DocAttachmentsAttributes PRIMARY KEY (OwnerDistId, GUID, AttrID) " +		 
		") ");	

		// StartDate and DefaultValue are part of the key, so one attribute of one object can hold
		// several rows that differ only by start date.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Orders_Objects_Attributes_History(" +
			" 	orID INTEGER, masterFID INTEGER, dictID INTEGER, id INTEGER," +
			" 	attrID INTEGER, attrValueID INTEGER, AttrText NVARCHAR(255)," +
			" 	DefaultValue INTEGER DEFAULT 0, OwnerDistId INTEGER," +
			" 	StartDate FLOAT, EndDate FLOAT, AutoChange INTEGER," +
			" 	CONSTRAINT PK_DS_Orders_Objects_Attributes_History PRIMARY KEY " +
			"(masterFID, orid, dictID, id, attrID, defaultValue, OwnerDistId, StartDate))");

		
		// Same columns and key as the history table above.
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_Orders_Objects_Attributes_History(" +
			" 	orID INTEGER, masterFID INTEGER, dictID INTEGER, id INTEGER," +
			" 	attrID INTEGER, attrValueID INTEGER, AttrText NVARCHAR(255)," +
			" 	DefaultValue INTEGER DEFAULT 0, OwnerDistId INTEGER," +
			" 	StartDate FLOAT, EndDate FLOAT, AutoChange INTEGER," +
			" 	CONSTRAINT PK_DS_Orders_Objects_Attributes_History PRIMARY KEY " +
			"(masterFID, orid, dictID, id, attrID, defaultValue, OwnerDistId, StartDate))");

		// The key includes PosX and PosY, so one photo of a document can hold many rows, one per
		// position.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocRealogramm (" +
			" 	OwnerDistID INTEGER, MasterFID INTEGER, DocID INTEGER," +
			" 	FotoOwnerdistid INTEGER, FotoGuid TEXT," +
			" 	PosX INTEGER, PosY INTEGER,	Height INTEGER, Width INTEGER," +
			" 	Iid INTEGER, Dublicate INTEGER, State INTEGER, Probability FLOAT," +
			" 	CONSTRAINT PK_DS_DocRealogramm PRIMARY KEY (OwnerDistID, MasterFID, DocID, FotoOwnerdistid, FotoGuid, PosX, PosY))");

		// Each row pairs automatic and manual box values. CorrectionId is in the key, so one
		// automatic position can carry several corrections.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_OSE_Correction (" +
			" 	OwnerDistID INTEGER, GUID TEXT," +
			" 	AutoPosX INTEGER, AutoPosY INTEGER,	AutoHeight INTEGER, AutoWidth INTEGER, AutoIid INTEGER," +
			" 	ManualPosX INTEGER, ManualPosY INTEGER,	ManualHeight INTEGER, ManualWidth INTEGER, ManualIid INTEGER," +
			"    State INTEGER, CorrectionId INTEGER, ActiveFlag INTEGER," +
			" 	CONSTRAINT PK_DS_OSE_Correction PRIMARY KEY (OwnerDistID, GUID, AutoPosX, AutoPosY, CorrectionId))");

		// Rows are keyed down to a per-item Guid within one photo of one document.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocPlanogrammCompliance (" +
			" 	OwnerDistID INTEGER, MasterFID INTEGER, DocID INTEGER," +
			" 	FotoOwnerdistid INTEGER, FotoGuid TEXT, Guid TEXT," +
			"    id INTEGER, PosX INTEGER, PosY INTEGER," + 
			" 	Height INTEGER, Width INTEGER," +
			" 	product_index INTEGER, rack_index INTEGER, shelf_index INTEGER," +
			" 	Iid INTEGER, Planogramm_iid INTEGER, Action_Type INTEGER," +
			" 	Comment TEXT(255), State INTEGER," +
			" 	CONSTRAINT PK_DS_DocPlanogrammCompliance PRIMARY KEY (OwnerDistID, MasterFID, DocID, FotoOwnerdistid, FotoGuid, Guid))");


		// Every column except ExID is part of the key, so any two rows differ in at least one
		// placement value.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_PlanogramItems (" +
			" 	PlanogramID INTEGER, GUID TEXT," +
			"    product_index INTEGER, iid INTEGER, rack_index INTEGER, shelf_index INTEGER," +
			" 	facing_x INTEGER, facing_y INTEGER, ExID TEXT," +
			" 	CONSTRAINT PK_DS_PlanogramItems PRIMARY KEY " +
			"(PlanogramID, GUID, product_index, iid, rack_index, shelf_index, facing_x, facing_y))");

		// Maps a user document type field to a system document type field, with at most one row
		// per user field.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_UserDocsMapping (" +
			" 	UserDocTypeID INTEGER, UserDocField INTEGER," +
			" 	SystemDocTypeID INTEGER, SystemDocField INTEGER," +
			" 	CONSTRAINT PK_DS_UserDocsMapping PRIMARY KEY (UserDocTypeID, UserDocField))");

		// Not guarded: this throws an SQLite error if DocTypes already has EXID, which is why this
		// helper can run only once per database.
		db.execSQL("ALTER TABLE DocTypes ADD COLUMN EXID TEXT");
		
		db.execSQL("ALTER TABLE DS_merPointsVisits ADD COLUMN EXID TEXT");

		// The GUID column is added before its index is created, because the index needs the column
		// to exist.
		db.execSQL("ALTER TABLE DS_DocAttachments ADD COLUMN GUID TEXT");
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_DS_DocAttachments" +
				" ON DS_DocAttachments(GUID) ");
		// Repeats the two steps above on the temp_ attachments table.
		db.execSQL("ALTER TABLE temp_DS_DocAttachments ADD COLUMN GUID TEXT");
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_temp_DS_DocAttachments" +
				" ON temp_DS_DocAttachments(GUID) ");
	}
}
