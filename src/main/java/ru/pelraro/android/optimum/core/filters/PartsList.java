/*
 * Presents the child nodes of another list's products as its own product list, while getNodes
 * still goes to the wrapped list. The children of each product are walked through an iterator
 * wrapped with ProductFilters.productPartsFilter(), and an optional IProductFilter then drops
 * nodes that do not match. The data of each kept node is collected once in the constructor, and
 * getProducts returns that same list.
 */
package ru.pelraro.android.optimum.core.filters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.logic.common.PredicativeIterator;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.tree.INode;

public class PartsList implements IProductsList {
	private final IProductsList _products;
	private List<ProductTreeItem> _parts;
	private IProductFilter _filter;

	public PartsList(IProductsList products, IProductFilter initFilter) {
		_products = products;
		// Uses initFilter directly because _filter is only assigned on the next line.
		_parts = getParts(_products.getProducts(), initFilter);
		_filter = initFilter;
	}

	@Override
	public List<ProductTreeNode> getNodes() {
		return _products.getNodes();
	}

	@Override
	public List<ProductTreeItem> getProducts() {
		return _parts;
	}
	
	private List<ProductTreeItem> getParts(List<ProductTreeItem> products, IProductFilter filter){
		IPredicate<INode<ProductTreeItem>> partsP = ProductFilters
				.productPartsFilter();
		List<ProductTreeItem> list = new ArrayList<ProductTreeItem>();
		for (ProductTreeItem item : products) {

			// Null means the product has no children, so it adds nothing.
			Iterator<INode<ProductTreeItem>> iter = getChildsIterator(item, partsP);
			if (iter != null) {
				while (iter.hasNext()) {
					// Children are cast to ProductTreeNode, so any other INode type would throw
					// ClassCastException.
					ProductTreeNode n = (ProductTreeNode) iter.next();
					// A null filter keeps every node; for example, three yielded children with one
					// failing match add two items.
					if (filter != null && !filter.match(n)) {
						continue;
					}
					list.add(n.getData());
				}
			}
		}
		return list;
	}
	
	public List<ProductTreeItem> getParts(List<ProductTreeItem> products){
		return getParts(products, _filter);
	}

	private Iterator<INode<ProductTreeItem>> getChildsIterator(
			ProductTreeItem item, IPredicate<INode<ProductTreeItem>> predicate) {
		Iterator<INode<ProductTreeItem>> iter = null;
		if (item.node().getNumberOfChildren() > 0) {

			iter = item.node().getChildren().iterator();
			if (predicate != null) {
				iter = new PredicativeIterator<INode<ProductTreeItem>>(iter,
						predicate);
			}

		}

		return iter;
	}

}
