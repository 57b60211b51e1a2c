package ru.pelraro.android.optimum.logic.db;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.logic.BuildConfig;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.recognition.RecognitionDatabaseHelper;

/**
 * The version handed to the superclass decides which of onCreate, onUpgrade or onDowngrade the
 * framework calls the first time a connection is opened. The helper runs that callback inside its
 * own transaction, so a thrown exception rolls back all schema work and leaves the stored version
 * unchanged.
 */
public class DbMaintainer extends SQLiteOpenHelper {
	/**
	 * AttrID of the DS_FacesAttributes row that getDefaultOwnerDistId reads for the agent's fID.
	 * Its AttrValueID fills the OwnerDistId columns that upgrade steps 10 and 17 add to existing
	 * rows.
	 */
	private static final int ATTR_ID_DEFAULT_OWNER_DIST_ID = 2;
	private static final String TAG = "DbMaintainer";

	/**
	 * onUpgrade sets this to oldVersion as its last schema action, so other code can see which
	 * version the last upgrade in this process started from. It stays 0 while no upgrade has
	 * finished. It becomes 1 after the onDowngrade path, because that path replays onUpgrade from
	 * version 1. Being static, it is shared by every instance.
	 */
	public static int UPGRADE_PREVIOUS_VERSION = 0;
	/**
	 * Folder name that cutPaths searches for inside absolute paths, so it can keep only the part
	 * from that folder onward. It stays null when the object is built through a constructor
	 * without a basePath.
	 */
	private String _basePath;
	
	/**
	 * Uses BuildConfig.VERSION_DB_MAIN as the target version and leaves the base path null.
	 * cutPaths then searches for the text "null" plus the separator, because Java turns a null
	 * operand of string concatenation into the text "null".
	 */
	public DbMaintainer(Context context, String name) {
		this(context, name, null);		
	}
	
	public DbMaintainer(Context context, String name, String basePath) {
		// No cursor factory is given, so the platform's default cursors are used. The stored
		// version is compared with VERSION_DB_MAIN to pick the create, upgrade or downgrade
		// callback.
		super(context, name, null /* factory */, BuildConfig.VERSION_DB_MAIN);
		_basePath = basePath;
	}

	/**
	 *  @param version - database version specified manually
	 */
	public DbMaintainer(Context context, String name, int version) {
		// Same as the four-argument form with no base path; the caller chooses the target schema
		// version instead of VERSION_DB_MAIN.
		this(context, name, version, null);
	}

	/**
	 *  @param version - database version specified manually
	 */
	public DbMaintainer(Context context, String name, int version, String basePath) {
		// The caller-supplied version replaces VERSION_DB_MAIN as the target that the stored
		// version is compared with.
		super(context, name, null /* factory */, version);
		_basePath = basePath;
	}

	/**
	 * Turns on write-ahead logging for the connections this helper opens, so readers can proceed
	 * while one writer commits.
	 */
	public void enableWAL() {
		setWriteAheadLoggingEnabled(true);
	}

	/**
	 * Runs only when the file has no stored version, inside the helper's transaction. It builds
	 * the final shape of every table in one pass and inserts no data rows. A fresh install never
	 * runs onUpgrade, so a table or column added by a new upgrade step also belongs here in its
	 * final form.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Invalid.AttributeTime converted by DateUtils.to into the numeric date form that the
		// FLOAT columns hold. The double is spliced into the SQL text and becomes the DEFAULT of
		// StartDate and EndDate in DS_FacesAttributes and DS_ObjectsAttributes, so rows inserted
		// without dates carry that marker.
		double dbInvalidDTAttrs = DateUtils.to(Invalid.AttributeTime);
			
			// Options
			db.execSQL("CREATE TABLE D_Options ("
					+ " Name TEXT(50), Value TEXT(255), "
					+ " CONSTRAINT PK_D_Options PRIMARY KEY (Name))");

			// Document types
			db.execSQL("CREATE TABLE DocTypes ("
					+ " DocTypeID INTEGER,  DocTypeName TEXT(50),"
					+ " DocTypeShortName TEXT(50),"
					+ " Number INTEGER,"
					+ " DocAttrFlag INTEGER DEFAULT 2,"
					+ " DocTypeOption INTEGER DEFAULT 0,"
					+ " Direction INTEGER DEFAULT 0,"
					+ " CentralStoreDirection INTEGER DEFAULT 0,"
					+ " ClientStoreDirection INTEGER DEFAULT 0,"
					+ " VisitRelated INTEGER DEFAULT 1,"
					+ " CONSTRAINT PK_DS_DocTypes PRIMARY KEY (DocTypeID))");
			
			// Action Log
			db.execSQL("CREATE TABLE DS_ActionLog ("
					+ "LogDate FLOAT, ActionTypeID INTEGER, "
					+ " ActionID INTEGER, ObjectID INTEGER, Comment TEXT(255), State INTEGER, MasterFID INTEGER, "
					+ " CONSTRAINT PK_DS_ActionLog PRIMARY KEY (LogDate, ActionTypeID, ActionID, ObjectID, MasterFID))");

			// Attributes
			db.execSQL("CREATE TABLE DS_Attributes ("
					+ " AttrID INTEGER, AttrTypeID INTEGER,"
					+ " AttrSystemFlag INTEGER,"
					+ " AttrName TEXT(255), "
					+ " ExID TEXT(255),"
					+ " Sort INTEGER,"
					+ " AttrShortName TEXT(255), "
					+ " AttrSetAccess INTEGER,"
					+ " AttrMin INTEGER,"
					+ " AttrMax INTEGER,"
					+ " CONSTRAINT PK_DS_Attributes PRIMARY KEY (AttrID))");

			// Attributes Values
			db.execSQL("CREATE TABLE DS_AttributesValues ("
					+ " AttrID INTEGER, AttrValueID INTEGER,"
					+ " AttrValueName TEXT(255),"
					+ " ExID TEXT(255), "
					+ " SystemFlag INTEGER,"
					+ " AttrValueShortName TEXT(255), "
					+ " CONSTRAINT PK_DS_AttributesValues PRIMARY KEY (AttrID, AttrValueID))");

			// Covers lookups on DS_AttributesValues by AttrId together with SystemFlag. The
			// table's key (AttrID, AttrValueID) only helps when AttrID is the leading filter.
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_AttributesValues_level ON DS_AttributesValues (AttrId, SystemFlag)");

			// Limit is wrapped in double quotes because LIMIT is an SQL keyword; without the
			// quotes the statement would not parse. The key combines both face ids with the
			// DictID/ID pair, so one face pair can hold one balance per object.
			db.execSQL("CREATE TABLE DS_Balance ("
					+ " MasterfID INTEGER, fID INTEGER, "
					+ " Date FLOAT, Value REAL, \"Limit\" REAL, "
					+ " DeferDays INTEGER, "
					+ " DictID INTEGER, ID INTEGER, "
					+ " CONSTRAINT PK_DS_Balance PRIMARY KEY (MasterfID, fID, DictID, ID))");

			// Balance documents are keyed by DocID together with the DictID/ID pair, so the same
			// DocID may appear once per object pair.
			db.execSQL("CREATE TABLE DS_Balance_Doc ("
					+ " DocID INTEGER, ClientID INTEGER, DocDate FLOAT, "
					+ " DocValue REAL, DocDelta REAL, DocTypeID INTEGER, OrderID INTEGER, "
					+ " DocNumber TEXT(50), DictID INTEGER, ID INTEGER, PayDate FLOAT, "
					+ " CONSTRAINT PK_DS_Balance_Doc PRIMARY KEY (DocID, DictID, ID))");

            // Invalid.Time in the same numeric form. It becomes the DEFAULT of
            // DS_Doc_Numbers.DateCalc, so number rows inserted without DateCalc carry that marker.
            // upgradeOldOptimumDatabase reuses the same expression when it rebuilds this table.
            double invalidTime = DateUtils.to(Invalid.Time);
			// Prefix and Server are part of the key, so a face, document type and payment type can
			// keep one Number row per distinct prefix and server pair.
			db.execSQL("CREATE TABLE DS_Doc_Numbers ("
					+ "fID INTEGER, DocTypeID INTEGER, Number TEXT(50), NumberDate FLOAT, ptID INTEGER, "
					+ " DateCalc FLOAT DEFAULT " + invalidTime + ", Prefix TEXT(50), Server INTEGER,"
					+ " CONSTRAINT PK_DS_DocNumbers PRIMARY KEY (fID, DocTypeID, ptID, Prefix, Server))");
			
			// Holds one prefix per face, document type and payment type, since those three columns
			// form the whole key.
			db.execSQL("CREATE TABLE DS_DocNumberPrefixes ("
					+ " fID INTEGER, DocTypeID INTEGER, ptID INTEGER, Prefix TEXT(255), "
					+ " CONSTRAINT PK_DS_DocNumberPrifixes PRIMARY KEY (fID, DocTypeID, ptID))");
			
			// DefaultValue is part of the key, so one document can hold two rows for the same
			// attribute and agent that differ only in DefaultValue. OwnerDistId is a plain column
			// here; upgrade step 10 adds it to older files with the default owner as value.
			db.execSQL("CREATE TABLE DS_DocsAttributes ("
					+ " DocID INTEGER, AttrID INTEGER, AttrValueID INTEGER,"
					+ " AttrText TEXT(255), MasterFID INTEGER,"
					+ " DefaultValue INTEGER,"
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_DocsAttributes PRIMARY KEY (DocID, AttrID, MasterFID, DefaultValue))");

			// One row per document type and attribute. OnChange and isHide reach older files
			// through upgrade step 36.
			db.execSQL("CREATE TABLE DS_DocTypesAttributes ("
					+ " DocTypeID INTEGER, AttrID INTEGER, "
					+ " AttrOption INTEGER, AttrSort INTEGER,"
					+ " OnChange TEXT, isHide INTEGER, "
					+ " CONSTRAINT PK_DS_DocTypesAttributes PRIMARY KEY (DocTypeID, AttrID))");

			// UfID defaults to -1 and is part of the key. Rows inserted without UfID therefore
			// share a concrete value, and duplicate debts still collide on the key. A NULL would
			// not take part in uniqueness checks in SQLite.
			db.execSQL("CREATE TABLE DS_DocsDebts ("
					+ "fID INTEGER,"
					+ " DocNumber TEXT(50), DocShippingDate FLOAT,"
					+ " DocCost REAL, DocDebt REAL, "
					+ " DocPaymentDate FLOAT,"
					+ " DocID INTEGER, DocMasterFID INTEGER, DictID INTEGER, ID INTEGER, "
                    + " UfID INTEGER DEFAULT -1, "
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_DocsDebts PRIMARY KEY (fID, DocNumber, DocID, DocMasterFID, DictID, ID, UfID ))");
			
			// One row per fID. Upgrade step 16 trims fName, fShortName and fAddress to 100
			// characters and fComment to 250 in older files, matching the sizes declared here.
			// SQLite itself does not enforce these TEXT lengths.
			db.execSQL("CREATE TABLE DS_Faces ("
					+ " fID INTEGER, fhID INTEGER, fName TEXT(100), fShortName TEXT(100), "
					+ " fType INTEGER, fAddress TEXT(100), fJurAddress TEXT(100), "
					+ " fPhone TEXT(50), fVIP TEXT(50), fEMail TEXT(60), "
					+ " fComment TEXT(250), fState INTEGER, fActiveFlag INTEGER, fJPFlag INTEGER, "
					+ " ExId TEXT(50),"
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_Faces PRIMARY KEY (fID))");

			// One bank-details row per face, since fID alone is the key.
			db.execSQL("CREATE TABLE DS_Faces_Accounts "
					+ "(fID INTEGER, fBankName TEXT(50), "
					+ " fBankAccount TEXT(50), fCorrAccount TEXT(50), fBIK TEXT(50), "
					+ " fINN TEXT(50), fOKPO TEXT(50), fOKONH TEXT(50), fState INTEGER, "
					+ " CONSTRAINT PK_DS_Faces_Accounts PRIMARY KEY (fID))");

			// Outlets PriceList
			db.execSQL("CREATE TABLE DS_Faces_PriceLists ("
					+ " fID INTEGER, plID INTEGER, "
					+ " ItemDictID INTEGER DEFAULT -1, ItemID INTEGER DEFAULT -1, "
					+ " PriceGroup INTEGER DEFAULT 0, Priority INTEGER DEFAULT 0, "
					+ " CONSTRAINT PK_DS_Faces_PriceLists PRIMARY KEY (fID, plID, ItemDictID, ItemID, PriceGroup, Priority))");


			
			// DefaultValue is part of the key, so a face can hold a default and a non-default
			// value for the same attribute. StartDate and EndDate default to the invalid-attribute
			// marker computed at the top of this method. DevDefaultValue reaches older files
			// through upgrade step 7.
			db.execSQL("CREATE TABLE DS_FacesAttributes ("
					+ " fID INTEGER, AttrID INTEGER, AttrValueID INTEGER, AttrText TEXT(255), "
					+ " DefaultValue INTEGER, attrState INTEGER,"
					+ " StartDate FLOAT DEFAULT " + dbInvalidDTAttrs
					+ ", EndDate FLOAT DEFAULT " + dbInvalidDTAttrs
					+ ", DevDefaultValue INTEGER,"
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_FacesAttributes PRIMARY KEY (fID, attrID, DefaultValue))");
			// These four indexes cover reads by face and value, by attribute alone, by face with
			// attrState, and by attribute with attrState. The key (fID, attrID, DefaultValue) does
			// not serve filters that begin with AttrID or attrState.
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_FacesAttributes_primary ON DS_FacesAttributes (fID, AttrValueID)");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_FacesAttributes_attrid ON DS_FacesAttributes (AttrID)");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_FacesAttributes_sync ON DS_FacesAttributes (fID, attrState)");
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_FacesAttributes_lookup ON DS_FacesAttributes (AttrID, attrState)");
			
			// Per-face values for objects identified by DictID and ID, one row per face and
			// object.
			db.execSQL("CREATE TABLE DS_FacesItems ("
					+ " fID INTEGER, DictID INTEGER, ID INTEGER, iAmount REAL, "
					+ " iPrice REAL, iText TEXT(100), ParaText TEXT(255), "
					+ " CONSTRAINT PK_DS_FacesItems PRIMARY KEY (fID, DictID, ID))");

			// Discounts SalesRules
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRules ("
					+ " ID INTEGER NOT NULL, TypeID INTEGER NOT NULL, Flags INTEGER, "
					+ " BeginDate FLOAT, EndDate FLOAT, ValueTypeID INTEGER DEFAULT -1, Priority INTEGER, "
					+ " RepeatCount INTEGER, exID TEXT(255), Comment TEXT(255), "
					+ " FatherSrID INTEGER DEFAULT -1, ActionFlag INTEGER DEFAULT 1, "
					+ " CONSTRAINT SalesRulesPK PRIMARY KEY (ID))");

			// The rule-object defaults of -1 keep ObjDictID and ObjID non-NULL when a row omits
			// them, so the key (RuleID, ObjDictID, ObjID) still rejects duplicates. DS_SalesRules
			// above is keyed by ID alone; upgrade step 10 copies those IDs into
			// DS_SalesRules_Server.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRulesObjects"
					+ "( RuleID INTEGER NOT NULL, "
					+ " ObjDictID INTEGER DEFAULT -1, ObjID INTEGER DEFAULT -1, "
					+ " ValueMin REAL, ValueMax REAL, ValueDefault REAL, "
					+ " CONSTRAINT SalesRulesObjectsPK PRIMARY KEY (RuleID, ObjDictID, ObjID))");

			// Same columns, defaults and key as the table that upgrade step 38 rebuilds, so fresh
			// and upgraded files agree. Flags defaults to 0 because it is part of the key.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRulesConditions"
					+ "( RuleID INTEGER NOT NULL, "
					+ " Type INTEGER DEFAULT 0,"
					+ " TypeID INTEGER DEFAULT 2830008,"
					+ " ObjID INTEGER DEFAULT -1,"
					+ " Value REAL, HistoryType INTEGER, HistoryValue INTEGER, Flags INTEGER DEFAULT 0, "
					+ " CONSTRAINT SalesRulesConditionsPK PRIMARY KEY (RuleID, Type, TypeID, ObjID, Flags))");

			// Usage counters per rule, agent and face; every column except ViewDate is NOT NULL.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRulesUsed"
					+ " ( srID INTEGER NOT NULL, MasterFID INTEGER NOT NULL, fID INTEGER NOT NULL, "
					+ " UseCount INTEGER NOT NULL, ViewDate FLOAT, fState INTEGER NOT NULL, "
					+ " CONSTRAINT SalesRulesUsedPK PRIMARY KEY (srID, MasterFID, fID))");

			// Dept and GUID are part of the key, so the same DictID/ID object can appear more than
			// once in one tree. Sort reaches older files through upgradeOldOptimumDatabase. The
			// indexes created further down cover Father, the DictID/ID pair and GUID.
			db.execSQL("CREATE TABLE DS_Forest ("
					+ "TreeID INTEGER, DictID INTEGER, ID INTEGER, "
					+ " Father INTEGER, Dept INTEGER, Leaf INTEGER, GUID INTEGER, Sort INTEGER DEFAULT 0,"
					+ " CONSTRAINT PK_DS_Forest PRIMARY KEY (TreeID, DictID, ID, Dept, GUID))");
			
			// Node descriptions keyed by ID alone.
			db.execSQL("CREATE TABLE DS_Forest_Nodes ("
					+ " ID INTEGER, AttrValueID INTEGER, Name TEXT(50), FullName TEXT(255), "
					+ " ExID TEXT(50), Sort INTEGER, State INTEGER, "
					+ " CONSTRAINT PK_DS_Forest_Nodes PRIMARY KEY (ID))");

			// The key (igID, itID) lets one group id appear under several itID values.
			db.execSQL("CREATE TABLE DS_IGroups ( "
					+ "igID INTEGER, igName TEXT(50), itID INTEGER, "
					+ " CONSTRAINT PK_DS_IGroups PRIMARY KEY (igID, itID))");

			// One row per iID. OwnerDistId reaches older files through upgrade step 10, filled
			// with the default owner.
			db.execSQL("CREATE TABLE DS_Items ("
					+ " iID INTEGER, itID INTEGER, iName TEXT(100), "
					+ " iShortName TEXT(50), it2ID INTEGER, UnitK1 INTEGER, UnitK2 INTEGER, "
					+ " iNDS INTEGER, iSort INTEGER, iIDText TEXT(50), Weight REAL, "
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_Items PRIMARY KEY (iID))");

			// item prices
			db.execSQL("CREATE TABLE DS_Items_Prices ("
					+ " iID INTEGER, plID INTEGER, CostRoubles REAL, "
					+ " CONSTRAINT PK_DS_Items_Prices PRIMARY KEY (iID, plID))");

			// One stock amount per item, since iID is the whole key.
			db.execSQL("CREATE TABLE DS_Items_Amounts ("
					+ " iID INTEGER, VanAmount REAL, "
					+ " CONSTRAINT PK_DS_Items_Amounts PRIMARY KEY (iID))");


			
			// One row per type id.
			db.execSQL("CREATE TABLE DS_ITypes ( "
					+ " itID INTEGER, itName TEXT(50), itShift INTEGER, "
					+ " CONSTRAINT PK_DS_ITypes PRIMARY KEY (itID))");

			// Print templates keyed by attribute, value and DefaultValue.
			db.execSQL("CREATE TABLE DS_PrintForms ("
					+ " AttrID INTEGER, AttrValueID INTEGER, DefaultValue INTEGER, "
					+ " FormTemplate TEXT, FormFlag INTEGER, "
					+ " CONSTRAINT PK_DS_PrintForms PRIMARY KEY (AttrID, AttrValueID, DefaultValue))");

			// merchandisers objects (arbitrary map of DS_Objects to agents)
			db.execSQL("CREATE TABLE DS_merObjects ("
					+ " dictID INTEGER, ID INTEGER, merTypeID INTEGER,"
					+ " OwnerDistId INTEGER,"
                    + " isHide INTEGER, "
					+ " CONSTRAINT PK_DS_merObjects PRIMARY KEY (dictID, ID, merTypeID, OwnerDistId))");
			// Serves loads of DS_merObjects filtered by merTypeID and then by object. The table
			// above has OwnerDistId in its key, which upgrade step 10 gives older files by
			// rebuilding the table. Its isHide column comes from step 50.
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_merobjects_load ON DS_merObjects (merTypeID ASC, dictID, ID)");

			// One visit per face, date and agent. RelatedVisitID is added to older files by
			// upgradeOldOptimumDatabase, and StartedInPoint by upgrade step 34.
			db.execSQL("CREATE TABLE DS_merPointsVisits ( "
					+ "fID INTEGER, vDate FLOAT, Layout INTEGER, Facing INTEGER, "
					+ " DopField1 INTEGER, DopField2 INTEGER, vState INTEGER,"
					+ " State INTEGER, DateBegin FLOAT, "
					+ " DateEnd FLOAT, Accept TEXT(50), Comment TEXT(255), MasterFID INTEGER, "
					+ " isStarted INTEGER DEFAULT 0, "
					+ " RelatedVisitID INTEGER DEFAULT -1, "
					+ " EXID TEXT, "
					+ "	StartedInPoint INTEGER DEFAULT 0, "
					+ " CONSTRAINT PK_DS_merPointsVisits PRIMARY KEY (fID, vDate, MasterFID))");
			
			// Messages keyed by agent and message ID. DevMessageId comes from upgrade step 13 and
			// MessageExtText from step 60.
			db.execSQL("CREATE TABLE DS_Messages ("
					+ "MasterFID INTEGER,"
					+ "ID INTEGER,"
					+ "Date FLOAT,"
					+ "Type INTEGER,"
					+ "Message TEXT(255),"
					+ "Status INTEGER,"
					+ "ClientID INTEGER,"
					+ "State INTEGER, "
					+ "MessageDateBegin FLOAT, "
					+ "MessageDateEnd FLOAT,"
					+ "DevMessageId INTEGER,"
						+ "MessageExtText TEXT,"
					+ " CONSTRAINT PK_DS_Messages PRIMARY KEY (MasterFID, ID))");
			
			// ChangeDate is part of the key, so each status change of a message is its own row.
			db.execSQL("CREATE TABLE DS_Messages_History ("
					+ "MasterFID INTEGER,"
					+ "mID INTEGER,"
					+ "ChangeDate FLOAT,"
					+ "Comment TEXT(255),"
					+ "Status INTEGER, "
					+ "fState INTEGER, "
					+ "fID INTEGER, "
					+ " CONSTRAINT PK_DS_Messages_History PRIMARY KEY (MasterFID, mID, ChangeDate))");

			// Value is part of the key, matching the rebuild in upgrade step 62. Rows that differ
			// only in Value can coexist.
			db.execSQL("CREATE TABLE DS_MessagesObjects ("
					+ "MessageID INTEGER," + "TypeId INTEGER," + "Id INTEGER,"
					+ "ValueId INTEGER," + "Value TEXT(255),"
					+ " CONSTRAINT PK_DS_MessagesObjects PRIMARY KEY (MessageID, TypeId, Id, ValueId, Value))");

			// One option row per agent and face pair.
			db.execSQL("CREATE TABLE DS_MobFaces ( "
					+ "MasterFID INTEGER, fID INTEGER, mOption INTEGER, "
					+ " CONSTRAINT PK_DS_MobFaces PRIMARY KEY (MasterFID, fID))");

			// Links payment types to DictID/ID objects, one row per distinct triple.
			db.execSQL("CREATE TABLE DS_Objects_pTypes ( "
					+ "ptID INTEGER, DictID INTEGER, ID INTEGER, "
					+ " CONSTRAINT PK_DS_Objects_pTypes PRIMARY KEY (ptID, DictID, ID))");

			// Common object attributes registry + str/int/real values for attrs
			db.execSQL("CREATE TABLE DS_ObjectsAttributes ("
					+ " AttrID INTEGER, DictID INTEGER, ID INTEGER, RecordID INTEGER, AttrValueID INTEGER, "
					+ " AttrText TEXT(255), Sort INTEGER, AttrOption INTEGER, State INTEGER, "
					+ " StartDate FLOAT DEFAULT " + dbInvalidDTAttrs
					+ ", EndDate FLOAT DEFAULT " + dbInvalidDTAttrs
					+ ", OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_ObjectsAttributes PRIMARY KEY (AttrID, DictID, ID, RecordID, OwnerDistId))");
			// DS_ObjectsAttributes above is keyed with RecordID and OwnerDistId, so an object can
			// hold several records per attribute and owner. This index, and idx_attrvalue_obj near
			// the end of this method, serve reads from the attribute side and from the value side.
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_attr_obj_value ON DS_ObjectsAttributes (AttrID, DictID, ID, AttrValueID)");
			
			// Orders keyed by agent and order id. temp_DS_Orders in createAutoSaveTables repeats
			// these columns, including ScriptId, ScriptPos and GUID, which older files get through
			// upgrade steps 19 and 58.
			db.execSQL("CREATE TABLE DS_Orders ("
					+ " orID INTEGER, orNumber TEXT(50), fID1 INTEGER, fID2 INTEGER, ptID INTEGER,"
					+ " orDate FLOAT, orShippingDate FLOAT,"
					+ " orComment TEXT(250), orSum REAL, orSumRoubles REAL, "
					+ " fState INTEGER, OrdType INTEGER, MasterOrderID INTEGER, fjpID INTEGER, "
					+ " orBillNumber TEXT(50), "
					+ " StoreID INTEGER, MasterFID INTEGER, MasterDocMasterfID INTEGER, orShippingDateEnd FLOAT, "
					+ " SessionPos INTEGER, "
					+ " SessionLen INTEGER, SessionId TEXT(255), ServiceId INTEGER, plID INTEGER, DocID TEXT(50), "
					+ " OwnerDistId INTEGER, "
					+ " ScriptId INTEGER, ScriptPos INTEGER, GUID TEXT, "
					+ " CONSTRAINT PK_DS_Orders PRIMARY KEY (MasterFID, orID))");
			
			// Order lines keyed by agent, order and item, so an item appears once per order.
			db.execSQL("CREATE TABLE DS_Orders_Items ("
					+ " GUID INTEGER, orID INTEGER, iID INTEGER, Amount REAL,"
					+ " OrderedAmount REAL, ReservedAmount REAL, "
					+ " plID INTEGER, Cost REAL, CostRoubles REAL, CostSum REAL, "
					+ " SumRoubles REAL, iUnitID INTEGER, MasterFID INTEGER, AmountRecommended REAL, "
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_OrdersItems PRIMARY KEY (MasterFID, orID, iID))");
			
			// Type and PartID extend the order-line key, so one line can be split into several
			// typed parts.
			db.execSQL("CREATE TABLE DS_Orders_Items_Details ("
					+ " MasterFID INTEGER, orID INTEGER, iID INTEGER, Type INTEGER, PartID INTEGER, "
					+ " Amount REAL, CostPrice REAL, Cost REAL, Comment TEXT(255), "
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_Orders_Items_Details PRIMARY KEY (MasterFID, orID, iID, Type, PartID))");

			// Payment types keyed by ptID. OwnerDistId reaches older files through upgrade step
			// 10.
			db.execSQL("CREATE TABLE DS_PaymentTypes ("
					+ " ptID INTEGER, ptName TEXT(50), ptMarkup INTEGER, ptType INTEGER, ExID TEXT(255), "
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_PaymentTypes PRIMARY KEY (ptID))");

			// Price lists keyed by plID. OwnerDistId reaches older files through upgrade step 10.
			db.execSQL("CREATE TABLE DS_PriceLists ("
					+ " plID INTEGER, plName TEXT(50), ExID TEXT(255), "
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_PriceLists PRIMARY KEY (plID))");

			// The route tables from here to DS_RoutePointsAttributes carry OwnerDistId. Upgrade
			// step 10 adds it to older files, and temp_ copies of headers, objects and points
			// appear further down.
			db.execSQL("CREATE TABLE DS_RouteHeaders (RouteID INTEGER,"
					+ " Name TEXT(256), Comment TEXT(256), " + "ExID TEXT(256), RouteNumber TEXT(256), "
					+ " Type INTEGER, RouteDate FLOAT, State INTEGER, DevRouteId INTEGER, "
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_RouteHeaders PRIMARY KEY (RouteId))");

			// Objects attached to a route, one row per route and DictID/ID pair.
			db.execSQL("CREATE TABLE DS_RouteObjects (RouteID INTEGER,"
					+ " DictID INTEGER, Id INTEGER, "
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_RouteObjects PRIMARY KEY (RouteId, DictId, Id))");

			// Route points keyed by route and PointId. DevPointId reaches older files through
			// upgradeOldOptimumDatabase.
			db.execSQL("CREATE TABLE DS_RoutePoints (RouteID INTEGER,"
					+ "	PointId INTEGER, Fid INTEGER,"
					+ " Start INTEGER, Duration INTEGER, "
					+ "	Type INTEGER, ServiceId INTEGER, PDA INTEGER, State INTEGER, DevPointId INTEGER, "
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_RoutePoints PRIMARY KEY (RouteId, PointId))");

			// RecordID is part of the key, so one attribute can carry several records per route.
			db.execSQL("CREATE TABLE DS_RouteAttributes (RouteID INTEGER,"
					+ "	AttrID INTEGER, RecordID INTEGER, AttrValueID INTEGER, AttrText TEXT(255), "
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_RouteAttributes PRIMARY KEY (AttrID, RouteId, RecordId))");

			// Same record scheme as DS_RouteAttributes, one level down at each route point.
			db.execSQL("CREATE TABLE DS_RoutePointsAttributes (RouteID INTEGER,"
					+ "	PointId INTEGER, AttrID INTEGER, RecordID INTEGER, AttrValueID INTEGER, AttrText TEXT(255), "
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_RoutePointsAttributes PRIMARY KEY (AttrID, RouteId, PointId, RecordId))");

			// Items of each script, one row per script and item id.
			db.execSQL("CREATE TABLE DS_Scripts_Items ( "
					+ "ScriptID INTEGER, ScriptItemID INTEGER, ScriptItemOrder INTEGER, ScriptItemOption INTEGER, "
					+ " CONSTRAINT PK_DS_ScriptsItems PRIMARY KEY (ScriptID, ScriptItemID))");
			
			// Key (MasterFID, ScheduleDate, Type). upgradeOldOptimumDatabase rebuilds older files
			// into this same shape.
			db.execSQL("CREATE TABLE DS_Schedule ("
					+ "MasterFID INTEGER,"
					+ "ScheduleDate FLOAT,"
					+ "ResultID INTEGER,"
					+ "Type INTEGER,"
					+ "State INTEGER,"
					+ "CONSTRAINT PK_DS_Schedule PRIMARY KEY (MasterFID, ScheduleDate, Type))");

			// OwnerDistId is in the key, so the same store and item may hold one amount per owner.
			// Upgrade step 10 rebuilds older files to add it.
			db.execSQL("CREATE TABLE DS_StoresAmounts ( "
					+ "StoreID INTEGER, ItemID INTEGER, Amount REAL, DictID INTEGER, "
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_StoresAmounts PRIMARY KEY (StoreID, ItemID, DictID, OwnerDistId))");
			
			// One row per unit id.
			db.execSQL("CREATE TABLE DS_Units ( "
					+ "UnitID INTEGER, UnitName TEXT(50), UnitSign TEXT(50), GostName TEXT(50), "
					+ " CONSTRAINT PK_DS_Units PRIMARY KEY (UnitID))");
			
			// Unit rates per item. upgradeOldOptimumDatabase rebuilds older files to gain this
			// key.
			db.execSQL("CREATE TABLE DS_UnitsItems ("
					+ "UnitID	INTEGER, IID INTEGER, Flags INTEGER,	Rate REAL, Level INTEGER, "
					+ " CONSTRAINT PK_DS_UnitsItems PRIMARY KEY (UnitID, iID))");
			
			// ************************************************************************************
			//	Events
			// ************************************************************************************

			db.execSQL("CREATE TABLE DS_Events ("
					+ "AuthorID INTEGER,"
					+ " EvID INTEGER, "
					+ "EvDate FLOAT,"
					+ "EvBeginDate FLOAT,"
					+ "EvEndDate FLOAT, "
					+ "EvType INTEGER,"
					+ "EvStatus INTEGER,"
					+ "EvClientID INTEGER,"
					+ "EvSubject TEXT(255),"
					+ "EvText TEXT, "
					+ " MasterFID INTEGER, ExID TEXT(255), "
					+ "EvContact INTEGER,"
					+ "EvSeverity INTEGER,"
					+ "State INTEGER, "
					+ "CONSTRAINT PK_DS_Events PRIMARY KEY (AuthorID, EvID))");

			// DefaultValue is part of the key, as in the other attribute tables, so an event can
			// hold a default and a non-default value for one attribute.
			db.execSQL("CREATE TABLE DS_EventsAttributes ("
					+ "AuthorID INTEGER,"
					+ "EvID INTEGER,"
					+ "AttrID INTEGER,"
					+ "AttrValueID INTEGER,"
					+ "AttrText TEXT(255),"
					+ "DefaultValue INTEGER, "
					+ "CONSTRAINT PK_DS_EventsAttributes PRIMARY KEY (AuthorID, EvID, AttrID, DefaultValue))");


			// Upgrade step 15 fills this table for older files with one row per existing DS_Events
			// row.
			db.execSQL(" CREATE TABLE DS_EventsAssignments (" +
					" AuthorID INTEGER, EvID INTEGER, MasterFid INTEGER, EventClientId INTEGER," +
					" LastEventStatus INTEGER, LastActionDate FLOAT, " +
					" CONSTRAINT PK_DS_EventsAssignments PRIMARY KEY (AuthorID, EvID, MasterFid, EventClientId))");

			// CommentAgent is part of the key, so the same action time can hold one row per
			// CommentAgent value. Upgrade step 32 rebuilds older files and sets CommentAgent to 0
			// for copied rows.
			db.execSQL(" CREATE TABLE DS_EventsActions (" +
					" AuthorID INTEGER, EvID INTEGER, MasterFid INTEGER, EventClientId INTEGER," +
					" EventStatus INTEGER, ActionDate FLOAT, " +
                            " Comment TEXT(4000), State INTEGER, CommentAgent INTEGER, " +
					" CONSTRAINT PK_DS_EventsActions PRIMARY KEY (AuthorID, EvID, MasterFid, EventClientId, ActionDate, CommentAgent))");

			// Keyed with AuthorId and CommentAgent as well as the file ids. Upgrade steps 15, 31
			// and 32 bring older files to this shape.
			db.execSQL(" CREATE TABLE DS_EventsFiles" +
					" ( MasterFID INTEGER, EventID INTEGER, FileID INTEGER, State INTEGER," +
					" FileName TEXT(260), AuthorId INTEGER, ClientId INTEGER, FileDate FLOAT, CommentAgent INTEGER, " +
					" CONSTRAINT PK_DS_EventsFiles PRIMARY KEY (MasterFID, EventID, FileID, AuthorId, CommentAgent))");
			
		// outlets contacts

		db.execSQL("CREATE TABLE DS_Faces_Contacts ("
				+ "DictFather INTEGER, FatherID INTEGER, DictChild INTEGER, ChildID INTEGER, "
				+ "Depth INTEGER, State INTEGER, "
				+ " CONSTRAINT DS_Faces_Contacts PRIMARY KEY (DictFather, FatherID, DictChild, ChildID))");

		// Conditions keyed by object, attribute, DopField and Type.
		db.execSQL("CREATE TABLE  DS_Attr_Conditions ( "
				+ " DictID INTEGER,  "
				+ " id  INTEGER, "
				+ " AttrID INTEGER,  "
				+ " DopField INTEGER,  "
				+ " Type  INTEGER,  "
				+ " AttrMin INTEGER,  "
				+ " AttrMax  INTEGER, "
				+ " AttrSetAccess INTEGER,  "
				+ " Condition TEXT,  "
				+ " ActionType INTEGER,  "
				+ " CONSTRAINT PK_DS_Attr_Conditions PRIMARY KEY (DictID, ID, AttrID, DopField, Type))");
		
				// indices ****************************************
				db.execSQL("CREATE INDEX idx_forest_father ON DS_Forest (father asc)");
				// Together with idx_forest_father above, these indexes let tree walks look up
				// children by father, rows by object and rows by guid without scanning DS_Forest.
				db.execSQL("CREATE INDEX idx_forest_obj ON DS_Forest (dictid, id)");
				db.execSQL("CREATE INDEX idx_forest_guid ON DS_Forest (guid)");

			// DopField defaults to -1 and DefaultValue to 0, and both are in the key, so rows that
			// omit them still take part in duplicate checks. AutoChange reaches older files
			// through upgrade step 22.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Orders_Objects_Attributes( "
					+ "	orID INTEGER, "
					+ "	MasterFID INTEGER, "
					+ "	DictID INTEGER, "
					+ "	Id INTEGER, "
					+ "	AttrID INTEGER, "
					+ "	AttrValueID INTEGER, "
					+ "	AttrText NVARCHAR(255), "
					+ "	DefaultValue INTEGER DEFAULT 0, "
					+ "   DopField INTEGER DEFAULT -1, "
					+ "   OwnerDistId INTEGER, "
					+ "   AutoChange INTEGER DEFAULT 0, "
					+ "	CONSTRAINT PK_DS_Orders_Objects_Attributes PRIMARY KEY (masterFID, orid, dictID, id, attrID, defaultValue, DopField))");

				// Uses the shared definition so this table, temp_DS_DocAttachments and the rebuild
				// in upgrade step 56 all get the same column order.
				createDS_DocAttachments(db, /*isTemporary*/false);


			// Keyed by fID and Database, so one agent can be listed once per database.
			db.execSQL("CREATE TABLE DS_Servers_Agents( "
					+ "fID INTEGER, Name TEXT(100), "
					+ " Database TEXT(100), Type INTEGER, "
					+ " CONSTRAINT PK_DS_Servers_Agents PRIMARY KEY (fID, Database))");

			// Image file names per object record. Upgrade step 9 shortens ObjectImageFileName
			// values in older files through cutPaths.
			db.execSQL("CREATE TABLE DS_ObjectsImages( "
					+ " AttrID INTEGER, DictId INTEGER, Id INTEGER, RecordID INTEGER, "
					+ " ObjectImageDate FLOAT, ObjectImageFileName TEXT(255), "
					+ " Sort INTEGER, State INTEGER, Comment TEXT, "
					+ " CONSTRAINT PK_DS_ObjectsImages PRIMARY KEY (AttrID, DictID, Id, RecordID))");

			// Parts keyed by PartID alone.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Parts ("
					+ " PartID INTEGER, "
					+ " iID INTEGER, "
					+ " Name TEXT, "
					+ " ShortName TEXT, "
					+ " ExID TEXT, "
					+ " Sort INTEGER, "
					+ " CONSTRAINT PK_DS_Parts PRIMARY KEY (PartID))");

				// Event is the whole key, so each event name holds at most one script.
				db.execSQL("CREATE TABLE IF NOT EXISTS DS_MobileScripts ("
						+ " Event TEXT, "
						+ " Script TEXT, "
						+ " CONSTRAINT PK_DS_MobileScripts PRIMARY KEY (Event))"
				);


				// Mobiles keyed by MobId and Database.
				db.execSQL("CREATE TABLE DS_Servers_Mobiles( MobId INTEGER, Code INTEGER, Type INTEGER, Database TEXT(100),"+
						" CONSTRAINT DS_Servers_Mobiles PRIMARY KEY (MobId, Database))");


				/**  Цели  Targets  **/
				db.execSQL("CREATE TABLE DS_Targets ("
						+ "TargetID INTEGER, ExID TEXT(255), TypeID INTEGER, Comment TEXT(255), DateBegin FLOAT, DateEnd FLOAT, "
						+ "Value REAL, Bonus REAL, Flags INTEGER, ResultObjectTypeID INTEGER DEFAULT -1, "
						+ "FatherID INTEGER, BonusType INTEGER, Shortfall REAL, AssociateTargetID INTEGER, "
						+ "CONSTRAINT PK_DS_Targets PRIMARY KEY (TargetID))");
				// Details keyed by target and DetailID.
				db.execSQL("CREATE TABLE DS_TargetsDetails ("
						+ "TargetID INTEGER, DetailID INTEGER, DictID INTEGER, ObjectID INTEGER, "
						+ "Value FLOAT, "
						+ "CONSTRAINT PK_DS_TargetsResults PRIMARY KEY (TargetID, DetailID))");

				// Objects of a target, one row per target, object type and object id.
				db.execSQL("CREATE TABLE DS_TargetsObjects ("
						+ "TargetID INTEGER, ObjectTypeID INTEGER, ObjectID INTEGER, Flags INTEGER, "
						+ "ObjectDictID INTEGER, "
						+ "CONSTRAINT PK_DS_TargetsObjects PRIMARY KEY (TargetID, ObjectTypeID, ObjectID))");
				// ObjectID defaults to -1 and is part of the key, so a result inserted without an
				// object still collides with another such result for the same target.
				db.execSQL("CREATE TABLE DS_TargetsResults ("
						+ "TargetID INTEGER, Result REAL, CalcTime FLOAT, ObjectID INTEGER DEFAULT -1, "
						+ "BonusResult REAL, "
						+ "CONSTRAINT PK_DS_TargetsResults PRIMARY KEY (TargetID, ObjectID))");
				// Bonus scale rows keyed by target and ScaleId.
				db.execSQL("CREATE TABLE DS_TargetsBonusScale ("
						+ "TargetId INTEGER, ScaleId INTEGER, MinRange REAL, MaxRange REAL, "
						+ "MinBonus REAL, MaxBonus REAL, "
						+ "CONSTRAINT PK_DS_TargetsBonusScale PRIMARY KEY (TargetId, ScaleId))");

	           // Holds one id value per type, since type is the whole key.
	           db.execSQL("CREATE TABLE DS_IDs(type INTEGER,id INTEGER,"+
		                  " CONSTRAINT PK_DS_Ids PRIMARY KEY (type))");

		   // Sales amounts per face, date and DictID/ID object.
		   db.execSQL("CREATE TABLE IF NOT EXISTS "
			   + "DS_Sales_History ("
			   + "fID INTEGER, vDate FLOAT, "
			   + "DictID INTEGER, ID INTEGER, "
			   + "amount FLOAT,"
			   + "CONSTRAINT PK_DS_Sales_History PRIMARY KEY (fID, vDate, DictID, ID))");

			// One calendar link per event and agent.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_EventsCalendar ("
					+ "EvId INTEGER, MasterFid INTEGER, CalendarId INTEGER, InCalendarId INTEGER, "
					+ "CONSTRAINT PK_DS_EventsCalendar PRIMARY KEY (EvId, MasterFid))");

			// DateUsed is part of the key. UsedCount and MasterFid reach older files through
			// upgrade steps 30 and 33.
			db.execSQL("CREATE TABLE DS_Script_Used "
					+ "( ScriptID  INTEGER, fID INTEGER , DateUsed float , fState INTEGER, UsedCount INTEGER, MasterFid INTEGER DEFAULT 0, "
					+ " CONSTRAINT PK_DS_Script_Used PRIMARY KEY (ScriptID, fID, DateUsed))");


			/***** mobile application users */
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_MobUsers ("
					+ " Password TEXT, StartDate FLOAT, EndDate FLOAT, fState INT, "
					+ "  CONSTRAINT PK_DS_MobUsers PRIMARY KEY (StartDate))");

			// Saved filters keyed by FilterID.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_CustomFilters ("
					+ " FilterID INTEGER, FilterName TEXT, FilterValue TEXT, "
					+ "  CONSTRAINT PK_DS_CustomFilters PRIMARY KEY (FilterID))");

			// Track points keyed by agent and PointDate, so each agent holds at most one point per
			// timestamp.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Tracks ("
					+ " MasterFid INTEGER, PointDate FLOAT, Latitude REAL, Longitude REAL, "
					+ " Speed REAL, PrevTime INTEGER, PrevDistance INTEGER, PointType INTEGER, "
					+ " CONSTRAINT PK_DS_Tracks PRIMARY KEY (MasterFid, PointDate))");

			// FileName is UNIQUE, so each file name has at most one version row.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_ClientFileVersions("
					+ "FileName TEXT UNIQUE, Version INTEGER, Build INTEGER, fState INTEGER)");


			// StartedDate defaults to 0 and is part of the key, so one assignment can have several
			// periods told apart by start date.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocTypesAssignments ( "
					+ "DocTypeId INTEGER, DictId INTEGER, Id INTEGER, StartedDate FLOAT DEFAULT 0, FinishedDate FLOAT DEFAULT 0, "
					+ "CONSTRAINT PK_DS_DocTypesAssignments PRIMARY KEY (DocTypeId, DictId, Id, StartedDate))");

			// Object attribute links keyed with OwnerDistId. Upgrade step 10 rebuilds older files
			// into this shape.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_MerObjAttributes ( "
					+ "AttrId INTEGER, DictId INTEGER, Id INTEGER, OwnerDistId INTEGER, "
					+ "CONSTRAINT PK_DS_MerObjAttributes PRIMARY KEY (AttrId, DictId, Id, OwnerDistId))");

			// Questions of a document type, one row per type and DictID/ID object.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocTypesQuestions ( "
					+ "DocTypeId INTEGER, DictId INTEGER, Id INTEGER, Sort INTEGER, "
					+ "CONSTRAINT PK_DS_DocTypesQuestions PRIMARY KEY (DocTypeId, DictId, Id))");

			// RecordId in the key allows several records per question attribute.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocTypesQuestions_Attributes ( "
					+ "DocTypeId INTEGER, DictId INTEGER, Id INTEGER, AttrId INTEGER, RecordId INTEGER, "
					+ "AttrValueId INTEGER, AttrText TEXT(255), "
					+ "CONSTRAINT PK_DS_DocTypesQuestions_Attributes PRIMARY KEY (DocTypeId, DictId, Id, AttrId, RecordId))");

            // IF NOT EXISTS makes this statement leave the table created a few lines above
            // untouched.
            db.execSQL("CREATE TABLE IF NOT EXISTS DS_ClientFileVersions("
					+ "FileName TEXT UNIQUE, Version INTEGER, Build INTEGER, fState INTEGER)");

			/*** TerritoryChanges **/
			db.execSQL("CREATE TABLE IF NOT EXISTS TerritoryChanges("
				+ "id INTEGER PRIMARY KEY, agentId INTEGER, clientId INTEGER, action INTEGER, sessionId INTEGER)");

			/*** TerritoryChangeErrors **/
			db.execSQL("CREATE TABLE IF NOT EXISTS TerritoryChangeErrors("
				+ "id INTEGER PRIMARY KEY, agentId INTEGER, clientId INTEGER, action INTEGER, sessionId INTEGER, text TEXT)");

            // ********************************************* temp_.. tables **************************************
			{

				/*** ClientServiceMatrix **/
				db.execSQL("CREATE TABLE IF NOT EXISTS ClientServiceMatrix ("
						+ "SMID INTEGER, ServiceId INTEGER, MasterFid INTEGER, fID INTEGER, "
						+ "StartDate FLOAT, EndDate FLOAT, Period INTEGER, "
						+ "ReqTimeBegin FLOAT, ReqTimeEnd FLOAT, ActiveFlag INTEGER, "
						+ "CONSTRAINT PK_ClientServiceMatrix PRIMARY KEY (SMID))");

				// One error message per ServiceId.
				db.execSQL("CREATE TABLE IF NOT EXISTS ClientServiceMatrixError ("
						+ "ServiceId INTEGER, ErrMessage TEXT(255), "
						+ "CONSTRAINT PK_ClientServiceMatrixError PRIMARY KEY (ServiceId))");

				// Same columns and key as ClientServiceMatrix; upgradeOldOptimumDatabase creates
				// and, where needed, rebuilds both.
				db.execSQL("CREATE TABLE IF NOT EXISTS temp_ClientServiceMatrix ("
						+ "SMID INTEGER, ServiceId INTEGER, MasterFid INTEGER, fID INTEGER, "
						+ "StartDate FLOAT, EndDate FLOAT, Period INTEGER, "
						+ "ReqTimeBegin FLOAT, ReqTimeEnd FLOAT, ActiveFlag INTEGER, "
						+ "CONSTRAINT PK_temp_ClientServiceMatrix PRIMARY KEY (SMID))");

				// The temp_ route tables mirror DS_RouteHeaders, DS_RouteObjects and
				// DS_RoutePoints with OwnerDistId already present. Upgrade step 10 therefore
				// checks for that column before adding it to them.
				db.execSQL("CREATE TABLE temp_DS_RouteHeaders (RouteID INTEGER,"
						+ " Name TEXT(256), Comment TEXT(256), " + "ExID TEXT(256), RouteNumber TEXT(256), "
						+ " Type INTEGER, RouteDate FLOAT, State INTEGER, DevRouteId INTEGER, "
						+ " OwnerDistId INTEGER, "
						+ " CONSTRAINT PK_temp_DS_RouteHeaders PRIMARY KEY (RouteId))");

				// Same columns and key as DS_RouteObjects.
				db.execSQL("CREATE TABLE temp_DS_RouteObjects (RouteID INTEGER,"
						+ " DictID INTEGER, Id INTEGER, "
						+ " OwnerDistId INTEGER, "
						+ " CONSTRAINT PK_temp_DS_RouteObjects PRIMARY KEY (RouteId, DictId, Id))");

				// Same columns and key as DS_RoutePoints.
				db.execSQL("CREATE TABLE temp_DS_RoutePoints (RouteID INTEGER,"
						+ "	PointId INTEGER, Fid INTEGER,"
						+ " Start INTEGER, Duration INTEGER, "
						+ "	Type INTEGER, ServiceId INTEGER, PDA INTEGER, State INTEGER, DevPointId INTEGER, "
						+ " OwnerDistId INTEGER, "
						+ " CONSTRAINT PK_temp_DS_RoutePoints PRIMARY KEY (RouteId, PointId))");

			}

			// Modules
			db.execSQL("CREATE TABLE Modules("
					+ "ModuleId INTEGER,"
					+ "Name TEXT(256),"
					+ "Mode INTEGER,"
					+ "Sort INTEGER,"
					+ "CONSTRAINT PK_temp_Modules PRIMARY KEY (ModuleId))");

			 // Carries OwnerDistId and DocOwnerDistId, which upgrade step 17 adds to older files
			 // and fills with the default owner.
			 db.execSQL("CREATE TABLE DS_SalesRulesDocuments ("
					 + "RuleId INTEGER,"
					 + "MasterFid INTEGER,"
					 + "OrId INTEGER,"
					 + "State INTEGER,"
					 + "OwnerDistId INTEGER,"
					 + "DocOwnerDistId INTEGER,"
					 + "CONSTRAINT PK_DS_SalesRulesDocuments PRIMARY KEY (RuleId, MasterFid, OrId))");


			 // One profile row per Id. Upgrade step 9 shortens Logo paths in older files through
			 // cutPaths.
			 db.execSQL("CREATE TABLE DS_SysProfile("
					 + "Id INTEGER,"
					 + "Logo TEXT,"
					 + "ChangeDate FLOAT,"
					 + "CONSTRAINT PK_DS_SysProfile PRIMARY KEY (Id))");

			 // Type is part of the key, so the same card can have its own settings per Type.
			 // Upgrade step 14 moves older rows here with Type set to "MainScreen".
			 db.execSQL("CREATE TABLE DashboardPrefs("
					 + "CardId INTEGER,"
					 + "isVisible INTEGER,"
					 + "isFixed INTEGER,"
					 + "SortOrder INTEGER,"
					 + "Type TEXT(255),"
					 + "CONSTRAINT PK_DashboardPrefs PRIMARY KEY (CardId, Type))");

			 // Settings keyed by card, Key and Type, the shape that upgrade step 14 rebuilds older
			 // files into.
			 db.execSQL("CREATE TABLE DashboardCardPrefs("
					 + "CardId INTEGER,"
					 + "Key TEXT(255),"
					 + "Value TEXT(255),"
					 + "Type TEXT(255),"
					 + "CONSTRAINT PK_DashboardCardPrefs PRIMARY KEY (CardId, Key, Type))");

			// Pairs each sales rule with an owner. Upgrade step 10 creates it for older files and
			// copies every DS_SalesRules ID with the default owner.
			db.execSQL("CREATE TABLE DS_SalesRules_Server( srID INTEGER, OwnerDistId INTEGER, CONSTRAINT PK_DS_SalesRules_Server PRIMARY KEY (srID, OwnerDistId))");

			// One device row per agent, since MasterFid is the whole key.
			db.execSQL("CREATE TABLE UserDevices ("
					+ "MasterFid INTEGER,"
					+ "IMEI TEXT(250),"
					+ "SerialNumber TEXT(250),"
					+ "DeviceCode TEXT(250),"
					+ "OSVersion TEXT(250),"
					+ "DeviceModel TEXT(250),"
					+ "ActualDate FLOAT,"
					+ "State INTEGER,"
					+ "CONSTRAINT PK_UserDevices PRIMARY KEY (MasterFid))");

			// Printed payments keyed by order, agent and owner.
			db.execSQL("CREATE TABLE temp_PrintedPayment("
					+ "orID INTEGER, "
					+ "MasterFID INTEGER, "
					+ "OwnerDistID INTEGER, "
					+ "GUID TEXT(36), "
					+ "orNumber TEXT(50), "
					+ "orMasterNumber TEXT(50), "
					+ "PrintDate FLOAT, "
					+ "CONSTRAINT PK_temp_PrintedPayment PRIMARY KEY(orID, MasterFID, OwnerDistID)) ");

			// Autosubstitution headers keyed by asId and dtId.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Autosubstitution ("
					+ "asId INTEGER, "
					+ "dtId INTEGER, "
					+ "exID TEXT(50), "
					+ "Comment TEXT(255), "
					+ "CONSTRAINT PK_DS_Autosubstitution PRIMARY KEY (asId, dtId))");

			// Condition attributes per autosubstitution.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Autosubstitution_Conditions ("
					+ "asId INTEGER, "
					+ "AttrId INTEGER, "
					+ "CONSTRAINT PK_DS_Autosubstitution_Conditions PRIMARY KEY (asId, AttrId))");

			// Objects and attributes per autosubstitution.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Autosubstitution_Objects ("
					+ "asId INTEGER,"
					+ " DictId INTEGER, "
					+ "Id INTEGER, AttrId INTEGER,"
					+ "CONSTRAINT PK_DS_Autosubstitution_Objects PRIMARY KEY (asId, DictId, Id, AttrId))");

			// Sort is part of the key, so each tree and criterion has at most one item per sort
			// position.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_ItemsSort ("
					+ "TreeId INTEGER, GuidCriterion INTEGER, ValueIdCriterion INTEGER,"
					+ " GuidBlockType INTEGER, GuidNodeType INTEGER, GuidPS INTEGER,"
					+ " Sort INTEGER, DictId INTEGER, Id INTEGER, MinAmount INTEGER, "
					+ "CONSTRAINT PK_DS_PerfectStore_ItemsSort PRIMARY KEY "
					+ "(TreeId, GuidCriterion, Sort))");

			// Groups keyed by every column except none, so identical group rows cannot repeat.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_ItemsGroups ("
					+ "TreeId INTEGER, "
					+ "GuidCriterion INTEGER, "
					+ "DictId INTEGER, "
					+ "Id INTEGER,"
					+ " Sort INTEGER,"
					+ " AttrId INTEGER,"
					+ " AttrValueId INTEGER, "
					+ "CONSTRAINT PK_DS_PerfectStore_ItemsGroups PRIMARY KEY "
					+ "(TreeId, GuidCriterion, DictId, Id, Sort, AttrId, AttrValueId))");

			// One row per object and replacement pair within a tree and criterion.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_ItemsReplacement ("
					+ "TreeId INTEGER, "
					+ "GuidCriterion INTEGER, "
					+ "DictId INTEGER, "
					+ "Id INTEGER, "
					+ "DictIdReplacement INTEGER, "
					+ "IdReplacement INTEGER, "
					+ "CONSTRAINT PK_DS_PerfectStore_ItemsReplacement PRIMARY KEY "
					+ "(TreeId, GuidCriterion, DictId, Id, DictIdReplacement, IdReplacement))");

			// Comment, TriggerValue, MaxValueFormula and TriggerValueFormula appear here directly.
			// Older files get them through upgrade steps 37, 42 and 52.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_Values ("
					+ "TreeId INTEGER,"
					+ " Guid INTEGER,"
					+ " AttrId INTEGER,"
					+ " AttrValueId INTEGER,"
					+ " Dept INTEGER, "
					+ "Father INTEGER,"
					+ " GuidCriterion INTEGER,"
					+ " GuidBlockType INTEGER, "
					+ "GuidNodeType INTEGER,"
					+ " ValueIdNodeType INTEGER,"
					+ " GuidPS INTEGER,"
					+ " Formula TEXT,"
					+ " MaxValue REAL,"
					+ " Sort INTEGER, "
					+ "ValuesVersionDate FLOAT,"
					+ " Comment TEXT,"
					+ " TriggerValue REAL,"
					+ " MaxValueFormula TEXT,"
					+ " TriggerValueFormula TEXT,"
					+ " CONSTRAINT PK_DS_PerfectStore_Values PRIMARY KEY "
					+ "(TreeId, Guid, AttrId, AttrValueId))");

			//Таблица результатов расчётов PS
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_CalculatedValues ("
					+ " MasterFid  INTEGER, mFid INTEGER, ValueDate FLOAT, NodeNumber INTEGER,"
					+ " ValueIdNodeType INTEGER, AttrId INTEGER, AttrValueId INTEGER,"
					+ " TreeId INTEGER, Guid INTEGER, Dept INTEGER, "
					+ "Father INTEGER, GuidPS INTEGER, Value REAL,"
					+ " MaxValue REAL, ValuesVersionDate FLOAT,"
					+ " State INTEGER,"
					+ " TriggerValue REAL, "
					+ "CONSTRAINT PK_DS_PerfectStore_CalculatedValues PRIMARY KEY (MasterFid, mFid,"
					+ " ValueDate, NodeNumber, AttrId, AttrValueId, Guid))");

			// The two money columns reach older files through upgrade step 28, with -1.0 as
			// default.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRules_Limits ( "
					+ " srID INTEGER, sr_limit FLOAT, sr_limit_remain FLOAT,"
					+ " SR_limit_money FLOAT, SR_limit_remain_money FLOAT,"
					+ " CONSTRAINT PK_DS_SalesRules_Limits "
					+ " PRIMARY KEY (srID))");


		// Attribute values per rule.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_AttributesValues_Rules ( "
				+ " RuleID INTEGER, AttrID INTEGER, AttrValueID INTEGER, "
				+ " CONSTRAINT PK_DS_AttributesValues_Rules "
				+ " PRIMARY KEY (RuleID, AttrID, AttrValueID))");

		// Condition type per rule and attribute value.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_AttributesValues_RulesConditions ( "
				+ " RuleID INTEGER, AttrID INTEGER, AttrValueID INTEGER, TypeCondition INTEGER, "
				+ " CONSTRAINT PK_DS_AttributesValues_RulesConditions "
				+ " PRIMARY KEY (RuleID, AttrID, AttrValueID))");

		// Creates the temp_ order tables and the photo path table. Every statement there uses IF
		// NOT EXISTS, so the same call can run from upgradeOldOptimumDatabase.
		createAutoSaveTables(db);
		// Adds the recognition tables; upgrade step 22 makes the same call for older files.
		RecognitionDatabaseHelper.prepareTables(db);

		// POSM
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Posm_Stocks ( "
					+ " StoreID INTEGER, iid INTEGER, Quantity INTEGER, Price REAL, "
					+ " CONSTRAINT PK_DS_Posm_Stocks "
					+ " PRIMARY KEY (StoreID, iid))");

		// Stores raw bytes per owner and GUID.
		db.execSQL("CREATE TABLE DS_OSE_Realogram ("
				+ " OwnerDistID INTEGER, GUID TEXT, Bytes BLOB, "
				+ " CONSTRAINT PK_DS_OSE_Realogram PRIMARY KEY (OwnerDistID, GUID))");

			//цены на фотографиях
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocRealogrammPrices ( "
					+ "	OwnerDistId INTEGER NOT NULL, MasterFid INTEGER NOT NULL, DocId INTEGER NOT NULL, "
					+ "	FotoOwnerDistId INTEGER NOT NULL, FotoGuid TEXT NOT NULL, "
					+ "	PosX INTEGER NOT NULL, PosY INTEGER NOT NULL,"
					+ "	Height INTEGER, Width INTEGER, "
					+ "   Price REAL, FacePosX INTEGER, FacePosY INTEGER,"
					+ "	State INTEGER, Probability FLOAT, "
					+ "	CONSTRAINT PK_DS_DocRealogrammPrices PRIMARY KEY "
					+ "(OwnerDistID, MasterFID, DocID, FotoOwnerdistid, FotoGuid, PosX, PosY))");

			//корректировка цен
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_OSE_Correction_Prices ( "
					+ "	OwnerDistId INTEGER, GUID TEXT, "
					+ "	AutoPosX INTEGER, AutoPosY INTEGER,"
					+ "	AutoHeight INTEGER, AutoWidth INTEGER, AutoPrice REAL, "
					+ "   AutoFacePosX INTEGER, AutoFacePosY INTEGER, CorrectionId INTEGER,"
					+ "	ManualPosX INTEGER, ManualPosY INTEGER,"
					+ "	ManualHeight INTEGER, ManualWidth INTEGER, ManualPrice REAL, "
					+ "   ManualFacePosX INTEGER, ManualFacePosY INTEGER, State INTEGER, ActiveFlag INTEGER, "
					+ "	CONSTRAINT PK_DS_OSE_Correction_Prices PRIMARY KEY "
					+ "(OwnerDistID, GUID, AutoPosX, AutoPosY, CorrectionId))");
					// Face and item pairs, one row per pair.
					db.execSQL("CREATE TABLE IF NOT EXISTS DS_FacesItemsSales ( "
							+ "	Fid INTEGER, iid INTEGER, "
							+ "	CONSTRAINT PK_DS_FacesItemsSales PRIMARY KEY "
							+ "(Fid, iid))");

		// IF NOT EXISTS makes this statement leave the table created just above untouched.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_FacesItemsSales ( "
					+ "	Fid INTEGER, iid INTEGER, "
					+ "	CONSTRAINT PK_DS_FacesItemsSales PRIMARY KEY "
					+ "(Fid, iid))");

			// Same columns as DS_PerfectStore_CalculatedValues, including TriggerValue. Upgrade
			// step 37 creates it for older files, and step 52 adds TriggerValue there.
			db.execSQL("CREATE TABLE IF NOT EXISTS tmp_DS_PerfectStore_CalculatedValues ("
					+ " MasterFid  INTEGER, mFid INTEGER, ValueDate FLOAT, NodeNumber INTEGER,"
					+ " ValueIdNodeType INTEGER, AttrId INTEGER, AttrValueId INTEGER,"
					+ " TreeId INTEGER, Guid INTEGER, Dept INTEGER, "
					+ "Father INTEGER, GuidPS INTEGER, Value REAL,"
					+ " MaxValue REAL, ValuesVersionDate FLOAT,"
					+ " State INTEGER,"
					+ " TriggerValue REAL, "
					+ "CONSTRAINT PK_DS_PerfectStore_CalculatedValues PRIMARY KEY (MasterFid, mFid,"
					+ " ValueDate, NodeNumber, AttrId, AttrValueId, Guid))");

			// Ordered by valuedate descending within mfid and attrvalueid, so reads of the newest
			// value per pair can stop at the first matching entry. Upgrade step 39 adds it to
			// older files.
			db.execSQL("CREATE INDEX IF NOT EXISTS DS_PerfectStore_CalculatedValues_mfid_attrvalueid_valuedate on DS_PerfectStore_CalculatedValues (mfid, attrvalueid, valuedate desc)");

			// Every key column except SrID defaults to -1, so rows that omit them still collide on
			// duplicates.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_DiscountUsed( "
					+ " SrID INTEGER NOT NULL, "
					+ " DictID INTEGER DEFAULT -1, "
					+ " ID INTEGER DEFAULT -1, "
					+ " MasterFid INTEGER DEFAULT -1, "
					+ " OrID INTEGER DEFAULT -1, "
					+ " OrDate FLOAT, "
					+ " Mfid INTEGER, "
					+ " Value REAL, "
					+ " fState INTEGER NOT NULL, "
					+ " CONSTRAINT DiscountUsedPK PRIMARY KEY (SrID, DictID, ID, MasterFid, OrID))");

			// Same columns and key as DS_DiscountUsed; upgrade step 40 creates it for older files.
			db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_DiscountUsed( "
					+ " SrID INTEGER NOT NULL, "
					+ " DictID INTEGER DEFAULT -1, "
					+ " ID INTEGER DEFAULT -1, "
					+ " MasterFid INTEGER DEFAULT -1, "
					+ " OrID INTEGER DEFAULT -1, "
					+ " OrDate FLOAT, "
					+ " Mfid INTEGER, "
					+ " Value REAL, "
					+ " fState INTEGER NOT NULL, "
					+ " CONSTRAINT DiscountUsedPK PRIMARY KEY (SrID, DictID, ID, MasterFid, OrID))");

			// Serves lookups by rule, object, date and face. Upgrade step 38 creates the same
			// index.
			db.execSQL("CREATE INDEX idx_discount_used ON DS_DiscountUsed (SrID, ID, OrDate, Mfid)");

			// Keyed by rule, object and face, so each combination holds one value.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRulesSaledHistory( "
					+ " SrID INTEGER NOT NULL, "
					+ " ID INTEGER DEFAULT -1, "
					+ " Mfid INTEGER, "
					+ " Value REAL, "
					+ " CONSTRAINT SalesRulesSaledHistoryPK PRIMARY KEY (SrID, ID, Mfid))");

			// ParentGuid and ParentAttrValueId are in the key, the shape that upgrade step 43
			// rebuilds older files into. A node can therefore be listed once per parent.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_Values_Tree ("
					+ " OwnerDistId INTEGER NOT NULL, "
					+ " Guid INTEGER NOT NULL, "
					+ " AttrValueId INTEGER NOT NULL, "
					+ " GuidPS INTEGER NOT NULL, "
					+ " ParentGuid INTEGER, "
					+ " ParentAttrValueId INTEGER, "
					+ "CONSTRAINT PerfectStore_Values_TreePK PRIMARY KEY (OwnerDistId, Guid, AttrValueId, ParentGuid, ParentAttrValueId))");

			// Pack contents keyed with OwnerDistID.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PackObjects ("
					+ "	PackId INTEGER NOT NULL, "
					+ "	DictID INTEGER NOT NULL, "
					+ "	Id INTEGER NOT NULL, "
					+ "	Rate REAL, "
					+ "	PriceRate REAL, "
					+ "	OwnerDistID INTEGER NOT NULL, "
					+ "	CONSTRAINT DS_PackObjects_PK PRIMARY KEY (PackId, DictID, Id, OwnerDistID))");
		// Visit attributes keyed by owner, visit (face, date, agent), attribute and record.
		db.execSQL("CREATE TABLE DS_merPointsVisitsAttributes ("
				+ "OwnerDistID INTEGER NOT NULL, "
				+ "fID INTEGER NOT NULL, "
				+ "vDate FLOAT NOT NULL, "
				+ "MasterFid INTEGER NOT NULL, "
				+ "AttrId INTEGER NOT NULL, "
				+ "RecordId INTEGER NOT NULL, "
				+ "AttrValueId INTEGER NOT NULL, "
				+ "AttrText TEXT, "
				+ "fState INTEGER NOT NULL, "
				+ " CONSTRAINT PK_DS_merPointsVisitsAttributes "
				+ " PRIMARY KEY (OwnerDistID, fID, vDate, MasterFid, AttrId, RecordId))");

		// Agent results keyed by agent, date and ValueID.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_AgentResults( "
				+ "MasterFid INTEGER NOT NULL, "
				+ "ValueDate FLOAT NOT NULL, "
				+ "ValueID INTEGER NOT NULL, "
				+ "Value REAL, "
				+ "CONSTRAINT DS_AgentResults_PK PRIMARY KEY (MasterFid, ValueDate, ValueID))");

		// StartDate is part of the key, so one face, item and attribute keeps a row per start
		// date. Upgrade step 51 creates it only when the table is absent.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_FacesItemsAttributes("
				+ "Fid INTEGER NOT NULL, "
				+ "Iid INTEGER NOT NULL, "
				+ "AttrId INTEGER NOT NULL, "
				+ "RecordId INTEGER NOT NULL, "
				+ "StartDate FLOAT NOT NULL, "
				+ "EndDate FLOAT, "
				+ "AttrValueId INTEGER, "
				+ "AttrText TEXT, "
				+ "ChangeDate FLOAT, "
				+ "OwnerDistID INTEGER NOT NULL, "
				+ "CONSTRAINT DS_FacesItemsAttributes_PK "
				+ "PRIMARY KEY (Fid, Iid, AttrId, RecordId, StartDate, OwnerDistID))");

		// Serves reads that start from AttrValueID. Upgrade step 55 adds it to older files.
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_attrvalue_obj ON DS_ObjectsAttributes(AttrValueID, DictID, ID)");

		// Queue entries keyed by document, agent and owner.
		db.execSQL("CREATE TABLE temp_RecognitionQueue (DocID INTEGER, "
				+ "MasterFID INTEGER, OwnerDistID INTEGER, "
				+ "IsRecognizeOnly INTEGER, CONSTRAINT PK_temp_RecognitionQueue PRIMARY KEY (DocID, MasterFID, OwnerDistID))");

			// Attachments keyed by message, agent and RecordID.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_MessagesAttachments("
					+ " MessageID INTEGER NOT NULL, " + " MasterFID INTEGER NOT NULL, "
					+ " RecordID INTEGER NOT NULL, " + " Name NVARCHAR(510), " + " Comment NVARCHAR(510),"
					+ " AttachmentPath TEXT " + " NOT NULL, " + " AuthorID INTEGER NOT NULL, "
					+ " RecordState INTEGER NOT NULL, " + " Filename NVARCHAR(510) NOT NULL, "
					+ " CONSTRAINT PK_DS_MessagesAttachments PRIMARY KEY (MessageID, MasterFID, RecordID))");

			//корректировка дублей.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_OSE_Correction_Duplicates ( "
					+ "	OwnerDistId INTEGER, GUID TEXT, "
					+ "	AutoPosX INTEGER, AutoPosY INTEGER,"
					+ "   IsDuplicate INTEGER, "
					+ "	CONSTRAINT PK_DS_OSE_Correction_Duplicates PRIMARY KEY "
					+ "(OwnerDistID, GUID, AutoPosX, AutoPosY))");

			/************** Для опросов ***********************************/
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey ( "
					+ "	OwnerDistId INTEGER, SurveyID INTEGER, Description TEXT, Image TEXT, "
					+ "   StartDate FLOAT, EndDate FLOAT, RepeatEvery INTEGER, RepeatInterval INTEGER, "
					+ "   Weekdays INTEGER, Required INTEGER, HideIfNotRequired INTEGER, VisitRelated INTEGER, SurveyName TEXT, "
					+ "	CONSTRAINT PK_DS_Survey PRIMARY KEY (OwnerDistID, SurveyID))");
			// Sections per survey.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey_Sections ( "
					+ "	OwnerDistId INTEGER, SurveyID INTEGER, SectionID INTEGER, Description TEXT, Image TEXT, "
					+ "   Sort INTEGER, SectionName TEXT, "
					+ "	CONSTRAINT PK_DS_Survey_Sections PRIMARY KEY (OwnerDistID, SurveyID, SectionID))");
			// Questions per survey section.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey_Questions ( "
					+ "	OwnerDistId INTEGER, SurveyID INTEGER, SectionID INTEGER, QuestionID INTEGER, Description TEXT, Image TEXT, "
					+ "   ResultType INTEGER, FreeAnswer INTEGER, HighLimit FLOAT, LowLimit FLOAT, "
					+ "   MinAnswerCount INTEGER, MaxAnswerCount INTEGER, RandomizeAnswers INTEGER, Sort INTEGER, QuestionName TEXT, "
					+ "	CONSTRAINT PK_DS_Survey_Questions PRIMARY KEY (OwnerDistID, SurveyID, SectionID, QuestionID))");
			// Answers per question.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey_Question_Answers ( "
					+ "	OwnerDistId INTEGER, SurveyID INTEGER, SectionID INTEGER, QuestionID INTEGER, AnswerID INTEGER, "
					+ "	Description TEXT, Image TEXT, Sort INTEGER, AnswerName TEXT, "
					+ "	CONSTRAINT PK_DS_Survey_Question_Answers PRIMARY KEY (OwnerDistID, SurveyID, SectionID, QuestionID, AnswerID))");
			// Rules per survey, keyed by SurveyRuleID.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey_Rules ( "
					+ "	OwnerDistId INTEGER, SurveyID INTEGER, SurveyRuleID INTEGER, FromSection INTEGER, ToSection INTEGER, "
					+ "	Condition TEXT, Sort INTEGER, "
					+ "	CONSTRAINT PK_DS_Survey_Rules PRIMARY KEY (OwnerDistID, SurveyID, SurveyRuleID))");
			// Availability per survey, visit date and face.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey_Available ( "
					+ "	OwnerDistId INTEGER, SurveyID INTEGER, VisitDate FLOAT, fid INTEGER, Is_Mandatory INTEGER, "
					+ "	CONSTRAINT PK_DS_Survey_Available PRIMARY KEY (OwnerDistID, SurveyID, VisitDate, fid))");
			// Creates each result table twice, once under the plain name and once with the temp_
			// prefix. The prefix is also added to the constraint name. Upgrade step 63 runs the
			// same loop.
			for (String T : Arrays.asList("", "temp_")) {
				// Survey results keyed by owner and SurResGuid.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + T + "DS_Survey_Results ( "
						+ "	OwnerDistId INTEGER, SurResGuid TEXT, MasterFid INTEGER, Fid INTEGER, AnswerDate FLOAT, "
						+ "	SurveyOwnerDistId INTEGER, SurveyID INTEGER, State INTEGER, "
						+ "	CONSTRAINT PK_"+T+"DS_Survey_Results PRIMARY KEY (OwnerDistID, SurResGuid))");
				// Answers of one survey result, keyed by section number, section, question and
				// ResultID.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + T + "DS_Survey_Question_Results ( "
						+ "	OwnerDistId INTEGER, SurResGuid TEXT, SectionNUM INTEGER, SectionID INTEGER, QuestionID INTEGER, ResultID INTEGER, "
						+ "	AnswerID INTEGER, ResultText TEXT, "
						+ "	CONSTRAINT PK_"+T+"DS_Survey_Question_Results PRIMARY KEY (OwnerDistID, SurResGuid, SectionNUM, SectionID, QuestionID, ResultID))");
				// Attachment paths and URLs per answer, with the same key as the answers table.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + T + "DS_Survey_Question_Results_Attachments ( "
						+ "	OwnerDistId INTEGER, SurResGuid TEXT, SectionNUM INTEGER, SectionID INTEGER, QuestionID INTEGER, ResultID INTEGER, "
						+ "	ResultPath TEXT, ResultURL TEXT, State INTEGER, "
						+ " CONSTRAINT PK_"+T+"DS_Survey_Question_Results_Attachments PRIMARY KEY (OwnerDistID, SurResGuid, SectionNUM, SectionID, QuestionID, ResultID))");
			}
			// One limit row per face and discount program.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRulesFacesLimits ( "
					+ " Mfid INTEGER, DiscountProgramm INTEGER, ProgrammLimit FLOAT, ProgrammCurrentSalesOut FLOAT, ProgrammItemsAttributes TEXT, "
					+ " CONSTRAINT PK_DS_SalesRulesFacesLimits PRIMARY KEY (Mfid, DiscountProgramm))");
	}


	/**
	 * Single definition of the attachments table for the real and temp_ names, used by onCreate,
	 * createAutoSaveTables and the step 56 rebuild. IF NOT EXISTS leaves an existing table as it
	 * is. Both names get the same constraint name, which SQLite allows because constraint names
	 * belong to their table.
	 */
	private static void createDS_DocAttachments(SQLiteDatabase db, boolean isTemporary) {

		// isTemporary only picks the name; both tables get identical columns and key.
		String TABLE_NAME = isTemporary ? "temp_DS_DocAttachments" : "DS_DocAttachments";
		
		// The column order written here is the order that reorderDS_DocAttachmentsColumns
		// restores.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"( "
				+ " MasterFID INTEGER, DocID INTEGER, FileID INTEGER, State INTEGER, "
				+ " FileName TEXT(260), FileDate FLOAT, AttrID INTEGER, "
				+ " OwnerDistId INTEGER, GUID TEXT, URL TEXT, "
				+ " CONSTRAINT PK_DS_DocAttachments PRIMARY KEY "
				+ " (MasterFID, DocID, FileID, AttrID))");
	}
	
	/**
	 * Every statement here uses IF NOT EXISTS, so a table that already exists with an older shape
	 * keeps its old columns. Later code checks columns with columnExistsInTable before altering
	 * these tables.
	 */
	private void createAutoSaveTables(SQLiteDatabase db) {
		// Mirrors DS_Orders, including ScriptId, ScriptPos, GUID and OwnerDistId.
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_Orders ("
				+ " orID INTEGER, orNumber TEXT(50), fID1 INTEGER, fID2 INTEGER, ptID INTEGER,"
				+ " orDate FLOAT, orShippingDate FLOAT,"
				+ " orComment TEXT(250), orSum REAL, orSumRoubles REAL, "
				+ " fState INTEGER, OrdType INTEGER, MasterOrderID INTEGER, fjpID INTEGER, "
				+ " orBillNumber TEXT(50), "
				+ " StoreID INTEGER, MasterFID INTEGER, MasterDocMasterfID INTEGER, orShippingDateEnd FLOAT, "
				+ " SessionPos INTEGER, "
				+ " SessionLen INTEGER, SessionId TEXT(255), ServiceId INTEGER, plID INTEGER, DocID TEXT(50), "
				+ " OwnerDistId INTEGER, "
				+ " ScriptId INTEGER, ScriptPos INTEGER, GUID TEXT, "
				+ " CONSTRAINT PK_DS_Orders PRIMARY KEY (MasterFID, orID))");
			
			// Mirrors DS_Orders_Items, key included.
			db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_Orders_Items ("
					+ " GUID INTEGER, orID INTEGER, iID INTEGER, Amount REAL,"
					+ " OrderedAmount REAL, ReservedAmount REAL, "
					+ " plID INTEGER, Cost REAL, CostRoubles REAL, CostSum REAL, "
					+ " SumRoubles REAL, iUnitID INTEGER, MasterFID INTEGER, AmountRecommended REAL, "
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_OrdersItems PRIMARY KEY (MasterFID, orID, iID))");

			// Mirrors DS_DocsAttributes, key included.
			db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_DocsAttributes ("
					+ " DocID INTEGER, AttrID INTEGER, AttrValueID INTEGER,"
					+ " AttrText TEXT(255), MasterFID INTEGER,"
					+ " DefaultValue INTEGER,"
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_DocsAttributes PRIMARY KEY (DocID, AttrID, MasterFID, DefaultValue))");

			// Mirrors DS_Orders_Objects_Attributes, including the DopField and AutoChange
			// defaults.
			db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_Orders_Objects_Attributes( "
				+ " orID INTEGER, "
				+ " masterFID INTEGER, "
				+ " dictID INTEGER, "
				+ " id INTEGER, "
				+ " attrID INTEGER, "
				+ " attrValueID INTEGER, "
				+ " AttrText NVARCHAR(255), "
				+ " DefaultValue INTEGER DEFAULT 0, "
				+ " DopField INTEGER DEFAULT -1, "
				+ " OwnerDistId INTEGER, "
				+ " AutoChange INTEGER DEFAULT 0, "
				+ " CONSTRAINT PK_DS_Orders_Objects_Attributes PRIMARY KEY (masterFID, orid, dictID, id, attrID, defaultValue, DopField))");

			// Creates temp_DS_DocAttachments from the shared definition.
			createDS_DocAttachments(db, /*isTemporary*/true);
			// Mirrors DS_Orders_Items_Details, key included.
			db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_Orders_Items_Details ("
					+ " MasterFID INTEGER, orID INTEGER, iID INTEGER, Type INTEGER, PartID INTEGER, "
					+ " Amount REAL, CostPrice REAL, Cost REAL, Comment TEXT(255), "
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_Orders_Items_Details PRIMARY KEY (MasterFID, orID, iID, Type, PartID))");
		// Paths of photos to process, keyed by Path, so a path is queued once. Upgrade step 48
		// creates it for older files.
		db.execSQL("CREATE TABLE IF NOT EXISTS SkynetProcessPhotos ( Path TEXT, Date FLOAT, CONSTRAINT PK_SkynetProcessPhotos PRIMARY KEY (Path))");
		}
	
	/**
	 * Logs the version the schema reached, once per completed onUpgrade.
	 */
	private void upgradeReport(int toVersion) {
		Logger.info(TAG, "The database structure is updated to version %d", toVersion);
	}
	
	/**
	 * Runs inside the helper's transaction, so an exception in any step undoes all steps and the
	 * stored version stays oldVersion. Each block runs when the range crosses its number. For
	 * example, old 36 and new 40 run steps 37, 38, 39 and 40 in that order. Later steps rely on
	 * tables that earlier steps create.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Logged before any step, so a failed upgrade still shows its range in the log.
		Logger.info(TAG, "Upgrade database structure from %d to %d", oldVersion, newVersion);
		
		// Step 2 uses a plain CREATE TABLE, so it expects Modules to be absent.
		if (oldVersion < 2 && newVersion >= 2) {
			db.execSQL("CREATE TABLE Modules("
				+ "ModuleId INTEGER,"
				+ "Name TEXT(256),"
				+ "Mode INTEGER,"
				+ "Sort INTEGER,"
				+ "CONSTRAINT PK_temp_Modules PRIMARY KEY (ModuleId))");
		}
		
		// Step 3 removes seven tables. A missing one makes DROP TABLE throw and rolls back the
		// whole upgrade.
		if (oldVersion < 3 && newVersion >= 3) {
			// удаляем таблицы БД, которые больше не используются
			db.execSQL("DROP TABLE DS_FacesImages");
			db.execSQL("DROP TABLE DS_ItemsImages");
			db.execSQL("DROP TABLE DS_MerAttributes");
			db.execSQL("DROP TABLE ds_pform");
			db.execSQL("DROP TABLE DS_ClientService");
			db.execSQL("DROP TABLE DS_Stores_ATTR_Remain");
			db.execSQL("DROP TABLE DS_SchemeObjects");
		}
		
		// Step 4 adds DS_SalesRulesDocuments without the owner columns that step 17 adds, and
		// rebuilds DS_Items_Prices.
		if (oldVersion < 4 && newVersion >= 4) {
			 db.execSQL("CREATE TABLE DS_SalesRulesDocuments ("
					 + "RuleId INTEGER,"
					 + "MasterFid INTEGER,"
					 + "OrId INTEGER,"
					 + "State INTEGER,"
					 + "CONSTRAINT PK_DS_SalesRulesDocuments PRIMARY KEY (RuleId, MasterFid, OrId))");

			 // пересоздаём DS_Items_Prices только с нужными полями
			 db.execSQL("ALTER TABLE DS_Items_Prices RENAME TO DS_Items_Prices_Temp");
			 // The rename, create, copy and drop sequence keeps only iID, plID and CostRoubles.
			 // Other columns of the old table are dropped.
			 db.execSQL("CREATE TABLE DS_Items_Prices ("
						+ " iID INTEGER, plID INTEGER, CostRoubles REAL, "
						+ " CONSTRAINT PK_DS_Items_Prices PRIMARY KEY (iID, plID))");
			 // Copies rows by position into the three new columns. Duplicate (iID, plID) pairs in
			 // the old table would break the new key and abort the upgrade.
			 db.execSQL("INSERT INTO DS_Items_Prices"
						+ " SELECT iID, plID, CostRoubles FROM DS_Items_Prices_Temp");

			 // The renamed copy is dropped only after its rows are in the new table.
			 db.execSQL("DROP TABLE DS_Items_Prices_Temp");
		}
		
		// Step 5 adds the profile table whose Logo paths step 9 later shortens.
		if (oldVersion < 5 && newVersion >= 5) {
			db.execSQL("CREATE TABLE DS_SysProfile("
					+ "Id INTEGER,"
					+ "Logo TEXT,"
					+ "ChangeDate FLOAT,"
					+ "CONSTRAINT PK_DS_SysProfile PRIMARY KEY (Id))");
		}
		
		// Step 6: ADD COLUMN leaves existing rows with NULL in ObjectDictID.
		if (oldVersion < 6 && newVersion >= 6) {			
			db.execSQL("ALTER TABLE DS_TargetsObjects ADD COLUMN ObjectDictID INTEGER");
		}			
		
		// Step 7: existing rows get NULL in DevDefaultValue.
		if (oldVersion < 7 && newVersion >= 7) {			
			db.execSQL("ALTER TABLE DS_FacesAttributes ADD COLUMN DevDefaultValue INTEGER");
		}
		
		// Step 8 creates the dashboard tables keyed by CardId alone. Step 14 rebuilds them with
		// Type in the key.
		if (oldVersion < 8 && newVersion >= 8) {
			db.execSQL("CREATE TABLE DashboardPrefs("
					+ "CardId INTEGER,"
					+ "isVisible INTEGER,"
					+ "isFixed INTEGER,"
					+ "SortOrder INTEGER,"
					+ "CONSTRAINT PK_DashboardPrefs PRIMARY KEY (CardId))");
			
			// First form of the card settings table, keyed by CardId and Key.
			db.execSQL("CREATE TABLE DashboardCardPrefs("
					+ "CardId INTEGER,"
					+ "Key TEXT(255),"
					+ "Value TEXT(255),"
					+ "CONSTRAINT PK_DashboardCardPrefs PRIMARY KEY (CardId, Key))");
		}
		
		// Step 9 shortens absolute paths stored in four tables through cutPaths. The key columns
		// given here must be integers, because cutPaths reads them with getInt.
		if (oldVersion < 9 && newVersion >= 9) {
			// DS_SysProfile is keyed by Id alone.
			cutPaths(db, "DS_SysProfile", new String[] { "Id" }, "Logo");
			// Four-column key of DS_DocAttachments.
			cutPaths(db, "DS_DocAttachments", new String[] { "MasterFID",
					"DocID", "FileID", "AttrID" }, "FileName");
			// Uses the three-column key the table had before step 15.
			cutPaths(db, "DS_EventsFiles", new String[] { "MasterFID",
					"EventID", "FileID" }, "FileName");
			// Shortens image file names per object record.
			cutPaths(db, "DS_ObjectsImages", new String[] { "AttrID", "DictID",
					"Id", "RecordID" }, "ObjectImageFileName");
		}
		
		if (oldVersion < 10 && newVersion >= 10) {
			// Step 10 reads the default owner once, before any change, and uses it for every
			// existing row below. If the agent or its attribute row is missing, the value is -1
			// and rows get -1.
			int ownerDistId = getDefaultOwnerDistId(db);
			// New table pairing each sales rule with an owner.
			db.execSQL("CREATE TABLE DS_SalesRules_Server ("
					+ "srID INTEGER,"
					+ "OwnerDistId INTEGER,"
					+ "CONSTRAINT PK_DS_SalesRules_Server PRIMARY KEY (srID, OwnerDistId))");
			// Copies every existing rule ID together with the default owner value bound as the
			// parameter.
			DbHelper
					.execSQL(
							db,
							"INSERT INTO DS_SalesRules_Server SELECT ID, ? FROM DS_SalesRules",
							ownerDistId);
			// ADD COLUMN with a DEFAULT fills existing rows with that value. Every listed table
			// therefore ends up with the default owner in all current rows.
			String[] tables = { "DS_Faces", "DS_FacesAttributes",
					"DS_RouteHeaders", "DS_RouteObjects", "DS_RoutePoints",
					"DS_RouteAttributes", "DS_RoutePointsAttributes",
					"DS_Orders", "DS_Orders_Items", "DS_Orders_Items_Details",
					"DS_Orders_Objects_Attributes", "DS_DocsAttributes",
					"DS_DocAttachments", "DS_Items", "DS_PriceLists",
					"DS_PaymentTypes", "DS_DocsDebts" };
			// No column check here, so each listed table must exist and lack OwnerDistId, or the
			// ALTER throws.
			for (String t : tables) {
				DbHelper.execSQL(db, "ALTER TABLE " + t
						+ " ADD COLUMN OwnerDistId INTEGER DEFAULT "
						+ ownerDistId);
			}
			// These temp_ tables may already have OwnerDistId, because their current definitions
			// in onCreate and createAutoSaveTables include it.
			String temp_tables[] = { "temp_DS_RouteHeaders",
					"temp_DS_RouteObjects", "temp_DS_RoutePoints", "temp_DS_Orders",
					"temp_DS_Orders_Items", "temp_DS_Orders_Items_Details", "temp_DS_Orders_Objects_Attributes",
					"temp_DS_DocsAttributes", "temp_DS_DocAttachments" };
			// Adds the column only when it is missing, so fresh and older temp_ tables both end up
			// with it.
			for (String t : temp_tables) {
				if (!columnExistsInTable(db, t, "OwnerDistId")) {
					DbHelper.execSQL(db, "ALTER TABLE " + t
							+ " ADD COLUMN OwnerDistId INTEGER DEFAULT "
							+ ownerDistId);
				}
			}
			// In SQLite, indexes follow a renamed table. Dropping this one first frees its name so
			// it can be recreated on the new table.
			db.execSQL("DROP INDEX IF EXISTS idx_merobjects_load");
			// OwnerDistId joins the primary key, which ALTER TABLE cannot change. The table is
			// therefore rebuilt: renamed, created anew, filled and dropped.
			db.execSQL("ALTER TABLE DS_merObjects RENAME TO DS_merObjects_Temp");

			// Rebuilt without isHide, which step 50 adds later.
			db.execSQL("CREATE TABLE DS_merObjects ("
					+ " dictID INTEGER, ID INTEGER, merTypeID INTEGER,"
					+ " OwnerDistId INTEGER,"
					+ " CONSTRAINT PK_DS_merObjects PRIMARY KEY (dictID, ID, merTypeID, OwnerDistId))");
			// Each old row is copied with the default owner placed in the new key column.
			DbHelper
					.execSQL(
							db,
							"INSERT INTO DS_merObjects SELECT dictID, ID, merTypeID, ? FROM DS_merObjects_Temp",
							ownerDistId);
			// Recreates the index on the new table under its old name.
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_merobjects_load ON DS_merObjects (merTypeID ASC, dictID, ID)");
			// The old copy is dropped only after its rows are copied.
			db.execSQL("DROP TABLE DS_merObjects_Temp");

			// Same invalid-attribute marker as in onCreate, reused as the date default of the
			// rebuilt table.
			double dbInvalidDTAttrs = DateUtils.to(Invalid.AttributeTime);
			// Frees the index name before the rename, for the same reason as idx_merobjects_load
			// above.
			db.execSQL("DROP INDEX IF EXISTS idx_attr_obj_value");
			// Rebuilt so that OwnerDistId becomes part of the key.
			db.execSQL("ALTER TABLE DS_ObjectsAttributes RENAME TO DS_ObjectsAttributes_Temp");
			// Same definition as in onCreate.
			db.execSQL("CREATE TABLE DS_ObjectsAttributes ("
					+ " AttrID INTEGER, DictID INTEGER, ID INTEGER, RecordID INTEGER, AttrValueID INTEGER, "
					+ " AttrText TEXT(255), Sort INTEGER, AttrOption INTEGER, State INTEGER, "
					+ " StartDate FLOAT DEFAULT " + dbInvalidDTAttrs
					+ ", EndDate FLOAT DEFAULT " + dbInvalidDTAttrs
					+ ", OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_ObjectsAttributes PRIMARY KEY (AttrID, DictID, ID, RecordID, OwnerDistId))");
			// Copies eleven old columns by name and binds the default owner as the twelfth.
			DbHelper.execSQL(db, "INSERT INTO DS_ObjectsAttributes "
					+ "SELECT AttrID, DictID, ID, RecordID, AttrValueID, "
					+ " AttrText, Sort, AttrOption, State, StartDate, EndDate, ? "
					+ "FROM DS_ObjectsAttributes_Temp", ownerDistId);
			// Restores the lookup index on the rebuilt table.
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_attr_obj_value ON DS_ObjectsAttributes (AttrID, DictID, ID, AttrValueID)");
			db.execSQL("DROP TABLE DS_ObjectsAttributes_Temp");
			
			// Rebuilt so that OwnerDistId becomes part of the key; each old row gets the default
			// owner.
			db.execSQL("ALTER TABLE DS_StoresAmounts RENAME TO DS_StoresAmounts_Temp");
			db.execSQL("CREATE TABLE DS_StoresAmounts ( "
					+ "StoreID INTEGER, ItemID INTEGER, Amount REAL, DictID INTEGER, "
					+ " OwnerDistId INTEGER, "
					+ " CONSTRAINT PK_DS_StoresAmounts PRIMARY KEY (StoreID, ItemID, DictID, OwnerDistId))");
			DbHelper
					.execSQL(
							db,
							"INSERT INTO DS_StoresAmounts SELECT StoreID, ItemID, Amount, DictID, ? FROM DS_StoresAmounts_Temp",
							ownerDistId);
			db.execSQL("DROP TABLE DS_StoresAmounts_Temp");

			// Rebuilt with OwnerDistId in the key. The older three-column form is the one
			// upgradeOldOptimumDatabase creates.
			db.execSQL("ALTER TABLE DS_MerObjAttributes RENAME TO DS_MerObjAttributes_Temp");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_MerObjAttributes ( AttrId INTEGER, DictId INTEGER, Id INTEGER, OwnerDistId INTEGER, "
					+ "CONSTRAINT PK_DS_MerObjAttributes PRIMARY KEY (AttrId, DictId, Id, OwnerDistId))");
			DbHelper
					.execSQL(
							db,
							"INSERT INTO DS_MerObjAttributes SELECT AttrId, DictId, Id, ? FROM DS_MerObjAttributes_Temp",
							ownerDistId);
			db.execSQL("DROP TABLE DS_MerObjAttributes_Temp");
		}
		
		// Step 11 adds the per-agent device table.
		if (oldVersion < 11 && newVersion >= 11) {
			db.execSQL("CREATE TABLE UserDevices ("
					+ "MasterFid INTEGER,"
					+ "IMEI TEXT(250),"
					+ "SerialNumber TEXT(250),"
					+ "DeviceCode TEXT(250),"
					+ "OSVersion TEXT(250),"
					+ "DeviceModel TEXT(250),"
					+ "ActualDate FLOAT,"
					+ "State INTEGER,"
					+ "CONSTRAINT PK_UserDevices PRIMARY KEY (MasterFid))");
		}
		
		// Step 12 adds the printed payment table.
		if (oldVersion < 12 && newVersion >= 12) {
			db.execSQL("CREATE TABLE temp_PrintedPayment("
					+ "orID INTEGER, "
					+ "MasterFID INTEGER, "
					+ "OwnerDistID INTEGER, "
					+ "GUID TEXT(36), "
					+ "orNumber TEXT(50), "
					+ "orMasterNumber TEXT(50), "
					+ "PrintDate FLOAT, "
					+ "CONSTRAINT PK_temp_PrintedPayment PRIMARY KEY(orID, MasterFID, OwnerDistID)) ");
		}
		
		// Step 13: existing messages get 0 as DevMessageId.
		if (oldVersion < 13 && newVersion >= 13) {
			db.execSQL("ALTER TABLE DS_Messages ADD COLUMN DevMessageId INTEGER DEFAULT 0");			
		}
		
		// Step 14 rebuilds both dashboard tables to add Type to the key.
		if (oldVersion < 14 && newVersion >= 14) {	
			// The old rows are kept under a temporary name until they are copied.
			db.execSQL("ALTER TABLE DashboardPrefs RENAME TO DashboardPrefs_Temp");
			db.execSQL("CREATE TABLE DashboardPrefs("
					+ "CardId INTEGER,"
					+ "isVisible INTEGER,"
					+ "isFixed INTEGER,"
					+ "SortOrder INTEGER,"
					+ "Type TEXT(255),"
					+ "CONSTRAINT PK_DashboardPrefs PRIMARY KEY (CardId, Type))");
			// Every existing card row gets "MainScreen" as Type, bound as a parameter.
			DbHelper
					.execSQL(db,
							"INSERT INTO DashboardPrefs SELECT CardId, isVisible, isFixed, SortOrder, ? FROM DashboardPrefs_Temp",
							"MainScreen");
			db.execSQL("DROP TABLE DashboardPrefs_Temp");
			
			// Same rename, create, copy and drop sequence for the card settings.
			db.execSQL("ALTER TABLE DashboardCardPrefs RENAME TO DashboardCardPrefs_Temp");
			db.execSQL("CREATE TABLE DashboardCardPrefs("
					+ "CardId INTEGER,"
					+ "Key TEXT(255),"
					+ "Value TEXT(255),"
					+ "Type TEXT(255),"
					+ "CONSTRAINT PK_DashboardCardPrefs PRIMARY KEY (CardId, Key, Type))");
			DbHelper
					.execSQL(
							db,
							"INSERT INTO DashboardCardPrefs SELECT CardId, Key, Value, ? FROM DashboardCardPrefs_Temp",
							"MainScreen");
			db.execSQL("DROP TABLE DashboardCardPrefs_Temp");
			
			// Adds ActionFlag with default 1 only if the column is not already there.
			if (!columnExistsInTable(db, "DS_SalesRules", "ActionFlag")) {
				db.execSQL("ALTER TABLE DS_SalesRules ADD COLUMN ActionFlag INTEGER DEFAULT 1");
			}
		}
		
		// Step 15 splits event state into assignment and action tables and rebuilds
		// DS_EventsFiles.
		if (oldVersion < 15 && newVersion >= 15) {
			// Created without CommentAgent, which step 32 adds to the key later.
			db.execSQL(" CREATE TABLE DS_EventsAssignments (" +
					" AuthorID INTEGER, EvID INTEGER, MasterFid INTEGER, EventClientId INTEGER," +
					" LastEventStatus INTEGER, LastActionDate FLOAT, " +
					" CONSTRAINT PK_DS_EventsAssignments PRIMARY KEY (AuthorID, EvID, MasterFid, EventClientId))");

			// Action rows keyed without CommentAgent until step 32.
			db.execSQL(" CREATE TABLE DS_EventsActions (" +
					" AuthorID INTEGER, EvID INTEGER, MasterFid INTEGER, EventClientId INTEGER," +
					" EventStatus INTEGER, ActionDate FLOAT, " +
					" Comment TEXT(4000), State INTEGER, " +
					" CONSTRAINT PK_DS_EventsActions PRIMARY KEY (AuthorID, EvID, MasterFid, EventClientId, ActionDate))");

			// One assignment per existing event, taking EvStatus as LastEventStatus and EvDate as
			// LastActionDate.
			db.execSQL("INSERT INTO DS_EventsAssignments SELECT AuthorID, EvID, MasterFid, EvClientId, EvStatus, EvDate" +
					" FROM DS_Events");
			// One action per existing event, with EvStatus, EvDate as ActionDate, and the event's
			// State.
			db.execSQL("INSERT INTO DS_EventsActions " +
					"SELECT AuthorID, EvID, MasterFid, EvClientId, EvStatus, EvDate, \"\", State " +
					"FROM DS_Events");

			// DS_EventsFiles is rebuilt to gain AuthorId and ClientId.
			db.execSQL(" ALTER TABLE DS_EventsFiles RENAME TO DS_EventsFiles_Temp");
			// Created without FileDate and CommentAgent, which steps 31 and 32 add.
			db.execSQL(" CREATE TABLE DS_EventsFiles ( " +
					"MasterFID INTEGER, EventID INTEGER, FileID INTEGER, State INTEGER, " +
					"FileName TEXT(260), AuthorId INTEGER, ClientId INTEGER, " +
					" CONSTRAINT PK_DS_EventsFiles PRIMARY KEY (MasterFID, EventID, FileID, AuthorId))");
			// The new MasterFID is set to the bound -1. The old MasterFID moves into AuthorId, and
			// ClientId comes from the joined event. Because of the INNER JOIN, a file row is
			// copied only when some event has EvID = EventID and AuthorID = the old MasterFID.
			// Other rows are not copied.
			DbHelper.execSQL(db, " INSERT INTO DS_EventsFiles " +
					"SELECT ?, ef.EventID, ef.FileID, ef.State, ef.FileName, ef.MasterFID, " +
					"e.EvClientID  FROM DS_EventsFiles_Temp AS ef  INNER JOIN DS_Events AS e " +
					"ON e.EvID = ef.EventID AND e.AuthorID = ef.MasterFID ", -1);
			// Dropping the temporary copy discards any file rows the join left out.
			db.execSQL("DROP TABLE DS_EventsFiles_Temp");
		}
		
		// Step 16 cuts existing text to the declared sizes. For example, a 120-character fName
		// keeps its first 100 characters.
		if (oldVersion < 16 && newVersion >= 16) {
			db.execSQL("UPDATE DS_Faces SET " +
					"fName = substr(fName, 1, 100), " +
					"    fShortName = substr(fShortName, 1, 100), " +
					"    fAddress = substr(fAddress, 1, 100), " +
					"    fComment = substr(fComment, 1, 250)");
		}
		
		// Step 17 adds the owner columns that step 4 did not create.
		if (oldVersion < 17 && newVersion >= 17) {
			// Read before the ALTERs, from the agent's face attributes.
			int ownerDistId = getDefaultOwnerDistId(db);
			db.execSQL("ALTER TABLE DS_SalesRulesDocuments ADD COLUMN OwnerDistId INTEGER");
			db.execSQL("ALTER TABLE DS_SalesRulesDocuments ADD COLUMN DocOwnerDistId INTEGER");
			// Sets both new columns on every existing row to the same default owner.
			DbHelper.execSQL(db, "UPDATE DS_SalesRulesDocuments SET "
					+ "OwnerDistId = ?, DocOwnerDistId = ? ", ownerDistId, ownerDistId);
		}
		
		// Step 18: the column must exist before DbUpdater.updateDbForDocTypesVisitRelated runs,
		// and existing rows start with 1.
		if (oldVersion < 18 && newVersion >= 18) {
			db.execSQL("ALTER TABLE DocTypes ADD COLUMN VisitRelated INTEGER DEFAULT 1");
			
			// Runs inside the same transaction, so its changes roll back together with the rest of
			// the upgrade.
			DbUpdater.updateDbForDocTypesVisitRelated(db);
		}
		
		// Step 19 uses IF NOT EXISTS for every table, so tables already present are skipped.
		if (oldVersion < 19 && newVersion >= 19) {
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Autosubstitution ("
					+ "asId INTEGER, "
					+ "dtId INTEGER, "
					+ "exID TEXT(50), "
					+ "Comment TEXT(255), "
					+ "CONSTRAINT PK_DS_Autosubstitution PRIMARY KEY (asId, dtId))");

			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Autosubstitution_Conditions ("
					+ "asId INTEGER, "
					+ "AttrId INTEGER, "
					+ "CONSTRAINT PK_DS_Autosubstitution_Conditions PRIMARY KEY (asId, AttrId))");

			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Autosubstitution_Objects ("
					+ "asId INTEGER,"
					+ " DictId INTEGER, "
					+ "Id INTEGER, AttrId INTEGER,"
					+ "CONSTRAINT PK_DS_Autosubstitution_Objects PRIMARY KEY (asId, DictId, Id, AttrId))");

			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_ItemsSort ("
					+ "TreeId INTEGER, GuidCriterion INTEGER, ValueIdCriterion INTEGER,"
					+ " GuidBlockType INTEGER, GuidNodeType INTEGER, GuidPS INTEGER,"
					+ " Sort INTEGER, DictId INTEGER, Id INTEGER, MinAmount INTEGER, "
					+ "CONSTRAINT PK_DS_PerfectStore_ItemsSort PRIMARY KEY "
					+ "(TreeId, GuidCriterion, Sort))");

			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_ItemsGroups ("
					+ "TreeId INTEGER, "
					+ "GuidCriterion INTEGER, "
					+ "DictId INTEGER, "
					+ "Id INTEGER,"
					+ " Sort INTEGER,"
					+ " AttrId INTEGER,"
					+ " AttrValueId INTEGER, "
					+ "CONSTRAINT PK_DS_PerfectStore_ItemsGroups PRIMARY KEY "
					+ "(TreeId, GuidCriterion, DictId, Id, Sort, AttrId, AttrValueId))");

			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_ItemsReplacement ("
					+ "TreeId INTEGER, "
					+ "GuidCriterion INTEGER, "
					+ "DictId INTEGER, "
					+ "Id INTEGER, "
					+ "DictIdReplacement INTEGER, "
					+ "IdReplacement INTEGER, "
					+ "CONSTRAINT PK_DS_PerfectStore_ItemsReplacement PRIMARY KEY "
					+ "(TreeId, GuidCriterion, DictId, Id, DictIdReplacement, IdReplacement))");

			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_Values ("
					+ "TreeId INTEGER,"
					+ " Guid INTEGER,"
					+ " AttrId INTEGER,"
					+ " AttrValueId INTEGER,"
					+ " Dept INTEGER, "
					+ "Father INTEGER,"
					+ " GuidCriterion INTEGER,"
					+ " GuidBlockType INTEGER, "
					+ "GuidNodeType INTEGER,"
					+ " ValueIdNodeType INTEGER,"
					+ " GuidPS INTEGER,"
					+ " Formula TEXT,"
					+ " MaxValue REAL,"
					+ " Sort INTEGER, "
					+ "ValuesVersionDate FLOAT,"
					+ " CONSTRAINT PK_DS_PerfectStore_Values PRIMARY KEY "
					+ "(TreeId, Guid, AttrId, AttrValueId))");

			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_CalculatedValues ("
					+ " MasterFid  INTEGER, mFid INTEGER, ValueDate FLOAT, NodeNumber INTEGER,"
					+ " ValueIdNodeType INTEGER, AttrId INTEGER, AttrValueId INTEGER,"
					+ " TreeId INTEGER, Guid INTEGER, Dept INTEGER, "
					+ "Father INTEGER, GuidPS INTEGER, Value REAL,"
					+ " MaxValue REAL, ValuesVersionDate FLOAT,"
					+ " State INTEGER, "
					+ "CONSTRAINT PK_DS_PerfectStore_CalculatedValues PRIMARY KEY (MasterFid, mFid,"
					+ " ValueDate, NodeNumber, AttrId, AttrValueId, Guid))");

			// у DS_Orders могли остаться такие поля в БД с более старыми версиями Optimum
			if (!columnExistsInTable(db, "DS_Orders", "ScriptPos")) {
				// Both columns are added when ScriptPos is missing; only ScriptPos is checked.
				db.execSQL("ALTER TABLE DS_Orders ADD COLUMN ScriptId INTEGER DEFAULT NULL");
				db.execSQL("ALTER TABLE DS_Orders ADD COLUMN ScriptPos INTEGER DEFAULT NULL");
			}

			// The same pair for the temp_ copy, checked separately because createAutoSaveTables
			// may already have created it with both columns.
			if (!columnExistsInTable(db, "temp_DS_Orders", "ScriptPos")) {
				db.execSQL("ALTER TABLE temp_DS_Orders ADD COLUMN ScriptId INTEGER DEFAULT NULL");
				db.execSQL("ALTER TABLE temp_DS_Orders ADD COLUMN ScriptPos INTEGER DEFAULT NULL");
			}

		}
		
		// Step 20 creates the limits table without the money columns, which step 28 adds.
		if (oldVersion < 20 && newVersion >= 20) {
			db.execSQL(" CREATE TABLE IF NOT EXISTS DS_SalesRules_Limits ("  
					+ " srID INTEGER, sr_limit FLOAT, sr_limit_remain FLOAT, "
					+ " CONSTRAINT PK_DS_SalesRules_Limits "
					+ " PRIMARY KEY (srID))");			
		}
		
		// Step 21 adds the attribute value rule tables.
		if (oldVersion < 21 && newVersion >= 21) {
			db.execSQL(" CREATE TABLE IF NOT EXISTS DS_AttributesValues_Rules ("  
					+ " RuleID INTEGER, AttrID INTEGER, AttrValueID INTEGER, "
					+ " CONSTRAINT PK_DS_AttributesValues_Rules "
					+ " PRIMARY KEY (RuleID, AttrID, AttrValueID))");			
			db.execSQL(" CREATE TABLE IF NOT EXISTS DS_AttributesValues_RulesConditions ("  
					+ " RuleID INTEGER, AttrID INTEGER, AttrValueID INTEGER, TypeCondition INTEGER, "
					+ " CONSTRAINT PK_DS_AttributesValues_RulesConditions "
					+ " PRIMARY KEY (RuleID, AttrID, AttrValueID))");			
		}
		
		// Step 22 prepares the recognition tables and adds AutoChange to both order object
		// attribute tables where missing.
		if (oldVersion < 22 && newVersion >= 22) {		
			// Autorecognition
			RecognitionDatabaseHelper.prepareTables(db);
			// модуль planogramm 
			if (!columnExistsInTable(db, "DS_Orders_Objects_Attributes", "AutoChange")) {
				// Existing rows get 0 as AutoChange.
				db.execSQL("ALTER TABLE DS_Orders_Objects_Attributes ADD COLUMN AutoChange INTEGER DEFAULT 0");
			}

			// Checked separately from the real table, because createAutoSaveTables defines the
			// temp_ copy with AutoChange already.
			if (!columnExistsInTable(db, "temp_DS_Orders_Objects_Attributes", "AutoChange")) {
				db.execSQL("ALTER TABLE temp_DS_Orders_Objects_Attributes ADD COLUMN AutoChange INTEGER DEFAULT 0");
			}			
		}
		
		// Step 23 adds Probability and creates the correction and planogram tables.
		if (oldVersion < 23 && newVersion >= 23) {			
			// Only adds Probability if the column is not already there.
			if (!columnExistsInTable(db, "DS_DocRealogramm", "Probability")) {
				db.execSQL("ALTER TABLE DS_DocRealogramm ADD COLUMN Probability FLOAT");
			}
			
			//таблица корректировки OSE
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_OSE_Correction ( "
					+ " OwnerDistID INTEGER, GUID TEXT, "
					+ " AutoPosX INTEGER, AutoPosY INTEGER,"
					+ " AutoHeight INTEGER, AutoWidth INTEGER, AutoIid INTEGER, "
					+ " ManualPosX INTEGER, ManualPosY INTEGER,"
					+ " ManualHeight INTEGER, ManualWidth INTEGER, ManualIid INTEGER, "
					+ " State INTEGER, CorrectionId INTEGER, ActiveFlag INTEGER, "
					+ "	CONSTRAINT PK_DS_OSE_Correction PRIMARY KEY (OwnerDistID, GUID, AutoPosX, AutoPosY, CorrectionId))");			

			//таблица объектов планограммы
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PlanogramItems ( "
					+ "	PlanogramID INTEGER, GUID TEXT, "
					+ " product_index INTEGER, iid INTEGER, rack_index INTEGER, shelf_index INTEGER, "
					+ "	facing_x INTEGER, facing_y INTEGER, ExID TEXT, "
					+ "	CONSTRAINT PK_DS_PlanogramItems PRIMARY KEY (PlanogramID, GUID))");			
		}
		
		// Step 24 adds the stock table, also created in onCreate.
		if (oldVersion < 24 && newVersion >= 24) {					
			//POSM
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Posm_Stocks ( "
					+ " StoreID INTEGER, iid INTEGER, Quantity INTEGER, Price REAL, "
					+ " CONSTRAINT PK_DS_Posm_Stocks "
					+ " PRIMARY KEY (StoreID, iid))");
		}
		
		// Step 25 adds the BLOB table, also created in onCreate.
		if (oldVersion < 25 && newVersion >= 25) {					
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_OSE_Realogram ("
					+ " OwnerDistID INTEGER, GUID TEXT, Bytes BLOB, "
					+ " CONSTRAINT PK_DS_OSE_Realogram PRIMARY KEY (OwnerDistID, GUID))");
		}
		
		// Step 26 adds the price tables, with the same definitions as in onCreate.
		if (oldVersion < 26 && newVersion >= 26) {
			//цены на фотографиях
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocRealogrammPrices ( "
					+ "	OwnerDistId INTEGER NOT NULL, MasterFid INTEGER NOT NULL, DocId INTEGER NOT NULL, "
					+ "	FotoOwnerDistId INTEGER NOT NULL, FotoGuid TEXT NOT NULL, "
					+ "	PosX INTEGER NOT NULL, PosY INTEGER NOT NULL,"
					+ "	Height INTEGER, Width INTEGER, "
					+ "   Price REAL, FacePosX INTEGER, FacePosY INTEGER,"
					+ "	State INTEGER, Probability FLOAT, "
					+ "	CONSTRAINT PK_DS_DocRealogrammPrices PRIMARY KEY " 
					+ "(OwnerDistID, MasterFID, DocID, FotoOwnerdistid, FotoGuid, PosX, PosY))");
			
			//корректировка цен
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_OSE_Correction_Prices ( "
					+ "	OwnerDistId INTEGER, GUID TEXT, "
					+ "	AutoPosX INTEGER, AutoPosY INTEGER,"
					+ "	AutoHeight INTEGER, AutoWidth INTEGER, AutoPrice REAL, "
					+ "   AutoFacePosX INTEGER, AutoFacePosY INTEGER, CorrectionId INTEGER,"
					+ "	ManualPosX INTEGER, ManualPosY INTEGER,"
					+ "	ManualHeight INTEGER, ManualWidth INTEGER, ManualPrice REAL, "
					+ "   ManualFacePosX INTEGER, ManualFacePosY INTEGER, State INTEGER, ActiveFlag INTEGER, "
					+ "	CONSTRAINT PK_DS_OSE_Correction_Prices PRIMARY KEY " 
					+ "(OwnerDistID, GUID, AutoPosX, AutoPosY, CorrectionId))");						
		}
		
		// Step 27 adds the face item table.
		if (oldVersion < 27 && newVersion >= 27) {
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_FacesItemsSales ( "
					+ "	Fid INTEGER, iid INTEGER, "
					+ "	CONSTRAINT PK_DS_FacesItemsSales PRIMARY KEY " 
					+ "(Fid, iid))");		
		}
		
		// Step 28 adds both money columns with default -1.0 when SR_limit_money is missing.
		if (oldVersion < 28 && newVersion >= 28) {
			// Only SR_limit_money is checked before both columns are added.
			if (!columnExistsInTable(db, "DS_SalesRules_Limits", "SR_limit_money")) {
				db.execSQL("ALTER TABLE DS_SalesRules_Limits ADD COLUMN SR_limit_money FLOAT DEFAULT -1.0");
				db.execSQL("ALTER TABLE DS_SalesRules_Limits ADD COLUMN SR_limit_remain_money FLOAT DEFAULT -1.0");
			}
		}			
		
		// Step 29 adds three columns to DS_UserDocsMapping when AgregationType is missing.
		if (oldVersion < 29 && newVersion >= 29) {
			// Only AgregationType is checked before all three columns are added.
			if (!columnExistsInTable(db, "DS_UserDocsMapping", "AgregationType")) {
				db.execSQL("ALTER TABLE DS_UserDocsMapping ADD COLUMN AgregationType INTEGER");
				db.execSQL("ALTER TABLE DS_UserDocsMapping ADD COLUMN Condition TEXT");
				db.execSQL("ALTER TABLE DS_UserDocsMapping ADD COLUMN ReadOnly INTEGER");
			}
		}
		
	     // Step 30: existing rows get UsedCount 1.
	     if (oldVersion < 30 && newVersion >= 30) {
           db.execSQL("ALTER TABLE DS_Script_Used ADD COLUMN UsedCount INTEGER DEFAULT 1");
		   }

	     // Step 31 adds FileDate where missing; existing rows get NULL.
	     if (oldVersion < 31 && newVersion >= 31) {
             // The check lets files whose DS_EventsFiles already has FileDate pass without an
             // error.
             if (!columnExistsInTable(db, "DS_EventsFiles", "FileDate")) {
                 db.execSQL("ALTER TABLE DS_EventsFiles ADD COLUMN FileDate FLOAT");
             }
         }

		// Step 32 rebuilds both event tables to put CommentAgent into the key.
		if (oldVersion < 32 && newVersion >= 32) {

				// The old action rows are kept under tmp_DS_EventsActions until they are copied.
				db.execSQL("ALTER TABLE DS_EventsActions RENAME TO tmp_DS_EventsActions");
				db.execSQL("CREATE TABLE DS_EventsActions ( AuthorID INTEGER, EvID INTEGER, MasterFid INTEGER, EventClientId INTEGER," +
						" EventStatus INTEGER, ActionDate FLOAT, " +
						" Comment TEXT(4000), State INTEGER, CommentAgent INTEGER, " +
						" CONSTRAINT PK_DS_EventsActions PRIMARY KEY (AuthorID, EvID, MasterFid, EventClientId, ActionDate, CommentAgent))");
				// Copies each action with CommentAgent 0, so old rows keep their former uniqueness
				// within the wider key.
				DbHelper.execSQL(db, "INSERT INTO DS_EventsActions " +
						"SELECT AuthorID, EvID, MasterFid, EventClientId, EventStatus, ActionDate, Comment, State, 0 AS CommentAgent " +
						"FROM tmp_DS_EventsActions");
				db.execSQL("DROP TABLE tmp_DS_EventsActions");

				// The same rebuild for files. This SELECT names FileDate, so step 31 must run
				// before this step.
				db.execSQL("ALTER TABLE DS_EventsFiles RENAME TO tmp_DS_EventsFiles");
				db.execSQL("CREATE TABLE DS_EventsFiles ( MasterFID INTEGER, EventID INTEGER, FileID INTEGER, State INTEGER, FileName TEXT(260), AuthorId INTEGER, ClientId INTEGER, FileDate FLOAT, " +
						"CommentAgent INTEGER, " +
				" CONSTRAINT PK_DS_EventsFiles PRIMARY KEY (MasterFID, EventID, FileID, AuthorId, CommentAgent))");
				// Each file row is copied with CommentAgent 0.
				DbHelper.execSQL(db, "INSERT INTO DS_EventsFiles " +
						"SELECT MasterFID, EventID, FileID, State, FileName, AuthorId, ClientId, FileDate, 0 AS CommentAgent  FROM tmp_DS_EventsFiles");
				db.execSQL("DROP TABLE tmp_DS_EventsFiles");

		}

		// Step 33: existing rows get MasterFid 0.
		if (oldVersion < 33 && newVersion >= 33) {
			db.execSQL("ALTER TABLE DS_Script_Used ADD COLUMN MasterFid INTEGER DEFAULT 0");
		}

		// Step 34: existing visits get StartedInPoint 0.
		if (oldVersion < 34 && newVersion >= 34) {
			db.execSQL("ALTER TABLE DS_merPointsVisits ADD COLUMN StartedInPoint INTEGER DEFAULT 0");
		}

		// Step 35 adds realogram, compliance and correction columns, each group only when its
		// probe column is missing.
		if (oldVersion < 35 && newVersion >= 35) {
			// All seven columns are added when FaceType is missing. Their order is the order that
			// step 45 relies on when it copies with SELECT *.
			if (!columnExistsInTable(db, "DS_DocRealogramm", "FaceType")) {
				db.execSQL("ALTER TABLE DS_DocRealogramm ADD COLUMN ShelfIndex INTEGER DEFAULT NULL");
				db.execSQL("ALTER TABLE DS_DocRealogramm ADD COLUMN Shelf_X_index INTEGER DEFAULT NULL");
				db.execSQL("ALTER TABLE DS_DocRealogramm ADD COLUMN Shelf_Y_index INTEGER DEFAULT NULL");
				db.execSQL("ALTER TABLE DS_DocRealogramm ADD COLUMN ActionTypeApplied INTEGER DEFAULT NULL");
				db.execSQL("ALTER TABLE DS_DocRealogramm ADD COLUMN FaceType INTEGER DEFAULT 1");
				db.execSQL("ALTER TABLE DS_DocRealogramm ADD COLUMN PricePosX INTEGER DEFAULT NULL");
				db.execSQL("ALTER TABLE DS_DocRealogramm ADD COLUMN PricePosY INTEGER DEFAULT NULL");
			}
			// Adds ActionTypeApplied only where missing.
			if (!columnExistsInTable(db, "DS_DocPlanogrammCompliance", "ActionTypeApplied")) {
				db.execSQL("ALTER TABLE DS_DocPlanogrammCompliance ADD COLUMN ActionTypeApplied INTEGER");
			}
			// All four price position columns are added when AutoPricePosX is missing.
			if (!columnExistsInTable(db, "DS_OSE_Correction", "AutoPricePosX")) {
				db.execSQL("ALTER TABLE DS_OSE_Correction ADD COLUMN AutoPricePosX INTEGER");
				db.execSQL("ALTER TABLE DS_OSE_Correction ADD COLUMN AutoPricePosY INTEGER");
				db.execSQL("ALTER TABLE DS_OSE_Correction ADD COLUMN ManualPricePosX INTEGER");
				db.execSQL("ALTER TABLE DS_OSE_Correction ADD COLUMN ManualPricePosY INTEGER");
			}
		}

		// Step 36 adds both columns when OnChange is missing; only OnChange is checked.
		if (oldVersion < 36 && newVersion >= 36) {
			if (!columnExistsInTable(db, "DS_DocTypesAttributes", "OnChange")) {
				db.execSQL("ALTER TABLE DS_DocTypesAttributes ADD COLUMN OnChange TEXT DEFAULT NULL");
				db.execSQL("ALTER TABLE DS_DocTypesAttributes ADD COLUMN isHide INTEGER DEFAULT NULL");
			}
		}

        // Step 37 adds Comment and creates the tmp_ calculated values table without TriggerValue.
        // Step 52 adds that column to it later.
        if (oldVersion < 37 && newVersion >= 37) {
           // An unconditional ALTER, so DS_PerfectStore_Values must exist (step 19) and lack
           // Comment.
           db.execSQL("ALTER TABLE DS_PerfectStore_Values ADD COLUMN Comment TEXT");
			// This tmp_ table must exist before step 52 alters it.
			db.execSQL("CREATE TABLE IF NOT EXISTS tmp_DS_PerfectStore_CalculatedValues ("
					+ " MasterFid  INTEGER, mFid INTEGER, ValueDate FLOAT, NodeNumber INTEGER,"
					+ " ValueIdNodeType INTEGER, AttrId INTEGER, AttrValueId INTEGER,"
					+ " TreeId INTEGER, Guid INTEGER, Dept INTEGER, "
					+ "Father INTEGER, GuidPS INTEGER, Value REAL,"
					+ " MaxValue REAL, ValuesVersionDate FLOAT,"
					+ " State INTEGER, "
					+ "CONSTRAINT PK_DS_PerfectStore_CalculatedValues PRIMARY KEY (MasterFid, mFid,"
					+ " ValueDate, NodeNumber, AttrId, AttrValueId, Guid))");
			}

		// Step 38 rebuilds DS_SalesRulesConditions and adds the discount tables and index.
		if (oldVersion < 38 && newVersion >= 38) {
			// The old rows are kept under a temporary name until they are copied.
			db.execSQL("ALTER TABLE DS_SalesRulesConditions RENAME TO DS_SalesRulesConditions_Temp");
			db.execSQL("CREATE TABLE DS_SalesRulesConditions(" +
					" RuleID INTEGER NOT NULL, " +
					" Type INTEGER DEFAULT 0, " +
					" TypeID INTEGER DEFAULT 2830008, " +
					" ObjID INTEGER DEFAULT -1, " +
					" Value REAL, " +
					" HistoryType INTEGER, " +
					" HistoryValue INTEGER, " +
					" Flags INTEGER DEFAULT 0, " +
					" CONSTRAINT SalesRulesConditionsPK PRIMARY KEY (RuleID, Type, TypeID, ObjID, Flags))");

			// SELECT * copies by position, so the old table must have exactly these eight columns
			// in this order.
			db.execSQL("INSERT INTO DS_SalesRulesConditions(RuleID, Type, TypeID, ObjID, Value, HistoryType, HistoryValue, Flags) SELECT * FROM DS_SalesRulesConditions_Temp");
			db.execSQL("DROP TABLE DS_SalesRulesConditions_Temp");

			// Same definition as in onCreate.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_DiscountUsed( " +
					" SrID INTEGER NOT NULL, " +
					" DictID INTEGER DEFAULT -1, " +
					" ID INTEGER DEFAULT -1, " +
					" MasterFid INTEGER DEFAULT -1, " +
					" OrID INTEGER DEFAULT -1, " +
					" OrDate FLOAT, " +
					" Mfid INTEGER, " +
					" Value REAL, " +
					" fState INTEGER NOT NULL, " +
					" CONSTRAINT DiscountUsedPK PRIMARY KEY (SrID, DictID, ID, MasterFid, OrID))");
			// Same index as in onCreate.
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_discount_used ON DS_DiscountUsed (SrID, ID, OrDate, Mfid)");

			db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRulesSaledHistory( " +
					" SrID INTEGER NOT NULL, " +
					" ID INTEGER DEFAULT -1, " +
					" Mfid INTEGER, " +
					" Value REAL, " +
					" CONSTRAINT SalesRulesSaledHistoryPK PRIMARY KEY (SrID, ID, Mfid))");
		}

		// Step 39 adds the descending date index on calculated values.
		if (oldVersion < 39 && newVersion >= 39) {
			db.execSQL("CREATE INDEX IF NOT EXISTS DS_PerfectStore_CalculatedValues_mfid_attrvalueid_valuedate on DS_PerfectStore_CalculatedValues (mfid, attrvalueid, valuedate desc)");
		}

		// Step 40 adds the temp_ copy of DS_DiscountUsed.
		if (oldVersion < 40 && newVersion >= 40) {
			db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_DiscountUsed( " +
					" SrID INTEGER NOT NULL, " +
					" DictID INTEGER DEFAULT -1, " +
					" ID INTEGER DEFAULT -1, " +
					" MasterFid INTEGER DEFAULT -1, " +
					" OrID INTEGER DEFAULT -1, " +
					" OrDate FLOAT, " +
					" Mfid INTEGER, " +
					" Value REAL, " +
					" fState INTEGER NOT NULL, " +
					" CONSTRAINT DiscountUsedPK PRIMARY KEY (SrID, DictID, ID, MasterFid, OrID))");
		}

		// Step 41 creates the tree with a three-column key. When one run crosses both steps, step
		// 43 rebuilds it straight away.
		if (oldVersion < 41 && newVersion >= 41) {
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_Values_Tree ("
					+ " OwnerDistId INTEGER NOT NULL, "
					+ " Guid INTEGER NOT NULL, "
					+ " AttrValueId INTEGER NOT NULL, "
					+ " GuidPS INTEGER NOT NULL, "
					+ " ParentGuid INTEGER, "
					+ " ParentAttrValueId INTEGER, "
					+ "CONSTRAINT PerfectStore_Values_TreePK PRIMARY KEY (OwnerDistId, Guid, AttrValueId))");
		}

		// Step 42: existing values get NULL as TriggerValue.
		if (oldVersion < 42 && newVersion >= 42) {
			db.execSQL("ALTER TABLE DS_PerfectStore_Values ADD COLUMN TriggerValue REAL");
		}

		// Step 43 widens the tree key with both parent columns.
		if (oldVersion < 43 && newVersion >= 43) {
			db.execSQL("ALTER TABLE DS_PerfectStore_Values_Tree RENAME TO DS_PerfectStore_Values_Tree_Temp");
			// IF NOT EXISTS has no effect here, because the rename has just freed the name.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_Values_Tree ("
					+ " OwnerDistId INTEGER NOT NULL, "
					+ " Guid INTEGER NOT NULL, "
					+ " AttrValueId INTEGER NOT NULL, "
					+ " GuidPS INTEGER NOT NULL, "
					+ " ParentGuid INTEGER, "
					+ " ParentAttrValueId INTEGER, "
					+ "CONSTRAINT PerfectStore_Values_TreePK PRIMARY KEY (OwnerDistId, Guid, AttrValueId, ParentGuid, ParentAttrValueId))");
			// SELECT * copies by position into the named columns, so the old table's six columns
			// must come in this order.
			db.execSQL("INSERT INTO DS_PerfectStore_Values_Tree(OwnerDistId, Guid, AttrValueId, GuidPS, ParentGuid, ParentAttrValueId) SELECT * FROM DS_PerfectStore_Values_Tree_Temp");
			db.execSQL("DROP TABLE DS_PerfectStore_Values_Tree_Temp");
		}

		// Step 44 adds the pack contents table.
		if (oldVersion < 44 && newVersion >= 44) {
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PackObjects ("
					+ "	PackId INTEGER NOT NULL, "
					+ "	DictID INTEGER NOT NULL, "
					+ "	Id INTEGER NOT NULL, "
					+ "	Rate REAL, "
					+ "	PriceRate REAL, "
					+ "	OwnerDistID INTEGER NOT NULL, "
					+ "	CONSTRAINT DS_PackObjects_PK PRIMARY KEY (PackId, DictID, Id, OwnerDistID))");
		}
		if (oldVersion < 45 && newVersion >= 45) {
			// пересоздаём DS_DocRealogramm с FaceType в первичном ключе
			db.execSQL("ALTER TABLE DS_DocRealogramm RENAME TO DS_DocRealogramm_Temp");

            // The new key adds FaceType, so rows that differ only in FaceType can coexist.
            db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocRealogramm ( \n" +
					"	OwnerDistID INTEGER, MasterFID INTEGER, DocID INTEGER, \n" +
					"	FotoOwnerdistid INTEGER, FotoGuid TEXT, \n" +
					"	PosX INTEGER, PosY INTEGER,\n" +
					"	Height INTEGER, Width INTEGER, \n" +
					"	Iid INTEGER, Dublicate INTEGER, State INTEGER, Probability FLOAT, \n" +
					"	ShelfIndex INTEGER, Shelf_X_index INTEGER, Shelf_Y_index INTEGER, ActionTypeApplied INTEGER, FaceType INTEGER, \n" +
					"   PricePosX INTEGER, PricePosY INTEGER, \n" +
					"	CONSTRAINT PK_DS_DocRealogramm PRIMARY KEY (OwnerDistID, MasterFID, DocID, FotoOwnerdistid, FotoGuid, PosX, PosY, FaceType))");

            // SELECT * copies by position. Step 23 added Probability and step 35 added the next
            // seven columns in the order listed here.
            db.execSQL("INSERT INTO DS_DocRealogramm SELECT * FROM DS_DocRealogramm_Temp");
            // The old table is dropped only after the copy.
            db.execSQL("DROP TABLE DS_DocRealogramm_Temp");
		}
		// Step 46 drops DS_PlanogramItems and creates it anew, so its existing rows are discarded.
		if (oldVersion < 46 && newVersion >= 46) {
			// A plain DROP, so the table from step 23 must exist.
			db.execSQL("DROP TABLE DS_PlanogramItems");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PlanogramItems ( \n" +
					"	PlanogramID INTEGER, GUID TEXT, \n" +
					"	product_index INTEGER, iid INTEGER, rack_index INTEGER, shelf_index INTEGER, \n" +
					"	facing_x INTEGER, facing_y INTEGER, ExID TEXT, \n" +
					"	CONSTRAINT PK_DS_PlanogramItems PRIMARY KEY (PlanogramID, GUID))");
		}
		// Step 47 uses a plain CREATE TABLE, so it expects the visit attributes table to be
		// absent.
		if (oldVersion < 47 && (newVersion >= 47)) {
			db.execSQL("CREATE TABLE DS_merPointsVisitsAttributes ("
					+ "OwnerDistID INTEGER NOT NULL, "
					+ "fID INTEGER NOT NULL, "
					+ "vDate FLOAT NOT NULL, "
					+ "MasterFid INTEGER NOT NULL, "
					+ "AttrId INTEGER NOT NULL, "
					+ "RecordId INTEGER NOT NULL, "
					+ "AttrValueId INTEGER NOT NULL, "
					+ "AttrText TEXT, "
					+ "fState INTEGER NOT NULL, "
					+ " CONSTRAINT PK_DS_merPointsVisitsAttributes "
					+ " PRIMARY KEY (OwnerDistID, fID, vDate, MasterFid, AttrId, RecordId))");
		}
		// Step 48 adds the photo path table also created by createAutoSaveTables.
		if (oldVersion < 48 && newVersion >= 48) {
			db.execSQL("CREATE TABLE IF NOT EXISTS SkynetProcessPhotos ( Path TEXT, Date FLOAT, CONSTRAINT PK_SkynetProcessPhotos PRIMARY KEY (Path))");
		}

		// Step 49 adds the agent results table.
		if (oldVersion < 49 && newVersion >= 49) {
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_AgentResults( "
					+ "MasterFid INTEGER NOT NULL, "
					+ "ValueDate FLOAT NOT NULL, "
					+ "ValueID INTEGER NOT NULL, "
					+ "Value REAL, "
					+ "CONSTRAINT DS_AgentResults_PK PRIMARY KEY (MasterFid, ValueDate, ValueID))");
		}
		// Step 50 is skipped entirely when isHide already exists.
		if (oldVersion < 50 && newVersion >= 50 && !columnExistsInTable(db, "DS_merObjects", "isHide")) {
			db.execSQL("ALTER TABLE DS_merObjects ADD COLUMN isHide INTEGER DEFAULT NULL");
		}
		// Step 51 is skipped entirely when the table already exists.
		if (oldVersion < 51 && newVersion >= 51 && !tableExists(db, "DS_FacesItemsAttributes")) {
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_FacesItemsAttributes ( "
					+ "Fid INTEGER NOT NULL, "
					+ "Iid INTEGER NOT NULL, "
					+ "AttrId INTEGER NOT NULL, "
					+ "RecordId INTEGER NOT NULL, "
					+ "StartDate FLOAT NOT NULL, "
					+ "EndDate FLOAT, "
					+ "AttrValueId INTEGER, "
					+ "AttrText TEXT, "
					+ "ChangeDate FLOAT, "
					+ "OwnerDistID INTEGER NOT NULL, "
					+ "CONSTRAINT DS_FacesItemsAttributes_PK "
					+ "PRIMARY KEY (Fid, Iid, AttrId, RecordId, StartDate, OwnerDistID))");
		}
		// Step 52 adds the formula columns and TriggerValue to both calculated value tables.
		if (oldVersion < 52 && newVersion >= 52) {
			db.execSQL("ALTER TABLE DS_PerfectStore_Values ADD COLUMN MaxValueFormula TEXT");
			db.execSQL("ALTER TABLE DS_PerfectStore_Values ADD COLUMN TriggerValueFormula TEXT");
			// Unconditional ALTER; the table comes from step 19.
			db.execSQL("ALTER TABLE DS_PerfectStore_CalculatedValues ADD COLUMN TriggerValue REAL");
			// Relies on step 37 having created the tmp_ table.
			db.execSQL("ALTER TABLE tmp_DS_PerfectStore_CalculatedValues ADD COLUMN TriggerValue REAL");
		}
		// Step 53 adds URL to both attachment tables where missing.
		if (oldVersion < 53 && newVersion >= 53) {
			if (!columnExistsInTable(db, "DS_DocAttachments", "URL")) {
				db.execSQL("ALTER TABLE DS_DocAttachments ADD COLUMN URL TEXT DEFAULT NULL");
			}
			if (!columnExistsInTable(db, "temp_DS_DocAttachments", "URL")) {
				db.execSQL("ALTER TABLE temp_DS_DocAttachments ADD COLUMN URL TEXT DEFAULT NULL");
			}
		}
		// Step 55 adds the value-side lookup index.
		if (oldVersion < 55 && newVersion >= 55) {
			db.execSQL("CREATE INDEX IF NOT EXISTS idx_attrvalue_obj ON DS_ObjectsAttributes(AttrValueID, DictID, ID)");
		}
		// Step 56 rebuilds both attachment tables so their column order matches
		// createDS_DocAttachments; the temp_ table comes second.
		if (oldVersion < 56 && newVersion >= 56) {
			// Fix ordering of DS_DocAttachments columns
			     reorderDS_DocAttachmentsColumns(db, false);
				// Each call runs in a nested transaction. If it fails, the exception also rolls
				// back the enclosing upgrade.
				reorderDS_DocAttachmentsColumns(db, true);
		}
		// Step 57 adds the recognition queue table.
		if (oldVersion < 57 && newVersion >= 57) {
			// Recognition queue table
			db.execSQL("CREATE TABLE IF NOT EXISTS temp_RecognitionQueue ("
					+"DocID INTEGER, "
					+"MasterFID INTEGER, "
					+"OwnerDistID INTEGER, "
					+"IsRecognizeOnly INTEGER, "
					+"CONSTRAINT PK_temp_RecognitionQueue PRIMARY KEY (DocID, MasterFID, OwnerDistID))");
		}

		// Step 58 adds GUID to both order tables where missing.
		if (oldVersion < 58 && newVersion >= 58) {
			if (!columnExistsInTable(db, "DS_Orders", "GUID")) {
				db.execSQL("ALTER TABLE DS_Orders ADD COLUMN GUID TEXT DEFAULT NULL");
			}
			if (!columnExistsInTable(db, "temp_DS_Orders", "GUID")) {
				db.execSQL("ALTER TABLE temp_DS_Orders ADD COLUMN GUID TEXT DEFAULT NULL");
			}
		}
		// Step 59 adds the message attachments table.
		if (oldVersion < 59 && newVersion >= 59) {
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_MessagesAttachments("
					+ " MessageID INTEGER NOT NULL, "
					+ " MasterFID INTEGER NOT NULL, "
					+ " RecordID INTEGER NOT NULL, "
					+ " Name NVARCHAR(510), "
					+ " Comment NVARCHAR(510),"
					+ " AttachmentPath TEXT "
					+ " NOT NULL, "
					+ " AuthorID INTEGER NOT NULL, "
					+ " RecordState INTEGER NOT NULL, "
					+ " Filename NVARCHAR(510) NOT NULL, "
					+ " CONSTRAINT PK_DS_MessagesAttachments PRIMARY KEY (MessageID, MasterFID, RecordID)"
					+ ")");
		}

		// Step 60 adds MessageExtText where missing.
		if (oldVersion < 60 && newVersion >= 60) {
			if (!columnExistsInTable(db, "DS_Messages", "MessageExtText")) {
				db.execSQL("ALTER TABLE DS_Messages ADD COLUMN MessageExtText TEXT DEFAULT NULL");
			}
		}

		// Step 61 adds the duplicate correction table.
		if (oldVersion < 61 && newVersion >= 61) {
			//корректировка дублей.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_OSE_Correction_Duplicates ( \n" +
					"	OwnerDistId INTEGER, GUID TEXT, \n" +
					"	AutoPosX INTEGER, AutoPosY INTEGER, \n" +
					"   IsDuplicate INTEGER, \n" +
					"	CONSTRAINT PK_DS_OSE_Correction_Duplicates PRIMARY KEY " +
					"(OwnerDistID, GUID, AutoPosX, AutoPosY))");
		}

		// Step 62 rebuilds DS_MessagesObjects so Value joins the key. The old three-column key
		// comes from upgradeOldOptimumDatabase.
		if (oldVersion < 62 && newVersion >= 62) {
			db.execSQL("ALTER TABLE DS_MessagesObjects RENAME TO DS_MessagesObjects_Temp");
			db.execSQL("CREATE TABLE DS_MessagesObjects ( MessageID INTEGER, TypeId INTEGER, Id INTEGER, ValueId INTEGER, Value TEXT(255), CONSTRAINT PK_DS_MessagesObjects PRIMARY KEY (MessageID, TypeId, Id, ValueId, Value))");
			// SELECT * copies by position, so the old table must have these five columns in this
			// order.
			db.execSQL("INSERT INTO DS_MessagesObjects SELECT * FROM DS_MessagesObjects_Temp");
			db.execSQL("DROP TABLE DS_MessagesObjects_Temp");
		}

		// Step 63 is skipped entirely when DS_Survey already exists, even if some other survey
		// table is missing.
		if (oldVersion < 63 && newVersion >= 63 && !tableExists(db, "DS_Survey")) {
			/************** Для опросов ***********************************/
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey ( \n" +
					"	OwnerDistId INTEGER, SurveyID INTEGER, Description TEXT, Image TEXT, \n" +
					"   StartDate FLOAT, EndDate FLOAT, RepeatEvery INTEGER, RepeatInterval INTEGER, \n" +
					"   Weekdays INTEGER, Required INTEGER, HideIfNotRequired INTEGER, VisitRelated INTEGER, SurveyName TEXT, \n" +
					"	CONSTRAINT PK_DS_Survey PRIMARY KEY (OwnerDistID, SurveyID))");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey_Sections ( \n" +
					"	OwnerDistId INTEGER, SurveyID INTEGER, SectionID INTEGER, Description TEXT, Image TEXT, \n" +
					"   Sort INTEGER, SectionName TEXT, \n" +
					"	CONSTRAINT PK_DS_Survey_Sections PRIMARY KEY (OwnerDistID, SurveyID, SectionID))");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey_Questions ( \n" +
					"	OwnerDistId INTEGER, SurveyID INTEGER, SectionID INTEGER, QuestionID INTEGER, Description TEXT, Image TEXT, \n" +
					"   ResultType INTEGER, FreeAnswer INTEGER, HighLimit FLOAT, LowLimit FLOAT, \n" +
					"   MinAnswerCount INTEGER, MaxAnswerCount INTEGER, RandomizeAnswers INTEGER, Sort INTEGER, QuestionName TEXT, \n" +
					"	CONSTRAINT PK_DS_Survey_Questions PRIMARY KEY (OwnerDistID, SurveyID, SectionID, QuestionID))");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey_Question_Answers ( \n" +
					"	OwnerDistId INTEGER, SurveyID INTEGER, SectionID INTEGER, QuestionID INTEGER, AnswerID INTEGER, \n" +
					"	Description TEXT, Image TEXT, Sort INTEGER, AnswerName TEXT, \n" +
					"	CONSTRAINT PK_DS_Survey_Question_Answers PRIMARY KEY (OwnerDistID, SurveyID, SectionID, QuestionID, AnswerID))");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey_Rules ( \n" +
					"	OwnerDistId INTEGER, SurveyID INTEGER, SurveyRuleID INTEGER, FromSection INTEGER, ToSection INTEGER, \n" +
					"	Condition TEXT, Sort INTEGER, \n" +
					"	CONSTRAINT PK_DS_Survey_Rules PRIMARY KEY (OwnerDistID, SurveyID, SurveyRuleID))");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey_Available ( \n" +
					"	OwnerDistId INTEGER, SurveyID INTEGER, VisitDate FLOAT, fid INTEGER, Is_Mandatory INTEGER, \n" +
					"	CONSTRAINT PK_DS_Survey_Available PRIMARY KEY (OwnerDistID, SurveyID, VisitDate, fid))");
			// Creates each result table under the plain name and with the temp_ prefix, as
			// onCreate does.
			for (String T : Arrays.asList("", "temp_")) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + T + "DS_Survey_Results ( \n" +
						"	OwnerDistId INTEGER, SurResGuid TEXT, MasterFid INTEGER, Fid INTEGER, AnswerDate FLOAT, \n" +
						"	SurveyOwnerDistId INTEGER, SurveyID INTEGER, State INTEGER, \n" +
						"	CONSTRAINT PK_" + T + "DS_Survey_Results PRIMARY KEY (OwnerDistID, SurResGuid))");
				db.execSQL("CREATE TABLE IF NOT EXISTS " + T + "DS_Survey_Question_Results ( \n" +
						"	OwnerDistId INTEGER, SurResGuid TEXT, SectionNUM INTEGER, SectionID INTEGER, QuestionID INTEGER, ResultID INTEGER, \n" +
						"	AnswerID INTEGER, ResultText TEXT, \n" +
						"	CONSTRAINT PK_" + T + "DS_Survey_Question_Results PRIMARY KEY (OwnerDistID, SurResGuid, SectionNUM, SectionID, QuestionID, ResultID))");
				db.execSQL("CREATE TABLE IF NOT EXISTS " + T + "DS_Survey_Question_Results_Attachments ( \n" +
						"	OwnerDistId INTEGER, SurResGuid TEXT, SectionNUM INTEGER, SectionID INTEGER, QuestionID INTEGER, ResultID INTEGER, \n" +
						"	ResultPath TEXT, ResultURL TEXT, State INTEGER, \n" +
						" CONSTRAINT PK_" + T + "DS_Survey_Question_Results_Attachments PRIMARY KEY (OwnerDistID, SurResGuid, SectionNUM, SectionID, QuestionID, ResultID))");
			}
		}
		// Step 64 adds the per-face limits table.
		if (oldVersion < 64 && newVersion >= 64) {
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRulesFacesLimits ( \n" +
					"	Mfid INTEGER, DiscountProgramm INTEGER, ProgrammLimit FLOAT, ProgrammCurrentSalesOut FLOAT, ProgrammItemsAttributes TEXT, \n" +
					"	CONSTRAINT PK_DS_SalesRulesFacesLimits PRIMARY KEY (Mfid, DiscountProgramm))");
		}
		// Set only after every step succeeded; an exception above leaves the previous value.
		UPGRADE_PREVIOUS_VERSION = oldVersion;

		// Reports newVersion, the version the helper stores once this transaction commits.
		upgradeReport(newVersion);
		Logger.info(TAG, "The database structure is updated successfully");
	}
	
	/**
	 * Replaces the platform default, which throws on any downgrade. Stored versions up to 9000000
	 * are accepted with no schema change, and the helper then stores newVersion. Larger ones are
	 * checked against fixed ranges and then brought forward by replaying onUpgrade from version 1.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only stored versions above 9000000 get any treatment.
			if (oldVersion > 9000000) {
				// Throws for versions below 9019733 and for versions from 9030000 to 9030008,
				// which rolls back and leaves the database as it was. For example, 9010000 throws
				// here.
				if(oldVersion < 9019733  || (oldVersion >= 9030000 && oldVersion < 9030009)) {
					Logger.error("DbMaintainer", "Couldn't upgrade database. It's very old version %s", oldVersion);
					throw new RuntimeException("Couldn't upgrade database");
				}
				
				// For example, 9025000 or 9035000 gets converted first. 9045000 matches neither
				// this test nor the one above, so it goes straight to the replay.
				if((oldVersion >= 9019733 && oldVersion < 9030000)
						|| (oldVersion >= 9030009 && oldVersion < 9040000)) {
					// Brings the old table shapes to the ones onUpgrade step 1 expects, before any
					// step runs.
					upgradeOldOptimumDatabase(db);
				}
				
				// Starting from 1 runs every step from 2 to newVersion, so step 2's plain CREATE
				// TABLE Modules must find no Modules table.
				onUpgrade(db, 1, newVersion);
			}			
	}

	/**
	 * Copies the attachment rows out by column name, recreates the table from the shared
	 * definition, and copies them back by name. This way the rows keep their values whatever the
	 * column order of the old table.
	 */
	private void reorderDS_DocAttachmentsColumns(SQLiteDatabase db, boolean isTemp) {
		// The same steps serve the real table and its temp_ copy.
		String tableName = isTemp ? "temp_DS_DocAttachments" : "DS_DocAttachments";
		// The helper already holds a transaction during onUpgrade, so this one is nested. If it is
		// not marked successful, the whole outer transaction rolls back.
		db.beginTransaction();
		try {
			// Clears a buffer table that a previous attempt may have left behind.
			db.execSQL("DROP TABLE IF EXISTS reorder_buffer_DS_DocAttachments");
			// CREATE TABLE AS SELECT copies the ten named columns without any key. The buffer
			// accepts the rows whatever their order in the source.
			db.execSQL("CREATE TABLE reorder_buffer_DS_DocAttachments " +
					"AS " +
					"SELECT " +
					"MasterFID, DocID, FileID, State, FileName, FileDate, AttrID, OwnerDistId, GUID, URL " +
					"FROM " + tableName);
			// The source must be dropped so createDS_DocAttachments can create it again, because
			// that method uses IF NOT EXISTS.
			db.execSQL("DROP TABLE " + tableName);
			// Recreates the table with the column order from the shared definition.
			createDS_DocAttachments(db, isTemp);

			// Both column lists are spelled out, so each value lands in its column by name rather
			// than by position.
			db.execSQL("INSERT INTO " + tableName +
					" (MasterFID, DocID, FileID, State, FileName, FileDate, AttrID, OwnerDistId, GUID, URL ) " +
					"SELECT " +
					"MasterFID, DocID, FileID, State, FileName, FileDate, AttrID, OwnerDistId, GUID, URL "  +
					"FROM reorder_buffer_DS_DocAttachments");
			// The buffer is removed before the commit, so a successful run leaves no extra table.
			db.execSQL("DROP TABLE reorder_buffer_DS_DocAttachments");
			// Without this call, endTransaction rolls back every statement above.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Logs the table name with the exception before rethrowing.
			Logger.error(TAG, " in reorderDS_DocAttachmentsColumns for table " + tableName, e);
			// Rethrowing lets the failure also abort the enclosing upgrade.
			throw e;
		} finally {
			// Runs on success and on failure, so the nested transaction is always closed.
			db.endTransaction();
		}
	}
	
	/**
	 * Gives an older schema the keys and columns that onUpgrade's first steps expect. Most tables
	 * go through the same pattern: copy into a keyless tmp_ table, drop, recreate with a primary
	 * key, copy back. Rows that collide on a new key make the INSERT throw, and the whole
	 * transaction rolls back.
	 */
	private void upgradeOldOptimumDatabase(SQLiteDatabase db) {
		// приводим структуру таблиц старой БД к той, что создаётся в onCreate
		db.execSQL("CREATE TABLE tmp_DS_ActionLog (LogDate FLOAT, ActionTypeID INTEGER,  ActionID INTEGER, ObjectID INTEGER, Comment TEXT(255), State INTEGER, MasterFID INTEGER)");
		// SELECT * copies by position, so the old DS_ActionLog must have these seven columns in
		// this order.
		db.execSQL("INSERT INTO tmp_DS_ActionLog SELECT * FROM DS_ActionLog");
		db.execSQL("DROP TABLE DS_ActionLog");
		db.execSQL("CREATE TABLE DS_ActionLog (LogDate FLOAT, ActionTypeID INTEGER,  ActionID INTEGER, ObjectID INTEGER, Comment TEXT(255), State INTEGER, MasterFID INTEGER, "
				+ " CONSTRAINT PK_DS_ActionLog PRIMARY KEY (LogDate, ActionTypeID, ActionID, ObjectID, MasterFID))");
		db.execSQL("INSERT INTO DS_ActionLog SELECT * FROM tmp_DS_ActionLog");
		db.execSQL("DROP TABLE tmp_DS_ActionLog");


		// The tmp_ copy has its own literal DateCalc default; the rebuilt table takes
		// DateUtils.to(Invalid.Time) as onCreate does. Both copies use SELECT *, so the old table
		// must have these eight columns in this order.
		db.execSQL("CREATE TABLE tmp_DS_Doc_Numbers (fID INTEGER, DocTypeID INTEGER, Number TEXT(50), NumberDate FLOAT, ptID INTEGER, DateCalc FLOAT DEFAULT 2451544.5, Prefix TEXT(50), Server INTEGER)");
		db.execSQL("INSERT INTO tmp_DS_Doc_Numbers SELECT * FROM DS_Doc_Numbers");
		db.execSQL("DROP TABLE DS_Doc_Numbers");
	         // Same definition as in onCreate.
	         db.execSQL("CREATE TABLE DS_Doc_Numbers (fID INTEGER, DocTypeID INTEGER, Number TEXT(50), NumberDate FLOAT, ptID INTEGER, DateCalc FLOAT DEFAULT "+DateUtils.to(Invalid.Time)+", Prefix TEXT(50), Server INTEGER,"
		+ " CONSTRAINT PK_DS_DocNumbers PRIMARY KEY (fID, DocTypeID, ptID, Prefix, Server))");
		db.execSQL("INSERT INTO DS_Doc_Numbers SELECT * FROM tmp_DS_Doc_Numbers");
		db.execSQL("DROP TABLE tmp_DS_Doc_Numbers");

		// The next column additions each run only when the column is missing; existing rows get
		// each column's default or NULL.
		if (!columnExistsInTable(db, "DS_Forest", "Sort"))
			db.execSQL("ALTER TABLE DS_Forest ADD COLUMN Sort INTEGER DEFAULT 0");
		if (!columnExistsInTable(db, "DS_merPointsVisits", "RelatedVisitID"))
			db.execSQL("ALTER TABLE DS_merPointsVisits ADD COLUMN RelatedVisitID INTEGER DEFAULT -1");
		if (!columnExistsInTable(db, "DS_Messages", "MessageDateBegin"))
			db.execSQL("ALTER TABLE DS_Messages ADD COLUMN MessageDateBegin FLOAT");
		if (!columnExistsInTable(db, "DS_Messages", "MessageDateEnd"))
			db.execSQL("ALTER TABLE DS_Messages ADD COLUMN MessageDateEnd FLOAT");
		if (!columnExistsInTable(db, "DS_RouteHeaders", "DevRouteId"))
			db.execSQL("ALTER TABLE DS_RouteHeaders ADD COLUMN DevRouteId INTEGER");
		if (!columnExistsInTable(db, "DS_RoutePoints", "DevPointId"))
			db.execSQL("ALTER TABLE DS_RoutePoints ADD COLUMN DevPointId INTEGER");

		// State is added first, so the four-column SELECT * in the MasterFID rebuild below finds
		// it in the fourth position.
		if (!columnExistsInTable(db, "DS_Schedule", "State"))
			db.execSQL("ALTER TABLE DS_Schedule ADD COLUMN State INTEGER");

		// A table without MasterFID is rebuilt with MasterFID leading the key.
		if (!columnExistsInTable(db, "DS_Schedule", "MasterFID")) {
		 db.execSQL("CREATE TABLE tmp_DS_Schedule (ScheduleDate FLOAT, ResultID INTEGER, Type INTEGER, State INTEGER)");
		 db.execSQL("INSERT INTO tmp_DS_Schedule SELECT * FROM DS_Schedule");
		 db.execSQL("DROP TABLE DS_Schedule");
		 db.execSQL("CREATE TABLE DS_Schedule (MasterFID INTEGER, ScheduleDate FLOAT, ResultID INTEGER, Type INTEGER, State INTEGER,"
		 + "CONSTRAINT PK_DS_Schedule PRIMARY KEY (MasterFID, ScheduleDate, Type))");
		 // MasterFID is not in the column list, so every copied row gets NULL there.
		 db.execSQL("INSERT INTO DS_Schedule (ScheduleDate, ResultID, Type, State) SELECT * FROM tmp_DS_Schedule");
		 db.execSQL("DROP TABLE tmp_DS_Schedule");
		}

		// A table without ResultID is rebuilt the same way. Copied rows get NULL as ResultID.
		if (!columnExistsInTable(db, "DS_Schedule", "ResultID")) {
			db.execSQL("CREATE TABLE tmp_DS_Schedule (MasterFID INTEGER, ScheduleDate FLOAT, ResultID INTEGER, Type INTEGER, State INTEGER)");
			// Copies the four columns by name, since the source lacks ResultID.
			db.execSQL("INSERT INTO tmp_DS_Schedule (MasterFID, ScheduleDate, Type, State) SELECT MasterFID, ScheduleDate, Type, State FROM DS_Schedule");
			db.execSQL("DROP TABLE DS_Schedule");
			db.execSQL("CREATE TABLE DS_Schedule (MasterFID INTEGER, ScheduleDate FLOAT, ResultID INTEGER, Type INTEGER, State INTEGER,"
		        + "CONSTRAINT PK_DS_Schedule PRIMARY KEY (MasterFID, ScheduleDate, Type))");
			db.execSQL("INSERT INTO DS_Schedule SELECT * FROM tmp_DS_Schedule");
			db.execSQL("DROP TABLE tmp_DS_Schedule");
		}	
		// Rebuilds DS_UnitsItems to gain the (UnitID, IID) key.
		db.execSQL("CREATE TABLE tmp_DS_UnitsItems (UnitID INTEGER, IID INTEGER, Flags INTEGER, Rate REAL, Level INTEGER)");
		db.execSQL("INSERT INTO tmp_DS_UnitsItems SELECT * FROM DS_UnitsItems");
		db.execSQL("DROP TABLE DS_UnitsItems");
		db.execSQL("CREATE TABLE DS_UnitsItems ("
				+ " UnitID INTEGER, IID INTEGER, Flags INTEGER, Rate REAL, Level INTEGER, "
				+ " CONSTRAINT PK_DS_UnitsItems PRIMARY KEY (UnitID, iID))");
		db.execSQL("INSERT INTO DS_UnitsItems SELECT * FROM tmp_DS_UnitsItems");
		db.execSQL("DROP TABLE tmp_DS_UnitsItems");
		// IF EXISTS lets this run whether or not the table is there.
		db.execSQL("DROP TABLE IF EXISTS DS_MerPointsGPS");

			
		// The tmp_ copy has DopField with default -1 but no OwnerDistId or AutoChange. Steps 10
		// and 22 add those after the replay starts at version 1.
		db.execSQL("CREATE TABLE tmp_DS_Orders_Objects_Attributes (orID INTEGER, masterFID INTEGER, dictID INTEGER, id INTEGER, attrID INTEGER, attrValueID INTEGER, AttrText NVARCHAR(255), DefaultValue INTEGER DEFAULT 0, DopField INTEGER DEFAULT -1)");
		// Without DopField, the eight older columns are copied by name and DopField takes -1.
		// Otherwise all nine columns are copied by position.
		if (!columnExistsInTable(db, "DS_Orders_Objects_Attributes", "DopField"))
		     db.execSQL("INSERT INTO tmp_DS_Orders_Objects_Attributes "+
					"(orID, masterFID, dictID, id, attrID, attrValueID, AttrText, DefaultValue) " + "SELECT * FROM DS_Orders_Objects_Attributes");
		else
			db.execSQL("INSERT INTO tmp_DS_Orders_Objects_Attributes SELECT * FROM DS_Orders_Objects_Attributes");
		// Dropped only after its rows are in the tmp_ copy.
		db.execSQL("DROP TABLE DS_Orders_Objects_Attributes");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Orders_Objects_Attributes( "
				+ "orID INTEGER, "
				+ "MasterFID INTEGER, "
				+ "DictID INTEGER, "
				+ "Id INTEGER, "
				+ "AttrID INTEGER, "
				+ "AttrValueID INTEGER, "
				+ "AttrText NVARCHAR(255), "
				+ "DefaultValue INTEGER DEFAULT 0, "
				+ "DopField INTEGER DEFAULT -1, "
				+ "CONSTRAINT PK_DS_Orders_Objects_Attributes PRIMARY KEY (masterFID, orid, dictID, id, attrID, defaultValue, DopField))");
		// Nine-to-nine copy by position into the rebuilt table.
		db.execSQL("INSERT INTO DS_Orders_Objects_Attributes SELECT * FROM tmp_DS_Orders_Objects_Attributes");
		db.execSQL("DROP TABLE tmp_DS_Orders_Objects_Attributes");


		// Adds Comment to image rows where missing.
		if (!columnExistsInTable(db, "DS_ObjectsImages", "Comment"))
			db.execSQL("ALTER TABLE DS_ObjectsImages ADD COLUMN Comment TEXT");
		// An existing DS_MessagesObjects is rebuilt with the three-column key (MessageID, TypeId,
		// Id). A missing one is created with that key. Step 62 later adds Value to the key.
		if (tableExists(db, "DS_MessagesObjects")) {
			db.execSQL("CREATE TABLE tmp_DS_MessagesObjects (MessageID INTEGER, TypeId INTEGER, Id INTEGER, ValueId INTEGER, Value TEXT(255))");
			db.execSQL("INSERT INTO tmp_DS_MessagesObjects SELECT * FROM DS_MessagesObjects");
			db.execSQL("DROP TABLE DS_MessagesObjects");
			// With this key, rows that differ only in ValueId or Value collide and abort the copy.
			db.execSQL("CREATE TABLE DS_MessagesObjects (MessageID INTEGER, TypeId INTEGER, Id INTEGER, ValueId INTEGER, Value TEXT(255),"
					+ " CONSTRAINT PK_DS_MessagesObjects PRIMARY KEY (MessageID, TypeId, Id))");
			db.execSQL("INSERT INTO DS_MessagesObjects SELECT * FROM tmp_DS_MessagesObjects");
			db.execSQL("DROP TABLE tmp_DS_MessagesObjects");
		} else
			db.execSQL("CREATE TABLE DS_MessagesObjects (MessageID INTEGER, TypeId INTEGER, Id INTEGER, ValueId INTEGER, Value TEXT(255),"
					+ " CONSTRAINT PK_DS_MessagesObjects PRIMARY KEY (MessageID, TypeId, Id))");
		// The tables from here to temp_ClientServiceMatrix use IF NOT EXISTS, so they are only
		// created when absent.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_CustomFilters ("
				+ " FilterID INTEGER, FilterName TEXT, FilterValue TEXT, "
				+ "  CONSTRAINT PK_DS_CustomFilters PRIMARY KEY (FilterID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Tracks ("
				+ " MasterFid INTEGER, PointDate FLOAT, Latitude REAL, Longitude REAL, "
				+ " Speed REAL, PrevTime INTEGER, PrevDistance INTEGER, PointType INTEGER, "
				+ " CONSTRAINT PK_DS_Tracks PRIMARY KEY (MasterFid, PointDate))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocTypesAssignments ( "
				+ "DocTypeId INTEGER, DictId INTEGER, Id INTEGER, StartedDate FLOAT DEFAULT 0, FinishedDate FLOAT DEFAULT 0, "
				+ "CONSTRAINT PK_DS_DocTypesAssignments PRIMARY KEY (DocTypeId, DictId, Id, StartedDate))");
		
		// Created without OwnerDistId; step 10 rebuilds it with that column in the key.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_MerObjAttributes ( AttrId INTEGER, DictId INTEGER, Id INTEGER, "
				+ "CONSTRAINT PK_DS_MerObjAttributes PRIMARY KEY (AttrId, DictId, Id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocTypesQuestions ( "
				+ "DocTypeId INTEGER, DictId INTEGER, Id INTEGER, Sort INTEGER, "
				+ "CONSTRAINT PK_DS_DocTypesQuestions PRIMARY KEY (DocTypeId, DictId, Id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocTypesQuestions_Attributes ( "
				+ "DocTypeId INTEGER, DictId INTEGER, Id INTEGER, AttrId INTEGER, RecordId INTEGER, "
				+ "AttrValueId INTEGER, AttrText TEXT(255), "
				+ "CONSTRAINT PK_DS_DocTypesQuestions_Attributes PRIMARY KEY (DocTypeId, DictId, Id, AttrId, RecordId))");
		// INTEGER PRIMARY KEY makes id an alias of the rowid.
		db.execSQL(" CREATE TABLE IF NOT EXISTS TerritoryChanges(id INTEGER PRIMARY KEY, agentId INTEGER, clientId INTEGER, action INTEGER, sessionId INTEGER)");
		db.execSQL(" CREATE TABLE IF NOT EXISTS TerritoryChangeErrors(id INTEGER PRIMARY KEY, agentId INTEGER, clientId INTEGER, action INTEGER, sessionId INTEGER, text TEXT)");
		// Because of IF NOT EXISTS, an older ClientServiceMatrix stays as it is. The SMID check
		// below then decides whether to rebuild it.
		db.execSQL("CREATE TABLE IF NOT EXISTS ClientServiceMatrix ("
				+ "SMID INTEGER, ServiceId INTEGER, MasterFid INTEGER, fID INTEGER, "
				+ "StartDate FLOAT, EndDate FLOAT, Period INTEGER, "
				+ "ReqTimeBegin FLOAT, ReqTimeEnd FLOAT, ActiveFlag INTEGER, "
				+ "CONSTRAINT PK_ClientServiceMatrix PRIMARY KEY (SMID))");

		db.execSQL("CREATE TABLE IF NOT EXISTS temp_ClientServiceMatrix ("
				+ "SMID INTEGER, ServiceId INTEGER, MasterFid INTEGER, fID INTEGER, "
				+ "StartDate FLOAT, EndDate FLOAT, Period INTEGER, "
				+ "ReqTimeBegin FLOAT, ReqTimeEnd FLOAT, ActiveFlag INTEGER, "
				+ "CONSTRAINT PK_temp_ClientServiceMatrix PRIMARY KEY (SMID))");

		// A table without SMID is rebuilt with SMID filled from ServiceId. For example, a row with
		// ServiceId 7 gets SMID 7 and ServiceId 7.
		if (!columnExistsInTable(db, "ClientServiceMatrix", "SMID"))
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS tmp_ClientServiceMatrix ("
					+ "SMID INTEGER, ServiceId INTEGER, MasterFid INTEGER, fID INTEGER, "
					+ "StartDate FLOAT, EndDate FLOAT, Period INTEGER, "
					+ "ReqTimeBegin FLOAT, ReqTimeEnd FLOAT, ActiveFlag INTEGER)");

			// tmp_ClientServiceMatrix has no key, so REPLACE INTO inserts every row. Two rows with
			// the same ServiceId would collide on the SMID key when copied back.
			String insert = "REPLACE INTO tmp_ClientServiceMatrix SELECT "
					+ "ServiceId, ServiceId, MasterFid, fID, "
					+ "StartDate, EndDate, Period, "
					+ "ReqTimeBegin, ReqTimeEnd, ActiveFlag "
					+ "FROM ClientServiceMatrix";
			db.execSQL(insert);
			db.execSQL("DROP TABLE ClientServiceMatrix");

			db.execSQL("CREATE TABLE IF NOT EXISTS ClientServiceMatrix ("
					+ "SMID INTEGER, ServiceId INTEGER, MasterFid INTEGER, fID INTEGER, "
					+ "StartDate FLOAT, EndDate FLOAT, Period INTEGER, "
					+ "ReqTimeBegin FLOAT, ReqTimeEnd FLOAT, ActiveFlag INTEGER, "
					+ "CONSTRAINT PK_ClientServiceMatrix PRIMARY KEY (SMID))");

			db.execSQL("INSERT INTO ClientServiceMatrix SELECT * FROM tmp_ClientServiceMatrix");
			db.execSQL("DROP TABLE tmp_ClientServiceMatrix");
		}

		// The same SMID rebuild for the temp_ copy.
		if (!columnExistsInTable(db, "temp_ClientServiceMatrix", "SMID"))
		{
			db.execSQL("CREATE TABLE IF NOT EXISTS tmp_temp_ClientServiceMatrix ("
					+ "SMID INTEGER, ServiceId INTEGER, MasterFid INTEGER, fID INTEGER, "
					+ "StartDate FLOAT, EndDate FLOAT, Period INTEGER, "
					+ "ReqTimeBegin FLOAT, ReqTimeEnd FLOAT, ActiveFlag INTEGER)");

			String insert = "REPLACE INTO tmp_temp_ClientServiceMatrix SELECT "
					+ "ServiceId, ServiceId, MasterFid, fID, "
					+ "StartDate, EndDate, Period, "
					+ "ReqTimeBegin, ReqTimeEnd, ActiveFlag "
					+ "FROM temp_ClientServiceMatrix";
			db.execSQL(insert);
			db.execSQL("DROP TABLE temp_ClientServiceMatrix");

			db.execSQL("CREATE TABLE IF NOT EXISTS temp_ClientServiceMatrix ("
					+ "SMID INTEGER, ServiceId INTEGER, MasterFid INTEGER, fID INTEGER, "
					+ "StartDate FLOAT, EndDate FLOAT, Period INTEGER, "
					+ "ReqTimeBegin FLOAT, ReqTimeEnd FLOAT, ActiveFlag INTEGER, "
					+ "CONSTRAINT PK_temp_ClientServiceMatrix PRIMARY KEY (SMID))");

			db.execSQL("INSERT INTO temp_ClientServiceMatrix SELECT * FROM tmp_temp_ClientServiceMatrix");
			db.execSQL("DROP TABLE tmp_temp_ClientServiceMatrix");
		}

		// An existing error table is rebuilt to gain the ServiceId key. A missing one is created
		// with a plain CREATE TABLE.
		if (tableExists(db, "ClientServiceMatrixError"))
		{
			db.execSQL("CREATE TABLE tmp_ClientServiceMatrixError("
					+ "ServiceId INTEGER, ErrMessage TEXT(255))");

			db.execSQL("INSERT INTO tmp_ClientServiceMatrixError SELECT * FROM ClientServiceMatrixError");
			db.execSQL("DROP TABLE ClientServiceMatrixError");

			db.execSQL("CREATE TABLE ClientServiceMatrixError ("
					+ "ServiceId INTEGER, ErrMessage TEXT(255),"
					+ " CONSTRAINT PK_ClientServiceMatrixError PRIMARY KEY (ServiceId))");

			db.execSQL("INSERT INTO ClientServiceMatrixError SELECT * FROM tmp_ClientServiceMatrixError");
			db.execSQL("DROP TABLE tmp_ClientServiceMatrixError");
		} else
		{
			// Without IF NOT EXISTS; this branch runs only when tableExists found no table.
			db.execSQL("CREATE TABLE ClientServiceMatrixError ("
					+ "ServiceId INTEGER, ErrMessage TEXT(255),"
					+ " CONSTRAINT PK_ClientServiceMatrixError PRIMARY KEY (ServiceId))");
		}


		// These temp_ route tables are created without OwnerDistId; step 10 adds it after checking
		// for it.
		db.execSQL("CREATE TABLE  IF NOT EXISTS temp_DS_RouteHeaders" +
				" (RouteID INTEGER," +
				" Name TEXT(256), Comment TEXT(256), ExID TEXT(256), RouteNumber TEXT(256), Type INTEGER, RouteDate FLOAT, State INTEGER, DevRouteId INTEGER, " +
				" CONSTRAINT PK_temp_DS_RouteHeaders PRIMARY KEY (RouteId))");

		db.execSQL("CREATE TABLE  IF NOT EXISTS temp_DS_RouteObjects" +
			" (RouteID INTEGER, DictID INTEGER, Id INTEGER, CONSTRAINT PK_temp_DS_RouteObjects PRIMARY KEY (RouteId, DictId, Id))");

		db.execSQL("CREATE TABLE  IF NOT EXISTS temp_DS_RoutePoints" +
			" (RouteID INTEGER, PointId INTEGER, Fid INTEGER, Start INTEGER, Duration INTEGER, "+
			" Type INTEGER, ServiceId INTEGER, PDA INTEGER, State INTEGER, DevPointId INTEGER, CONSTRAINT PK_temp_DS_RoutePoints PRIMARY KEY (RouteId, PointId))");

		// Creates any missing autosave tables. Existing ones keep their older columns, which the
		// DopField check below handles.
		createAutoSaveTables(db);

		// A temp_DS_Orders_Objects_Attributes without DopField is rebuilt the same way as the real
		// table above. Copied rows get DopField -1.
		if (!columnExistsInTable(db, "temp_DS_Orders_Objects_Attributes", "DopField")) {
			db.execSQL("CREATE TABLE tmp_temp_DS_Orders_Objects_Attributes("
					+ "orID INTEGER, masterFID INTEGER, dictID INTEGER, id INTEGER, "
					+ "attrID INTEGER, attrValueID INTEGER, AttrText NVARCHAR(255), "
					+ "DefaultValue INTEGER DEFAULT 0, DopField INTEGER DEFAULT -1)");

			db.execSQL("INSERT INTO tmp_temp_DS_Orders_Objects_Attributes " +
					"(orID, masterFID, dictID, id, attrID, attrValueID, AttrText, DefaultValue) " +
					"SELECT * FROM temp_DS_Orders_Objects_Attributes");
			db.execSQL("DROP TABLE temp_DS_Orders_Objects_Attributes");

			db.execSQL("CREATE TABLE temp_DS_Orders_Objects_Attributes("
					+ "orID INTEGER, masterFID INTEGER, dictID INTEGER, id INTEGER, "
					+ "attrID INTEGER, attrValueID INTEGER, AttrText NVARCHAR(255), "
					+ "DefaultValue INTEGER DEFAULT 0, DopField INTEGER DEFAULT -1, "
					+ "CONSTRAINT PK_DS_Orders_Objects_Attributes PRIMARY KEY "
					+ "(masterFID, orid, dictID, id, attrID, defaultValue, DopField))");
			db.execSQL("INSERT INTO temp_DS_Orders_Objects_Attributes SELECT * FROM tmp_temp_DS_Orders_Objects_Attributes");
			db.execSQL("DROP TABLE tmp_temp_DS_Orders_Objects_Attributes");

		}
	}

	private boolean columnExistsInTable(SQLiteDatabase Db, String tableName, String columnName) {
		// try-with-resources closes the cursor on every path, including the early return.
		try (Cursor c = Db.rawQuery("pragma table_info(\"" + tableName +"\")", null)) {
			while (c.moveToNext()) {
				// Stops at the first column whose name matches.
				if (columnName.equals(c.getString(1))) {
					return true;
				}
			}
		}
		// Reached for a missing column, an empty table definition, or a missing table.
		return false;
	}

	/**
	 * True when sqlite_master lists an object of type 'table' with this name; views and indexes of
	 * the same name do not count.
	 */
	private boolean tableExists(SQLiteDatabase db, String tableName)
	{
		// The cursor is closed by try-with-resources; one or more matching rows means the table
		// exists.
		try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' and name = \"" + tableName +"\"", null)) {
			if (c.getCount() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs on every open, after any create or upgrade, and only logs.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		// engineVersion returns "unknown" instead of throwing, so opening never fails because of
		// this log line.
		Logger.info(TAG, "Open Database. SQLite engine version is %s", engineVersion(db));
	}

	/** Returns in "major.minor.revision" format
	 */
	private String engineVersion(SQLiteDatabase db) {
		// Kept outside the try so the finally block can close it.
		SQLiteStatement statement = null;
		try {
			// sqlite_version() returns one text value, which simpleQueryForString reads from the
			// first row and column.
			statement = db.compileStatement("select sqlite_version()");
			return statement.simpleQueryForString();
		} catch (SQLiteException e) {
			Logger.warn(TAG, "Can't determine SQLite engine version", e);
			// A failed query is logged as a warning and reported as "unknown".
			return "unknown";
		} finally {
			// Closes the statement whether the query succeeded or failed.
			if (statement != null) {
				statement.close();
			}
		}
	}
	// ***************************************************************************************************** upgreade helpers

	/**
	 * Многие имена файлов в таблицах полных не путей, а имен файлов (только имя файла).
	 * Однако в некоторых местах (профиль компании и приложенные документы) используется формат,
	 *  соответствующий старой версии оптимума, 
	 *  c полным путем к изображению:
	 *  /mnt/sdcard/optimum/data/logo_2012_10_25-15_08_08.jpg
	 *  Этот фрагмент кода поправляет путь.
	 */
	private void cutPaths(SQLiteDatabase db, String table, String[] keyColumns,
			String pathColumn) {
		// Collects key and new-path pairs first, so the UPDATEs run only after the cursor over the
		// same table is closed.
		ArrayList<Pair<Integer[], String>> replacement = new ArrayList<Pair<Integer[], String>>();
		// Builds "SELECT k1, k2, ..., path FROM table", which puts the path column at index
		// keyColumns.length.
		StringBuilder query = new StringBuilder();
		query.append("SELECT ");
		for (String column : keyColumns) {
			query.append(column);
			query.append(", ");
		}
		query.append(pathColumn);
		query.append(" FROM ");
		query.append(table);
		// DbHelper.query runs the built SELECT with no parameters.
		Cursor cursor = DbHelper.query(db, query.toString());
		while (cursor.moveToNext()) {
			// With four key columns, the path is read from index 4.
			String fileName = cursor.getString(keyColumns.length);
			// Only absolute paths, which start with the separator, are considered. Relative names
			// and NULLs are left as they are.
			if (fileName != null && fileName.startsWith(File.separator)) {
				// Adding the separator anchors the search at a whole folder name followed by a
				// slash.
				String folderName = _basePath + File.separator;
				// The first occurrence is used. For example, base "files" in
				// "/storage/x/files/logo.jpg" is found at index 11.
				int index = fileName.indexOf(folderName);
				if (index >= 0) {
					// Keeps the base folder itself. In the example above the result is
					// "files/logo.jpg".
					String newFileName = fileName.substring(index);
					// A path that already starts at the base folder needs no update.
					if (!newFileName.equals(fileName)) {
						// Key values are read with getInt, so every key column passed in must hold
						// integers.
						Integer[] keyValues = new Integer[keyColumns.length];
						for (int i = 0; i < keyValues.length; i++) {
							keyValues[i] = cursor.getInt(i);
						}
						// Stores the key values with the shortened path for the update pass.
						replacement.add(new Pair<Integer[], String>(keyValues,
								newFileName));
					}
				} else {
					// Paths that do not contain the base folder are logged and left unchanged.
					Logger.warn(TAG, "Can't cut full path due to different app folders: %s",
							fileName);
				}
			}
		}
		// Closed before the updates begin.
		cursor.close();

		// Runs one UPDATE per collected row.
		for (Pair<Integer[], String> replace : replacement) {
			StringBuilder update = new StringBuilder();
			update.append("UPDATE ");
			update.append(table);
			update.append(" SET ");
			update.append(pathColumn);
			update.append(" = ");
			// the new path is bound as a parameter so quotes in it can't break the statement
			update.append("?");
			// Builds "k1 = v1 AND k2 = v2 ...". The integer key values are written into the SQL
			// text, and only the path is bound.
			update.append(" WHERE ");
			for (int i = 0; i < replace.first.length; i++) {
				update.append(keyColumns[i]);
				update.append(" = ");
				// The integer key value is written into the SQL text.
				update.append(replace.first[i]);
				if (i != replace.first.length - 1) {
					update.append(" AND ");
				}
			}
			// Binds the new path as the only parameter.
			DbHelper.execSQL(db, update.toString(), replace.second);
		}
	}

	/**
	 * Looks up the agent's attribute row with AttrID 2 and returns its AttrValueID. It returns -1
	 * when no row matches, and also when DbHelper throws IllegalArgumentException or
	 * CursorIndexOutOfBoundsException.
	 */
	private int getDefaultOwnerDistId(SQLiteDatabase db) {
		Cursor cursor = null;
		int ownerDistId = -1;
		try {
			// The agent id comes from getAgentId; a missing agent gives -1 as fID.
			cursor = DbHelper.query(db, "SELECT AttrValueID FROM " +
					"DS_FacesAttributes WHERE AttrID = ? AND fID = ?", ATTR_ID_DEFAULT_OWNER_DIST_ID,
					getAgentId(db));
			// Only the first matching row is read.
			if (cursor.moveToFirst()) {
				ownerDistId = DbHelper.intValueOf(cursor, "AttrValueID");
			}
		} catch (IllegalArgumentException e) {
		} catch (CursorIndexOutOfBoundsException e) {
		} finally {
			// Closes the cursor on every path, including the swallowed exceptions.
			if (cursor != null) {
				cursor.close();
			}
		}
		// Stays -1 unless a row was read.
		return ownerDistId;
	}

	/**
	 * Reads the AgentID option from D_Options and returns -1 when the option is missing or one of
	 * the two caught exceptions is thrown.
	 */
	private int getAgentId(SQLiteDatabase db) {
		Cursor cursor = null;
		int agentId = -1;
		try {
			// Name is bound as the parameter value "AgentID".
			cursor = DbHelper.query(db, "SELECT Value FROM D_Options WHERE Name = ?", "AgentID");
			if (cursor.moveToFirst()) {
				// The option value is read through DbHelper.intValueOf.
				agentId = DbHelper.intValueOf(cursor, "Value");
			}
		} catch (IllegalArgumentException e) {
		} catch (CursorIndexOutOfBoundsException e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Used by getDefaultOwnerDistId as the fID of the attribute lookup.
		return agentId;
	}


}
