/*
 * Wraps another ListAdapter so that a DragNDropListView can reorder its rows. Each displayed
 * position maps through an index list to an item of the wrapped adapter. onStartDrag records the
 * dragged and target positions and turns on drag mode. While a drag is active, getView shifts the
 * rows between those two positions by one and draws the target slot as a pale placeholder with the
 * given height. onDrop either forwards the move to the wrapped adapter, when that adapter is
 * itself a drop listener, or reorders the index list, and then leaves drag mode.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.DragNDropListView;

public class DraggableWrapperAdapter extends BaseAdapter implements DragNDropListView.OnDropListener,DragNDropListView.OnDragListener{

	private Context _context;
	private LayoutInflater _inflater;
	private ListAdapter _decoratedAdapter;
	/**
	 * Maps each displayed position to an index in the wrapped adapter; it is built at construction
	 * and extended when the wrapped adapter reports more items.
	 */
	private List<Integer> _actualPositions;
	
	/**
	 * Drag state set by onStartDrag and reset by onDrop to false and -1; getView reads it on every
	 * call.
	 */
	private boolean _startDragDrop = false;
	
	private int _draggablePosition = -1;
	private int _dropablePosition = -1;
	/**
	 * Values stored under the R.id.TAG_DRAGGABLE_VIEW key to tell normal rows from placeholders,
	 * so a recycled view of the other kind is not reused as it is.
	 */
	private static final int TAG_CUSTOM_VIEW = 0;
	private static final int TAG_DROPABLE_VIEW = 1;
	
	/**
	 * Height in pixels applied to the placeholder, as given by onStartDrag.
	 */
	private int _preferableHeight;
	
    public static final int TINT_MODE_NONE = 0;
    public static final int TINT_MODE_ODD = 1;
    public static final int TINT_MODE_EVEN = 2;	

	public DraggableWrapperAdapter(Context context,ListAdapter adapter){
		_context = context;
		_inflater = LayoutInflater.from(_context);
		setData(adapter);
	}
	
	private void setData(ListAdapter adapter){
		_decoratedAdapter = adapter;
		// Starts from the identity mapping, e.g. 3 items give [0, 1, 2].
		_actualPositions = new ArrayList<Integer>();
		for(int i=0;i<adapter.getCount();i++){
			_actualPositions.add(i);
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	};
	
	@Override
	public boolean hasStableIds() {
		if (_decoratedAdapter == null) {
			return false;
		}
		return _decoratedAdapter.hasStableIds();
	}
	
	@Override
	public int getCount() {
		if (_decoratedAdapter == null) {
			return 0;
		}
		int count = _decoratedAdapter.getCount();
		// Appends identity entries for items added since the last call, e.g. size 3 with count 5
		// appends 3 and 4; the mapping is never shortened here.
		for (int i = _actualPositions.size(); i < count; i++) {
			_actualPositions.add(i);
		}
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		if(_decoratedAdapter == null){
			return null;
		}
		int index = _actualPositions.get(position);
		return _decoratedAdapter.getItem(index);
	}
	
	@Override
	public long getItemId(int position) {
		if(_decoratedAdapter == null){
			return 0;
		}		
		int index = _actualPositions.get(position);
		return _decoratedAdapter.getItemId(index);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		if(!_startDragDrop){
			view = getCustomView(position, convertView, parent);
			
		}else{// если выбрали перетаскиваемый объект начинаем рисовать

			// E.g. a drag from 2 to 5 makes positions 2 to 4 show positions 3 to 5 and puts the
			// placeholder at 5, while a drag from 5 to 2 makes positions 3 to 5 show 2 to 4 and
			// puts the placeholder at 2.
			if (position == _dropablePosition){
				view = getDropableView(position, convertView, parent);
				
			}else if(_dropablePosition < _draggablePosition 
					&& position > _dropablePosition 
					&& position <= _draggablePosition) {
				view = getCustomView(position - 1, convertView, parent);
			
			}else if(_dropablePosition > _draggablePosition 
					&& position < _dropablePosition 
					&& position >= _draggablePosition){
				view = getCustomView(position+1, convertView, parent);
				
			}else{
				view = getCustomView(position, convertView, parent);
			}
		}

		return view;
	}

	protected View getCustomView(int position, View convertView, ViewGroup parent) {
		if (_decoratedAdapter == null) {
			return null;
		}
		int index = _actualPositions.get(position);
		// Drops a recycled view unless it is tagged as a normal row, so a placeholder with its
		// forced height and pale text is never handed back to the wrapped adapter.
		if (convertView != null && (convertView.getTag(R.id.TAG_DRAGGABLE_VIEW) == null || !convertView.getTag(R.id.TAG_DRAGGABLE_VIEW).equals(TAG_CUSTOM_VIEW))) {
			convertView = null;
		}
		convertView = _decoratedAdapter.getView(index, convertView, parent);
		convertView.setTag(R.id.TAG_DRAGGABLE_VIEW, TAG_CUSTOM_VIEW);
		return convertView;
	}
	
    protected View getDropableView(int position, View convertView, ViewGroup parent) {
        int index = _actualPositions.get(position);
        // A view already tagged as a placeholder is reused without asking the wrapped adapter, so
        // it keeps its earlier content and only its height is set again.
        if (convertView == null || convertView.getTag(R.id.TAG_DRAGGABLE_VIEW) == null || !convertView.getTag(R.id.TAG_DRAGGABLE_VIEW).equals(TAG_DROPABLE_VIEW)) {
            convertView = _decoratedAdapter.getView(index, convertView, parent);
            if (convertView instanceof TextView){
            	((TextView) convertView).setTextColor(_context.getResources().getColor(R.color.black_pale));
            }            
            convertView.setTag(R.id.TAG_DRAGGABLE_VIEW, TAG_DROPABLE_VIEW);
        }
        // Casts the existing layout params to AbsListView.LayoutParams and overrides only the
        // height.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
        lp.height = _preferableHeight;
		convertView.setLayoutParams(lp);

        return convertView;
    }	

	@Override
	public void onDrop(int fromPosition, int toPosition) {
		// When the wrapped adapter handles drops itself, the mapping stays unchanged; otherwise
		// the index moves, e.g. [0, 1, 2, 3] with a drop from 1 to 3 becomes [0, 2, 3, 1].
		if(_decoratedAdapter instanceof DragNDropListView.OnDropListener){
			((DragNDropListView.OnDropListener)_decoratedAdapter).onDrop(fromPosition, toPosition);
		}else{// модифицируем внутренний список позиций
			Integer selItem = _actualPositions.get(fromPosition);
			_actualPositions.remove(fromPosition);
			_actualPositions.add(toPosition, selItem);
		}
		// The drag state is cleared before notifying, so the refresh draws the rows without any
		// shifting.
		_draggablePosition = -1;
		_dropablePosition = -1;
		_startDragDrop = false;
		this.notifyDataSetChanged();
	}

	@Override
	public void onStartDrag(int draggablePosition,
			int dropablePosition, int dropableViewHeight) {
		_draggablePosition = draggablePosition;
		_dropablePosition = dropablePosition;
		_preferableHeight = dropableViewHeight;
		_startDragDrop = true;
		// The refresh redraws every row with the shifted layout and the placeholder in place.
		this.notifyDataSetChanged();
	}
	
	public ListAdapter getWrappedAdapter(){
		// Once rows have been reordered here, the wrapped adapter's positions no longer match this
		// adapter's positions.
		return _decoratedAdapter;
	}

}
