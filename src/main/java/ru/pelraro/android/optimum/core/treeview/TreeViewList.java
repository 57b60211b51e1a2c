/*
 * A ListView that routes its item clicks to the tree. It keeps the adapter it is given when that
 * adapter is an AbstractTreeViewAdapter, and its own item click listener toggles the clicked node
 * and then calls the tree listener. Every constructor runs init, so the click wiring exists
 * however the view is created.
 */
package ru.pelraro.android.optimum.core.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List view for a tree: a tap on a node with children expands or collapses it, then the tree item
 * listener is told the tapped position.
 */
public class TreeViewList extends ListView
{
	public interface OnTreeItemClickListener
	{
		void onTreeItemClick(int position);
	}

	private AbstractTreeViewAdapter<?> _treeAdapter;
	private OnTreeItemClickListener _treeItemClickListener;

	public TreeViewList(Context context)
	{
		super(context);
		init();
	}

	public TreeViewList(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public TreeViewList(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// Calling setOnItemClickListener again from outside would replace this listener and stop
		// the expand and collapse handling; setOnTreeItemClickListener adds behaviour without that
		// loss.
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (_treeAdapter != null)
					_treeAdapter.handleItemClick(position);
				// The tree listener runs after the toggle and gets the tapped position, even
				// though rows below it may already have moved.
				if (_treeItemClickListener != null)
					_treeItemClickListener.onTreeItemClick(position);
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// Any other adapter type clears the reference, so clicks then reach only the tree
		// listener.
		_treeAdapter = adapter instanceof AbstractTreeViewAdapter ? (AbstractTreeViewAdapter<?>) adapter : null;
		super.setAdapter(adapter);
	}

	public void setOnTreeItemClickListener(OnTreeItemClickListener listener)
	{
		_treeItemClickListener = listener;
	}
}
