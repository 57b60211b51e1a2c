/*
 * Assembles the sales summary filter from a catalog item filter, a client choice and start and end
 * dates. It also turns the chosen catalog position into the product list that Data uses to pick
 * rows. The constructor loads the product hierarchy once and shares it with the item filter, and
 * createProductList and updateItemFilter both read it later. getClientId, getStartDate and
 * getEndDate feed the database queries, while updateItemFilter keeps the item filter's current
 * node in step with a rebuilt tree.
 */
package ru.pelraro.android.optimum.ui.reports.salessummary;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.common.tree.LevelIterator;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.DateFilter;
import ru.pelraro.android.optimum.logic.filters.EnumerableFilter;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.filters.ItemsFilter;
import ru.pelraro.android.optimum.logic.filters.ProductList;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.ui.data.CatalogDataController;
import ru.pelraro.android.optimum.ui.search.ISearchableItem;

public class Filter extends CompositeFilter implements CatalogDataController.ICatalogBuilder {

	private DateFilter _dateFrom;
	private DateFilter _dateTo;
	private EnumerableFilter _clientFilter;
	private ItemsFilter _filterItems = null;

	/**
	 * The full product hierarchy captured at construction; it is the root for product lists and
	 * the fallback root for rebuilt trees.
	 */
	private ProductsTree _tree = null;

	public Filter() {
		super();

		ItemsFilter.Parameters param = new ItemsFilter.Parameters();
		param.filterName = OptimumApplication.app()
				.getString(R.string.catalog_filter_caption);
		param.rootElementName = OptimumApplication.app().getString(
				R.string.catalog_root_caption);
		param.documentTypeFilter = ProductFilters.documentTypeFilter(null);

		_tree = Products.getProductHierarchy();
		param.catalog = _tree;

		_filterItems = new ItemsFilter(param);
		addFilter(_filterItems);

		// Client filter
		ArrayList<Person> data = Persons.getClients();
		_clientFilter = new EnumerableFilter(OptimumApplication.app()
				.getString(R.string.client), data);
		_clientFilter.setAlwaysNoDefault(true);
		addFilter(_clientFilter);

		// Date filters
		_dateFrom = new DateFilter(OptimumApplication.app().getString(
				R.string.ReportSales_StartDateCaption));
		_dateTo = new DateFilter(OptimumApplication.app().getString(
				R.string.ReportSales_EndDateCaption));

		addFilter(_dateFrom);
		addFilter(_dateTo);
	}

	public int getClientId() {
		IValue value = _clientFilter.getValue();
		// When no client is chosen, this returns -1, which goes unchanged into the sales queries.
		return value == null ? -1 : _clientFilter.getValue().id();
	}

	public Date getStartDate() {
		return _dateFrom.getValue();
	}

	public Date getEndDate() {
		return _dateTo.getValue();
	}

	// CatalogDataController.ICatalogBuilder
	@Override
	public IProductsList createProductList() {

		// Lists the products under the hierarchy root, narrowed by the currently chosen catalog
		// item and by the dictId check below.
		return new ProductList(
				null,
				_tree.getRootElement(),
				_filterItems.getValue(),
				getProductFilter(),
				null);
	}

	// CatalogDataController.ICatalogBuilder
	@Override
	public void updateItemFilter(ItemsFilter filter, IProductsList list) {

		// Copies the list's nodes and casts each one to ProductTreeNode, so every node in the list
		// must be one.
		List<ISearchableItem> nodeList = new ArrayList<ISearchableItem>(list.getNodes());
		ArrayList<ProductTreeNode> treeNodes = new ArrayList<ProductTreeNode>();
		for (ISearchableItem node : nodeList)
			treeNodes.add((ProductTreeNode)node);
		ProductsTree tree = ProductList.getActiveTree(treeNodes);
		// When the active tree has no root, a clone of the full hierarchy's root is used instead.
		if (tree.getRootElement() == null)
			tree.setRootElement(_tree.getRootElement().clone());

		ProductTreeNode currentShow = null;

			// The last element of the selected item value is the node to keep showing.
			ProductTreeNode currentState = (ProductTreeNode) _filterItems.getValue().end();


			// Walks the new tree looking for a node with the same guid as that selection; the
			// first match wins.
			LevelIterator<ProductTreeNode> it = new LevelIterator<ProductTreeNode>(tree.getRootElement());
			while (it.hasNext()) {
				ProductTreeNode itemToCheck = it.next();
				if (itemToCheck.guid() == currentState.guid()){
					currentShow = itemToCheck;
					break;
				}
			}

			// If the selection is no longer in the tree, the view falls back to the root.
			if (currentShow == null)
				currentShow = tree.getRootElement();

		filter.setNodeCurrent(currentShow);
		filter.setNodeRoot(tree.getRootElement());
	}

	private IProductFilter getProductFilter() {

		IProductFilter filter = new IProductFilter() {

			@Override
			public boolean match(ProductTreeNode node) {
				ProductTreeItem item = node.getData();
				// Only products whose dictId equals 1 pass into the list.
				return item.dictId() == 1;
			}

		};

		return filter;
	}
}
