/*
 * A list adapter that turns the tree kept by a TreeStateManager into rows. The manager's visible
 * list gives the row order and count, and each row is a horizontal layout holding an
 * expand/collapse mark and the subclass's own view. The adapter registers as an observer of the
 * manager when it is built, so any manager change calls notifyDataSetChanged. Subclasses create
 * and fill the row content through getNewChildView and updateView. Clicks arrive through
 * handleItemClick, which toggles the node in the manager and so triggers the redraw.
 */
package ru.pelraro.android.optimum.core.treeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Adapter showing the visible nodes of a {@link TreeStateManager} as list rows: each row is the
 * subclass's view indented by its level, with an expand/collapse mark for nodes with children.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter
{
	/**
	 * The indent per level is in dp; getView multiplies it by the screen density to get pixels.
	 */
	private static final int INDENT_DP = 20;

	private final Context _context;
	private final TreeStateManager<T> _treeStateManager;
	/**
	 * This caps the indent: levels at or above this count are drawn at the last level's indent.
	 */
	private final int _numberOfLevels;
	private final DataSetObserver _observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public AbstractTreeViewAdapter(Context context, TreeStateManager<T> treeStateManager, int numberOfLevels)
	{
		_context = context;
		_treeStateManager = treeStateManager;
		_numberOfLevels = numberOfLevels;
		// The adapter never unregisters this observer, so the manager keeps a reference to the
		// adapter.
		_treeStateManager.registerDataSetObserver(_observer);
	}

	/**
	 * Builds the content view for a row when no reusable row is given; the view is placed at index
	 * 1 of the row.
	 */
	public abstract View getNewChildView(TreeNodeInfo<T> treeNodeInfo);

	/**
	 * Rebinds a recycled content view to another node. The returned view is only passed to
	 * decorateView and is not put into the row.
	 */
	public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

	/**
	 * Styles a row after it is bound; by default the view is left as it is.
	 */
	public View decorateView(View view, TreeNodeInfo<T> treeNodeInfo)
	{
		return view;
	}

	protected Context getContext()
	{
		return _context;
	}

	protected TreeStateManager<T> getManager()
	{
		return _treeStateManager;
	}

	public T getTreeId(int position)
	{
		// The position indexes the manager's cached visible list, so a position past its end
		// throws IndexOutOfBoundsException.
		return _treeStateManager.getVisibleList().get(position);
	}

	public TreeNodeInfo<T> getTreeNodeInfo(int position)
	{
		return _treeStateManager.getNodeInfo(getTreeId(position));
	}

	@Override
	public int getCount()
	{
		return _treeStateManager.getVisibleCount();
	}

	@Override
	public Object getItem(int position)
	{
		return getTreeId(position);
	}

	@Override
	public boolean hasStableIds()
	{
		// Stable ids are promised, so a subclass's getItemId must tie each id to its node, not to
		// the row position.
		return true;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TreeNodeInfo<T> info = getTreeNodeInfo(position);
		LinearLayout row;
		View child;
		// A recycled row is reused only if it has the shape built below: a LinearLayout holding
		// the mark and one content view.
		if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 2) {
			row = (LinearLayout) convertView;
			child = updateView(row.getChildAt(1), info);
		} else {
			row = new LinearLayout(_context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			ImageView mark = new ImageView(_context);
			row.addView(mark, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			child = getNewChildView(info);
			row.addView(child, new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		ImageView mark = (ImageView) row.getChildAt(0);
		// isWithChildren counts only shown children, so when the lower level is hidden, a node
		// over leaves gets no mark.
		if (info.isWithChildren()) {
			mark.setImageResource(info.isExpanded() ? android.R.drawable.arrow_up_float
					: android.R.drawable.arrow_down_float);
			mark.setVisibility(View.VISIBLE);
		} else {
			mark.setImageDrawable(null);
			mark.setVisibility(View.INVISIBLE);
		}
		// The level is clamped to 0 through numberOfLevels-1. For example, with 3 levels, a node
		// at level 5 is drawn at level 2 and gets 2*20 dp of padding, which is 80 px at density 2.
		int level = Math.max(0, Math.min(info.getLevel(), _numberOfLevels - 1));
		row.setPadding((int) (level * INDENT_DP * _context.getResources().getDisplayMetrics().density),
				0, 0, 0);
		decorateView(child, info);
		return row;
	}

	/**
	 * A click on a node with children expands or collapses it.
	 */
	public void handleItemClick(int position)
	{
		TreeNodeInfo<T> info = getTreeNodeInfo(position);
		// Clicks on leaves do nothing. A toggle changes the manager, whose observer then refreshes
		// the list.
		if (info.isWithChildren())
			expandCollapse(info.getId());
	}

	protected void expandCollapse(T id)
	{
		// expandCollapse checks the node again itself, so subclasses may call it with any id. A
		// null id, which names the root, is ignored.
		if (id == null)
			return;
		TreeNodeInfo<T> info = _treeStateManager.getNodeInfo(id);
		if (!info.isWithChildren())
			return;
		// Collapsing closes the whole subtree, while expanding opens only this node, so children
		// that were closed stay closed when it reopens.
		if (info.isExpanded())
			_treeStateManager.collapseChildren(id);
		else
			_treeStateManager.expandDirectChildren(id);
	}

	/**
	 * Redraws the rows.
	 */
	public void refreshList()
	{
		notifyDataSetChanged();
	}
}
