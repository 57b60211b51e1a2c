/*
 * Builds a filtered product listing. The constructors collect matching tree nodes through
 * Products, then keep the product items lying under the path's end node. getProducts(node)
 * recomputes the items for another node from the same node list, using a shared DuplicatesChecker
 * that is reset on each pass. getActiveTree separately rebuilds a pruned tree containing only the
 * given nodes and their ancestors.
 */
package ru.pelraro.android.optimum.logic.filters;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.logic.DuplicatesChecker;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.log.Logger;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.producttree.TreePath;

public class ProductList implements IProductsList {

	protected List<ProductTreeNode> _filteredNodes = null;
	protected List<ProductTreeItem> _filteredProducts = null;
	protected DuplicatesChecker _duplicatesChecker = null;
	
	public ProductList(ComplexDocument<?> document, ProductTreeNode currentNode, TreePath<ProductTreeNode> currentPath, 
			IProductFilter filter, IProductFilter nodeFilter) {
		_duplicatesChecker = new DuplicatesChecker();
		_filteredNodes = Products.getProductNodes(document, currentNode, filter, nodeFilter);
		// currentPath.end() must be the node whose descendants are wanted; items in other branches
		// are dropped.
		_filteredProducts = getProducts(currentPath.end(), _filteredNodes);
	}
	
	public ProductList(ProductTreeNode node, TreePath<ProductTreeNode> currentPath, 
			IProductFilter filter) {
		_duplicatesChecker = new DuplicatesChecker();
		_filteredNodes = Products.getProductNodesAll(node, filter);
		_filteredProducts = getProducts(currentPath.end(), _filteredNodes);
	}	
	
	public List<ProductTreeItem> getProducts(ProductTreeNode node) {
		return getProducts(node,_filteredNodes); 
	}

	private List<ProductTreeItem> getProducts(ProductTreeNode node, List<ProductTreeNode> filteredNodes) {
		final List<ProductTreeItem> products = new ArrayList<ProductTreeItem>();
		// Reset on each call so items seen in an earlier listing are not rejected now; within one
		// call, check() decides which occurrences of an item are kept.
		_duplicatesChecker.reset();

		for (ProductTreeNode current : _filteredNodes) {
			
			// only strict descendants of the given node are taken
			boolean filteredFlag = false;
			// Walks up each node's parents looking for the given node's guid. The node itself is
			// skipped, so its own item never appears.
			if(node.guid() != current.guid()) {
				ProductTreeNode cursor = current;
				while(cursor.hasParent()) {
					cursor = cursor.getParent();
					if(node.guid() == cursor.guid()) {
						filteredFlag = true;
						break;
					}
				}
			}
			
			if(!filteredFlag) {
				continue;
			}
			
			// Nodes whose data is null add nothing to the result.
			final ProductTreeItem item = current.getData();

			if(item != null) {
				if(_duplicatesChecker.check(item)) {
					products.add(item);					
				}
			}
		}

		return products;
	}

	@Override
	public List<ProductTreeNode> getNodes() {
		return _filteredNodes;
	}

	@Override
	public List<ProductTreeItem> getProducts() {
		return _filteredProducts;
	}

	public static ProductsTree getActiveTree(List<ProductTreeNode> nodes) {

		// The start time is stored negated, so adding the current time later gives the elapsed
		// milliseconds.
		final long time = -System.currentTimeMillis();

		final ProductsTree tree = new ProductsTree();
		final SparseArray<ProductTreeNode> activeTree = new SparseArray<ProductTreeNode>(nodes.size() + 20);

		for (ProductTreeNode node : nodes) {
			ProductTreeNode newNode;
			ProductTreeNode activeNode;
			ProductTreeNode lastNode = node;
			boolean exists;

			// Climbs from each node toward the root, cloning each ancestor once into activeTree
			// keyed by guid and linking the previous clone under it. Example: for nodes A and B
			// with a common parent P, A clones A, P and the ancestors above. B clones only B,
			// finds P already present, links B under P and stops.
			while (node != null) {
				activeNode = activeTree.get(node.guid());
				exists = activeNode != null;

				if (!exists) {
					newNode = node.clone();
					activeTree.put(node.guid(), newNode);
					activeNode = newNode;

					tree.putSearchCache(activeNode.getData().objectId(), activeNode);
				} else {
					newNode = activeNode;
				}

				// False only on the first step, where lastNode is still the input node itself.
				if (lastNode.guid() != node.guid()) {
					activeNode.addChild(lastNode);
					lastNode.setParent(activeNode);
				}

				if (exists) {
					// parents have been added to the list
					break;
				}

				lastNode = newNode;
				node = node.getParent();
			}
		}

		// The root is looked up by guid 0; if no clone has that guid, SparseArray.get returns null
		// and the root is null.
		tree.setRootElement(activeTree.get(0));

		Logger.debug("getActiveTree", "creation time %d", time + System.currentTimeMillis());

		return tree;
	}
}
