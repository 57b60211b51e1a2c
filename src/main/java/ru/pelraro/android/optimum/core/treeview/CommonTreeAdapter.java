/*
 * A concrete adapter for trees of TreeElement, where each row's content is the item_tree_child
 * layout with the element's title in its name text view. New views are inflated and then filled
 * through updateView, so both paths set the text the same way.
 */
package ru.pelraro.android.optimum.core.treeview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;

/**
 * Tree of {@link TreeElement}s, one title per row; the item id is the element id.
 */
public class CommonTreeAdapter extends AbstractTreeViewAdapter<TreeElement>
{
	public CommonTreeAdapter(Activity activity, TreeStateManager<TreeElement> treeStateManager, int numberOfLevels)
	{
		super(activity, treeStateManager, numberOfLevels);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id comes from the element, not from the position, which keeps the ids stable as
		// the base adapter promises.
		return getTreeNodeInfo(position).getId().getId();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the node info rather than the element that the base adapter would return.
		return getTreeNodeInfo(position);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getNewChildView(TreeNodeInfo<TreeElement> treeNodeInfo)
	{
		LayoutInflater viewInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without a parent because the base adapter adds it to its row with
		// its own layout params.
		View view = viewInflater.inflate(R.layout.item_tree_child, null);
		return updateView(view, treeNodeInfo);
	}

	@Override
	public View updateView(View view, TreeNodeInfo<TreeElement> treeNodeInfo)
	{
		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(treeNodeInfo.getId().getTitle(getContext()));
		return view;
	}
}
