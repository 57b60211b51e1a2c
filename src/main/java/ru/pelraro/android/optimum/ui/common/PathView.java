/*
 * Shows a path through the product tree as a horizontal, scrollable row of underlined node labels
 * separated by arrow views, all held in one inner LinearLayout. Callers build the path by calling
 * add once per node, root first. Tapping a label cuts the path back to that node and reports
 * pathChanged. Long-pressing any label reports pathChoosen. The listener is held only weakly, so
 * events are dropped once nothing else keeps it alive.
 */
package ru.pelraro.android.optimum.ui.common;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

/**
 * Represents path through products tree.
 */
public class PathView extends HorizontalScrollView
{
	public interface INavigationListener
	{
		public void pathChanged(ProductTreeNode Node);

		public void pathChoosen(ProductTreeNode Node);
	}

	/**
	 * Weak so that this view does not keep the listener alive; the owner must keep its own
	 * reference to it.
	 */
	private WeakReference<INavigationListener> _navigateListener = null;
	private LinearLayout _layout = null;

	private OnLongClickListener _listenerLong = new OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			fireChoosen((ProductTreeNode) v.getTag());
			return true;
		}
	};

	private OnClickListener _listener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Children alternate label, arrow, label, so labels sit at even indices. With three
			// nodes there are 5 children; tapping the middle label (index 2) removes indices 3 and
			// 4, leaving two labels and one arrow.
			int viewsCount = _layout.getChildCount();
			for (int i = 0; i < viewsCount; i++)
			{
				View view = _layout.getChildAt(i);
				if (view == v)
				{
					// Tapping the last label removes nothing and fires no event, because the path
					// is already at that node.
					if (i + 1 < viewsCount)
					{
						_layout.removeViews(i + 1, viewsCount - i - 1);
						fireChanged((ProductTreeNode) v.getTag());
					}
				}
			}
		}
	};

	public PathView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_layout = new LinearLayout(context);
		_layout.setOrientation(LinearLayout.HORIZONTAL);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		_layout.setLayoutParams(lp);
		this.addView(_layout);
	}

	public void setOnNavigateListener(INavigationListener listener)
	{
		// Passing null detaches the current listener.
		if (listener != null)
		{
			this._navigateListener = new WeakReference<INavigationListener>(
					listener);
		}
		else
		{
			this._navigateListener = null;
		}
	}

	private void fireChanged(ProductTreeNode node)
	{
		if (_navigateListener != null)
		{
			INavigationListener listener = _navigateListener.get();
			if (listener != null)
			{
				listener.pathChanged(node);
			}
		}
	}

	private void fireChoosen(ProductTreeNode node)
	{
		if (_navigateListener != null)
		{
			INavigationListener listener = _navigateListener.get();
			if (listener != null)
			{
				listener.pathChoosen(node);
			}
		}
	}

	public void add(ProductTreeNode item, boolean isPathItemsAvailable)
	{

		// An arrow goes only between labels, so the first node gets none.
		if (_layout.getChildCount() > 0)
		{
			TextView arrow = createArrow();
			_layout.addView(arrow);
		}

		View view = createTemplate(item, isPathItemsAvailable);
		_layout.addView(view);

	}

	private TextView createArrow()
	{
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		return (TextView) inflater.inflate(R.layout.template_arrow, null);
	}

	private View createTemplate(ProductTreeNode item, boolean isPathItemsAvailable)
	{
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TextView tv = (TextView) inflater.inflate(R.layout.template_item, null);
		// When the theme lacks the pathItemsNotAvailable attribute, the label keeps the template's
		// default text style.
		if(!isPathItemsAvailable){
			TypedValue value = new TypedValue();
			if (getContext().getTheme().resolveAttribute(R.attr.pathItemsNotAvailable, value, true))
			{
				tv.setTextAppearance(getContext(), value.resourceId);
			}
		}

		tv.setText(item.getData().name());
		// The tag carries the node that the click and long-click listeners report.
		tv.setTag(item);
		tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tv.setOnClickListener(_listener);
		tv.setOnLongClickListener(_listenerLong);

		return tv;
	}
}
