/*
 * Builds the menu info when a child asks for a context menu, and returns it from
 * getContextMenuInfo while the menu is created.
 */
package ru.pelraro.android.optimum.baseui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that hands a context menu the item it was opened on, as an
 * AdapterView.AdapterContextMenuInfo (target view, adapter position, item id), the way a ListView does.
 */
public class ContextMenuRecyclerView extends RecyclerView
{
	/**
	 * Overwritten on each request, so it always describes the most recent menu.
	 */
	private AdapterView.AdapterContextMenuInfo _contextMenuInfo;

	public ContextMenuRecyclerView(Context context)
	{
		super(context);
	}

	public ContextMenuRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ContextMenuRecyclerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo()
	{
		return _contextMenuInfo;
	}

	@Override
	public boolean showContextMenuForChild(View originalView)
	{
		final int position = getChildAdapterPosition(originalView);
		if (position != NO_POSITION) {
			final long id = getAdapter() != null ? getAdapter().getItemId(position) : NO_ID;
			// Stored before calling super, because the menu is built during that call and takes
			// its info from getContextMenuInfo.
			_contextMenuInfo = new AdapterView.AdapterContextMenuInfo(originalView, position, id);
			return super.showContextMenuForChild(originalView);
		}
		// A view with no adapter position gets no menu, and the previous info stays as it was.
		return false;
	}
}
