/*
 * Binds product tree nodes to list rows and highlights one selected product, tracked by its object
 * id. Rows are inflated from the shared child layout, titled by updateView and styled by
 * decorateView, which compares each row node's object id with the stored selection. Both selection
 * setters store the id and then call refreshList so the rows are redrawn. expandParent instead
 * assigns the root element's id directly and then calls expandCollapse on it. Position-based
 * getters reach the TreeElement through getTreeNodeInfo.
 */
package ru.pelraro.android.optimum.core.treeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

/**
 * Адаптер для представления товаров в виде дерева
 */
@SuppressWarnings("rawtypes")
public class ProductTreeAdapter extends AbstractTreeViewAdapter<TreeElement>
{
	/**
	 * Object id of the selected product that decorateView matches against every row; it stays null
	 * until a setter or expandParent assigns it.
	 */
	private ObjId _selectedNode;
	
	@SuppressWarnings({ "unchecked" })
	public ProductTreeAdapter(Context context, TreeStateManager<TreeElement> treeStateManager, int numberOfLevels)
	{
		super(context, treeStateManager, numberOfLevels);
	}
	
	public void setSelectedNode(ProductTreeNode selectedNode) {
		// A null node clears the selection; otherwise the node's data object id is stored, and the
		// overload refreshes the list.
		setSelectedNode(selectedNode == null ? null : selectedNode.getData().objectId());
	}
	
	public void setSelectedNode(ObjId selectedNode) {
		_selectedNode = selectedNode;
		refreshList();
	}
	
	@Override
	public long getItemId(int position)
	{
		// List ids come from the TreeElement's own int id, not from the row position.
		return getTreeNodeInfo(position).getId().getId();
	}
	
	public ProductTreeNode getNode(int position)
	{
		return (ProductTreeNode)getTreeNodeInfo(position).getId().getNode();
	}
	
	public ObjId getSelectedNode()
	{
		return _selectedNode;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getNewChildView(TreeNodeInfo<TreeElement> treeNodeInfo)
	{
		LayoutInflater viewInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = viewInflater.inflate(R.layout.item_tree_child, null);
		return updateView(view, treeNodeInfo);
	}
	
	@Override
	public View updateView(View view, TreeNodeInfo<TreeElement> treeNodeInfo)
	{
		TextView name = (TextView)view.findViewById(R.id.name);
		name.setText(treeNodeInfo.getId().getTitle(getContext()));
		return view;
	}
	
	@Override
	public View decorateView(View view, TreeNodeInfo<TreeElement> treeNodeInfo)
	{
		TextView name = (TextView)view.findViewById(R.id.name);
		TreeElement elem = treeNodeInfo.getId();
		
		if (((ProductTreeNode)elem.getNode()).getData().objectId().equals(_selectedNode)) {
			name.setTextAppearance(getContext(), R.style.catalogSelectedText);
		} else {
			name.setTextAppearance(getContext(), R.style.catalogNormalText);
		}
		return view;
	}
	
	@Override
	public Object getItem(int position)
	{
		return getTreeNodeInfo(position);
	}
	
	public boolean isParent(ProductTreeNode node)
	{
		// The element at position 0 stands for the root, so a null node or a node with the same id
		// counts as the parent level.
		ProductTreeNode fakeRoot = (ProductTreeNode)getTreeId(0).getNode();
		
		return node == null || fakeRoot.id() == node.id();
	}
	
	public void expandParent()
	{
		TreeElement fakeRoot = getTreeId(0);
		
		// The selection is assigned directly, without refreshList, before the root element is
		// expanded or collapsed.
		_selectedNode = ((ProductTreeNode)fakeRoot.getNode()).getData().objectId();
		
		expandCollapse(fakeRoot);
	}
}
