/*
 * Resolves template tags to display text for one document, using the selected product tree item,
 * the product tree, recommended amounts and the visible product list, all bundled in a single
 * InputData. getValue first matches the tag against the Fields constants, then against
 * BalanceFields. Before each evaluation the caller's formatter strings are stored in the shared
 * InputData.params. Several fields build QueryMapper subclasses, call initialize where they have
 * one, and run them through PersistentFacade. Fields keeps static caches (entered-item count,
 * power-period nodes and filter, targets) that belong to every instance and are emptied only by
 * the constructor's clearCache call. Balance tags stay empty until checkConditions has loaded the
 * balance.
 */
package ru.pelraro.android.optimum.logic.infostring;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.database.DbHelper;
import ru.pelraro.android.optimum.database.persistent.DbOperation;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.database.persistent.QueryMapper;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.BalanceInfo;
import ru.pelraro.android.optimum.logic.Balances;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Entity;
import ru.pelraro.android.optimum.logic.EntityAttributesCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.PriceListInfo;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.ProductUnitsLoader;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.IDocumentsCollection;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.IsDocumentItemRestrictivePredicate;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.targets.Target;
import ru.pelraro.android.optimum.logic.common.Attributes;

/**
 * Wrapper for ItemsDocument. 
 *
 */
public class ItemsDocumentStorage extends Storage<ItemsDocumentStorage.InputData> {

	/**
	 * Created once per storage and shared by every evaluation; only params changes between calls.
	 */
	private final InputData _data;
	
	/**
	 * Set after the first load attempt so a null result is not fetched again. _balance then holds
	 * {balance, limit, debt} in the index order BalanceFields reads.
	 */
	private boolean _balanceLoad = false;
	private double[] _balance = null;

	
	/**
	 * Returns null unless the document is a pricing document and at least one credit condition
	 * exists. Otherwise it sums, over every condition and every BalanceInfo row for the owner, the
	 * balance, limit and debt after payments are applied. Conditions that have no rows give an
	 * all-zero array. Example: two rows with balances 100 and -20 give balance[0] = 80.
	 */
	private double[] getBalance(ItemsDocument doc) {
		
		if (doc != null && doc.isPricing()) {
			double[] balance = null;
			Person client = Balances.getBalanceOwner(doc);
			
			ArrayList<Entity> cc = Balances.getCreditConditionsNoCaption();
			if (cc != null && cc.size() > 0) {
				balance = new double[3];
				for (Entity credCond : cc) {
					ArrayList<BalanceInfo> ccb = Balances.getBalanceFor(client, credCond.getObjId());
					
					// One payments figure per credit condition, computed with the current
					// document's id. It is applied to each balance row of that condition before
					// the row is added.
					double payments = Balances.getDocumentsBalance(client, doc.getId(), credCond.getObjId());
					
					for (BalanceInfo b : ccb) {
						
						b.applyPayments(payments);
						
						balance[0] += b.getBalance();
						balance[1] += b.getLimit();
						balance[2] += b.getDebt();
					}
				}
			}
			
			return balance;
		}
		return null;
	}
	
	/**
	 * Constructor.
	 * @param doc {@link ItemsDocument}
	 */
	public ItemsDocumentStorage(ItemsDocument doc,
								ProductTreeItem item, 
								ProductsTree tree, 
								RecommendedAmounts recommended,
								IProductsList productList) {
		// The Fields caches are static, so without this reset a new storage would report counts,
		// power-period nodes and targets left over from the previous document.
		Fields.clearCache();

		_data = new InputData(doc, item, tree, recommended, productList);
		
	}
	
	/**
	 * An unknown or null tag yields an empty string, never null. Fields are searched before
	 * BalanceFields, so a tag present in both would resolve through Fields. A null field result is
	 * also turned into an empty string.
	 */
	@Override
	public String getValue(String id, String[] formatters) {
		if (id == null)
			return new String();
		
		_data.params = formatters;
		
		// Linear scan with case-sensitive String.equals; the first matching constant wins.
		for (Fields f : Fields.values()) {
			if (f.tag().equals(id)) {
				final String result = f.evaluate(_data);
				if (result != null)
					return result;
				else
					return new String();
			}
		}
		
        // _balance is filled only by checkConditions, so until that has run with a "balance" key
        // every Balance.* tag returns an empty string.
        for (BalanceFields bf : BalanceFields.values()) {
            
            if (bf.tag().equals(id)) {
                final String result = bf.evaluate(_balance);
                if (result != null)
                    return result;
                else
                    return new String();
            }
        }
		
		return new String();
	}
	
    /**
     * Only a "balance" key (any case) is checked; it returns at once with the balance's
     * availability. All other keys are ignored, so a key list without it always passes.
     */
    @Override
    public boolean checkConditions(String[] keys) {

        for (String key : keys) {
            if (key.equalsIgnoreCase("balance"))
                return isBalance();
        }

        return true;
    }

    /**
     * Loads at most once per storage. The instanceof test also rejects a null document, and in
     * that case nothing is marked as loaded.
     */
    private boolean isBalance() {
        if (_balance == null && !_balanceLoad && _data.doc instanceof ItemsDocument) {
            _balance = getBalance((ItemsDocument) _data.doc);
            _balanceLoad = true;
        }
        return (_balance != null);
    }

	
	/**
	 * Needs an items document, a price manager and a selected item, otherwise it gives "0".
	 * Missing formatters give "" instead. Each row from the mapper becomes "#" when it is null, or
	 * else the stored integer divided by the unit rate; entries are joined with '-'. Example with
	 * rate 6 and rows 12, null, 6: the parts are 2, #, 1, formatted by ToString.amount.
	 */
	private static String evaluateLastOrders(InputData data, LastOrdersMapper mapper) {

		StringBuilder sb = new StringBuilder();

		if ((data.doc instanceof ItemsDocument) && (data.priceManager != null) && (data.item != null)) {

			List<Integer> results = new ArrayList<Integer>();	
			ItemsDocument doc = (ItemsDocument) data.doc;
			ProductTreeItem item = data.item;
			
			if (data.params == null || data.params.length < 1)
				return "";
			
			// params[0] is the row count; a non-numeric value is passed on to the query as
			// Integer.MIN_VALUE.
			int count = Convert.toInteger(data.params[0], Integer.MIN_VALUE);
			
			boolean isAsc = false;
			// For a String[] element the instanceof test is false only when the element is null.
			// Any value other than "ASC" (ignoring case) means descending.
			if (data.params != null && data.params.length >= 2 && data.params[1] instanceof String)
				isAsc = data.params[1].equalsIgnoreCase("ASC");
			
			boolean isExcludeToday = false;
			// A third formatter that parses to a nonzero integer excludes today; missing or
			// non-numeric values keep today.
			if (data.params != null && data.params.length >= 3 && data.params[2] instanceof String)
				isExcludeToday = Convert.toInteger(data.params[2], 0) != 0;
			
			mapper.initialize(doc.getClient().id(), doc.getId().agentId(), item.id(), count, isAsc, isExcludeToday);
			PersistentFacade.getInstance().execQuery(mapper);			
			results.addAll(mapper.getResults());

			// Computed after the query so every returned value is divided by the same rate.
			final double a = calculateRate(data);

			for (Integer value : results) {
				// multi items devide
				if (sb.length() > 0)
					sb.append('-');
				
				if (value == null) { 
					sb.append("#");
				} else {
					final double amount = value.intValue() / a;
					sb.append(ToString.amount(amount));
				}
			}
		}
		
		if (sb.length() == 0) {
			sb.append("0");
		}

		return sb.toString();
	}

	/**
	 * Unlike the orders and invoices variants, this one needs only a selected item and reads the
	 * client and agent directly from data.doc. It adds a "*" marker for rows with value -1 and may
	 * append one more entry for unsaved merchandising documents. An empty result gives "0";
	 * missing formatters give "".
	 */
	private static String evaluateLastDistr(InputData data, LastDistrMapper mapper) {

		StringBuilder sb = new StringBuilder();
		if (data.item != null) {
			
			// Integer.MIN_VALUE marks "no attribute of this kind found". These values reach the
			// query as they are and also gate the merchandising step below.
			int attrIdFloat = Integer.MIN_VALUE;
			int attrIdBoolean = Integer.MIN_VALUE;
			int attrIdEnum = Integer.MIN_VALUE;
			
			// Fixed object type passed to the attribute query; its meaning is not defined here.
			final int objType = 201;
			final DbOperation query = DbOperations.getAttributesToMerchendise(objType);
			Iterator<Attribute> objects = PersistentFacade.getInstance().getCollection(Attribute.class, query).iterator();
			
			// Each attribute is assigned to the first kind it matches: float, then boolean, then
			// enumerable. When several share a kind, the last one returned wins.
			while (objects.hasNext()) {
				Attribute attr = objects.next();

				if (attr.isFloat()) {
					attrIdFloat = attr.id();
					continue;
				}
				
				if (attr.isBoolean()) {
					attrIdBoolean = attr.id();
					continue;
				}
				
				if (attr.isEnumerable()) {
					attrIdEnum = attr.id();
					continue;
				}
			}			

			List<Integer> results = new ArrayList<Integer>();		
			ProductTreeItem item = data.item;
			
			if (data.params == null || data.params.length < 1)
				return "";

			int valueQty = Convert.toInteger(data.params[0], Integer.MIN_VALUE);
			
			boolean asc = false;
			if (data.params != null && data.params.length >= 2 && data.params[1] instanceof String)
				asc = data.params[1].equalsIgnoreCase("ASC");
			
			boolean isExcludeToday = false;
			if (data.params != null && data.params.length >= 3 && data.params[2] instanceof String)
				isExcludeToday = Convert.toInteger(data.params[2], 0) != 0;
			
			mapper.initialize(data.doc.getClient().id(), 
					data.doc.getId().agentId(),
					item.id(),
					attrIdFloat,
					attrIdBoolean,
					attrIdEnum, 
					valueQty, 
					asc, 
					isExcludeToday);
			
			PersistentFacade.getInstance().execQuery(mapper);			
			results.addAll(mapper.getResults());

			final double a = calculateRate(data);

			for (Integer value : results) {
				// multi items devide
				if (sb.length() > 0)
					sb.append('-');

				// The mapper encodes its row rules into null (printed "#") and -1 (printed "*").
				// Every other value is an amount in the current unit.
				if (value == null) 
					sb.append("#");
				else if (value.intValue() == -1)
					sb.append("*");
				else {
					final double amount = value.intValue() / a;
					sb.append(ToString.amount(amount));
				}
			}
			

			// merchandising data
			int itemId = data.item.id();
			// Scans the document's collection for any new merchandising document; only then is the
			// unsaved merchandising value appended.
			boolean needMerchData = false;
			IDocumentsCollection docs = data.doc.collection();
			for (Document document : docs) {
				if (document.isMerchandising() && document.isNew()) {
					needMerchData = true;
					break;
				}
			}
			
			// Skipped when no float attribute exists, so the extra entry appears only if both
			// conditions hold.
			if (attrIdFloat != Integer.MIN_VALUE && needMerchData) {
			
				double merchValue = 0;
				
				for (Document document : docs) {
					// The summing loop selects documents by the Merchandising type, while the
					// check above used isMerchandising(); both also require isNew().
					if (document instanceof Merchandising && document.isNew()) {
						Merchandising merchOrder = (Merchandising) document;
						// Only entries for the float attribute are visited. The break takes at
						// most one matching value per document, and each document's value is added
						// to merchValue.
						Iterator<Entry<ObjAttributeKey, AttributeValue>> merchItems = merchOrder.getItems().iteratorValuesOf(attrIdFloat);
						while (merchItems.hasNext()) {
							Entry<ObjAttributeKey, AttributeValue> merchItem = merchItems.next();
							ObjAttributeKey key = merchItem.getKey();

							if (key.getObjId().getId() == itemId) {
								AttributeValue attrValue = merchItem.getValue();
								merchValue += attrValue.getDouble();
								break;
							}
						}
					}
				}
				
				// multi items devide
				if (sb.length() > 0)
					sb.append('-');
				// Appended even when merchValue is 0, so the string always gains a final entry in
				// this case. Example: 6 at rate 6 appends 1.
				final double amount = merchValue / a;
				sb.append(ToString.amount(amount));
			}
		}
		if (sb.length() == 0) {
			sb.append("0");
		}


		return sb.toString();
	}

	/**
	 * Same shape as the orders evaluation, but only params[0] is read: the query is always
	 * descending and always includes today. Null rows print "#", and an empty result gives "0".
	 */
	private static String evaluateLastInvoices(InputData data, LastInvoicesMapper mapper) {
		StringBuilder sb = new StringBuilder();

		if ((data.doc instanceof ItemsDocument) && (data.priceManager != null) && (data.item != null)) {

			ItemsDocument doc = (ItemsDocument) data.doc;
			ProductTreeItem item = data.item;
			
			if (data.params == null || data.params.length < 1)
				return "";
			
			int count = Convert.toInteger(data.params[0], Integer.MIN_VALUE);
			
			mapper.initialize(doc.getClient().id(), doc.getId().agentId(), item.id(), count, false, false);
			PersistentFacade.getInstance().execQuery(mapper);
			List<Integer> results = mapper.getResults();	

			final double a = calculateRate(data);

			for (Integer value : results) {
				// multi items devide
				if (sb.length() > 0)
					sb.append('-');
				
				if (value == null) { 
					sb.append("#");
				} else {
					final double amount = value.intValue() / a;
					sb.append(ToString.amount(amount));
				}
			}
		}
		
		if (sb.length() == 0) {
			sb.append("0");
		}

		return sb.toString();
	}
	
	/**
	 * Returns 1.0, so values stay undivided, when there is no unit loader, units are off, or the
	 * item has no unit data. Otherwise it returns the rate of the unit at data.unitLevel. Example:
	 * rate 12 turns a stored 24 into 2. With units in use this reads data.item, so it must be
	 * non-null.
	 */
	private static double calculateRate(InputData data) {
		double a = 1.0d;
		
		if (data.unitLoader != null && data.unitLoader.isUnitsUsing()) {
			ProductUnits um = data.unitLoader.getProductUnits(data.item.id());
			
			if (um != null) {
				Unit unit = um.getSafeUnitByLevel(data.unitLevel);
				a = unit.rate();
			}
		}
		
		return a;
	}
	
	
	/**
	 * Uses the per-document query but its own row rule: column 1, else column 3, else -1 when
	 * column 2 is present, else 0. No row produces null here. initialize and the execQuery guard
	 * come from LastDistrMapper.
	 */
	private static class LastDistrDocMapper extends LastDistrMapper {
			
		@Override
		protected DbOperation getQuery() {
			return DbOperations.getDistAmountsDoc(clientId, agentId, itemId, attrIdFloat, attrIdBoolean, attrIdEnum, visitCount, isAscending, excludeToday);
		}
		
		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			if (!c.isNull(1)) {
				Integer val = c.getInt(1);
				_results.add(val);
			} else if (!c.isNull(3)){
				Integer val = c.getInt(3);
				_results.add(val);
			} else if (!c.isNull(2)) {
				_results.add(-1);
			} else {
				_results.add(0);
			}
			
			return true;
	
		}
	}

	
	/**
	 * Row holder filled by MerchObjectMapper from columns 0–5. Its public fields are written
	 * directly by the mapper.
	 */
	private static class MerchObjectValue {
		public int Id = 0;
		public String OrderId = null;
		public Date OrderDate = null;

		public int DictId = 0;
		public int AttrId = 0;
		public String AttrText = null;
	}
	
	/**
	 * The query is built in the constructor from the item/dictionary pairs, so there is no
	 * initialize step or guard. Each row adds one LastMerch to the results.
	 */
	private static class LastMerchMapper extends QueryMapper {
		private ArrayList<LastMerch> _results;
		private DbOperation _operation = null;
		
		public ArrayList<LastMerch> getResult() {
			return _results;
		}
		
		public LastMerchMapper(ArrayList<Pair<Integer, Integer>> items, int orderDocType, int itemDocType, int clientId, int orderQty, String order) {
			super();
			_results = new ArrayList<LastMerchMapper.LastMerch>();
			_operation = DbOperations.getLastMerchandising(items, orderDocType, itemDocType, clientId, orderQty, order);
		}
		
		@Override
		protected DbOperation getQuery() {
			return _operation;
		}
		
		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			LastMerch merch = new LastMerch();
			
			// Column order is order id, dictionary id, id, value text; LastMerResult groups by the
			// first and prints the last.
			merch._orderId = c.getInt(0);
			merch._dictId = c.getInt(1);
			merch._id = c.getInt(2);
			merch._value = c.getString(3);
			
			_results.add(merch);
			
			return true;
		}

		/**
		 * Fields are private but assigned by the enclosing mapper, which Java allows between
		 * nested classes of one outer class.
		 */
		public static class LastMerch {
			
			private int _orderId = 0;
			private int _id = 0;
			private int _dictId = 0;
			private String _value = null;
			
			public int getOrderId() {
				return _orderId;
			}
			
			public int getId() {
				return _id;
			}
			
			public int getDictId() {
				return _dictId;
			}
			
			public String getValue() {
				return _value ;
			}
		}
		
	}
	
	/**
	 * Rows come out in the query's order. MerHistoryFrom groups consecutive rows by date, so it
	 * depends on that order.
	 */
	private static class MerchObjectMapper extends QueryMapper {
		
		private int _docType = 0;
		private int _clientId = 0;
		private int _masterFid = 0;
		private int _itemId = 0;
		private List<MerchObjectValue> _result;
		
		public List<MerchObjectValue> getResult() {
			return _result;
		}
		
		public MerchObjectMapper(int clientId, int masterFid, int docType, int itemId) {
			super();
			_docType = docType;
			_clientId = clientId;
			_masterFid = masterFid;
			_itemId = itemId;
			_result = new ArrayList<MerchObjectValue>();
		}
		
		@Override
		protected DbOperation getQuery() {
			return DbOperations.getObjectsAttributes(_clientId, _masterFid, _docType, _itemId);
		}
		
		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			MerchObjectValue value = new MerchObjectValue();

			value.OrderId = c.getString(0);
			// The date is read by column name via DbHelper, not by index like the other columns.
			value.OrderDate = DbHelper.dateValueOf(c, c.getColumnName(1));
			value.DictId = c.getInt(2);
			value.Id = c.getInt(3);
			value.AttrId = c.getInt(4);
			value.AttrText = c.getString(5);
			
			_result.add(value);
			
			return true;
		}
	}
	
	/**
	 * Builds Attribute objects from column 0 (id), column 2, and column 1, whose name is passed
	 * twice.
	 */
	private static class MerchAttributesMapper extends QueryMapper {
		
		private int _docType = 0;
		private List<Attribute> _result;
		
		public List<Attribute> getResult() {
			return _result;
		}
		
		public MerchAttributesMapper(int docType) {
			super();
			_docType = docType;
			_result = new ArrayList<Attribute>();
		}
		
		@Override
		protected DbOperation getQuery() {
			return DbOperations.getMerchAttributesForDocType(_docType);
		}
		
		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			String name = c.getString(1);
			
			Attribute attribute = new Attribute(
					c.getInt(0), 
					c.getInt(2), 
					name, 
					name);
			
			_result.add(attribute);
			
			return true;
		}
	}
	
	/**
	 * initialize must run before execQuery, or an IllegalStateException is thrown. Its protected
	 * fields are the parameters that getQuery here and in LastDistrDocMapper pass to the database.
	 * Results accumulate in _results, and each field evaluation creates a fresh mapper.
	 */
	private static class LastDistrMapper extends QueryMapper {
		public void initialize(
						int clientId, 
						int agentId, 
						int itemId, 
						int attrIdFloat, 
						int attrIdBoolean, 
						int attrIdEnum, 
						int visitCount, 
						boolean isAscending, 
						boolean excludeToday) 
		{
			this.clientId = clientId;
			this.agentId = agentId;
			this.itemId = itemId;
			this.attrIdFloat = attrIdFloat;
			this.attrIdBoolean = attrIdBoolean;
			this.attrIdEnum = attrIdEnum;
			this.visitCount = visitCount;
			this.isAscending = isAscending;
			this.excludeToday = excludeToday;
			
			isInitialized = true;
		}
		
		@Override
		public void execQuery(SQLiteDatabase db) {
			if (!isInitialized)
				throw new IllegalStateException("Mapper should be initialized before use");
			
			super.execQuery(db);
		}
		
		@Override
		protected DbOperation getQuery() {
			return DbOperations.getDistAmounts(clientId, agentId, itemId, attrIdFloat, attrIdBoolean, attrIdEnum, visitCount, isAscending, excludeToday);
		}
		
		/**
		 * Column 3 acts as a flag: 0 records null (printed "#"). Otherwise column 1 is used if
		 * present, else column 4, else -1 (printed "*") when column 2 is present, else 0.
		 */
		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			if (c.getInt(3) == 0)
				_results.add(null);
			else if (!c.isNull(1)) {
				Integer val = c.getInt(1);
				_results.add(val);			
			} else if (!c.isNull(4)){
				Integer val = c.getInt(4);
				_results.add(val);
			} else if (!c.isNull(2)) {
				_results.add(-1);
			} else {
				_results.add(0);
			}
			
			return true;
	
		}
		
		protected List<Integer> getResults() {
			return _results;
		}
		
		protected boolean isAscending;
		protected boolean excludeToday;
		protected int clientId;
		protected int agentId;
		protected int itemId;
		protected int attrIdFloat;
		protected int attrIdBoolean;
		protected int attrIdEnum;
		protected int visitCount;
		protected List<Integer> _results = new ArrayList<Integer>();
		
		private boolean isInitialized = false;
	}


	/**
	 * Every row adds its column-1 value and none adds null, so the document variant never prints
	 * "#".
	 */
	private static class LastOrdersDocMapper extends LastOrdersMapper {
				
		@Override
		protected DbOperation getQuery() {
			return DbOperations.getLastOrderAmountsDoc(clientId, agentId, itemId, visitCount, isAscending, excludeToday);
		}
		
		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			Integer val = c.getInt(1);
			_results.add(val);
			
			return true;	
		}
	}

	
	/**
	 * Same initialize and guard pattern as LastDistrMapper, with the parameters the last-orders
	 * queries take.
	 */
	private static class LastOrdersMapper extends QueryMapper {
		public void initialize(int clientId, int agentId, int itemId, int visitCount, boolean isAscending, boolean excludeToday) {
			this.clientId = clientId;
			this.agentId = agentId;
			this.itemId = itemId;
			this.visitCount = visitCount;
			this.isAscending = isAscending;
			this.excludeToday = excludeToday;
			
			isInitialized = true;
		}
		
		@Override
		public void execQuery(SQLiteDatabase db) {
			if (!isInitialized)
				throw new IllegalStateException("Mapper should be initialized before use");
			
			super.execQuery(db);
		}
		
		@Override
		protected DbOperation getQuery() {
			return DbOperations.getLastOrderAmounts(clientId, agentId, itemId, visitCount, isAscending, excludeToday);
		}
		
		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			Integer val = c.getInt(1);
			// Integer.valueOf(...) == 0 unboxes, so this is a numeric comparison: a zero flag in
			// column 2 records null, any other flag records column 1.
			if (Integer.valueOf(c.getInt(2)) == 0)
				_results.add(null);
			else 
				_results.add(val);		
			
			return true;
	
		}
		
		public List<Integer> getResults() {
			return _results;
		}
		
		protected int clientId;
		protected int agentId;
		protected int itemId;
		protected int visitCount;
		protected boolean isAscending;
		protected boolean excludeToday;
		protected ArrayList<Integer> _results = new ArrayList<Integer>();
		
		protected boolean isInitialized = false;
	}
	
	/**
	 * Changes only the query; row handling with the column-2 flag, initialize and the guard are
	 * inherited.
	 */
	private static class LastInvoicesDocMapper extends LastInvoicesMapper {
				
		@Override
		protected DbOperation getQuery() {
			return DbOperations.getLastInvoicesDoc(clientId, agentId, itemId, count, isAsc, isExcludeToday);
		}
	}
	
	/**
	 * Same contract as LastOrdersMapper: initialize first, column 2 equal to 0 gives a null entry,
	 * otherwise column 1 is used.
	 */
	private static class LastInvoicesMapper extends QueryMapper {
		public void initialize(int clientId, int agentId, int itemId, int count, boolean isAsc, boolean isExcludeToday) {
			this.clientId = clientId;
			this.agentId = agentId;
			this.itemId = itemId;
			this.count = count;
			this.isAsc = isAsc;
			this.isExcludeToday = isExcludeToday;
			
			isInitialized = true;
		}
		
		@Override
		public void execQuery(SQLiteDatabase db) {
			if (!isInitialized)
				throw new IllegalStateException("Mapper should be initialized before use");
			
			super.execQuery(db);
		}
		
		@Override
		protected boolean handleRecord(Cursor c, SQLiteDatabase db) {
			Integer val = c.getInt(1);
			Integer flag = Integer.valueOf(c.getInt(2));
			if (flag == 0)
				_results.add(null);
			else
				_results.add(val);		
			
			return true;
	
		}
		
		public ArrayList<Integer> getResults() {
			return _results;
		}
		
		protected int clientId;
		protected int agentId;
		protected int itemId;
		protected int count;
		protected boolean isAsc;
		protected boolean isExcludeToday;
		protected ArrayList<Integer> _results = new ArrayList<Integer>();
		
		protected boolean isInitialized = false;

		@Override
		protected DbOperation getQuery() {
			return DbOperations.getLastInvoices(clientId, agentId, itemId, count, isAsc, isExcludeToday);
		}
	}
	
	/**
	 * Input data
	 *
	 */
	public static class InputData {
		public final Document doc;
		public final PriceManager priceManager;
		
		public final ProductTreeItem item;
		public final ProductsTree tree;
		
		public final RecommendedAmounts recommended;
		
		public String[] params;
		public final ProductUnitsLoader unitLoader;
		public final int unitLevel;
		
		public final IProductsList productList;
		
		InputData(Document doc, ProductTreeItem item, ProductsTree tree, RecommendedAmounts recommended, IProductsList productList) {
			
			
			this.doc = doc;
			if (this.doc instanceof ItemsDocument)
				this.priceManager = ((ItemsDocument)this.doc).getPriceListManager();
			else
				this.priceManager = null;
			
			this.item = item;
			this.tree = tree;
			this.recommended = recommended;
			
			// getUnitsCache is read twice, once for the loader and once for the current level.
			if (doc instanceof ComplexDocument) {
				ComplexDocument cdoc = (ComplexDocument)doc;
				this.unitLoader = cdoc.getUnitsCache();
				this.unitLevel = cdoc.getUnitsCache().getUnitsLevel();
			} else {
				this.unitLoader = null;
				this.unitLevel = -1;
			}
			
			this.productList = productList;
		}
	}
	
	/**
	 * Indexes 0, 1 and 2 follow the {balance, limit, debt} array built by getBalance. A null array
	 * gives an empty string, and each value is formatted as money.
	 */
	private enum BalanceFields {
        BalanceValue("Balance.Value") {
            @Override
            public String evaluate(double[] data) {
                if (data == null)
                    return new String();
                return RounderUtils.money(data[0]);
            }
        },

        BalanceLimit("Balance.Limit") {
            @Override
            public String evaluate(double[] data) {
                if (data == null)
                    return new String();
                return RounderUtils.money(data[1]);
            }
        },

        BalanceDebt("Balance.Debt") {
            @Override
            public String evaluate(double[] data) {
                if (data == null)
                    return new String();
                return RounderUtils.money(data[2]);
            }
        };

        private final String _tag;

        BalanceFields(String tag) {
            _tag = tag;
        }

        public String tag() {
            return _tag;
        }

        public abstract String evaluate(double[] data);
    };
	

	/**
	 * Implemented properties
	 *
	 */
	enum Fields implements EvaluableField<InputData> {
	    OrderSum("Or.Sum") {
			@Override
			public String evaluate(InputData data) {
				return RounderUtils.money(data.doc == null ? 0.0 : data.doc.getSumRoubles());
			}
		},
		/**
		 * Sum of amount × product weight over all items; 0 for other document types. Example: 3
		 * items of weight 0.5 give 1.5.
		 */
		OrderWeight("Or.Weight") {
			@Override
			public String evaluate(InputData  data) {
				double weigth = 0;
				if (data.doc instanceof ItemsDocument) {

					ItemsDocument idoc = (ItemsDocument)data.doc;				
					DocumentItemsCollection items = idoc.getItems();
			
					for (DocumentItem docItem : items) {
						double amount = docItem.getAmount();
						weigth += (amount * docItem.product().getWeigth());
					}
				}

	    		return ToString.amount(weigth);
	    	}
		},
	    OrderAmountSum("Or.AmountSum") {
	        @Override
	        public String evaluate(InputData data) {
	            // Total amount converted to the document's unit level through the unit loader.
	            return ToString.amount((data.doc instanceof ItemsDocument && data.doc != null) ? 
    	                    Documents.totalAmountInUnitLevel((ItemsDocument)data.doc, data.unitLevel, data.unitLoader) : 0.0);
	        }
	    },
		/**
		 * params[0] is a document type id. A missing or non-numeric value returns the literal
		 * "0.00" rather than money formatting. Items with a positive recommended amount whose tree
		 * node passes that type's filter for the client contribute amount × cost. Example:
		 * recommended 4 at cost 10 adds 40.
		 */
		OrderSumRecForMer("Or.SumRecForMer") {
			@Override
			public String evaluate(InputData data) {
				double curTargetSum = 0.0;
				if (data.doc instanceof ItemsDocument && data.tree != null) {
					int docId = Integer.MIN_VALUE;
					if (data.params != null && data.params.length > 0) {
						docId = Convert.toInteger(data.params[0], docId);
					} else {
						return "0.00";
					}					
					if (docId == Integer.MIN_VALUE)
						return "0.00";

					IProductFilter _powerPeriodFilter = ProductFilters.documentItemFilter(DocumentType.get(docId), data.doc.getClient());					

					ItemsDocument activeDoc = (ItemsDocument) data.doc;
					DocumentItemsCollection activeDocItems = activeDoc.getItems();
					if (activeDocItems != null) {
						for (DocumentItem curItem : activeDocItems) {
							double recQty = curItem.getRecommendedAmount();
							if (recQty > 0) {
								// Tree lookups here, in getInputedCount and in getOrderedPPNodes
								// all build ObjId with 1 as the first part.
								ObjId o = new ObjId(1, curItem.getItemId());
								ProductTreeNode pptn = data.tree.find(o);
								if (pptn != null && _powerPeriodFilter.match(pptn))
									curTargetSum += recQty * curItem.getCost();
							}
						}
					}
				}
				return RounderUtils.money(curTargetSum);
			}
		},
		
		/**
		 * Same selection as Or.SumRecForMer, but it adds recommended amount × product weight and
		 * formats the total as an amount.
		 */
		OrderWeightRecForMer("Or.WeightRecForMer") {
			@Override
			public String evaluate(InputData data) {
	    		double curTargetWeight = 0.0;
	    		if (data.doc instanceof ItemsDocument && data.tree != null) {
					int docId = Integer.MIN_VALUE;
					if (data.params != null && data.params.length > 0) {
						docId = Convert.toInteger(data.params[0], docId);
					} else {
						return "0.00";
					}					
					if (docId == Integer.MIN_VALUE)
						return "0.00";

					IProductFilter _powerPeriodFilter = ProductFilters.documentItemFilter(DocumentType.get(docId), data.doc.getClient());					

					ItemsDocument activeDoc = (ItemsDocument) data.doc;
					DocumentItemsCollection activeDocItems = activeDoc.getItems();
					if (activeDocItems != null) {
						for (DocumentItem curItem : activeDocItems) {
							double recQty = curItem.getRecommendedAmount();
							if (recQty > 0) {
								ObjId o = new ObjId(1, curItem.getItemId());
								ProductTreeNode pptn = data.tree.find(o);
								if (pptn != null && _powerPeriodFilter.match(pptn))
									curTargetWeight += recQty * curItem.product().getWeigth();
							}
						}
					}
	    		}
	    		return ToString.amount(curTargetWeight);			
			}
		},
		
    	/**
    	 * Looks up the document line by the selected item's id; without a line, item or items
    	 * document it prints 0.0 as money.
    	 */
    	OrItemCost("OrItem.Cost") {
    		@Override
    		public String evaluate(InputData data) {
    			
    			if (data.doc instanceof ItemsDocument && data.item != null) {
    				
    				ItemsDocument idoc = (ItemsDocument)data.doc;
    				
    				DocumentItem item = idoc.getItems().getById(data.item.id());

    				if (item != null)
    					return RounderUtils.money(item.getCost());
    			}
				return RounderUtils.money(0.0);
    		}
    	},
		/**
		 * Same lookup as OrItem.Cost but prints getCostRoubles.
		 */
		OrItemCostWithDiscounts("OrItem.CostWithDiscounts") {
    		@Override
    		public String evaluate(InputData data) {
    			
    			if (data.doc instanceof ItemsDocument && data.item != null) {
    				
    				ItemsDocument idoc = (ItemsDocument)data.doc;
    				
    				DocumentItem item = idoc.getItems().getById(data.item.id());

    				if (item != null)
    					return RounderUtils.money(item.getCostRoubles());
    			}
				return RounderUtils.money(0.0);
    		}
    	},
		
    	/**
    	 * Same lookup again, printing the line sum; 0.0 as money when the line is absent.
    	 */
    	OrItemSum("OrItem.Sum") {
    		@Override
    		public String evaluate(InputData data) {
    			if (data.doc instanceof ItemsDocument && data.item != null) {
    				ItemsDocument idoc = (ItemsDocument)data.doc;
    				
    				DocumentItem item = idoc.getItems().getById(data.item.id());

    				if (item != null)
    					return RounderUtils.money(item.getSumRoubles());
    			}

				return RounderUtils.money(0.0);
    		}
    	},
		
		/**
		 * Each formatter must be an integer attribute value id, because Integer.parseInt throws
		 * otherwise. Each becomes an AttributeValue with empty text and the matching totals are
		 * summed. params must be non-null, since its length is read first.
		 */
		OrderSumItemsByAttrValue("Or.SumItemsByAttrValue") {
			@Override
			public String evaluate(InputData data) {
	    		double sum = 0.0;
	    		
	    		if (data.params.length > 0 && data.doc != null && data.doc instanceof ItemsDocument)
	    		{
	    			AttributeValue[] vals = new AttributeValue[data.params.length];
	    			for (int i = 0; i < data.params.length; ++i)
	    			{
	    				vals[i] = new AttributeValue(Integer.parseInt(data.params[i]), "");
	    			}
	    			
	    			sum = Documents.totalAmountWithAttributes(
	    					(ItemsDocument) data.doc, vals);
	    		}

	    		return RounderUtils.money(sum);
			}
		},
		
		/**
		 * Same parameter rules as Or.SumItemsByAttrValue, but totals weight and formats it as an
		 * amount.
		 */
		OrderWeightItemsByAttrValue("Or.WeightItemsByAttrValue") {
			@Override
			public String evaluate(InputData data) {
	    		double weight = 0.0;
	    		
	    		if (data.params.length > 0 && data.doc != null && data.doc instanceof ItemsDocument)
	    		{
	    			AttributeValue[] vals = new AttributeValue[data.params.length];
	    			for (int i = 0; i < data.params.length; ++i)
	    			{
	    				vals[i] = new AttributeValue(Integer.parseInt(data.params[i]), "");
	    			}
	    			
	    			weight = Documents.totalWeightWithAttributes(
	    					(ItemsDocument) data.doc, vals);
	    		}

	    		return ToString.amount(weight);	
			}
		},
		
		/**
		 * Lists every unit as "name-rate " with a trailing space, e.g. a unit of rate 12 adds its
		 * name, "-", and 12 formatted by ToString.amount. Needs a unit loader, which only
		 * ComplexDocument provides.
		 */
		ItemAllUnits("Item.AllUnits") {
			@Override
			public String evaluate(InputData data) {
				
				if (data.item != null) {
					StringBuilder sb = new StringBuilder();
					ProductUnits pu = data.unitLoader.getProductUnits(data.item.id());
					
					if (pu != null) {
						for (Unit u : pu) {
							sb.append(u.name()).append("-").append(ToString.amount(u.rate())).append(" ");
						}					
					}
					
					return sb.toString();
				}
				return new String();
			}
		},
		
		/**
		 * Both distribution tags share evaluateLastDistr and differ only in the mapper's query and
		 * row rule.
		 */
		ItemLastDistr("Item.LastDistr") {
			@Override
			public String evaluate(InputData data) {
				return evaluateLastDistr(data, new LastDistrMapper());
			}
		},
		ItemLastDistrDoc("Item.LastDistr.Doc") {
			@Override
			public String evaluate(InputData data) {
				return evaluateLastDistr(data, new LastDistrDocMapper());
			}
		},
		
		
		/**
		 * Both order tags share evaluateLastOrders; the document variant's mapper never records
		 * null rows.
		 */
		ItemLastOrders("Item.LastOrders") {
			@Override
			public String evaluate(InputData data) {
				return evaluateLastOrders(data, new LastOrdersMapper());
			}
		},
		
		ItemLastOrdersDoc("Item.LastOrders.Doc") {
			@Override
			public String evaluate(InputData data) {
				return evaluateLastOrders(data, new LastOrdersDocMapper());
			}
		},
		
		/**
		 * Returns the text of the first value of the attribute whose id is params[0]; null results
		 * become "" in getValue. params must have at least one element.
		 */
		ItemAttrText("Item.AttrText") {
			@Override
			public String evaluate(InputData data) {
				if (data.params != null && data.params[0] instanceof String && data.item != null) {
					int attrId = Convert.toInteger(data.params[0], Integer.MIN_VALUE);
					if (attrId != Integer.MIN_VALUE) {
						EntityAttributesCollection attrs = data.item.attributes();
						if (attrs != null) {
							List<AttributeValue> list = attrs.valuesOf(attrId);
							if (list != null && list.size() > 0)
								return list.get(0).getText();
						}
					}
				}
				
				return null;
			}
		},
		
		/**
		 * The yellow band comes from the document type's min and max score attributes; both zero
		 * returns black. A missing total score counts as 0. Example: band 5–8 gives red for 4,
		 * yellow for 5 through 8, and green for 9.
		 */
		DocTotalScoreColor("Doc.TotalScoreColor") {
			@Override
			public String evaluate(InputData data) {
				String color = "#000000";

				int commendationFrom = data.doc.type().getAttributeValueInteger(Attributes.ID.ATTR_MIN_YELLOW_SCORE);
				int commendationTo = data.doc.type().getAttributeValueInteger(Attributes.ID.ATTR_MAX_YELLOW_SCORE);
				if (commendationFrom == 0 && commendationTo == 0)
					return color;
				
				AttributeValue av = data.doc.getAttributes().getValue(
						new AttributeKey(Attributes.ID.ATTR_TOTAL_SCORE));
				
				int totalScore = (av == null) ? 0 : av.getInteger();
				
				if (totalScore < commendationFrom)
					color = "#CC0000";//red
				else if (totalScore > commendationTo)
					color = "#669900";//green
				else 
					color = "#FFBB33";//yellow
				
				return color;
			}
		},
		
		DocAttrText("Doc.AttrText") {
			@Override
			public String evaluate(InputData data) {
				if (data.params != null && data.params[0] instanceof String && data.doc != null) {
					int attrId = Convert.toInteger(data.params[0], Integer.MIN_VALUE);
					if (attrId != Integer.MIN_VALUE) {
						DocumentAttributes attrs = data.doc.getAttributes();
						if (attrs != null) {
							AttributeValue val = attrs.getFirstValue(attrId);
							if (val != null)
								return val.getText();
						}
					}
				}
				
				return null;
			}
		},
		
		/**
		 * Prices each positive recommended amount from the current price list and sums amount ×
		 * price. Example: 2 at price 15 adds 30.
		 */
		RecSumForMer("Rec.SumForMer") {
			@Override
			public String evaluate(InputData data) {
				double sum = 0.0;
				
				if (data.priceManager != null && data.recommended != null) {
					PriceListInfo info = data.priceManager.getCurrentPriceList();
					for (Entry<ObjId, Double> e : data.recommended) {
						double value = e.getValue();
						if (value > 0) {
							double price = data.priceManager.getProductPrice(e.getKey().getId(), info);
							sum += value * price;
						}
					}
				}
				
				return RounderUtils.money(sum);
			}
		},
		
    	/**
    	 * Needs a price manager although it uses only product weights; adds amount × weight for
    	 * positive recommended amounts.
    	 */
    	RecWeightForMer("Rec.WeightForMer") {
	    	@Override
			public String evaluate(InputData data) {
	    		double weight = 0.0;
	    		
	    		if (data.priceManager != null && data.recommended != null) {
	    			for (Entry<ObjId, Double> e : data.recommended) {
	    				double value = e.getValue();
	    				if (value > 0) {
	    					weight += value * Products.getProduct(e.getKey().getId()).getWeigth();
	    				}
	    			}
	    		}
	    		
	    		return ToString.amount(weight);
			}
		},
    	
		/**
		 * params[0] is the document type; the optional params[1] is the number of date groups,
		 * default 3. Attribute names and history rows are loaded, and a "[ type date ]" header is
		 * written each time the date drops. After that comes one "name: text" line per row.
		 * params[0] is parsed before the null checks, so it must be present and numeric.
		 */
		MerHistoryFrom("Item.MerHistoryFrom") {
			@Override
			public String evaluate(InputData data) {
				int docType = Integer.parseInt(data.params[0]);
				DocumentType documentType = DocumentType.get(docType);
				
				if (data.item == null || data.doc == null)
				    return new String();
				
				// get visit attributes
				MerchAttributesMapper objMapper = new MerchAttributesMapper(docType);
				PersistentFacade.getInstance().execQuery(objMapper);
				List<Attribute> attributes = objMapper.getResult();
				
				// getting data from docs (merchandising, invoice...)
				MerchObjectMapper vdm = new MerchObjectMapper(data.doc.getClient().id(), data.doc.getId().agentId(), docType, data.item.id());
				PersistentFacade.getInstance().execQuery(vdm);				
				List<MerchObjectValue> order = vdm.getResult();
				
				int count = 3;
				if (data.params.length >= 2) {
				    count = Integer.parseInt(data.params[1]);
				}
				
				StringBuilder sb = new StringBuilder();
				int listSize = order.size();
				
				// Starting at the largest possible date makes the first row always open a group.
				Date currentDate = new Date(Long.MAX_VALUE);
				int groupCount = 0;
				for (int i = 0; i < listSize; i++) {
					MerchObjectValue value = order.get(i);
					Date dt = DateUtils.dateOnly(value.OrderDate);
					
					// Only a strictly earlier date opens a new group, so rows with the same date
					// stay under one header. Example with count 2 and dates D1, D1, D2, D3: two
					// headers and three rows, stopping at D3.
					if (currentDate.after(dt)) {
					    if (groupCount >= count)
					        break;
					    
						sb.append("[ ").append(documentType.name()).append(" ").append(ToString.date(dt)).append(" ]");
						sb.append("\n");
						groupCount++;
						
						currentDate = dt;
					}
					
					int attrId = value.AttrId;

					Attribute cur = CollectionUtil.find(attributes, attrId);
							
					sb.append(cur.name()).append(": ").append(value.AttrText).append("\n");
				}
				
				
				
				return sb.toString();
			}
		},
		
		/**
		 * params: order doc type, item doc type, quantity, optional sort order (default "DESC"),
		 * optional nonzero flag to include ancestors. The first three must parse as integers.
		 * Needs a selected item and a document.
		 */
		LastMerResult("LastMerResult") {
			@Override
			public String evaluate(InputData data) {
				int clientId = data.doc.getClient().id();
				int orderDocType = Integer.parseInt(data.params[0]);
				int itemDocType = Integer.parseInt(data.params[1]);
				int orderQty = Integer.parseInt(data.params[2]);
				String order = (data.params.length > 3) ? data.params[3]	: "DESC";
				int isParentSearch = (data.params.length > 4) ? Integer.parseInt(data.params[4]) : 0;
				
				ArrayList<Pair<Integer,Integer>> items = new ArrayList<Pair<Integer,Integer>>();
				ProductTreeItem curItem = data.item;
				
				items.add(new Pair<Integer, Integer>(curItem.id(), curItem.dictId()));
				
				// Adds the id and dictionary id of every ancestor up to the root, so history of
				// parent groups is also matched.
				if (isParentSearch != 0) {
					ProductTreeNode currentNode = curItem.node();
					while(currentNode.hasParent()) {
						currentNode = currentNode.getParent();
						ProductTreeItem parentItem = currentNode.getData(); 
						items.add(new Pair<Integer, Integer>(parentItem.id(), parentItem.dictId()));
					}
				}
				
				LastMerchMapper mapper = new LastMerchMapper(items, orderDocType, itemDocType, clientId, orderQty, order);
				PersistentFacade.getInstance().execQuery(mapper);
				ArrayList<LastMerchMapper.LastMerch> lastMerch = mapper.getResult();
				
				// Keeps the first value per order id in query order; LinkedHashMap preserves that
				// order. Example: rows (7,"a"), (7,"b"), (9,"c") give "a#c".
				LinkedHashMap<Integer, String> result = new LinkedHashMap<Integer, String>();
				for (LastMerchMapper.LastMerch merch : lastMerch) {
					int curKey = merch.getOrderId();
					if (!result.containsKey(curKey))
						result.put(curKey, merch.getValue());
				}
				
				StringBuilder stringResult = new StringBuilder();
				for (Entry<Integer, String> kv : result.entrySet()) {
					if (stringResult.length() > 0)
						stringResult.append("#");
					stringResult.append(kv.getValue());
				}
				
				return stringResult.toString();
			}
		},
		
        /**
         * Both invoice tags share evaluateLastInvoices; only the query differs.
         */
        LastInvoices("Item.LastInvoices") {
            @Override
            public String evaluate(InputData data) {
                return evaluateLastInvoices(data, new LastInvoicesMapper());
            }
        },

        LastInvoicesDoc("Item.LastInvoices.Doc") {
            @Override
            public String evaluate(InputData data) {
                return evaluateLastInvoices(data, new LastInvoicesDocMapper());
            }
        },
		
		IIDText("Item.IIDText") {
			@Override
			public String evaluate(InputData data) {
				return data.item.exId();
			}
		},
		
		/**
		 * Products in the list minus those already entered; 0 for other document types.
		 */
		DCNC("D.CNC") {
			@Override
			public String evaluate(InputData data) {
				
				int totalNew = data.doc instanceof ItemsDocument ? data.productList.getNodes().size()  - getInputedCount(data) : 0;
				return String.valueOf(totalNew);				
			}
		},
		
		/**
		 * Counts power-period nodes from the document that also appear in the product list, by
		 * equals. A node listed twice in the document is counted twice.
		 */
		DCCPP("D.CCPP") {
			@Override
			public String evaluate(InputData data) {
				int total = 0;
				List<ProductTreeNode> orderedPPNodes = getOrderedPPNodes(data);
				List<ProductTreeNode> products = data.productList.getNodes();
				for (ProductTreeNode node : orderedPPNodes) {
					for (ProductTreeNode product : products) {
						if (node.equals(product)) {
							total ++;
							break;
						}
					}
				}
				
				return String.valueOf(total);
			}
		},
		
		/**
		 * Reports the size of the power-period filter's item set when the filter is that predicate
		 * type, otherwise 0.
		 */
		DCPP("D.CPP") {
			@Override
			public String evaluate(InputData data) {
		        int total = 0;
		        final IProductFilter ppFilter = getPPFilter(data);
		        if (ppFilter instanceof IsDocumentItemRestrictivePredicate) {
		            IsDocumentItemRestrictivePredicate filter = (IsDocumentItemRestrictivePredicate)ppFilter;
		            Set<Long> items = filter.getItems();
		            total = items.size();
		        }
				return String.valueOf(total);
			}
		},
		
		DC("D.C") {
			@Override
			public String evaluate(InputData data) {
				return String.valueOf(data.productList.getNodes().size());
			}
		},
		
		DCC("D.CC") {
			@Override
			public String evaluate(InputData data) {
				return String.valueOf(getInputedCount(data));				
			}
		},
		
		/**
		 * Starts from the number of ordered power-period nodes and subtracts one per product id
		 * from the client's last extension document items that matches one of them. Example: 5
		 * ordered with 2 matches gives 3. The Integer is unboxed for the == comparison.
		 */
		DCIO("D.CIO") {
			@Override
			public String evaluate(InputData data) {
				int total = 0;				
				List<ProductTreeNode> orderedPPnodes = getOrderedPPNodes(data);
				if (orderedPPnodes.size() > 0) {
					total = orderedPPnodes.size();
					DbOperation lastOp = DbOperations.getLastExtensionDocumentItems(data.doc.getClient().id());
					List<Integer> productIdsInWholesaleCell = PersistentFacade.getInstance().getCollection(Integer.class, lastOp);
					for (Integer productId : productIdsInWholesaleCell) {
						for (ProductTreeNode product : orderedPPnodes) {
							if (productId == product.getData().id()) {
								total --;
								break;
							}
						}
					}
				}
				return String.valueOf(total);
			}
		},
		
		/**
		 * Target tags: the D.TF* forms use agent targets, the others client targets; params[0] is
		 * the target id.
		 */
		DTP("D.TP") {
			@Override
			public String evaluate(InputData data) {
				return getTargetPlaneValue(data, false);				
			}
		},
		
		DTF("D.TF") {
			@Override
			public String evaluate(InputData data) {
				return getTargetResult(data, false);				
			}
		},
		
		DTR("D.TR") {
			@Override
			public String evaluate(InputData data) {
				return getTargetCompleteness(data, false);				
			}
		},
		
		DTFP("D.TFP") {
			@Override
			public String evaluate(InputData data) {
				return getTargetPlaneValue(data, true);				
			}
		},
		
		DTFF("D.TFF") {
			@Override
			public String evaluate(InputData data) {
				return getTargetResult(data, true);				
			}
		},
		
		DTFR("D.TFR") {
			@Override
			public String evaluate(InputData data) {
				return getTargetCompleteness(data, true);				
			}
		};
		
		/**
		 * Integer.MIN_VALUE means not yet computed. These caches ignore the data passed on later
		 * calls until clearCache runs.
		 */
		private static int _count = Integer.MIN_VALUE;
		private static List<ProductTreeNode> _orderedPPnodes = null;
		private static HashMap<Integer, Target> _targetAgent = new HashMap<Integer, Target>();
		private static HashMap<Integer, Target> _targetClient = new HashMap<Integer, Target>();
		
		private final String _tag;

        private Fields(String tag) {
            _tag = tag;
        }

        public String tag() {
            return _tag;
        }
	    
	    /**
	     * Called from the storage constructor; resets all five caches.
	     */
	    public static void clearCache() {
	    	_orderedPPnodes = null;
	    	_filterPP = null;
	    	_count = Integer.MIN_VALUE;
	    	_targetAgent.clear();
	    	_targetClient.clear();
	    }
	    
        /**
         * Built on first request for the current document's client and kept until clearCache().
         */
        private static IProductFilter _filterPP = null;
        
        /**
         * The plan value is truncated to an int before money formatting, e.g. 1234.9 prints as
         * 1234. Without parameters or a target the result is "N/A".
         */
        protected String getTargetPlaneValue(InputData data, boolean target){
        	Double value = null;
        	if (data.params != null && data.params.length > 0) {
        		Target t = getTarget(data, target);
        		if (t != null) {
        			value = t.getPlanValue();
        		}
        		        		
        	}        	
        	return value != null ? RounderUtils.money(value.intValue(), true) : "N/A";
        }
        
        /**
         * Same as the plan value but for the target's result, also truncated to an int.
         */
        protected String getTargetResult(InputData data, boolean target) {
        	Double value = null;        	
        	if (data.params != null && data.params.length > 0) {
        		Target t = getTarget(data, target);
        		if (t != null) {
        			value = t.getResult();
        		}
        		        		
        	}        	
        	return value != null ? RounderUtils.money(value.intValue(), true) : "N/A";
        }
        
        /**
         * The percentage is truncated, e.g. 87.6 gives "87%"; without a target it gives "N/A".
         */
        protected String getTargetCompleteness(InputData data, boolean target){
        	Integer value = null;
        	if (data.params != null && data.params.length > 0) {
        		Target t = getTarget(data, target);
        		if (t != null ) {
        			value = (int)t.getPercent();
        		}
        		        		
        	}        	
        	return value != null ? value.toString() + "%" : "N/A";
        }
        
        /**
         * Counts document items whose tree node equals some node in the product list; computed
         * once and cached in _count.
         */
        protected int getInputedCount(InputData data) {
        	if (_count == Integer.MIN_VALUE) {
				_count = 0;
				if (data.doc instanceof ItemsDocument) {
					ItemsDocument doc = (ItemsDocument)data.doc;
				    List<ProductTreeNode> productList = data.productList.getNodes();
				    for (DocumentItem item : doc.getItems()) {
						for (ProductTreeNode product : productList) {
							ObjId o = new ObjId(1, item.product().id());
							if (data.tree.find(o).equals(product)) {
								_count++;
								break;
							}
						}
					}				    
				}
        	}
        	return _count;
        }
        
        /**
         * A non-numeric params[0] leaves the id at -1 and returns null without a query. Otherwise
         * the per-kind map is checked first, and on a miss the first active target is loaded and
         * stored. A null result is stored too, so a missing target is queried once per cache
         * lifetime.
         */
        protected Target getTarget(InputData data, boolean agentTarget) {
        	Target target = null;
        	boolean containsInMap = false;
        	if (data.params != null && data.params.length > 0) {
        		int targetId = -1;
        		HashMap<Integer, Target> map = null;
        		try {
            		targetId = Integer.parseInt(data.params[0]);
        		} catch (NumberFormatException e) {
        		}
        		
        		if (targetId != -1) { 
        			map = agentTarget ? _targetAgent : _targetClient;
			        containsInMap = map.containsKey(targetId);
			        if (containsInMap) {
			        	target = map.get(targetId);
			        }
        		}

		        if (!containsInMap && targetId != -1) {
		        	Person client = data.doc.getClient();
		        	DbOperation op = agentTarget ? DbOperations.getTargetActiveAgent(targetId, client.id()) : 
		        		DbOperations.getTargetActive(targetId, client.id());
		        	List<Target> targets = 	PersistentFacade.getInstance().getCollection(Target.class, op);
		        	if (targets != null && targets.size() > 0) {
		        		target = targets.get(0);
		        	}
		        	map.put(targetId, target);
		        }
		        
        	}
        	return target;
        }
	    
		/**
		 * Built once: one entry per document item whose tree node passes the power-period filter,
		 * in the document's item order.
		 */
		protected List<ProductTreeNode> getOrderedPPNodes(InputData data) {
			if (_orderedPPnodes == null) {
				_orderedPPnodes = new ArrayList<ProductTreeNode>();
				if (data.doc instanceof ItemsDocument) {									
					ItemsDocument doc = (ItemsDocument)data.doc;
					IProductFilter f = getPPFilter(data);
					for (DocumentItem item : doc.getItems()) {
						ObjId o = new ObjId(1, item.product().id());
						ProductTreeNode pptn = data.tree.find(o);
						if (pptn != null && f.match(pptn))
							_orderedPPnodes.add(pptn);
					}
				}
			}
			
			return _orderedPPnodes;
		}
		
        public static IProductFilter getPPFilter(InputData data) {
            if (_filterPP == null)
                _filterPP = ProductFilters.documentItemFilter(DocumentType.powerPeriod(), data.doc.getClient());
            return _filterPP;
        }
	}

	

	/**
	 * List tags are resolved exactly like single values.
	 */
	@Override
	public String getValueList(String tag, String[] formatters) {
		return getValue(tag, formatters);
	}

	/**
	 * Only Fields is exposed here; Balance.* tags are reachable only through getValue.
	 */
	@Override
	protected EvaluableField<InputData>[] createItems() {
		return Fields.values();
	}

	/**
	 * Overwrites the shared params and returns the same InputData, so the latest formatters
	 * replace any earlier ones.
	 */
	@Override
	protected InputData createParams(String[] formatters) {
		_data.params = formatters;
		return _data;
	}
}
