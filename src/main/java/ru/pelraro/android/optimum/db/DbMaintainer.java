/*
 * Builds and evolves the schema of the app's SQLite database for whichever file DatabaseController
 * reports as active. SQLiteOpenHelper calls onCreate for a new file, which issues the full set of
 * CREATE TABLE and CREATE INDEX statements and finishes with the autosave copies of the order
 * tables. It calls onUpgrade when the file's user version is below VersionInfo.toInteger();
 * onUpgrade runs a chain of version-gated blocks, in ascending order, each one when the old
 * version is below its threshold. A few ALTER statements in that chain run on every upgrade and
 * rely on catching the error raised when the column already exists. On every open, onOpen logs the
 * SQLite engine version and stores the file's user version as text in D_Options under DBVersion,
 * which the static getInternalVersion reads back from any open handle.
 */
package ru.pelraro.android.optimum.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import ru.pelraro.android.optimum.app.VersionInfo;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.ui.prefs.DatabaseController;

/**
 * As a SQLiteOpenHelper subclass, the framework decides which of onCreate, onUpgrade and onOpen to
 * call when the database is first opened through this helper.
 */
public class DbMaintainer extends SQLiteOpenHelper {
	/**
	 * Used for warnings from the upgrade steps; info messages go out under the "OPTIMUM" tag
	 * instead.
	 */
	private static final String TAG = "DbMaintainer";

	/**
	 * The file name is resolved once, here, so pointing at a different active database needs a new
	 * helper. Raising the integer from VersionInfo.toInteger() is what makes SQLiteOpenHelper call
	 * onUpgrade on existing files.
	 */
	public DbMaintainer(Context context, VersionInfo version) {
		super(context, DatabaseController.getActiveDatabaseFileName(), null, version.toInteger());
	}
	
	/**
	 * Reads back the text that setInternalVersion wrote and turns it into the same integer form
	 * the helper uses for versions. Any SQLiteException gives 0. That includes a missing D_Options
	 * table and a missing DBVersion row, because simpleQueryForString throws SQLiteDoneException,
	 * a SQLiteException subclass, when no row is returned.
	 */
	public static int getInternalVersion(SQLiteDatabase db) {
		SQLiteStatement s = null;
		int version = 0;
		try {
			s = db.compileStatement(
					"Select Value from D_Options where Name = ?");

			// The key must stay identical to the one written in setInternalVersion, or this lookup
			// finds no row and the method returns 0.
			s.bindString(1, "DBVersion");
			version = VersionInfo.parseVersionInfo(s.simpleQueryForString()).toInteger();

		} catch (SQLiteException e) {
		} finally {
			if (s != null) {
				s.close();	
			}
		}

		return version;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Computed once and spliced as a numeric literal into several DEFAULT clauses, so the
		// start and end dates of DS_FacesAttributes and DS_ObjectsAttributes default to the same
		// value.
		double attributeNullTime = DateUtil.to(Null.AttributeTime);
		// A name/value store keyed by Name. onOpen rewrites its DBVersion row with REPLACE, which
		// relies on this primary key to overwrite the row instead of adding a second one.
		db.execSQL("CREATE TABLE D_Options ( Name TEXT(50), Value TEXT(255), "
				+ " CONSTRAINT PK_D_Options PRIMARY KEY (Name))");

		// DocAttrFlag is read as a bit mask elsewhere in this class: the 9017500 upgrade rewrote
		// existing values through DocumentTypes.flagToMask, and the 9019608 upgrade tests bit
		// 16384 of it.
		db.execSQL("CREATE TABLE DocTypes ( DocTypeID INTEGER, "
				+ " DocTypeName TEXT(50), "
				+ " DocTypeShortName TEXT(50), "
				+ " Number INTEGER, "
				+ " DocAttrFlag INTEGER DEFAULT 2, "
				+ " DocTypeOption INTEGER DEFAULT 0, "
				+ " Direction INTEGER DEFAULT 0, "
				+ " CentralStoreDirection INTEGER DEFAULT 0, "
				+ " ClientStoreDirection INTEGER DEFAULT 0, "
				+ " CONSTRAINT PK_DS_DocTypes PRIMARY KEY (DocTypeID))");

		db.execSQL("CREATE TABLE DS_ActionLog (LogDate FLOAT, ActionTypeID INTEGER, "
				+ " ActionID INTEGER, ObjectID INTEGER, Comment TEXT(255), State INTEGER, MasterFID INTEGER)");

		db.execSQL("CREATE TABLE DS_Attributes ( AttrID INTEGER, AttrTypeID INTEGER, AttrSystemFlag INTEGER, AttrName TEXT(255), "
						+ " ExID TEXT(255), Sort INTEGER, AttrShortName TEXT(255), "
						+ " AttrSetAccess INTEGER, AttrMin INTEGER, AttrMax INTEGER, "
						+ " CONSTRAINT PK_DS_Attributes PRIMARY KEY (AttrID))");

		db.execSQL("CREATE TABLE DS_AttributesValues ( AttrID INTEGER, AttrValueID INTEGER, AttrValueName TEXT(255), ExID TEXT(255), "
				+ " SystemFlag INTEGER, AttrValueShortName TEXT(255), "
				+ " CONSTRAINT PK_DS_AttributesValues PRIMARY KEY (AttrID, AttrValueID))");

		db.execSQL("CREATE INDEX IF NOT EXISTS idx_AttributesValues_level ON DS_AttributesValues (AttrId, SystemFlag)");

		// Limit is an SQL keyword, so the column name is quoted to be read as an identifier.
		// Queries that touch it need the same quoting.
		db.execSQL("CREATE TABLE DS_Balance ( MasterfID INTEGER, fID INTEGER, Date FLOAT, Value REAL, \"Limit\" REAL, "
				+ " DeferDays INTEGER, DictID INTEGER, ID INTEGER, CONSTRAINT PK_DS_Balance PRIMARY KEY (MasterfID, fID, DictID, ID))");
		
		db.execSQL("CREATE TABLE DS_Balance_Doc (DocID INTEGER, ClientID INTEGER, DocDate FLOAT, "
				+ " DocValue REAL, DocDelta REAL, DocTypeID INTEGER, OrderID INTEGER, "
				+ " DocNumber TEXT(50), DictID INTEGER, ID INTEGER, PayDate FLOAT, CONSTRAINT PK_DS_Balance_Doc PRIMARY KEY (DocID, DictID, ID))");

		// Prefix and Server are part of the key, so one fID, document type and payment type can
		// hold separate counters per prefix and per Server value. The 9019608 upgrade only touches
		// rows with Server = 0.
		db.execSQL("CREATE TABLE DS_Doc_Numbers (fID INTEGER, DocTypeID INTEGER, Number TEXT(50), NumberDate FLOAT, ptID INTEGER, DateCalc FLOAT DEFAULT "
				+ DateUtil.to(Null.Time)
				+ ", Prefix TEXT(50), Server Integer"
				+ ", CONSTRAINT PK_DS_DocNumbers PRIMARY KEY (fID, DocTypeID, ptID, Prefix, Server))");

		db.execSQL("CREATE TABLE DS_DocNumberPrefixes ( fID INTEGER, DocTypeID INTEGER, ptID INTEGER, Prefix TEXT(255), "
				+ " CONSTRAINT PK_DS_DocNumberPrifixes PRIMARY KEY (fID, DocTypeID, ptID))");

		db.execSQL("CREATE TABLE DS_DocsAttributes ( DocID INTEGER, AttrID INTEGER, AttrValueID INTEGER, AttrText TEXT(255), MasterFID INTEGER, DefaultValue INTEGER, "
				+ " CONSTRAINT PK_DS_DocsAttributes PRIMARY KEY (DocID, AttrID, MasterFID, DefaultValue))");

		db.execSQL("CREATE TABLE DS_DocTypesAttributes ( DocTypeID INTEGER, AttrID INTEGER, AttrOption INTEGER, AttrSort INTEGER, "
		 + " CONSTRAINT PK_DS_DocTypesAttributes PRIMARY KEY (DocTypeID, AttrID))");


		// UfID is in the primary key and defaults to -1. Rows inserted without it therefore share
		// one concrete key value and collide as duplicates, rather than each counting as a
		// distinct NULL.
		db.execSQL("CREATE TABLE DS_DocsDebts (fID INTEGER, DocNumber TEXT(50), DocShippingDate FLOAT, DocCost REAL, DocDebt REAL, "
		 + " DocPaymentDate FLOAT, DocID INTEGER, DocMasterFID INTEGER, DictID INTEGER, ID INTEGER, UfID INTEGER DEFAULT -1, "
		 + " CONSTRAINT PK_DS_DocsDebts PRIMARY KEY (fID, DocNumber, DocID, DocMasterFID, DictID, ID, UfID ))");

		db.execSQL("CREATE TABLE DS_Faces ( fID INTEGER, fhID INTEGER, fName TEXT(100), fShortName TEXT(100), "
		 + " fType INTEGER, fAddress TEXT(100), fJurAddress TEXT(100), "
		 + " fPhone TEXT(50), fVIP TEXT(50), fEMail TEXT(60), "
		 + " fComment TEXT(250), fState INTEGER, fActiveFlag INTEGER, fJPFlag INTEGER, "
		 + " ExId TEXT(50), "
		 + " CONSTRAINT PK_DS_Faces PRIMARY KEY (fID))");

		db.execSQL("CREATE TABLE DS_Faces_Accounts (fID INTEGER, fBankName TEXT(50), "
		 + " fBankAccount TEXT(50), fCorrAccount TEXT(50), fBIK TEXT(50), "
		 + " fINN TEXT(50), fOKPO TEXT(50), fOKONH TEXT(50), fState INTEGER, "
		 + " CONSTRAINT PK_DS_Faces_Accounts PRIMARY KEY (fID))");

		// The -1 and 0 defaults keep every key column non-NULL, so a price-list link with no item
		// part still has a comparable key.
		db.execSQL("CREATE TABLE DS_Faces_PriceLists ( fID INTEGER, plID INTEGER, "
		 + " ItemDictID INTEGER DEFAULT -1, ItemID INTEGER DEFAULT -1, PriceGroup INTEGER DEFAULT 0, Priority INTEGER DEFAULT 0, "
		 + " CONSTRAINT PK_DS_Faces_PriceLists PRIMARY KEY (fID, plID, ItemDictID, ItemID, PriceGroup, Priority))");

		// StartDate and EndDate take the shared attributeNullTime default, the same literal used
		// by DS_ObjectsAttributes below.
		db.execSQL("CREATE TABLE DS_FacesAttributes ( fID INTEGER, AttrID INTEGER, AttrValueID INTEGER, AttrText TEXT(255), "
		 + " DefaultValue INTEGER, attrState INTEGER, StartDate FLOAT DEFAULT " + attributeNullTime
		+ ", EndDate FLOAT DEFAULT " + attributeNullTime + ", CONSTRAINT PK_DS_FacesAttributes PRIMARY KEY (fID, attrID, DefaultValue))");

		// These four indexes cover lookups by face and value, by attribute alone, and by face or
		// attribute together with attrState. The 9019740 upgrade rewrites attrState values 1 to
		// 15.
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_FacesAttributes_primary ON DS_FacesAttributes (fID, AttrValueID)");
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_FacesAttributes_attrid ON DS_FacesAttributes (AttrID)");
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_FacesAttributes_sync ON DS_FacesAttributes (fID, attrState)");
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_FacesAttributes_lookup ON DS_FacesAttributes (AttrID, attrState)");

		db.execSQL("CREATE TABLE DS_FacesImages ( fID INTEGER, ImageDate FLOAT, ImageOption INTEGER, State INTEGER, "
		 + " CONSTRAINT PK_DS_FacesImages PRIMARY KEY (fID, ImageDate))");

		db.execSQL("CREATE TABLE DS_FacesItems ( fID INTEGER, DictID INTEGER, ID INTEGER, iAmount REAL, iPrice REAL, iText TEXT(100), "
		 + " ParaText TEXT(255), "
		 + " CONSTRAINT PK_DS_FacesItems PRIMARY KEY (fID, DictID, ID))");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRules ( ID INTEGER NOT NULL, TypeID INTEGER NOT NULL, Flags INTEGER, BeginDate FLOAT, EndDate FLOAT, " +
				"ValueTypeID INTEGER DEFAULT -1, Priority INTEGER, RepeatCount INTEGER, exID TEXT(255), Comment TEXT(255), " +
				"FatherSrID INTEGER DEFAULT -1, CONSTRAINT SalesRulesPK PRIMARY KEY (ID))");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRulesObjects( RuleID INTEGER NOT NULL, ObjDictID INTEGER DEFAULT -1, ObjID INTEGER DEFAULT -1, " +
				"ValueMin REAL, ValueMax REAL, ValueDefault REAL, CONSTRAINT SalesRulesObjectsPK PRIMARY KEY (RuleID, ObjDictID, ObjID))");
		
		// Default values keep every key column non-NULL, so a condition inserted without Type,
		// TypeID or ObjID still gets a comparable composite key. Flags is the column the 9017500
		// upgrade adds to older files.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRulesConditions( RuleID INTEGER NOT NULL, Type INTEGER DEFAULT 0, " +
				"TypeID INTEGER DEFAULT 2830008, ObjID INTEGER DEFAULT -1, Value REAL, HistoryType INTEGER, " +
				"HistoryValue INTEGER, Flags INTEGER DEFAULT 0, CONSTRAINT SalesRulesConditionsPK PRIMARY KEY (RuleID, Type, TypeID, ObjID))");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRulesUsed ( srID INTEGER NOT NULL, " +
				"MasterFID INTEGER NOT NULL, fID INTEGER NOT NULL, UseCount INTEGER NOT NULL, ViewDate FLOAT, " +
				"fState INTEGER NOT NULL, CONSTRAINT SalesRulesUsedPK PRIMARY KEY (srID, MasterFID, fID))");
		
		// Dept and GUID are part of the key, so the same DictID/ID object can appear in one tree
		// more than once at different depths. The idx_forest_* indexes created below cover lookups
		// by Father, by object and by GUID.
		db.execSQL("CREATE TABLE DS_Forest (TreeID INTEGER, DictID INTEGER, ID INTEGER, "
		 + " Father INTEGER, Dept INTEGER, Leaf INTEGER, GUID INTEGER, CONSTRAINT PK_DS_Forest PRIMARY KEY "
		 + " (TreeID, DictID, ID, Dept, GUID))");

		db.execSQL("CREATE TABLE DS_Forest_Nodes ( ID INTEGER, AttrValueID INTEGER, Name TEXT(50), FullName TEXT(255), "
		 + " ExID TEXT(50), Sort INTEGER, State INTEGER, "
		 + " CONSTRAINT PK_DS_Forest_Nodes PRIMARY KEY (ID))");

		db.execSQL("CREATE TABLE DS_IGroups ( igID INTEGER, igName TEXT(50), itID INTEGER, "
		 + "CONSTRAINT PK_DS_IGroups PRIMARY KEY (igID, itID))");

		db.execSQL("CREATE TABLE DS_Items ( iID INTEGER, itID INTEGER, iName TEXT(100), iShortName TEXT(50), "
		 + "it2ID INTEGER, UnitK1 INTEGER, UnitK2 INTEGER, iNDS INTEGER, iSort INTEGER, iIDText TEXT(50), Weight REAL, "
		 + "CONSTRAINT PK_DS_Items PRIMARY KEY (iID))");

		db.execSQL("CREATE TABLE DS_ItemsImages ( iID INTEGER, ImageDate FLOAT, ImageOption INTEGER, State INTEGER, "
		 + " CONSTRAINT PK_DS_ItemsImages PRIMARY KEY (iID, ImageDate))");

		db.execSQL("CREATE TABLE DS_Items_Prices ( iID INTEGER, plID INTEGER, Cost REAL, CostRoubles REAL, Discount REAL, "
		 + "CONSTRAINT PK_DS_ItemsPrices PRIMARY KEY (iID, plID))");

		db.execSQL("CREATE TABLE DS_Items_Amounts ( iID INTEGER, VanAmount REAL, "
		 + "CONSTRAINT PK_DS_Items_Amounts PRIMARY KEY (iID))");

		db.execSQL("CREATE TABLE DS_ITypes ( itID INTEGER, itName TEXT(50), itShift INTEGER, "
		 + " CONSTRAINT PK_DS_ITypes PRIMARY KEY (itID))");

		db.execSQL("CREATE TABLE DS_PrintForms ( AttrID INTEGER, AttrValueID INTEGER, DefaultValue INTEGER, "
		 + " FormTemplate TEXT, FormFlag INTEGER, "
		 + " CONSTRAINT PK_DS_PrintForms PRIMARY KEY (AttrID, AttrValueID, DefaultValue))");

		db.execSQL("CREATE TABLE DS_merObjects ( dictID INTEGER, ID INTEGER, merTypeID INTEGER, "
		 + " CONSTRAINT PK_DS_merObjects PRIMARY KEY (dictID, ID, merTypeID))");

		db.execSQL("CREATE INDEX IF NOT EXISTS idx_merobjects_load ON DS_merObjects (merTypeID ASC, dictID, ID)");

		db.execSQL("CREATE TABLE DS_merPointsVisits ( fID INTEGER, vDate FLOAT, Layout INTEGER, Facing INTEGER, DopField1 INTEGER, DopField2 INTEGER, vState INTEGER, State INTEGER, "
		 + "DateBegin FLOAT, DateEnd FLOAT, Accept TEXT(50), Comment TEXT(255), MasterFID INTEGER, isStarted INTEGER DEFAULT 0, "
		 + " CONSTRAINT PK_DS_merPointsVisits PRIMARY KEY (fID, vDate, MasterFID))");

		db.execSQL("CREATE TABLE DS_MerAttributes ( fID INTEGER, vDate FLOAT, DictID INTEGER, ID INTEGER, attrID INTEGER, AttrValueID INTEGER, "
		 + "AttrText TEXT(255), DefaultValue INTEGER, "
		 + " fState INTEGER, MasterFID INTEGER, "
		 + " CONSTRAINT PK_DS_MerAttributes PRIMARY KEY (fid, vdate, dictid, id, attrid, defaultValue, MasterFID))");

		db.execSQL("CREATE TABLE DS_Messages ( MasterFID INTEGER, ID INTEGER, Date FLOAT, Type INTEGER, Message TEXT(255), "
		 + "Status INTEGER, ClientID INTEGER, State INTEGER, CONSTRAINT PK_DS_Messages PRIMARY KEY (MasterFID, ID))");

		db.execSQL("CREATE TABLE DS_Messages_History ( MasterFID INTEGER, mID INTEGER, ChangeDate FLOAT, Comment TEXT(255), Status INTEGER, "
		 + " fState INTEGER, fID INTEGER, "
		 + " CONSTRAINT PK_DS_Messages_History PRIMARY KEY (MasterFID, mID, ChangeDate))");

		db.execSQL("CREATE TABLE DS_MobFaces ( MasterFID INTEGER, fID INTEGER, mOption INTEGER, "
		 + "CONSTRAINT PK_DS_MobFaces PRIMARY KEY (MasterFID, fID))");

		db.execSQL("CREATE TABLE DS_Objects_pTypes ( ptID INTEGER, DictID INTEGER, ID INTEGER, "
		 + " CONSTRAINT PK_DS_Objects_pTypes PRIMARY KEY (ptID, DictID, ID))");

		// RecordID in the key allows several values of one attribute for the same DictID/ID
		// object.
		db.execSQL("CREATE TABLE DS_ObjectsAttributes ( AttrID INTEGER, DictID INTEGER, ID INTEGER, "
		 + "RecordID INTEGER, AttrValueID INTEGER, "
		 + " AttrText TEXT(255), Sort INTEGER, AttrOption INTEGER, State INTEGER, "
		 + " StartDate FLOAT DEFAULT " + attributeNullTime + ", EndDate FLOAT DEFAULT " + attributeNullTime + ", "
		 + "CONSTRAINT PK_DS_ObjectsAttributes PRIMARY KEY (AttrID, DictID, ID, RecordID))");
		
		// Same definition that the 9019608 upgrade creates, so fresh and upgraded files both end
		// up with this index.
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_attr_obj_value ON DS_ObjectsAttributes (AttrID, DictID, ID, AttrValueID)");

		// Keyed by (MasterFID, orID), so order IDs only need to be unique within one MasterFID.
		// temp_DS_Orders in createAutoSaveTables repeats this layout column for column.
		db.execSQL("CREATE TABLE DS_Orders ( orID INTEGER, orNumber TEXT(50), fID1 INTEGER, fID2 INTEGER, ptID INTEGER, orDate FLOAT, "
		 + "orShippingDate FLOAT, orComment TEXT(250), orSum REAL, orSumRoubles REAL, fState INTEGER, "
		 + "OrdType INTEGER, MasterOrderID INTEGER, fjpID INTEGER, orBillNumber TEXT(50), "
		 + " StoreID INTEGER, MasterFID INTEGER, MasterDocMasterfID INTEGER, orShippingDateEnd FLOAT, "
		 + " SessionPos INTEGER, SessionLen INTEGER, SessionId TEXT(255), ServiceId INTEGER, plID INTEGER, DocID TEXT(50), "
		 + " CONSTRAINT PK_DS_Orders PRIMARY KEY (MasterFID, orID))");

		// Keyed by (MasterFID, orID, iID), so an order holds at most one line per item. Per-part
		// splits of a line go into DS_Orders_Items_Details below.
		db.execSQL("CREATE TABLE DS_Orders_Items ( GUID INTEGER, orID INTEGER, iID INTEGER, Amount REAL, OrderedAmount REAL, ReservedAmount REAL, plID INTEGER, Cost REAL, "
		 + "CostRoubles REAL, CostSum REAL, SumRoubles REAL, iUnitID INTEGER, MasterFID INTEGER, AmountRecommended REAL, "
		 + " CONSTRAINT PK_DS_OrdersItems PRIMARY KEY (MasterFID, orID, iID))");

		db.execSQL("CREATE TABLE DS_Orders_Items_Details ( MasterFID INTEGER, orID INTEGER, iID INTEGER, Type INTEGER, PartID INTEGER ,Amount REAL, CostPrice REAL, Cost REAL"
		 + ", Comment TEXT(255) "
		+ " ,CONSTRAINT PK_DS_Orders_Items_Details PRIMARY KEY (MasterFID, orID, iID, Type, PartID))");

		db.execSQL("CREATE TABLE DS_PaymentTypes ( ptID INTEGER, ptName TEXT(50), ptMarkup INTEGER, ptType INTEGER, ExID TEXT(255), "
		 + " CONSTRAINT PK_DS_PaymentTypes PRIMARY KEY (ptID))");

		db.execSQL("CREATE TABLE DS_PriceLists ( plID INTEGER, plName TEXT(50), ExID TEXT(255), "
		 + " CONSTRAINT PK_DS_PriceLists PRIMARY KEY (plID))");

		db.execSQL("CREATE TABLE DS_RouteHeaders (RouteID INTEGER, Name TEXT(256), Comment TEXT(256), ExID TEXT(256), RouteNumber TEXT(256),"
		 + " Type INTEGER, RouteDate FLOAT, State INTEGER, CONSTRAINT PK_DS_RouteHeaders PRIMARY KEY (RouteId))");

		db.execSQL("CREATE TABLE DS_RouteObjects (RouteID INTEGER, DictID INTEGER, Id INTEGER,"
		 + " CONSTRAINT PK_DS_RouteObjects PRIMARY KEY (RouteId, DictId, Id))");

		db.execSQL("CREATE TABLE DS_RoutePoints (RouteID INTEGER, PointId INTEGER, Fid INTEGER,"
		 + " Start INTEGER, Duration INTEGER, Type INTEGER, ServiceId INTEGER, PDA INTEGER, State INTEGER,"
		 + " CONSTRAINT PK_DS_RoutePoints PRIMARY KEY (RouteId, PointId))");

		db.execSQL("CREATE TABLE DS_RouteAttributes (RouteID INTEGER, AttrID INTEGER, RecordID INTEGER, AttrValueID INTEGER, AttrText TEXT(255),"
		 + " CONSTRAINT PK_DS_RouteAttributes PRIMARY KEY (AttrID, RouteId, RecordId))");

		db.execSQL("CREATE TABLE DS_RoutePointsAttributes (RouteID INTEGER, PointId INTEGER,"
		 + " AttrID INTEGER, RecordID INTEGER, AttrValueID INTEGER, AttrText TEXT(255),"
		 + " CONSTRAINT PK_DS_RoutePointsAttributes PRIMARY KEY (AttrID, RouteId, PointId, RecordId))");

		db.execSQL("CREATE TABLE DS_Scripts_Items ( ScriptID INTEGER, ScriptItemID INTEGER, ScriptItemOrder INTEGER, ScriptItemOption INTEGER, "
		 + "CONSTRAINT PK_DS_ScriptsItems PRIMARY KEY (ScriptID, ScriptItemID))");

		db.execSQL("CREATE TABLE DS_Schedule (ScheduleDate FLOAT, Result INTEGER, Type INTEGER, CONSTRAINT PK_DS_Schedule PRIMARY KEY (ScheduleDate, Type))");

		db.execSQL("CREATE TABLE DS_StoresAmounts ( StoreID INTEGER, ItemID INTEGER, Amount REAL, DictID INTEGER, "
		 + " CONSTRAINT PK_DS_StoresAmounts PRIMARY KEY (StoreID, ItemID, DictID))");

		db.execSQL("CREATE TABLE DS_Units ( UnitID INTEGER, UnitName TEXT(50), UnitSign TEXT(50), GostName TEXT(50), "
		 + " CONSTRAINT PK_DS_Units PRIMARY KEY (UnitID))");

		db.execSQL("CREATE TABLE DS_UnitsItems ( UnitID\tInt, IID INTEGER, Flags INTEGER, Rate REAL, Level INTEGER, "
		 + " CONSTRAINT PK_DS_UnitsItems PRIMARY KEY (UnitID, iID))");

		// Custom forms table
		db.execSQL("CREATE TABLE IF NOT EXISTS ds_pform(AttrID INTEGER, AttrValueID INTEGER, template TEXT, "
				 + "CONSTRAINT pk_ds_pform PRIMARY KEY(AttrID, AttrValueID));");

		db.execSQL("CREATE TABLE DS_Events ( AuthorID INTEGER, EvID INTEGER, "
		 + " EvDate FLOAT, EvBeginDate FLOAT, EvEndDate FLOAT, EvType INTEGER, EvStatus INTEGER, EvClientID INTEGER, EvSubject TEXT(255), EvText TEXT, "
		 + " MasterFID INTEGER, ExID TEXT(255), "
		 + " EvContact INTEGER, EvSeverity INTEGER, State INTEGER, CONSTRAINT PK_DS_Events PRIMARY KEY (AuthorID, EvID))");

		db.execSQL("CREATE TABLE DS_EventsAttributes ( AuthorID INTEGER, EvID INTEGER, AttrID INTEGER, AttrValueID INTEGER, AttrText TEXT(255), DefaultValue INTEGER, "
		 + " CONSTRAINT PK_DS_EventsAttributes PRIMARY KEY (AuthorID, EvID, AttrID, DefaultValue))");

		db.execSQL("CREATE TABLE DS_EventsFiles ( MasterFID INTEGER, EventID INTEGER, FileID INTEGER, State INTEGER, FileName TEXT(260), "
		 + " CONSTRAINT PK_DS_EventsFiles PRIMARY KEY (MasterFID, EventID, FileID))");

		db.execSQL("CREATE TABLE DS_Faces_Contacts ( DictFather INTEGER, FatherID INTEGER, DictChild INTEGER, ChildID INTEGER, "
		 + "Depth INTEGER, State INTEGER, "
		 + "CONSTRAINT DS_Faces_Contacts PRIMARY KEY (DictFather, FatherID, DictChild, ChildID))");

		db.execSQL("CREATE TABLE  DS_ClientService ( ServiceID INTEGER,  Fid  INTEGER, StartDate FLOAT, "
		 + " EndDate FLOAT,  Period  INTEGER,   ReqTimeBegin FLOAT,  ReqTimeEnd  FLOAT, State INTEGER, "
		 + " Option INTEGER,  CONSTRAINT PK_DS_ClientService PRIMARY KEY (ServiceID, StartDate))");

		db.execSQL("CREATE TABLE  DS_Attr_Conditions ( DictID INTEGER,  id  INTEGER, AttrID INTEGER, "
		 + " DopField INTEGER,  Type  INTEGER,  AttrMin INTEGER, "
		 + " AttrMax  INTEGER, AttrSetAccess INTEGER,  Condition TEXT,  ActionType INTEGER, "
		 + " CONSTRAINT PK_DS_Attr_Conditions PRIMARY KEY (DictID, ID, AttrID, DopField, Type))");

		// These indexes cover DS_MerAttributes lookups by attribute, by object, by visit date and
		// by face.
		db.execSQL("CREATE INDEX idx_merAttributes_attrID ON DS_MerAttributes ( attrID )");

		db.execSQL("CREATE INDEX idx_merAttributes_Obj ON DS_MerAttributes ( DictID, 'ID' )");

		db.execSQL("CREATE INDEX idx_merAttributes_vDate ON DS_MerAttributes ( vDate )");

		db.execSQL("CREATE INDEX idx_merAtributes_fID ON DS_MerAttributes ( fID )");

		db.execSQL("CREATE INDEX idx_forest_father ON DS_Forest (father asc)");

		db.execSQL("CREATE INDEX idx_forest_obj ON DS_Forest (dictid, id)");

		db.execSQL("CREATE INDEX idx_forest_guid ON DS_Forest (guid)");

		// SQLite matches identifiers case-insensitively, so the lowercase-led names here still
		// match the mixed-case references in the 9018104 upgrade.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Orders_Objects_Attributes( \torID INTEGER, " +
					"\tmasterFID INTEGER, " +
					"\tdictID INTEGER, " +
					"\tid INTEGER, " +
					"\tattrID INTEGER, " +
					"\tattrValueID INTEGER, " +
					"\tAttrText NVARCHAR(255), " +
					"\tDefaultValue INTEGER DEFAULT 0, " +
					"\tCONSTRAINT PK_DS_Orders_Objects_Attributes PRIMARY KEY (masterFID, orid, dictID, id, attrID, defaultValue))");

		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocAttachments( MasterFID INTEGER, DocID INTEGER, FileID INTEGER, State INTEGER, " +
		 "FileName TEXT(260), FileDate FLOAT, AttrID INTEGER, CONSTRAINT PK_DS_DocAttachments PRIMARY KEY (MasterFID, DocID, FileID, AttrID))");	
		
		db.execSQL("CREATE TABLE DS_Servers_Agents( fID INTEGER, Name TEXT(100), Database TEXT(100), Type INTEGER, "
			 + "CONSTRAINT PK_DS_Servers_Agents PRIMARY KEY (fID, Database))");

		db.execSQL("CREATE TABLE DS_Stores_ATTR_Remain( RecordId INTEGER, Fid INTEGER, DictId INTEGER, Id INTEGER, AttrId INTEGER, AttrValueId INTEGER, AttrText TEXT(255),"
				+ "CONSTRAINT PK_DS_Stores_ATTR_Remain PRIMARY KEY (RecordId , Fid , DictId , Id , AttrId,  AttrText ))");	
		
		db.execSQL("CREATE TABLE DS_ObjectsImages( AttrID INTEGER, DictId INTEGER, Id INTEGER, RecordID INTEGER,  ObjectImageDate FLOAT, " +
				"ObjectImageFileName TEXT(255), Sort INTEGER, State INTEGER, Comment TEXT, " +
				"CONSTRAINT PK_DS_ObjectsImages PRIMARY KEY (AttrID, DictID, ID, RecordID))");

		db.execSQL("CREATE TABLE DS_SchemeObjects ( ObjectID INTEGER, x1 REAL, y1 REAL, x2 REAL, y2 REAL, TypeID INTEGER, Layer INTEGER, Color INTEGER, " +
			"Width INTEGER, \"Text\" TEXT(256), DictID INTEGER, ID INTEGER, Level INTEGER, UpdateTime FLOAT, SubstationID INTEGER, " +
			"CONSTRAINT PK_DS_SCHEME_OBJECTS PRIMARY KEY (ObjectID))");

		db.execSQL("CREATE INDEX idx_scheme_objects ON DS_SchemeObjects (SubstationID, Level, Layer)");

		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Parts ( PartID INTEGER,  iID INTEGER,  Name TEXT,  ShortName TEXT,  ExID TEXT,  Sort INTEGER, " +
				 " CONSTRAINT PK_DS_Parts PRIMARY KEY (PartID))");

		db.execSQL("CREATE TABLE IF NOT EXISTS DS_MobileScripts ( Event TEXT,  Script TEXT, " +
				 " CONSTRAINT PK_DS_MobileScripts PRIMARY KEY (Event))");

		db.execSQL("CREATE TABLE DS_Servers_Mobiles( MobId INTEGER, Code INTEGER, Type INTEGER, Database TEXT(100), " +
				"CONSTRAINT DS_Servers_Mobiles PRIMARY KEY (MobId, Database))");

		db.execSQL("CREATE TABLE DS_Targets ( TargetID INTEGER, ExID TEXT(255), TypeID INTEGER, Comment TEXT(255), " +
				 "DateBegin FLOAT, DateEnd FLOAT, Value REAL, Bonus REAL, Flags INTEGER, ResultObjectTypeID INTEGER DEFAULT -1, " +
				 "FatherID INTEGER, BonusType INTEGER, Shortfall REAL, AssociateTargetID INTEGER, CONSTRAINT PK_DS_Targets PRIMARY KEY (TargetID))");

		db.execSQL("CREATE TABLE DS_TargetsDetails ( TargetID INTEGER, DetailID INTEGER, DictID INTEGER, ObjectID INTEGER, " +
				 "Value FLOAT, CONSTRAINT PK_DS_TargetsResults PRIMARY KEY (TargetID, DetailID))");

		db.execSQL("CREATE TABLE DS_TargetsObjects ( TargetID INTEGER, ObjectTypeID INTEGER, ObjectID INTEGER, Flags INTEGER, " +
				 "CONSTRAINT PK_DS_TargetsObjects PRIMARY KEY (TargetID, ObjectTypeID, ObjectID))");

		db.execSQL("CREATE TABLE DS_TargetsResults ( TargetID INTEGER, Result REAL, CalcTime FLOAT, " +
				 "ObjectID INTEGER DEFAULT -1, BonusResult REAL, CONSTRAINT PK_DS_TargetsResults PRIMARY KEY (TargetID, ObjectID))");

		db.execSQL("CREATE TABLE DS_TargetsBonusScale ( TargetId INTEGER, ScaleId INTEGER, MinRange REAL, MaxRange REAL, " +
				 "MinBonus REAL, MaxBonus REAL, CONSTRAINT PK_DS_TargetsBonusScale PRIMARY KEY (TargetId, ScaleId))");
		
		// Holds one row per type, keyed by type. The upgrades that seed it store the largest id
		// found for each type.
		db.execSQL("CREATE TABLE DS_IDs(type INTEGER,id INTEGER, CONSTRAINT PK_DS_Ids PRIMARY KEY (type))");

		// Same definition as the 9018000 upgrade step, so fresh and upgraded files match.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Sales_History ( fID INTEGER, vDate FLOAT, " +
				"DictID INTEGER, ID INTEGER, amount FLOAT," +
				"CONSTRAINT PK_DS_Sales_History PRIMARY KEY (fID, vDate, DictID, ID))");

		db.execSQL("CREATE TABLE IF NOT EXISTS DS_EventsCalendar (" +
				"EvId INTEGER, MasterFid INTEGER, CalendarId INTEGER, InCalendarId INTEGER, " +
				"CONSTRAINT PK_DS_EventsCalendar PRIMARY KEY (EvId, MasterFid))");
		
		db.execSQL("CREATE TABLE DS_Script_Used ( ScriptID  INTEGER, fID INTEGER , DateUsed float , fState INTEGER,  " +
		 "CONSTRAINT PK_DS_Script_Used PRIMARY KEY (ScriptID, fID, DateUsed))");
		
		// Keyed by StartDate alone, so two rows with the same start date cannot coexist.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_MobUsers (  Password TEXT, StartDate FLOAT, EndDate FLOAT, fState INT, " +
				"  CONSTRAINT PK_DS_MobUsers PRIMARY KEY (StartDate))");
		
		// FileName is declared UNIQUE rather than as a primary key, so rows are otherwise
		// identified only by SQLite's implicit rowid.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_ClientFileVersions(FileName TEXT UNIQUE, Version INTEGER, Build INTEGER, fState INTEGER)");
		
		// Runs last so a fresh file also gets the autosave tables that older files only receive
		// through the 9019737 upgrade.
		createAutoSaveTables(db);
	}

	/**
	 * These are ordinary tables, not SQLite TEMP tables: temp_ is only part of the name, so their
	 * rows persist in the file across restarts. Each copies the columns and key of its DS_
	 * counterpart. IF NOT EXISTS lets both onCreate and the 9019737 upgrade call this without
	 * failing on tables that already exist.
	 */
	private void createAutoSaveTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_Orders ( orID INTEGER, orNumber TEXT(50), fID1 INTEGER, fID2 INTEGER, ptID INTEGER, orDate FLOAT, "
		 + "orShippingDate FLOAT, orComment TEXT(250), orSum REAL, orSumRoubles REAL, fState INTEGER, "
		 + "OrdType INTEGER, MasterOrderID INTEGER, fjpID INTEGER, orBillNumber TEXT(50), "
		 + " StoreID INTEGER, MasterFID INTEGER, MasterDocMasterfID INTEGER, orShippingDateEnd FLOAT, "
		 + " SessionPos INTEGER, SessionLen INTEGER, SessionId TEXT(255), ServiceId INTEGER, plID INTEGER, DocID TEXT(50), "
		 + " CONSTRAINT PK_DS_Orders PRIMARY KEY (MasterFID, orID))");

		db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_Orders_Items ( GUID INTEGER, orID INTEGER, iID INTEGER, Amount REAL, OrderedAmount REAL, ReservedAmount REAL, plID INTEGER, Cost REAL, "
		 + "CostRoubles REAL, CostSum REAL, SumRoubles REAL, iUnitID INTEGER, MasterFID INTEGER, AmountRecommended REAL, "
		 + " CONSTRAINT PK_DS_OrdersItems PRIMARY KEY (MasterFID, orID, iID))");

		db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_DocsAttributes ( DocID INTEGER, AttrID INTEGER, AttrValueID INTEGER, AttrText TEXT(255), MasterFID INTEGER, DefaultValue INTEGER, "
		 + " CONSTRAINT PK_DS_DocsAttributes PRIMARY KEY (DocID, AttrID, MasterFID, DefaultValue))");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_Orders_Objects_Attributes( \torID INTEGER, " +
			"\tmasterFID INTEGER, " +
			"\tdictID INTEGER, " +
			"\tid INTEGER, " +
			"\tattrID INTEGER, " +
			"\tattrValueID INTEGER, " +
			"\tAttrText NVARCHAR(255), " +
			"\tDefaultValue INTEGER DEFAULT 0, " +
			"\tCONSTRAINT PK_DS_Orders_Objects_Attributes PRIMARY KEY (masterFID, orid, dictID, id, attrID, defaultValue))");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_DocAttachments( MasterFID INTEGER, DocID INTEGER, FileID INTEGER, State INTEGER, " +
			 "FileName TEXT(260), FileDate FLOAT, AttrID INTEGER, CONSTRAINT PK_DS_DocAttachments PRIMARY KEY (MasterFID, DocID, FileID, AttrID))");	
		
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_Orders_Items_Details ( MasterFID INTEGER, orID INTEGER, iID INTEGER, Type INTEGER, PartID INTEGER ,Amount REAL, CostPrice REAL, Cost REAL"
		 + ", Comment TEXT(255) "
		+ " ,CONSTRAINT PK_DS_Orders_Items_Details PRIMARY KEY (MasterFID, orID, iID, Type, PartID))");
	}
	
	/**
	 * Logs one line per completed upgrade step, formatting the integer through
	 * VersionInfo.toString, as onUpgrade does for the old and new versions.
	 */
	private void upgradeReport(int version) {
		Logger.info("OPTIMUM", "The database structure is updated to version %s", VersionInfo.toString(version));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// newVersion is only logged; the path depends on oldVersion alone. For example, oldVersion
		// 9019600 runs the 9019601, 9019608, 9019721, 9019734, 9019737 and 9019740 blocks plus the
		// two unconditional ALTERs. SQLiteOpenHelper wraps onUpgrade in a transaction, so an
		// exception that escapes rolls back every step and leaves the stored version unchanged.
		Logger.info("OPTIMUM", "Upgrade database structure from %s to %s", VersionInfo.toString(oldVersion), VersionInfo.toString(newVersion));
		
		if (oldVersion < 9017300) {
			// The table is rebuilt rather than altered because its column set changes:
			// AdditionalPrefix becomes Prefix, and DateCalc and Server are added. In between, rows
			// with DocTypeID -1, -2 and -3 move into DS_IDs with the sign flipped; for example,
			// rows for DocTypeID -2 with Number 7 and 15 become the DS_IDs row (2, 15).
			db.execSQL("ALTER TABLE DS_Doc_Numbers RENAME TO DS_Doc_Numbers_Temp");
			
			// Создаем таблицу идентификаторов
			db.execSQL("CREATE TABLE DS_IDs(type INTEGER,id INTEGER, CONSTRAINT PK_DS_Ids PRIMARY KEY (type))");
			
			// Наполяем ее текущими данными
			// Определяем последние выданые номерацией идентификаторы
			db.execSQL("INSERT INTO DS_IDs " +
					"SELECT -DocTypeID, MAX(Number) FROM DS_Doc_Numbers_Temp " +
					"WHERE DocTypeID IN(-1,-2,-3) " +
					"GROUP BY -DocTypeID");
			
			// Пересоздаем таблицу номерации документов
			db.execSQL("CREATE TABLE DS_Doc_Numbers ( fID INTEGER, DocTypeID INTEGER, Number TEXT(50), NumberDate FLOAT, ptID INTEGER, " +
					"DateCalc FLOAT DEFAULT " + DateUtil.to(Null.AttributeTime) + ", " +
					"Prefix TEXT(50), Server INTEGER, " +
					"CONSTRAINT PK_DS_DocNumbers PRIMARY KEY (fID, DocTypeID, ptID, Prefix, Server))");
			
			// Only positive document types are copied back. DateCalc is set to 0.0 and Server to 0
			// for every copied row, and AdditionalPrefix fills Prefix.
			db.execSQL("INSERT INTO DS_Doc_Numbers " +
					"SELECT fID, DocTypeID, Number, NumberDate, ptID, " +
					"0.0, AdditionalPrefix, 0 " +
					"FROM DS_Doc_Numbers_Temp " +
					"WHERE DocTypeId > 0");
			
			// Dropping the renamed copy last means a failure in the steps above leaves the data
			// still readable within the rolled-back transaction.
			db.execSQL("DROP TABLE DS_Doc_Numbers_Temp");
			upgradeReport(9017300);
		}

		if (oldVersion < 9017400) {
			// Rebuilds DS_IDs with one row per type holding the largest id. For example, rows (1,
			// 40) and (1, 55) collapse into (1, 55).
			db.execSQL("ALTER TABLE DS_IDs RENAME TO DS_IDs_Temp");
			db.execSQL("CREATE TABLE DS_IDs(type INTEGER,id INTEGER, CONSTRAINT PK_DS_Ids PRIMARY KEY (type))");
			db.execSQL("INSERT INTO DS_IDs " +
					"SELECT type, MAX(id) FROM DS_IDs_Temp " +
					"GROUP BY type");
			db.execSQL("DROP TABLE DS_IDs_Temp");
			upgradeReport(9017400);
		}
		
		if (oldVersion < 9017500) {
			// The DEFAULT makes existing condition rows read Flags 0 without a separate UPDATE.
			db.execSQL("ALTER TABLE DS_SalesRulesConditions ADD COLUMN Flags INTEGER DEFAULT 0");
			
			SQLiteStatement s = null;
			Cursor cursor = null;
			try {
				// Reads every document type and writes back its DocAttrFlag converted by
				// DocumentTypes.flagToMask. One prepared UPDATE is reused for each row, with its
				// bindings cleared between rows.
				cursor = db.rawQuery("SELECT DocTypeID, DocAttrFlag FROM DocTypes", null);
				s = db.compileStatement("UPDATE DocTypes SET DocAttrFlag = ? WHERE DocTypeID = ?");
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							s.bindLong(1, DocumentTypes.flagToMask(cursor.getInt(1)));
							s.bindLong(2, cursor.getInt(0));
							s.execute();
							s.clearBindings();
						} while (cursor.moveToNext());
					}
				}
			} catch (SQLiteException e) {
				// The finally block still closes the statement and cursor, and the exception then
				// aborts the whole upgrade. The 9018104 step below logs and continues instead.
				throw e;
			} finally {
				if (s != null) {
					s.close();
				}
				if (cursor != null) {
					cursor.close();
				}
			}
			
			upgradeReport(9017500);
		}
		
		if (oldVersion < 9017600) {
			// Existing route points read NULL for State, since this ADD COLUMN has no default.
			db.execSQL("ALTER TABLE DS_RoutePoints ADD COLUMN State INTEGER");
			
			upgradeReport(9017600);
		}
		
		if (oldVersion < 9018000) {
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Sales_History ( fID INTEGER, vDate FLOAT, " +
					"DictID INTEGER, ID INTEGER, amount FLOAT," +
					"CONSTRAINT PK_DS_Sales_History PRIMARY KEY (fID, vDate, DictID, ID))");

			upgradeReport(9018000);
		}
		
		Logger.info("OPTIMUM", "The database structure is updated successfully");

		// Rewrites the AttrText of order object attributes whose DS_Attributes.AttrTypeID is 4 or
		// 5, from the dd.MM.yyyy pattern into the form produced by DateUtil.dbDate. A
		// SQLiteException here is logged and swallowed, so the upgrade carries on and only this
		// step's report line is skipped.
		if (oldVersion < 9018104) {
			Cursor c = null;
			SQLiteStatement s = null;
			try {
				s = db.compileStatement("UPDATE DS_Orders_Objects_Attributes " +
						"SET AttrText = ? " +
						"WHERE orID = ? AND masterFID = ? AND dictID = ? AND id = ? AND DefaultValue = ? AND attrID = ?"
				);
				// The SELECT's column order fixes the getter indexes used below: 0 orID, 1
				// masterFID, 2 dictID, 3 id, 4 DefaultValue, 5 AttrText, 6 attrID. The two
				// trailing arguments fill the IN (?, ?) placeholders.
				c = DbHelper.query(db,
						"SELECT " +
						"DS_Orders_Objects_Attributes.orID, " +
						"DS_Orders_Objects_Attributes.masterFID, " +
						"DS_Orders_Objects_Attributes.dictID, " +
						"DS_Orders_Objects_Attributes.id, " +
						"DS_Orders_Objects_Attributes.DefaultValue, " +
						"DS_Orders_Objects_Attributes.AttrText, " +
						"DS_Orders_Objects_Attributes.attrID " +
						"FROM DS_Orders_Objects_Attributes " +
						"INNER JOIN DS_Attributes ON DS_Orders_Objects_Attributes.AttrID = DS_Attributes.AttrID " +
						"WHERE DS_Attributes.AttrTypeID IN (?, ?) ",
						4, 5);
				// SimpleDateFormat is lenient by default, so out-of-range fields roll over (a day
				// of 32 moves into the next month) instead of failing. parse(String) also ignores
				// text after a successful match.
				DateFormat oldFormat = new SimpleDateFormat("dd.MM.yyyy");
				if (c.moveToFirst()) {
					do {
						try {
							// Text that doesn't fit the pattern throws ParseException, which is
							// handled below, and that row keeps its original text.
							s.bindString(1, DateUtil.dbDate(oldFormat.parse(c.getString(5))));
							s.bindLong(2, c.getInt(0));
							s.bindLong(3, c.getInt(1));
							s.bindLong(4, c.getInt(2));
							s.bindLong(5, c.getInt(3));
							// The WHERE clause includes attrID, so only the row of this date
							// attribute receives the converted text.
							s.bindLong(6, c.getInt(4));
							s.bindLong(7, c.getInt(6));
							s.execute();
							s.clearBindings();
						} catch (ParseException e) {
							// The whole cursor row is dumped into the warning so the unconverted
							// row can be located later. The loop then moves on to the next row.
							StringBuilder sb = new StringBuilder();
							DatabaseUtils.dumpCurrentRow(c, sb);
							Logger.warn(TAG, sb.toString(), e);
						}
					} while (c.moveToNext());
				}
				
				upgradeReport(9018104);
				
			} catch (SQLiteException e) {
				Logger.warn(TAG, "Can't update to version 9.1.81.4", e);
			} finally {
				if (s != null) {
					s.close();
				}
				if (c != null) {
					c.close();
				}
			}
		}

		// This step is not gated by a version check, so every upgrade path ends with GostName
		// present in DS_Units.
		try {
			// если столбец уже есть, то тут будет exception
			db.execSQL("ALTER TABLE DS_Units ADD COLUMN GostName TEXT(50)");
		} catch (Exception ex) {}
			
		// This version has no schema change of its own; the block only writes the report line.
		if (oldVersion < 9018500) {
			upgradeReport(9018500);
		}
		
		if (oldVersion < 9018800) {
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_EventsCalendar (" +
					"EvId INTEGER, MasterFid INTEGER, CalendarId INTEGER, InCalendarId INTEGER, " +
					"CONSTRAINT PK_DS_EventsCalendar PRIMARY KEY (EvId, MasterFid))");

			upgradeReport(9018800);
		}

		if (oldVersion < 9019301) {
			// The 9019608 block drops this index again, so a file that passes through both steps
			// ends without it.
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_dictid_attrvalueid ON DS_ObjectsAttributes (DictID, AttrValueID)");
			
			//добавляем дополнительное поле для хранения ссылки на справочник
			db.execSQL("ALTER TABLE DS_StoresAmounts RENAME TO DS_StoresAmounts_Temp");
		    
		    db.execSQL("CREATE TABLE DS_StoresAmounts ( StoreID INTEGER, ItemID INTEGER, Amount REAL, DictID INTEGER, "
		            + " CONSTRAINT PK_DS_StoresAmounts PRIMARY KEY (StoreID, ItemID, DictID))");
		    
		    // Existing rows are copied with DictID 1, because DictID is now part of the primary
		    // key and needs a value.
		    db.execSQL("INSERT INTO DS_StoresAmounts (StoreID, ItemID, Amount, DictID) " + 
		    		" SELECT StoreID, ItemID, Amount, 1 FROM DS_StoresAmounts_Temp");
		    
		    db.execSQL("DROP TABLE DS_StoresAmounts_Temp");

			upgradeReport(9019301);
		}
		
	    if (oldVersion < 9019400) {
	        // The defaults make existing targets read 0 or 0.0 in the new columns, and likewise
	        // existing results in BonusResult.
	        db.execSQL("ALTER TABLE DS_Targets ADD COLUMN BonusType INTEGER DEFAULT 0");
	        db.execSQL("ALTER TABLE DS_Targets ADD COLUMN Shortfall REAL DEFAULT 0.0");
	        db.execSQL("ALTER TABLE DS_Targets ADD COLUMN AssociateTargetID INTEGER DEFAULT 0");
	        db.execSQL("ALTER TABLE DS_TargetsResults ADD COLUMN BonusResult REAL DEFAULT 0.0");

	        db.execSQL("CREATE TABLE IF NOT EXISTS DS_TargetsBonusScale ( TargetId INTEGER, ScaleId INTEGER, MinRange REAL, MaxRange REAL, " +
	                 	 "MinBonus REAL, MaxBonus REAL, CONSTRAINT PK_DS_TargetsBonusScale PRIMARY KEY (TargetId, ScaleId))");
	        db.execSQL("CREATE TABLE IF NOT EXISTS DS_Script_Used ( ScriptID  INTEGER, fID INTEGER , DateUsed float , fState INTEGER,  " +
	         	 "CONSTRAINT PK_DS_Script_Used PRIMARY KEY (ScriptID, fID, DateUsed))");
	        
	        upgradeReport(9019400);

	    }
	    
	    if (oldVersion < 9019601) {
	        // The table is dropped and recreated, so stored rows are discarded, not migrated.
	        db.execSQL(" DROP TABLE IF EXISTS DS_MobUsers ");
	        db.execSQL("CREATE TABLE IF NOT EXISTS DS_MobUsers (  Password TEXT, StartDate FLOAT, EndDate FLOAT, fState INT, " +
	         	    		 " CONSTRAINT PK_DS_MobUsers PRIMARY KEY (StartDate))");
	        upgradeReport(9019601);
	    }
	    // Like the GostName step, this runs on every upgrade and depends on the ALTER failing when
	    // isStarted already exists.
	    try {
	        //если таблица уже обновлена, то тут будет exception
	        db.execSQL("ALTER TABLE DS_merPointsVisits ADD COLUMN isStarted INTEGER DEFAULT 0");
	    } catch (Exception ex) {}

	    // Swaps DS_ObjectsAttributes indexes, then moves document-number counters to fID -1. The
	    // mask test keeps types whose DocAttrFlag has bit 16384 set: a flag of 16386 gives 16386 &
	    // 16384 = 16384 > 0, so it is moved, while a flag of 2 gives 0 and is left alone. SQLite
	    // binds & tighter than >, so the test reads (DocAttrFlag & 16384) > 0. Only rows with
	    // Server = 0 that are not already at -1 change, and the arguments fill the placeholders in
	    // order.
	    if (oldVersion < 9019608) {
		    db.execSQL("DROP INDEX IF EXISTS idx_objectsAttributes_primary");

		    db.execSQL("DROP INDEX IF EXISTS idx_dictid_attrvalueid");
		    db.execSQL("CREATE INDEX IF NOT EXISTS idx_attr_obj_value ON DS_ObjectsAttributes (AttrID, DictID, ID, AttrValueID)");

		    // Числовые счётчики типов документов с флагом 16384 переводятся на fID = -1
	    	DbHelper.execSQL(db, 
	    				"UPDATE DS_Doc_Numbers " +
    					"SET fID = ? " +
    					"WHERE fID <> ? " +
    					" AND Server = 0 " +
    					" AND DocTypeID IN ( " +
    					"  SELECT DS_Doc_Numbers.DocTypeID FROM DS_Doc_Numbers " +
    					"  INNER JOIN DocTypes ON DS_Doc_Numbers.DocTypeID = DocTypes.DocTypeID " +
    					"  WHERE DS_Doc_Numbers.Server = 0 " +
    					"   AND DS_Doc_Numbers.fID <> ? " +
    					"   AND (DocTypes.DocAttrFlag & ? > 0)) ",
	    				-1, -1,
	    				-1, 16384);

	    	
	    	upgradeReport(9019608);
	    }

		if (oldVersion < 9019721) {
			// A plain CREATE TABLE, reached only by files older than 9019721.
			db.execSQL("CREATE TABLE DS_ClientFileVersions(FileName TEXT UNIQUE, Version INTEGER, Build INTEGER, fState INTEGER)");
			upgradeReport(9019721);
		}
		
		if (oldVersion < 9019734) {
			db.execSQL("ALTER TABLE DS_ObjectsImages ADD COLUMN Comment TEXT");
			// Existing target details with DictID 0 are reassigned to DictID 2; other DictID
			// values are left as they are.
			db.execSQL("UPDATE DS_TargetsDetails set DictID = 2 WHERE DictID = 0");
			
			upgradeReport(9019734);
		}
		if (oldVersion < 9019737) {
			// Because every statement in createAutoSaveTables uses IF NOT EXISTS, tables already
			// present are left untouched.
			createAutoSaveTables(db);
			upgradeReport(9019737);
		}
		if (oldVersion < 9019740) {
			db.execSQL("DROP TABLE DS_MerPointsGPS");
			// Only rows with attrState 1 are changed to 15.
			db.execSQL("UPDATE DS_FacesAttributes SET attrState = 15 WHERE attrState = 1");
			upgradeReport(9019740);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Logger.info("OPTIMUM", "SQLite engine version is %s", engineVersion(db));
		// The value stored comes from the file's own user version, not from VersionInfo. After a
		// successful write, D_Options reflects whatever version create or upgrade left behind.
		setInternalVersion(db.getVersion(), db);
	}

	/**
	 * Returns "unknown" when the query fails; the result is used only for the log line in onOpen.
	 */
	private String engineVersion(SQLiteDatabase db) {

		String version = "unknown";

		SQLiteStatement s = null;
		try {
			s = db.compileStatement("select sqlite_version()");
			version = s.simpleQueryForString();
		} catch (SQLiteException e) {
			Logger.warn("OPTIMUM", "Can't determine SQLite engine version", e);
		} finally {
			if (s != null) {
				s.close();
			}
		}

		return version;
	}

	/**
	 * Stores the version as dotted text through VersionInfo.toString, the form that
	 * getInternalVersion parses back into an integer.
	 */
	private void setInternalVersion(int version, SQLiteDatabase db) {
		SQLiteStatement s = null;
		try {
			// REPLACE deletes and reinserts on a Name conflict, so repeated opens keep a single
			// DBVersion row.
			s = db.compileStatement("REPLACE INTO D_Options (Name, Value) VALUES (?, ?);");

			s.bindString(1, "DBVersion");
			s.bindString(2, VersionInfo.toString(version));
			s.execute();

		} catch (SQLiteException e) {
			// A failure is only printed, not rethrown, so a missing D_Options table does not stop
			// the open. getInternalVersion then returns 0.
			e.printStackTrace();
		} finally {
			if (s != null) {
				s.close();
			}
		}

	}
}
