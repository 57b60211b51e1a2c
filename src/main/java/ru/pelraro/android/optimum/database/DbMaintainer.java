/*
 * Builds, migrates and inspects the device's local SQLite schema through the SQLiteOpenHelper
 * callbacks. onCreate issues every CREATE TABLE and CREATE INDEX of the current schema on a new
 * database. onUpgrade replays numbered steps, each guarded by oldVersion < N && newVersion >= N,
 * so only the steps between the stored and the requested version run, in ascending order.
 * onDowngrade takes stored versions above 9000000, reshapes such a database with
 * upgradeOldOptimumDatabase where its range allows, and then calls onUpgrade as if from version 1.
 * columnExistsInTable and tableExists let steps skip work already done, and the only instance
 * state, _basePath, is read by cutPaths during step 9.
 */
package ru.pelraro.android.optimum.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.Invalid;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.database.log.Logger;
import ru.pelraro.android.optimum.database.utils.MaintainerHelper;
import ru.pelraro.android.optimum.recognition.RecognitionDatabaseHelper;

/**	Database creation and update logic. */

public class DbMaintainer extends SQLiteOpenHelper
{
	/**
	 * Log tag passed to every Logger call in this class, so all schema messages share one source
	 * name.
	 */
	private static final String TAG = "DbMaintainer";
	
	/**
	 * Folder name kept at the front of stored file paths when cutPaths shortens absolute paths. It
	 * is set once by the constructors, is null when the caller gives none, and is read only by
	 * cutPaths.
	 */
	private String _basePath;
	
	// Constructor
	public DbMaintainer(Context context, String databaseName)
	{
		// The cast selects the String overload, so the schema version comes from
		// MaintainerHelper.getVersionId and no base path is set.
		this(context, databaseName, (String) null);
	}
	
	public DbMaintainer(Context context, String databaseName, String basePath)
	{
		// SQLiteOpenHelper compares this version with the one stored in the file to choose
		// onCreate, onUpgrade or onDowngrade. The null factory makes the helper use the default
		// cursor factory.
		super(context, databaseName, null, MaintainerHelper.getVersionId(context));
		_basePath = basePath;
	}
	
	public DbMaintainer(Context context, String databaseName, int versionId)
	{
		// Same as the four-argument form with no base path.
		this(context, databaseName, versionId, null);
	}
	
	public DbMaintainer(Context context, String databaseName, int versionId, String basePath)
	{
		// An explicit versionId bypasses MaintainerHelper; a value below the stored version sends
		// the helper into onDowngrade instead of onUpgrade.
		super(context, databaseName, null, versionId);
		_basePath = basePath;
	}
	
	
	/** Called only once on database creation */ 
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Computed once and concatenated into the StartDate and EndDate DEFAULT clauses of
		// DS_FacesAttributes and DS_ObjectsAttributes. The default is therefore fixed in each
		// table definition at creation time, and a later change to DateUtils or
		// Invalid.AttributeTime does not alter tables that already exist.
		double maxDate = DateUtils.to(Invalid.AttributeTime);
		
		// SQLite does not enforce the lengths in TEXT(n), so longer values are stored whole; the
		// named PRIMARY KEY constraints are what reject duplicate keys. The plain CREATE TABLE
		// statements here have no IF NOT EXISTS, which holds because onCreate runs only on a
		// database with no schema yet. An exception from any statement aborts the whole creation.
		db.execSQL("CREATE TABLE D_Options ( Name TEXT(50), Value TEXT(255),  CONSTRAINT PK_D_Options PRIMARY KEY (Name))");		
		db.execSQL("CREATE TABLE DocTypes ( DocTypeID INTEGER,  DocTypeName TEXT(50),  DocTypeShortName TEXT(50),  Number INTEGER,  DocAttrFlag INTEGER DEFAULT 2,  DocTypeOption INTEGER DEFAULT 0,  Direction INTEGER DEFAULT 0,  CentralStoreDirection INTEGER DEFAULT 0,  ClientStoreDirection INTEGER DEFAULT 0,  CONSTRAINT PK_DS_DocTypes PRIMARY KEY (DocTypeID))");
		
		// These five key columns are the same ones upgradeOldOptimumDatabase imposes when it
		// rebuilds DS_ActionLog, so new and converted databases reach one shape.
		db.execSQL("CREATE TABLE DS_ActionLog (LogDate FLOAT, ActionTypeID INTEGER,  ActionID INTEGER, ObjectID INTEGER, Comment TEXT(255), State INTEGER, MasterFID INTEGER,  CONSTRAINT PK_DS_ActionLog PRIMARY KEY (LogDate, ActionTypeID, ActionID, ObjectID, MasterFID))");
		db.execSQL("CREATE TABLE DS_Attributes ( AttrID INTEGER, AttrTypeID INTEGER, AttrSystemFlag INTEGER, AttrName TEXT(255),  ExID TEXT(255), Sort INTEGER, AttrShortName TEXT(255),  AttrSetAccess INTEGER, AttrMin INTEGER, AttrMax INTEGER,  CONSTRAINT PK_DS_Attributes PRIMARY KEY (AttrID))");
		db.execSQL("CREATE TABLE DS_AttributesValues ( AttrID INTEGER, AttrValueID INTEGER, AttrValueName TEXT(255), ExID TEXT(255),  SystemFlag INTEGER, AttrValueShortName TEXT(255),  CONSTRAINT PK_DS_AttributesValues PRIMARY KEY (AttrID, AttrValueID))");		
		// The index lets SQLite find rows by AttrId, or by AttrId and SystemFlag together, without
		// scanning the table. IF NOT EXISTS changes nothing on a fresh database.
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_AttributesValues_level ON DS_AttributesValues (AttrId, SystemFlag)");
		// Limit is quoted because LIMIT is an SQL keyword; any query naming this column needs the
		// same quoting.
		db.execSQL("CREATE TABLE DS_Balance ( MasterfID INTEGER, fID INTEGER, Date FLOAT, Value REAL, \"Limit\" REAL,  DeferDays INTEGER, DictID INTEGER, ID INTEGER, CONSTRAINT PK_DS_Balance PRIMARY KEY (MasterfID, fID, DictID, ID))");
		db.execSQL("CREATE TABLE DS_Balance_Doc (DocID INTEGER, ClientID INTEGER, DocDate FLOAT,  DocValue REAL, DocDelta REAL, DocTypeID INTEGER, OrderID INTEGER,  DocNumber TEXT(50), DictID INTEGER, ID INTEGER, PayDate FLOAT, CONSTRAINT PK_DS_Balance_Doc PRIMARY KEY (DocID, DictID, ID))");
		// DateCalc defaults to DateUtils.to(Invalid.Time), evaluated here once and stored in the
		// table definition. upgradeOldOptimumDatabase recreates this table with the same default
		// and the same five-column key.
		db.execSQL("CREATE TABLE DS_Doc_Numbers (fID INTEGER, DocTypeID INTEGER, Number TEXT(50), NumberDate FLOAT, ptID INTEGER, DateCalc FLOAT DEFAULT " + DateUtils.to(Invalid.Time) + ", Prefix TEXT(50), Server INTEGER, CONSTRAINT PK_DS_DocNumbers PRIMARY KEY (fID, DocTypeID, ptID, Prefix, Server))");
		db.execSQL("CREATE TABLE DS_DocNumberPrefixes ( fID INTEGER, DocTypeID INTEGER, ptID INTEGER, Prefix TEXT(255),  CONSTRAINT PK_DS_DocNumberPrifixes PRIMARY KEY (fID, DocTypeID, ptID))");
		db.execSQL("CREATE TABLE DS_DocsAttributes ( DocID INTEGER, AttrID INTEGER, AttrValueID INTEGER, AttrText TEXT(255), MasterFID INTEGER, DefaultValue INTEGER,  CONSTRAINT PK_DS_DocsAttributes PRIMARY KEY (DocID, AttrID, MasterFID, DefaultValue))");		
		db.execSQL("CREATE TABLE DS_DocTypesAttributes ( DocTypeID INTEGER, AttrID INTEGER, AttrOption INTEGER, AttrSort INTEGER,  CONSTRAINT PK_DS_DocTypesAttributes PRIMARY KEY (DocTypeID, AttrID))");		
		db.execSQL("CREATE TABLE DS_DocsDebts (fID INTEGER, DocNumber TEXT(50), DocShippingDate FLOAT, DocCost REAL, DocDebt REAL,  DocPaymentDate FLOAT, DocID INTEGER, DocMasterFID INTEGER, DictID INTEGER, ID INTEGER, UfID INTEGER DEFAULT -1,  CONSTRAINT PK_DS_DocsDebts PRIMARY KEY (fID, DocNumber, DocID, DocMasterFID, DictID, ID, UfID ))");
		db.execSQL("CREATE TABLE DS_Faces ( fID INTEGER, fhID INTEGER, fName TEXT(100), fShortName TEXT(100),  fType INTEGER, fAddress TEXT(100), fJurAddress TEXT(100),  fPhone TEXT(50), fVIP TEXT(50), fEMail TEXT(60),  fComment TEXT(250), fState INTEGER, fActiveFlag INTEGER, fJPFlag INTEGER,  ExId TEXT(50), fEmailReal TEXT(255),  CONSTRAINT PK_DS_Faces PRIMARY KEY (fID))");
		
		db.execSQL("CREATE TABLE DS_Faces_Accounts (fID INTEGER, fBankName TEXT(50),  fBankAccount TEXT(50), fCorrAccount TEXT(50), fBIK TEXT(50),  fINN TEXT(50), fOKPO TEXT(50), fOKONH TEXT(50), fState INTEGER,  CONSTRAINT PK_DS_Faces_Accounts PRIMARY KEY (fID))");		
		// ItemDictID, ItemID, PriceGroup and Priority are all key columns with defaults, so rows
		// inserted without them get comparable key values (-1, -1, 0, 0) instead of NULLs, which a
		// SQLite unique key treats as distinct from each other.
		db.execSQL("CREATE TABLE DS_Faces_PriceLists ( fID INTEGER, plID INTEGER,  ItemDictID INTEGER DEFAULT -1, ItemID INTEGER DEFAULT -1, PriceGroup INTEGER DEFAULT 0, Priority INTEGER DEFAULT 0,  CONSTRAINT PK_DS_Faces_PriceLists PRIMARY KEY (fID, plID, ItemDictID, ItemID, PriceGroup, Priority))");		
		// StartDate and EndDate both default to maxDate, so a row inserted without them gets equal
		// start and end values. DevDefaultValue belongs to the current shape; step 7 adds it to
		// older databases.
		db.execSQL("CREATE TABLE DS_FacesAttributes ( fID INTEGER, AttrID INTEGER, AttrValueID INTEGER, AttrText TEXT(255),  DefaultValue INTEGER, attrState INTEGER, StartDate FLOAT DEFAULT " + maxDate + ", EndDate FLOAT DEFAULT " + maxDate + ", DevDefaultValue INTEGER,  CONSTRAINT PK_DS_FacesAttributes PRIMARY KEY (fID, attrID, DefaultValue))");
		// Four indexes on DS_FacesAttributes: (fID, AttrValueID), (AttrID), (fID, attrState) and
		// (AttrID, attrState). Each also serves lookups on its leading column alone.
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_FacesAttributes_primary ON DS_FacesAttributes (fID, AttrValueID)");
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_FacesAttributes_attrid ON DS_FacesAttributes (AttrID)");
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_FacesAttributes_sync ON DS_FacesAttributes (fID, attrState)");
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_FacesAttributes_lookup ON DS_FacesAttributes (AttrID, attrState)");
		db.execSQL("CREATE TABLE DS_FacesItems ( fID INTEGER, DictID INTEGER, ID INTEGER, iAmount REAL, iPrice REAL, iText TEXT(100),  ParaText TEXT(255),  CONSTRAINT PK_DS_FacesItems PRIMARY KEY (fID, DictID, ID))");		
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRules ( ID INTEGER NOT NULL, TypeID INTEGER NOT NULL, Flags INTEGER, BeginDate FLOAT, EndDate FLOAT, ValueTypeID INTEGER DEFAULT -1, Priority INTEGER, RepeatCount INTEGER, exID TEXT(255), Comment TEXT(255), FatherSrID INTEGER DEFAULT -1, CONSTRAINT SalesRulesPK PRIMARY KEY (ID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRulesObjects( RuleID INTEGER NOT NULL, ObjDictID INTEGER DEFAULT -1, ObjID INTEGER DEFAULT -1, ValueMin REAL, ValueMax REAL, ValueDefault REAL, CONSTRAINT SalesRulesObjectsPK PRIMARY KEY (RuleID, ObjDictID, ObjID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRulesConditions( RuleID INTEGER NOT NULL, Type INTEGER DEFAULT 0, TypeID INTEGER DEFAULT 2830008, ObjID INTEGER DEFAULT -1, Value REAL, HistoryType INTEGER, HistoryValue INTEGER, Flags INTEGER DEFAULT 0, CONSTRAINT SalesRulesConditionsPK PRIMARY KEY (RuleID, Type, TypeID, ObjID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRulesUsed ( srID INTEGER NOT NULL, MasterFID INTEGER NOT NULL, fID INTEGER NOT NULL, UseCount INTEGER NOT NULL, ViewDate FLOAT, fState INTEGER NOT NULL, CONSTRAINT SalesRulesUsedPK PRIMARY KEY (srID, MasterFID, fID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRules_Server ( srID INTEGER, OwnerDistId INTEGER, CONSTRAINT PK_DS_SalesRules_Server PRIMARY KEY (srID, OwnerDistId))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRules_Limits ( srID INTEGER, sr_limit FLOAT, sr_limit_remain FLOAT, SR_limit_money FLOAT, SR_limit_remain_money FLOAT, CONSTRAINT PK_DS_SalesRules_Limits PRIMARY KEY (srID))");
		// Sort defaults to 0; upgradeOldOptimumDatabase adds the same column with the same default
		// when it is missing, so rows from either path read 0 when never set.
		db.execSQL("CREATE TABLE DS_Forest (TreeID INTEGER, DictID INTEGER, ID INTEGER,  Father INTEGER, Dept INTEGER, Leaf INTEGER, GUID INTEGER, Sort INTEGER DEFAULT 0, CONSTRAINT PK_DS_Forest PRIMARY KEY (TreeID, DictID, ID, Dept, GUID))");
		db.execSQL("CREATE TABLE DS_Forest_Nodes ( ID INTEGER, AttrValueID INTEGER, Name TEXT(50), FullName TEXT(255),  ExID TEXT(50), Sort INTEGER, State INTEGER,  CONSTRAINT PK_DS_Forest_Nodes PRIMARY KEY (ID))");		
		db.execSQL("CREATE TABLE DS_IGroups ( igID INTEGER, igName TEXT(50), itID INTEGER, CONSTRAINT PK_DS_IGroups PRIMARY KEY (igID, itID))");
		db.execSQL("CREATE TABLE DS_Items ( iID INTEGER, itID INTEGER, iName TEXT(100), iShortName TEXT(50), it2ID INTEGER, UnitK1 INTEGER, UnitK2 INTEGER, iNDS INTEGER, iSort INTEGER, iIDText TEXT(50), Weight REAL, CONSTRAINT PK_DS_Items PRIMARY KEY (iID))");
		db.execSQL("CREATE TABLE DS_Items_Prices ( iID INTEGER, plID INTEGER, CostRoubles REAL, CONSTRAINT PK_DS_Items_Prices PRIMARY KEY (iID, plID))");
		db.execSQL("CREATE TABLE DS_Items_Amounts ( iID INTEGER, VanAmount REAL, CONSTRAINT PK_DS_Items_Amounts PRIMARY KEY (iID))");
		db.execSQL("CREATE TABLE DS_ITypes ( itID INTEGER, itName TEXT(50), itShift INTEGER,  CONSTRAINT PK_DS_ITypes PRIMARY KEY (itID))");	
		db.execSQL("CREATE TABLE DS_PrintForms ( AttrID INTEGER, AttrValueID INTEGER, DefaultValue INTEGER,  FormTemplate TEXT, FormFlag INTEGER,  CONSTRAINT PK_DS_PrintForms PRIMARY KEY (AttrID, AttrValueID, DefaultValue))");		
		db.execSQL("CREATE TABLE DS_merObjects ( dictID INTEGER, ID INTEGER, merTypeID INTEGER, isHide INTEGER,  CONSTRAINT PK_DS_merObjects PRIMARY KEY (dictID, ID, merTypeID))");		
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_merobjects_load ON DS_merObjects (merTypeID ASC, dictID, ID)");		
		// isStarted, RelatedVisitID and VisitInPoint carry defaults, so inserts that omit them
		// still store a value. RelatedVisitID and VisitInPoint are also added by
		// upgradeOldOptimumDatabase, and VisitInPoint by step 13, each only when the column is
		// missing.
		db.execSQL("CREATE TABLE DS_merPointsVisits ( fID INTEGER, vDate FLOAT, Layout INTEGER, Facing INTEGER, DopField1 INTEGER, DopField2 INTEGER, vState INTEGER, State INTEGER, DateBegin FLOAT, DateEnd FLOAT, Accept TEXT(50), Comment TEXT(255), MasterFID INTEGER, isStarted INTEGER DEFAULT 0, RelatedVisitID INTEGER DEFAULT -1, VisitInPoint INTEGER DEFAULT 0,  CONSTRAINT PK_DS_merPointsVisits PRIMARY KEY (fID, vDate, MasterFID))");		
		db.execSQL("CREATE TABLE DS_Messages ( MasterFID INTEGER, ID INTEGER, Date FLOAT, Type INTEGER, Message TEXT(255), Status INTEGER, ClientID INTEGER, State INTEGER, MessageDateBegin FLOAT, MessageDateEnd FLOAT, CONSTRAINT PK_DS_Messages PRIMARY KEY (MasterFID, ID))");		
		db.execSQL("CREATE TABLE DS_Messages_History ( MasterFID INTEGER, mID INTEGER, ChangeDate FLOAT, Comment TEXT(255), Status INTEGER,  fState INTEGER, fID INTEGER,  CONSTRAINT PK_DS_Messages_History PRIMARY KEY (MasterFID, mID, ChangeDate))");				
		db.execSQL("CREATE TABLE DS_MessagesObjects ( MessageID INTEGER, TypeId INTEGER, Id INTEGER, ValueId INTEGER, Value TEXT(255), CONSTRAINT PK_DS_MessagesObjects PRIMARY KEY (MessageID, TypeId, Id))");				
		db.execSQL("CREATE TABLE DS_MobFaces ( MasterFID INTEGER, fID INTEGER, mOption INTEGER, CONSTRAINT PK_DS_MobFaces PRIMARY KEY (MasterFID, fID))");		
		db.execSQL("CREATE TABLE DS_Objects_pTypes ( ptID INTEGER, DictID INTEGER, ID INTEGER,  CONSTRAINT PK_DS_Objects_pTypes PRIMARY KEY (ptID, DictID, ID))");		
		// StartDate and EndDate default to maxDate as in DS_FacesAttributes. The index that
		// follows covers lookups by attribute, then object, then value, in that column order.
		db.execSQL("CREATE TABLE DS_ObjectsAttributes ( AttrID INTEGER, DictID INTEGER, ID INTEGER, RecordID INTEGER, AttrValueID INTEGER,  AttrText TEXT(255), Sort INTEGER, AttrOption INTEGER, State INTEGER,  StartDate FLOAT DEFAULT " + maxDate + ", EndDate FLOAT DEFAULT " + maxDate + ", CONSTRAINT PK_DS_ObjectsAttributes PRIMARY KEY (AttrID, DictID, ID, RecordID))");
		db.execSQL("CREATE INDEX IF NOT EXISTS idx_attr_obj_value ON DS_ObjectsAttributes (AttrID, DictID, ID, AttrValueID)");		
		// DS_Orders already carries ScriptId, ScriptPos and OwnerDistId, so on a database built
		// here the step-20 checks find them and add nothing. temp_DS_Orders in
		// createAutoSaveTables repeats this column list in the same order.
		db.execSQL("CREATE TABLE DS_Orders ( orID INTEGER, orNumber TEXT(50), fID1 INTEGER, fID2 INTEGER, ptID INTEGER, orDate FLOAT, orShippingDate FLOAT, orComment TEXT(250), orSum REAL, orSumRoubles REAL, fState INTEGER, OrdType INTEGER, MasterOrderID INTEGER, fjpID INTEGER, orBillNumber TEXT(50),  StoreID INTEGER, MasterFID INTEGER, MasterDocMasterfID INTEGER, orShippingDateEnd FLOAT,  SessionPos INTEGER, SessionLen INTEGER, SessionId TEXT(255), ServiceId INTEGER, plID INTEGER, DocID TEXT(50),  ScriptId INTEGER, ScriptPos INTEGER, OwnerDistId INTEGER,  CONSTRAINT PK_DS_Orders PRIMARY KEY (MasterFID, orID))");
		db.execSQL("CREATE TABLE DS_Orders_Items ( GUID INTEGER, orID INTEGER, iID INTEGER, Amount REAL, OrderedAmount REAL, ReservedAmount REAL, plID INTEGER, Cost REAL, CostRoubles REAL, CostSum REAL, SumRoubles REAL, iUnitID INTEGER, MasterFID INTEGER, AmountRecommended REAL,  CONSTRAINT PK_DS_OrdersItems PRIMARY KEY (MasterFID, orID, iID))");
		db.execSQL("CREATE TABLE DS_Orders_Items_Details ( MasterFID INTEGER, orID INTEGER, iID INTEGER, Type INTEGER, PartID INTEGER ,Amount REAL, CostPrice REAL, Cost REAL, Comment TEXT(255)  ,CONSTRAINT PK_DS_Orders_Items_Details PRIMARY KEY (MasterFID, orID, iID, Type, PartID))");
		db.execSQL("CREATE TABLE DS_PaymentTypes ( ptID INTEGER, ptName TEXT(50), ptMarkup INTEGER, ptType INTEGER, ExID TEXT(255),  CONSTRAINT PK_DS_PaymentTypes PRIMARY KEY (ptID))");
		db.execSQL("CREATE TABLE DS_PriceLists ( plID INTEGER, plName TEXT(50), ExID TEXT(255),  CONSTRAINT PK_DS_PriceLists PRIMARY KEY (plID))");

		// DS_RouteHeaders and DS_RoutePoints include DevRouteId and DevPointId, which
		// upgradeOldOptimumDatabase adds to older tables. The temp_DS_Route tables further down
		// repeat these columns under their own constraint names.
		db.execSQL("CREATE TABLE DS_RouteHeaders (RouteID INTEGER, Name TEXT(256), Comment TEXT(256), ExID TEXT(256), RouteNumber TEXT(256), Type INTEGER, RouteDate FLOAT, State INTEGER, DevRouteId INTEGER, CONSTRAINT PK_DS_RouteHeaders PRIMARY KEY (RouteId))");
		db.execSQL("CREATE TABLE DS_RouteObjects (RouteID INTEGER, DictID INTEGER, Id INTEGER, CONSTRAINT PK_DS_RouteObjects PRIMARY KEY (RouteId, DictId, Id))");
		db.execSQL("CREATE TABLE DS_RoutePoints (RouteID INTEGER, PointId INTEGER, Fid INTEGER, Start INTEGER, Duration INTEGER, Type INTEGER, ServiceId INTEGER, PDA INTEGER, State INTEGER, DevPointId INTEGER, CONSTRAINT PK_DS_RoutePoints PRIMARY KEY (RouteId, PointId))");
		db.execSQL("CREATE TABLE DS_RouteAttributes (RouteID INTEGER, AttrID INTEGER, RecordID INTEGER, AttrValueID INTEGER, AttrText TEXT(255), CONSTRAINT PK_DS_RouteAttributes PRIMARY KEY (AttrID, RouteId, RecordId))");
		db.execSQL("CREATE TABLE DS_RoutePointsAttributes (RouteID INTEGER, PointId INTEGER, AttrID INTEGER, RecordID INTEGER, AttrValueID INTEGER, AttrText TEXT(255), CONSTRAINT PK_DS_RoutePointsAttributes PRIMARY KEY (AttrID, RouteId, PointId, RecordId))");

		db.execSQL("CREATE TABLE DS_Scripts_Items ( ScriptID INTEGER, ScriptItemID INTEGER, ScriptItemOrder INTEGER, ScriptItemOption INTEGER, CONSTRAINT PK_DS_ScriptsItems PRIMARY KEY (ScriptID, ScriptItemID))");		
		// Same columns, order and key that upgradeOldOptimumDatabase rebuilds old schedule tables
		// into.
		db.execSQL("CREATE TABLE DS_Schedule (MasterFID INTEGER, ScheduleDate FLOAT, ResultID INTEGER, Type INTEGER, State INTEGER,CONSTRAINT PK_DS_Schedule PRIMARY KEY (MasterFID, ScheduleDate, Type))");						
		db.execSQL("CREATE TABLE DS_StoresAmounts ( StoreID INTEGER, ItemID INTEGER, Amount REAL, DictID INTEGER,  CONSTRAINT PK_DS_StoresAmounts PRIMARY KEY (StoreID, ItemID, DictID))");
		db.execSQL("CREATE TABLE DS_Units ( UnitID INTEGER, UnitName TEXT(50), UnitSign TEXT(50), GostName TEXT(50),  CONSTRAINT PK_DS_Units PRIMARY KEY (UnitID))");
		// The key names iID while the column is declared IID; SQLite column names are
		// case-insensitive, so both refer to the same column.
		db.execSQL("CREATE TABLE DS_UnitsItems ( UnitID	INTEGER, IID INTEGER, Flags INTEGER, Rate REAL, Level INTEGER,  CONSTRAINT PK_DS_UnitsItems PRIMARY KEY (UnitID, iID))");
		db.execSQL("CREATE TABLE DS_Events ( AuthorID INTEGER, EvID INTEGER,  EvDate FLOAT, EvBeginDate FLOAT, EvEndDate FLOAT, EvType INTEGER, EvStatus INTEGER, EvClientID INTEGER, EvSubject TEXT(255), EvText TEXT,  MasterFID INTEGER, ExID TEXT(255),  EvContact INTEGER, EvSeverity INTEGER, State INTEGER, CONSTRAINT PK_DS_Events PRIMARY KEY (AuthorID, EvID))");
		db.execSQL("CREATE TABLE DS_EventsAttributes ( AuthorID INTEGER, EvID INTEGER, AttrID INTEGER, AttrValueID INTEGER, AttrText TEXT(255), DefaultValue INTEGER,  CONSTRAINT PK_DS_EventsAttributes PRIMARY KEY (AuthorID, EvID, AttrID, DefaultValue))");		
		db.execSQL("CREATE TABLE DS_EventsFiles ( MasterFID INTEGER, EventID INTEGER, FileID INTEGER, State INTEGER, FileName TEXT(260), Fid INTEGER, FileDate FLOAT,  CONSTRAINT PK_DS_EventsFiles PRIMARY KEY (MasterFID, EventID, FileID))");

		db.execSQL("CREATE TABLE DS_Faces_Contacts ( DictFather INTEGER, FatherID INTEGER, DictChild INTEGER, ChildID INTEGER, Depth INTEGER, State INTEGER, CONSTRAINT DS_Faces_Contacts PRIMARY KEY (DictFather, FatherID, DictChild, ChildID))");		
		db.execSQL("CREATE TABLE  DS_Attr_Conditions ( DictID INTEGER,  id  INTEGER, AttrID INTEGER,  DopField INTEGER,  Type  INTEGER,  AttrMin INTEGER,  AttrMax  INTEGER, AttrSetAccess INTEGER,  Condition TEXT,  ActionType INTEGER,  CONSTRAINT PK_DS_Attr_Conditions PRIMARY KEY (DictID, ID, AttrID, DopField, Type))");		

		// Lower-case index column names match the mixed-case DS_Forest columns because identifiers
		// are case-insensitive. Without IF NOT EXISTS these statements would fail on an existing
		// index, which a fresh database cannot have.
		db.execSQL("CREATE INDEX idx_forest_father ON DS_Forest (father asc)");
		db.execSQL("CREATE INDEX idx_forest_obj ON DS_Forest (dictid, id)");		
		db.execSQL("CREATE INDEX idx_forest_guid ON DS_Forest (guid)");				
		// The \t sequences put tab characters into the SQL, which SQLite reads as whitespace.
		// AutoChange belongs to the current shape; step 16 adds it to older copies of this table
		// and of its temp_ copy.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Orders_Objects_Attributes( \torID INTEGER, \tMasterFID INTEGER, \tDictID INTEGER, \tId INTEGER, \tAttrID INTEGER, \tAttrValueID INTEGER, \tAttrText NVARCHAR(255), \tDefaultValue INTEGER DEFAULT 0, "
				+ "   DopField INTEGER DEFAULT -1, \tAutoChange INTEGER DEFAULT 0, \tCONSTRAINT PK_DS_Orders_Objects_Attributes PRIMARY KEY (masterFID, orid, dictID, id, attrID, defaultValue, DopField))");

		// Created with the base columns only. OwnerDistId and URL are appended later by
		// addAttachmentsToS3Schema, and ALTER TABLE places them after every column present at that
		// moment, so their position depends on the call order below.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocAttachments( MasterFID INTEGER, DocID INTEGER, FileID INTEGER, State INTEGER, "
				          + "FileName TEXT(260), FileDate FLOAT, AttrID INTEGER, CONSTRAINT PK_DS_DocAttachments PRIMARY KEY (MasterFID, DocID, FileID, AttrID))");
		
		db.execSQL("CREATE TABLE DS_Servers_Agents( fID INTEGER, Name TEXT(100), Database TEXT(100), Type INTEGER, CONSTRAINT PK_DS_Servers_Agents PRIMARY KEY (fID, Database))");
		db.execSQL("CREATE TABLE DS_ObjectsImages( AttrID INTEGER, DictId INTEGER, Id INTEGER, RecordID INTEGER,  ObjectImageDate FLOAT, ObjectImageFileName TEXT(255), Sort INTEGER, State INTEGER, Comment TEXT, CONSTRAINT PK_DS_ObjectsImages PRIMARY KEY (AttrID, DictID, Id, RecordID))");		
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Parts ( PartID INTEGER,  iID INTEGER,  Name TEXT,  ShortName TEXT,  ExID TEXT,  Sort INTEGER,  CONSTRAINT PK_DS_Parts PRIMARY KEY (PartID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_MobileScripts ( Event TEXT,  Script TEXT,  CONSTRAINT PK_DS_MobileScripts PRIMARY KEY (Event))");		
		db.execSQL("CREATE TABLE DS_Servers_Mobiles( MobId INTEGER, Code INTEGER, Type INTEGER, Database TEXT(100), CONSTRAINT DS_Servers_Mobiles PRIMARY KEY (MobId, Database))");
			
		db.execSQL("CREATE TABLE DS_Targets ( TargetID INTEGER, ExID TEXT(255), TypeID INTEGER, Comment TEXT(255), DateBegin FLOAT, DateEnd FLOAT, Value REAL, Bonus REAL, Flags INTEGER, ResultObjectTypeID INTEGER DEFAULT -1, FatherID INTEGER, BonusType INTEGER, Shortfall REAL, AssociateTargetID INTEGER, CONSTRAINT PK_DS_Targets PRIMARY KEY (TargetID))");
		db.execSQL("CREATE TABLE DS_TargetsDetails ( TargetID INTEGER, DetailID INTEGER, DictID INTEGER, ObjectID INTEGER, Value FLOAT, CONSTRAINT PK_DS_TargetsResults PRIMARY KEY (TargetID, DetailID))");
		db.execSQL("CREATE TABLE DS_TargetsObjects ( TargetID INTEGER, ObjectTypeID INTEGER, ObjectID INTEGER, Flags INTEGER, ObjectDictID INTEGER, CONSTRAINT PK_DS_TargetsObjects PRIMARY KEY (TargetID, ObjectTypeID, ObjectID))");
		// ObjectID is part of the key and defaults to -1, so a result stored without an object
		// still has a comparable key value rather than a NULL.
		db.execSQL("CREATE TABLE DS_TargetsResults ( TargetID INTEGER, Result REAL, CalcTime FLOAT, ObjectID INTEGER DEFAULT -1, BonusResult REAL, CONSTRAINT PK_DS_TargetsResults PRIMARY KEY (TargetID, ObjectID))");
		db.execSQL("CREATE TABLE DS_TargetsBonusScale ( TargetId INTEGER, ScaleId INTEGER, MinRange REAL, MaxRange REAL, MinBonus REAL, MaxBonus REAL, CONSTRAINT PK_DS_TargetsBonusScale PRIMARY KEY (TargetId, ScaleId))");		
		db.execSQL("CREATE TABLE DS_IDs(type INTEGER,id INTEGER, CONSTRAINT PK_DS_Ids PRIMARY KEY (type))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Sales_History ( fID INTEGER, vDate FLOAT, DictID INTEGER, ID INTEGER, amount FLOAT,CONSTRAINT PK_DS_Sales_History PRIMARY KEY (fID, vDate, DictID, ID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_EventsCalendar (EvId INTEGER, MasterFid INTEGER, CalendarId INTEGER, InCalendarId INTEGER, CONSTRAINT PK_DS_EventsCalendar PRIMARY KEY (EvId, MasterFid))");
		
		db.execSQL("CREATE TABLE DS_Script_Used ( ScriptID  INTEGER, fID INTEGER , DateUsed float , fState INTEGER,  CONSTRAINT PK_DS_Script_Used PRIMARY KEY (ScriptID, fID, DateUsed))");
		// DS_MobUsers is keyed on StartDate alone, so a plain INSERT of a second row with the same
		// StartDate is rejected.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_MobUsers (  Password TEXT, StartDate FLOAT, EndDate FLOAT, fState INT,   CONSTRAINT PK_DS_MobUsers PRIMARY KEY (StartDate))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_CustomFilters (  FilterID INTEGER, FilterName TEXT, FilterValue TEXT,   CONSTRAINT PK_DS_CustomFilters PRIMARY KEY (FilterID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Tracks (  MasterFid INTEGER, PointDate FLOAT, Latitude REAL, Longitude REAL,  Speed REAL, PrevTime INTEGER, PrevDistance INTEGER, PointType INTEGER,  CONSTRAINT PK_DS_Tracks PRIMARY KEY (MasterFid, PointDate))");		
		// DS_ClientFileVersions has no primary key; UNIQUE on FileName is what rejects a second
		// row for the same file name. The same statement appears again further down, where IF NOT
		// EXISTS makes it do nothing.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_ClientFileVersions(FileName TEXT UNIQUE, Version INTEGER, Build INTEGER, fState INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocTypesAssignments ( DocTypeId INTEGER, DictId INTEGER, Id INTEGER, StartedDate FLOAT DEFAULT 0, FinishedDate FLOAT DEFAULT 0, CONSTRAINT PK_DS_DocTypesAssignments PRIMARY KEY (DocTypeId, DictId, Id, StartedDate))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_MerObjAttributes ( AttrId INTEGER, DictId INTEGER, Id INTEGER, CONSTRAINT PK_DS_MerObjAttributes PRIMARY KEY (AttrId, DictId, Id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocTypesQuestions ( DocTypeId INTEGER, DictId INTEGER, Id INTEGER, Sort INTEGER, CONSTRAINT PK_DS_DocTypesQuestions PRIMARY KEY (DocTypeId, DictId, Id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocTypesQuestions_Attributes ( DocTypeId INTEGER, DictId INTEGER, Id INTEGER, AttrId INTEGER, RecordId INTEGER, AttrValueId INTEGER, AttrText TEXT(255), CONSTRAINT PK_DS_DocTypesQuestions_Attributes PRIMARY KEY (DocTypeId, DictId, Id, AttrId, RecordId))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_ClientFileVersions(FileName TEXT UNIQUE, Version INTEGER, Build INTEGER, fState INTEGER)");

		// id INTEGER PRIMARY KEY makes id an alias of SQLite's rowid, so an insert that leaves id
		// NULL gets the next free integer. The leading space in the SQL text has no effect.
		db.execSQL(" CREATE TABLE IF NOT EXISTS TerritoryChanges(id INTEGER PRIMARY KEY, agentId INTEGER, clientId INTEGER, action INTEGER, sessionId INTEGER)");			
		db.execSQL(" CREATE TABLE IF NOT EXISTS TerritoryChangeErrors(id INTEGER PRIMARY KEY, agentId INTEGER, clientId INTEGER, action INTEGER, sessionId INTEGER, text TEXT)");

		db.execSQL("CREATE TABLE IF NOT EXISTS ClientServiceMatrix (SMID INTEGER, ServiceId INTEGER, MasterFid INTEGER, fID INTEGER, StartDate FLOAT, EndDate FLOAT, Period INTEGER, ReqTimeBegin FLOAT, ReqTimeEnd FLOAT, ActiveFlag INTEGER, CONSTRAINT PK_ClientServiceMatrix PRIMARY KEY (SMID))");			
		db.execSQL("CREATE TABLE IF NOT EXISTS ClientServiceMatrixError (ServiceId INTEGER, ErrMessage TEXT(255), CONSTRAINT PK_ClientServiceMatrixError PRIMARY KEY (ServiceId))");
		// The temp_ tables repeat the columns and keys of their main counterparts under their own
		// constraint names, so their rows line up by position with the main tables.
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_ClientServiceMatrix (SMID INTEGER, ServiceId INTEGER, MasterFid INTEGER, fID INTEGER, StartDate FLOAT, EndDate FLOAT, Period INTEGER, ReqTimeBegin FLOAT, ReqTimeEnd FLOAT, ActiveFlag INTEGER, CONSTRAINT PK_temp_ClientServiceMatrix PRIMARY KEY (SMID))");
		db.execSQL("CREATE TABLE temp_DS_RouteHeaders (RouteID INTEGER, Name TEXT(256), Comment TEXT(256), ExID TEXT(256), RouteNumber TEXT(256), Type INTEGER, RouteDate FLOAT, State INTEGER, DevRouteId INTEGER, CONSTRAINT PK_temp_DS_RouteHeaders PRIMARY KEY (RouteId))");
		db.execSQL("CREATE TABLE temp_DS_RouteObjects (RouteID INTEGER, DictID INTEGER, Id INTEGER, CONSTRAINT PK_temp_DS_RouteObjects PRIMARY KEY (RouteId, DictId, Id))");
		db.execSQL("CREATE TABLE temp_DS_RoutePoints (RouteID INTEGER, PointId INTEGER, Fid INTEGER, Start INTEGER, Duration INTEGER, Type INTEGER, ServiceId INTEGER, PDA INTEGER, State INTEGER, DevPointId INTEGER, CONSTRAINT PK_temp_DS_RoutePoints PRIMARY KEY (RouteId, PointId))");

		// Step 2 creates Modules with identical text, so new and upgraded databases get the same
		// table.
		db.execSQL("CREATE TABLE Modules (ModuleId INTEGER, Name TEXT(256), Mode INTEGER, Sort INTEGER, CONSTRAINT PK_temp_Modules PRIMARY KEY (ModuleId))");				

		db.execSQL("CREATE TABLE DS_SalesRulesDocuments (RuleId INTEGER, MasterFid INTEGER, OrId INTEGER, State INTEGER, CONSTRAINT PK_DS_SalesRulesDocuments PRIMARY KEY (RuleId, MasterFid, OrId))");		

		db.execSQL("CREATE TABLE DS_SysProfile (Id INTEGER, Logo TEXT, ChangeDate FLOAT, CONSTRAINT PK_DS_SysProfile PRIMARY KEY (Id))");

		db.execSQL("CREATE TABLE DashboardPrefs (CardId INTEGER, isVisible INTEGER, isFixed INTEGER, SortOrder INTEGER, CONSTRAINT PK_DashboardPrefs PRIMARY KEY (CardId))");
		db.execSQL("CREATE TABLE DashboardCardPrefs (CardId INTEGER, Key TEXT(255), Value TEXT(255), CONSTRAINT PK_DashboardCardPrefs PRIMARY KEY (CardId, Key))");

		db.execSQL("CREATE TABLE DS_Events_History (AuthorId INTEGER, EventId INTEGER, CommentDate FLOAT, MasterFid INTEGER, Comment TEXT, EventStatus INTEGER, State INTEGER, CONSTRAINT PK_Events_History PRIMARY KEY (AuthorId, EventId, CommentDate, MasterFid))");

		db.execSQL("CREATE TABLE DS_Fact_Request (Date FLOAT, fID INTEGER, State INTEGER, CONSTRAINT PK_Fact_Request PRIMARY KEY (Date, fID))");
		db.execSQL("CREATE TABLE DS_FaceImage (FaceID INTEGER, FileName TEXT, DictID INTEGER, ID INTEGER, State INTEGER, CONSTRAINT PK_FaceImage PRIMARY KEY (FaceID, DictID, ID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_EmployeesReplacement (FID INTEGER, Replace_FID INTEGER, StartDate FLOAT, EndDate FLOAT, GUID TEXT, State INTEGER, CONSTRAINT PK_EmployeesReplacement PRIMARY KEY (FID, StartDate, GUID))");
		
		// Must run before addAttachmentsToS3Schema, which alters temp_DS_DocAttachments; that
		// table exists only after createAutoSaveTables. On a missing table columnExistsInTable
		// finds no column and the ALTER TABLE would throw.
		createAutoSaveTables(db);
		
		// Called before addAttachmentsToS3Schema, the same order steps 15 and 20 follow on an
		// upgraded database, so OwnerDistId and URL end up after any columns prepareTables adds.
		RecognitionDatabaseHelper.prepareTables(db);
		addAttachmentsToS3Schema(db);

		// FacesFids is keyed on oldFID, so a plain INSERT of a second mapping for the same old fID
		// fails.
		db.execSQL("CREATE TABLE FacesFids (oldFID INTEGER, newFID INTEGER, Date FLOAT, CONSTRAINT PK_FacesFids PRIMARY KEY (oldFID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_OSE_Realogram ( OwnerDistID INTEGER, GUID TEXT, Bytes BLOB,  CONSTRAINT PK_DS_OSE_Realogram PRIMARY KEY (OwnerDistID, GUID))");
		// Every key column is NOT NULL, so a row missing any of them is rejected instead of stored
		// with a NULL key, which a non-INTEGER SQLite primary key would otherwise accept. Step 19
		// holds the same statement.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocRealogrammPrices ( \tOwnerDistId INTEGER NOT NULL, MasterFid INTEGER NOT NULL, DocId INTEGER NOT NULL, " + 
					"\tFotoOwnerDistId INTEGER NOT NULL, FotoGuid TEXT NOT NULL, \tPosX INTEGER NOT NULL, PosY INTEGER NOT NULL," +
					"\tHeight INTEGER, Width INTEGER,    Price REAL, FacePosX INTEGER, FacePosY INTEGER,\tState INTEGER, Probability FLOAT, "  + 
					"\tCONSTRAINT PK_DS_DocRealogrammPrices PRIMARY KEY (OwnerDistId, MasterFID, DocID, FotoOwnerdistid, FotoGuid, PosX, PosY))");

		db.execSQL("CREATE TABLE IF NOT EXISTS DS_OSE_Correction_Prices ( \tOwnerDistId INTEGER, GUID TEXT, " + 
	                "\tAutoPosX INTEGER, AutoPosY INTEGER,\tAutoHeight INTEGER, AutoWidth INTEGER, AutoPrice REAL," +
	                "    AutoFacePosX INTEGER, AutoFacePosY INTEGER, CorrectionId INTEGER,\tManualPosX INTEGER, ManualPosY INTEGER," + 
		            "\tManualHeight INTEGER, ManualWidth INTEGER, ManualPrice REAL,    ManualFacePosX INTEGER, ManualFacePosY INTEGER, State INTEGER, ActiveFlag INTEGER, " + 
		            "\tCONSTRAINT PK_DS_OSE_Correction_Prices PRIMARY KEY (OwnerDistId, GUID, AutoPosX, AutoPosY, CorrectionId))");

		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Autosubstitution ( asId INTEGER, dtId INTEGER, exID TEXT(50), Comment TEXT(255), CONSTRAINT PK_DS_Autosubstitution PRIMARY KEY (asId, dtId))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Autosubstitution_Conditions ( asId INTEGER, AttrId INTEGER, CONSTRAINT PK_DS_Autosubstitution_Conditions PRIMARY KEY (asId, AttrId))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Autosubstitution_Objects ( asId INTEGER, DictId INTEGER, Id INTEGER, AttrId INTEGER,CONSTRAINT PK_DS_Autosubstitution_Objects PRIMARY KEY (asId, DictId, Id, AttrId))");

		db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_ItemsSort ( TreeId INTEGER, GuidCriterion INTEGER, ValueIdCriterion INTEGER, GuidBlockType INTEGER, "
				 + "GuidNodeType INTEGER, GuidPS INTEGER, Sort INTEGER, DictId INTEGER, Id INTEGER, MinAmount INTEGER, "
				 + "CONSTRAINT PK_DS_PerfectStore_ItemsSort PRIMARY KEY (TreeId, GuidCriterion, Sort))");
		 db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_ItemsGroups ( TreeId INTEGER, GuidCriterion INTEGER, DictId INTEGER, "
		 + "Id INTEGER, Sort INTEGER, AttrId INTEGER, AttrValueId INTEGER, "
		 + "CONSTRAINT PK_DS_PerfectStore_ItemsGroups PRIMARY KEY (TreeId, GuidCriterion, DictId, Id, Sort, AttrId, AttrValueId))");
		 db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_ItemsReplacement ( TreeId INTEGER, GuidCriterion INTEGER, DictId INTEGER, "
				+ "Id INTEGER, DictIdReplacement INTEGER, IdReplacement INTEGER, "
				+ "CONSTRAINT PK_DS_PerfectStore_ItemsReplacement PRIMARY KEY (TreeId, GuidCriterion, DictId, Id, DictIdReplacement, IdReplacement))");
		 db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_Values ( TreeId INTEGER, Guid INTEGER, AttrId INTEGER, "
				 + "AttrValueId INTEGER, Dept INTEGER, Father INTEGER, GuidCriterion INTEGER, GuidBlockType INTEGER, "
				 + "GuidNodeType INTEGER, ValueIdNodeType INTEGER, GuidPS INTEGER, Formula TEXT, MaxValue REAL, Sort INTEGER, ValuesVersionDate FLOAT, "
				 + "Comment TEXT, TriggerValue REAL, MaxValueFormula TEXT, TriggerValueFormula TEXT, "
				 + "CONSTRAINT PK_DS_PerfectStore_Values PRIMARY KEY (TreeId, Guid, AttrId, AttrValueId))");
		 db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_CalculatedValues ( MasterFid  INTEGER, mFid INTEGER, ValueDate FLOAT, "
				 + "NodeNumber INTEGER, ValueIdNodeType INTEGER, AttrId INTEGER, AttrValueId INTEGER, "
				 + "TreeId INTEGER, Guid INTEGER, Dept INTEGER, Father INTEGER, GuidPS INTEGER, "
				 + "Value REAL, MaxValue REAL, ValuesVersionDate FLOAT, State INTEGER, "
				 + "TriggerValue REAL, "
				 + "CONSTRAINT PK_DS_PerfectStore_CalculatedValues PRIMARY KEY (MasterFid, mFid, ValueDate, NodeNumber, AttrId, AttrValueId, Guid))");
		 // Same columns and even the same constraint name as DS_PerfectStore_CalculatedValues;
		 // SQLite scopes constraint names to their table, so both CREATE statements succeed, as do
		 // the temp_ tables that reuse the main tables' names.
		 db.execSQL("CREATE TABLE IF NOT EXISTS tmp_DS_PerfectStore_CalculatedValues ( MasterFid  INTEGER, mFid INTEGER, ValueDate FLOAT, "
				 + "NodeNumber INTEGER, ValueIdNodeType INTEGER, AttrId INTEGER, AttrValueId INTEGER, "
				 + "TreeId INTEGER, Guid INTEGER, Dept INTEGER, Father INTEGER, GuidPS INTEGER, "
				 + "Value REAL, MaxValue REAL, ValuesVersionDate FLOAT, State INTEGER, TriggerValue REAL, "
				 + "CONSTRAINT PK_DS_PerfectStore_CalculatedValues PRIMARY KEY (MasterFid, mFid, ValueDate, NodeNumber, AttrId, AttrValueId, Guid))");
		// Survey tables come last; step 20 creates them on an upgraded database only when
		// DS_Survey is missing.
		createSurveyTables(db);
		// Path is the key, so each photo path is stored at most once.
		db.execSQL("CREATE TABLE IF NOT EXISTS SkynetProcessPhotos ( Path TEXT, Date FLOAT, CONSTRAINT PK_SkynetProcessPhotos PRIMARY KEY (Path))");
	}

	/** Surveys the server sends, and the results (with their autosave temp_ copies) the device saves. */
	private void createSurveyTables(SQLiteDatabase db)
	{
		// IF NOT EXISTS on every statement lets this run both from onCreate and from step 20
		// without failing on tables already present. The keys nest OwnerDistId and SurveyID, then
		// section, question and answer, so each child row carries the full key of its parent.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey ( OwnerDistId INTEGER, SurveyID INTEGER, Description TEXT, Image TEXT, StartDate FLOAT, EndDate FLOAT, RepeatEvery INTEGER, RepeatInterval INTEGER, "
				+ "Weekdays INTEGER, Required INTEGER, HideIfNotRequired INTEGER, VisitRelated INTEGER, SurveyName TEXT, CONSTRAINT PK_DS_Survey PRIMARY KEY (OwnerDistID, SurveyID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey_Sections ( OwnerDistId INTEGER, SurveyID INTEGER, SectionID INTEGER, Description TEXT, Image TEXT, Sort INTEGER, SectionName TEXT, "
				+ "CONSTRAINT PK_DS_Survey_Sections PRIMARY KEY (OwnerDistID, SurveyID, SectionID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey_Questions ( OwnerDistId INTEGER, SurveyID INTEGER, SectionID INTEGER, QuestionID INTEGER, Description TEXT, Image TEXT, ResultType INTEGER, FreeAnswer INTEGER, "
				+ "HighLimit FLOAT, LowLimit FLOAT, MinAnswerCount INTEGER, MaxAnswerCount INTEGER, RandomizeAnswers INTEGER, Sort INTEGER, QuestionName TEXT, "
				+ "CONSTRAINT PK_DS_Survey_Questions PRIMARY KEY (OwnerDistID, SurveyID, SectionID, QuestionID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey_Question_Answers ( OwnerDistId INTEGER, SurveyID INTEGER, SectionID INTEGER, QuestionID INTEGER, AnswerID INTEGER, Description TEXT, Image TEXT, Sort INTEGER, AnswerName TEXT, "
				+ "CONSTRAINT PK_DS_Survey_Question_Answers PRIMARY KEY (OwnerDistID, SurveyID, SectionID, QuestionID, AnswerID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey_Rules ( OwnerDistId INTEGER, SurveyID INTEGER, SurveyRuleID INTEGER, FromSection INTEGER, ToSection INTEGER, Condition TEXT, Sort INTEGER, "
				+ "CONSTRAINT PK_DS_Survey_Rules PRIMARY KEY (OwnerDistID, SurveyID, SurveyRuleID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Survey_Available ( OwnerDistId INTEGER, SurveyID INTEGER, VisitDate FLOAT, fid INTEGER, Is_Mandatory INTEGER, "
				+ "CONSTRAINT PK_DS_Survey_Available PRIMARY KEY (OwnerDistID, SurveyID, VisitDate, fid))");
		// Builds each result table twice: T = "" gives DS_Survey_Results with
		// PK_DS_Survey_Results, and T = "temp_" gives temp_DS_Survey_Results with
		// PK_temp_DS_Survey_Results, so both copies have identical columns and keys.
		for (String T : new String[] {"", "temp_"}) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + T + "DS_Survey_Results ( OwnerDistId INTEGER, SurResGuid TEXT, MasterFid INTEGER, Fid INTEGER, AnswerDate FLOAT, SurveyOwnerDistId INTEGER, SurveyID INTEGER, State INTEGER, "
					+ "CONSTRAINT PK_" + T + "DS_Survey_Results PRIMARY KEY (OwnerDistID, SurResGuid))");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + T + "DS_Survey_Question_Results ( OwnerDistId INTEGER, SurResGuid TEXT, SectionNUM INTEGER, SectionID INTEGER, QuestionID INTEGER, ResultID INTEGER, AnswerID INTEGER, ResultText TEXT, "
					+ "CONSTRAINT PK_" + T + "DS_Survey_Question_Results PRIMARY KEY (OwnerDistID, SurResGuid, SectionNUM, SectionID, QuestionID, ResultID))");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + T + "DS_Survey_Question_Results_Attachments ( OwnerDistId INTEGER, SurResGuid TEXT, SectionNUM INTEGER, SectionID INTEGER, QuestionID INTEGER, ResultID INTEGER, "
					+ "ResultPath TEXT, ResultURL TEXT, State INTEGER, CONSTRAINT PK_" + T + "DS_Survey_Question_Results_Attachments PRIMARY KEY (OwnerDistID, SurResGuid, SectionNUM, SectionID, QuestionID, ResultID))");
		}
	}
	
	/**
	 * Creates the temp_ copies of order and document tables with the same columns, column order
	 * and keys as the main tables, so a SELECT * from one matches the other's columns by position.
	 * IF NOT EXISTS lets onDowngrade call this on a database where some copies already exist; an
	 * existing copy keeps its older shape, which is why onDowngrade checks
	 * temp_DS_Orders_Objects_Attributes afterwards.
	 */
	private void createAutoSaveTables(SQLiteDatabase db)
	{		
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_Orders ( orID INTEGER, orNumber TEXT(50), fID1 INTEGER, fID2 INTEGER, ptID INTEGER, orDate FLOAT, orShippingDate FLOAT, orComment TEXT(250), orSum REAL, orSumRoubles REAL, fState INTEGER, OrdType INTEGER, MasterOrderID INTEGER, fjpID INTEGER, orBillNumber TEXT(50),  StoreID INTEGER, MasterFID INTEGER, MasterDocMasterfID INTEGER, orShippingDateEnd FLOAT,  SessionPos INTEGER, SessionLen INTEGER, SessionId TEXT(255), ServiceId INTEGER, plID INTEGER, DocID TEXT(50),  ScriptId INTEGER, ScriptPos INTEGER, OwnerDistId INTEGER,  CONSTRAINT PK_DS_Orders PRIMARY KEY (MasterFID, orID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_Orders_Items ( GUID INTEGER, orID INTEGER, iID INTEGER, Amount REAL, OrderedAmount REAL, ReservedAmount REAL, plID INTEGER, Cost REAL, CostRoubles REAL, CostSum REAL, SumRoubles REAL, iUnitID INTEGER, MasterFID INTEGER, AmountRecommended REAL,  CONSTRAINT PK_DS_OrdersItems PRIMARY KEY (MasterFID, orID, iID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_DocsAttributes ( DocID INTEGER, AttrID INTEGER, AttrValueID INTEGER, AttrText TEXT(255), MasterFID INTEGER, DefaultValue INTEGER,  CONSTRAINT PK_DS_DocsAttributes PRIMARY KEY (DocID, AttrID, MasterFID, DefaultValue))");		
		// Column names here are partly lower-case (masterFID, dictID) where the main table uses
		// mixed case; SQLite matches names case-insensitively, so queries and the key work the
		// same on both.
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_Orders_Objects_Attributes( \torID INTEGER, \tmasterFID INTEGER, \tdictID INTEGER, \tid INTEGER, \tattrID INTEGER, \tattrValueID INTEGER, \tAttrText NVARCHAR(255), \tDefaultValue INTEGER DEFAULT 0, "
				+ "   DopField INTEGER DEFAULT -1, \tAutoChange INTEGER DEFAULT 0, \tCONSTRAINT PK_DS_Orders_Objects_Attributes PRIMARY KEY (masterFID, orid, dictID, id, attrID, defaultValue, DopField))");
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_DocAttachments( MasterFID INTEGER, DocID INTEGER, FileID INTEGER, State INTEGER, "
		          + "FileName TEXT(260), FileDate FLOAT, AttrID INTEGER, CONSTRAINT PK_DS_DocAttachments PRIMARY KEY (MasterFID, DocID, FileID, AttrID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_DS_Orders_Items_Details ( MasterFID INTEGER, orID INTEGER, iID INTEGER, Type INTEGER, PartID INTEGER ,Amount REAL, CostPrice REAL, Cost REAL, Comment TEXT(255)" 
		+ "  ,CONSTRAINT PK_DS_Orders_Items_Details PRIMARY KEY (MasterFID, orID, iID, Type, PartID))");
	}

	/**
	 * Logs the version the schema now stands at; called once, at the end of onUpgrade, after every
	 * step has run without throwing.
	 */
	private void upgradeReport(int to_version)
	{
		Logger.info(TAG, "The database structure is updated to version %d", to_version);
	}
	
	/**  Called on database upgrading */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// SQLiteOpenHelper runs this inside one transaction and stores newVersion only after it
		// returns, so an exception from any step rolls back all steps and keeps the old version.
		// Each block fires only when its number lies in (oldVersion, newVersion]: going from 12 to
		// 15 runs steps 13, 14 and 15 in that order, while onDowngrade's call with oldVersion 1
		// runs every step up to newVersion.
		Logger.info(TAG, "Upgrade database structure from %d to %d", oldVersion, newVersion);
		
		// Step 2 has no IF NOT EXISTS, so it expects Modules to be absent; an existing Modules
		// table makes it throw.
		if (oldVersion < 2 && newVersion >= 2) {
			db.execSQL("CREATE TABLE Modules (ModuleId INTEGER, Name TEXT(256), Mode INTEGER, Sort INTEGER, CONSTRAINT PK_temp_Modules PRIMARY KEY (ModuleId))");
		}

		if (oldVersion < 3 && newVersion >= 3) {
			// None of these DROPs uses IF EXISTS, so step 3 requires all seven tables to be
			// present; any missing one throws and aborts the whole upgrade.
			db.execSQL("DROP TABLE DS_FacesImages");
			db.execSQL("DROP TABLE DS_ItemsImages");
			db.execSQL("DROP TABLE DS_MerAttributes");
			db.execSQL("DROP TABLE ds_pform");
			db.execSQL("DROP TABLE DS_ClientService");
			db.execSQL("DROP TABLE DS_Stores_ATTR_Remain");
			db.execSQL("DROP TABLE DS_SchemeObjects");
		}
		
		if (oldVersion < 4 && newVersion >= 4) {
			// Adds DS_SalesRulesDocuments with the definition onCreate uses.
			db.execSQL("CREATE TABLE DS_SalesRulesDocuments (RuleId INTEGER, MasterFid INTEGER, OrId INTEGER, State INTEGER, CONSTRAINT PK_DS_SalesRulesDocuments PRIMARY KEY (RuleId, MasterFid, OrId))");		
			
			// DS_Items_Prices is rebuilt by rename, create, copy and drop, since SQLite cannot
			// change the key of an existing table with ALTER TABLE. The copy names only iID, plID
			// and CostRoubles, so any other old column is dropped, and two old rows with the same
			// (iID, plID) make the INSERT fail under the new key.
			db.execSQL("ALTER TABLE DS_Items_Prices RENAME TO DS_Items_Prices_Temp");
			db.execSQL("CREATE TABLE DS_Items_Prices ( iID INTEGER, plID INTEGER, CostRoubles REAL, CONSTRAINT PK_DS_Items_Prices PRIMARY KEY (iID, plID))");
			db.execSQL("INSERT INTO DS_Items_Prices SELECT iID, plID, CostRoubles FROM DS_Items_Prices_Temp");
			db.execSQL("DROP TABLE DS_Items_Prices_Temp");				
		}

		if (oldVersion < 5 && newVersion >= 5) {
			db.execSQL("CREATE TABLE DS_SysProfile (Id INTEGER, Logo TEXT, ChangeDate FLOAT, CONSTRAINT PK_DS_SysProfile PRIMARY KEY (Id))");
		}
	
		if (oldVersion < 6 && newVersion >= 6) {
			// A plain ADD COLUMN without a check expects the column to be missing, since SQLite
			// rejects adding a column that already exists; steps 7, 10 and 14 follow the same
			// rule.
			db.execSQL("ALTER TABLE DS_TargetsObjects ADD COLUMN ObjectDictID INTEGER");
		}
		
		if (oldVersion < 7 && newVersion >= 7) {
			db.execSQL("ALTER TABLE DS_FacesAttributes ADD COLUMN DevDefaultValue INTEGER");
		}
		
		if (oldVersion < 8 && newVersion >= 8) {
			db.execSQL("CREATE TABLE DashboardPrefs (CardId INTEGER, isVisible INTEGER, isFixed INTEGER, SortOrder INTEGER, CONSTRAINT PK_DashboardPrefs PRIMARY KEY (CardId))");
			db.execSQL("CREATE TABLE DashboardCardPrefs (CardId INTEGER, Key TEXT(255), Value TEXT(255), CONSTRAINT PK_DashboardCardPrefs PRIMARY KEY (CardId, Key))");
		}
		
		if (oldVersion < 9 && newVersion >= 9) {
			// Step 9 shortens absolute file paths in four tables to paths starting at _basePath.
			// Each call passes the table's full primary key, matching the keys declared in
			// onCreate, so cutPaths can address exactly one row per change.
			cutPaths(db, "DS_SysProfile", new String[]{"Id"}, "Logo");
			cutPaths(db, "DS_DocAttachments", new String[]{"MasterFID", "DocID", "FileID", "AttrID"}, "FileName");
			cutPaths(db, "DS_EventsFiles", new String[]{"MasterFID", "EventID", "FileID"}, "FileName");
			cutPaths(db, "DS_ObjectsImages", new String[]{"AttrID", "DictID", "Id", "RecordID"}, "ObjectImageFileName");
		}

		if (oldVersion < 10 && newVersion >= 10) {
			db.execSQL("CREATE TABLE DS_Events_History (AuthorId INTEGER, EventId INTEGER, CommentDate FLOAT, MasterFid INTEGER, Comment TEXT, EventStatus INTEGER, State INTEGER, CONSTRAINT PK_Events_History PRIMARY KEY (AuthorId, EventId, CommentDate, MasterFid))");
			// Fid and FileDate land after the existing columns, matching their position at the end
			// of DS_EventsFiles in onCreate.
			db.execSQL("ALTER TABLE DS_EventsFiles ADD COLUMN Fid INTEGER");
			db.execSQL("ALTER TABLE DS_EventsFiles ADD COLUMN FileDate FLOAT");
		}

		if (oldVersion < 11 && newVersion >= 11) {
			db.execSQL("CREATE TABLE DS_Fact_Request (Date FLOAT, fID INTEGER, State INTEGER, CONSTRAINT PK_Fact_Request PRIMARY KEY (Date, fID))");
		}

		if (oldVersion < 12 && newVersion >= 12) {
			db.execSQL("CREATE TABLE DS_FaceImage (FaceID INTEGER, FileName TEXT, DictID INTEGER, ID INTEGER, State INTEGER, CONSTRAINT PK_FaceImage PRIMARY KEY (FaceID, DictID, ID))");
		}

		if (oldVersion < 13 && newVersion >= 13) {
			// Checked first because upgradeOldOptimumDatabase adds VisitInPoint before onDowngrade
			// replays all steps from 1, so on that path the column is already there.
			if (!columnExistsInTable(db, "DS_merPointsVisits", "VisitInPoint")) {
				db.execSQL("ALTER TABLE DS_merPointsVisits ADD COLUMN VisitInPoint INTEGER DEFAULT 0");
			}
		}

		if (oldVersion < 14 && newVersion >= 14) {
			db.execSQL("ALTER TABLE DS_Faces ADD COLUMN fEmailReal TEXT(255)");
		}

		if (oldVersion < 15 && newVersion >= 15) {
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_EmployeesReplacement (FID INTEGER, Replace_FID INTEGER, StartDate FLOAT, EndDate FLOAT, GUID TEXT, State INTEGER, CONSTRAINT PK_EmployeesReplacement PRIMARY KEY (FID, StartDate, GUID))");
			// prepareTables runs here, before step 20 calls addAttachmentsToS3Schema, keeping the
			// column order onCreate produces.
			RecognitionDatabaseHelper.prepareTables(db);
		}

		if (oldVersion < 16 && newVersion >= 16) {
			// Each table is checked on its own because either may already have AutoChange. The
			// temp_ copy can lag behind the main table, for example after onDowngrade recreated
			// both without AutoChange.
			if (!columnExistsInTable(db, "DS_Orders_Objects_Attributes", "AutoChange")) {
				db.execSQL("ALTER TABLE DS_Orders_Objects_Attributes ADD COLUMN AutoChange INTEGER DEFAULT 0");
			}
			if (!columnExistsInTable(db, "temp_DS_Orders_Objects_Attributes", "AutoChange")) {
				db.execSQL("ALTER TABLE temp_DS_Orders_Objects_Attributes ADD COLUMN AutoChange INTEGER DEFAULT 0");
			}
		}

		if (oldVersion < 17 && newVersion >= 17) {
			db.execSQL("CREATE TABLE FacesFids (oldFID INTEGER, newFID INTEGER, Date FLOAT, CONSTRAINT PK_FacesFids PRIMARY KEY (oldFID))");
		}

		if (oldVersion < 18 && newVersion >= 18) {
			// Only added when missing, so running step 18 on a table that already has Probability
			// changes nothing.
			if (!columnExistsInTable(db, "DS_DocRealogramm", "Probability")) {
				db.execSQL("ALTER TABLE DS_DocRealogramm ADD COLUMN Probability FLOAT");
			}
			// The three tables in this step use IF NOT EXISTS, so existing ones are left as they
			// are; DS_OSE_Realogram matches its onCreate definition.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_OSE_Correction ( \tOwnerDistID INTEGER, GUID TEXT, " + 
			           "\tAutoPosX INTEGER, AutoPosY INTEGER,\tAutoHeight INTEGER, AutoWidth INTEGER, AutoIid INTEGER, " + 
					   "\tManualPosX INTEGER, ManualPosY INTEGER," +
					   "\tManualHeight INTEGER, ManualWidth INTEGER, ManualIid INTEGER,    State INTEGER, CorrectionId INTEGER, ActiveFlag INTEGER, " +
					   "\tCONSTRAINT PK_DS_OSE_Correction PRIMARY KEY (OwnerDistID, GUID, AutoPosX, AutoPosY, CorrectionId))");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PlanogramItems ( \tPlanogramID INTEGER, GUID TEXT, "+ 
			           "   product_index INTEGER, iid INTEGER, rack_index INTEGER, shelf_index INTEGER, "+
					   "\tfacing_x INTEGER, facing_y INTEGER, ExID TEXT, "+
					   "\tCONSTRAINT PK_DS_PlanogramItems PRIMARY KEY (PlanogramID, GUID, product_index, iid, rack_index, shelf_index, facing_x, facing_y))");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_OSE_Realogram ( OwnerDistID INTEGER, GUID TEXT, Bytes BLOB,  CONSTRAINT PK_DS_OSE_Realogram PRIMARY KEY (OwnerDistID, GUID))");
		}
		
		if (oldVersion < 19 && newVersion >= 19) {
			// Same definitions as in onCreate; IF NOT EXISTS turns this step into a no-op for
			// tables already present.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocRealogrammPrices ( \tOwnerDistId INTEGER NOT NULL, MasterFid INTEGER NOT NULL, DocId INTEGER NOT NULL, " + 
					"\tFotoOwnerDistId INTEGER NOT NULL, FotoGuid TEXT NOT NULL, \tPosX INTEGER NOT NULL, PosY INTEGER NOT NULL," +
					"\tHeight INTEGER, Width INTEGER,    Price REAL, FacePosX INTEGER, FacePosY INTEGER,\tState INTEGER, Probability FLOAT, "  + 
					"\tCONSTRAINT PK_DS_DocRealogrammPrices PRIMARY KEY (OwnerDistId, MasterFID, DocID, FotoOwnerdistid, FotoGuid, PosX, PosY))");

			db.execSQL("CREATE TABLE IF NOT EXISTS DS_OSE_Correction_Prices ( \tOwnerDistId INTEGER, GUID TEXT, " + 
		                "\tAutoPosX INTEGER, AutoPosY INTEGER,\tAutoHeight INTEGER, AutoWidth INTEGER, AutoPrice REAL," +
		                "    AutoFacePosX INTEGER, AutoFacePosY INTEGER, CorrectionId INTEGER,\tManualPosX INTEGER, ManualPosY INTEGER," + 
			            "\tManualHeight INTEGER, ManualWidth INTEGER, ManualPrice REAL,    ManualFacePosX INTEGER, ManualFacePosY INTEGER, State INTEGER, ActiveFlag INTEGER, " + 
			            "\tCONSTRAINT PK_DS_OSE_Correction_Prices PRIMARY KEY (OwnerDistId, GUID, AutoPosX, AutoPosY, CorrectionId))");
		}
		
		if (oldVersion < 20 && newVersion >= 20) {
			// Step 20 gathers many additions: tables use IF NOT EXISTS and each column or table
			// added afterwards is checked first, so anything already present is left as it is when
			// the step runs on a partly converted database.
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRules_Server ( srID INTEGER, OwnerDistId INTEGER, CONSTRAINT PK_DS_SalesRules_Server PRIMARY KEY (srID, OwnerDistId))");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_SalesRules_Limits ( srID INTEGER, sr_limit FLOAT, sr_limit_remain FLOAT, SR_limit_money FLOAT, SR_limit_remain_money FLOAT, CONSTRAINT PK_DS_SalesRules_Limits PRIMARY KEY (srID))");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Autosubstitution ( asId INTEGER, dtId INTEGER, exID TEXT(50), Comment TEXT(255), CONSTRAINT PK_DS_Autosubstitution PRIMARY KEY (asId, dtId))");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Autosubstitution_Conditions ( asId INTEGER, AttrId INTEGER, CONSTRAINT PK_DS_Autosubstitution_Conditions PRIMARY KEY (asId, AttrId))");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_Autosubstitution_Objects ( asId INTEGER, DictId INTEGER, Id INTEGER, AttrId INTEGER,CONSTRAINT PK_DS_Autosubstitution_Objects PRIMARY KEY (asId, DictId, Id, AttrId))");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_ItemsSort ( TreeId INTEGER, GuidCriterion INTEGER, ValueIdCriterion INTEGER, GuidBlockType INTEGER, "
					 + "GuidNodeType INTEGER, GuidPS INTEGER, Sort INTEGER, DictId INTEGER, Id INTEGER, MinAmount INTEGER, "
					 + "CONSTRAINT PK_DS_PerfectStore_ItemsSort PRIMARY KEY (TreeId, GuidCriterion, Sort))");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_ItemsGroups ( TreeId INTEGER, GuidCriterion INTEGER, DictId INTEGER, "
			 + "Id INTEGER, Sort INTEGER, AttrId INTEGER, AttrValueId INTEGER, "
			 + "CONSTRAINT PK_DS_PerfectStore_ItemsGroups PRIMARY KEY (TreeId, GuidCriterion, DictId, Id, Sort, AttrId, AttrValueId))");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_ItemsReplacement ( TreeId INTEGER, GuidCriterion INTEGER, DictId INTEGER, "
					+ "Id INTEGER, DictIdReplacement INTEGER, IdReplacement INTEGER, "
					+ "CONSTRAINT PK_DS_PerfectStore_ItemsReplacement PRIMARY KEY (TreeId, GuidCriterion, DictId, Id, DictIdReplacement, IdReplacement))");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_Values ( TreeId INTEGER, Guid INTEGER, AttrId INTEGER, "
					 + "AttrValueId INTEGER, Dept INTEGER, Father INTEGER, GuidCriterion INTEGER, GuidBlockType INTEGER, "
					 + "GuidNodeType INTEGER, ValueIdNodeType INTEGER, GuidPS INTEGER, Formula TEXT, MaxValue REAL, Sort INTEGER, ValuesVersionDate FLOAT, "
					 + "Comment TEXT, TriggerValue REAL, MaxValueFormula TEXT, TriggerValueFormula TEXT, "
					 + "CONSTRAINT PK_DS_PerfectStore_Values PRIMARY KEY (TreeId, Guid, AttrId, AttrValueId))");
			db.execSQL("CREATE TABLE IF NOT EXISTS DS_PerfectStore_CalculatedValues ( MasterFid  INTEGER, mFid INTEGER, ValueDate FLOAT, "
					 + "NodeNumber INTEGER, ValueIdNodeType INTEGER, AttrId INTEGER, AttrValueId INTEGER, "
					 + "TreeId INTEGER, Guid INTEGER, Dept INTEGER, Father INTEGER, GuidPS INTEGER, "
					 + "Value REAL, MaxValue REAL, ValuesVersionDate FLOAT, State INTEGER, "
					 + "TriggerValue REAL, "
					 + "CONSTRAINT PK_DS_PerfectStore_CalculatedValues PRIMARY KEY (MasterFid, mFid, ValueDate, NodeNumber, AttrId, AttrValueId, Guid))");
			db.execSQL("CREATE TABLE IF NOT EXISTS tmp_DS_PerfectStore_CalculatedValues ( MasterFid  INTEGER, mFid INTEGER, ValueDate FLOAT, "
					 + "NodeNumber INTEGER, ValueIdNodeType INTEGER, AttrId INTEGER, AttrValueId INTEGER, "
					 + "TreeId INTEGER, Guid INTEGER, Dept INTEGER, Father INTEGER, GuidPS INTEGER, "
					 + "Value REAL, MaxValue REAL, ValuesVersionDate FLOAT, State INTEGER, TriggerValue REAL, "
					 + "CONSTRAINT PK_DS_PerfectStore_CalculatedValues PRIMARY KEY (MasterFid, mFid, ValueDate, NodeNumber, AttrId, AttrValueId, Guid))");
			// Only ScriptPos is tested, and both columns are added together when it is missing;
			// DEFAULT NULL gives the same value an added column without a default would hold.
			if(!columnExistsInTable(db, "DS_Orders", "ScriptPos")) {
				db.execSQL("ALTER TABLE DS_Orders ADD COLUMN ScriptId INTEGER DEFAULT NULL");
				db.execSQL("ALTER TABLE DS_Orders ADD COLUMN ScriptPos INTEGER DEFAULT NULL");
			}
			if(!columnExistsInTable(db, "temp_DS_Orders", "ScriptPos")) {
				db.execSQL("ALTER TABLE temp_DS_Orders ADD COLUMN ScriptId INTEGER DEFAULT NULL");
				db.execSQL("ALTER TABLE temp_DS_Orders ADD COLUMN ScriptPos INTEGER DEFAULT NULL");
			}
			// isHide is added with a NULL default, matching its declaration without default in
			// onCreate.
			if(!columnExistsInTable(db, "DS_merObjects", "isHide"))
				db.execSQL("ALTER TABLE DS_merObjects ADD COLUMN isHide INTEGER DEFAULT NULL");
			// Only DS_Survey is tested; when it exists, the other survey tables are not created by
			// this step.
			if(!tableExists(db, "DS_Survey"))
				createSurveyTables(db);
			// OwnerDistId goes onto both DS_Orders and temp_DS_Orders, each only if missing;
			// adding ScriptId, ScriptPos and OwnerDistId in the same order to both keeps the pair
			// aligned by position.
			for (String table : new String[] {"DS_Orders", "temp_DS_Orders"})
				if(!columnExistsInTable(db, table, "OwnerDistId"))
					db.execSQL("ALTER TABLE " + table + " ADD COLUMN OwnerDistId INTEGER");
			// Runs after the step-15 prepareTables call, the same order onCreate uses, and repeats
			// nothing already added.
			addAttachmentsToS3Schema(db);
			db.execSQL("CREATE TABLE IF NOT EXISTS SkynetProcessPhotos ( Path TEXT, Date FLOAT, CONSTRAINT PK_SkynetProcessPhotos PRIMARY KEY (Path))");
		}

		// Reached only if no step threw.
		upgradeReport(newVersion);
		
		Logger.info(TAG, "The database structure is updated successfully");		
	}

	/**
	 * SQLiteOpenHelper calls this when the stored version is higher than the requested one. Stored
	 * versions of 9000000 or less return without any change, and the helper then records
	 * newVersion as the new stored version.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Upgrade possible from stable client's versions only.
		if (oldVersion > 9000000) {

			// Worked cases: a stored 9025000 falls in the first range and is converted, then
			// replayed from version 1; 9035000 also converts; 9010000 or 9030005 throws; 9045000
			// matches neither branch and goes straight to onUpgrade without conversion.
			if ((oldVersion >= 9019733 && oldVersion < 9030000) || (oldVersion >= 9030009 && oldVersion < 9040000))
				upgradeOldOptimumDatabase(db);
			else if (oldVersion < 9019733 || (oldVersion >= 9030000 && oldVersion < 9030009))
			{
				// The RuntimeException leaves the helper's transaction, so nothing done in this
				// call is kept and opening the database fails.
				Logger.error(TAG, "Couldn't upgrade database. It's very old version %s", oldVersion);
				throw new RuntimeException("Couldn't upgrade database");
			}

			// Replays every onUpgrade step from 2 through newVersion on the converted schema;
			// steps 2 and 3 then expect Modules to be absent and the seven dropped tables to be
			// present.
			onUpgrade(db, 1, newVersion);
		}
	}

	/**
	 * Brings an old-numbered database to the shape the replayed steps start from. Tables whose key
	 * must change are rebuilt through a tmp_ copy (create without key, copy, drop, recreate with
	 * key, copy back), missing columns are added after a columnExistsInTable check, and absent
	 * tables are created. The SELECT * copies require the old and new tables to have the same
	 * columns in the same order.
	 */
	private void upgradeOldOptimumDatabase(SQLiteDatabase db) {
		// Rebuilt to get the five-column key; if two old rows share all five key values, the copy
		// back fails and the whole downgrade rolls back.
		db.execSQL("CREATE TABLE tmp_DS_ActionLog (LogDate FLOAT, ActionTypeID INTEGER,  ActionID INTEGER, ObjectID INTEGER, Comment TEXT(255), State INTEGER, MasterFID INTEGER)");		
		db.execSQL("INSERT INTO tmp_DS_ActionLog SELECT * FROM DS_ActionLog");
		db.execSQL("DROP TABLE DS_ActionLog");
		db.execSQL("CREATE TABLE DS_ActionLog (LogDate FLOAT, ActionTypeID INTEGER,  ActionID INTEGER, ObjectID INTEGER, Comment TEXT(255), State INTEGER, MasterFID INTEGER,  CONSTRAINT PK_DS_ActionLog PRIMARY KEY (LogDate, ActionTypeID, ActionID, ObjectID, MasterFID))");		
		db.execSQL("INSERT INTO DS_ActionLog SELECT * FROM tmp_DS_ActionLog");
		db.execSQL("DROP TABLE tmp_DS_ActionLog");		
	
		// The tmp_ default for DateCalc is never used, because SELECT * supplies every column; the
		// rebuilt table takes its default from DateUtils.to(Invalid.Time), as onCreate does.
		db.execSQL("CREATE TABLE tmp_DS_Doc_Numbers (fID INTEGER, DocTypeID INTEGER, Number TEXT(50), NumberDate FLOAT, ptID INTEGER, DateCalc FLOAT DEFAULT 2451544.5, Prefix TEXT(50), Server INTEGER)");
		db.execSQL("INSERT INTO tmp_DS_Doc_Numbers SELECT * FROM DS_Doc_Numbers");
		db.execSQL("DROP TABLE DS_Doc_Numbers");
		db.execSQL("CREATE TABLE DS_Doc_Numbers (fID INTEGER, DocTypeID INTEGER, Number TEXT(50), NumberDate FLOAT, ptID INTEGER, DateCalc FLOAT DEFAULT " + DateUtils.to(Invalid.Time) + ", Prefix TEXT(50), Server INTEGER, CONSTRAINT PK_DS_DocNumbers PRIMARY KEY (fID, DocTypeID, ptID, Prefix, Server))");
		db.execSQL("INSERT INTO DS_Doc_Numbers SELECT * FROM tmp_DS_Doc_Numbers");
		db.execSQL("DROP TABLE tmp_DS_Doc_Numbers");		

		// From here each ADD COLUMN runs only when its column is missing, so databases that
		// already have some of these columns pass through unchanged.
		if (!columnExistsInTable(db, "DS_Forest", "Sort")) {
			db.execSQL("ALTER TABLE DS_Forest ADD COLUMN Sort INTEGER DEFAULT 0");
		}

		if (!columnExistsInTable(db, "DS_merPointsVisits", "RelatedVisitID")) {
			db.execSQL("ALTER TABLE DS_merPointsVisits ADD COLUMN RelatedVisitID INTEGER DEFAULT -1");
		}

		if (!columnExistsInTable(db, "DS_merPointsVisits", "VisitInPoint")) {
			db.execSQL("ALTER TABLE DS_merPointsVisits ADD COLUMN VisitInPoint INTEGER DEFAULT 0");
		}

		if (!columnExistsInTable(db, "DS_Messages", "MessageDateBegin")) {
			db.execSQL("ALTER TABLE DS_Messages ADD COLUMN MessageDateBegin FLOAT");
		}

		if (!columnExistsInTable(db, "DS_Messages", "MessageDateEnd")) {
			db.execSQL("ALTER TABLE DS_Messages ADD COLUMN MessageDateEnd FLOAT");
		}

		if (!columnExistsInTable(db, "DS_RouteHeaders", "DevRouteId")) {
			db.execSQL("ALTER TABLE DS_RouteHeaders ADD COLUMN DevRouteId INTEGER");
		}

		if (!columnExistsInTable(db, "DS_RoutePoints", "DevPointId")) {
			db.execSQL("ALTER TABLE DS_RoutePoints ADD COLUMN DevPointId INTEGER");
		}

		if (!columnExistsInTable(db, "DS_Schedule", "State")) {
			db.execSQL("ALTER TABLE DS_Schedule ADD COLUMN State INTEGER");
		}

		// An old DS_Schedule without MasterFID is expected to hold exactly ScheduleDate, ResultID,
		// Type and State, which SELECT * fills by position.
		if (!columnExistsInTable(db, "DS_Schedule", "MasterFID")) {
			db.execSQL("CREATE TABLE tmp_DS_Schedule (ScheduleDate FLOAT, ResultID INTEGER, Type INTEGER, State INTEGER)");
			db.execSQL("INSERT INTO tmp_DS_Schedule SELECT * FROM DS_Schedule");
			db.execSQL("DROP TABLE DS_Schedule");
			db.execSQL("CREATE TABLE DS_Schedule (MasterFID INTEGER, ScheduleDate FLOAT, ResultID INTEGER, Type INTEGER, State INTEGER,CONSTRAINT PK_DS_Schedule PRIMARY KEY (MasterFID, ScheduleDate, Type))");
			// The four old columns are named, so MasterFID stays NULL in every copied row; SQLite
			// treats NULLs in a key as distinct, so rows sharing ScheduleDate and Type still copy.
			db.execSQL("INSERT INTO DS_Schedule (ScheduleDate, ResultID, Type, State) SELECT * FROM tmp_DS_Schedule");
			db.execSQL("DROP TABLE tmp_DS_Schedule");
		}

		// Runs when the table has MasterFID but no ResultID. The four existing columns are copied
		// by name, and ResultID is left NULL.
		if (!columnExistsInTable(db, "DS_Schedule", "ResultID")) {
			db.execSQL("CREATE TABLE tmp_DS_Schedule (MasterFID INTEGER, ScheduleDate FLOAT, ResultID INTEGER, Type INTEGER, State INTEGER)");
			db.execSQL("INSERT INTO tmp_DS_Schedule (MasterFID, ScheduleDate, Type, State) SELECT MasterFID, ScheduleDate, Type, State FROM DS_Schedule");
			db.execSQL("DROP TABLE DS_Schedule");
			db.execSQL("CREATE TABLE DS_Schedule (MasterFID INTEGER, ScheduleDate FLOAT, ResultID INTEGER, Type INTEGER, State INTEGER,CONSTRAINT PK_DS_Schedule PRIMARY KEY (MasterFID, ScheduleDate, Type))");
			db.execSQL("INSERT INTO DS_Schedule SELECT * FROM tmp_DS_Schedule");
			db.execSQL("DROP TABLE tmp_DS_Schedule");
		}
		
		// DS_UnitsItems is rebuilt every time to gain the (UnitID, iID) key; duplicate pairs in
		// the old data make the copy back fail.
		db.execSQL("CREATE TABLE tmp_DS_UnitsItems (UnitID INTEGER, IID INTEGER, Flags INTEGER, Rate REAL, Level INTEGER)");
		db.execSQL("INSERT INTO tmp_DS_UnitsItems SELECT * FROM DS_UnitsItems");
		db.execSQL("DROP TABLE DS_UnitsItems");
		db.execSQL("CREATE TABLE DS_UnitsItems ( UnitID INTEGER, IID INTEGER, Flags INTEGER, Rate REAL, Level INTEGER,  CONSTRAINT PK_DS_UnitsItems PRIMARY KEY (UnitID, iID))");
		db.execSQL("INSERT INTO DS_UnitsItems SELECT * FROM tmp_DS_UnitsItems");
		db.execSQL("DROP TABLE tmp_DS_UnitsItems");

		// IF EXISTS makes this a no-op when DS_MerPointsGPS is already gone.
		db.execSQL("DROP TABLE IF EXISTS DS_MerPointsGPS");
		
		// The tmp_ table has DopField but no AutoChange; AutoChange comes back later through step
		// 16 of the replayed onUpgrade.
		db.execSQL("CREATE TABLE tmp_DS_Orders_Objects_Attributes (orID INTEGER, masterFID INTEGER, dictID INTEGER, id INTEGER, attrID INTEGER, attrValueID INTEGER, AttrText NVARCHAR(255), DefaultValue INTEGER DEFAULT 0, DopField INTEGER DEFAULT -1)");
		if (!columnExistsInTable(db, "DS_Orders_Objects_Attributes", "DopField")) {
			// Without DopField the old table has the other eight columns; they are copied by name
			// and every row gets DopField -1 from the default. Example: an old row (5, 1, 2, 3, 4,
			// 6, 'x', 0) becomes (5, 1, 2, 3, 4, 6, 'x', 0, -1).
			db.execSQL("INSERT INTO tmp_DS_Orders_Objects_Attributes (orID, masterFID, dictID, id, attrID, attrValueID, AttrText, DefaultValue) SELECT * FROM DS_Orders_Objects_Attributes");
		} else {
			// With DopField present, SELECT * copies all nine columns by position, which needs the
			// old table to have exactly these nine in this order.
			db.execSQL("INSERT INTO tmp_DS_Orders_Objects_Attributes SELECT * FROM DS_Orders_Objects_Attributes");
		}
		db.execSQL("DROP TABLE DS_Orders_Objects_Attributes");
		// Recreated with DopField in the key, so rows that differ only in DopField stay distinct.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Orders_Objects_Attributes( orID INTEGER, MasterFID INTEGER, DictID INTEGER, Id INTEGER, AttrID INTEGER, AttrValueID INTEGER, AttrText NVARCHAR(255), DefaultValue INTEGER DEFAULT 0, DopField INTEGER DEFAULT -1, CONSTRAINT PK_DS_Orders_Objects_Attributes PRIMARY KEY (masterFID, orid, dictID, id, attrID, defaultValue, DopField))");
		db.execSQL("INSERT INTO DS_Orders_Objects_Attributes SELECT * FROM tmp_DS_Orders_Objects_Attributes");
		db.execSQL("DROP TABLE tmp_DS_Orders_Objects_Attributes");

		if (!columnExistsInTable(db, "DS_ObjectsImages", "Comment")) {
			db.execSQL("ALTER TABLE DS_ObjectsImages ADD COLUMN Comment TEXT");
		}

		// An existing DS_MessagesObjects is rebuilt with its three-column key; a missing one is
		// created directly in that shape.
		if (tableExists(db, "DS_MessagesObjects")) {
			db.execSQL("CREATE TABLE tmp_DS_MessagesObjects (MessageID INTEGER, TypeId INTEGER, Id INTEGER, ValueId INTEGER, Value TEXT(255))");
			db.execSQL("INSERT INTO tmp_DS_MessagesObjects SELECT * FROM DS_MessagesObjects");
			db.execSQL("DROP TABLE DS_MessagesObjects");
			db.execSQL("CREATE TABLE DS_MessagesObjects (MessageID INTEGER, TypeId INTEGER, Id INTEGER, ValueId INTEGER, Value TEXT(255), CONSTRAINT PK_DS_MessagesObjects PRIMARY KEY (MessageID, TypeId, Id))");
			db.execSQL("INSERT INTO DS_MessagesObjects SELECT * FROM tmp_DS_MessagesObjects");
			db.execSQL("DROP TABLE tmp_DS_MessagesObjects");
		} else {
			db.execSQL("CREATE TABLE DS_MessagesObjects (MessageID INTEGER, TypeId INTEGER, Id INTEGER, ValueId INTEGER, Value TEXT(255), CONSTRAINT PK_DS_MessagesObjects PRIMARY KEY (MessageID, TypeId, Id))");
		}
		// These IF NOT EXISTS statements add tables the current schema has and old databases may
		// lack; existing ones are left untouched.
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_CustomFilters (  FilterID INTEGER, FilterName TEXT, FilterValue TEXT,   CONSTRAINT PK_DS_CustomFilters PRIMARY KEY (FilterID))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_Tracks (  MasterFid INTEGER, PointDate FLOAT, Latitude REAL, Longitude REAL,  Speed REAL, PrevTime INTEGER, PrevDistance INTEGER, PointType INTEGER,  CONSTRAINT PK_DS_Tracks PRIMARY KEY (MasterFid, PointDate))");		
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocTypesAssignments ( DocTypeId INTEGER, DictId INTEGER, Id INTEGER, StartedDate FLOAT DEFAULT 0, FinishedDate FLOAT DEFAULT 0, CONSTRAINT PK_DS_DocTypesAssignments PRIMARY KEY (DocTypeId, DictId, Id, StartedDate))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_MerObjAttributes ( AttrId INTEGER, DictId INTEGER, Id INTEGER, CONSTRAINT PK_DS_MerObjAttributes PRIMARY KEY (AttrId, DictId, Id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocTypesQuestions ( DocTypeId INTEGER, DictId INTEGER, Id INTEGER, Sort INTEGER, CONSTRAINT PK_DS_DocTypesQuestions PRIMARY KEY (DocTypeId, DictId, Id))");
		db.execSQL("CREATE TABLE IF NOT EXISTS DS_DocTypesQuestions_Attributes ( DocTypeId INTEGER, DictId INTEGER, Id INTEGER, AttrId INTEGER, RecordId INTEGER, AttrValueId INTEGER, AttrText TEXT(255), CONSTRAINT PK_DS_DocTypesQuestions_Attributes PRIMARY KEY (DocTypeId, DictId, Id, AttrId, RecordId))");

		db.execSQL(" CREATE TABLE IF NOT EXISTS TerritoryChanges(id INTEGER PRIMARY KEY, agentId INTEGER, clientId INTEGER, action INTEGER, sessionId INTEGER)");			
		db.execSQL(" CREATE TABLE IF NOT EXISTS TerritoryChangeErrors(id INTEGER PRIMARY KEY, agentId INTEGER, clientId INTEGER, action INTEGER, sessionId INTEGER, text TEXT)");
		// Creating ClientServiceMatrix and its temp_ copy first means the SMID checks below always
		// find a table: one created just now already has SMID and is skipped, so only older tables
		// without SMID are converted.
		db.execSQL("CREATE TABLE IF NOT EXISTS ClientServiceMatrix (SMID INTEGER, ServiceId INTEGER, MasterFid INTEGER, fID INTEGER, StartDate FLOAT, EndDate FLOAT, Period INTEGER, ReqTimeBegin FLOAT, ReqTimeEnd FLOAT, ActiveFlag INTEGER, CONSTRAINT PK_ClientServiceMatrix PRIMARY KEY (SMID))");			
		db.execSQL("CREATE TABLE IF NOT EXISTS temp_ClientServiceMatrix (SMID INTEGER, ServiceId INTEGER, MasterFid INTEGER, fID INTEGER, StartDate FLOAT, EndDate FLOAT, Period INTEGER, ReqTimeBegin FLOAT, ReqTimeEnd FLOAT, ActiveFlag INTEGER, CONSTRAINT PK_temp_ClientServiceMatrix PRIMARY KEY (SMID))");
		
		if (!columnExistsInTable(db, "ClientServiceMatrix", "SMID")) {
			db.execSQL("CREATE TABLE IF NOT EXISTS tmp_ClientServiceMatrix (SMID INTEGER, ServiceId INTEGER, MasterFid INTEGER, fID INTEGER, StartDate FLOAT, EndDate FLOAT, Period INTEGER, ReqTimeBegin FLOAT, ReqTimeEnd FLOAT, ActiveFlag INTEGER)");
			// Old rows have no SMID, so ServiceId fills both SMID and ServiceId: a row with
			// ServiceId 7 becomes SMID 7, ServiceId 7. The tmp_ table has no key, so REPLACE
			// inserts every row here, and the later INSERT into the keyed table then needs
			// distinct ServiceId values.
			db.execSQL("REPLACE INTO tmp_ClientServiceMatrix SELECT ServiceId, ServiceId, MasterFid, fID, StartDate, EndDate, Period, ReqTimeBegin, ReqTimeEnd, ActiveFlag FROM ClientServiceMatrix");						
			db.execSQL("DROP TABLE ClientServiceMatrix");
			db.execSQL("CREATE TABLE IF NOT EXISTS ClientServiceMatrix (SMID INTEGER, ServiceId INTEGER, MasterFid INTEGER, fID INTEGER, StartDate FLOAT, EndDate FLOAT, Period INTEGER, ReqTimeBegin FLOAT, ReqTimeEnd FLOAT, ActiveFlag INTEGER, CONSTRAINT PK_ClientServiceMatrix PRIMARY KEY (SMID))");
			db.execSQL("INSERT INTO ClientServiceMatrix SELECT * FROM tmp_ClientServiceMatrix");
			db.execSQL("DROP TABLE tmp_ClientServiceMatrix");
		}
		
		// Same conversion for the autosave copy, through its own tmp_temp_ table.
		if (!columnExistsInTable(db, "temp_ClientServiceMatrix", "SMID")) {
			db.execSQL("CREATE TABLE IF NOT EXISTS tmp_temp_ClientServiceMatrix (SMID INTEGER, ServiceId INTEGER, MasterFid INTEGER, fID INTEGER, StartDate FLOAT, EndDate FLOAT, Period INTEGER, ReqTimeBegin FLOAT, ReqTimeEnd FLOAT, ActiveFlag INTEGER)");
			db.execSQL("REPLACE INTO tmp_temp_ClientServiceMatrix SELECT ServiceId, ServiceId, MasterFid, fID, StartDate, EndDate, Period, ReqTimeBegin, ReqTimeEnd, ActiveFlag FROM temp_ClientServiceMatrix");
			db.execSQL("DROP TABLE temp_ClientServiceMatrix");
			db.execSQL("CREATE TABLE IF NOT EXISTS temp_ClientServiceMatrix (SMID INTEGER, ServiceId INTEGER, MasterFid INTEGER, fID INTEGER, StartDate FLOAT, EndDate FLOAT, Period INTEGER, ReqTimeBegin FLOAT, ReqTimeEnd FLOAT, ActiveFlag INTEGER, CONSTRAINT PK_temp_ClientServiceMatrix PRIMARY KEY (SMID))");
			db.execSQL("INSERT INTO temp_ClientServiceMatrix SELECT * FROM tmp_temp_ClientServiceMatrix");
			db.execSQL("DROP TABLE tmp_temp_ClientServiceMatrix");
		}

		// ClientServiceMatrixError is rebuilt with the ServiceId key when present, or created in
		// that shape when absent.
		if (tableExists(db, "ClientServiceMatrixError")){
			db.execSQL("CREATE TABLE tmp_ClientServiceMatrixError(ServiceId INTEGER, ErrMessage TEXT(255))");
			db.execSQL("INSERT INTO tmp_ClientServiceMatrixError SELECT * FROM ClientServiceMatrixError");
			db.execSQL("DROP TABLE ClientServiceMatrixError");
			db.execSQL("CREATE TABLE ClientServiceMatrixError (ServiceId INTEGER, ErrMessage TEXT(255), CONSTRAINT PK_ClientServiceMatrixError PRIMARY KEY (ServiceId))");
			db.execSQL("INSERT INTO ClientServiceMatrixError SELECT * FROM tmp_ClientServiceMatrixError");
			db.execSQL("DROP TABLE tmp_ClientServiceMatrixError");
		} else {
			db.execSQL("CREATE TABLE ClientServiceMatrixError (ServiceId INTEGER, ErrMessage TEXT(255), CONSTRAINT PK_ClientServiceMatrixError PRIMARY KEY (ServiceId))");
		}	

		// IF NOT EXISTS keeps existing route autosave tables as they are; only missing ones are
		// created.
		db.execSQL("CREATE TABLE  IF NOT EXISTS temp_DS_RouteHeaders (RouteID INTEGER, Name TEXT(256), Comment TEXT(256), ExID TEXT(256), RouteNumber TEXT(256), Type INTEGER, RouteDate FLOAT, State INTEGER, DevRouteId INTEGER, CONSTRAINT PK_temp_DS_RouteHeaders PRIMARY KEY (RouteId))");
		db.execSQL("CREATE TABLE  IF NOT EXISTS temp_DS_RouteObjects (RouteID INTEGER, DictID INTEGER, Id INTEGER, CONSTRAINT PK_temp_DS_RouteObjects PRIMARY KEY (RouteId, DictId, Id))");
		db.execSQL("CREATE TABLE  IF NOT EXISTS temp_DS_RoutePoints (RouteID INTEGER, PointId INTEGER, Fid INTEGER, Start INTEGER, Duration INTEGER, Type INTEGER, ServiceId INTEGER, PDA INTEGER, State INTEGER, DevPointId INTEGER, CONSTRAINT PK_temp_DS_RoutePoints PRIMARY KEY (RouteId, PointId))");

		// An existing temp_ table keeps its current columns here, so the DopField check below
		// still has to convert an old temp_DS_Orders_Objects_Attributes.
		createAutoSaveTables(db);
		
		// Same conversion as for the main table: the eight old columns are copied by name,
		// DopField gets -1 from the default, and the table is rebuilt with DopField in the key.
		if(!columnExistsInTable(db, "temp_DS_Orders_Objects_Attributes", "DopField")) {			
			db.execSQL("CREATE TABLE tmp_temp_DS_Orders_Objects_Attributes(orID INTEGER, masterFID INTEGER, dictID INTEGER, id INTEGER, attrID INTEGER, attrValueID INTEGER, AttrText NVARCHAR(255), DefaultValue INTEGER DEFAULT 0, DopField INTEGER DEFAULT -1)");
			db.execSQL("INSERT INTO tmp_temp_DS_Orders_Objects_Attributes (orID, masterFID, dictID, id, attrID, attrValueID, AttrText, DefaultValue) SELECT * FROM temp_DS_Orders_Objects_Attributes");
			db.execSQL("DROP TABLE temp_DS_Orders_Objects_Attributes");
			db.execSQL("CREATE TABLE temp_DS_Orders_Objects_Attributes(orID INTEGER, masterFID INTEGER, dictID INTEGER, id INTEGER, attrID INTEGER, attrValueID INTEGER, AttrText NVARCHAR(255), DefaultValue INTEGER DEFAULT 0, DopField INTEGER DEFAULT -1, CONSTRAINT PK_DS_Orders_Objects_Attributes PRIMARY KEY (masterFID, orid, dictID, id, attrID, defaultValue, DopField))");
			db.execSQL("INSERT INTO temp_DS_Orders_Objects_Attributes SELECT * FROM tmp_temp_DS_Orders_Objects_Attributes");
			db.execSQL("DROP TABLE tmp_temp_DS_Orders_Objects_Attributes");
		}
	}
	
	/**
	 * What the upload of attachments to S3 reads and writes. OwnerDistId and URL go after GUID
	 * (added by RecognitionDatabaseHelper) in both DS_DocAttachments and its autosave copy, so the
	 * SELECT * copies between them and the receive by column position keep matching.
	 */
	private void addAttachmentsToS3Schema(SQLiteDatabase db) {
		// Both tables get the same two columns in the same order, OwnerDistId then URL, appended
		// after all existing columns. The per-column checks make the method repeatable: onCreate
		// and step 20 both call it, and a table that already has a column is not altered again.
		for (String table : new String[] {"DS_DocAttachments", "temp_DS_DocAttachments"}) {
			if (!columnExistsInTable(db, table, "OwnerDistId"))
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN OwnerDistId INTEGER");
			if (!columnExistsInTable(db, table, "URL"))
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN URL TEXT DEFAULT NULL");
		}
	}

	private boolean columnExistsInTable(SQLiteDatabase db, String tablename, String columnName) {
		Cursor cursor = db.rawQuery("pragma table_info(\"" + tablename + "\")", null);
		while (cursor.moveToNext()) {					
			if (columnName.equals(cursor.getString(1))) 
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Looks up sqlite_master for a table of that exact name and treats any row as presence; type =
	 * 'table' keeps views and indexes of the same name from counting.
	 */
	private boolean tableExists(SQLiteDatabase db, String tableName) {
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' and name = \"" + tableName + "\"", null);
		return cursor.getCount() > 0;
	}

	/**
	 * Runs on every open, after any create, upgrade or downgrade has finished, and only logs;
	 * engineVersion turns a failure to read the version into a warning, so opening continues.
	 */
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		Logger.info(TAG, "Open Database. SQLite engine version is %s", engineVersion(db));
	}
	
	/**
	 * Asks SQLite itself with select sqlite_version(); simpleQueryForString returns the first
	 * column of the single row. On an SQLiteException the result stays "unknown", and the
	 * statement, if compiled, is closed in finally either way.
	 */
	private String engineVersion(SQLiteDatabase db)
	{
		SQLiteStatement stmt = null;
		String version = "unknown";
		try
		{
			stmt = db.compileStatement("select sqlite_version()");
			version = stmt.simpleQueryForString();
		}
		catch (SQLiteException e)
		{
			Logger.warn(TAG, "Can't determine SQLite engine version", e);
		}
		finally
		{
			if (stmt != null)
				stmt.close();
		}
		
		return version;
	}	

	/**
	 * Shortens absolute paths in one column to the part starting at _basePath, leaving relative
	 * paths, NULLs and paths without _basePath unchanged. All rows are read first, the changes are
	 * collected with their key values, the cursor is closed, and only then is one UPDATE issued
	 * per changed row, so no row is rewritten while the SELECT over the same table is open. Key
	 * columns must hold integers, since they are read with getInt.
	 */
	private void cutPaths(SQLiteDatabase database,
			String tableName,
			String[] idColumnName,
			String targetColumnName)
	{
		// One (key values, shortened path) pair per row that needs rewriting, filled during the
		// scan.
		List<Pair<Integer[], String>> cutted = new ArrayList<Pair<Integer[], String>>();
		Cursor cursor;
		String str;
		
		StringBuilder query = new StringBuilder();
		
		// Builds SELECT key1, key2, ..., target FROM table. For DS_SysProfile this is SELECT Id,
		// Logo FROM DS_SysProfile, so the target column sits at index idColumnName.length (1 here)
		// and the keys at 0 to length - 1.
		query.append("SELECT ");
		for (String columnName : idColumnName)
			query.append(columnName + ", ");
		query.append(targetColumnName + " FROM " + tableName);
		
		// DbHelper.query runs the built SELECT on the same database handle the upgrade is using.
		cursor = DbHelper.query(database, query.toString());
		while (cursor.moveToNext())
		{
			str = cursor.getString(idColumnName.length);
			// Only values starting with File.separator, "/" on Android, count as absolute;
			// relative paths and NULLs are skipped.
			if (str != null && str.startsWith(File.separator))
			{
				// Takes the first occurrence of _basePath followed by a separator. Example: with
				// _basePath "app" and "/storage/x/app/photos/a.jpg", pos is 11 and the result is
				// "app/photos/a.jpg".
				int pos = str.indexOf(_basePath + File.separator);
				// A path that does not contain the base folder is logged and left as stored.
				if (pos < 0)
				{
					Logger.warn(TAG, "Can't cut full path due to different app folders: %s", str);
					continue;
				}
				
				str = str.substring(pos);
				// When pos is 0 the substring equals the stored value and nothing is queued; only
				// rows whose text actually changes are rewritten.
				if (!str.equals(cursor.getString(idColumnName.length)))
				{
					// Key values are copied out now because the cursor is closed before the
					// updates run.
					Integer[] keys = new Integer[idColumnName.length];
					for (int i = 0; i < keys.length; ++i)
						keys[i] = cursor.getInt(i);
					
					cutted.add(new Pair<Integer[], String>(keys, str));
				}
			}
		}
		cursor.close();
		
		// In cut strings only
		for (Pair<Integer[], String> pair : cutted)
		{
			StringBuilder updateQuery = new StringBuilder();
			updateQuery.append("UPDATE ");
			updateQuery.append(tableName);
			updateQuery.append(" SET ");
			updateQuery.append(targetColumnName);
			updateQuery.append(" = ");
			// The new path goes in double quotes with embedded double quotes doubled, so a"b is
			// written as "a""b".
			updateQuery.append(String.format("\"%s\"", pair.second.replace("\"", "\"\"")));
			updateQuery.append(" WHERE ");
			// Joins one equality per key column with AND; for DS_DocAttachments with keys (1, 2,
			// 3, 4) this gives WHERE MasterFID = 1 AND DocID = 2 AND FileID = 3 AND AttrID = 4.
			for (int i = 0; i < pair.first.length; ++i)
			{
				updateQuery.append(idColumnName[i]);
				updateQuery.append(" = ");
				updateQuery.append(pair.first[i]);
				
				if (i != pair.first.length - 1)
					updateQuery.append(" AND ");
			}
			
			// One UPDATE per queued row, issued in the order the rows were read.
			DbHelper.execSQL(database, updateQuery.toString());
		}
	}
}
