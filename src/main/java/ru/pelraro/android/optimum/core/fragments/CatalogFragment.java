/*
 * Shows the product catalog as a tree and reports the chosen node's products to registered
 * listeners, or in product-select mode returns a catalog object id to the calling activity.
 * CatalogData is built with the filter checker provider and loaded through the ProgressFragment
 * loader, and onLoadFinished rebuilds the tree adapter, restores the previous selection and
 * notifies listeners. A plain tap on a node without children, or a long tap on any node, selects
 * it and sends listeners the filtered and full product lists with the node's items. The options
 * menu gets one sort entry per sort name, and picking one changes the sort and reloads.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.CatalogData;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.treeview.ProductTreeAdapter;
import ru.pelraro.android.optimum.core.treeview.TreeViewList;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public class CatalogFragment extends ProgressFragment {
	
	private CatalogData _data;	
	/**
	 * Reaches CatalogData at construction only if set before onActivityCreated; setting it later
	 * forwards it to the existing data.
	 */
	private IFilterCheckerProvider _filterCheckerProvider;
	private ProductTreeAdapter _adapter;
	private TreeViewList _tree;
	/**
	 * Null until a listener is first added, and notifyCatalogListener does nothing while it is
	 * null.
	 */
	private ArrayList<CatalogChooserListener> _listeners;
	/**
	 * Both flags keep these defaults unless the fragment arguments override them in
	 * onActivityCreated.
	 */
	private boolean _productSelect = false;
	private boolean _canSelectCatalog = true;
	
	public static CatalogFragment getInstance(Bundle args) {
		CatalogFragment fragment = new CatalogFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	AdapterView.OnItemLongClickListener _itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index,
				long id) {			
			ProductTreeNode node = _adapter.getNode(index);
			
			// In product-select mode with catalog selection allowed, a long tap on a node whose
			// item has a dict id other than -1 ends the activity with that object id. Other nodes
			// fall through to normal selection.
			if (_productSelect && _canSelectCatalog) {
				Intent intent = new Intent();

				ProductTreeItem item = node.getData();
				
				if (null != item && item.dictId() != -1) {
					intent.putExtra("key_obj_id", item.objectId());
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
					return true;	// exit!
				}
			}			
			
			_adapter.setSelectedNode(node);
			notifyCatalogListener(_data.getArguments(), node);
			
			return true;
		}
	};

	TreeViewList.OnTreeItemClickListener _itemClickListener = new TreeViewList.OnTreeItemClickListener() {
		@Override
		public void onTreeItemClick(int index) {
			
			// A plain tap selects only nodes without children; a parent node is selected only by a
			// long tap.
			if (!_adapter.getTreeNodeInfo(index).isWithChildren()) {
				ProductTreeNode node = _adapter.getNode(index);
				
				_adapter.setSelectedNode(node);
				notifyCatalogListener(_data.getArguments(), node);
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View root = super.onCreateView(inflater, container, savedInstanceState);
		
		setContentView(inflater, R.layout.fragment_catalog);
		setHasOptionsMenu(true);
		_tree = (TreeViewList) root.findViewById(R.id.treeView);
		_tree.setOnItemLongClickListener(_itemLongClickListener);
		_tree.setOnTreeItemClickListener(_itemClickListener);
		
		setEmptyViewFor(_tree);
		
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		
		Bundle arg = getArguments();
		if(null != arg) {
			_productSelect = arg.getBoolean("key_product_select", _productSelect);
			_canSelectCatalog = arg.getBoolean("key_can_select_catalog", _canSelectCatalog);
		}
		
		initLoader(getArguments());
		
		// No adapter is created here, since it comes from CatalogData in onLoadFinished; a
		// re-attach during a running load leaves the tree without an adapter until then.
		if (_data == null) {
			_data = new CatalogData(_filterCheckerProvider);
			startLoader(getArguments());
		} else if (!isLoading()) {
			_tree.setAdapter(_adapter);
		}
	}	
	
	@Override
	public void onLoadFinished() {
		// old position
		ObjId nodeId = _adapter == null ? null : _adapter.getSelectedNode();
		ProductTreeNode node = _data.getNodeByObjIdOrRoot(nodeId);
		
		// With an existing adapter and a node that is not its parent, the new adapter is built
		// around that node; otherwise a default adapter is built and its parent expanded.
		if (null != _adapter && !_adapter.isParent(node)) {
			_adapter = _data.getTreeAdapter(getActivity(), node);
		} else {			
			_adapter = _data.getTreeAdapter(getActivity());
			_adapter.expandParent();
		}		
		
		_adapter.setSelectedNode(node);
		_tree.setAdapter(_adapter);
		notifyCatalogListener(_data.getArguments(), node);
		getActivity().invalidateOptionsMenu();
	}

	private void notifyCatalogListener(Bundle sortArgs, ProductTreeNode node) {
		
		if (null == _listeners) {
			return;
		}
		
		// Every listener gets the same filtered list, full list and items of the chosen node, plus
		// the current sort arguments.
		IProductsList productsList = _data.getProductList();			
		List<ProductTreeItem> tailItems = _data.getChoosedProductList(node);
		
		for (CatalogChooserListener listener : _listeners) {
			listener.onCatalogChoosed(productsList, _data.getProductListFull(), tailItems, sortArgs);
		}
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}
	
	/**
	 * Replaces all registered listeners; passing null just leaves an empty list.
	 */
	public void setChooserListener(CatalogChooserListener listener) {
		if (null != _listeners) {
			_listeners.clear();
		}
		addChooserListener(listener);
	}
	
	public void addChooserListener(CatalogChooserListener listener) {
		if (null == _listeners) {
			_listeners = new ArrayList<CatalogChooserListener>();
		}
		
		if (listener != null) {
			_listeners.add(listener);
		}
	}
	
	public void setFilterCheckerProvider(IFilterCheckerProvider provider) {		
		_filterCheckerProvider = provider;
		if (_data != null) {
			_data.setFilterCheckerProvider(_filterCheckerProvider);
		}
	}
	
	public static interface CatalogChooserListener {
		public void onCatalogChoosed(IProductsList productsFiltered, IProductsList productsFull, List<ProductTreeItem> list, Bundle sortArgs);
	}
	
	public static interface IFilterCheckerProvider {
		public IProductFilter getFilterChecker(Bundle args);

		public boolean isPartialView();

		public Document getDocument();

		public IProductFilter getFilterPartialChecker();
	}
	
	/**
	 * Ignores load requests that arrive before _data exists; the first load starts from
	 * onActivityCreated once _data is built.
	 */
	public void startLoader(Bundle bundle) {
		if (_data == null) {
			return;
		}
		super.startLoader(bundle);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_catalog_fragment, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}	
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Until data is loaded the menu keeps its resource state; onLoadFinished invalidates the
		// menu, which brings control back here.
		if (_data == null || !_data.isInitialized()) {
			return;
		}
	
		MenuItem idmSort = menu.findItem(R.id.idm_sort);
		ArrayList<String> sortModes = _data.getSortNames();

		if (sortModes != null && sortModes.size() > 0) {

			idmSort.setVisible(true);

			SubMenu modeSorting = idmSort.getSubMenu();
			modeSorting.clear();

			for (int i = 0; i < sortModes.size(); i++) {
				// Each sort item's id is its index in the name list, which onOptionsItemSelected
				// passes to changeSort; for example, the third name gets id 2.
				modeSorting.add(R.id.group_sort, i, i, sortModes.get(i));
			}
		} else {
			idmSort.setVisible(false);
		}
		
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int groupId = item.getGroupId();
		int itemId = item.getItemId();

		// Only items of the sort group are handled here, and all other items go to the superclass.
		if (groupId == R.id.group_sort) {
			_data.changeSort(itemId);
			startLoader(getFilterBundle());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
