/*
 * Adapts RecyclerView's ItemTouchHelper to drag-only reordering driven by an IDragAndDropListener,
 * which decides which positions may be dragged, dropped on and moved. During a drag, each onMove
 * checks the target against the configured rules and can move a highlight to the new target. It
 * also records the last source and target positions and asks the listener to move the item. When
 * the drag returns to idle, onSelectedChanged clears the highlight, reports one onItemDrop for the
 * recorded pair if it is allowed and distinct, and resets both positions. View holders that
 * implement ITouchViewHolder are told when they are selected or cleared, so they can change their
 * look.
 */
package ru.pelraro.android.optimum.core.common;

import android.graphics.Canvas;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    /**
     * Opaque alpha, restored in clearView after the swipe fade in onChildDraw.
     */
    public static final float ALPHA_FULL = 1.0f;

    private final IDragAndDropListener _listener;

    /**
     * Captured in onMove so selectTarget and clearTarget can look up view holders; it stays null
     * until the first move.
     */
    private RecyclerView _recyclerView;

    private boolean _allowSameType = false;
    private boolean _allowMoveToNotDraggable = false;
    /**
     * When true, the current drop target is highlighted through ITouchViewHolder while dragging.
     */
    private boolean _allowHightlightTargers = false;
    /**
     * The default allows vertical dragging only; setDragFlags can replace it with any
     * ItemTouchHelper direction mask.
     */
    private int     _dragFlags              = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

    /**
     * Positions from the latest onMove, kept until the drag ends; NO_POSITION means no move has
     * happened yet.
     */
    private int _lastFromPosition = RecyclerView.NO_POSITION;
    private int _lastToPosition   = RecyclerView.NO_POSITION;

    //callback methods for dedicated events in the ItemTouchHelper
    public interface IDragAndDropListener {
        boolean onItemMove(int fromPosition, int toPosition);
        boolean isDropAllowed(int toPosition);
        void onItemDrop(int fromPosition, int toPosition);
        boolean isDraggable(int fromPosition);
    }

    public ItemTouchCallback(IDragAndDropListener listener) {
        _listener = listener;
    }

    public void setAllowSameType(boolean allowSameType) {
        _allowSameType = allowSameType;
    }
    public void setAllowMoveToNotDraggable(boolean allow) {
        _allowMoveToNotDraggable = allow;
    }
    public void setAllowHightlightTargers(boolean allowHightlightTargers) {
        _allowHightlightTargers = allowHightlightTargers;
    }
    public void setDragFlags(int dragFlags) {
        _dragFlags = dragFlags;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Gives the listener a veto over each candidate target before ItemTouchHelper calls
        // onMove.
        return _listener.isDropAllowed(target.getAdapterPosition());
    }

    @Override
    public boolean isItemViewSwipeEnabled(){
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Items the listener marks not draggable get no drag directions, so ItemTouchHelper does
        // not start a drag on them; swipe directions are always zero.
        final int dragFlags = _listener.isDraggable(viewHolder.getAdapterPosition()) ? _dragFlags : 0;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {}

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        _recyclerView = recyclerView;

        // Read afresh on each move; if onItemMove moves the item in the adapter, the source
        // position follows it, so dragging from 2 to 3 and then to 4 leaves the recorded pair at 3
        // and 4.
        final int fromPosition = source.getAdapterPosition();
        final int toPosition = target.getAdapterPosition();

        // Rejecting here keeps the dragged item from passing over items the listener marks not
        // draggable, unless setAllowMoveToNotDraggable(true) permits it.
        if (!_allowMoveToNotDraggable)
            if (!_listener.isDraggable(toPosition))
                return false;

        // Rejecting here keeps items of different view types from trading places, unless
        // setAllowSameType(true) lifts the rule.
        if (!_allowSameType)
            if (source.getItemViewType() != target.getItemViewType())
                return false;

        if (_allowHightlightTargers) {

            // move the highlight from the previous target to the new one
            if (_lastToPosition != toPosition) {
                clearTarget(_lastToPosition);
                if (_listener.isDropAllowed(toPosition)) {
                    selectTarget(toPosition);
                }
            }
        }

        _lastFromPosition = fromPosition;
        _lastToPosition = toPosition;

        // The listener's result goes back to ItemTouchHelper as whether the move took place.
        return _listener.onItemMove(fromPosition, toPosition);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // Fades the item in step with horizontal offset: with a width of 400 and dX of -100 the
        // alpha is 1 - 100/400 = 0.75.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = ALPHA_FULL - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        // Any non-idle state means a drag has begun on this holder, so it is told it is selected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE ) {
            if (viewHolder instanceof ITouchViewHolder) {
                ITouchViewHolder itemViewHolder = (ITouchViewHolder) viewHolder;
                itemViewHolder.onItemSelected();
            }
        } else {
            if (_allowHightlightTargers) {
                // clear target highlight
                clearTarget(_lastToPosition);
            }

            // isDropAllowed is asked before the NO_POSITION checks, so the listener may receive -1
            // here when the drag ended without any move.
            if(_listener.isDropAllowed(_lastToPosition))
                if ((_lastFromPosition != RecyclerView.NO_POSITION) && (_lastToPosition != RecyclerView.NO_POSITION))
                    if (_lastFromPosition != _lastToPosition)
                        _listener.onItemDrop(_lastFromPosition, _lastToPosition);

            // Reset so the next drag does not start with a stale pair.
            _lastFromPosition = RecyclerView.NO_POSITION;
            _lastToPosition = RecyclerView.NO_POSITION;
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Undoes any alpha set in onChildDraw so reused views are opaque again.
        viewHolder.itemView.setAlpha(ALPHA_FULL);

        if (viewHolder instanceof ITouchViewHolder) {
            ITouchViewHolder itemViewHolder = (ITouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }


    // touch view holder, highlight currently selected target
    private void selectTarget(int toPosition) {
        // findViewHolderForAdapterPosition gives null for items not laid out, and the instanceof
        // test then skips them.
        if (_recyclerView != null)
            if (toPosition != RecyclerView.NO_POSITION) {
                RecyclerView.ViewHolder item = _recyclerView.findViewHolderForAdapterPosition(toPosition);
                if (item instanceof ITouchViewHolder)
                    ((ITouchViewHolder) item).onItemSelected();
        }
    }

    private void clearTarget(int atPosition) {
        if (_recyclerView != null)
            if (atPosition != RecyclerView.NO_POSITION) {
                RecyclerView.ViewHolder item = _recyclerView.findViewHolderForAdapterPosition(atPosition);
                if (item instanceof ITouchViewHolder)
                    ((ITouchViewHolder) item).onItemClear();
        }
    }


    // визуализация информации для пользователя
    public interface ITouchViewHolder {
        void onItemSelected();
        void onItemClear();
    }



}
