/*
 * Drives a screen for choosing a product group from a product tree. initState clones the caller's
 * filter and has the supplied builder create a product list and update the clone. It also reads
 * from preferences how many child names to preview per row. The flat list shows the filter's
 * current level, and getTreeAdapter builds a tree view whose expanded groups are saved in the
 * caller's filter on destroy. A long click writes the chosen node back into the caller's filter
 * and leaves the screen. The static helpers rebuild the tree from searched product nodes and
 * reposition a filter in it.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.common.Convert;
import ru.pelraro.android.optimum.common.PropertiesItem;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.common.tree.INode;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.filters.ItemsFilter;
import ru.pelraro.android.optimum.logic.filters.ProductList;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.ui.CatalogActivity;
import ru.pelraro.android.optimum.ui.search.ISearchableItem;
import ru.pelraro.android.optimum.ui.search.SearchableData;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.ui.treeview.InMemoryTreeStateManager;
import ru.pelraro.android.optimum.ui.treeview.NodeNotInTreeException;
import ru.pelraro.android.optimum.ui.treeview.TreeAdapter;
import ru.pelraro.android.optimum.ui.treeview.TreeBuilder;
import ru.pelraro.android.optimum.ui.treeview.TreeElement;

public class CatalogDataController extends AbstractState
{
	/**
	 * Key under which initState expects the ICatalogBuilder inside the DataContainer.
	 */
	public static final String CATALOG_BUILDER = "catalog_builder";
	
	/**
	 * Supplied by the caller; initState calls createProductList first and then updateItemFilter
	 * with that list, so implementations can rely on this order.
	 */
	public interface ICatalogBuilder
	{
		/**
		 * Create new product list
		 */
		IProductsList createProductList();
		
		void updateItemFilter(ItemsFilter iFilter, IProductsList productList);
		
	}
	
	/**
	 * Working copy of the caller's filter; it is changed while browsing and copied into _initial
	 * only on a long click.
	 */
	private ItemsFilter _iFilter;
	private int _selection = -1;
	/**
	 * The caller's filter: it receives the chosen parameters and keeps the expanded tree groups
	 * between visits.
	 */
	private ItemsFilter _initial = null;
	/**
	 * Number of child names previewed in each row; 0 turns previews off (see hideSublevelItems).
	 */
	private int _maxSublevelItemsCount;
	
	private ICatalogBuilder _builder = null;

	private IProductsList _productList = null;
	
	@Override
	protected void initState(DataContainer arg) 
	{
		_initial = (ItemsFilter)arg.get(ItemsFilter.class);
		// Cloned so that browsing leaves the caller's filter untouched until a node is chosen.
		_iFilter = _initial.clone();
		
		_builder = (ICatalogBuilder)arg.get(CATALOG_BUILDER);
		_productList = _builder.createProductList();
		
		_builder.updateItemFilter(_iFilter, _productList);
		
		OptimumApplication app = OptimumApplication.app();
		SharedPreferences settings = app.getSharedPreferences();
		String key_cat_sec = getResources().getString(R.string.pref_key_int_cat_sec);
		String default_cat_sec = getResources().getString(R.string.pref_int_cat_sec_default);
		// The preference is stored as a string, so it is converted to an int here.
		_maxSublevelItemsCount = Convert.toInteger(
							settings.getString(key_cat_sec, default_cat_sec)
							);
		init();
	}

	@Override
	protected void reenterState()
	{
		init();
	}
			
	private void init()
	{
		
	}

	@Override
	protected Class<? extends Activity> activityClass() 
	{	
		return CatalogActivity.class;
	}
	
	public void setFilterDefault()
	{
		_iFilter.setDefault();
		fireListChanged();
		fireDataChanged();
		
	}
	
	public List<ProductTreeNode> getFilterNodes()
	{
		return _iFilter.getValue().getPath();
	}
	
	public String getFilterValue()
	{
		return _iFilter.getValue().toString();
	}

	@Override
	public int getItemCount()
	{
		// The list shows only the nodes of the filter's current level, not the whole tree.
		return _iFilter.getCurrentLevel().size();
	}
	
	@Override
	public PropertiesItem getItem(int position)
	{
		ProductTreeNode node = (ProductTreeNode)_iFilter.getCurrentLevel().get(position);	
		return new PropertiesItem(getSubLevelOverview(node), node.getData().name());
	}
	
	public boolean hideSublevelItems()
	{
		return _maxSublevelItemsCount == 0;
	}
	
	/**
	 * Joins the first _maxSublevelItemsCount child names with ", " and appends " ..." when more
	 * children exist; for children A, B, C and a limit of 2 it gives "A, B ...", and with a limit
	 * of 0 it gives just " ...".
	 */
	private String getSubLevelOverview(ProductTreeNode node)
	{
		List<INode<ProductTreeItem>> children = node.getChildren();
		String result = "";
		int count = 0;
		
		while (count < children.size() && count < _maxSublevelItemsCount) 
		{
			if (result.length() != 0)
			{
				result += ", ";
			}

			result += ((ProductTreeNode) children.get(count)).getData().name();
				
			++count;
		}
		
		if (children.size() > _maxSublevelItemsCount)
		{
			result += " ...";
		}
		
		return result;
	}
	
	/**
	 * Order matters: the value is set on the working filter, copied into _initial, the state is
	 * left, and only then are unchosen branches of _initial collapsed; returns true to mark the
	 * click consumed.
	 */
	public boolean handleListItemLongClick(ProductTreeNode cItem)
	{
		setFilterValue(cItem);
			
		_initial.readParams(_iFilter);
		goBack();

		_initial.collapsUnchosen(_iFilter);
		
		return true;
	}
	
	public void resetParentIndex()
	{
		
	}
	
	
	private ProductTreeNode setFilterValue(ProductTreeNode node)
	{		 
		// Climbs parent links to the top node so the filter's root matches the tree that contains
		// the chosen node.
		ProductTreeNode rootElem = node;
		while(rootElem.hasParent())
		{
			rootElem = (ProductTreeNode)rootElem.getParent();
		}
		
		_iFilter.setNodeRoot(rootElem);	
		_iFilter.setValue(node);
				
		return node;
	}
	
	
	/**
	 * Looks up the node at the position in the current level; the node overload then sets the same
	 * value again before returning.
	 */
	public boolean handleListItemLongClick(int position)
	{
		ProductTreeNode cItem = (ProductTreeNode)_iFilter.getCurrentLevel().get(position);
		cItem = setFilterValue(cItem);

		return handleListItemLongClick(cItem);
	}
	
	/**
	 * Searches the list's nodes, builds a tree from the matches and walks the previous path from
	 * the new root to restore the position as deep as possible. Path entries with the current
	 * node's guid, such as the root, are skipped. The walk stops at the first entry that is
	 * missing or childless, so the current node always has children unless it is the root.
	 * Example: for the path Root, Food, Dairy, where Dairy has no children after the search, the
	 * current node stays at Food.
	 */
	public static void updateFilter(ItemsFilter iFilter, IProductsList productList,
			ProductsTree activeProducts, String searchQuery, int searchMode) 
	{		
		List<ISearchableItem> nodes = new ArrayList<ISearchableItem>(productList.getNodes());
		List<ISearchableItem> searchedNodes = SearchableData.doSearch(
				nodes, searchQuery, searchMode); 
		
		ProductsTree tree = buildTree(searchedNodes, activeProducts);	

		ProductTreeNode currentNode = tree.getRootElement();
		List<ProductTreeNode> prevPath = iFilter.getValue().getPath();	
		
		if (prevPath != null && prevPath.size() > 0)
		{
			for(ProductTreeNode pItem : prevPath) 
			{
				if (currentNode.guid() != pItem.guid())
				{
					ProductTreeNode tmp = currentNode.getChild(pItem.guid());
					
					if (tmp != null && tmp.getNumberOfChildren() > 0)
					{						
						currentNode = tmp;
					}
					else
					{
						break;
					}
				}
			}
		}
		
		iFilter.setNodeCurrent(currentNode);
		iFilter.setNodeRoot(tree.getRootElement());
	}

	/**
	 * Builds the tree from the full, unsearched list and scans every node for the guid; logs an
	 * error and returns null when none matches.
	 */
	public static ProductTreeNode getNodeInitial(int guid, 
				IProductsList productList, ProductsTree activeProducts)
	{
		List<ISearchableItem> nodes = new ArrayList<ISearchableItem>(productList.getNodes());
		
		ProductsTree tree = buildTree(nodes, activeProducts);
		List<ProductTreeNode> nodeList = tree.toList();
		
		for(ProductTreeNode pItem : nodeList) 
		{
			if (pItem.guid() == guid)
			{
				return pItem;
			}
		}
		
		Logger.error("CatalogDataController", "Could not find node from Tree with Search " +
				"in Tree without Search!");
		
		return null;
	}
	
	private static ProductsTree buildTree(List<ISearchableItem> nodes, ProductsTree activeProducts)
	{
		// Each searchable item is cast to ProductTreeNode, so the list may hold only such nodes.
		ArrayList<ProductTreeNode> tmList = new ArrayList<ProductTreeNode>();
		
		for(ISearchableItem item : nodes)
		{
			tmList.add((ProductTreeNode)item);	
		}

		ProductsTree tree = ProductList.getActiveTree(tmList);
		// When no root comes back, a clone of the active products' root is used, so callers always
		// get a root element.
		if (tree.getRootElement() == null)
		{
			tree.setRootElement(activeProducts.getRootElement().clone());
		}
		
		return tree;	
	}

	public int getSelection()
	{
		return _selection;
	}	

	private static final int MAX_TREE_DEPTH = 16;

	/**
	 * Recreated by each getTreeAdapter call; destroyState copies its expanded groups into
	 * _initial.
	 */
	private InMemoryTreeStateManager<TreeElement> _manager = null;
	
	/**
	 * Adds the whole subtree of the topmost ancestor of the filter path, collapses everything,
	 * then expands either the groups saved in _initial or, if none were saved, every path node
	 * except the last; an empty path gives an empty tree.
	 */
	public TreeAdapter getTreeAdapter()
	{
		List<ProductTreeNode> nodeList = getFilterNodes();

		_manager = new InMemoryTreeStateManager<TreeElement>();
		final TreeBuilder<TreeElement> treeBuilder = new TreeBuilder<TreeElement>(_manager);
		
		// Add Root node
		if (nodeList.size() > 0)
		{
			ProductTreeNode node = nodeList.get(0);
			
			while(node.hasParent())
			{
				node = (ProductTreeNode)node.getParent();
			}
			
			addNode(treeBuilder, node, null);
		}
		// First collapse all groups
		_manager.collapseChildren(null);
		
		List<TreeElement> ttNodeList = _initial.getExpanded() ;
		
		if (ttNodeList == null)
		{
			ttNodeList = new ArrayList<TreeElement>();
			
			// Expand the path to the current node
			for(int i = 0; i < nodeList.size() - 1; i++)
			{
				ProductTreeNode node = (ProductTreeNode)nodeList.get(i);
				TreeElement item = new TreeElement(node.guid(), 
							node.getData().name(), node);
				
				ttNodeList.add(item);
			}
		}

		expand(ttNodeList);
		
		return new TreeAdapter(getActivity(), _manager,	MAX_TREE_DEPTH);		
	}
	
	/**
	 * A group whose first child has no children is not expanded, so groups holding only leaves
	 * stay collapsed; elements not in the tree are passed over.
	 */
	private void expand(List<TreeElement> ttNodeList) 
	{
		for(TreeElement item : ttNodeList)
		{
			ProductTreeNode node = (ProductTreeNode)item.getNode();

			if (node != null)
			{
				List<INode<ProductTreeItem>> childs = node.getChildren();
				
				if (childs != null && childs.size() > 0)
				{
					INode<ProductTreeItem> child = childs.get(0);

					if (child.getNumberOfChildren() == 0)  
					{
						continue;
					}			
				}	
			}
			
			try 
			{
				_manager.expandDirectChildren(item);
			} 
			catch (NodeNotInTreeException e) 
			{
			}
		}
	}

	@Override
	protected void destroyState()
	{
		if (_manager != null)
		{
			// Saved before the base teardown so the next getTreeAdapter can restore the same
			// expanded groups.
			_initial.setExpanded(_manager.getExpanded());
		}
		
		super.destroyState();
	}
	
	/**
	 * With a null parent, the node itself is added as the level-0 root; its children are then
	 * linked depth first by recursion.
	 */
	private void addNode(TreeBuilder<TreeElement> treeBuilder, ProductTreeNode nodeToAdd, TreeElement parent)
	{
		TreeElement cdParent = parent;

		if (parent == null)
		{
			cdParent = new TreeElement(nodeToAdd.guid(), nodeToAdd.getData().name(), nodeToAdd);
			treeBuilder.sequentiallyAddNextNode(cdParent, 0);
		}
		
		List<INode<ProductTreeItem>> nodeList = nodeToAdd.getChildren();
			
		for (INode<ProductTreeItem> item : nodeList)
		{
			ProductTreeNode node = (ProductTreeNode)item;
			
			TreeElement cd = new TreeElement(node.guid(), 
					node.getData().name(), node);
			
			treeBuilder.addRelation(cdParent, cd);
			
			addNode(treeBuilder, node, cd);
		}
	}
}
