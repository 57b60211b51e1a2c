/*
 * Moves a filter between a quick area and a drawer through Android drag and drop. dragFilter
 * records the dragged filter and the target container, attaches the drag listener to that
 * container, and starts the drag with a shadow of the touched view. While the drag is over the
 * target, the listener adds a hint view to it. On a drop it flips the filter's quick flag, cleans
 * up, and asks the activity to refresh. restoreView clears all per-drag state, so dragFilter must
 * be called again for each drag.
 */
package ru.pelraro.android.optimum.baseui.filters.base;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

public class DragAndDropFilter {
	public interface IDragAndDropActivity {
		public void dragFilterFromQuick(View view, IFilter filter);

		public void dragFilterFromDrawer(View view, IFilter filter);

		public void updateAfterDrop();

		public Context getContext();

		public View createHintView();
		public void quickNoPlace();
	}

	private IFilter _draggableFilter;
	private View _hintView;
	private IDragAndDropActivity _activity;
	private ViewGroup _dropableView;

	/**
	 * The hint view is created once and reused by every drag.
	 */
	public DragAndDropFilter(IDragAndDropActivity activity) {
		this._activity = activity;
		this._hintView = activity.createHintView();
	}

	/**
	 * The shadow is the platform's default button drawable, sized to the view, with the view drawn
	 * on top of it.
	 */
	private class FilterShadowBuilder extends View.DragShadowBuilder {

		private Drawable _shadow;

		public FilterShadowBuilder(View v) {
			super(v);
			_shadow = v.getResources().getDrawable(android.R.drawable.btn_default);
			_shadow.setCallback(v);
			_shadow.setBounds(0, 0, v.getWidth(), v.getHeight());
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			super.onDrawShadow(canvas);
			_shadow.draw(canvas);
			getView().draw(canvas);
		}

	}

	private View.OnDragListener _dragListener = new View.OnDragListener() {

		@Override
		public boolean onDrag(View v, DragEvent event) {
			switch (event.getAction()) {
			// Returning true for ACTION_DRAG_STARTED keeps this listener receiving the rest of the
			// drag's events.
			case DragEvent.ACTION_DRAG_STARTED:
				prepareView();
				return true;
			case DragEvent.ACTION_DRAG_ENTERED:
				return false;
			case DragEvent.ACTION_DRAG_LOCATION:
				return false;
			case DragEvent.ACTION_DRAG_EXITED:
				prepareView();
				return false;
			// After a drop, restoreView clears the listener, so the ACTION_DRAG_ENDED that follows
			// is not delivered here a second time.
			case DragEvent.ACTION_DROP:
				dropFilter();
				restoreView();
				if (_activity != null) {
					_activity.updateAfterDrop();
				}
				return false;
			case DragEvent.ACTION_DRAG_ENDED:
				restoreView();
				break;
			default:
				break;
			}

			return false;
		}

	};

	/**
	 * Dropping toggles the flag: a quick filter moves to the drawer, and a drawer filter moves to
	 * quick. Filters that are not IDragAndDropable are left unchanged.
	 */
	protected void dropFilter() {
		if (_draggableFilter instanceof IDragAndDropable) {
			IDragAndDropable dragable = (IDragAndDropable) _draggableFilter;
			dragable.setQuickFilter(!dragable.isQuickFilter());
		}

	}

	/**
	 * The hint is removed before it is added because addView fails on a child that already has a
	 * parent. This lets a repeated ACTION_DRAG_EXITED or ACTION_DRAG_STARTED show the hint only
	 * once.
	 */
	protected void prepareView() {
		_dropableView.removeView(_hintView);
		_dropableView.addView(_hintView);
		_dropableView.setMinimumWidth(150);
	}

	private void restoreView() {

		_dropableView.setBackgroundColor(0);
		_dropableView.removeView(_hintView);
		_draggableFilter = null;
		_dropableView.setOnDragListener(null);

		_dropableView.setMinimumWidth(0);
		_dropableView = null;
	}

	/**
	 * The drag's ClipData carries the filter's name as its label and empty text. The drop logic
	 * itself relies on _draggableFilter, not on the clip.
	 */
	public void dragFilter(View v, IFilter filter, ViewGroup dropableView) {
		_draggableFilter = filter;
		_dropableView = dropableView;
		dropableView.setOnDragListener(_dragListener);

		v.startDrag(ClipData.newPlainText(filter.name(), ""),
				new FilterShadowBuilder(v), null, 0);
	}
}
