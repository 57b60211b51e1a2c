/*
 * Drives the document-content screen. It builds the filtered, sorted list of catalog products for
 * a document and fills a reusable row model with amounts, units, prices and editable attribute
 * fields. It also writes user input back into the document's items or merchandising values.
 * initState wires caches, the filter, the comparator and the discount and promo managers; init
 * then rebuilds the product list and columns only when one of the tracked "changed" flags was set.
 * Amount edits go through an IDocumentItemsEditor: ProductEditor works on whole products, and
 * ProductPartEditor maps parts onto their parent's item; toggling swaps the two. limitAmount then
 * clamps entered amounts, and the goto methods hand state to other controllers through a
 * DataContainer.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.ActionLog;
import ru.pelraro.android.optimum.common.CollectionUtil;
import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.ObjId;
import ru.pelraro.android.optimum.common.PredicativeIterator;
import ru.pelraro.android.optimum.common.SparseArrayIterator;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.tree.INode;
import ru.pelraro.android.optimum.db.utils.DateUtil;
import ru.pelraro.android.optimum.logic.ActionAttributesProvider;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.AttributeValuesValidator;
import ru.pelraro.android.optimum.logic.DiscountAmountManager;
import ru.pelraro.android.optimum.logic.DiscountManager;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.DocumentTypes;
import ru.pelraro.android.optimum.logic.DocumentUnitsCache;
import ru.pelraro.android.optimum.logic.FocusMarkPredicate;
import ru.pelraro.android.optimum.logic.IGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.LayoutStandard;
import ru.pelraro.android.optimum.logic.MerchandisingFieldsAccessDirector;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.ObjectImagesCollection;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PriceListInfo;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.ProductGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.ProductLastSales;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.PromoProductsManager;
import ru.pelraro.android.optimum.logic.RecommendedAmountNodeIterator;
import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.Storage;
import ru.pelraro.android.optimum.logic.TotalScoreManager;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.Van;
import ru.pelraro.android.optimum.logic.Warehouse;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.MoneybackOrder;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.docs.PosmDocument;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.docs.Shipment;
import ru.pelraro.android.optimum.logic.filters.AttributesFilter;
import ru.pelraro.android.optimum.logic.filters.DocumentContentFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.filters.ItemsFilter;
import ru.pelraro.android.optimum.logic.filters.PartsList;
import ru.pelraro.android.optimum.logic.filters.ProductList;
import ru.pelraro.android.optimum.logic.infostring.IStorage;
import ru.pelraro.android.optimum.logic.infostring.InfoStringFormatter;
import ru.pelraro.android.optimum.logic.infostring.ItemsDocumentStorage;
import ru.pelraro.android.optimum.logic.infostring.MerchandisingStorage;
import ru.pelraro.android.optimum.logic.productfilter.CompositeProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.DocumentPredicate;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.producttree.TreePath;
import ru.pelraro.android.optimum.logic.recommended.AllocationConstraints;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.round.IRoundAlgorithm;
import ru.pelraro.android.optimum.logic.round.RoundAlgorithms;
import ru.pelraro.android.optimum.logic.sort.Sorters;
import ru.pelraro.android.optimum.logic.tradeconditions.discounts.Value;
import ru.pelraro.android.optimum.persistent.DbOperations;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.DocumentContentActivity;
import ru.pelraro.android.optimum.ui.PresentationActivity;
import ru.pelraro.android.optimum.ui.common.IChooserContext;
import ru.pelraro.android.optimum.ui.common.IColumn;
import ru.pelraro.android.optimum.ui.common.IDateChooserContext;
import ru.pelraro.android.optimum.ui.common.IDocumentItemsEditor;
import ru.pelraro.android.optimum.ui.common.IEditableColumn;
import ru.pelraro.android.optimum.ui.input.DelayedValidation;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.search.ISearchableItem;
import ru.pelraro.android.optimum.ui.search.MatchFinder;
import ru.pelraro.android.optimum.ui.search.SearchableInfo;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.states.IDataSource;
import ru.pelraro.android.optimum.ui.states.Session;
import ru.pelraro.android.optimum.ui.util.Toaster;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocumentContentDataController
	extends DocumentDataController
	implements RecommendedAmounts.CalculationListener,
				ProductGraphicalAttributesProvider.PredicateProvider,
				CatalogDataController.ICatalogBuilder,
				PromoProductsManager.Listener,
				DiscountAmountManager.Listener,
				DelayedValidation.LimitationExecutor {
	
	/**
	 * Callback used by onCalculate to report which listed products received new recommended
	 * amounts, so the view can refresh just those rows.
	 */
	public interface RecommendedAmountsListener {
		public void onRecommendedAmountsChange(Collection<ProductTreeItem> items);
	}
	
	/**
	 * Row model for one product line. getProductItemInfo refills the single instance held in _info
	 * for each request, so a caller must read its fields before asking for another row;
	 * createProductItemInfoInstance(int) is the only path that returns a separate object.
	 */
	public static final class ProductItemInfo implements Item {
		
		public ProductTreeItem item;
		public String amountStr = "";
		public String amountSign = "";
		public double price = 0.;
		public Integer color;
		public double reservedAmount = 0.;
		public double recommendedAmount = 0.;
		public double sum = 0.;
		public double limitAmount = 0.;
		public double masterAmount = 0.;
		public double posmAmount = 0.;
		public String itemComment = null;
		public boolean bold;
		public boolean italic;
		public int[] icons;
		public AttributeValue [] history;
		
		/**
		 * One field per column picked by createProductItemInfoInstance; index i here matches index
		 * i in history, which initItemInfo fills only for merchandising documents with a previous
		 * document.
		 */
		public final IField [] values;
		
		/**
		 * Unit resolved for the current row by initItemInfo; isUnitsUses needs it together with
		 * _useUnits, which is true when any created field reported unit use.
		 */
		Unit _unit;
		final boolean _useUnits;
		
		ProductItemInfo(List<IField> fields, boolean useUnits) {
			_useUnits = useUnits;
			values = new IField [fields.size()];
			fields.toArray(values);
		}
		
		public boolean isUnitsUses() {
			return (_unit != null && _useUnits);
		}
		/**
		 * Dereferences _unit without a check, so call it only after isUnitsUses returned true.
		 */
		public String unit() {
			return _unit.signature();
		}
	}
		
	/**
	 * Chooser for a date-typed attribute column: the picked date is stored in the column's value
	 * collection under the (attribute id, object id) key, then input delay is logged and the list
	 * refreshed.
	 */
	public final class DateChooserContext implements IDateChooserContext {
		
		private ObjAttributeKey _oak;
		private AttributeColumn _column;
		
		private DateChooserContext(ProductTreeItem item, AttributeColumn column) {
			_oak = new ObjAttributeKey(column.attribute().id(), item.objectId());
			_column = column;
		}

		@Override
		public String description() {
			return "";
		}

		@Override
		public Date date() {
			// The picker opens on today's date without time when the attribute is date-only,
			// otherwise on the current moment.
			return dateOnly() ? DateUtil.nowDate() : DateUtil.now();
		}

		@Override
		public boolean dateOnly() {
			return _column.attribute().isDate();
		}

		@Override
		public boolean isUndefinable() {
			return false;
		}

		@Override
		public void choose(Date date) {
			_column.items().setValue(_oak, new AttributeValue(date));
			checkMerDelay();
			fireListChanged();
		}
	}
	
	/**
	 * Offers the product's price lists by name; choosing one reprices the product's document item
	 * for that list, creating the item first when the product is not yet in the document.
	 */
	public final class ItemPriceListChooserContext implements IChooserContext<String> {
		
		private ProductTreeItem _item;
		private List<PriceListInfo> _summaryPriceLists;
		private ArrayList<String> _priceListNames;
		private int _position;
		
		private ItemPriceListChooserContext(ProductTreeItem objId) {
			_item = objId;
			
			_summaryPriceLists = _prManager.getItemPriceLists(_item.id());
			_priceListNames = new ArrayList<String>();
			
			for (PriceListInfo info : _summaryPriceLists)
				_priceListNames.add(info.name());
			
			// Products already in the document start on the list their item uses; products without
			// an item start at position 0.
			_position = 
				_ordDocItems.contains(_item.id()) ?
					CollectionUtil.indexOf(_summaryPriceLists,
							_ordDocItems.getById(_item.id()).getPriceListId())
						: DEFAULT_POSITION;
		}
		
		@Override
		public int selection() {
			return _position;
		}

		@Override
		public String caption() {
			return getString(R.string.price);
		}

		@Override
		public ArrayList<String> items() {
			return _priceListNames;
		}

		@Override
		public void choose(int which) {
			PriceListInfo price = _summaryPriceLists.get(which);
			DocumentItem docItem = _ordDocItems.getById(_item.id());
			// A product without an item gets one from the active editor before the price list is
			// applied.
			if (docItem == null)
				docItem = createDocItem(_item);
			docItem = setPriceList(_item, price, docItem);
			
			_ordDocItems.set(docItem);
			fireListChanged();
		}
		@Override
		public void choose(String value) {}
		
		/**
		 * The custom discount is read before setPriceList and written back after it, so the user's
		 * discount is kept across the repricing.
		 */
		private DocumentItem setPriceList(ProductTreeItem item, PriceListInfo price, DocumentItem docItem) {
			int discount = docItem.getCustomDiscount();
			docItem.setPriceList(price.id(), _prManager.getProductPrice(item.id(), price));
			docItem.setCustomDiscount(discount);
			
			return docItem;
		}
	}
	
	/**
	 * Changes the units level used for the whole document rather than one product; after applying
	 * it, list and data listeners are notified and all cached last-distribution strings are
	 * dropped so they are rebuilt under the new level.
	 */
	public final class UnitLevelChooserContext {
		
		private ProductUnits _units;
		private String [] _items;
		
		private UnitLevelChooserContext(ProductTreeItem pti) {
			_units = _unitsCache.getUnits(pti);
			_items = _units.getUnitNames();
		}
		
		public String [] items() {
			return _items;
		}

		public void onOK(int itemIndex) {
			Unit unit = _units.getUnitByIndex(itemIndex);
			_unitsCache.setUnitsLevel(unit);
			fireListChanged();
			fireDataChanged();
			removeLastDistrInfoFromCache();
		}
	}

	
	/**
	 * Per-product unit picker. The starting unit comes from the units cache alone for
	 * merchandising, or together with the product's document item otherwise; onOK stores the
	 * chosen unit and onNext the one after the current unit, both only in the units cache.
	 */
	public final class UnitChooserDialogContext {
		
		private final ProductTreeItem _item;
		private final ProductUnits _units;
		private final Unit _currentUnit;
		
		private UnitChooserDialogContext(ProductTreeItem pti) {
			_item = pti;
			_units = _unitsCache.getUnits(pti);
			
			if (isMerchandising()) {
				_currentUnit = currentUnitForMerchItem(pti);
			} else {
				_currentUnit = currentUnitForProduct(pti);
			}
		}
		
		public int position() {
			return _units.getUnitIndex(_currentUnit);
		}
		
		public String [] items() {
			return _units.getUnitSignatures();
		}
		
		public void onOK(int itemIndex) {
			_unitsCache.putModifiedUnit(_item, _units.getUnitByIndex(itemIndex));
			fireListChanged();
		}
		
		public void onNext() {
			_unitsCache.putModifiedUnit(_item, _units.getNextUnit(_currentUnit));
			fireListChanged();
		}
	}

	
	/**
	 * Enumerable value chooser whose base-class hooks are routed back to the outer controller, so
	 * a pick logs the input delay and fires both list and data change events.
	 */
	private class EnumerableAttributeEditor
		extends EnumerableAttributeValueChooser {
		
		private EnumerableAttributeEditor(ProductTreeItem item, AttributeColumn column) {
			super(item.objectId(), column.attribute(), column.items());
		}

		@Override
		protected void checkMerDelay() {
			DocumentContentDataController.this.checkMerDelay();
		}

		@Override
		protected void fireListChanged() {
			DocumentContentDataController.this.fireListChanged();
			DocumentContentDataController.this.fireDataChanged();
		}
	}
	
	/**
	 * Whole-document discount bounds in percent, as produced by getDiscountRange: min and max come
	 * from the per-item allowed discount costs, def from the current sums.
	 */
	public class DiscountRange {
	
		public double min;
		public double max;
		public double def;
		
		DiscountRange(double min, double max, double def) {
			this.min = min;
			this.max = max;
			this.def = def;
		}
		
	}

	
	/**
	 * Bit flags for the rest column: AMOUNTS_ALL is VAN|STORE, which is 3, and
	 * formatItemAmountString shows it as "store/van".
	 */
	public static final int AMOUNTS_NONE = 0;
	public static final int AMOUNTS_VAN = 1;
	public static final int AMOUNTS_STORE = 2;
	public static final int AMOUNTS_ALL = AMOUNTS_VAN | AMOUNTS_STORE;
	
	private static final String TAG = "DocumentContentDataController";
	
	// editor
	
	protected IDocumentItemsEditor _editor;
	
	private ComplexDocument<?> _document;
	
	private final int DEFAULT_POSITION = 0;
	
	private List<Attribute> _fields = new ArrayList<Attribute>();

	/**
	 * Allowed discount value per item id, appended by getDiscountRange and read by
	 * setDocumentDiscount; without a prior getDiscountRange call setDocumentDiscount finds no
	 * entries and changes nothing.
	 */
	private SparseArray<Value> cacheItemValue =  new SparseArray<Value>();
	
	/**
	 * Time of the last merchandising input, used by checkMerDelay to measure idle gaps in whole
	 * minutes.
	 */
	private long _lastInputTime;
	private int _logMerDelay;
	private String[] SEARCH_MODES = null;
	private boolean _showRecommendedValues;
	private IGraphicalAttributesProvider<ProductTreeItem> _visualization;
	private ActionAttributesProvider _actions;
	private ProductTreeItem _selectedItem = null;
	private int _floatingPointKeyOption;
	private PromoProductsManager.Listener _ppml;
	/**
	 * Which rests appear in the row; it starts at store only and initState changes it only for
	 * document type 81.
	 */
	private int _showAmountsMode = AMOUNTS_STORE;
	private final boolean _showStoreAmount;
	private RecommendedAmountsListener _ral;
	private final String _lastDistrFormat;
	
	private LayoutStandard _ls;
	private Merchandising _history = null;
	/**
	 * Items of the current ItemsDocument; initState sets it only for non-merchandising documents,
	 * so the item-based methods below expect an items document.
	 */
	private DocumentItemsCollection _ordDocItems;
	private IRoundAlgorithm _ac;
	private boolean _useExtendedInput = false;
	
	private DiscountRange currDiscountRange;
	
	/**
	 * Both agent settings are read once here, so later changes to them take effect only for a new
	 * controller.
	 */
	public DocumentContentDataController() {
		super();
		
		_showStoreAmount = Persons.getAgentAttributeBoolean(Attributes.ID.OFID_SHOWSTORE);
		_lastDistrFormat = Persons.getAgentAttributeString(Attributes.ID.OFID_INFO_FORMAT_LINE_ITEM);
	}
	
	@Override
	protected boolean isSupportAsyncInitialization() {
		return true;
	}
	
	/**
	 * Runs on entering the state, in an order the later steps depend on: document and type
	 * settings first, then caches and the filter built from catalog and van, then type-specific
	 * managers, then the saved filter state, then init(), which builds _lists; the
	 * recommended-amount subscription and auto-created items come last because they read _lists.
	 */
	@Override
	protected void initState(DataContainer data) {
		super.initState(data);
		
		PersistentFacade db = PersistentFacade.getInstance();
		db.get(ProductUnits.class, -1);
		
		_document = getDocument();

		// recommended
		_showRecommendedValues =
				(_document.type().canBeRecommended()) ?
						Documents.alwaysShowRecommendedAmounts() : false;
		
		// merchandising
		_fields = _document.type().getAttributesToMerchandise();
		// The director is consulted by canEditMerchField and by both setValue methods whenever it
		// is non-null.
		_mfad = MerchandisingFieldsAccessDirector.create(_document, _fields);

		// merchandising log delay
		
		_logMerDelay = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_LOG_MER_DELAY_MIN);
		// Starts the idle clock on entry so the first input is measured from when the screen
		// opened.
		_lastInputTime = System.currentTimeMillis();
		
		// editors
		_floatingPointKeyOption = Persons.getAgentAttributeInteger(Attributes.ID.OFID_FLOATAMOUNT);
		
		_editor = createDocumentItemsEditor();
		
		// Each cache is built only while still null, so values already held by this controller are
		// reused when the state is set up again.
		if (_unitsCache == null) {
			// create cache of units
			_unitsCache = new DocumentUnitsCache(_document.type());
		}
		
		if(_lastSales == null) {
			// load last sales
			_lastSales = Products.getLastSales(_document);
		}
		
		// For document type 81 the agent option selects the rest columns: 1 gives van only, 3, 4
		// or 5 give store and van, and any other value keeps store only.
		if (_document.getType() == 81) {
			switch (Persons.getAgentAttributeInteger(Attributes.ID.OFID_DOZAGSHOWSTORE)) {
			case 1:
				_showAmountsMode = AMOUNTS_VAN;
				break;
			case 3:
				_showAmountsMode = AMOUNTS_ALL;
				break;
			case 4:
				_showAmountsMode = AMOUNTS_ALL;
				break;
			case 5:
				_showAmountsMode = AMOUNTS_ALL;
				break;
			}
		}
		// The van is loaded only when its rests will be shown; otherwise _van may stay null and
		// initItemInfo treats van rests as 0.
		if ((_showAmountsMode == AMOUNTS_VAN || _showAmountsMode == AMOUNTS_ALL) &&
				_van == null) {
			_van = db.get(Van.class, -1);
		}
		
		if (_filter == null) {
			// initialize filter, comparator, checkers
			_filter = createFilter(getProductsTree(), _document, _van);
		}

		// The comparator and the assortment filter are built only once here and timed in the log;
		// init rebuilds the assortment filter later whenever the attributes manager reports a
		// change.
		if (_comparator == null) {
			long t = System.currentTimeMillis();
			_comparator = Sorters.getDynamicComparator(_document);
			Logger.info(getClass().getSimpleName(),
					"Comparator generation time %d ms",
					System.currentTimeMillis() - t);
		}
		
		if (_assortmentChecker == null) {
			long at = System.currentTimeMillis();
			_assortmentChecker = ProductFilters.assortimentFilter(_document,
					_attributesManager.getAttributes());
			Logger.info(getClass().getSimpleName(),
					"Assortiment list generation time %d ms",
					System.currentTimeMillis() - at);
		}

	
		if (isMerchandising()) {
			Merchandising merch = (Merchandising) _document;
			_ls = LayoutStandard.create(merch);
			
			// The validator exists only for merchandising documents, and initItemInfo sets field
			// errors only when it exists.
			if (_valuesValidator == null) {
				_valuesValidator = new AttributeValuesValidator();
			}
			
			// History from the previous merchandising document is loaded only when the type's
			// extra-fields text contains the $DocMerchHistory marker, otherwise a warning is
			// logged; POSM and worksheet documents never load it.
			if (!(_document instanceof PosmDocument) && !isWorksheetDocument()) {
				AttributeValue value = DocumentTypes.getAttributeValue(merch.type(), Attributes.ID.ATTR_MERCH_EXTRA_FILEDS);
				if (value != null) {
					String val = value.getText();
					if (val.contains("$DocMerchHistory")) {
						_history = Documents.getPreviousDocument(merch);
					} else {
						Logger.warn(TAG,
								"Attribute 1091 is %s. To display information from previous document it must be equal to \"$DocMerchHistory\"",
								value.getText());
					}
				}
			}
			
			// A positive total-score attribute id attaches a TotalScoreManager as a listener of
			// merchandising items; destroyState removes it again.
			int attrID = DocumentTypes.getAttributeValueInteger(merch.type(), Attributes.ID.ATTR_CODE_TOTAL_SCORE);
			if (attrID > 0) {
				if (_totalScoreManager == null) {
					_totalScoreManager = new TotalScoreManager(attrID);
					
				}
				merch.addMerchItemsListener(_totalScoreManager);
			}
		} else {
			// Items documents always get their item collection and rounding algorithm, but
			// discount, bonus-amount and promo managers only when editable; managers kept from an
			// earlier entry are re-attached to the document instead of being created again.
			ItemsDocument doc = (ItemsDocument) _document;
			
			_ordDocItems = doc.getItems();
			_ac = RoundAlgorithms.getAlgorithm(_unitsCache, doc);
			
			if (!isReadOnly()) {
				if (_discounts == null) {
					_discounts = DiscountManager.create(doc);
				}else{
					_discounts.attach(doc);
				}
				
				if (_discountsAmount == null) {
					_discountsAmount = DiscountAmountManager.create(doc);
				} else {
					_discountsAmount.attach(doc);
				}
				// Once this controller is the listener, bonus-amount changes arrive in
				// onBonusAmountChanged.
				if (_discountsAmount != null) {
					_discountsAmount.setListener(this);
				}
				
				if (_promo == null) {
					_promo = PromoProductsManager.create(this, doc);
				} else {
					_promo.setListener(this);
					doc.addItemsListener(_promo);
				}
			}
		}
		
		// New documents restore the filter state last saved for their document type; a
		// just-created document additionally switches the in-document filter off unless the
		// default-filters preference is set.
		if (_document.isNew()) {
			String filterString = getEditingManager().getSessionContext().getDocumentFilterState(_document.getType());
			_filter.loadState(new StringBuilder(filterString));
			
			SharedPreferences preferences = 
				OptimumApplication.app().getSharedPreferences();
			String key = OptimumApplication.app().getString(
				R.string.pref_key_default_filters
			);
			
			if (_document.isJustCreated() && !preferences.getBoolean(key, false)) {
				EnumerableFilter filter = _filter.getInDocumentFilter();
				if (filter != null) { 
					filter.setValue(DocumentPredicate.Values.Off);
				}
			}
		}
		
		// Must run before the steps below, which read the product list that init builds.
		init();
		
		// subscribe to recommended changes
		if (isItemsDocument() && !_lists.getProducts().isEmpty()) {
			RecommendedAmounts recAmounts = getRecommendedAmounts();
			if ( recAmounts != null ) {
				recAmounts.setListener(this);
			}
		}
		
		if (!isReadOnly()) { 
			
			// create other items from storage
			if (_document.getType() == 72) {
				ItemsDocument doc = (ItemsDocument) _document;
				for (ProductTreeItem product : _lists.getProducts()) {
					if (doc.storage().match(product.node())) {
						DocumentItem item = new DocumentItem(product.id());
						
						Unit unit = currentUnitForProduct(product); 
								
						if (unit != null) {
							double amount = doc.storage().amount(product.id());
							
							item.setAmount(amount);
							item.setRecommendedAmount(amount);
							item.setUnitID(unit.id());
							
							doc.getItems().set(item);
						}
					}
				}
			} else 
				
				// create items for monitoring
				
			if (isMerchandising() && _document.isNew() && _document.getMasterDocumentId().isEmpty()) {
				
				Merchandising monitoring = (Merchandising) _document;
				
				// New editable merchandising documents without a master get each field's default
				// value copied onto every product of the full catalog list, not just the products
				// currently shown.
				for (Attribute field : _fields) {
					AttributeValue value = field.attributes().getFirstValue(Attributes.ID.MERCH_FIELD_DEFAULT_VALUE);
					if (value != null) {
						for (ProductTreeItem item : getAllProductsList()) {
							monitoring.getItems().setValue(new ObjAttributeKey(field.id(), item.objectId()), value);
						}
					}
				}
			}
		}		
		
		
		requerySearch();
	}
		
	/**
	 * Builds a list from the catalog root filtered only by _filtersNotUI, so the user's own filter
	 * choices do not narrow it; that field is filled by getProductFilter during init, so this must
	 * run after init.
	 */
	private List<ProductTreeItem> getAllProductsList() {
		
		ProductsTree tree = Products.getProductHierarchy();
		ProductTreeNode root = tree.getRootElement();
		TreePath<ProductTreeNode> path = new TreePath<ProductTreeNode>(root, root);
		ProductList list = new ProductList(_document, root, path, _filtersNotUI, null);
		return list.getProducts();		
	}

	
	/**
	 * Worksheet documents get one attribute column with no attribute, which initItemInfo assigns
	 * per row. Otherwise items documents start with an amount column, then one column per
	 * attribute, then the attributes of each associated merchandising document; attribute columns
	 * with index below the visible count start visible. Example: an items document with 3
	 * attributes and 2 visible editors gives 4 columns, where the attribute at index 1 is visible
	 * and those at 2 and 3 are hidden.
	 */
	private IEditableColumn[] createEditableColumns(List<Attribute> attributes, boolean onlyVisible) {
		
		IEditableColumn[] editors;
		
		if (isWorksheetDocument()) {
			editors = new IEditableColumn[] {
					new AttributeColumn(getDocument(), null, false, false)
			};
		} else {
		
			int count = (isMerchandising()) ?
							attributes.size() : attributes.size() + 1;
			
			Map<DocumentType, List<Attribute>> map = getDocument().type().getAssociations();
			
			List<Merchandising> associated = null;
			
			// map.get must find every associated document's type here, because its size() is
			// called directly.
			if (isItemsDocument() && map.size() > 0) {
				associated = ((ItemsDocument)getDocument()).getAssociatedDocuments();
				for (Merchandising merch : associated) {
					count += map.get(merch.type()).size();
				}
			}
			
			int visibleCount = (onlyVisible) ?
								getVisibleColumnsCount(count) : count;
			
			editors = new IEditableColumn[count];
			
			int index = 0;
			
			if (isItemsDocument()) {
				editors[index++] = new AmountColumn((ItemsDocument) getDocument(), 
						getString(R.string.item_amount), 
									getString(R.string.item_amount), 
									count > 1);
			}
			
			for (Attribute a : attributes) {
				editors[index] = new AttributeColumn(getDocument(), a, true, index < visibleCount);
				index++;
			}
				
			if (associated != null) {	
				for (Merchandising merch : associated) {
					for  (Attribute a: map.get(merch.type())) {
						editors[index] = new AttributeColumn(merch, a, false, index < visibleCount);
						index++;
					}
				}
			}
			
		}
		
		return editors;
	}

	/**
	 * On return from another state, a changed filter is saved to the session first, because init
	 * clears the filter's changed flag.
	 */
	@Override
	protected void reenterState() {
		super.reenterState();
		
		if (_filter.isChanged())
			saveFilters();
		
		init();
		requerySearch();
	}
	
	/**
	 * Undoes what initState attached: the recommended-amounts listener, the discount and bonus
	 * managers, the promo listener and the total score listener.
	 */
	@Override
	protected void destroyState() {
		super.destroyState();
		detachListener();
		
		if (_document instanceof ItemsDocument) {
			ItemsDocument doc = (ItemsDocument) _document;
			
			if (_discounts != null)
				_discounts.detach(doc);
			if (_discountsAmount != null)
				_discountsAmount.detach(doc);
			
			if (_promo != null) {
				_promo.setListener(null);
				doc.removeItemsListener(_promo);
			}
		}
		
		if (isMerchandising() && _totalScoreManager != null) {
			Merchandising merch = (Merchandising) _document;
			merch.removeMerchItemsListener(_totalScoreManager);
		}
	}

	@Override
	protected Class<? extends Activity> activityClass() {
		return DocumentContentActivity.class;
	}
	
	@Override
	public String[] getSearchModes() {
		// Labels are built on first use, in the same order as the three searchable variants in
		// getSearchableItems: name, full name, external id.
		if (SEARCH_MODES == null) {
			SEARCH_MODES = new String[] {
				getString(R.string.search_product_by_name),
				getString(R.string.search_product_by_full_name),
				getString(R.string.search_product_by_ex_id)
			};
		}
		
		return SEARCH_MODES;
	}
	
	/**
	 * Each listed product gets three searchable forms (name, full name, external id), each
	 * displayed as the short name and keyed by node guid; with no list the result is an empty
	 * list.
	 */
	@Override
	public List<ISearchableItem> getSearchableItems() {
		
		List<ISearchableItem> list;
		
		if (_lists != null) {
			List<ProductTreeItem> items = _lists.getProducts();
		
			if (items != null) {
				list = new ArrayList<ISearchableItem>(items.size());
			
				for (ProductTreeItem product : items) {
				
					SearchableInfo.Searchable[] variants =
						new SearchableInfo.Searchable [] {
							new SearchableInfo.Searchable(product.name(), product.name()),
							new SearchableInfo.Searchable(product.fullName(), product.name()),
							new SearchableInfo.Searchable(product.exId(), product.name())
						};
					list.add(new SearchableInfo(variants, product.node().guid()));
				}
			
				return list;
			}
		}
		
		list = new ArrayList<ISearchableItem>();
		
		return list;
	}

	@Override
	public ProductTreeItem getItem(int position) {
		// Positions map to node guids through getItemId, then to products through the index built
		// in initializeProductsList.
		int guid = getItemId(position);		
		return _productsByGUID.get(guid);
	}
	
	@Override
	public ComplexDocument<?> getDocument() {
		return (ComplexDocument<?>)super.getDocument();
	}
	
	public boolean isSortEnabled() {
		return !isWorksheetDocument();
	}
	
	/**
	 * Sorting can be changed by the user only when the document type does not fix a sort criteria
	 * attribute.
	 */
	public boolean isSortEditable() {
		return isSortEnabled() && !_document.type().attributes()
				.contains(Attributes.ID.ATTR_SORT_CRITERIA_ATTRID);
	}
	
	public boolean isShowDataAfterInput() {
		return _document.type().attributes().contains(Attributes.ID.ATTR_SHOW_DATA_AFTER_INPUT);
	}
	
	/**
	 * Amount filtering starts on only for new items documents: when amount limitation is used, or
	 * otherwise for warehouse documents when the agent shows store rests.
	 */
	private DocumentContentFilter createFilter(ProductsTree catalog,
			ComplexDocument<?> document, Van van) {
		
		DocumentContentFilter.Parameters p =
				new DocumentContentFilter.Parameters();
		
		p.itemsFilterParameters = new ItemsFilter.Parameters();
		p.itemsFilterParameters.filterName =
			getString(R.string.catalog_filter_caption);
		p.itemsFilterParameters.rootElementName = 
			getString(R.string.catalog_root_caption);
		p.itemsFilterParameters.catalog = catalog;
		p.itemsFilterParameters.documentTypeFilter = ProductFilters.documentTypeFilter(document);
		
		p.attributesFilter = new AttributesFilter.Parameters();
		p.attributesFilter.attributeFilterCaption = 
			getString(R.string.attribute);
		p.attributesFilter.attributeValueFilterCaption =
			getString(R.string.value);
		p.attributesFilter.defaultValueCaption = getString(R.string.not_set);
		p.attributesFilter.attributes =
				Products.getAttributesForFilter(document.getClient());
		
		p.defaultAmountFiltration = false;
		if (document.isNew() && isItemsDocument()) {
			ItemsDocument doc = (ItemsDocument)document;
			
			p.defaultAmountFiltration = doc.isAmountLimitationUses();
			if (!p.defaultAmountFiltration && doc.isWarehouseUses())
				p.defaultAmountFiltration = Persons.getAgentAttributeBoolean(Attributes.ID.OFID_SHOWSTORE);
		}
		
		return new DocumentContentFilter(document, van, p);
	}
	
	// navigation

	public void gotoSortControl() {
		// The comparator's changed flag is cleared before handing it to the sort screen, so init
		// after returning rebuilds the list only if that screen changed it.
		synchronizeInterstateData();

		DataContainer data = new DataContainer();
		_comparator.setUnchanged();
		data.put("Comparator", _comparator);

		gotoStateKeepAlive(SortControlDataController.class, data);
	}
	
	public void gotoItemInfo(ObjId objId) {
		synchronizeInterstateData();

		DataContainer data = new DataContainer();
		data.put(Integer.class, objId.getId());
		// Passes the product's storage rest, which is -1 when the document has no storage.
		data.put(Double.class, getProductAmount(objId.getId()));
		Person client = _document.getClient();
		if (client != null) {
			data.put("client_id", client.id());
		}
		
		gotoStateKeepAlive(ItemInfoDataController.class, data);
	}

	public void gotoFilter() {
		synchronizeInterstateData();

		DataContainer data = new DataContainer();
		// Same pattern as sorting: a cleared flag lets init detect whether the filter screen
		// changed anything.
		_filter.setUnchanged();
		data.put("filter", _filter);
		data.put("catalog_builder", this);

		gotoStateKeepAlive(FilterDataController.class, data);
	}
	
	public void gotoCatalog() {
		// Nothing happens when the combined filter holds no ItemsFilter.
		ItemsFilter itemsFilter = getItemFilter();

		if (itemsFilter != null) {
			synchronizeInterstateData();
	
			DataContainer data = new DataContainer();
			data.put(ItemsFilter.class, itemsFilter);
			data.put("catalog_builder", this);
	
			gotoStateKeepAlive(CatalogDataController.class, data);
		}
	}
	
	private ItemsFilter getItemFilter() {
		ItemsFilter itemsFilter = null;

		for (IFilter f : _filter.getFilters()) {
			if (f instanceof ItemsFilter) {
				itemsFilter = (ItemsFilter)f;
				break;
			}
		}
		
		return itemsFilter;
	}

	
	@Override
	public void updateItemFilter(ItemsFilter filter,
			IProductsList list) {
		
		CatalogDataController.updateFilter(filter, list,
				getProductsTree(), getSearchQuery(), getSearchMode());
	}
	
	public ProductTreeNode getNodeInitial(ProductTreeNode selected,
			IProductsList list) {
		
		// With an empty search query the selected node is kept; otherwise the catalog controller
		// chooses the start node for the current list.
		String query = getSearchQuery();
		
		return (query == null || query.length() <= 0) ?
				selected :
				CatalogDataController.getNodeInitial(selected.guid(), list,
						getProductsTree());
	}
	
	public String getItemsDocumentStatus() {
		String infoString = "";
		
		// Only items documents get a status line, formatted from the type's document format
		// attribute; other documents get an empty string.
		if (isItemsDocument()){
			String format = DocumentTypes.getAttributeString(_document.type(), Attributes.ID.OFID_INFO_FORMAT_DOC);
			infoString = getInfoString(format, getDocumentInfoStorage(null, null));
		}
		
		return infoString;
	}
	
	
	private String getMerchFormat() {
		return DocumentTypes.getAttributeString(_document.type(), Attributes.ID.OFID_INFO_FORMAT_MERCH);
	}
	
	public String getMerchDocumentStatus() {
		String format = getMerchFormat();
		String s;
		// A missing or empty format yields an empty status instead of formatting.
		if (format != null && format.length() > 0){
			InfoStringFormatter formatter = new InfoStringFormatter(format);
			IStorage storage = getDocumentInfoStorage(null, null);
			s = formatter.makeInfoString(storage);
		} else {
			s = "";
		}
		
		return s;
	}
	
	public boolean canAppendPriceMenuItem() {
		// The price menu is offered only when a price manager exists and its current price list
		// has the summary flag.
		return (_prManager == null) ? false :
				_prManager.getCurrentPriceList().isSummaryFlag();
	}
	
	private boolean canEditMerchField(Attribute attribute, ProductTreeItem item) {
	
		// Two gates: per-object field access must allow the field, and then the director, when
		// present, decides.
		if (!_merchFieldsAccess.canEditMerchField(item.objectId(), attribute.id())) {
			return false;
		}
		
		if (_mfad == null) {
			return true;
		}
	
		return _mfad.canEditMerchField(attribute, item);
	}

	private Attribute getAttributeFor(ProductTreeItem item) {
		
		// The access rules assign one attribute per worksheet object; -1 means none and yields
		// null, which initItemInfo shows as an empty, read-only row.
		int id = _merchFieldsAccess.getAttrIdForObject(item.objectId());
		return (id == -1) ? null : CollectionUtil.find(_fields, id);
	}

	/**
	 * Reads and clears the changed flags of storage, prices, sale-action limits, filter,
	 * comparator and attributes manager. If none was set, only the extended-input flag is
	 * recomputed; otherwise the product list is rebuilt, visible fields recomputed, and the
	 * columns and row model recreated only when the visible fields differ from before.
	 */
	private void init() {
		
		boolean update = false;
		
		if (isItemsDocument()) {
			
			ItemsDocument itemsDocument = (ItemsDocument) _document;
			Storage storage = itemsDocument.storage();
			
			// A missing storage, or one whose id differs from the remembered _storageId, is
			// reloaded; read-only documents keep their storage object, but the list is still
			// rebuilt.
			if (storage == null || _storageId != storage.id()) {
				storage = Products.getStorage(itemsDocument);
			
				if (!isReadOnly()) {
					itemsDocument.setStorage(storage);
				}
				
				_storageId = storage.id();
				update = true;
			}
			
			if (itemsDocument.isPricing() && _prManager.isChanged()) {
				_prManager.setUnchanged();
				update = true;
			}
			
			SaleAction action = SaleAction.cast(_document);
			
			if (action != null && action.amounts().isChanged()) {
				action.amounts().setUnchanged();
				update = true;
			}
		}
		
		if (_filter.isChanged()) {
			_filter.setUnchanged();
			update = true;
		}
		
		if (_comparator.isChanged()) {
			_comparator.setUnchanged();
			update = true;
		}
		
		if (_attributesManager.isChanged()) {
			_attributesManager.setUnchanged();
			
			long at = System.currentTimeMillis();
			_assortmentChecker = ProductFilters.assortimentFilter(_document,
					_attributesManager.getAttributes());
			Logger.info(getClass().getSimpleName(),
					"Assortiment list generation time %d ms",
					System.currentTimeMillis() - at);
			
			update = true;
		}
		
		if (!update) {
			updateExtendedInput();
		} else {
			
			initializeProductsList();
	
			List<Attribute> previous = _visibleFields;
		
			// On the default filter path every field is visible; otherwise only fields the listed
			// products can use.
			_visibleFields = (_filter.isDefaultPath()) ?
				_fields : _merchFieldsAccess.getVisibleAttributes(_fields, _lists.getProducts());
		
			// Columns survive when the visible fields are unchanged, so a window chosen in
			// handleColumnButtonClick is kept across list rebuilds.
			if (!_visibleFields.equals(previous)) {
				_editors = createEditableColumns(_visibleFields, true);
				
				updateExtendedInput();
				
				_info = createProductItemInfoInstance(_editors);
				// With history loaded, the column descriptors are kept for getItemInfoColumns.
				if (_history != null) {
					_itemInfoColumns = new IColumn[_info.values.length];
					for (int i = 0; i < _itemInfoColumns.length; i++) {
						_itemInfoColumns [i] = _info.values[i].column();
					}
				}
			}
		
			long rt = System.currentTimeMillis();
			// Required products are computed only for editable documents; read-only documents get
			// an empty list.
			if (!_document.isReadOnly()) {
				_requiredProducts = Products.getRequiredProducts(
						getProductsTree(), _document, _assortmentChecker);
			} else {
				_requiredProducts = new ArrayList<ProductTreeItem>();
			}
		
			Logger.info(getClass().getSimpleName(),
						"Required list generation time %d ms",
						System.currentTimeMillis() - rt);
		}
	}
	
	private void updateExtendedInput() {
		// Applies only when editors exist, the type's merch interface attribute is 2 and the
		// document is not a worksheet; then extended input is used when more columns exist than
		// fit, for example 5 columns with 3 visible.
		if (_editors != null && 
				DocumentTypes.getAttributeValueInteger(
						_document.type(), Attributes.ID.ATTR_MERCH_INTERFACE) == 2 &&
				!isWorksheetDocument()) {
			
			_useExtendedInput = (getVisibleColumnsCount(_editors.length) < _editors.length);
		}
	}
	
	@Override
	public IProductsList createProductList() {
		return _editor.create();
	}

	/**
	 * Rebuilds _lists through the active editor and the guid-to-product index that getItem relies
	 * on; it has to run again whenever the editor or the filters change.
	 */
	private void initializeProductsList() {
	
		_lists = createProductList();
	
		long st = System.currentTimeMillis();
		_productsByGUID = new SparseArray<ProductTreeItem>(_lists.getProducts().size());
		
		for (ProductTreeItem product : _lists.getProducts()) {
			_productsByGUID.put(product.node().guid(), product);
		}
		
		Logger.info(getClass().getSimpleName(),
				"Search list generation time %d ms",
				System.currentTimeMillis() - st);
	}
	
		
	// RecommendedAmounts.CalculationListener methods
	
	@Override
	public AllocationConstraints onQueryConstraints() {
		// Allocation of recommended amounts is bounded by the catalog, the current storage and the
		// price manager.
		return new AllocationConstraints(getProductsTree(), getStorage(), _prManager);
	}

	/**
	 * For recommended-type documents, a full recalculation (null id) empties the items and writes
	 * every amount, while a single id updates only that node's products. A restored document skips
	 * one round so its saved amounts are kept, and the restored flag is cleared either way. Other
	 * documents only notify the listener about the affected products.
	 */
	@Override
	public void onCalculate(ObjId recalculated) {
		
		Collection<ProductTreeItem> recommended = null;
		ItemsDocument doc = (ItemsDocument) _document;
		
		if (doc.isRecommended()) {
			if (!doc.isRestored()) {
				if (recalculated == null) {
					_ordDocItems.clear();
					assignRecommendedAmounts(getRecommendedAmountsIterator(null));
				} else {
					recommended = getRecommendedItems(recalculated);
					if (recommended != null)
						assignRecommendedAmounts(getRecommendedAmountsIterator(recommended));
				}
			}
			doc.setRestored(false);
		} else {
			if (recalculated != null)
				recommended = getRecommendedItems(recalculated);
		}
				
		if (recommended != null && _ral != null) {
			_ral.onRecommendedAmountsChange(recommended);
		}
	}
	
	/**
	 * A node outside the non-UI filters yields null. A dictionary-1 node returns just itself; any
	 * other node returns its children that pass the filters, or null when none pass or it has no
	 * children.
	 */
	private Collection<ProductTreeItem> getRecommendedItems(ObjId id) {
		
		ProductTreeNode node = getProductsTree().find(id);
		if (node == null || !_filtersNotUI.match(node))
			return null;
		
		if (node.getData().dictId() == 1)
			return Arrays.asList(node.getData());
		
		Collection<ProductTreeItem> recommended = null;
		Set<ProductTreeItem> set = null;
		
		int childs = node.getNumberOfChildren();
		
		if (childs > 0) {
			for (INode<ProductTreeItem> child : node.getChildren()) {
				ProductTreeNode n = (ProductTreeNode) child;
				if (_filtersNotUI.match(n) ) {
					if (recommended == null) {
						recommended = set = new HashSet<ProductTreeItem>(childs);  
					}
					set.add(n.getData());
				}
			}
		}

		return recommended;
	}
	
	/**
	 * A null collection means the whole result set, narrowed by the focus-mark predicate when
	 * FocusMarkPredicate returns one; a given collection restricts iteration to those products.
	 */
	private Iterator<Map.Entry<ObjId, Double>> getRecommendedAmountsIterator(Collection<ProductTreeItem> recommended) {
		Iterator<Map.Entry<ObjId, Double>> iterator;
		
		RecommendedAmounts amounts = getRecommendedAmounts();
		
		if (recommended == null) {
			IPredicate<Map.Entry<ObjId, Double>> p = FocusMarkPredicate
					.create(getProductsTree());
			
			iterator = (p == null) ? amounts.iterator()
							: new PredicativeIterator<Map.Entry<ObjId, Double>>(
									amounts.iterator(), p);			
		} else {
			iterator = new RecommendedAmountNodeIterator(amounts, recommended);
		}
		
		return iterator;
	}
	
	private void detachListener() {
		RecommendedAmounts recAmounts = getRecommendedAmounts();
		if (recAmounts != null)
			recAmounts.setListener(null);
	}
	
	// access to document items
	
	private DocumentItem createDocItem(ProductTreeItem pti) {
		
		// A null product gives a null item without calling the editor.
		return (pti == null) ?
					null : _editor.create(pti);
	}
	
	public Storage getStorage() {
		
		Storage storage = null;
		if (_document instanceof ItemsDocument) {
			ItemsDocument doc = (ItemsDocument) _document;
			storage = doc.storage();
		}
		
		return storage;
	}
	
	private double getProductAmount(int id){
		Storage storage = getStorage();
		// -1 tells callers that the document has no storage.
		return (storage != null) ? storage.amount(id) : -1;
	}
	
	public String getProductShortName(int id) {
		return Products.getProduct(id).getShortName();
	}

	/**
	 * Logs an idle gap only when the option is positive and the whole minutes since the last input
	 * exceed it; the clock restarts on every call. Example: option 5 and a gap of 7m30s gives 7
	 * minutes, which is logged; 5m59s gives 5, which is not.
	 */
	public void checkMerDelay() {
		if (_logMerDelay > 0) {
			long span = System.currentTimeMillis() - _lastInputTime;
			_lastInputTime = System.currentTimeMillis();
			long spanInMinutes = span / 60000;
			if (spanInMinutes > _logMerDelay) {
				ActionLog.logMerDelay((int)spanInMinutes);
			}
		}
	}
	
	/**
	 * Stores a checked value as true and removes the value when unchecked; worksheet rows first
	 * rebuild the row so the shared column holds this object's attribute. The director may then
	 * name another attribute to clear for this product. Returns true only when a director exists,
	 * there is more than one column, and one column has the director's id.
	 */
	public boolean setValue(ProductTreeItem item, IEditableColumn column,
			boolean isChecked) {
		
		if (isWorksheetDocument()){
			getProductItemInfo(item);
		}
		
		AttributeColumn ac = (AttributeColumn) column;
		ObjAttributeKey oak =
			new ObjAttributeKey(ac.attribute().id(), item.objectId());
		
		
		if (isChecked) {
			ac.items().setValue(oak, new AttributeValue(isChecked));
			checkMerDelay();
			
		} else {
			ac.items().remove(oak);
		}
		
		if (_mfad != null) {
			Attribute remove = _mfad.getAttributeToRemove(item);
			if (remove != null) {
				ac.items().remove(new ObjAttributeKey(remove.id(), item.objectId()));
			}
		}
		
		fireDataChanged();
		
		if (_mfad != null && _editors.length > 1) {
			for (IEditableColumn c : _editors) {
				if (c.id() == _mfad.getDirectorId()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean docItemExistsAndNotEmpty(ProductTreeItem item) {
		return _ordDocItems.contains(item.id()) && _ordDocItems.getById(item.id()).getAmount() > 0;
	}
	
	/**
	 * Attribute columns parse the text by attribute type: 0 as text, 2 as integer, 8 as double;
	 * merchandising values are multiplied by the row unit's rate. Empty input with no stored
	 * value, or a parsed value equal to the stored one, returns false. The amount column passes
	 * the number to the editor instead. Data listeners are notified only when true is returned.
	 */
	public boolean setValue(ProductTreeItem item, IEditableColumn column, String newRawText) {
		
		if (column instanceof AttributeColumn) {
			
			if (isWorksheetDocument()){
				getProductItemInfo(item);
			}
			
			final AttributeColumn ac = (AttributeColumn) column;
			
			ObjAttributeKey oak =
				new ObjAttributeKey(ac.attribute().id(), item.objectId());
			
			AttributeValue docItem = ac.items().getValue(oak);
			if (docItem == null && newRawText.equals("")) {
				return false;
			}
				
			AttributeValue av = new AttributeValue();
			
			switch (ac.attribute().getType()) {
				case 0:
					av.setText(newRawText);
					break;

				case 2:
					if (isMerchandising()) {
						Unit unit = currentUnitForMerchItem(item);
						double coef = ( unit != null) ? unit.rate() : 1;
						// Scales then floors: with rate 0.5 an input of 3 is stored as 1, and with
						// no unit the rate is 1.
						av.setInteger((int)Math.floor(Convert.toInteger(newRawText)*coef));
					} else {
						av.setInteger(Convert.toInteger(newRawText));
					}
					break;

				case 8:
					if (isMerchandising()) {
						Unit unit = currentUnitForMerchItem(item);
						double coef = (unit != null) ? unit.rate() : 1;
						// Empty input stores a null text value, which the branch below turns into
						// removal when a value existed.
						if(newRawText == null || newRawText.length() == 0)
							av.setText(null);								
						else 
							av.setDouble((double)(Convert.toDouble(newRawText)*coef));

					} else {
						av.setDouble(Convert.toDouble(newRawText));
					}
					break;
			}
			
			// An unchanged value returns without notifying listeners.
			if (av.equals(docItem)) {
				return false;
			}
					
			// Clearing the text of an existing value removes it instead of storing an empty value.
			if (docItem != null && newRawText.length() == 0) {
				ac.items().remove(oak);
			} else {
				
				ac.items().setValue(oak, av);
				checkMerDelay();
			}
		} else {
			DocumentItem docItem = _editor.get(item);
			// The || binds loosest, so setInputtedAmount runs only when the first part is false; a
			// zero for a product without an item returns false without creating one.
			if (docItem == null && Convert.toDouble(newRawText) == 0
					|| !_editor.setInputtedAmount(item, Convert.toDouble(newRawText))) {
				return false;
			}
		}

		fireDataChanged();
		
		return true;

	}
	
	/**
	 * Adds one base unit to the existing item's amount; the product must already have an item,
	 * since the editor's result is used unchecked.
	 */
	public void incement(ProductTreeItem item) {
		DocumentItem itemDocument = _editor.get(item);
		double newAmount = itemDocument.getAmount() + 1;
		
		itemDocument.setAmount(newAmount);
		fireDataChanged();
	}

	public boolean isShipmentComplete() {

		Shipment shipment = Shipment.cast(getDocument());

		// A fully shipped shipment is marked as such and the call returns true.
		if (shipment != null && shipment.isFullyShipped()) {
			shipment.setFullyShipped();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Merges icons from the visualization and action providers, dropping duplicates; the result
	 * follows HashSet iteration order rather than provider order.
	 */
	private int[] getIcons(ProductTreeItem item) {
		Set<Integer> iconsSet = new HashSet<Integer>();
		int[] iconsRaw = visualization().iconsFor(item);
		if (iconsRaw != null) {
			for (int icon : iconsRaw) {
				iconsSet.add(icon);
			}			
		}
		
		ActionAttributesProvider provider = getActionsProvider();
		if (provider != null) {
			iconsRaw = provider.iconsFor(item);
			if (iconsRaw != null) {
				for (int icon : iconsRaw) {
					iconsSet.add(icon);
				}			
			}
		}
		
		int[] icons = new int[iconsSet.size()];
		
		int index = 0;
		for (Iterator<Integer> it = iconsSet.iterator(); it.hasNext();) {
			icons[index++] = it.next();			
		}
					
		return icons;
	}
	
	public ProductItemInfo getProductItemInfo(int position) {
		return getProductItemInfo(getItem(position));
	}
	
	public ProductItemInfo getProductItemInfo(ProductTreeItem item) {
		return initItemInfo(_info, item);
	}
	
	/**
	 * Resets the shared row model, then fills it. For items documents, stored amounts are in base
	 * units and are divided by the unit rate, while prices are multiplied: rate 6, amount 30 and
	 * cost 10 show as 5 at 60. Each field then gets its value and editability, plus validation
	 * errors, history and unit conversion for merchandising fields.
	 */
	ProductItemInfo initItemInfo( ProductItemInfo info, ProductTreeItem item) {

		info.item = item;
		info.amountSign = "";
		info.price = 0;
		info.sum = 0;
		info.reservedAmount = 0;
		info.recommendedAmount = 0;
		info.limitAmount = 0;
		info.posmAmount = 0;
		info.itemComment = null;
		
		if (isPosmDocument()) {
			PosmDocument posmDoc= (PosmDocument)getDocument();
			info.posmAmount = posmDoc.getInventoryAmount(item.dictId(), item.id());
		}
		
		ComplexDocument <?>  document = getDocument();
		
		// Item comments are read only for merchandising documents or document type 0.
		if (item != null && (document.isMerchandising() || document.getType() == 0))
			info.itemComment = getDocument().getItemComment(item.dictId(), item.id());
			
		
		info.color = visualization().colorFor(item);
		info.bold = visualization().boldStyleFor(item);
		info.italic = visualization().italicStyleFor(item);
		 
		info.icons = getIcons(item);
		
		Unit unit;
		if (isMerchandising()) {
			unit = currentUnitForMerchItem(item);
		} else {
			unit = currentUnitForProduct(item);
		}
		info._unit = unit;

		Double amount = null;
		if (isItemsDocument()) {
			
			DocumentItem docItem = _editor.get(item);
			// Without an item or a unit the amount stays null, so the amount field shows empty.
			if (docItem != null && unit != null) {
				
				amount = _editor.getAmount(item);
				
				info.sum = docItem.getSumRoubles();
				info.reservedAmount = docItem.getReservedAmount() / unit.rate();
				info.recommendedAmount = docItem.getRecommendedAmount();
				
				amount /= unit.rate();
			}
			
			RecommendedAmounts recommendedAmounts = getRecommendedAmounts();
			// A value from the recommended calculation overrides the item's stored recommended
			// amount when those values are shown.
			if (showRecommendedAmounts() && recommendedAmounts != null) {
				
				Double value = recommendedAmounts.valueFor(item.objectId());
				if (value != null) {
					info.recommendedAmount = value;
				}
			}
			
			double price = 
				(docItem == null) ? _editor.getProductPrice(item) : docItem.getCostRoubles();
			// The editor's store amount already subtracts what other session documents take (see
			// ProductEditor.getStoreAmount).
			double restStore = _editor.getStoreAmount(item);
			double restVan = (_van == null) ? 0 : _van.amount(item.id()); 
			
			SaleAction action = SaleAction.cast(getDocument());
			if (action != null)
				info.limitAmount = action.amounts().amount(item.id());
			
			if (unit != null) {
				
				info.amountStr = formatItemAmountString(restStore / unit.rate(), restVan / unit.rate());
				info.recommendedAmount /= unit.rate();
				info.amountSign = unit.signature();
				info.price = price * unit.rate();
			} else {
				
				info.amountStr = formatItemAmountString(restStore , restVan);
				info.price = price;
			}
			
			Shipment shipment = Shipment.cast(getDocument());
			// For shipments, the master invoice's amount for this product is shown next to the
			// shipped amount; 0 when there is no invoice or matching item.
			if (shipment != null){
				info.masterAmount = 0;
				Invoice invoice = shipment.master();
				if (invoice != null){
					// Looked up by product id when docItem is null, i.e. the product is not yet in
					// the shipment.
					DocumentItem di = invoice.getItems().getById(
							docItem != null ? docItem.getItemId() : item.id());
					if (di != null) {
						info.masterAmount = di.getAmount();						
					}
				}
			}
			
		}
		
		for (int i = 0; i < info.values.length; ++i ) {
			IField f = info.values[i];
			
			if (f.column().type() == IColumn.Type.Amount) {
				
				AmountColumn.Field field = (AmountColumn.Field)f;
				
				field.value = amount;
				field.editable = false;
				field.decimal = canInputFloatAmount(item);
				
				// Amounts are editable only in editable documents, with a resolved unit, and where
				// the promo manager allows editing the product.
				if (!isReadOnly()) {
					field.editable = (unit != null);
					if (_promo != null) {
						field.editable = field.editable && _promo.isEditable(item.id());
					}
				}
			}
			
			else {
				AttributeColumn.Field field = (AttributeColumn.Field)f;
				AttributeColumn column = field.column();
				
				// The single worksheet column gets this row's attribute, which is why setValue and
				// the cache methods rebuild the row first.
				if (isWorksheetDocument()) {
					column.attribute = getAttributeFor(item);
				}

				Attribute attribute = column.attribute();
				// This early return leaves later fields as they were; worksheets have exactly one
				// column, so nothing is skipped there.
				if (attribute == null) {
					field.value = null;
					field.editable = false;
					field.error = null;

					return info;
				}
				
				field.value =
					column.items().getValue(
						new ObjAttributeKey(attribute.id(), item.objectId()));

				// Read-only documents allow no edits; columns of this document are editable;
				// columns of an associated document need edit rights on it and a product belonging
				// to its type.
				if (isReadOnly()) {
					field.editable = false;
				} else if (column.document() == getDocument()) {
					field.editable = true;
				} else {
					field.editable =
						getEditingManager().canEditDocument(column.document())
						&& item.node().isItemOf(column.document().type().id());
				}
				
				field.error = (field.editable && _valuesValidator != null) ?
								_valuesValidator.validate(attribute, item, field.value) : null;
				

				// populating & converting merch data
				if (isMerchandising() && !isWorksheetDocument()) {
					
					if (_history != null) {
						if (info.history == null) {
							info.history = new AttributeValue[info.values.length]; 
						}
						ObjAttributeKey key = new ObjAttributeKey(attribute.id(), item.objectId());
						info.history[i] = _history.getItems().getValue(key); 
						
					}
					
					if (column.type().isNumeric() && _ls != null) {
						Double value = _ls.getValue(attribute, item);
                        field.hint = (value == null) ? null : ToString.amount(value);
					}
				
					// Merchandising values are stored in base units and converted to the row unit
					// for display: an integer is divided and floored, so 25 at rate 12 shows as 2,
					// while Money values are multiplied by the rate.
					if (field.value != null && unit != null) {
						switch (column.type()) {
						case Integer :
							field.value = new AttributeValue((int)Math.floor((double)field.value.getInteger()/unit.rate()));
							break;

						case Double :
							field.value = new AttributeValue(field.value.getDouble()/unit.rate());
							break;
							
						case Money:
							if (field.column().attribute()
									.getType() == 2) {
								field.value = new AttributeValue(
										ToString.moneyForEditing((int) Math
												.floor((double) field.value
														.getInteger()
														* unit.rate())));
								Logger.warn(TAG, "Unknown column type %s",
										column.type());
							} else {
								field.value = new AttributeValue(
										ToString.moneyForEditing(field.value
												.getDouble() * unit.rate()));
								Logger.warn(TAG, "Unknown column type %s",
										column.type());
							}
						break;
						
						default:
							Logger.warn(TAG, "Unknown column type %s", column.type());
						}
						
					}
					
					// Field access rules can only narrow editability, never grant it.
					if (field.editable) {
						field.editable = canEditMerchField(attribute, item);
					}
				}
			}		
		}
	
		return info;		
	}

	/**
	 * While the units cache reports changes, the document item is ignored so the cache's unit
	 * choice wins.
	 */
	private Unit currentUnitForProduct(ProductTreeItem pti) {
		DocumentItem item =
			(_unitsCache.isChanged()) ? null : _editor.get(pti);
		return _unitsCache.getUnitFor(pti, item);
	}
	
	private Unit currentUnitForMerchItem(ProductTreeItem pti) {
		return _unitsCache.getUnitFor(pti, null);
	}
	
	/**
	 * One line per past sale: formatted date, amount divided by the current unit rate, and unit
	 * signature, joined with newlines; last sales are loaded on first use.
	 */
	private String productLastSales(ProductTreeItem pti) {
		
		StringBuilder sb = new StringBuilder();
		
		if (_lastSales == null) {
			_lastSales = Products.getLastSales(_document);
		}
		
		if (_lastSales != null) {
			List<ProductLastSales.Sale> sales = _lastSales.salesFor(pti.id());
			if (sales != null) {
			
				Unit u = currentUnitForProduct(pti);
			
				int count = sales.size();
			
				for (ProductLastSales.Sale sale : sales) {
					sb.append(getResources().getString(R.string.sale_format, ToString.date(sale.first)));
					sb.append(" ");
					sb.append(ToString.amount(u != null ? 
						sale.second.doubleValue() / u.rate() : sale.second.doubleValue()));
					sb.append(" ");
					sb.append(u != null ? u.signature() : "");
					if (--count > 0)
						sb.append("\n");
				}
			}
		}
		
		return sb.toString();
	}
	
	public int getPositionToGotoByString(String gotoString, int category) {
		// Returns the first position whose product matches the lower-cased text in the given
		// search category, or -1.
		String stringToFind = gotoString.toLowerCase(Locale.getDefault());

		MatchFinder matcher = new MatchFinder(stringToFind, category);
		
		int count = getItemCount();

		for (int i = 0; i < count; i++) {
			ProductTreeItem item = getItem(i);

			if (matcher.match(item)) {
				return i;
			}
		}
		
		return -1;
	}
	
	public void setSelectedItem(ProductTreeItem item) {
		_selectedItem = item;
	}
	
	public ProductTreeItem getSelectedItem() {
		return _selectedItem;
	}

	
	public ItemPriceListChooserContext createItemPriceListChooserContext(ProductTreeItem pti) {
		return new ItemPriceListChooserContext(pti);
	}
	
	public UnitLevelChooserContext createUnitLevelChooserContext(ProductTreeItem pti) {
		return new UnitLevelChooserContext(pti);
	}

	public DateChooserContext createDateChooserContext(ProductTreeItem item, IField field) {
		AttributeColumn column = (AttributeColumn) field.column();
		return new DateChooserContext(item, column);
	}
	
	public IChooserContext<AttributeValue> createAttributeValueChooser(ProductTreeItem item, IField field) {
		return new EnumerableAttributeEditor(item, (AttributeColumn) field.column());
	}

	public UnitChooserDialogContext createUnitChooserDialogContext(ProductTreeItem pti) {
		return new UnitChooserDialogContext(pti);
	}
	
	// ProductGraphicalAttributesProvider.PredicateProvider methods
	
	@Override
	public IProductFilter predicateByType(int type) {
		// Maps visualization predicate codes to product filters; unknown codes, or codes whose
		// condition fails (such as a non-items document for code 4), give null.
		IProductFilter filter = null;
		
		ComplexDocument<?> doc = getDocument();
		
		switch (type) {
		
		case 0:
			filter = _promo;
			break;
			
		case 2:
			RecommendedAmounts amounts = getRecommendedAmounts();
			filter = (amounts == null) ? null :
				Products.recommendedAmountsPredicate(amounts);
			break;
			
		case 3:
			if (isItemsDocument() && Persons.getAgentAttributeBoolean(Attributes.ID.OFID_CHECKWAREAMOUNT))
				filter = Products.amountsExeededPredicate((ItemsDocument)getDocument());
			break;
			
		case 4:
			if (isItemsDocument()) {
				filter = new IProductFilter() {
					
					@Override
					public boolean match(ProductTreeNode object) {
						return _editor.documentFilter().match(object);
					}
				};
			}
			break;
			
		case 5:
			filter = _filter.focus();
			break;
			
		case 6:
			filter = _filter.mml();
			break;
		
		case 7:
			Shipment shipment = Shipment.cast(getDocument());
			if (shipment != null)
				filter = shipment.getShippedItemsFilter();
			break;
		
		case 249:
			if (doc instanceof ItemsDocument)
				filter = Products.recommendedAmountsDivergencePredicate((ItemsDocument)getDocument());
			break;
			
		case 1:
			if (doc instanceof Order && ((Order)doc).isTrimmingDocument())
				filter = Products.itemTrimmedPredicate((Order) doc);
			break;
			
		case 248:
			if (doc instanceof Order && ((Order)doc).isTrimmingDocument())
				filter = Products.itemTrimmedNotInStorePredicate((Order) doc);
			break;
		}
		
		return filter;
	}
	
	private final IGraphicalAttributesProvider<ProductTreeItem> visualization() {
		// Built on first use; gotoPresentation and isIconsPresent read the field directly, so they
		// see null until some row has been built.
		if (_visualization == null) {
			_visualization = new ProductGraphicalAttributesProvider(this, 
					_document.getClient());
			
		}
		return _visualization;
	}
	
	ActionAttributesProvider getActionsProvider() {
		// Only type 0 documents get an actions provider; it is rebuilt when its type does not
		// match the editor mode, Parts for the parts editor and Items for the product editor.
		if (_document.getType() == 0) {
			if (_editor instanceof ProductPartEditor &&
					(_actions == null || _actions.getType() != ActionAttributesProvider.Type.Parts)) {
				_actions = new ActionAttributesProvider(ActionAttributesProvider.Type.Parts, _document.getClient());
			} else if (_editor instanceof ProductEditor &&
					(_actions == null || _actions.getType() != ActionAttributesProvider.Type.Items)) {
				_actions = new ActionAttributesProvider(ActionAttributesProvider.Type.Items, _document.getClient());
			}
		}		
		
		return _actions;
	}
	
	public boolean hasActions(ProductTreeItem item) {
		// Reads _actions without building it and answers only for type 1 items.
		return _actions == null ? false : item.type() == 1 ?
				_actions.hasActions(item) : false;
	}
	
	public void gotoActionEdit(ProductTreeItem item) {
		synchronizeInterstateData();

		DataContainer data = new DataContainer();
		ActionAttributesProvider provider = getActionsProvider();
		int itemId = item.id();
		
		// Part ids come from the actions provider for this product.
		Set<Integer> ids = provider.getParts(itemId).keySet();
		
		IDocumentItemsEditor partsEditor;
		
		Map <ProductTreeItem , IDocumentItemsEditor> itemsEditors = new HashMap<ProductTreeItem , IDocumentItemsEditor>();
		
		// The product maps to a whole-product editor and its action parts to a parts editor;
		// whichever mode is active is reused and the other comes from toggle.
		if (_editor instanceof ProductEditor) {
			partsEditor = _editor.toggle();
			itemsEditors.put(item, _editor);
		} else {
			partsEditor = _editor;
			itemsEditors.put(item, _editor.toggle());
		}
		
		ProductTreeNode node = getProductsTree().find(item.objectId());
		for (int id : ids) {
			List<INode<ProductTreeItem>> list = node.getChildren();
			for (INode<ProductTreeItem> part : list) {
				if (part.getData().id() == id) {
					itemsEditors.put(part.getData(), partsEditor);
					break;
				}
			}
		}
		
		
		data.put("key_items_list", itemsEditors);
		data.put("key_unit_chooser_dialog", createUnitChooserDialogContext(item));
		data.put("key_document_content_controller", this);
		gotoStateKeepAlive(ActionsContentDataController.class, data);
	}
	public void gotoPresentation() {
		synchronizeInterstateData();

		DataContainer data = new DataContainer();
		// The first key is spelled as it stands, and the receiving controller has to look it up
		// under the same spelling.
		data.put("ket_document_data_controller", this);
		data.put("key_graphical_provider", _visualization);
		gotoStateKeepAlive(DocumentPresentationDataController.class, data);
	}
	
	IDocumentItemsEditor createDocumentItemsEditor() {
		IDocumentItemsEditor editor = new ProductEditor();
		if (isPartialInput())
			editor.toggle();
		setPartialInput(editor.isPartial());
		return editor;
	}
	
	// other
	
	public boolean isIconsPresent() {
		return ((ProductGraphicalAttributesProvider) _visualization).isIconsPresent();
	}
	
	
	@Override
	public void onBonusAmountChanged(SparseArray<Double> discounts) {
		
		DocumentItemsCollection items = ((ItemsDocument) _document).getItems();
		
		StringBuffer toastText = new StringBuffer();
		
		// Every item's bonus is set from the map, or to 0 when it has no entry; items left with
		// zero amount are removed. Each handled id is deleted from the map, so what remains
		// afterwards are products not yet in the document.
		for (DocumentItem item : items) {
			Double bonus = (discounts == null) ? null : 
				discounts.get(item.getItemId()); 
			
			if (item.setDiscountAmount(bonus == null ? 0 : bonus.doubleValue())) {
				addLineToToastText(toastText, item);
			}
			if (item.getAmount() == 0) {
				_ordDocItems.remove(item.getItemId());
			}

			if (discounts != null) {
				discounts.remove(item.getItemId());
			}
		}
		
		if (discounts != null && discounts.size() > 0) {
			
			SparseArrayIterator<Double> iterator = new SparseArrayIterator<Double>(discounts);
			
			while (iterator.hasNext()) {
				Map.Entry<Integer, Double> bonus = iterator.next();
				
				// Remaining ids are looked up as dictionary-1 objects, get new items and then
				// their bonus.
				ProductTreeNode node = getProductsTree().find(new ObjId(1, bonus.getKey()));
				DocumentItem item = createDocItem(node.getData());
				_ordDocItems.set(item);
				
				if (item.setDiscountAmount(bonus.getValue())) {
					addLineToToastText(toastText, item);
				}
			}
		}
				
		// All changed bonuses are reported together in one long toast.
		if (toastText.length() > 0) {
			
			Toaster.showLongToast(getActivity(), getString(R.string.bonus_amount_title) + toastText);
		}
	}
	
	private void addLineToToastText(StringBuffer toastText, DocumentItem item) {
		toastText.append(getString(R.string.bonus_amount_row, item.product().name(),
				item.getBonusAmount()));
	}
	
	/**
	 * True when at least one item allows a discount range with min below max and a non-zero max.
	 */
	public boolean showDiscountMenuItem() {
		
		if (_discounts == null) {
			return false;
		}
		
		for (DocumentItem item : _ordDocItems) {

			Value value = _discounts.calcDiscountCost(item);
			
			if (value != null && (value.min() < value.max())
					&& value.max() != 0) {
				return true;
			}
		}
			
		return false;
	}
	
	/**
	 * Example: one item at cost 100, amount 2, with allowed discount 5 to 20 gives priceSum 200,
	 * minSum 190 and maxSum 160, so min is 5% and max is 20%. def compares the rouble sum with the
	 * plain sum: 180 against 200 gives 10%. A zero priceSum gives 0 for both bounds.
	 */
	public DiscountRange getDiscountRange() {
		if (_discounts == null) {
			return null;
		} else {
			double sumRoubles = 0;
			double sum = 0;
			double priceSum = 0, minSum = 0, maxSum = 0;
			
			for (DocumentItem item : _ordDocItems) {
				
				Value v = _discounts.calcDiscountCost(item);
				sumRoubles += item.getCostRoubles() * item.getAmount();
				sum += item.getSum();
				cacheItemValue.append(item.getItemId(), v);
				priceSum += item.getCost() * item.getAmount();
				minSum += (item.getCost() - (v == null ? 0 : v.min())) * item.getAmount();
				maxSum += (item.getCost() - (v == null ? 0 : v.max())) * item.getAmount();
			}
			
			double def = 100 - (sumRoubles / (sum / 100));
			double min = priceSum == 0 ? 0 : 100 - (100 * minSum / priceSum);
			double max = priceSum == 0 ? 0 : 100 - (100 * maxSum / priceSum);

			return new DiscountRange(min, max, def);
		}
	}
	
	/**
	 * isSetMax sets each ranged item's cost to cost minus its max. If the percent lies outside any
	 * item's own range, it is mapped linearly from the document range onto each item's range:
	 * document 5 to 20, item 0 to 10 and percent 12.5 take 5 off the cost. Otherwise costs scale
	 * by (1 - percent/100). currDiscountRange is computed once and then kept.
	 */
	public void setDocumentDiscount(double percent, boolean isSetMax) {
		
		boolean isDivergent = false;
	
		for (Iterator<DocumentItem> iterator = _ordDocItems.iterator(); iterator
				.hasNext();) {
			DocumentItem item = iterator.next();
			Value value = cacheItemValue.get(item.getItemId());
			if (value != null && (percent < value.min() || percent > value.max())) {
				isDivergent = true;
				break;
			}

		}
		
		if (currDiscountRange == null) {
			currDiscountRange = getDiscountRange();
		}


		for (Iterator<DocumentItem> iterator = _ordDocItems.iterator(); iterator
				.hasNext();) {
			DocumentItem item = iterator.next();
			Value value = cacheItemValue.get(item.getItemId());

			if (value != null) {
				double cost = item.getCost();
				double newCost;
				
				if (isSetMax) {
					newCost = item.getCost() - value.max();
				} else if (isDivergent) {
					newCost = cost
							- (((percent - currDiscountRange.min) * (value
									.max() - value.min()))
									/ (currDiscountRange.max - currDiscountRange.min) + (value
									.min()));
				} else {
					newCost = cost * (1 - (percent / 100));
				}
				
				item.setCostRoubles(newCost);
			}
		}
	}
	
	public void addCacheShownHistory(int column, int position) {
		// Keeps, per column, the set of row positions whose history has been shown.
		Set<Integer> cache = _cacheShownHistory.get(column); 
		if (cache == null) {
			cache = new HashSet<Integer>();
			_cacheShownHistory.append(column, cache);
		}
		cache.add(position);
	}
	
	/**
	 * Marks the position when the editor is a non-empty, unfocused EditText, or for any other view
	 * when it holds the current selection; marks are never removed, so this returns whether the
	 * position was ever marked.
	 */
	public boolean checkCacheShownHistory(int column, int position, TextView editor) {
		Set<Integer> cache = _cacheShownHistory.get(column); 
		if (cache == null) {
			cache = new HashSet<Integer>();
			_cacheShownHistory.append(column, cache);
		}
		
		if (editor instanceof EditText) {
			if (editor.length() > 0 && !editor.isFocused())
				cache.add(position);
		} else {
			Pair<Integer, Integer> itemPositionFocus = getCacheSelectionPosition();
			if (itemPositionFocus != null && 
					itemPositionFocus.first == position && itemPositionFocus.second == column)
				cache.add(position);
		}
			
		return cache.contains(position);
	}
	
	public void setCacheFocusPosition(int position, IEditableColumn column) {
		// Stored as (guid, column id) so it survives reordering; worksheet rows are rebuilt first
		// so the shared column carries this row's attribute before its id is read.
		if(getItemCount() > 0) {
			if (isWorksheetDocument()){
				getProductItemInfo(position);
			}
			
			_cacheFocusPosition = new Pair<Integer, Integer>(getItemId(position), column.id());
		}
	}

	public void setCacheSelectionPosition(int position, IEditableColumn column) {
		if (isWorksheetDocument()){
			getProductItemInfo(position);
		}
		
		// A null column is stored as 0.
		_cacheSelectionPosition = new Pair<Integer, Integer>(getItemId(position), column == null ? 0 : column.id());
	}
	
	public Pair<Integer, Integer> getCacheFocusPosition() {
		Integer position = null;
		if (_cacheFocusPosition != null)
			position = getPositionItemByID(_cacheFocusPosition.first.intValue());
		
		return (position != null) ? new Pair<Integer, Integer>(position, _cacheFocusPosition.second) : null;
	}
	
	public Pair<Integer, Integer> getCacheSelectionPosition() {
		Integer position = null;
		if (_cacheSelectionPosition != null)
			position = getPositionItemByID(_cacheSelectionPosition.first.intValue());
		
		return (position != null) ? new Pair<Integer, Integer>(position, _cacheSelectionPosition.second) : null;
	}

	
	public void saveFilters() {
		// The serialized filter is saved per document type in the session; initState reads it back
		// for new documents.
		StringBuilder sb = new StringBuilder(100);
		_filter.saveState(sb);
		String filterState = sb.toString();
		getEditingManager().getSessionContext().setDocumentFilterState(
			_document.getType(), filterState
		);
	}
	
	public boolean isPresentationAvailable() {
		return _document.type().isPresentationUses();
	}
	
	public boolean isNeedKayboard() {
		boolean required = false;
		// True as soon as any column of the row model is numeric.
		if (_info != null && _info.values != null) {
			int count = _info.values.length;
			for (int i = 0; i < count; i++) {
				IEditableColumn column = _info.values[i].column();				
				if (column.type().isNumeric())
					return true;
			}
		}		
		return required;
	}

	public String getPresentationPath() {
		
		if (_document != null) {
			ObjectImagesCollection collection = _document.getImages();
			// The first image of the document, or null when it has none.
			if (collection != null && collection.size() > 0) {
				return collection.getAt(0).getFileName();
			}
		}
		return null;
	}

	public void gotoPresentationMaterials() {
		Intent intent = new Intent(getActivity(), PresentationActivity.class);		
		intent.putExtra("param_file_path", getPresentationPath());
		getActivity().startActivity(intent);
	}

	public void setRecommendedAmountsListener(RecommendedAmountsListener listener) {
		_ral = listener;
	}

	public String getItemInfoString() {
		return _lastDistrFormat;
	}
	
	public boolean isLastDistrVisible() {
		String info = getItemInfoString();
		// Last-distribution info is shown only for orders with a non-blank format.
		return isOrder() && info != null && info.trim().length() > 0;
	}
	
	@Override
	public void onPromoProductsChanged(PromoProductsManager manager) {
		if (_ppml != null)
			_ppml.onPromoProductsChanged(manager);
	}
	
	public void setPromoProductsListener(PromoProductsManager.Listener listener) {
		_ppml = listener;
	}
	
	private String formatItemAmountString(double amountStore, double amountVan) {
		String s;
		
		// For example, AMOUNTS_ALL with store 12 and van 3 shows "12/3"; any unknown mode falls
		// back to the store rest.
		switch (_showAmountsMode) {
		case AMOUNTS_NONE:
			s = "";
			break;
		case AMOUNTS_VAN:
			s = ToString.amount(amountVan);
			break;
		case AMOUNTS_ALL:
			s = ToString.amount(amountStore) + '/' + ToString.amount(amountVan);
			break;
		case AMOUNTS_STORE:
		default:
			s = ToString.amount(amountStore);
			break;
		}
		
		return s;
	}
	
	public void assignRecommendedAmounts() {
		
		// Assigns every recommended amount, without the focus-mark narrowing used in onCalculate,
		// then refreshes the list.
		assignRecommendedAmounts(getRecommendedAmounts().iterator());
		
		requerySearch();
	}
	
	/**
	 * Unknown nodes, and products for which no item can be created, are skipped; a null value
	 * removes the item. Otherwise a fresh item gets the value as amount, ordered and recommended
	 * amount, replaces any existing one and is then clamped by limitAmount. Returns whether the
	 * item count changed.
	 */
	private boolean assignRecommendedAmounts(Iterator<Map.Entry<ObjId, Double>> it) {
		
		int size = _ordDocItems.size();
		
		while (it.hasNext()) {
			Map.Entry<ObjId, Double> v = it.next();

			ProductTreeNode node = getProductsTree().find(v.getKey());
			DocumentItem item = (node == null) ? null : createDocItem(node.getData());
			
			if (item != null) {
				
				if (v.getValue() == null) {
					_ordDocItems.remove(item.getItemId());
				} else {
				
					item.setAmount(v.getValue());
					item.setOrderedAmount(v.getValue());
					
					item.setRecommendedAmount(v.getValue());
					_ordDocItems.set(item);
					
					limitAmount(node.getData());
				}
			}
		}
		
		return size != _ordDocItems.size();
	}
	
	public void toggleViewMode() {
		// The product list must be rebuilt, since parts and whole products are listed differently.
		_editor = _editor.toggle();
		initializeProductsList();
		requerySearch();
	}
	
	public boolean canToggleViewMode() {
		return _document.type().isProductPartsUses() && getProductsTree().isPartsExists();
	}

	
	public boolean isProductPartsUses() {
		return _editor.isPartial();
	}
	
	public boolean isStorageAmountVisible() {
		
		// In parts mode this follows amount filtration; in product mode it needs the store flag
		// and, for sale actions, an items-document master.
		if (_editor.isPartial()) {
			return _filter.amountFiltration();
		} else {
			if (_showStoreAmount) {
				SaleAction action = SaleAction.cast(_document);
				return action == null ? true : (action.master() instanceof ItemsDocument);
			}
		} 
		return false;
	}

	public boolean handleListItemLongClick(ProductTreeItem item) {
		return isItemsDocument() || isMerchandising();			
	}
	
	/**
	 * Builds two composite filters: the returned one, used for the list, holds every restriction,
	 * while _filtersNotUI gets only the document's own restrictions (payment type, pricing,
	 * partial trade, sale-action amounts, assortment and POSM). It has the side effect of
	 * assigning _filtersNotUI.
	 */
	private IProductFilter getProductFilter() {
		
		CompositeProductFilter filter = new CompositeProductFilter();
		CompositeProductFilter filterNotUI = new CompositeProductFilter();
		_filtersNotUI = filterNotUI;
		
		for (IProductFilter pf: _filter) {
			if (pf instanceof Warehouse && isItemsDocument()) {
				Warehouse warehouse = (Warehouse) pf;
				ItemsDocument doc = (ItemsDocument) getDocument();
				// A warehouse from the user's filter is replaced by the document's own storage
				// when their ids differ.
				if (warehouse.id() != doc.storage().id()) {
					filter.add(doc.storage());
				} else {
					filter.add(warehouse);					
				}
			} else { 
				filter.add(pf);
			}
		}
		
		if (isItemsDocument()) {
			ItemsDocument doc = (ItemsDocument) getDocument();
			
			if (_ptm != null) {
				IProductFilter ptf = _ptm.paymentTypeFilter(doc.paymentType()); 
				if (ptf != null) {
					filter.add(ptf);
					filterNotUI.add(ptf);
				}			
			}
			
			if (_document.isPricing()) {
				// The price manager filters products only while the document is editable.
				if (!isReadOnly()) { 
					filter.add(_prManager);
					filterNotUI.add(_prManager);
				}
				
				if (canToggleViewMode()) {
					IProductFilter filterPartial = ProductFilters.partialTradeRestrictionFilter(_editor.isPartial()); 
					filter.add(filterPartial);
					filterNotUI.add(filterPartial);
				}
			}

			SaleAction action = SaleAction.cast(getDocument());
			if (action != null) {
				filter.add(action.amounts());
				filterNotUI.add(action.amounts());				
			}
			
			final Shipment shipment = Shipment.cast(getDocument());
			if (shipment != null) {
				final Invoice master = shipment.master();
				if (master != null) {
					filter.add(new IProductFilter() {
						
						@Override
						public boolean match(ProductTreeNode object) {
							return master.match(object);
						}
					});
				}
			}
		}
		
		if (_filter.getAttribute() != -1) {
			filter.add(ProductFilters.attributesFilter(
				_filter.getAttribute(),
				_filter.getAttributeValue(),
				_document.getClient()
			));
		}

		if (_assortmentChecker != null) {
			filter.add(_assortmentChecker);
			filterNotUI.add(_assortmentChecker);
		}

		if (_filter.getInDocumentFilter() != null && _document instanceof ComplexDocument) {
			int index = _filter.getInDocumentFilter().getValue().id();
			
			// not off
			if (index != DocumentPredicate.Values.Off.ordinal()) {
				filter.add(ProductFilters.getInDocumentFilter(_document, index));
			}
		}
		
		if (isPosmDocument()) {
			IProductFilter posmFilter = ProductFilters.posmFilter((PosmDocument)_document);
			filter.add(posmFilter);
			filterNotUI.add(posmFilter);
		}
		
		return filter;
	}
	
	public void cleanDocument(){
		// Only items documents have an item collection to clear; the list is rebuilt afterwards so
		// filters based on document content update.
		if (_ordDocItems != null) {
			_ordDocItems.clear();
			initializeProductsList();
			requerySearch();
		}
	}
	
	public IColumn [] getItemInfoColumns() {
		
		IColumn [] columns;
		
		// Items documents have no info columns; otherwise the descriptors kept for history are
		// reused, or built from the row model.
		if (isItemsDocument()) {
			columns = null;
		} else if (_itemInfoColumns == null) {
			columns = new IColumn [_info.values.length];
			for (int i = 0; i < columns.length; i++) {
				columns [i] = _info.values[i].column();
			}
		} else {
			columns = _itemInfoColumns;
		}
		return columns;
	}
	
	public List<IEditableColumn> getEditableColumns() {
		// Worksheets get no column bar, and items documents get one only when they have fields or
		// associated documents.
		return 
		 !isWorksheetDocument() && (!isItemsDocument() || 
		 		!_fields.isEmpty() || 
		 		!((ItemsDocument)getDocument()).getAssociatedDocuments().isEmpty())
		 				? Arrays.asList(_editors) : Collections.<IEditableColumn>emptyList();
	}
	
	private ProductItemInfo createProductItemInfoInstance(IEditableColumn [] columns) {
		
		boolean useUnits = false;
		List<IField> fields = new ArrayList<IField>(columns.length);
		for (int i = 0; i < columns.length; i++) {
			IEditableColumn column = columns [i];
			// Worksheets take every column, others only visible columns, plus the amount column
			// when it is the only column.
			if (isWorksheetDocument() || column.isVisible() || column.type() == IColumn.Type.Amount && columns.length == 1) {
				IField field = column.create(); 
				fields.add(field);
				if (field.isUnitsUses()) {
					useUnits = true;
				}
			}
		}
		
		return new ProductItemInfo(fields, useUnits);
	}

	/**
	 * Builds a separate row model for one position with every field this product may edit,
	 * ignoring the visible window; it does not touch _info.
	 */
	ProductItemInfo createProductItemInfoInstance(int position) {
		
		ProductTreeItem product = getItem(position);
		
		List<Attribute> attributes = new ArrayList<Attribute>(_fields.size());
		for (Attribute a : _fields) {
			if (_merchFieldsAccess.canEditMerchField(product.objectId(), a.id())){
				attributes.add(a);
			}
		}		
		
		return initItemInfo(createProductItemInfoInstance(
				createEditableColumns(attributes, false)), product);
	}
		
	/**
	 * Moves the visible window so it starts at the clicked column, clamped at the end. Example: 6
	 * columns, 3 visible, window 0 to 2, click on 4: lastIndex 6 is clamped to 5 and the start
	 * moves to 3, so the window becomes 3 to 5 and the row model is rebuilt. Clicking the first
	 * visible column changes nothing.
	 */
	public boolean handleColumnButtonClick(IEditableColumn column) {
		
		boolean changed = false;
		int visible = getVisibleColumnsCount(_editors.length);
		
		int startIndex = -1;
		int endIndex = -1;
		
		int index = -1;
		
		for (int i = 0; i < _editors.length; i++) {
			IEditableColumn c = _editors [i];

			if (c.isVisible()) {
				if (startIndex == -1)
					startIndex = i;
			} else if (endIndex == -1 && startIndex != -1){
				endIndex = i - 1;
			} 
			
			if (c == column) {
				index = i;
			}
		}
		
		if (endIndex == -1)
			endIndex = _editors.length - 1;
		
		int lastIndex = index + visible - 1; 
		if (lastIndex >= _editors.length) {
			lastIndex = _editors.length - 1;
			index = lastIndex - visible + 1;
		}
		
		if (index != startIndex || lastIndex != endIndex) {
			changed = true;
			
			for (int i = 0; i < _editors.length; i++) {
				boolean isVisible = (index <= i && i <= lastIndex);
				
				if (_editors [i] instanceof AttributeColumn) {
					((AttributeColumn) _editors [i]).visibility = isVisible;
				} else {
					((AmountColumn) _editors [i]).visibility = isVisible;
				}
			}
			_info = createProductItemInfoInstance(_editors);
		}
		
		return changed;
	}

	public double getProductOOSValue(int id) {
		// Only orders carry OOS values; every other document gives 0.
		return _document instanceof Order ? ((Order) _document).getOosValue(id)
				: 0;
	}
	
	/**
	 * Rounds the current amount, then derives a limit that the promo maximum, the sale-action
	 * amount or the type 16 rule may replace, later steps winning. With amount limitation the
	 * limit is capped by storage minus other documents' amounts and floored at 0. A limit below
	 * the amount is rounded in; the parts sum is a floor that overrides everything. Returns a
	 * message when the amount changed or other items were reset, else null.
	 */
	@Override
	public String limitAmount(ProductTreeItem pti) {
		DocumentItem item = _editor.get(pti);
		
		if (item == null)
			return null;
		
		String description = null;
		Unit unit = currentUnitForProduct(pti);
		
		double amount = _ac.roundAmount(pti, unit, item.getAmount());
		boolean reset = false;
		double limit = amount;
		
		if (_promo != null) {
			Double max = _promo.amount(item.getItemId());
			if (max != null) {
				limit = max.doubleValue();
				description = getString(R.string.MSG_ACTION_AMOUNT_RECTRICTION,
						pti.name(), ToString.amount(max / unit.rate()), unit.signature());
			}
		}

		SaleAction action = SaleAction.cast(getDocument());
		if (action != null) {
			limit = action.amounts().amount(item.getItemId());
			description = getString(R.string.MSG_SALE_ACTION_AMOUNT);
			if (action.isAloneObject()) {
				// Sale actions limited to one object zero the other items, and a separate message
				// is then used.
				reset = resetOtherObjectsAmount(action, item.product());
				if (reset)
					description = getString(R.string.MSG_SALE_ACTION_IS_ALONE_OBJECT_AVAILABLE);
			}
		}
		
		ItemsDocument doc = (ItemsDocument) getDocument();
		
		// Type 16 documents allow a limit of 1 while they hold at most one item, and 0 once they
		// hold more.
		if (getDocument().getType() == 16) {
			if (doc.getItems().size() > 1)
				limit = 0;
			else
				limit = 1;
			
			description = getString(R.string.MSG_ACTION_AMOUNT_RECTRICTION,
					pti.name(), ToString.amount(limit / unit.rate()), unit.signature());
		}

		if (doc.isAmountLimitationUses()) {
			
			Storage storage = doc.storage();
			
			// Sale actions take their rests from the master document's storage.
			if (doc instanceof SaleAction){
				storage = ((ItemsDocument)doc.master()).storage();
			}
			
			double otherDocsAmount = getAmountFromOtherDocuments(doc,	item.getItemId());
			
			limit = Math.min(limit, storage.amount(item.getItemId())
					- otherDocsAmount);
			limit = Math.max(limit, 0);
		}
		
		if (limit < amount) {
			
			amount = _ac.roundLimitedAmount(pti, unit, limit);
			
			if (description == null) {		
				description = 
					getString((doc.isWarehouseUses()) ?
						R.string.MSG_AMOUNT_RECTRICTION_WAREHOUSE 
						: R.string.MSG_AMOUNT_RECTRICTION_VAN);
			}
		}
		
		// The whole amount may not fall below the sum of its parts.
		if (canToggleViewMode()) {
			double partialSum = item.getPartialAmountSum();
			if (item.getAmount() < partialSum) {
				amount = partialSum;
				description = getString(R.string.MSG_PARTS_AMOUNT_RECTRICTION);
			}
		}
		
		// Records the entered amount as ordered before any limit is applied.
		item.setOrderedAmount(item.getAmount());

		if (amount != item.getAmount() || reset) {
			_editor.setLimitedAmount(pti, amount);

			if (description == null)
				description = RoundAlgorithms.description(_ac, unit);
		} else {
			description = null;
		}
		
		return description;
	}

	/**
	 * Depending on the object's dictionary id, zeroes listed items that differ from this product
	 * by id (1), by category (3) or by group (4).
	 */
	private boolean resetOtherObjectsAmount(SaleAction action, Product item){
		boolean reseted = false;
		
		switch(action.getObjectDictId(item)){
		
		case 1:
			for (ProductTreeItem ti: _lists.getProducts()) {
				if (_ordDocItems.getById(ti.id()) != null)
					if (ti.id() != item.id()) {
						reseted = setZeroAmountForProductInSaleAction(ti);
					}
			}
			break;
			
		case 3:
			for (ProductTreeItem ti: _lists.getProducts()) {
				if (_ordDocItems.getById(ti.id()) != null){
					Product prod = _ordDocItems.getById(ti.id()).product();
					if (prod.categoryId() != item.categoryId()) {
						reseted = setZeroAmountForProductInSaleAction(ti);
					}
				}
			}
			
			break;
			
		case 4:
			for (ProductTreeItem ti: _lists.getProducts()) {
				if (_ordDocItems.getById(ti.id()) != null){
					Product prod = _ordDocItems.getById(ti.id()).product();
					if (prod.groupId() != item.groupId()) {
						reseted = setZeroAmountForProductInSaleAction(ti);
					}
				}
			}
			break;
		}
		
		return reseted;
	}
	
	private boolean setZeroAmountForProductInSaleAction(ProductTreeItem pti){
		boolean z = false;
		if (_editor.get(pti) != null && _editor.get(pti).getAmount() != 0) {
			_editor.setInputtedAmount(pti, 0);
			z = true;
		}
		return z;
	}
	
	/**
	 * Sums this product's amounts in the other items documents of the session that do not use a
	 * warehouse; other document kinds contribute 0.
	 */
	private double getAmountFromOtherDocuments(Document thisDoc, int iid) {
		double amount = 0;

		if (thisDoc instanceof ItemsDocument) {
			Session session = getEditingManager().getSession();

			for (Document doc : session) {
				if (doc instanceof ItemsDocument && doc != thisDoc) {
					ItemsDocument idoc = (ItemsDocument) doc;
					if (!idoc.isWarehouseUses()) {
						DocumentItem docItem = idoc.getItems().getById(iid);
						if (docItem != null) {							
							amount += docItem.getAmount();
						}
					}
				}
			}
		}
		return amount;
	}


	private int getVisibleColumnsCount(int size) {
		// A count of 0 or less from the app means every column is visible.
		int count = OptimumApplication.app().getVisibleEditorsCount();
		return (count > 0) ? count : size;
	}
	
	/**
	 * Merchandising always allows decimals. For null, dictionary-1 or dictionary-16 items, option
	 * 2 forbids them and option 0 forbids them for units of level 1 or lower; other options allow
	 * them.
	 */
	public boolean canInputFloatAmount(ProductTreeItem pti) {
		
		boolean z = true;
		
		if (!isMerchandising() && 
				(pti == null || 
						pti.dictId() == 1 ||
						pti.dictId() == 16)) {
			
			switch (_floatingPointKeyOption) {
				
			case 2 :
				z = false;
				break;
				
			case 0 :
				if (pti != null) {
					Unit unit = currentUnitForProduct(pti);
					if (unit != null && unit.level() <= 1)
						z = false;
				}
				break;
			}
		}		
		
		return z;
	}
	
	public boolean useExtendedInput() {
		return _useExtendedInput;
	}
	
	public void handleExtendedInputButtonClick(int index) {
				
		synchronizeInterstateData();
		
		// The input screen shows a keyboard for items documents or when any field is integer or
		// float.
		boolean showKeyboard = isItemsDocument();
		
		for (Attribute attr : _fields) {
			if (attr.isInteger() || attr.isFloat())
				showKeyboard = true;
		}
		
		DataContainer c = new DataContainer();
		
		c.put("show_keyboard", showKeyboard);
		c.put(IDataSource.class, this);
		c.put(Integer.class, index);
		c.put(DocumentUnitsCache.class, _unitsCache);
		
		gotoStateKeepAlive(InputDataController.class, c);
	}
	
	public boolean isValuesValidating() {

		return _valuesValidator != null;
	}

	public boolean isTrimmingUses() {
		if (!isItemsDocument())
			return false;
		ItemsDocument doc = (ItemsDocument) _document;
		return doc.isTrimmingUses();
	}
	
	public boolean showRecommendedAmounts() {
		return _showRecommendedValues;
	}
	
	public boolean showAssignRecommendedMenuItem() {
		return getRecommendedAmounts() != null;
	}
	
	public boolean showOOSValues() {
		return isItemsDocument() && _document instanceof Order ? 
				((Order) _document).isOosUsed() : false;		
	}
	
	/**
	 * Static, so it applies to every instance of this controller.
	 */
	private static boolean _showItemPriceColumn = true;
	
	public boolean showItemPriceColumn() {
		return _showItemPriceColumn;
	}
		
	public static void setShowItemPriceColumn(boolean showItemPriceColumn) {
		_showItemPriceColumn = showItemPriceColumn;
	}

	public String storageColumnDescription() {
		
		String string;

		// Type 374 shows the master sum, type 81 follows the rest mode, moneyback orders show the
		// invoice amount, and other documents say van or warehouse depending on the document, or
		// on a sale action's master.
		if (_document.getType() == 374) {
			string = getString(R.string.item_master_sum);
		} else if (_document.getType() == 81) {
			switch (_showAmountsMode) {
			case AMOUNTS_NONE:
				string = "";
				break;
			case AMOUNTS_VAN:
				string = getString(R.string.item_van_amount);
				break;
			case AMOUNTS_ALL:
				string = getString(R.string.item_warehouse_amount) + "/" + getString(R.string.item_van_amount);
				break;
			case AMOUNTS_STORE:
			default:
				string = getString(R.string.item_warehouse_amount);
				break;
			}
		} else if (_document instanceof MoneybackOrder) {
			string = getString(R.string.item_invoice_amount);
		} else {
		
			SaleAction action = SaleAction.cast(_document);
			ItemsDocument doc = 
				(action == null) ? (ItemsDocument) _document : (ItemsDocument) action.master();
		
			string = !doc.isWarehouseUses() ? getString(R.string.item_van_amount)
				: getString(R.string.item_warehouse_amount);
		}
		
		return string;
		
	}


	public boolean isProductInformationVisible() {
		
		boolean z = false;
		
		// Read-only sale-action documents never show it; moneyback orders show it only when
		// editable with amount limitation; other items documents always show it, and other
		// documents only with history columns.
		if (!isSaleActionDocument() || !isReadOnly()) {
			if (_document instanceof MoneybackOrder) {
				MoneybackOrder doc = (MoneybackOrder) _document;
				z = isReadOnly() ? false : doc.isAmountLimitationUses();
			} else if (isItemsDocument()) {
				z = true;
			} else if (_itemInfoColumns != null) {
				z = true;
			}
		}
		
		return z;
	}
	
	public boolean isListHeaderVisible() {
		return isMerchandising() ?  !isWorksheetDocument() : isProductInformationVisible();  
	}

	public boolean showFieldsBar() {
		return _editors.length != _info.values.length;
	}

	/**
	 * Barcodes are resolved to product ids; products missing from the document are added with
	 * amount 1 and existing items are left as they are. Returns the list position of the first
	 * product found in the current list, or -1.
	 */
	public int addProducts(ArrayList<String> barcodes) {
		
		int firstIndex = -1;
		
		if (isItemsDocument()) {
			
			ArrayList<Integer> productIds = PersistentFacade.getInstance()
				.getCollection(Integer.class, DbOperations.getProducts(barcodes));
			
			if (productIds != null && productIds.size() > 0) {
				
				for (int id : productIds) {
					
					if (!_ordDocItems.contains(id)) {
						DocumentItem item = new DocumentItem(id);
						
						item.setAmount(1);
						_ordDocItems.set(item);
					}
				}
				
				int count = getItemCount();
				
				LOOP:
				for (Integer id : productIds) {
					for (int i = 0; i < count; i++) {
						if (id == getItem(i).id()) {
							firstIndex = i;
							break LOOP;
						}
					}
				}
				
			}
			
			fireListChanged();
		}
		
		return firstIndex;
	}

	public int findProducts(ArrayList<String> barcodes) {

		ArrayList<Integer> guids = PersistentFacade.getInstance()
			.getCollection(Integer.class, DbOperations.getNodeGuidsByBarcode(barcodes));

		// Only the first guid found is used.
		if (!guids.isEmpty() && _productsByGUID != null) {
			
			ProductTreeItem item = _productsByGUID.get(guids.get(0).intValue());
			
			if (item != null) {
				return _lists.getProducts().indexOf(item);
			}
		}
		return -1;
	}
	
	public boolean handleItemDescriptionClick(ProductTreeItem item, IEditableColumn column) {
		return column != null;
	}
	public String getMasterNumber() {
		Document master = _document.master();
		return master != null ? master.getDocumentNumber().toString() : "";
	}

	
	public String getItemDescription(ProductTreeItem item, IEditableColumn column) {
		
		StringBuilder sb = new StringBuilder();
		
		boolean isPricingDocument;
		if (column != null) {
			isPricingDocument = column.document().isPricing();
		} else {
			isPricingDocument =  _document.isPricing();
		}
		
		// Pricing documents show last sales for dictionary-1 items before the info string; the
		// document type is taken from the column's document when one is given.
		if (isPricingDocument && item.dictId()== 1) {
			
			String sales = productLastSales(item);
			
			if (sb.length() > 0 && sales.length() > 0)
				sb.append("\n");
			sb.append(sales);
		}
		
		String format;
		DocumentType type;
		if (column != null) {
			type = column.document().type(); 
		} else {
			type =  _document.type();
		}
		
		if (type.isMerchandising()) {
			format = DocumentTypes.getAttributeString(type, Attributes.ID.OFID_MERCH_SHOW_FORMAT);
		} else {
			format = DocumentTypes.getAttributeString(type, Attributes.ID.OFID_INFO_FORMAT_ITEM);
		}
		
		String infoString = getInfoString(format, item, column);
		
		if (sb.length() > 0 && infoString.length() > 0)
			sb.append("\n");
		
		sb.append(infoString);			
		
		return sb.toString();
	}
	
	public void removeLastDistrInfoFromCache() {
		_cacheLastDistrValues.clear();
	}
	
	public void removeLastDistrInfoFromCache(ProductTreeItem item) {
		_cacheLastDistrValues.remove(item.objectId());
	}
	
	public String getLastDistrInfoFromCache(ProductTreeItem item) {
		return _cacheLastDistrValues.get(item.objectId());
	}
	
	public void setLastDistrInfoToCache(ProductTreeItem item, String value) {
		_cacheLastDistrValues.put(item.objectId(), value);
	}
		
	private String getInfoString(String format, ProductTreeItem item, IEditableColumn column) {
		IStorage storage = getDocumentInfoStorage(item, column);
		return getInfoString(format, storage);
	}
	
	/**
	 * A null format gives an empty string.
	 */
	private String getInfoString(String format, IStorage storage) {
		String s;
		if (format == null) {
			s = new String();
		} else {
			InfoStringFormatter formatter = new InfoStringFormatter(format);
			s = formatter.makeInfoString(storage);			
		}
		return s;
	}
	public boolean showPromoActions() {
		synchronizeInterstateData();

		SaleActionsManager sam = getEditingManager().getSessionContext().getSaleActionsManager();
		
		DataContainer data = new DataContainer();
		data.put(PromoProductsManager.class, _promo);
		data.put(SaleActionsManager.class, sam);
		data.put(ItemsDocument.class, _document);

		gotoStateKeepAlive(ActionsDataController.class, data);
				
		return true;
	}
	
	/**
	 * Attribute columns and merchandising documents get a merchandising storage, using the
	 * column's own document and values where given; items documents get an items storage with the
	 * unit level of the product, or the cache's level when there is no product or unit.
	 */
	public IStorage getDocumentInfoStorage(ProductTreeItem item, IEditableColumn column) {
		
		IStorage storage;
		if (column instanceof AttributeColumn) {
			AttributeColumn c = (AttributeColumn) column;
			storage = new MerchandisingStorage(
					c.document(), item, c.attribute(), _ls, 
					_fields, c.items(), _lists, getProductsTree());
		} else if (isMerchandising()) {
			Merchandising merch = (Merchandising) _document;
			storage = new MerchandisingStorage(
					merch, item, null, _ls, _fields, merch.getItems(),
					_lists, getProductsTree());
		} else {
			int level = _unitsCache.getUnitsLevel();
			
			if (item != null) {
				Unit unit = _unitsCache.getUnitFor(item, null);
				if (unit != null)
					level = unit.level();
			}
			
			storage = new ItemsDocumentStorage((ItemsDocument)_document, _prManager, 
					item, getProductsTree(), getRecommendedAmounts(), level, _unitsCache, _lists);
		}
		return storage;
	}
	
	public boolean useLayoutStandard() {
		return (isMerchandising()) ? (_ls != null) : false;
	}
	
	public boolean useDiscounts() {
		return _discounts != null;
	}
	
	/**
	 * Edits whole products, each kept as one item in _ordDocItems under the product id.
	 */
	private final class ProductEditor implements IDocumentItemsEditor {
		
		@Override
		public IProductsList create() {
		
			// The list's extra filter is the item collection for read-only documents and the promo
			// manager otherwise.
			IProductFilter filter = 
				_document.isReadOnly() ? _ordDocItems : _promo; 
			
			IProductFilter filter1 = getProductFilter();
				
			long t = System.currentTimeMillis();
			ProductList p = new ProductList(_document,
						getProductsTree().getRootElement(),
						_filter.getPath(), filter1, filter);
			Logger.info(getClass().getSimpleName(),
					"Product list generation time %d ms",
					System.currentTimeMillis() - t);
			
			// Sorting happens on every rebuild so the list follows the current comparator.
			if (_comparator != null) {
				Collections.sort(p.getProducts(), _comparator);
			}
							
			return p;
		}

		@Override
		public DocumentItem create(ProductTreeItem pti) {
			return create(pti, currentUnitForProduct(pti));
		}
		
		@Override
		public DocumentItem get(ProductTreeItem pti) {
			return _ordDocItems.getById(pti.id());
		}

		/**
		 * Converts the input to base units: 2 boxes at rate 12 give 24. An unchanged amount
		 * returns false. A non-positive amount removes the item when the document allows it and
		 * nothing is reserved, and the unit is kept in the units cache so the row keeps showing
		 * it. The unit must be resolved, since its rate is read.
		 */
		@Override
		public boolean setInputtedAmount(ProductTreeItem pti, double amount) {
			
			Unit unit =currentUnitForProduct(pti);
			double d = amount * unit.rate();
			DocumentItem item = get(pti);
			
			if (item == null) {
				item = create(pti, unit);
			} else if (d == item.getAmount())
				return false;
				
			item.setUnitID(unit.id());
			if (showRecommendedAmounts()) {
				ProductItemInfo info = getProductItemInfo(pti);
				item.setRecommendedAmount(info.recommendedAmount);				
			}
				
			item.setAmount(d);
			_ordDocItems.set(item);
						
			ItemsDocument doc = (ItemsDocument) _document;
			if (d <= 0 && doc.canRemoveEmptyItems() && item.getReservedAmount() == 0) {
				_ordDocItems.remove(item.getItemId());
				_unitsCache.putModifiedUnit(pti, unit);
			}
			
			return true;
		}
		
		@Override
		public double getAmount(ProductTreeItem pti) {
			DocumentItem item = get(pti);
			return (item == null) ? 0 : item.getAmount();
		}
		
		private DocumentItem create(ProductTreeItem pti, Unit currentUnit) {
				
			DocumentItem docItem = new DocumentItem(pti.id());
			
			// Pricing documents use the first of the product's price lists; with none, no item is
			// created and null is returned.
			if (_document.isPricing()) {
				List<PriceListInfo> prices =
					_prManager.getItemPriceLists(pti.id());
				
				if (prices.isEmpty()) {
					// can't create item without price
					return null;
				}

				PriceListInfo price = prices.get(0);
				double cost = _prManager.getProductPrice(pti.id(), price);
				
				docItem.setPriceList(price.id(), cost);
				docItem.setCostRoubles(cost);
			}

			if (currentUnit != null)
				docItem.setUnitID(currentUnit.id());
			return docItem;
		}

		@Override
		public void setLimitedAmount(ProductTreeItem pti, double amount) {
			setLimitedAmount(get(pti), amount);
		}
		
		@Override
		public double getStoreAmount(ProductTreeItem pti) {
			Storage storage = getStorage();
			return (storage == null) ? 0 : 
				storage.amount(pti.id()) -	getAmountFromOtherDocuments(getDocument(), pti.id());
		}
		
		@Override
		public double getProductPrice(ProductTreeItem pti) {
			return (_prManager == null) ? 0 : 
				_prManager.getProductPrice(pti.id());
		}
		
		@Override
		public boolean isPartial() {
			return false;
		}
		
		@Override
		public IDocumentItemsEditor toggle() {
			return new ProductPartEditor(this);
		}
		
		/**
		 * Saves the previous amount as ordered and stores the new one; a non-positive amount also
		 * removes the item when the document allows empty items to be removed.
		 */
		void setLimitedAmount(DocumentItem item, double amount) {
			
			if (amount > 0) {
				item.setOrderedAmount(item.getAmount());
				item.setAmount(amount);
				_ordDocItems.set(item);
			} else {
				item.setOrderedAmount(item.getAmount());
				item.setAmount(amount);
				_ordDocItems.set(item);
				ItemsDocument doc = (ItemsDocument)_document;
				if (doc.canRemoveEmptyItems())
					_ordDocItems.remove(item.getItemId());		
			}
		}
		
		@Override
		public IProductFilter documentFilter() {
			return _ordDocItems;
		}

	}
	
	/**
	 * Edits product parts. Each part maps through its parent node to the parent product's document
	 * item, which stores per-part amounts and keeps a total equal to the other parts plus this
	 * part.
	 */
	private final class ProductPartEditor implements IDocumentItemsEditor {
		
		private final ProductEditor _productsEditor;
		private final IProductFilter _documentsFilter;
		
		private ProductTreeItem item(ProductTreeItem pti) {
			return pti.node().getParent().getData();
		}
		
		ProductPartEditor(ProductEditor editor) {
			_productsEditor = editor;
			_documentsFilter = ProductFilters.documentPartsFilter((ItemsDocument)_document);
		}
		
		@Override
		public IProductsList create() {

			IProductFilter filter = null;
			
			// Combines storage and document-content filters as the user's filter flags ask; with
			// neither flag set there is no extra filter.
			if (_filter.documentFiltration() && _filter.amountFiltration()) {
				
				CompositeProductFilter cf = new CompositeProductFilter();
				cf.add(getStorage());
				cf.add(_documentsFilter);
				filter = cf;
				
			} else if (_filter.documentFiltration()) {
				filter = _documentsFilter;
			} else if (_filter.amountFiltration()) {
				filter = getStorage();
			}
				
			IProductsList list = new PartsList(_productsEditor.create(), filter);
			
			// Parts are ordered by sort index, then by name; the comparator never reports changes.
			Products.IProductComparator comparator = new Products.IProductComparator() {
				
				@Override
				public void setUnchanged() {}
				
				@Override
				public boolean isChanged() {
					return false;
				}
				
				@Override
				public int compare(ProductTreeItem object1, ProductTreeItem object2) {
					int difference = Sorters.compareInts(
							object1.sortIndex(), object2.sortIndex()); 
					if (difference == 0)
						difference = Sorters.compareStrings(object1.name(),
								object2.name());
					return difference;
				}
			};
			
			Collections.sort(list.getProducts(), comparator);
			
			return list;
		}
		
		@Override
		public DocumentItem create(ProductTreeItem pti) {
			return _productsEditor.create(item(pti));
		}
		
		@Override
		public DocumentItem get(ProductTreeItem pti) {
			return _productsEditor.get(item(pti));
		}

		/**
		 * Replaces this part's share of the total: total 10 with this part at 4 becomes 13 when
		 * the part is set to 7. Removal follows the same rule as for whole products.
		 */
		@Override
		public boolean setInputtedAmount(ProductTreeItem pti, double amount) {

			Unit unit =currentUnitForProduct(pti);
			double d = amount * unit.rate();
			
			DocumentItem item = get(pti);
			
			if (item == null) {
				item = _productsEditor.create(item(pti), unit);
			} else {
				if (d == item.getPartialAmount(pti.id()))
					return false;
			}
			
			double withoutPart = item.getAmount() - item.getPartialAmount(pti.id()); 
			
			item.setPartialAmount(pti.id(), d);
			item.setAmount(withoutPart + d);
			item.setUnitID(unit.id());
			if (showRecommendedAmounts()) {
				ProductItemInfo info = getProductItemInfo(pti);
				item.setRecommendedAmount(info.recommendedAmount);				
			}
			_ordDocItems.set(item);
						
			ItemsDocument doc = (ItemsDocument) _document;
			if (d <= 0 && doc.canRemoveEmptyItems() && item.getReservedAmount() == 0)
				_ordDocItems.remove(item.getItemId());
			
			return true;
		}
		
		@Override
		public double getAmount(ProductTreeItem pti) {
			DocumentItem item = get(pti);
			// Shows only this part's amount, not the parent's total.
			return (item == null) ? 0 : item.getPartialAmount(pti.id());
		}
		
		/**
		 * Takes the excess of the total over the limit off this part: total 13, limit 10, part 7
		 * gives part 4; the parent item then goes through the product editor's limit handling.
		 */
		@Override
		public void setLimitedAmount(ProductTreeItem pti, double amount) {
			
			double value = 0;
			DocumentItem item = get(pti);
			double delta = item.getAmount() - amount;
			if (delta > 0) {
				value = item.getPartialAmount(pti.id()) - delta;
			}

			item.setPartialAmount(pti.id(), value);			
			_productsEditor.setLimitedAmount(item, amount);
		}
		
		@Override
		public double getStoreAmount(ProductTreeItem pti) {
			Storage storage =  getStorage();
			
			double partialAmount;
			
			// A warehouse storage reports per-part rests; any other storage falls back to the
			// parent product's rest.
			if (storage instanceof Warehouse) {
				Warehouse warehouse = (Warehouse) storage;
				partialAmount = warehouse.partialAmount(pti.id());
			} else {
				partialAmount = _productsEditor.getStoreAmount(item(pti));
			}
			return partialAmount;			
		}
		
		@Override
		public double getProductPrice(ProductTreeItem pti) {
			return _productsEditor.getProductPrice(item(pti));
		}
		
		@Override
		public boolean isPartial() {
			return true;
		}
		
		@Override
		public IDocumentItemsEditor toggle() {
			return _productsEditor;
		}

		@Override
		public IProductFilter documentFilter() {
			return _documentsFilter;
		}
	}
}
