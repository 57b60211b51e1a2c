/*
 * Keeps the editing state of one document for the screens that show it. initState takes the
 * current document and recommended amounts from the editing manager's session, restores helper
 * objects from an InterstateData holder, and creates or re-registers the managers that listen to
 * the document. synchronizeInstanceReferences copies holder to fields and
 * synchronizeInterstateData copies fields to holder; container() packs the holder, the view-only
 * flag and the editing manager so the next state can be built from them. Saving goes through the
 * session validator with two callbacks: one stores the filter state and stops auto-save, the other
 * may show the script dialog and removes files of deleted attachments.
 */
package ru.pelraro.android.optimum.ui.data;

import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.CollectionUtil;
import ru.pelraro.android.optimum.common.FileUtils;
import ru.pelraro.android.optimum.common.ObjId;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValuesValidator;
import ru.pelraro.android.optimum.logic.AutoSaveTimer;
import ru.pelraro.android.optimum.logic.DiscountAmountManager;
import ru.pelraro.android.optimum.logic.DiscountManager;
import ru.pelraro.android.optimum.logic.DocumentAttachment;
import ru.pelraro.android.optimum.logic.DocumentAttributesManager;
import ru.pelraro.android.optimum.logic.DocumentUnitsCache;
import ru.pelraro.android.optimum.logic.DuplicatesChecker;
import ru.pelraro.android.optimum.logic.IGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.MerchFieldsAccess;
import ru.pelraro.android.optimum.logic.MerchandisingFieldsAccessDirector;
import ru.pelraro.android.optimum.logic.PaymentType;
import ru.pelraro.android.optimum.logic.PaymentTypesManager;
import ru.pelraro.android.optimum.logic.PriceListInfo;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.ProductLastSales;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.PromoProductsManager;
import ru.pelraro.android.optimum.logic.SaleActionsManager;
import ru.pelraro.android.optimum.logic.SessionContext;
import ru.pelraro.android.optimum.logic.TotalScoreManager;
import ru.pelraro.android.optimum.logic.Van;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.MerchendisingPhoto;
import ru.pelraro.android.optimum.logic.docs.Order;
import ru.pelraro.android.optimum.logic.docs.PosmDocument;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.filters.DocumentContentFilter;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.tradeconditions.SaleActionRule;
import ru.pelraro.android.optimum.ui.common.IChooserContext;
import ru.pelraro.android.optimum.ui.common.IColumn;
import ru.pelraro.android.optimum.ui.common.IEditableColumn;
import ru.pelraro.android.optimum.ui.common.ISaveCallback;
import ru.pelraro.android.optimum.ui.listitems.SimpleItem;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.states.IEditingManager;
import ru.pelraro.android.optimum.ui.states.IErrorContext;
import ru.pelraro.android.optimum.ui.states.ISessionValidator;
import ru.pelraro.android.optimum.ui.states.ScriptEditingManager;
import ru.pelraro.android.optimum.ui.states.SessionValidator;
import ru.pelraro.android.optimum.ui.util.IErrorDialogContext;

/**
 * 
 * Основной класс, реализующий бизнес-логику работы с разнообразными документами
 * системы
 * 
 * Инкапсулирует работу с документами, предоставляет свойства документа и его
 * данные для визуализации. Предоставляет набор интерфейсов для быстрого доступа
 * к функциям документа. 
 */
public abstract class DocumentDataController extends SearchableDataController
		implements PaymentTypesManager.Listener, SaleActionsManager.Listener {

	private final static String TAG = DocumentDataController.class.getSimpleName();
	

	protected static int DEFAULT_NUMBER = 0;

	/**
	 * Данные типа документа, сохраняю при пересоздании активити.
	 */
	private class InterstateData {
		/**
		 * Most holder fields mirror a controller field of the same role, and only the two
		 * synchronize methods copy between them, so a new field needs a line in both;
		 * isPartialInput and productTree are read and written on the holder directly.
		 */
		public boolean isPartialInput = false;

		public PriceManager prManager;
		public PaymentTypesManager ptm;
		public DiscountManager discounts;
		public DiscountAmountManager discountsAmount;
		public Van van;
		public ProductLastSales lastSales;
		public DocumentAttributesManager attributesManager;
		public MerchFieldsAccess merchFieldsAccess;
		public DuplicatesChecker duplicatesChecker;
		public PromoProductsManager promo;
		public boolean isAutoNavigated;
		private SparseArray<Set<Integer>> cacheShownHistory;
		private Pair<Integer, Integer> cacheFocusPosition;
		private Pair<Integer, Integer> cacheSelectionPosition;
		private HashMap<ObjId, String> cacheLastDistrValues;
		                 
		private Integer animatePosition = null;
		public IGraphicalAttributesProvider<?> visualization;
		public IEditableColumn[] editors;
		public Products.IProductComparator comparator;
		public List<Attribute> visibleFields;
		public DocumentUnitsCache unitsCache;
		public ISessionValidator validator;
		public List<ProductTreeItem> requiredProducts;
		public AttributeValuesValidator valuesValidator;
		public ArrayList<DocumentAttachment> deleted;
		public MerchandisingFieldsAccessDirector mfad;

		public DocumentContentFilter filter;
		public IProductFilter filterNotUI;
		public IProductsList lists;
		public SparseArray<ProductTreeItem> productsByGUID;
		public DocumentContentDataController.ProductItemInfo info;
		public IProductFilter assortimentChecker;
		public IColumn[] itemInfoColumns;
		/**
		 * Filled lazily by getProductsTree and never copied to a controller field, so the tree
		 * lives as long as the holder that carries it.
		 */
		public ProductsTree productTree;
		private TotalScoreManager totalScoreManager;

		/**
		 * Copied in either direction only for items documents, like the other pricing helpers
		 * below.
		 */
		private int storageId;
	}


	/**
	 * These fields are restored from the holder only when the document is a complex document; for
	 * other types they keep whatever value they already had.
	 */
	protected Products.IProductComparator _comparator;
	protected List<Attribute> _visibleFields;
	public IProductFilter _filtersNotUI;
	protected DocumentContentFilter _filter;
	protected SparseArray<ProductTreeItem> _productsByGUID;
	protected DocumentContentDataController.ProductItemInfo _info;
	protected IColumn[] _itemInfoColumns;
	protected IEditableColumn[] _editors;
	protected List<ProductTreeItem> _requiredProducts;
	protected AttributeValuesValidator _valuesValidator;


	
	/** Текущая сессия редактирования **/
	private IEditingManager _editManager;
	
	/** Текущий фокус **/
	protected Pair<Integer, Integer> _cacheFocusPosition;
	/** Текущее выделение **/
  	protected Pair<Integer, Integer> _cacheSelectionPosition;
  	
  	
  	
  	/**
  	 * Only ever set to true, in initState, when the document's price list id differs after the
  	 * price and payment managers are set up.
  	 */
  	protected boolean _isPriceListChanged = false;
  	protected int _storageId = 0;
	@Override
	public final boolean isReadOnly() {
		// View-only comes from the container's flag or from the editing manager refusing edits,
		// see initState.
		return super.isReadOnly() || _viewOnly;
	}

	/**
	 * Attachments removed during editing; their files are dealt with after the session closes. A
	 * holder with a null list leaves this initial empty list in place.
	 */
	protected ArrayList<DocumentAttachment> _deleted = new ArrayList<DocumentAttachment>();
 	

 	private boolean _viewOnly;
 	
 	
 	/**
 	 * The type checks below all test getDocument(), so they need initState to have set the
 	 * document first; they decide which field groups the synchronize methods copy.
 	 */
 	public final boolean isComplexDocument() {
		return getDocument() instanceof ComplexDocument;
	}
 	public final boolean isMerchendisingPhoto() {
		return getDocument() instanceof MerchendisingPhoto;
	}

	public final boolean isItemsDocument() {
		return getDocument() instanceof ItemsDocument;
	}
	

	public final boolean isMerchandising() {
		return getDocument() instanceof Merchandising;
	}
	
	public final boolean isWorksheetDocument() {
		return getDocument().type().isMerchandisingWorksheet();
	}
	
	public final boolean isPricingDocument() {
		// Documents that are not items documents are never pricing, and isPricing is not asked for
		// them.
		return isItemsDocument()
			?  getDocument().isPricing() 
			: false;
	}
	


	/**
	 * Документ является документом акции?
	 */
	public final boolean isSaleActionDocument() {
		// Compares the raw type code with a fixed value; addNewSaleAction creates documents with
		// the same code.
		return _document.getType() == 223;
	}
	public final boolean isShipmentDocument() {
		// Compares the raw type code with a fixed value.
		return _document.getType() == 374;
	}
	public final boolean isOrder() {
		return getDocument() instanceof Order;
	}
	
 	public final boolean isPosmDocument() {
		return getDocument() instanceof PosmDocument;
	}


    /** Сохраненное в состоянии данные документа */
	private InterstateData _data;
	/** Редактируемый документ */
	private Document _document;
	/**
	 * Taken from the session in initState, next to the document.
	 */
	private RecommendedAmounts _recAmounts;

	protected MerchandisingFieldsAccessDirector _mfad;
	
	
	
    protected PromoProductsManager _promo;
	protected SaleActionsManager _sam;
	/**
	 * Outer listener that onSaleActionsChanged forwards to after its own handling; _sam itself is
	 * pointed at this controller.
	 */
	private SaleActionsManager.Listener _samListener;
	
	protected PriceManager _prManager;

	protected PaymentTypesManager _ptm;
	protected DiscountManager _discounts;
	protected DiscountAmountManager _discountsAmount;
	protected Van _van;

	protected ProductLastSales _lastSales;
	protected DocumentUnitsCache _unitsCache;
	protected IGraphicalAttributesProvider<?> _visualization = null;
	
	protected DocumentAttributesManager _attributesManager;
    protected MerchFieldsAccess _merchFieldsAccess;
    protected DuplicatesChecker _duplicatesChecker;

    protected TotalScoreManager _totalScoreManager;
	
	
	/**
	 * UI caches (shown history, last values, focus, selection, animation) that are carried through
	 * the holder so they survive state recreation.
	 */
	protected SparseArray<Set<Integer>> _cacheShownHistory;
	protected HashMap<ObjId, String> _cacheLastDistrValues;
	protected Integer _animatePosition;
	protected IProductFilter _assortmentChecker;
	protected ISessionValidator _validator;
	
	
	@Override
	protected void initState(DataContainer data) {
		// Order matters here: the editing manager and document must be known before
		// synchronizeInstanceReferences, because that method chooses field groups by document
		// type.
		super.initState(data);
		
		_editManager = (IEditingManager) data.get(IEditingManager.class);
		// The holder may be absent on first entry; a new empty one is created below, which leaves
		// every restored field null so the checks further down create fresh objects.
		_data = (InterstateData) data.get(InterstateData.class);
		

		_document = _editManager.getSession().getCurrentDocument();
		_recAmounts = _editManager.getSession().getCurrentRecommendedAmounts();

		// A missing Boolean counts as editable; the result is then forced to view-only when the
		// manager cannot edit this document.
		Boolean view = (Boolean) data.get(Boolean.class);
		_viewOnly = view != null && view.booleanValue();
		_viewOnly = _viewOnly || !_editManager.canEditDocument(_document);
				
		if (_data == null) {
 			_data = new InterstateData();
		}
		
		// After this call, managers reused from the holder sit in the fields, so the null checks
		// below create only what is missing.
		synchronizeInstanceReferences();
		
		if (isPricingDocument()) {

			ItemsDocument doc = (ItemsDocument) _document;
			// The price list id is read before the managers are set up and again afterwards; if,
			// say, it was 5 before and 7 after, the price list is flagged as changed.
			int priceList = doc.getPriceListId();
			
			if (_prManager == null) {
				_prManager = new PriceManager(doc);
			}
			// A reused manager was removed from the document's listeners when the state was
			// destroyed, so it is registered again here; the document keeps no duplicates.
			doc.addListener(_prManager);
			
			
			if (_ptm == null) {
				// In read-only mode the payment manager is built without this controller as
				// listener, so no payment type callbacks arrive.
				_ptm = isReadOnly() 
					? new PaymentTypesManager(doc)
					: new PaymentTypesManager(this, doc);
			}
			else if (!isReadOnly()) {
				_ptm.setListener(this);
				_document.addListener(_ptm);
			}

			int priceListNew = doc.getPriceListId();
			if(priceList != priceListNew)
				_isPriceListChanged = true;
			
		}

		SessionContext sessionContext = _editManager.getSessionContext();
		// May be null; every use of _sam in this class checks for that.
		_sam = sessionContext.getSaleActionsManager();
		
		if(_attributesManager == null) {
			_attributesManager = new DocumentAttributesManager(_document);
		}
		// The attributes manager follows document changes only when editable; destroyState removes
		// it in either case.
		if(!isReadOnly()) {
			_document.addListener(_attributesManager);
		}
        if(_merchFieldsAccess == null) {
			_merchFieldsAccess = new MerchFieldsAccess(getDocument().getType());
        }
        if(_duplicatesChecker == null) {
        	_duplicatesChecker = new DuplicatesChecker();
        }
        
        if(_cacheShownHistory == null) {
        	_cacheShownHistory = new SparseArray<Set<Integer>>();
        }
        
        if(_cacheLastDistrValues == null) {
        	_cacheLastDistrValues = new HashMap<ObjId, String>();
        }
        
        // A new timer is made on each entry but not started; startAutoSaveTask starts it.
        _autoSaveTimer = new AutoSaveTimer(
        	_document, _editManager.getSession().getDocumentSessionID());

	}
	
	@Override
	protected void reenterState() {
		// Only re-reads fields from the holder; listeners stay as initState left them.
		super.reenterState();

		synchronizeInstanceReferences();
	}
	
	@Override
	protected void destroyState() {
		
		// Detaches every listener this controller registered so the document holds no references
		// to it.
		_document.removeListener(_attributesManager);
		if(_prManager != null) {
			_document.removeListener(_prManager);
		}
		if(_ptm != null) {
			_ptm.setListener(null);
			_document.removeListener(_ptm);
		}
		if (_sam != null) {
			_sam.setListener(null);
		}
		// The holder handed out by container() stays with that data container, so replacing _data
		// only cuts this controller's link to it.
		_data = new InterstateData();
	}
	
	protected IEditingManager getEditingManager() {
		return _editManager;
	}
		
	public boolean inScript() {
		return _editManager instanceof ScriptEditingManager;
	}


    protected RecommendedAmounts getRecommendedAmounts() { return _recAmounts; }
	public Document getDocument() { return _document; }
	@Override
	public final DocumentContentFilter getFilter() {
		return _filter;
	}

	protected final DataContainer container() {

		// Fields are pushed into the holder first so the next state receives their current values.
		synchronizeInterstateData();

		DataContainer data = new DataContainer();
		data.put(Boolean.class, _viewOnly);
		data.put(InterstateData.class, _data);
		data.put(IEditingManager.class, _editManager);
		return data;
	}	
	
	private void synchronizeInstanceReferences() {
		
		// This first group is copied for every document type.
		_attributesManager = _data.attributesManager;
		_merchFieldsAccess = _data.merchFieldsAccess;
		_duplicatesChecker = _data.duplicatesChecker;
		_visualization = _data.visualization;
		_validator = _data.validator;
		_mfad = _data.mfad;
		
		if(isComplexDocument()) {
			
			
			_lists = _data.lists;
			_productsByGUID = _data.productsByGUID;
			_requiredProducts = _data.requiredProducts;
			_filter = _data.filter;
			_filtersNotUI = _data.filterNotUI;
			_comparator = _data.comparator;
			_visibleFields = _data.visibleFields;
			_info = _data.info;
			_editors = _data.editors;
			_itemInfoColumns = _data.itemInfoColumns;
			_valuesValidator = _data.valuesValidator;
			// Photo documents never take the assortment checker, in either direction.
			if(!isMerchendisingPhoto()) {
				_assortmentChecker = _data.assortimentChecker;
			}
		}
		
		if(isItemsDocument()) {
			_prManager = _data.prManager;
			_ptm = _data.ptm;
			_discounts = _data.discounts;
			_discountsAmount = _data.discountsAmount;
			_van = _data.van;
			_lastSales = _data.lastSales;
			_unitsCache = _data.unitsCache;
			_promo = _data.promo;
			_storageId = _data.storageId;
		}

 		_isAutoNavigated = _data.isAutoNavigated;
		_cacheShownHistory = _data.cacheShownHistory;
		_cacheFocusPosition = _data.cacheFocusPosition;
		_cacheSelectionPosition = _data.cacheSelectionPosition;
		_cacheLastDistrValues = _data.cacheLastDistrValues;
		_animatePosition = _data.animatePosition;
		_totalScoreManager = _data.totalScoreManager;
		// The null check keeps the initial empty list when the holder has none yet.
		if(_data.deleted != null) {
			_deleted = _data.deleted;
		}

	}
	protected void synchronizeInterstateData() {
 		
  		// Reverse of synchronizeInstanceReferences, with the same type-based groups; _deleted is
  		// copied unconditionally.
  		_data.attributesManager = _attributesManager;
  		_data.merchFieldsAccess = _merchFieldsAccess;
  		_data.duplicatesChecker = _duplicatesChecker;
  		_data.visualization = _visualization;
  		_data.validator = _validator;
  		_data.mfad = _mfad;
 		
  		
		if(isComplexDocument()) {
			_data.lists = _lists;
			_data.filter = _filter;
			_data.filterNotUI = _filtersNotUI;
			_data.productsByGUID = _productsByGUID;
			_data.requiredProducts = _requiredProducts;
			_data.comparator = _comparator;
			_data.visibleFields = _visibleFields;
			_data.info = _info;
			_data.editors = _editors;
			_data.itemInfoColumns = _itemInfoColumns;
			_data.valuesValidator = _valuesValidator;
			if(!isMerchendisingPhoto()) {
				_data.assortimentChecker = _assortmentChecker;
			}
		}
		
		if(isItemsDocument()) {
	  		_data.prManager = _prManager;
	  		_data.ptm = _ptm;
	  		_data.discounts = _discounts;
	  		_data.discountsAmount = _discountsAmount;
	  		_data.van = _van;
	  		_data.lastSales = _lastSales;
	  		_data.unitsCache = _unitsCache;
	  		_data.promo = _promo;
	  		_data.storageId = _storageId;
		}
  		
 		_data.isAutoNavigated = _isAutoNavigated;
		_data.cacheShownHistory = _cacheShownHistory;
		_data.cacheFocusPosition = _cacheFocusPosition;
		_data.cacheSelectionPosition = _cacheSelectionPosition;
		_data.cacheLastDistrValues = _cacheLastDistrValues;
		_data.animatePosition = _animatePosition;
		_data.totalScoreManager = _totalScoreManager;
		_data.deleted = _deleted;
	}
	
	@Override
	public void goBack() {
		// Saves fields to the holder before the base class navigates away.
		synchronizeInterstateData();		
		super.goBack();
	}

	public int getPriceListId() {
		Document doc = getDocument();
		// Returns -1 for documents that are not items documents; the price list chooser treats -1
		// as no selection.
		return doc instanceof ItemsDocument
			? ((ItemsDocument) doc).getPriceListId()
			: -1;
	}

	int getPaymentTypId() {
		Document doc = getDocument();
		return doc instanceof ItemsDocument
			? ((ItemsDocument) doc).getPaymentTypeId()
			: -1;
	}

	@Override
	public void onPaymentTypesChanged(PaymentTypesManager manager) {
			
		// Relies on _prManager, which initState creates only for pricing documents, so this
		// callback assumes one.
		_ptm = manager;

		_prManager.onPaymentTypeChanged(manager, 
			(ItemsDocument) getDocument());
	}

	
	private boolean _showScriptMenu;

	  
   public void setShowScriptMenuFlag(boolean showScriptMenu) {
	   _showScriptMenu = showScriptMenu;
   }
   
	
	private boolean _isAutoNavigated = false;
	
	public boolean isAutoNavigated() {
		return _isAutoNavigated;
	}

	public void setAutoNavigated(boolean value) {
		_isAutoNavigated = value;
	}

	protected SimpleItem 
		_paymentTypeItem = null;
	
	protected SimpleItem 
  		_priceListItem = null;
	
	protected SimpleItem 
    		_numberItem = null;
	
	public boolean isPriceListChanged() {
		return _isPriceListChanged;
	}
	protected IProductsList _lists = null;

	public IChooserContext<PriceListInfo> getPriceListChooser() {
		
		return new IChooserContext<PriceListInfo>() {

			// The list is taken once when the chooser is built; an empty price manager gives an
			// empty list rather than asking it for lists.
			final ArrayList<PriceListInfo> _items =
				_prManager.isEmpty()
					? new ArrayList<PriceListInfo>(0)
					: _prManager.getPriceLists();
	   		
			@Override
			public ArrayList<PriceListInfo> items() {
				
				return _items;
			}

			@Override
			public int selection() {
				// Gives -1 when the document has no price list or there are no items; otherwise
				// the index found by CollectionUtil.indexOf for that id.
				int plid = ((ItemsDocument) getDocument()).getPriceListId();
				return plid != -1 && !_items.isEmpty()
					? CollectionUtil.indexOf(_items,  plid)
					: -1;
			}

			@Override
			public String caption() {
				return getString(R.string.price);
			}

			@Override
			public void choose(int which) {
				// Maps the picked position to its price list and goes through the same path as a
				// direct choice.
				choose(_items.get(  which));
			}
			@Override
			public void choose(PriceListInfo pl) {
		
				setPriceList(pl);
				
				// The list is redrawn after every choice, even when setPriceList did not change
				// anything.
				fireListChanged();
			}
		};
	}
	
	
	protected String getDocNumberString() {
		return getDocument().getDocumentNumber().toString();
	}

	protected String getPaymentTypeString() {
		
		ItemsDocument doc = (ItemsDocument)  getDocument();
		PaymentType pt = doc.paymentType();
		// A document without a payment type shows an empty string.
		return pt == null ? "" : pt.name();
	}

	protected String getPriceListString() {
		return _prManager.getNamePrice();
	}

	void setPriceList(PriceListInfo pl) {
		
		ItemsDocument doc = (ItemsDocument)  getDocument();
  		
  		// The shown price list item is updated only when the manager reports that it switched;
  		// _priceListItem must already exist.
  		if (_prManager.setCurrentPriceListById( pl.id(), doc)) {
			_priceListItem.setValue(getPriceListString());
			}
	}
	
	public final boolean usePromoActions() {
		return _promo != null
			|| _sam != null;
	}
	


	/**
	 * Можно ли создать документ акции
	 * @return true, если есть доступные акции
	 */
	public final boolean canCreateSaleAction() {
		// False when there is no sale actions manager or it returns a null or empty list.
		boolean hasActions = false;
		if (_sam != null) {
			List<SaleActionRule> rules = 
					_sam.getAvailableActions(_editManager.getSession());
			hasActions = rules != null && !rules.isEmpty();
		}
		return hasActions;
	}

	/**
	 * Проверяет, что для всех активных акций в сессии есть документы
	 * @return true, если документов акций не недостает
	 */
	public boolean checkForAbsentSaleActions() {

		// Starts with the number of rules active today and subtracts one for each sale action
		// document whose rule is among them; with 3 active rules and documents for 2 of them,
		// remain is 1 and the result is false. Without a manager or with a null list, remain stays
		// 0 and the result is true.
		int remain = 0;

		if (_sam != null) {
			// Активные на текущую дату
			List<SaleActionRule> actions = _sam.getActiveSaleActions();
			if (actions != null) {
				remain = actions.size();
				for (Document doc : _editManager.getSession()) {
					if (doc instanceof SaleAction) {
						SaleAction action = (SaleAction) doc;
						if (actions.contains(action.rule()))
							remain--;
					}
				}
			}
		}
		return remain == 0;
	}

	/**
  	 * Сохранить сессию, с учетом выполнения скирпта. 
  	 */
  	public void saveSession() {
  		// Saving runs through the validator with _beforeSaveSession before and _afterCloseSession
  		// after; the last argument depends on the script menu flag.
  		getSessionValidator().saveSession(
  			(IErrorContext) getActivity(),
  				_beforeSaveSession, _afterCloseSession, !_showScriptMenu);  		
  	}
  	
	/**
 	 * Отменить сессию 
 	 */
	public void cancelSession() {
		_editManager.closeSession(false, isReadOnly(), true);
	}

  	private ISaveCallback _beforeSaveSession = new ISaveCallback() {
  		
  		public void callback(boolean save) {
  			
  			// The filter state is stored only on save, but auto-save is stopped in either case.
  			if(save) {
  				Logger.debug(getClass().toString(), "execute _beforeSaveSession callback");
				_editManager.getSessionContext().saveDocumentFilterState();
  			}
			stopAutoSaveTask();
		}
  	};

  	private ISaveCallback _afterCloseSession = new ISaveCallback() {

  		public void callback(boolean save) {
			
			// The script control dialog appears only when the flag is set and the manager is a
			// script manager; fields are pushed to the holder first so the dialog works with
			// current values.
			if (_showScriptMenu) {
  				if (_editManager instanceof ScriptEditingManager) {
  					synchronizeInterstateData();
  					ScriptEditingManager sem = (ScriptEditingManager)_editManager;
  					sem.showControlDialog(getActivity());
  				}
  			}
			
	        if(_deleted != null) {
	        	int state = getDocument().getState();
	        	// The deleted files are handled when the session was saved or when the document
	        	// state equals 13, and the list is cleared only in that case.
	        	if((save && state != 13) || state == 13) {
		        	for(DocumentAttachment da : _deleted) {
		        		int count = da.getCount();
		        		// The file is removed only when exactly one reference remains; counts
		        		// above one keep the file and counts below one are only logged.
		        		if(count == 1) {
		        			FileUtils.deleteFileIfExists(da.getFileName());
		        		}
		        		else if(count < 1) {
		        			Logger.warn(TAG, String.format("Attachment has %d references it is not ok!", count));
		        		}
		        	}
		        	
		        	_deleted.clear();
	        	}
	        }
		}
  	};

  	public IErrorDialogContext getErrorContext() {
  		return getSessionValidator().getErrorContext();
  	}
	
  	protected ISessionValidator getSessionValidator() {
  		
  		// Created once from the current _mfad, _requiredProducts and _filtersNotUI; later changes
  		// to those fields do not reach an existing validator, which is kept in the holder.
  		if (_validator == null)	{
  			_validator = 
  				new SessionValidator(getEditingManager(), _mfad, _requiredProducts, _filtersNotUI);
  		}
  		
  		return _validator;
  	}

  	public void setSaleActionsListener(SaleActionsManager.Listener listener) {
  		// Nothing happens without a sale actions manager. The manager always reports to this
  		// controller, which forwards to the given listener; sale actions are initialised only when
  		// a listener is given.
  		if (_sam != null) {
			_sam.setListener(this);
			_samListener = listener;
			if (listener != null) {
				_sam.initSaleActions(_document);
			}
  		}
  	}
    public void onSaleActionsChanged(boolean available) {

    	// When actions become unavailable, sale action documents whose rule is no longer active
    	// are removed; a null rule list removes every sale action document.
    	if (!available) {
    		ArrayList<Document> toDelete = new ArrayList<Document>();

    		List<SaleActionRule> rules = _sam.getActiveSaleActions();

    		for (Iterator<Document> iterator = getEditingManager().getSession().iterator(); iterator.hasNext();) {
    			Document doc = iterator.next();
    			SaleAction action = SaleAction.cast(doc);
    			if (action != null && (rules == null || !rules.contains(action.rule())))
    				toDelete.add(action);
    		}

    		// Documents are collected first and deleted afterwards so the session is not changed
    		// while it is being iterated.
    		for (Iterator<Document> iterator = toDelete.iterator(); iterator.hasNext();) {
    			Document doc = iterator.next();
    			getEditingManager().deleteDocument(doc);
    		}
    	}
    	if (_samListener != null)
    		_samListener.onSaleActionsChanged(available);
    }

	/**
	 * Добавляет документ акции
	 */
	public void addNewSaleAction() {

		// The first document of the session serves as master for the new sale action.
		Document master = getEditingManager().getSession().first();

		Document saleAction = 
				Documents.createDocument(223, master);

		getEditingManager().addNewDocument(saleAction);
	}
	
	public static final String SET_DEFAULT_VALUES_FLAG = "SET_DEFAULT_VALUES_FLAG";
    private AutoSaveTimer _autoSaveTimer;

	public void moveToPrevious() {

		// Assumes a script editing manager; at index 0 nothing happens.
		final ScriptEditingManager sem = (ScriptEditingManager) _editManager;
		final int index = sem.currentSessionIndex();
		
		if (index > 0) {
			ISaveCallback afterSessionClose= new ISaveCallback() {
				
				@Override
				public void callback(boolean save) {
	    			// Moving to the previous session happens only after the current one has been
	    			// saved and closed.
	    			sem.gotoSession(index-1);
				}
			};
			
	  		getSessionValidator().saveSession((IErrorContext)getActivity(),
	  			_beforeSaveSession, afterSessionClose, false);
		}
	}
	 
	public void setAnimatePosition(int position) {
		this._animatePosition = position;		
	}

	public void clearAnimatePosition() {
		this._animatePosition = null;		
	}
    public boolean isAnimatePosition(int position) {
    	// A null position means no animation is pending; clearAnimatePosition restores that.
    	return _animatePosition != null &&
    		_animatePosition.intValue() == position;
    }
    public boolean isSomeAnimation() {
    	return _animatePosition != null;
    }
    
    protected ProductsTree getProductsTree() {
    	
    	// The tree is built once per holder and its build time is logged; later calls return the
    	// same tree.
    	if (_data.productTree == null) {
			long startTime = System.currentTimeMillis();
    		_data.productTree = Products.getProductHierarchy();
			Logger.info(getClass().getSimpleName(),
				"Product tree generation time %d ms", 
				System.currentTimeMillis() - startTime);
    	}
    	return _data.productTree; 
    }
    
    
    void setPartialInput(boolean value) {
    	// Stored on the holder directly, so the value survives state recreation without the
    	// synchronize methods.
    	_data.isPartialInput  = value;
    }
    boolean isPartialInput() {
    	return _data.isPartialInput;
    }



  	public void startAutoSaveTask() {
  		// A running timer is left alone, so repeated calls do not restart it.
  		if(_autoSaveTimer != null && !_autoSaveTimer.isStarted()) {
  			_autoSaveTimer.start();
  		}
  	}

  	public void stopAutoSaveTask() {
  		// Also called by _beforeSaveSession whenever a save is attempted.
  		_autoSaveTimer.stop();
  	}
}
