/*
 * Prepares the product catalogue for a document screen. init picks a tree (recognition documents,
 * the clients of a route or agent, or the product hierarchy), a comparator and a filter checker
 * from the provider. It then builds the filtered product list and the active tree that later calls
 * read. getTreeAdapter turns that tree into an expandable view state opened down to a chosen node.
 * getProductList, getChoosedProductList and getPartsList serve the items, switching to parts when
 * the provider reports a partial view. init must run before the other public methods, since they
 * read the lists, tree and comparator it sets; for merchandising documents it may also write one
 * predefined attribute value into the document before the list is rebuilt.
 */
package ru.pelraro.android.optimum.core.data;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.PartsList;
import ru.pelraro.android.optimum.core.fragments.CatalogFragment;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.states.SessionManager;
import ru.pelraro.android.optimum.core.treeview.InMemoryTreeStateManager;
import ru.pelraro.android.optimum.core.treeview.NodeNotInTreeException;
import ru.pelraro.android.optimum.core.treeview.ProductTreeAdapter;
import ru.pelraro.android.optimum.core.treeview.TreeBuilder;
import ru.pelraro.android.optimum.core.treeview.TreeElement;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.AutoSaveManager;
import ru.pelraro.android.optimum.logic.Balances;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.PromoProductsManager;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.RoutePoint;
import ru.pelraro.android.optimum.logic.RoutePoints;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.filters.ProductList;
import ru.pelraro.android.optimum.logic.productfilter.CompositeProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.DocumentPredicate;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.producttree.TreePath;
import ru.pelraro.android.optimum.logic.recognition.Recognition;
import ru.pelraro.android.optimum.logic.recognition.RecognitionHelper;
import ru.pelraro.android.optimum.logic.sort.DynamicComparator;
import ru.pelraro.android.optimum.logic.sort.Sorters;
import ru.pelraro.android.optimum.logic.tree.INode;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class CatalogData extends InitableImpl {

	/**
	 * Set once the comparator and promo manager are chosen in the non-recognition branch of init;
	 * later init calls keep them.
	 */
	private boolean _isInited;
	private ProductList _productList;
	/**
	 * Product list built after the DocumentPredicate filters are removed from the checker; stays
	 * null when there were none, and getProductListFull then falls back to _productList.
	 */
	private ProductList _productListFull;
	/**
	 * Built lazily by getPartsList and dropped on each init, so it follows the current product
	 * list.
	 */
	private PartsList   _partsList;
	private ProductsTree _productTree;
	/**
	 * Replaced on each getTreeAdapter call; holds the expanded and collapsed state of the tree
	 * being shown.
	 */
	private InMemoryTreeStateManager<TreeElement> _manager;
	Products.IProductComparator _comparator;
	PromoProductsManager _promo;
	private CatalogFragment.IFilterCheckerProvider _filterCheckerProvider;
	/**
	 * Path from the active tree root to itself; null when that tree has no root, which makes
	 * getTreeAdapter fall back to a childless copy of the catalogue root.
	 */
	private TreePath<ProductTreeNode> _rootPath;
	private ProductsTree _activeTree;
	/**
	 * Display names of the dynamic sorters, in sorter order; null unless the comparator is a
	 * DynamicComparator with names.
	 */
	private ArrayList<String> _sortNames;

	/**
	 * Depth limit handed to the tree adapter.
	 */
	private final static int MAX_TREE_DEPTH = 16;

	/**
	 * A null provider makes init return at once, leaving every list unset.
	 */
	public CatalogData(final CatalogFragment.IFilterCheckerProvider filterCheckerProvider) {
		_isInited = false;
		_productList = null;
		_productListFull = null;
		_partsList = null;
		_manager = null;
		_filterCheckerProvider = filterCheckerProvider;
	}

	@Override
	public void init(Bundle arguments) {

		if (null == _filterCheckerProvider) {
			return;
		}

		// This checker may be replaced below, and later has its DocumentPredicate filters removed
		// in place.
		IProductFilter checker = _filterCheckerProvider.getFilterChecker(arguments);

		final ComplexDocument<?> doc = getDocument();

		// Recognition documents take this branch only with a recognition license. They show the
		// recognition documents tree, the default order and an empty composite filter, and leave
		// _isInited untouched.
		if ((doc != null) && doc.type().isRecognition() && RecognitionHelper.hasRecognitionLicense()) {

			final SessionManager sesMan = Services.getSessionManager();

			// The session script is passed when a session manager exists, otherwise null.
			_productTree = ((Recognition) doc).getRecognitionDocumentsTree(sesMan != null ? sesMan.getScript() : null);
			_comparator = Products.defaultComparator();

			checker = new CompositeProductFilter();
		}
		else {
			// Comparator and promo manager are chosen on the first init only, so a sorter picked
			// through changeSort survives a re-init; the tree itself is reloaded every time.
			if (!_isInited) {
				_comparator = (null == doc) ? Products.defaultComparator() : Sorters.getDynamicComparator(doc);

				if (doc instanceof ItemsDocument) {
					ItemsDocument itemsDoc = (ItemsDocument) doc;

					// Read-only documents get no promo manager.
					_promo = itemsDoc.isReadOnly() ? null : itemsDoc.getPromoProductsManager();
				}

				_isInited = true;
			}

			// Documents whose points are items list clients instead of products.
			if (doc != null && doc.type().isPointAsItems()) {
				_productTree = getRouteHierarchy(doc);
			}
			else {
				_productTree = Products.getProductHierarchy();
			}
		}

		ProductTreeNode root = _productTree.getRootElement();
		// The root is renamed to the all string resource before any list is built from it.
		root.getData().setName(getContext().getString(R.string.all));

		TreePath<ProductTreeNode> rootPath = new TreePath<ProductTreeNode>(root, root);
	    
		// System recognition types get a list built without document or promo data.
		if (doc != null && RecognitionHelper.isSystemType(doc.type())) {
			_productList = new ProductList(root, rootPath, checker);
		}
	    else {
			_productList = new ProductList(doc, root, rootPath, checker, _promo);
	    }

		// Removing the DocumentPredicate filters changes the checker itself; when any were
		// present, a second list is built from the reduced checker for getProductListFull.
		ArrayList<IProductFilter> removedFilters = ((CompositeProductFilter) checker).remove(DocumentPredicate.class);
		if (null != removedFilters && removedFilters.size() > 0) {
			_productListFull = new ProductList(doc, root, rootPath, checker, _promo);
		}

		SessionManager sessionManager = Services.getSessionManager();
		// This runs only in an editable session for a merchandising document. When
		// loadPredefinedDebtsValues returns true, the main list is rebuilt with a checker fetched
		// again from the provider instead of the reduced one.
		if (sessionManager != null && !sessionManager.isReadOnly() && doc != null && doc.isMerchandising()
				&& loadPredefinedDebtsValues(doc)) {
			_productList = new ProductList(doc, root, rootPath,	_filterCheckerProvider.getFilterChecker(arguments),	_promo);
		}
		
		_partsList = null;

		// The active tree is taken from the main list's nodes; getTreeAdapter and
		// getNodeByObjIdOrRoot navigate it.
		_activeTree = ProductList.getActiveTree(_productList.getNodes());

		_rootPath = null;
		if (_activeTree.getRootElement() != null) {
			_rootPath = new TreePath<ProductTreeNode>(_activeTree.getRootElement(), _activeTree.getRootElement());
		}
		// Sort names depend on the comparator chosen above, so they are generated last.
		_sortNames = generateSortNames();
	}

	/**
	 * Builds a one-level tree: a synthetic root with id 0 and one child per client. With a route
	 * date attribute, the clients come from the points of the route on that date for the
	 * document's client. Otherwise every client of the agent whose id is the document client id is
	 * added. The root and each child are tagged with the document type id.
	 */
	private ProductsTree getRouteHierarchy(Document doc)
	{
		ProductsTree tree = new ProductsTree();
		
		ProductTreeNode root = new ProductTreeNode(0);
		root.setData(new ProductTreeItem(root, -1, -1, 0, "", "", ""));
		root.addDocumentType(doc.type().id());
		tree.setRootElement(root);
		
		final DocumentAttributes docAttrs = doc.getAttributes();
		if (docAttrs.contains(Attributes.ID.ATTR_DOC_WITH_ROUTE_DATE)) {
			final Route route = Routes.getRouteAtDate(docAttrs.getActualValue(Attributes.ID.ATTR_DOC_WITH_ROUTE_DATE).getDate(), doc.getClient().id());
			if (route != null) {
				final RoutePoints operationList = route.getPoints();
				for (final RoutePoint op : operationList) {
					addToRoot(root, op.getClient(), doc.type().id());
				}
			}
		}
		else {
			final List<Person> clients = Persons.getClientsByAgent(doc.getClient().id());
			for (final Person client : clients) {
				addToRoot(root, client, doc.type().id());
			}
		}
		return tree;
	}
	
	/**
	 * Wraps a client as a child node keyed by the person id, using the name for both display texts
	 * and tagging it with the document type.
	 */
	private void addToRoot(ProductTreeNode root, Person p, int type) {
		ProductTreeNode node = new ProductTreeNode(p.id());
		node.setData(new ProductTreeItem(node, p.id(), 2, 0, p.name(), p.exId(), p.name()));
		root.addChild(node);
		node.addDocumentType(type);
	}
	
	public boolean isInited(){
		return _isInited;
	}
	
	/**
	 * Opens the tree at the stored root path; with none, an empty list makes the private overload
	 * use a childless copy of the catalogue root.
	 */
	public ProductTreeAdapter getTreeAdapter(Context context) {
		final List<ProductTreeNode> path = _rootPath == null ?
				new ArrayList<ProductTreeNode>() :
				_rootPath.getPath();		
			
		return getTreeAdapter(context, path);
	}
	
	/**
	 * Opens the tree down to newRoot, using the path from the active tree root to it.
	 */
	public ProductTreeAdapter getTreeAdapter(Context context, ProductTreeNode newRoot) {
		final TreePath<ProductTreeNode> path =
			new TreePath<ProductTreeNode>(_activeTree.getRootElement(), newRoot);			
		return getTreeAdapter(context, path.getPath());
	}
	
	
	/**
	 * Rebuilds the view state from scratch. The whole tree under the topmost ancestor of the
	 * path's first node is added, everything is collapsed, then every path node except the last is
	 * expanded. For path [root, A, B], root and A are opened, so B is visible but stays closed.
	 */
	private ProductTreeAdapter getTreeAdapter(Context context, final List<ProductTreeNode> path) {
	
		if (path.size() == 0) {
			// The clone has its children removed, so the fallback tree is the root alone.
			final ProductTreeNode root = _productTree.getRootElement().clone();
			root.setChildren(null);
			path.add(root);
		}

		_manager = new InMemoryTreeStateManager<TreeElement>();
		_manager.setLowerLevelShow(false);

		TreeBuilder<TreeElement> builder = new TreeBuilder<TreeElement>(_manager);
		if (path.size() > 0) {
			ProductTreeNode root = path.get(0);
			// Walks up to the top ancestor so the built tree is complete even when the path starts
			// below it.
			while (root.hasParent())
				root = root.getParent();
			addNode(builder, root, null);
		}

		_manager.collapseChildren(null);

		List<TreeElement> expandedPath = _manager.getExpanded();
		if (expandedPath == null || path.size() > 0) {			
			expandedPath = new ArrayList<TreeElement>();
			for (int i = 0; i < path.size() - 1; ++i) {
				ProductTreeNode node = path.get(i);				
				expandedPath.add(
					new TreeElement(node.guid(), node.getData().visibleName(), node));
			}
		}

		expand(expandedPath);
		
		return new ProductTreeAdapter(context, _manager, MAX_TREE_DEPTH);
	}
	
	/**
	 * Expands each listed element's direct children, but skips a node whose first child has no
	 * children of its own, so a level made only of leaves is not opened. Elements the manager does
	 * not hold are passed over through the caught NodeNotInTreeException.
	 */
	private void expand(List<TreeElement> expandedPath) {
		for (final TreeElement elem : expandedPath) {				
			final ProductTreeNode product = (ProductTreeNode) elem.getNode();
			if (product != null) {				
				List<INode<ProductTreeItem>> list = product.getChildren();
				if (list != null && list.size() > 0) {
					INode<ProductTreeItem> node = list.get(0);
					int count = node.getNumberOfChildren();
					if (count == 0)
						continue;
				}
			}
			try {
				_manager.expandDirectChildren(elem);
			}
			catch (NodeNotInTreeException ex) {				
			}
		}
	}

	/**
	 * Adds the node's children to the builder depth-first under its element, first creating a
	 * top-level element when no parent element is given. Children are sorted in place on the
	 * source node by sort index, then by the item's string form. For indices 3 and 5 the
	 * difference is -2, so the first comes first; for equal indices the string comparison decides.
	 */
	private void addNode(TreeBuilder<TreeElement> builder, final ProductTreeNode node, TreeElement pardonsParent) {

		TreeElement parent = pardonsParent;
		if (parent == null) {
			parent = new TreeElement(node.guid(), node.getData().visibleName(), node);
			builder.sequentiallyAddNextNode(parent, 0);
		}

		List<INode<ProductTreeItem>> list = node.getChildren();
		Collections.sort(list, new Comparator<INode<ProductTreeItem>>() {

			@Override
			public int compare(INode<ProductTreeItem> lhs, INode<ProductTreeItem> rhs) {
				int comparisonResult;
				if (0 == (comparisonResult = lhs.getData().sortIndex() - rhs.getData().sortIndex()))
					return lhs.getData().toString().compareTo(rhs.getData().toString());

				return comparisonResult;
			}

		});

		for (INode<ProductTreeItem> n : list) {

			ProductTreeNode productNode = (ProductTreeNode) n;
			TreeElement productElem = new TreeElement(productNode.guid(), productNode.getData().visibleName(), productNode);
			builder.addRelation(parent, productElem);

			addNode(builder, productNode, productElem);
		}
	}
	
	public void setFilterCheckerProvider(CatalogFragment.IFilterCheckerProvider filterCheckerProvider) {
		_filterCheckerProvider = filterCheckerProvider;
	}
	
	/**
	 * Built on the first call from the current product list and the provider's partial checker;
	 * init resets it.
	 */
	public IProductsList getPartsList() {
		if (_partsList == null) {
			_partsList = new PartsList(_productList, _filterCheckerProvider.getFilterPartialChecker());
		}

		return _partsList;
	}
	
	/**
	 * In partial view the parts list replaces the product list.
	 */
	public IProductsList getProductList() {
		return _filterCheckerProvider.isPartialView() ? getPartsList() : _productList;
	}
	public IProductsList getProductListFull() {
		return null == _productListFull ? _productList : _productListFull;
	}
	
	/**
	 * Products under the node are sorted with the current comparator. In partial view they are
	 * turned into parts and re-sorted by the default comparator, so the chosen sorter does not
	 * order parts.
	 */
	public List<ProductTreeItem> getChoosedProductList(ProductTreeNode node) {
		List<ProductTreeItem> list = _productList.getProducts(node);
		Collections.sort(list, _comparator);
		
		if (_filterCheckerProvider.isPartialView()) {
			list = ((PartsList) getPartsList()).getParts(list);
			Collections.sort(list, Products.defaultComparator());
		}
		
		return list;
	}
	
	
	/**
	 * Maps each sorter name to its description from the context. Returns null when there is no
	 * context, when the comparator is not a DynamicComparator, or when it has no sorters.
	 */
	private ArrayList<String> generateSortNames() {
		Context context = getContext();
		if (context != null && _comparator instanceof DynamicComparator) {

			ArrayList<String> sorterNames = ((DynamicComparator) _comparator).sorterNames();
			if (sorterNames == null || sorterNames.isEmpty()) {
				return null;
			}

			ArrayList<String> sortNames = new ArrayList<String>();
			for (int i = 0; i < sorterNames.size(); i++) {
				sortNames.add(Sorters.getSorterDescriptionByName(context, sorterNames.get(i)));
			}
			return sortNames;
		}
		return null;
	}

	/**
	 * Returns a fresh list on each call, with the current sorter marked by a leading marker and a
	 * space; names [Name, Price] with index 1 give [Name, > Price]. The cast holds because
	 * _sortNames is non-null only for a DynamicComparator; without names an empty list is
	 * returned.
	 */
	public ArrayList<String> getSortNames() {
		if (_sortNames == null) {
			return new ArrayList<String>();
		}

		final ArrayList<String> list = new ArrayList<String>();
		final int chosenIndex = ((DynamicComparator) _comparator).getCurrentIndex();
		final StringBuffer builder = new StringBuffer();

		for (int i = 0; i < _sortNames.size(); i++) {
			if (i == chosenIndex) {
				builder.append(">");
				builder.append(" ");
			}

			builder.append(_sortNames.get(i));
			list.add(builder.toString());
			builder.setLength(0);
		}
		return list;
	}
	
	/**
	 * Switches the dynamic sorter and saves the choice for the current document; other comparators
	 * ignore the call. Names need no regeneration, since getSortNames reads the current index each
	 * time.
	 */
	public void changeSort(int index) {
		if (_comparator instanceof DynamicComparator) {
			((DynamicComparator) _comparator).chooseSorter(index);
			Sorters.saveChosenForDocument((DynamicComparator) _comparator, getDocument());
		}
	}
	
	/**
	 * A null id, or one not found in the active tree, yields the active tree root.
	 */
	public ProductTreeNode getNodeByObjIdOrRoot(ObjId id) {
		ProductTreeNode node = id != null ? _activeTree.find(id) : null;
		return node == null ? _activeTree.getRootElement() : node;
	}
	
	/**
	 * Returns the provider's document cast to ComplexDocument, or null when there is none.
	 */
	private ComplexDocument<?> getDocument() {
		return _filterCheckerProvider.getDocument() == null ? 
				null : (ComplexDocument<?>) _filterCheckerProvider.getDocument();
	}

	/**
	 * Tries to preset one merchandising value on the first product that has none. It returns false
	 * without writing when the document is not Merchandising or is already among the autosaved
	 * documents. It also returns false when the client has no positive total of outstanding
	 * balance debts, or when the type's needed attribute is missing or does not resolve. A true
	 * result makes init rebuild the main list.
	 */
	private boolean loadPredefinedDebtsValues(Document document) {
					
		final boolean isMerchandising = (document instanceof Merchandising);
		if (!isMerchandising) {
			return false;
		}
		
		for (Document savedDoc : AutoSaveManager.init(getContext()).getDocuments()) {
			if (document.equals(savedDoc)) {
				return false;
			}
		}
		
		// Only outstanding debts count: outstanding 120 and 30 plus a settled 50 give 150, which
		// passes the check below.
		double balanceDocDebts = 0;
		for (final DocumentDebt debt : Balances.getBalanceDocumentsDebt(document.getClient(), null)) { 
			if (debt.isOutstanding()) {
				balanceDocDebts += debt.debt();
			}
		}

		if (balanceDocDebts <= 0) {
			return false;
		}
		
		final AttributeValue attrValue = document.type().attributes().getFirstValue(Attributes.ID.ATTR_NEEDED_MERCH_ATTR);
		
		if (null == attrValue) {
			return false;
		}
		
		// The type attribute text must split into exactly two colon-separated parts, an attribute
		// id and a value id such as 5:12; any other count stops here. A part that does not convert
		// becomes -1.
		final String attrCollection[] = attrValue.getText().split(":");
		
    	if (attrCollection.length != 2) {
    		return false;
    	}

    	final Attribute predefinedAttr = PersistentFacade.getInstance().get(Attribute.class, Convert.toInteger(attrCollection[0], -1));
    	if (predefinedAttr == null) {
    		return false;
    	}
    	
    	final AttributeValue predefinedAttrValue = predefinedAttr.value(Convert.toInteger(attrCollection[1], -1));
    	if (predefinedAttrValue == null) {
    		return false;
    	}
    
    	// The predefined attribute must be one of the type's merchandising attributes.
    	final List<Attribute> attrs = document.type().getAttributesToMerchandise();
    	boolean isAttr = false;
    	for(Attribute attr : attrs) {
    		if (predefinedAttr.equals(attr)) {
    			isAttr = true;
    			break;
    		}
    	}
    	
    	if (!isAttr) {
    		return false;
    	}
    	
    	// If any item already carries this attribute with the predefined value, nothing more is
    	// written.
    	MerchendisingItemsCollection values = ((Merchandising) document).getItems();
    	
    	boolean isDefined = false;
    	Iterator<Map.Entry<ObjAttributeKey, AttributeValue>> iter = values.iterator();
    	while(iter.hasNext()) {    		
    		Map.Entry<ObjAttributeKey, AttributeValue> itemAttrValue = iter.next();
    		if ((itemAttrValue.getKey().getAttrId() == predefinedAttr.id()) && predefinedAttrValue.equals( itemAttrValue.getValue())) {
    			isDefined = true;
    			break;
    		}
    	}
    	
    	if (isDefined) {
    		return false;
    	}
    	
    	// Candidates come from getProductListFull, which includes products the DocumentPredicate
    	// filters hide whenever such filters were removed, and are ordered by the current
    	// comparator.
    	final IProductsList productsListFull = getProductListFull();
    	List<ProductTreeItem> products = productsListFull.getProducts();
    	Collections.sort(products, _comparator);
    	
    	// An empty list still returns true, so init rebuilds the list even though no value was
    	// written.
    	if (products.size() <= 0) {
    		return true;
    	}
    	
    	ProductTreeItem choosedItem = null;
    	// The first product with no value for any merchandising attribute is chosen; if every
    	// product has one, false is returned.
    	for(ProductTreeItem item : products) {
    		
    		boolean hasValue = false;
    		for(Attribute attr : attrs) {
    			AttributeValue val = values.getValue(new ObjAttributeKey(attr.id(), item.objectId()));
    			if (val != null) {
    				hasValue = true;
    				break;
    			}
    		}
    		
    		if (!hasValue) {
    			choosedItem = item;
    			break;
    		}
    	}
    	
    	if (choosedItem == null) {
    		return false;
    	}
    	
    	// The predefined value is stored for the chosen product in the document's items.
    	values.setValue(new ObjAttributeKey(predefinedAttr.id(), choosedItem.objectId()), predefinedAttrValue);
    	return true;
	}
}
