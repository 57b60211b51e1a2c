/*
 * Manages editing of the session's current document on a product-list screen. It resolves the
 * document, its item editor, units, fields and editable columns from the session and caches most
 * of them in fields on first use. Those caches are not refreshed if the session's current document
 * changes. getProductContentInfo turns one product into display data: amounts, price, unit and one
 * field per visible column. setValue and limitAmount write user input back into the document's
 * item collections, applying unit rates, rounding, stock and promo limits, and linked-field rules.
 * setProductList must be called before any method that reads the product lists.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.logic.AttributeValuesValidator;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.logic.ActionAttributesProvider;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.IGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.MerchandisingFieldsAccessDirector;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.ProductGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.Storage;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.actionlog.ActionLog;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.DocumentItemsCollection;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.docs.PosmDocument;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.docs.Shipment;
import ru.pelraro.android.optimum.logic.document.AmountColumn;
import ru.pelraro.android.optimum.logic.document.AttributeColumn;
import ru.pelraro.android.optimum.logic.document.ColumnAttributesManager;
import ru.pelraro.android.optimum.logic.document.IColumn;
import ru.pelraro.android.optimum.logic.document.IDocumentItemsEditor;
import ru.pelraro.android.optimum.logic.document.IEditableColumn;
import ru.pelraro.android.optimum.logic.document.IField;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.infostring.IStorage;
import ru.pelraro.android.optimum.logic.infostring.ItemsDocumentStorage;
import ru.pelraro.android.optimum.logic.infostring.MerchandisingStorage;
import ru.pelraro.android.optimum.logic.persistent.mappers.AutosubstitutionsMapper;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.recommended.RecommendedAmounts;
import ru.pelraro.android.optimum.logic.restriction.RestrictionManager;
import ru.pelraro.android.optimum.logic.round.IRoundAlgorithm;
import ru.pelraro.android.optimum.logic.round.RoundAlgorithms;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.states.Session;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class DocumentContentManager {

	private static final String TAG = DocumentContentManager.class.getSimpleName();

	/**
	 * Filled lazily from Services by getEditingManager, so code should call the getter rather than
	 * read this field directly.
	 */
	private SessionManager _editingManager;
	/**
	 * Shared with the session through setEditor, so a later manager for the same session reuses
	 * this editor instead of creating a new one.
	 */
	private IDocumentItemsEditor _editor;
	private ActionAttributesProvider _actionAttrProvider;
	/**
	 * Created only once a predicate provider has been set; until then getVisualization returns
	 * null.
	 */
	private IGraphicalAttributesProvider<ProductTreeItem> _visualization;
	private ProductGraphicalAttributesProvider.PredicateProvider _predicateProvider;
	private IProductsList _productsList;
	private ProductsTree _productTree;
	private RecommendedAmounts _recAmounts;
	private AttributeValuesValidator _valuesValidator;
	/**
	 * Cached items of an ItemsDocument; it stays null for any other document.
	 */
	private DocumentItemsCollection _ordDocItems;
	private List<ProductTreeItem> _products;
	private Context _context;
	private boolean _isReadOnly;
	/**
	 * Agent setting read once; canInputFloatAmount switches on its values 0, 1 and 2.
	 */
	private Integer _floatingPointKeyOption;
	private List<Attribute> _fields;
	private List<Attribute> _visibleFields;
	private IRoundAlgorithm _roundAlgorithm;
	/**
	 * Built once from the visible fields and not rebuilt if those fields are later filtered
	 * differently.
	 */
	private IEditableColumn[] _editableColumns;
	/**
	 * Merchandising.Null marks a lookup that found nothing, which differs from null meaning no
	 * lookup has run yet.
	 */
	private Merchandising _historyMerch;
	/**
	 * Maps object id to attribute id to the substituted value, so recalculateAutosubstitutions can
	 * remove earlier substitutions that are still unchanged.
	 */
	private HashMap<ObjId, SparseArray<AttributeValue>> _autosubstitutions;
	private boolean _isAlwaysShowRecommendedAmounts;
	private ColumnAttributesManager _columnAttributesManager;
	/**
	 * Boolean caches where null means not computed yet.
	 */
	private Boolean _showingHistoryValues = null;
	private Boolean _showingHistoryValuesOnlyAfterInput = null;
	/**
	 * Threshold in minutes, read at construction; zero or less turns off delay logging in
	 * checkMerDelay.
	 */
	private int _logMerDelay = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_LOG_MER_DELAY_MIN);
	/**
	 * Starts at construction time, so the first measured input gap counts from when this manager
	 * was created.
	 */
	private long _lastInputTime = System.currentTimeMillis();
	/**
	 * Unfiltered product list kept alongside the filtered _productsList.
	 */
	private IProductsList _productsListFull;

	/**
	 * The read-only flag and the recommended-amounts setting are captured once here; later changes
	 * in the session do not reach this instance.
	 */
	public DocumentContentManager(Context context){

		_context = context;
		_isReadOnly = getEditingManager().isCurrentSessionReadOnly();
		_isAlwaysShowRecommendedAmounts = Documents.alwaysShowRecommendedAmounts();
	}

	public void setPredicateProvider(ProductGraphicalAttributesProvider.PredicateProvider predicateProvider){

		_predicateProvider = predicateProvider;
	}

	public ProductGraphicalAttributesProvider.PredicateProvider getPredicateProvider(){

		return _predicateProvider;
	}

	/**
	 * Stores the filtered list, the full list and the tree items; getProducts, getVisibleFields,
	 * getDefaultValues and getFilledCount read what is set here.
	 */
	public void setProductList(IProductsList productsList, IProductsList productsListFull, List<ProductTreeItem> productTreeItems){

		_productsList = productsList;
		_productsListFull = productsListFull;
		_products = productTreeItems;
	}

	public IProductsList getProductsList(){

		return _productsList;
	}
	public IProductsList getProductsListFull() {
		return _productsListFull;
	}

	public List<ProductTreeItem> getProducts(){

		return _products;
	}

	/**
	 * Synchronized so that concurrent first calls load the product hierarchy only once; it is the
	 * only synchronized member.
	 */
	public synchronized ProductsTree getProductsTree(){

		if(_productTree == null)
			_productTree = Products.getProductHierarchy();
		return _productTree;
	}

	/**
	 * Not cached: each call asks the session for its current document and casts it, which throws
	 * ClassCastException if that document is not a ComplexDocument.
	 */
	public ComplexDocument<?> getDocument(){

		return (ComplexDocument<?>)getEditingManager().getSession().getCurrentDocument();
	}

	/**
	 * For non-items documents this returns null and repeats the instanceof check on every call.
	 */
	public DocumentItemsCollection getDocumentItems(){

		if (_ordDocItems == null && getDocument() instanceof ItemsDocument)
			_ordDocItems = ((ItemsDocument)getDocument()).getItems();

		return _ordDocItems;
	}

	public Storage getStorage(){

		if (getDocument() instanceof ItemsDocument){

			return ((ItemsDocument)getDocument()).storage();
		}
		return null;
	}

	/**
	 * Lookup order is the cached field, then the session's editor, then a new ProductEditor. A new
	 * editor is toggled when its partial flag differs from the session's partial view (editor not
	 * partial, session partial, so toggle) and is then stored in the session.
	 */
	public IDocumentItemsEditor getEditor(){

		Session session = getEditingManager().getSession();

		if(_editor == null){
			_editor = session.getEditor();
			if (_editor == null)
			{
				_editor = new ProductEditor(this);
				if (_editor.isPartial() != session.isPartialView())
					_editor = _editor.toggle();
				session.setEditor(_editor);
			}
		}
		return _editor;
	}

	/**
	 * May return null if the session holds no recommended amounts; a null result is not cached and
	 * is fetched again on the next call.
	 */
	public RecommendedAmounts getRecommendedAmounts(){

		if(_recAmounts == null)
			_recAmounts = getEditingManager().getSession().getCurrentRecommendedAmounts();

		return _recAmounts;
	}

	/**
	 * Document types that cannot be recommended never show them; others follow the setting
	 * captured in the constructor.
	 */
	public boolean isShowingRecommendedAmounts(){

		if (getDocument().type().canBeRecommended())
			return _isAlwaysShowRecommendedAmounts;
		else
			return false;
	}

	/**
	 * Outside merchandising, and while the units cache has no modified units, the product's
	 * document line is passed in so its stored unit can decide; otherwise the unit comes from the
	 * product node alone.
	 */
	public Unit getCurrentUnitForProductItem(ProductTreeItem node){

		Unit productUnit = null;
		ComplexDocument<?> doc = getDocument();

		if (!isMerchandising() && !doc.getUnitsCache().isChanged())
		{
			DocumentItem orderItem = getEditor().get(node);
			productUnit = doc.getUnitsCache().getUnitFor(node, orderItem);
		}
		else
		{
			productUnit = doc.getUnitsCache().getUnitFor(node, null);
		}

		return productUnit;
	}

	/**
	 * Sums the amount of one item id over every other items document in the session that does not
	 * use a warehouse. The current document is excluded by reference. Example: two other van
	 * documents holding 3 and 2 of the item give 5. Returns 0 when the current document is not an
	 * ItemsDocument.
	 */
	public double getAmountFromOtherDocuments(Document currentDoc, int itemID){

		double result = 0;
		if (currentDoc instanceof ItemsDocument){
			for (Document another: getEditingManager().getSession()){

				if (another instanceof ItemsDocument && another != currentDoc)
				{
					ItemsDocument itDoc = (ItemsDocument)another;
					if (!itDoc.isWarehouseUses())
					{
						DocumentItem item = itDoc.getItems().getById(itemID);
						if (item != null)
						{
							result += item.getAmount();
						}
					}
				}
			}
		}
		return result;
	}

	public boolean isItemsDocument(){

		return getDocument().isItemsDocument();
	}

	public boolean isWorksheetDocument(){

		return getDocument().type().isMerchandisingWorksheet();
	}

	public boolean isTableDocument() {

		return getDocument().type().isAnketSV();
	}


	public boolean isMerchandising(){

		return getDocument().isMerchandising();
	}

	/**
	 * History lookup runs only when the type's extra-fields attribute contains the
	 * "$DocMerchHistory" marker. It searches the previous document of the master when the master
	 * is merchandising, otherwise of this document. Both outcomes are cached, with
	 * Merchandising.Null for none, and the sentinel is returned to callers as null. Without the
	 * attribute nothing is cached and the check repeats on each call.
	 */
	public Merchandising getHistoryMerch(){

		if(_historyMerch == null && isMerchandising()){
			Merchandising doc = (Merchandising)getDocument();
			AttributeValue av = doc.type().getAttributeValue(Attributes.ID.ATTR_MERCH_EXTRA_FILEDS);
			if (av != null){

				if (av.getText().contains("$DocMerchHistory"))
				{
					Document master = doc.master();
					Merchandising m = master != null && master.isMerchandising() ? (Merchandising)master : doc; 
					Merchandising prev = Documents.getPreviousDocument(m);
					_historyMerch = prev == null
						? Merchandising.Null
						: prev;
				}
				else
				{
					_historyMerch = Merchandising.Null;
					Logger.warn(TAG, 
						"Attribute 1091 is %s. To display information from previous document it must be equal to \"$DocMerchHistory\"", 
						av.getText());
				}
			}
		}

		return _historyMerch != Merchandising.Null ? _historyMerch : null;
	}

	/**
	 * Despite the getter-like name, this writes into the document. For type 72, each product
	 * matching the storage gets a line whose amount and recommended amount equal the storage
	 * amount; products with no unit are skipped. For a new merchandising document without a
	 * master, each field's default value is set for every product in the filtered list.
	 */
	public void getDefaultValues() {
		ComplexDocument<?> document = getDocument();
		if (document.getType() == 72) {
			ItemsDocument doc = (ItemsDocument)document;
			for(ProductTreeItem item : getProducts()){
				if (doc.storage().match(item.node())){
					DocumentItem newItem = new DocumentItem(item.id());
					Unit unit = getCurrentUnitForProductItem(item);
					if (unit != null){
						double storageAmount = doc.storage().amount(item.id());
						newItem.setAmount(storageAmount);
						newItem.setRecommendedAmount(storageAmount);
						newItem.setUnitID(unit.id());
						doc.getItems().set(newItem);
					}
				}
			}
		} else if (isMerchandising() && document.isNew() && document.getMasterDocumentId().isEmpty()) {
			// FIXME не надо задавать значения по умолчанию, если в документе уже что-то измеряли - нужно вставить условие
			Merchandising doc = (Merchandising) document;
			for (Attribute attribute : getFields()) {
				AttributeValue av = attribute.attributes()
					.getFirstValue(Attributes.ID.MERCH_FIELD_DEFAULT_VALUE);
				if (av != null) {
					for(ProductTreeItem product: getProductsList().getProducts())
						doc.getItems().setValue(new ObjAttributeKey(attribute.id(), product.objectId()), av);
				}
			}
		}
	}

	/**
	 * Merchandising, and items whose dictId is neither 1 nor 16, always allow decimals. Otherwise
	 * option 0 allows them only with no unit or a unit level above 1; for example a level-1 unit
	 * gives false. Option 1 allows them, option 2 forbids them, and any other option leaves true.
	 */
	public boolean canInputFloatAmount(ProductTreeItem item) {
		boolean result = true;
		if (!isMerchandising() && (item == null || item.dictId() == 1 || item.dictId() == 16)) {
			switch (getFloatingPointKeyOption()) {
				case 0:
					if (item != null) {
						Unit unit = getCurrentUnitForProductItem(item);
						result = unit == null || unit.level() > 1;
					}
				break;
				case 1:
					result = true;
				break;
				case 2:
					result = false;
				break;
			}
		}
		return result;
	}

	public boolean isReadOnly(){

		return _isReadOnly;
	}

	public List<Attribute> getFields(){

		if(_fields == null){
			_fields = getDocument().type().getAttributesToMerchandise();
		}
		return _fields;
	}

	/**
	 * Visible fields come from the merchandising access rules for the current products. They are
	 * then filtered by an agent setting holding attribute ids separated by ";". Example: "12;x;34"
	 * yields ids 12 and 34, and the unparsable part is skipped. If no id parses, no filter is
	 * applied. _visibleFields must be assigned before getAccessFields is called, because that
	 * method reads the field directly.
	 */
	public List<Attribute> getVisibleFields(){

		if(_visibleFields == null){
			_visibleFields = getDocument().getMerchFieldsAccess().getVisibleAttributes(getFields(), getProducts());

			// фильтрация видимых полей по значениям признаков клиента из списка настройки
			String accessClientsString = Persons.getAgentAttributeString(Attributes.ID.ATTR_COLLECTION_FIELD_AVAILABILITY);
			if (!"".equals(accessClientsString)){
				ArrayList<Integer> accessClientsList = new ArrayList<Integer>();
				for (String clientId : accessClientsString.split(";")) {
					try {
						accessClientsList.add(Integer.parseInt(clientId));
					} catch (Exception e) {
						//если преобразование не удалось, то значение игнорируется и подставляется следующее
					}
				}
				if (accessClientsList.size() > 0)
					_visibleFields = getAccessFields(accessClientsList);
			}
		}
		return _visibleFields;
	}

	/**
	 * Keeps a field when, for each listed attribute id, the field has no non-empty values for that
	 * id or at least one of them equals a non-empty client value. The loop over ids stops at the
	 * first id that fails. Example: the field lists A and B for id 12; a client with B keeps it, a
	 * client with only C drops it.
	 */
	public List<Attribute> getAccessFields(ArrayList<Integer> accessClients) {
		List<Attribute> accessFields = new ArrayList<Attribute>();
		//цикл по полям анкеты
		for (Attribute attr : _visibleFields) {
			boolean emptyFlag = true;
			//цикл по признакам из настройки
			for (Integer accessClient: accessClients) {
				// The client's values are fetched again for each field and id; they come from the
				// document's client, not from the field.
				List<AttributeValue> accessValues = attr.attributes().valuesOf(accessClient);
				List<AttributeValue> clientValues = getDocument().getClient().attributes().valuesOf(accessClient);
				//цикл по кодам полей типа доступный список
				for (AttributeValue accessValue : accessValues) {
					if (!accessValue.isEmpty()) {
						emptyFlag = false;
						for (AttributeValue clientValue : clientValues) {
							if (!clientValue.isEmpty() && accessValue.equals(clientValue)) {
								emptyFlag = true;
								break;
							}
						}
						if (emptyFlag)
							break;
					}
				}
				if (!emptyFlag)
					break;
			}
			if (emptyFlag) {
				accessFields.add(attr);
			}
		}
		return accessFields;
	}

	/**
	 * Ids of the visible fields the user may not set.
	 */
	public ArrayList<Integer> getReadOnlyFields() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (Attribute attr : getVisibleFields())
			if (!attr.isEditable())
				result.add(attr.id());
		return result;
	}

	/**
	 * Rebuilds the whole read-only id list on every call, so the cost grows with the number of
	 * visible fields.
	 */
	public boolean isFieldReadOnly(int columnId) {
		return getReadOnlyFields().contains(columnId);
	}

	public IEditableColumn[] getEditableColumns() {
		if (_editableColumns == null) {
			_editableColumns = createEditableColumns(getVisibleFields(), true);
		}
		return _editableColumns;
	}

	/**
	 * False when the document type has no extra-fields attribute; otherwise true only if its text
	 * contains the history marker.
	 */
	public Boolean isShowingHistoryValues() {

		if(_showingHistoryValues==null){
			AttributeValue showHistory = getDocument().type().getAttributeValue(Attributes.ID.ATTR_MERCH_EXTRA_FILEDS);
			_showingHistoryValues = showHistory == null ? false : showHistory.getText().contains("$DocMerchHistory");
		}

		return _showingHistoryValues;
	}

	/**
	 * True only when history is shown and the type's show-after-input attribute exists and reads
	 * as boolean true.
	 */
	public Boolean isShowingHistoryValuesAfterInput() {

		if(_showingHistoryValuesOnlyAfterInput==null){
			if (isShowingHistoryValues()) {
				AttributeValue showHistoryAfterInput = getDocument().type().attributes().getFirstValue(Attributes.ID.ATTR_SHOW_DATA_AFTER_INPUT);
				_showingHistoryValuesOnlyAfterInput = showHistoryAfterInput != null
					&& showHistoryAfterInput.getBoolean();
			} else
				_showingHistoryValuesOnlyAfterInput = false;
		}

		return _showingHistoryValuesOnlyAfterInput;
	}

	/**
	 * Worksheet lookup: the access director maps the product's object to an attribute id, and -1
	 * means the product has no field.
	 */
	private Attribute getAttributeFor(ProductTreeItem item) {
		Merchandising doc = (Merchandising) getDocument();
		int attrId = doc.getMerchFieldsAccess().getAttrIdForObject(item.objectId());
		return attrId != -1 ? CollectionUtil.find(getFields(), attrId) : null;
	}

	/**
	 * Only document type 0 gets a provider here. It is recreated whenever the session's partial
	 * view flag flips, Parts when partial and Items otherwise. For other types the cached value is
	 * returned unchanged, which stays null unless a type-0 document set it.
	 */
	public ActionAttributesProvider getActionsProvider() {
		ComplexDocument<?> doc = getDocument();

		if (doc.getType() == 0) {
			boolean partial = getEditingManager().getSession().isPartialView();

			if (partial) {
				// need to change actions provider?
				if (_actionAttrProvider == null
					|| _actionAttrProvider.getType() != ActionAttributesProvider.Type.Parts)
					_actionAttrProvider = new ActionAttributesProvider(ActionAttributesProvider.Type.Parts, doc.getClient());
			}

			if (!partial) {
				// back to Items mode
				if (_actionAttrProvider == null
					|| _actionAttrProvider.getType() != ActionAttributesProvider.Type.Items)
					_actionAttrProvider = new ActionAttributesProvider(ActionAttributesProvider.Type.Items, doc.getClient());
			}
		}

		return _actionAttrProvider;
	}

	/**
	 * Built with the document's client once a predicate provider exists; while none is set the
	 * result is null and creation is retried on each call.
	 */
	public IGraphicalAttributesProvider<ProductTreeItem> getVisualization(){

		if(_visualization == null && _predicateProvider != null)
			_visualization = new ProductGraphicalAttributesProvider(_context, _predicateProvider, getDocument().getClient());
		return _visualization;
	}

	/**
	 * An attribute column gets storage for its own document, attribute and items, which may belong
	 * to an associated document. Other merchandising columns get storage without an attribute.
	 * Items documents get ItemsDocumentStorage with the cached _recAmounts, which only
	 * getRecommendedAmounts fills.
	 */
	public IStorage getDocumentInfoStorage(ProductContentInfo info, IEditableColumn c) {
		IStorage storage = null;
		ProductTreeItem item = info == null ? null : info.getItem();
		if (c instanceof AttributeColumn) {
			AttributeColumn c_ = (AttributeColumn)c;
			storage = new MerchandisingStorage(c_.document(), item, c_.attribute(),
					getFields(), c_.items(), getProductsList(), getProductsTree());
		} else if (isMerchandising()) {
			Merchandising document = (Merchandising) getDocument();
			storage = new MerchandisingStorage(document, item, null,
					getFields(), document.getItems(), getProductsList(), getProductsTree());
		} else {
			storage = new ItemsDocumentStorage((ItemsDocument) getDocument(), item, getProductsTree(),
					_recAmounts, getProductsList());
		}
		return storage;
	}

	public ProductContentInfo getProductContentInfo(ProductTreeItem item) {
		return getProductContentInfo(item, false);
	}

	/**
	 * Builds display data for one product. First come style, unit, comment and, for items
	 * documents, amounts and price. Next comes one field per shown column, with values scaled to
	 * the current unit, editability, validation, restriction and history values. A second pass
	 * flags dependent required answers. With removeNotEditableColumn set, merchandising fields the
	 * document forbids are dropped instead of just marked non-editable.
	 */
	public ProductContentInfo getProductContentInfo(ProductTreeItem item, boolean removeNotEditableColumn) {

		ProductContentInfo result = new ProductContentInfo(item);
		ComplexDocument<?> doc = getDocument();
		IDocumentItemsEditor editor = getEditor();

		// The autosubstituted mark is only available after recalculateAutosubstitutions has filled
		// the map.
		if (_autosubstitutions != null)
			result.setAutosubstituted(_autosubstitutions.containsKey(item.objectId()));

		IGraphicalAttributesProvider<ProductTreeItem> vis = getVisualization();
		ActionAttributesProvider actionsProvider = getActionsProvider();

		result.setStyle(vis, actionsProvider);
		result.setUnit(getCurrentUnitForProductItem(item));
		result.setUnitsList(doc.getUnitsCache().getUnits(item));
		// Item comments are read only for merchandising documents and type 0.
		if (item != null && (isMerchandising() || doc.getType() == 0))
			result.setComment(doc.getItemComment(item.dictId(), item.id()));

		if (getDocument() instanceof PosmDocument)
		{
			// The inventory amount is looked up by the product's dictionary id and item id.
			result.setPosmAmount(((PosmDocument)getDocument()).getInventoryAmount(
							item.dictId(), item.id()));
		}

		Double amount = null;

		// Editor amounts are kept in base units and divided by the unit rate for display. Example:
		// 24 pieces with a unit of rate 12 show as 2. Amount stays null when there is no line or
		// no unit.
		if (doc.isItemsDocument()) {

			DocumentItem di = editor.get(item);
			if (di != null && result.getUnit() != null) {
				amount = editor.getAmount(item);
				result.setSum(di.getSumRoubles());
				result.setReservedAmount(di.getReservedAmount() / result.getUnit().rate());
				result.setRecommendedAmount(di.getRecommendedAmount());
				amount = amount / result.getUnit().rate();
			}

			// A recommended amount from the session's RecommendedAmounts overrides the line's
			// value; both are divided by the unit rate further down.
			if (isShowingRecommendedAmounts()){
				RecommendedAmounts rA = getRecommendedAmounts();
				if (rA != null) {
					Double recommendedAmount = rA.valueFor(item.objectId());
					if (recommendedAmount != null)
						result.setRecommendedAmount(recommendedAmount);
				}
			}

			// The price is the line's cost, or the editor's product price when there is no line.
			// It is multiplied by the rate to give a price per chosen unit; for example 10 per
			// piece at rate 12 becomes 120.
			double price = di == null ? editor.getProductPrice(item) : di.getCostRoubles();
			double store = editor.getStoreAmount(item);
			// Without a van the van amount counts as 0 in the amount string.
			double van = doc.getVan() == null ? 0 : doc.getVan().amount(item
				.id());

			SaleAction action = SaleAction.cast(doc);
			if(action != null)
				result.setLimitAmount(action.amounts().amount(item.id()));

			if (result.getUnit() != null){

				result.setAmountString(doc.formatItemAmountString(store/result.getUnit().rate(), 
					van/result.getUnit().rate()));
				result.setRecommendedAmount(result.getRecommendedAmount() / result.getUnit().rate());
				price *= result.getUnit().rate();
			}
			else {
				result.setAmountString(doc.formatItemAmountString(store, van));
			}

			// For a shipment, the master invoice's amount of the same item is shown as the master
			// amount, without unit scaling.
			Shipment shipment = Shipment.cast(doc);
			if(shipment != null){
				Invoice invoice = shipment.master();
				if(invoice != null) {
					DocumentItem orderItem = invoice.getItems().getById(item.id());
					if(orderItem != null)
						result.setMasterAmount(orderItem.getAmount());
				}
			}

			result.setPrice(price);
		}

		IEditableColumn[] columns = getEditableColumns();
		ArrayList<IField> fields = new ArrayList<IField>(columns.length);
		for(int i = 0; i < columns.length; i++){
			IEditableColumn c_ = columns[i];
			// Worksheet and AnketSV documents show every column. Others show only visible columns,
			// except that a lone Amount column is always shown.
			if (isWorksheetDocument() || isTableDocument() || c_.isVisible() || (c_.type() == IColumn.Type.Amount && columns.length == 1))
			{
				IField field = c_.create();
				fields.add(field);
				if (field.isUnitsUses())
					result.setUseUnits(true);
			}
		}
		result.setFields(fields);
		double sum = 0.0;
		SparseArray<AttributeValue> historyValues = new SparseArray<AttributeValue>();

		Iterator<IField> it = result.getFields().iterator();
		while(it.hasNext()) {
			IField f = it.next();

			// The cast to ItemsDocument relies on createEditableColumns adding an AmountColumn
			// only for items documents. The field is editable only when the session is not
			// read-only, a unit is known, and any promo products manager allows the item.
			if(f.column().type() == IColumn.Type.Amount) {
				AmountColumn.Field f_ = (AmountColumn.Field)f;
				f_.value = amount;
				f_.editable = false;
				f_.decimal = canInputFloatAmount(item);
				if (!isReadOnly()) {
					f_.editable = result.getUnit() != null;
					ItemsDocument doc_ = ((ItemsDocument)doc);
					if (doc_.getPromoProductsManager() != null) {
						f_.editable = f_.editable &&
								doc_.getPromoProductsManager().isEditable(item.id());
					}
				}
			} else {
				AttributeColumn.Field f_ = (AttributeColumn.Field)f;
				AttributeColumn c_ = f_.column();
				// The worksheet has a single shared column, and its attribute is reassigned for
				// each product before use.
				if (isWorksheetDocument())
					c_.attribute = getAttributeFor(item);
				Attribute attr = c_.attribute();

				// A worksheet product with no attribute returns early, skipping the remaining
				// fields, the dependency pass, history info and obligatory attributes.
				if (attr == null) {
					// for worksheet
					f_.values = null;
					f_.editable = false;
					f_.error = null;
					return result;
				}

				// A read-only session forbids editing, and columns of this document are editable.
				// Columns of an associated document need the session's permission to edit that
				// document and the product node belonging to that document's type.
				f_.values = c_.items().getValues(attr.id(), item.objectId());
				if (isReadOnly())
					f_.editable = false;
				else if (c_.document() == doc)
					f_.editable = true;
				else {
					f_.editable = getEditingManager().canEditDocument(c_.document())
						&& item.node().isItemOf(c_.document().type().id());
				}

				// Validation stops at the first value with an error, so f_.error holds that
				// message, or the last validator result when none fails.
				AttributeValuesValidator avv = getValuesValidator();
				if (f_.editable && avv != null) {
					for (AttributeValue v : f_.values) {
						f_.error = avv.validate(attr, item, v);
						if (f_.error != null)
							break;
					}
				}

				// The sum adds the raw, unscaled values of attributes flagged with the table-sum
				// attribute and runs across all fields of this product. Displayed values are
				// divided by the rate: Double exactly, Money rounded, and Integer floored.
				// Example: Integer 25 at rate 12 shows as 2. Other column types are left as they
				// are.
				if (f_.values != null) {
					Attribute attrItem = f_.column().attribute();
					AttributeValue sumAttr = attrItem.attributes()
						.getFirstValue(Attributes.ID.ATTR_TABLE_SUM_ATTR);
					for (int i = 0; i < f_.values.size(); i++)
					{
						AttributeValue av = f_.values.get(i);
						if(sumAttr != null && sumAttr.getBoolean() && av != null)
							sum += av.getDouble();
						if (result.getUnit() != null) {
							switch (c_.type()) {
								case Double:
									av = new AttributeValue(av.getDouble() / result.getUnit().rate());
									break;
								case Money:
									// For a Money column whose attribute has type 2, the integer
									// value is floored after division before money rounding; other
									// Money attributes are divided as doubles.
									if (attrItem.getType() == 2) {
										av = new AttributeValue(
												RounderUtils.money(
														(int) Math.floor(av.getInteger() / result.getUnit().rate())));
									}
									else
										av = new AttributeValue(
												RounderUtils.money(av.getDouble() / result.getUnit().rate()));
									break;
								case Integer:
									double newVal = Math.floor(av.getInteger() / result.getUnit().rate());
									av = new AttributeValue((int) newVal);
									break;
							}
							// if to make new instance of AttributeValue then update
							// items in field
							if (av != f_.values.get(i)) {
								f_.values.set(i, av);
							}
						}
					}
				}

				// setSum is called for each attribute field with the running total, so the last
				// call leaves the product's total. History values are keyed by attribute id.
				if (isMerchandising()) {
					result.setSum(sum);
					Merchandising historyDoc = getHistoryMerch();
					Merchandising doc_ = (Merchandising)doc;
					if (isShowingHistoryValues() && historyDoc != null) {
						ObjAttributeKey nodeKey = new ObjAttributeKey(attr.id(), item.objectId());
						AttributeValue historyValue = historyDoc.getItems().getValue(nodeKey);
						historyValues.put(attr.id(), historyValue);
					}
					if(removeNotEditableColumn){
						if(!doc_.canEditMerchField(attr,item)){
							it.remove();
							continue;
						}
					}
					else{
						if(f_.editable)
							f_.editable = doc_.canEditMerchField(attr,item);
					}

					// barcode input for column types 2 and 3; restrictions are checked for types 2, 3 and 8 only
					switch (c_.type().ordinal()) {
						case 2:
						case 3: {

							ColumnAttributesManager cam = getColumnAttributesManager();
							f_.barcodeInputType = IField.BarcodeInputType.values()[cam.getInputBarcodeType(f_.column().id())];
							f_.isManualInputDisabled = cam.isManualInputDisabled(f_.column().id());
							break;
						}
						case 8:
							break;
						default:
							continue;
					}
					// A restriction message marks the field as restricted with that error.
					// Otherwise, a key the restriction manager has removed gets a warning asking
					// for repeated input.
					RestrictionManager restrictionManager = doc_.getRestrictionManager();
					ObjAttributeKey key = new ObjAttributeKey(c_.id(), item.objectId());
					String restrictionError = restrictionManager.getErrorMessage(key);
					if (restrictionError != null) {
						f_.error = restrictionError;
						f_.isRestricted = true;
					} else {
						f_.isRestricted = false;
						if (restrictionManager.isRemoved(key)) {
							f_.warning = _context.getString(R.string.repeat_input);
						}
					}
				}
			}
		}

		// Second pass for AnketSV: an enumerable answer whose value carries a positive
		// require-input attribute points to a dependent field by attribute id. If that field is
		// editable and holds no non-null value, it is highlighted as an error.
		boolean anketSV = getDocument().type().isAnketSV();
		for (IField f : result.getFields()) {
			if(f.column().type() != IColumn.Type.Amount) {
				AttributeColumn.Field f_ = (AttributeColumn.Field) f;
				AttributeColumn c_ = f_.column();
				if (f_.values != null) {
					boolean isEnumerable = c_.attribute().isEnumerable();
					for (int i = 0; i < f_.values.size(); i++) {
						AttributeValue av = f_.values.get(i);
						// проверка полей анкеты СВ на обязательность
						if (anketSV && isEnumerable && av != null) {
							AttributeValue dependField =
									av.attributes().getFirstValue(Attributes.ID.ATTR_REQUIRE_INPUT_ATTR_VALUE);
							if (dependField != null && dependField.getInteger() > 0) {
								// проверка зависимого поля анкеты
								AttributeColumn.Field f_dependent =
										findField(result.getFields(), dependField.getInteger());
								// проверка на наличие хоть одного ответа у зависимого поля
								// (допустимы множественные ответы)
								if (f_dependent != null && f_dependent.editable) {
									boolean contain = false;
									if (f_dependent.values != null) {
										for (AttributeValue value : f_dependent.values) {
											if (value != null) {
												contain = true;
												break;
											}
										}
									}
									if (!contain) {
										// подсветить красным зависимое поле анкеты
										f_dependent.isErrorHighlight = true;
									}
								}
							}
						}
					}
				}
			}
		}

		// History values collected above are passed along with the show-only-after-input flag.
		result.setHistoryInfo(historyValues, isShowingHistoryValuesAfterInput());

		if (doc instanceof Merchandising)
		{
			// The obligatory condition manager returns the attributes still required for this
			// product.
			ArrayList<Attribute> warning = ((Merchandising)doc)
					.getObligatoryConditionManager().check(item);
			result.setObligatoryAttributes(warning);
		}
		return result;
	}

	/**
	 * Returns the first non-Amount field whose column attribute has the id, or null when none
	 * matches.
	 */
	private AttributeColumn.Field findField(ArrayList<IField> fields, int id) {
		for (IField f : fields) {
			if (f.column().type() != IColumn.Type.Amount) {
				AttributeColumn.Field f_ = (AttributeColumn.Field) f;
				if (f_.column().attribute().id() == id)
					return f_;
			}
		}
		return null;
	}

	public SessionManager getEditingManager(){

		if(_editingManager == null)
			_editingManager = Services.getSessionManager();
		return _editingManager;
	}

	public AttributeValuesValidator getValuesValidator() {
		if ( _valuesValidator == null )
			_valuesValidator = new AttributeValuesValidator();
		return _valuesValidator;
	}

	private Integer getFloatingPointKeyOption(){

		if (_floatingPointKeyOption == null)
			_floatingPointKeyOption = Persons.getAgentAttributeInteger(Attributes.ID.OFID_FLOATAMOUNT);

		return _floatingPointKeyOption;
	}

	/**
	 * A worksheet gets one column with no attribute, which getProductContentInfo fills per
	 * product. Otherwise the size counts the fields, plus one Amount column for items documents,
	 * plus the attribute count of each associated merchandising document. Each associated
	 * document's type must be a key in the associations map.
	 */
	private IEditableColumn[] createEditableColumns(List<Attribute> fields, boolean addUnitSpinner) {
		ComplexDocument<?> document = getDocument();

		if (isWorksheetDocument()) {
			return new IEditableColumn[] { new AttributeColumn(document, null, false, false) };
		}

		int size = fields.size();
		if (document.isItemsDocument())
			++size; //plus one for Amount column

		List<Merchandising> docsSlave = null;
		Map<DocumentType, List<Attribute>> assoc = document.type().getAssociations();
		if (document.isItemsDocument() && assoc.size() > 0) {
			docsSlave = ((ItemsDocument)document).getAssociatedDocuments();
			for (Merchandising d : docsSlave) {
				size += assoc.get(d.type()).size();
			}
		}

		int index = 0;
		// Для анкеты СВ создание колонок с учетом признака 4099
		if (document.type().isAnketSV())
		{
			ArrayList<IEditableColumn> linkedItems = new ArrayList<IEditableColumn>();
			ArrayList<IEditableColumn> simpleItems = new ArrayList<IEditableColumn>();
			ArrayList<IEditableColumn> duplicateItems = new ArrayList<IEditableColumn>();
			HashSet<String> attrAnketSVNames = new HashSet<String>();
			for (Attribute attribute : fields) {
				String name = attribute == null ? "" : attribute.name();
				AttributeValue linkedName = attribute.attributes().getFirstValue(Attributes.ID.ATTR_TABLE_DOC_COLUMN_CAPTION);
				AttributeColumn anketSVColumn;
				boolean isFirstTime = true;
				if (linkedName != null) {
					name = linkedName.getText();
					isFirstTime = !attrAnketSVNames.contains(name);
					anketSVColumn = new AttributeColumn(document, attribute, document.getUnitsCache().isUnitsUsing(), isFirstTime, name);
					if (isFirstTime)
						linkedItems.add(anketSVColumn);
					else
						duplicateItems.add(anketSVColumn);
				} else {
					anketSVColumn = new AttributeColumn(document, attribute, document.getUnitsCache().isUnitsUsing(), isFirstTime, name);
					simpleItems.add(anketSVColumn);
				}
				attrAnketSVNames.add(name);
			}
			IEditableColumn[] columns = new IEditableColumn[linkedItems.size() + simpleItems.size() + duplicateItems.size()];
			for (IEditableColumn columnLinkedItem : linkedItems) {
				columns[index] = columnLinkedItem;
				index++;
			}
			for (IEditableColumn columnSimpleItem : simpleItems) {
				columns[index] = columnSimpleItem;
				index++;
			}
			for (IEditableColumn columnDuplicateItem : duplicateItems) {
				columns[index] = columnDuplicateItem;
				index++;
			}
			return columns;
		} else {
			IEditableColumn[] columns = new IEditableColumn[size];

			// The Amount column comes first, and its last argument is true when other columns
			// follow. Document fields come next, then each associated document's attributes.
			if (document.isItemsDocument()) {
				String amountColumn = _context.getString(R.string.item_amount);
				columns[index] = new AmountColumn((ItemsDocument) document,
						amountColumn, amountColumn, size > 1);
				++index;
			}

			for (Attribute attribute : fields) {
				AttributeColumn merchColumn = new AttributeColumn(document, attribute, document.getUnitsCache().isUnitsUsing(), index < size);
				columns[index] = merchColumn;
				index++;
			}

			if (docsSlave != null) {
				for (Merchandising d : docsSlave) {
					for (Attribute attribute : assoc.get(d.type())) {
						AttributeColumn merchColumn = new AttributeColumn(d, attribute, document.getUnitsCache().isUnitsUsing(), index < size);
						columns[index] = merchColumn;
						index++;
					}
				}
			}
			return columns;
		}
	}

	/**
	 * Only non-merchandising items documents have a rounding algorithm; for others this returns
	 * null.
	 */
	public IRoundAlgorithm getRoundAlgorithm(){

		if(_roundAlgorithm == null && isItemsDocument() && !isMerchandising()){
			_roundAlgorithm = RoundAlgorithms.getAlgorithm((ItemsDocument)getDocument());
		}
		return _roundAlgorithm;
	}

	/**
	 * Checks and sets amount according rounder algorithm and limitations
	 * @param item
	 * @return warning message if limited
	 */
	public String limitAmount(ProductTreeItem item){

		DocumentItem docItem = getEditor().get(item);
		IRoundAlgorithm roundAlgorithm = getRoundAlgorithm();
		if(docItem != null && isItemsDocument()){
			ItemsDocument doc = (ItemsDocument)getDocument();
			Unit currentUnit = getCurrentUnitForProductItem(item);
			// The entered amount is rounded first. Each later rule may replace the limit in order:
			// promo manager, sale action, type 16, then stock limitation.
			double roundedAmount = roundAlgorithm.roundAmount(item, currentUnit, docItem.getAmount());

			double result = roundedAmount;
			String warning = null;
			Double promoAmount;
			boolean isReset = false;

            // A fixed promo amount replaces the limit, and the warning shows it converted to the
            // current unit.
            if (doc.getPromoProductsManager() != null &&
                    (promoAmount = doc.getPromoProductsManager().amount(docItem.getItemId())) != null) {
                    result = promoAmount;
                    warning = _context.getString(R.string.MSG_ACTION_AMOUNT_RECTRICTION, item.visibleName(),
                            ToString.amount(promoAmount / currentUnit.rate()), currentUnit.signature());
            }

			SaleAction promoProd = SaleAction.cast(getDocument());
			if(promoProd != null ) {
				result = promoProd.amounts().amount(docItem.getItemId());
				warning = _context.getString(R.string.MSG_SALE_ACTION_AMOUNT);

				// For an alone-object sale action, other products' lines are zeroed, and a reset
				// changes the warning even when the amount itself is unchanged.
				if (promoProd.isAloneObject()) {
					isReset = resetOtherObjectsAmount(promoProd, docItem.product());
					if (isReset) {
						warning = _context.getString(R.string.MSG_SALE_ACTION_IS_ALONE_OBJECT_AVAILABLE);
					}
				}
			}

			// Type 16 allows 1 when this is the document's only line and 0 otherwise; for example,
			// with two lines the limit becomes 0.
			if (doc.getType() == 16) {
				result = doc.getItems().size() > 1 ? 0 : 1; //only 1 pcs, none if the document holds other items
				warning = _context.getString(R.string.MSG_ACTION_AMOUNT_RECTRICTION, item.visibleName(),
					ToString.amount(result / currentUnit.rate()), currentUnit.signature());
			}

			// The limit is capped by stock minus the same item in other documents and never goes
			// below 0. Example: limit 10, stock 8, other documents 3 gives 5. A SaleAction without
			// its own storage uses its master's storage.
			if(doc.isAmountLimitationUses()){
				Storage limiter = doc.storage();
				if(limiter == null && doc instanceof SaleAction)
					limiter = doc.master().storage();
				double anotherDocAmount = getAmountFromOtherDocuments(doc, docItem.getItemId());
				result = Math.max(Math.min(result, limiter.amount(docItem.getItemId()) - anotherDocAmount),0);
			}

			// Only a limit below the rounded amount triggers re-rounding; the default warning
			// names the warehouse or the van depending on the document.
			if(result < roundedAmount){
				roundedAmount = roundAlgorithm.roundLimitedAmount(item, currentUnit, result);
				if(warning == null)
					warning = _context.getString(doc.isWarehouseUses() 
						? R.string.MSG_AMOUNT_RECTRICTION_WAREHOUSE 
						: R.string.MSG_AMOUNT_RECTRICTION_VAN);
			}

			// When the session can toggle view mode, an amount below the sum of its partial
			// amounts is raised to that sum, overriding any limit above.
			if (getEditingManager().getSession().canToggleViewMode())
			{
				double partsSum = docItem.getPartialAmountSum();
				if (docItem.getAmount() < partsSum)
				{
					// satisfy parts for order object
					warning = _context.getString(R.string.MSG_PARTS_AMOUNT_RECTRICTION);
					roundedAmount = partsSum;
				}
			}

			// The ordered amount keeps the amount as entered, before limiting.
			docItem.setOrderedAmount(docItem.getAmount());

			// The editor is written only when the amount changed or other lines were reset. The
			// result is the warning or the rounding description; null means nothing was adjusted.
			if(roundedAmount != docItem.getAmount() || isReset){
				getEditor().setLimitedAmount(item, roundedAmount);
				return warning == null ? RoundAlgorithms.description(_context, roundAlgorithm, currentUnit) : warning;
			}
			else
				return null;
		}
		return null;
	}

	/**
	 * Applies one input from the view bundle. "key_units" selects a unit by index; an AmountColumn
	 * reads "string_value"; attribute columns read "key_boolean", "selected_position",
	 * "selected_list", "date_value" or "string_value" depending on the attribute type. Returns
	 * false only after a unit change.
	 */
	public boolean setValue(ProductTreeItem productObject, IEditableColumn c, Bundle oldViewItem){
		boolean needRedraw = true;
		ComplexDocument<?> doc = getDocument();
		IDocumentItemsEditor editor = getEditor();

		if (doc.type().isRecognition())
			((Recognition)doc).setChanged(true);

		// Items documents change the unit through the editor; other documents record it as a
		// modified unit in the units cache.
		if (oldViewItem.containsKey("key_units")) {
			int selectedUnitIdx = oldViewItem.getInt("key_units", 0);
			Unit selectedUnit = doc.getUnitsCache().getUnits(productObject).getUnitByIndex(selectedUnitIdx);
			if (getDocument().isItemsDocument())
				editor.setUnit(productObject, selectedUnit);
			else
				doc.getUnitsCache().putModifiedUnit(productObject, selectedUnit);
			needRedraw = false;
		} else {
			if(c instanceof AmountColumn){
				String sTextAmount = oldViewItem.getString("string_value", "");
				// When the product has no line and the input converts to zero, nothing is written,
				// so no empty line is created.
				if (editor.get(productObject) == null && Convert.toDouble(sTextAmount) == 0)
					needRedraw = true;
				else {
					editor.setInputtedAmount(productObject, Convert.toDouble(sTextAmount));
					needRedraw = true;
				}
			}else{
				AttributeColumn c_ = (AttributeColumn)c;
				ObjAttributeKey nodeKey = new ObjAttributeKey(c_.id(),productObject.objectId());
				AttributeValue oldAV = c_.items().getValue(nodeKey);
				String sTextAmount = oldViewItem.getString("string_value", "");
				//если в Enumerable  Allow entry = CheckBox
				if(c_.attribute().getType() == 3 && oldViewItem.containsKey("key_boolean")){
					boolean val = oldViewItem.getBoolean("key_boolean",false);
					//ситуация когда CheckBox отмечен
					if (val) {
						c_.items().setValue(nodeKey, new AttributeValue(val));
					} else
						//ситуация когда CheckBox очищен
					{
						c_.items().remove(nodeKey);
					}
					//если анкета СВ и у поля указан список на отображение ...
					if (doc.isMerchandising()) {
						MerchandisingFieldsAccessDirector directMerch = ((Merchandising)doc)
								.getMerchandisingFieldsAccessDirector();
						if (directMerch != null) {
							Attribute attr = directMerch.getAttributeToRemove(productObject);
							if (attr != null) {
								c_.items().remove(new ObjAttributeKey(attr.id(), productObject.objectId()));
							}
						}
					}
					//признак 16000031 - если "Обед=Нет", то "Обед (Начало)" и "Обед (продолжительность)" следуют очищать.
					if (c_.id() == Attributes.ID.ATTR_PS_PRESENCE
							&& getDocument().type().attributes().contains(Attributes.ID.ATTR_PS_LINKED_IMAGE_NODE_GUID)
							&& !val) {
						c_.items().remove(new ObjAttributeKey(Attributes.ID.ATTR_PS_FILLED_BLOCK, productObject.objectId()));
						c_.items().remove(new ObjAttributeKey(Attributes.ID.ATTR_PS_FILLED_BLOCK_COUNT, productObject.objectId()));
					}
					//признак 16000032 - поле "Обед (продолжительность)" на доступность по признаку 16000117
					if (c_.id() == Attributes.ID.ATTR_PS_FILLED_BLOCK
							&& getDocument().type().attributes().contains(Attributes.ID.ATTR_PS_LINKED_IMAGE_NODE_GUID)) {
						// Checking the block sets its count to 1 when the count is missing or not
						// positive, and sets presence to true; unchecking it clears the count.
						if (val) {
							ObjAttributeKey nodeVolumeKey = new ObjAttributeKey(Attributes.ID.ATTR_PS_FILLED_BLOCK_COUNT,
									productObject.objectId());
							AttributeValue av = c_.items().getValue(nodeVolumeKey);
							 //если поле "Обед (продолжительность)" на QV-экране пустое, то заполнить значением "1" по
							 //умолчанию. Если значение > 0, то ничего не менять.
							if (av == null || av.getInteger() <= 0)
								c_.items().setValue(nodeVolumeKey, new AttributeValue(1));
							// если поле "Обед (начало)" на QV-экране заполнится, то в поле "Обед" поставить "1" по умолчанию
							nodeVolumeKey = new ObjAttributeKey(Attributes.ID.ATTR_PS_PRESENCE, productObject.objectId());
							c_.items().setValue(nodeVolumeKey, new AttributeValue(true));
						} else //если поле очищается, то поле "Обед (продолжительность)" во время записи очищается
							c_.items().remove(new ObjAttributeKey(Attributes.ID.ATTR_PS_FILLED_BLOCK_COUNT, productObject.objectId()));
					}
				} else {
					AttributeValue av = null;
					if (c_.attribute().getType() == 1
							&& oldViewItem.containsKey("selected_position")) {
						// Position 0 means no choice and removes the value; otherwise the
						// attribute value at position minus one is stored, so position 3 stores
						// value index 2.
						int selected = oldViewItem.getInt("selected_position", 0);
						if (selected != 0) {
							av = c_.attribute().values().get(selected - 1);
						}

						if (av == null) {
							c_.items().remove(nodeKey);
						} else {
							c_.items().setValue(nodeKey, av);
							checkMerDelay();
						}

						needRedraw = true;
					} else if (c_.attribute().getType() == 1
							&& oldViewItem.containsKey("selected_list")) {
						boolean[] selected = oldViewItem.getBooleanArray("selected_list");

						// All old entries are removed by their index keys before the new selection
						// is written with consecutive indices. Example: flags [false, true, true]
						// store values 1 and 2 at key indices 0 and 1.
						List<AttributeValue> oldValues = c_.items().getValues(c_.id(),
								productObject.objectId());
						for (int i = 0; i < oldValues.size(); i++) {
							ObjAttributeKey key = new ObjAttributeKey(c_.id(),
									productObject.objectId());
							key.setDefaultValue(i);
							c_.items().remove(key);
						}

						ArrayList<AttributeValue> newValues = new ArrayList<AttributeValue>();
						for (int i = 0; i < selected.length; i++) {
							if (selected[i]) {
								AttributeValue v = c_.attribute().values().get(i);
								newValues.add(v);
							}
						}

						for (int i = 0; i < newValues.size(); i++) {
							ObjAttributeKey key = new ObjAttributeKey(c_.id(),
									productObject.objectId());
							key.setDefaultValue(i);
							c_.items().setValue(key, newValues.get(i));
						}

						needRedraw = true;
					} else if (c_.attribute().getType() == 4
							&& oldViewItem.containsKey("date_value")) {
						// A missing date reads as -1, and any negative value removes the stored
						// date.
						long value = oldViewItem.getLong("date_value", -1);
						if (value < 0)
							c_.items().remove(nodeKey);
						else {
							av = new AttributeValue(new Date(value));
							c_.items().setValue(nodeKey, av);
							checkMerDelay();
						}

						needRedraw = true;
					} else {
						//costExistance - поле пустое
						boolean costExistance = (sTextAmount == null || sTextAmount.length() == 0);
						av = new AttributeValue();
						switch (c_.attribute().getType()) {
							case 0:
								av = new AttributeValue(sTextAmount);
								break;
							case 8:
								Unit dUnit = getCurrentUnitForProductItem(productObject);
								double dRate = dUnit == null ? 1 : dUnit.rate();
								if (sTextAmount == null || sTextAmount.length() == 0)
									av = new AttributeValue((String) null);
								else
									av = new AttributeValue(Convert.toDouble(sTextAmount) * dRate);
								break;
							case 2:
								Unit iUnit = getCurrentUnitForProductItem(productObject);
								double iRate = iUnit == null ? 1 : iUnit.rate();
								double amount = Convert.toInteger(sTextAmount);
								int amountApplyUnit = (int) Math.floor(amount * iRate);
								av = new AttributeValue(amountApplyUnit);
								break;
						}
						// Empty input removes the stored value only when one existed; non-empty
						// input is stored and counts as an input for delay logging.
						if (costExistance)
						{
							if (oldAV != null)
								c_.items().remove(nodeKey);
						}
						else {
							c_.items().setValue(nodeKey, av);
							checkMerDelay();
						}
						//добавляет признак 16000032 - поле "Обед (продолжительность)" на доступность
						if (c_.id() == Attributes.ID.ATTR_PS_FILLED_BLOCK_COUNT
								&& getDocument().type().attributes().contains(Attributes.ID.ATTR_PS_LINKED_IMAGE_NODE_GUID)) {
							// A non-zero count sets both the block and presence to true; an empty
							// or zero count removes the block.
							if (!costExistance && Convert.toDouble(sTextAmount, 0) != 0) {
								//если поле "Обед (продолжительность)" стало заполнено, то поле
								// "Обед (начало)" становится доступным
								ObjAttributeKey nodeKeyLunchStart = new ObjAttributeKey(Attributes.ID.ATTR_PS_FILLED_BLOCK,
										productObject.objectId());
								AttributeValue avc = new AttributeValue(true);
								c_.items().setValue(nodeKeyLunchStart, avc);
								//если поле "Обед (продолжительность)" стало заполнено, то поле
								// "Обед" ставится равным единице
								ObjAttributeKey nodeKeyLunchDuration = new ObjAttributeKey(Attributes.ID.ATTR_PS_PRESENCE,
										productObject.objectId());
								c_.items().setValue(nodeKeyLunchDuration, avc);
							} else {
								//если поле "Обед (продолжительность)" стало не заполнено, то поле
								// "Обед (начало)" становится недоступным и очищается
								c_.items().remove(new ObjAttributeKey(Attributes.ID.ATTR_PS_FILLED_BLOCK, productObject.objectId()));
							}
						}
					}
				}
			}
		}
		return needRedraw;
	}

	/**
	 * Measures whole minutes since the previous input and logs them when they exceed the
	 * threshold. Integer division truncates, so 5 min 59 s counts as 5; with threshold 5, a
	 * 7-minute gap logs 7. The last-input time moves on every call, logged or not.
	 */
	private void checkMerDelay() {
		if (_logMerDelay > 0) {
			long diff = System.currentTimeMillis() - _lastInputTime;
			_lastInputTime = System.currentTimeMillis();
			diff = diff / (60 * 1000);
			if (diff > _logMerDelay)
				ActionLog.logMerDelay((int) diff);
		}
	}

	/**
	 * The action's object dictionary id picks the comparison: 4 compares group ids, 3 category ids
	 * and 1 product ids. Lines of products that differ from the chosen product are set to zero;
	 * other ids reset nothing.
	 */
	private boolean resetOtherObjectsAmount(SaleAction action, Product product) {
		boolean isReset = false;
		IProductsList products = getProductsList();
		DocumentItemsCollection items = getDocumentItems();
		switch (action.getObjectDictId(product)) {
			case 4:
				for (ProductTreeItem item : products.getProducts()) {
					if (items.getById(item.id()) != null
							&& items.getById(item.id()).product().groupId()
							!= product.groupId()) {
						isReset = setZeroAmountForProductInSaleAction(item);
					}
				}
				break;
			case 3:
				for (ProductTreeItem item : products.getProducts()) {
					if (items.getById(item.id()) != null
							&& items.getById(item.id()).product().categoryId()
							!= product.categoryId()) {
						isReset = setZeroAmountForProductInSaleAction(item);
					}
				}
				break;
			case 1:
				for (ProductTreeItem item : products.getProducts()) {
					if (items.getById(item.id()) != null && item.id() != product.id()) {
						isReset = setZeroAmountForProductInSaleAction(item);
					}
				}
				break;
		}
		return isReset;
	}

	/**
	 * Only an existing line with a non-zero amount is zeroed and reported as reset.
	 */
	private boolean setZeroAmountForProductInSaleAction(ProductTreeItem item) {
		boolean isReset = false;
		IDocumentItemsEditor editor = getEditor();
		if (editor.get(item) != null && editor.get(item).getAmount() != 0) {
			isReset = true;
			editor.setInputtedAmount(item, 0);
		}
		return isReset;
	}

	private ColumnAttributesManager getColumnAttributesManager(){

		if(_columnAttributesManager == null)
			_columnAttributesManager = new ColumnAttributesManager();

		return _columnAttributesManager;
	}

	/**
	 * Returns null for non-merchandising documents or when the mapper is unavailable, otherwise
	 * whether any value was added. Earlier substitutions whose stored value still equals the
	 * substituted one are removed first, so values the user changed are kept. New substitutions
	 * fill only empty keys of products in the filtered list.
	 */
	public Boolean recalculateAutosubstitutions() {

		if (!(getDocument() instanceof Merchandising))
			return null;

		MerchendisingItemsCollection items = ((Merchandising)getDocument()).getItems();

		if (_autosubstitutions != null) {
			ArrayList<ObjAttributeKey> forRemove = new ArrayList<ObjAttributeKey>();
			for (ObjId objId : _autosubstitutions.keySet()) {
				SparseArray<AttributeValue> attrs = _autosubstitutions.get(objId);
				if (attrs == null)
					continue;
				for (int i = 0; i < attrs.size(); i++) {
					int id = attrs.keyAt(i);
					ObjAttributeKey searchKey = new ObjAttributeKey(id, objId);

					AttributeValue v = items.getValue(searchKey);
					if (attrs.get(id).equals(v))
						forRemove.add(searchKey);
				}
			}
			for (ObjAttributeKey key : forRemove)
				items.remove(key);
			_autosubstitutions.clear();
		}

		AutosubstitutionsMapper mapper = new AutosubstitutionsMapper(getDocument());
		// The new map is stored before the availability check, so an unavailable mapper still
		// replaces the previous map.
		_autosubstitutions = mapper.getData();

		if (!mapper.isAvailable())
			return null;

		boolean result = false;
		if (_autosubstitutions.size() > 0) {
			for (ProductTreeItem item : _productsList.getProducts()) {
				SparseArray<AttributeValue> attrs = _autosubstitutions.get(item.objectId());
				if (attrs != null) {
					for (int i = 0; i < attrs.size(); i++) {
						int id = attrs.keyAt(i);
						ObjAttributeKey searchKey = new ObjAttributeKey(id, item.objectId());
						AttributeValue v = items.getValue(searchKey);
						if (v == null) {
							// add substituted value to document
							items.setValue(searchKey, attrs.get(id));
							result = true;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Booleans count true values and Enumerables count non-zero values. Numeric types add their
	 * values, and any other type counts each stored value. The total is truncated, so 1.5 plus 2.7
	 * gives 4. Returns 0 for non-merchandising documents or when no products are set.
	 */
	public int getFilledCount(IEditableColumn c) {
		if (!(getDocument() instanceof Merchandising))
			return 0;

		double result = 0;
		MerchendisingItemsCollection items = ((Merchandising)getDocument()).getItems();
		List<ProductTreeItem> tlst = getProducts();
		if (tlst != null) {
			for (ProductTreeItem node : tlst) {
				ObjAttributeKey key = new ObjAttributeKey(c.id(), node.objectId());
				AttributeValue av = items.getValue(key);
				if (av == null)
					continue;

				switch (c.type()) {
					case Boolean:
						if (av.getBoolean())
							++result;
						break;
					case Enumerable:
						if (av.getInteger() != 0)
							++result;
						break;
					case Double:
					case Integer:
					case Money:
					case Amount:
						result += av.getDouble();
						break;
					default:
						++result;
						break;
				}
			}
		}
		return (int)result;
	}

	/**
	 * Clears the items of an items document or of a merchandising document; other document kinds
	 * are left as they are.
	 */
	public void cleanDocument() {
		ComplexDocument<?> document = getDocument();
		if (document.isItemsDocument())
			getDocumentItems().clear();
		else if (document instanceof Merchandising)
			((Merchandising)document).getItems().clear();
	}

}
