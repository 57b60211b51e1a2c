/*
 * Central access point for persistence: one lazily created instance keeps a map from Java classes
 * to database mappers, plus the SQLiteDatabase handed over when loading finishes. Reads look up a
 * mapper by the requested class, and unknown classes get a DynamicReflectionMapper that is built
 * and cached on first use. Writes go through Transaction, which queues object/id pairs and on
 * commit saves them inside one database transaction, optionally merging autosaved order tables.
 * Writes look up a mapper by the object's exact runtime class, with no dynamic fallback.
 * OnDatabaseLoaded must run before any call that uses _db.
 */
package ru.pelraro.android.optimum.persistent;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Pair;

import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import ru.pelraro.android.optimum.common.ActionLogRecord;
import ru.pelraro.android.optimum.common.ObjId;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.database.IDatabaseLoadedListener;
import ru.pelraro.android.optimum.logic.Account;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttribute;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.Group;
import ru.pelraro.android.optimum.logic.LuaScript;
import ru.pelraro.android.optimum.logic.Message;
import ru.pelraro.android.optimum.logic.MessageHistory;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.OptionValue;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.Part;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PersonAttributes;
import ru.pelraro.android.optimum.logic.PriceList;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.ProductLastSales;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.RejectReason;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.ScheduleItem;
import ru.pelraro.android.optimum.logic.TobacoLicense;
import ru.pelraro.android.optimum.logic.Type;
import ru.pelraro.android.optimum.logic.Van;
import ru.pelraro.android.optimum.logic.Visit;
import ru.pelraro.android.optimum.logic.Warehouse;
import ru.pelraro.android.optimum.logic.docs.AbstractDocument;
import ru.pelraro.android.optimum.logic.docs.Contract;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.InternalDocument;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.InvoiceCIS;
import ru.pelraro.android.optimum.logic.docs.Issuance;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.MerchendisingPhoto;
import ru.pelraro.android.optimum.logic.docs.MoneybackOrder;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.docs.PosmDocument;
import ru.pelraro.android.optimum.logic.docs.PreOrder;
import ru.pelraro.android.optimum.logic.docs.PromoAction;
import ru.pelraro.android.optimum.logic.docs.Request;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.docs.Shipment;
import ru.pelraro.android.optimum.logic.events.ContactPerson;
import ru.pelraro.android.optimum.logic.events.Event;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.targets.Target;
import ru.pelraro.android.optimum.logic.targets.TargetObject;
import ru.pelraro.android.optimum.logic.targets.TargetResult;
import ru.pelraro.android.optimum.logic.tradeconditions.Condition;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionRule;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.Discount;
import ru.pelraro.android.optimum.logic.tradeconditions.printforms.PrintFormKind;
import ru.pelraro.android.optimum.logic.tradeconditions.printforms.PrintFormProperty;
import ru.pelraro.android.optimum.password.UserPassword;
import ru.pelraro.android.optimum.persistent.mappers.AccountMapper;
import ru.pelraro.android.optimum.persistent.mappers.ActionLogMapper;
import ru.pelraro.android.optimum.persistent.mappers.AttributesMapper;
import ru.pelraro.android.optimum.persistent.mappers.AttributesValuesMapper;
import ru.pelraro.android.optimum.persistent.mappers.ClientLicenseMapper;
import ru.pelraro.android.optimum.persistent.mappers.ConditionsMapper;
import ru.pelraro.android.optimum.persistent.mappers.ContactPersonMapper;
import ru.pelraro.android.optimum.persistent.mappers.DiscountsMapper;
import ru.pelraro.android.optimum.persistent.mappers.DocAttributeMapper;
import ru.pelraro.android.optimum.persistent.mappers.DocumentTypesMapper;
import ru.pelraro.android.optimum.persistent.mappers.DocumentsInfoMapper;
import ru.pelraro.android.optimum.persistent.mappers.DocumentsMapper;
import ru.pelraro.android.optimum.persistent.mappers.EntityAttributesMapper;
import ru.pelraro.android.optimum.persistent.mappers.EventParametersMapper;
import ru.pelraro.android.optimum.persistent.mappers.EventsMapper;
import ru.pelraro.android.optimum.persistent.mappers.GroupsMapper;
import ru.pelraro.android.optimum.persistent.mappers.LuaScriptMapper;
import ru.pelraro.android.optimum.persistent.mappers.MessageHistoryMapper;
import ru.pelraro.android.optimum.persistent.mappers.MessageMapper;
import ru.pelraro.android.optimum.persistent.mappers.ObjIdMapper;
import ru.pelraro.android.optimum.persistent.mappers.ObjectImagesCollectionMapper;
import ru.pelraro.android.optimum.persistent.mappers.OptionsMapper;
import ru.pelraro.android.optimum.persistent.mappers.PartsMapper;
import ru.pelraro.android.optimum.persistent.mappers.PaymentTypeInfoMapper;
import ru.pelraro.android.optimum.persistent.mappers.PersonAttributesMapper;
import ru.pelraro.android.optimum.persistent.mappers.PersonMapper;
import ru.pelraro.android.optimum.persistent.mappers.PriceListsMapper;
import ru.pelraro.android.optimum.persistent.mappers.PrintFormPropertiesMapper;
import ru.pelraro.android.optimum.persistent.mappers.ProductHierarchyMapper;
import ru.pelraro.android.optimum.persistent.mappers.ProductLastSalesMapper;
import ru.pelraro.android.optimum.persistent.mappers.ProductUnitsMapper;
import ru.pelraro.android.optimum.persistent.mappers.ProductsMapper;
import ru.pelraro.android.optimum.persistent.mappers.RejectReasonsMapper;
import ru.pelraro.android.optimum.persistent.mappers.RouteMapper;
import ru.pelraro.android.optimum.persistent.mappers.SaleActionRuleMapper;
import ru.pelraro.android.optimum.persistent.mappers.ScheduleItemMapper;
import ru.pelraro.android.optimum.persistent.mappers.ScriptMapper;
import ru.pelraro.android.optimum.persistent.mappers.SessionMapper;
import ru.pelraro.android.optimum.persistent.mappers.SessionMessageMapper;
import ru.pelraro.android.optimum.persistent.mappers.StoresMapper;
import ru.pelraro.android.optimum.persistent.mappers.TargetMapper;
import ru.pelraro.android.optimum.persistent.mappers.TargetObjectMapper;
import ru.pelraro.android.optimum.persistent.mappers.TargetResultMapper;
import ru.pelraro.android.optimum.persistent.mappers.TypesMapper;
import ru.pelraro.android.optimum.persistent.mappers.UserPasswordMapper;
import ru.pelraro.android.optimum.persistent.mappers.VanMapper;
import ru.pelraro.android.optimum.persistent.mappers.VisitMapper;
import ru.pelraro.android.optimum.sync.common.MessageSyncLog;
import ru.pelraro.android.optimum.sync.common.Session;

public class PersistentFacade implements IDatabaseLoadedListener {
	/**
	 * Single shared instance, created by getInstance; the constructor is private.
	 */
	private static PersistentFacade _instance;

	/**
	 * Builds the instance on the first call and returns that same object afterwards. The
	 * constructor creates every registered mapper, so the first call bears that cost, and any
	 * failure while building a mapper reaches the caller here as a RuntimeException.
	 */
	public static PersistentFacade getInstance() {
		if (_instance == null)
			_instance = new PersistentFacade();
		return _instance;
	}
	
	
	private static final String TAG = "PersistentFacade";
	
	/**
	 * Keys are the classes passed to get/getCollection or the runtime classes of stored objects.
	 * Several keys share one mapper instance (documents, print forms, event parameters). The map
	 * also grows at runtime when getMapper adds dynamic mappers.
	 */
	private HashMap<Class<?>, IDbMapper<?>> _mappers = new HashMap<Class<?>, IDbMapper<?>>();
	/**
	 * Null until OnDatabaseLoaded supplies the opened database; every read, write and autosave
	 * call dereferences it.
	 */
	private SQLiteDatabase _db;
	private PersistentFacade() {
		// The catch blocks below show that building these mappers can throw checked reflection
		// exceptions; each is rethrown unchecked, so a facade with a partly filled map is never
		// returned.
		try {
			//При помощи рефлексии анализируем аннотации и списки используемых полиморфных классов
			IDbMapper<?> documentsMapper = new DocumentsMapper();
			//Заполняем коллекцию маперов
			_mappers.put(Route.class, new RouteMapper());
			// Each entry pairs one persistent class with its own mapper instance; the order of
			// registration does not matter because lookups are by key.
			_mappers.put(Visit.class, new VisitMapper());
			_mappers.put(Person.class, new PersonMapper());
			_mappers.put(OptionValue.class, new OptionsMapper());
			_mappers.put(Attribute.class, new AttributesMapper());
			_mappers.put(DocumentAttribute.class, new DocAttributeMapper());
			_mappers.put(AttributeValue.class, new AttributesValuesMapper());
			_mappers.put(RejectReason.class, new RejectReasonsMapper());
			_mappers.put(DocumentInfo.class, new DocumentsInfoMapper());
			_mappers.put(DocumentType.class, new DocumentTypesMapper());
			_mappers.put(Product.class, new ProductsMapper());
			_mappers.put(Group.class, new GroupsMapper());
			_mappers.put(Type.class, new TypesMapper());
			_mappers.put(PriceList.class, new PriceListsMapper());
			_mappers.put(Warehouse.class, new StoresMapper());
			_mappers.put(ProductsTree.class, new ProductHierarchyMapper());
			_mappers.put(Van.class, new VanMapper());
			// Document and every concrete document class listed below map to the single
			// documentsMapper built above. putUnsafe looks up the exact runtime class, so a
			// document subclass missing from this list would not be written.
			_mappers.put(Document.class, documentsMapper);
			_mappers.put(AbstractDocument.class, documentsMapper);
			_mappers.put(Merchandising.class, documentsMapper);
			_mappers.put(Order.class, documentsMapper);
			_mappers.put(MoneybackOrder.class, documentsMapper);
			_mappers.put(Invoice.class, documentsMapper);
			_mappers.put(InvoiceCIS.class, documentsMapper);
			_mappers.put(Payment.class, documentsMapper);
			_mappers.put(Contract.class, documentsMapper);
			_mappers.put(PreOrder.class, documentsMapper);
			_mappers.put(Request.class, documentsMapper);
			_mappers.put(InternalDocument.class, documentsMapper);
			_mappers.put(MerchendisingPhoto.class, documentsMapper);
			_mappers.put(SaleAction.class, documentsMapper);
			_mappers.put(Issuance.class, documentsMapper);
			_mappers.put(PosmDocument.class, documentsMapper);
			_mappers.put(PromoAction.class, documentsMapper);
			_mappers.put(Shipment.class, documentsMapper);
			_mappers.put(PaymentType.class, new PaymentTypeInfoMapper());
			_mappers.put(ObjId.class, new ObjIdMapper());
			_mappers.put(PersonAttributes.class, new PersonAttributesMapper());
			_mappers.put(Account.class, new AccountMapper());
			
			//Добавляем маперы стандартных классов  
			_mappers.put(Double.class, new DoubleMapper());
			// Plain value types also get mappers, so get(Double.class, id) and similar calls go
			// through the same lookup as entity classes.
			_mappers.put(Date.class, new DateMapper());
			_mappers.put(String.class, new StringMapper());
			_mappers.put(Integer.class, new IntegerMapper());
			_mappers.put(Condition.class, new ConditionsMapper());
			_mappers.put(ProductLastSales.class, new ProductLastSalesMapper());
			_mappers.put(EntityAttributesCollection.class,new EntityAttributesMapper());
			_mappers.put(ObjectImagesCollection.class,new ObjectImagesCollectionMapper());
			_mappers.put(Discount.class, new DiscountsMapper());
			_mappers.put(TobacoLicense.class, new ClientLicenseMapper());
			_mappers.put(Target.class, new TargetMapper());
			_mappers.put(TargetObject.class, new TargetObjectMapper());
			_mappers.put(TargetResult.class, new TargetResultMapper());
			_mappers.put(ScheduleItem.class, new ScheduleItemMapper());
			_mappers.put(MessageHistory.class, new MessageHistoryMapper());
			_mappers.put(Message.class, new MessageMapper());
			// PrintFormProperty and PrintFormKind share this one mapper instance, built once.
			IDbMapper<?> printFormPropertyMapper = new PrintFormPropertiesMapper();
			_mappers.put(PrintFormProperty.class, printFormPropertyMapper);
			_mappers.put(PrintFormKind.class, printFormPropertyMapper);
			_mappers.put(ActionLogRecord.class, new ActionLogMapper());
			_mappers.put(Event.class, new EventsMapper());
			// Event.Importance, Event.Type and Event.Status are all served by this one shared
			// mapper.
			IDbMapper<?> eventParametersMapper = new EventParametersMapper();
			_mappers.put(Event.Importance.class, eventParametersMapper);
			_mappers.put(Event.Type.class, eventParametersMapper);
			_mappers.put(Event.Status.class, eventParametersMapper);
			_mappers.put(ContactPerson.class, new ContactPersonMapper());
			_mappers.put(ProductUnits.class, new ProductUnitsMapper());
			_mappers.put(SaleActionRule.class, new SaleActionRuleMapper());
			_mappers.put(Part.class, new PartsMapper());
			_mappers.put(LuaScript.class, new LuaScriptMapper());
			_mappers.put(Script.class, new ScriptMapper());
			
			// UserPassword has its own registered mapper.
			_mappers.put(UserPassword.class, new UserPasswordMapper());
			
			// Session and MessageSyncLog are registered here; Session gets SessionMapper and
			// MessageSyncLog gets SessionMessageMapper.
			_mappers.put(Session.class, new SessionMapper());
			_mappers.put(MessageSyncLog.class, new SessionMessageMapper());
			
			//По заданному объекту можно получить управляющий объект из коллекции

		} catch (InvalidClassException e) {				
			// Each checked exception is wrapped with a short message and the original cause, so
			// the failing mapper can be found from the stack trace.
			throw new RuntimeException("@PersistentMapper annotation contains invalid class", e);
		} catch (SecurityException e) {
			throw new RuntimeException("Something strange in your neighborhood", e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("No default constructor", e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException("Argument type mismatch", e);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException("Type code field isn't present", e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Something strange in your neighborhood", e);
		}
	}

	/**
	 * автосохранение заказов
	 */
	private void replaceDocumentsFromAutoSave() {
		// Copies autosaved orders from the temp_ tables into the live ones. When the option
		// LastRunScript is above zero (it defaults to -1 when absent), only temp orders whose
		// fState is one of the three codes in para are copied. Otherwise all temp orders are
		// copied. DS_Orders is replaced first. For each child table, the rows of the affected
		// orders are deleted before the REPLACE, so child rows missing from the temp copy do not
		// survive next to the new ones.
		if (Options.get("LastRunScript", -1) > 0) {
			// The same three-value array is bound to every statement below; each statement has
			// exactly three placeholders, all in its fState filter.
			Object[] para = new Object[] { 7, 2, 19 };
			_db.execSQL("REPLACE INTO DS_Orders SELECT * FROM temp_DS_Orders " +
					"where fState in (?, ?, ?)", para);
			// Deleting first matters because REPLACE only overwrites rows with matching keys;
			// stale attribute rows of a restored order would otherwise remain.
			_db.execSQL("DELETE FROM DS_DocsAttributes " +
					"WHERE DocID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", para);
			_db.execSQL("REPLACE INTO DS_DocsAttributes SELECT * FROM temp_DS_DocsAttributes " +
					"where DocID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", para);
			_db.execSQL("DELETE FROM DS_Orders_Objects_Attributes " +
					"WHERE orID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", para);
			_db.execSQL("REPLACE INTO DS_Orders_Objects_Attributes SELECT * FROM temp_DS_Orders_Objects_Attributes " +
					"where orID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", para);
			_db.execSQL("DELETE FROM DS_Orders_Items " +
					"WHERE orID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", para);
			_db.execSQL("REPLACE INTO DS_Orders_Items SELECT * FROM temp_DS_Orders_Items " +
					"where orID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", para);
			_db.execSQL("DELETE FROM DS_DocAttachments " +
					"WHERE DocID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", para);
			_db.execSQL("REPLACE INTO DS_DocAttachments SELECT * FROM temp_DS_DocAttachments " +
					"where DocID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", para);
			_db.execSQL("DELETE FROM DS_Orders_Items_Details " +
					"WHERE orID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", para);
			_db.execSQL("REPLACE INTO DS_Orders_Items_Details SELECT * FROM temp_DS_Orders_Items_Details " +
					"where orID in (select orID from temp_DS_Orders where fState in (?, ?, ?))", para);
		} else {
			// Unfiltered branch: every order in temp_DS_Orders overwrites its live row, and the
			// child tables are rebuilt the same way, delete first and then copy.
			_db.execSQL("REPLACE INTO DS_Orders SELECT * FROM temp_DS_Orders");
			_db.execSQL("DELETE FROM DS_DocsAttributes " +
					"WHERE DocID in (select orID from temp_DS_Orders)");
			_db.execSQL("REPLACE INTO DS_DocsAttributes SELECT * FROM temp_DS_DocsAttributes");
			_db.execSQL("DELETE FROM DS_Orders_Objects_Attributes " +
					"WHERE orID in (select orID from temp_DS_Orders)");
			_db.execSQL("REPLACE INTO DS_Orders_Objects_Attributes SELECT * FROM temp_DS_Orders_Objects_Attributes");
			_db.execSQL("DELETE FROM DS_Orders_Items " +
					"WHERE orID in (select orID from temp_DS_Orders)");
			_db.execSQL("REPLACE INTO DS_Orders_Items SELECT * FROM temp_DS_Orders_Items");
			_db.execSQL("DELETE FROM DS_DocAttachments " +
					"WHERE DocID in (select orID from temp_DS_Orders)");
			_db.execSQL("REPLACE INTO DS_DocAttachments SELECT * FROM temp_DS_DocAttachments");
			_db.execSQL("DELETE FROM DS_Orders_Items_Details " +
					"WHERE orID in (select orID from temp_DS_Orders)");
			_db.execSQL("REPLACE INTO DS_Orders_Items_Details SELECT * FROM temp_DS_Orders_Items_Details");
		}

	}

	/**
	 * Empties all six temp tables that the merge reads from. commit calls it right after
	 * replaceDocumentsFromAutoSave in the same transaction, so a failed merge rolls back the
	 * clearing as well. Called directly, it runs outside any transaction.
	 */
	public void deleteDocumentsFromAutoSave() {
		_db.execSQL("DELETE FROM temp_DS_Orders");
		_db.execSQL("DELETE FROM temp_DS_DocsAttributes");
		_db.execSQL("DELETE FROM temp_DS_Orders_Objects_Attributes");
		_db.execSQL("DELETE FROM temp_DS_Orders_Items");
		_db.execSQL("DELETE FROM temp_DS_DocAttachments");
		_db.execSQL("DELETE FROM temp_DS_Orders_Items_Details");
	}

	/**
	 * Only creates an in-memory batch; nothing touches the database until commit.
	 */
	public Transaction beginTransaction(){
		return new Transaction();
	}

	/**
	 * Inner (non-static) class, so commit uses the outer facade's _db and putUnsafe.
	 */
	public class Transaction {
		/**
		 * Object/id pairs in the order they were added; duplicates are not merged, so each one is
		 * written in turn.
		 */
		private ArrayList<Pair<Object, Object>> _queries;
		/**
		 * Set by addAutoSave; makes commit merge and clear the temp order tables.
		 */
		private boolean _isAutoSave;

		private Transaction() {
			_isAutoSave = false;
			_queries = new ArrayList<Pair<Object, Object>>();
		}

		/**
		 * The id is passed unchanged to the mapper's put; its meaning depends on the mapper.
		 */
		public void add(Object object, Object id) {
			_queries.add(Pair.create(object, id));
		}

		/**
		 * Returns true when every queued write and the optional autosave merge succeed, and false
		 * when an SQLiteException or IOException occurs. Other runtime exceptions still leave
		 * through the finally block after the rollback. An empty transaction without autosave
		 * returns true without opening a database transaction.
		 */
		public boolean commit() {
			// An empty transaction without autosave counts as success and never opens a database transaction.
			if (_queries.isEmpty() && !_isAutoSave)
				return true;

			boolean result = true;
			// All puts and the merge share one SQLite transaction, so they are committed together
			// or not at all.
			_db.beginTransaction();
			try {
				for (Pair<Object, Object> query : _queries)
					PersistentFacade.this.putUnsafe(query.first, query.second);
				// The merge runs after the queued objects are written, then the temp tables are
				// cleared, so a transaction with both saves the queued objects before copying temp
				// rows over the live tables.
				if(_isAutoSave) {
					replaceDocumentsFromAutoSave();
					deleteDocumentsFromAutoSave();
				}
				// Reached only when nothing above threw; without this call endTransaction rolls
				// everything back.
				_db.setTransactionSuccessful();
			} catch (SQLiteException e) {
				Logger.error(TAG, "Can't save object to database", e);
				result = false;
			} catch (IOException e) {
				Logger.error(TAG, "Can't save object to database", e);
				result = false;
			} finally {
				// Always ends the transaction, committing it if it was marked successful and
				// rolling it back otherwise.
				_db.endTransaction();
			}

			return result;
		}

		/**
		 * Can be called on an empty transaction; commit then performs only the merge and cleanup.
		 */
		public void addAutoSave() {
			_isAutoSave = true;
		}
	}

	/**
	 * Uses getMapper, so a class with no registered mapper gets a dynamic one first.
	 * ClassNotFoundException is thrown only when that dynamic mapper cannot be built.
	 */
	public <T> void setListener(Class<T> persistenceClass, IMapperListener<T> listener) throws ClassNotFoundException {
		IDbMapper<T> mapper = getMapper(persistenceClass);

		if (mapper == null)
			throw new ClassNotFoundException(persistenceClass.toString());

		mapper.setListener(listener);
	}
	
	/**
	 * Returns null when no mapper exists or can be built. Otherwise the result is whatever the
	 * mapper's get returns for this id.
	 */
	public <T> T get(Class<T> persistenceClass, Object id) {
		IDbMapper<T> mapper = getMapper(persistenceClass);
		return mapper == null ? null : mapper.get(_db, id);
	}
	
	/**
	 * Convenience wrapper: a one-object transaction whose commit result is returned.
	 */
	public <T> boolean put(T object, Object id) {
		Transaction tran = beginTransaction();
		tran.add(object, id);
		return tran.commit();
	}

	@SuppressWarnings("unchecked")
	public <T> void putUnsafe(T object, Object id) throws SQLiteException, IOException {
		IDbMapper<T> mapper = (IDbMapper<T>)_mappers.get(object.getClass());
		if (mapper != null)
			mapper.put(_db, object, id);
	}
	
	/**
	 * Returns null when no mapper is available, which callers can tell apart from an empty list
	 * returned by the mapper.
	 */
	public <T> ArrayList<T> getCollection(Class<T> persistenceClass, DbOperation o) {
		IDbMapper<T> mapper = getMapper(persistenceClass);
		return mapper == null ? null : mapper.get(_db, o);
	}
	
	/**
	 * Returns the first element of the mapper's result, or null when there is no mapper, the
	 * result is null or the list is empty. For example, a query that matches three rows yields the
	 * first row in the order the mapper returns them.
	 */
	public <T> T getSingle(Class<T> persistenceClass, DbOperation o) {
		IDbMapper<T> mapper = getMapper(persistenceClass);
		ArrayList<T> list = mapper == null ? null : mapper.get(_db, o);

		return (list == null || list.size() <= 0) ? null : list.get(0);
	}
	
	@SuppressWarnings("unchecked")
	private <T> IDbMapper<T> getMapper(Class<T>persistenceClass) {
		IDbMapper<T> mapper = (IDbMapper<T>) _mappers.get(persistenceClass);
		if (mapper == null) {
			try {
				mapper = (IDbMapper<T>) new DynamicReflectionMapper(persistenceClass);
				_mappers.put(persistenceClass, mapper);			
			} catch (Exception e) {
				Logger.warn(TAG, "Can't create dynamic mapper for class " + persistenceClass, e);
			} 
		}

		return mapper;
	}

	/**
	 * Hands the current database to an arbitrary query object; _db must already be set.
	 */
	public void execQuery(IQueryMapper mapper) {
		mapper.execQuery(_db);
	}
	
	@Override
	public void OnDatabaseLoaded(SQLiteDatabase database) {
		_db = database;
		
		for ( IDbMapper<?> m : _mappers.values() )
			m.clearCache();
	}
}
