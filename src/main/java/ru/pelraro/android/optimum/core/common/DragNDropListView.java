/*
 * A ListView whose rows can be long-pressed and dragged, with a bitmap copy of the row following
 * the finger in a separate window. setAdapter wraps each non-null adapter in
 * DraggableWrapperAdapter. enableDragAndDrop then uses that wrapper as both drop and drag
 * listener, so it has to come after setAdapter. A long press starts a Dragging overlay and records
 * the start row and the auto-scroll bounds. Later moves slide the overlay, report hover changes
 * and scroll near the edges; release or cancel removes the overlay, reports the drop and resets
 * row heights.
 */
package ru.pelraro.android.optimum.core.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.listitems.DraggableWrapperAdapter;

public class DragNDropListView extends ListView
{
    // Public interfaces

    public interface OnDropListener
    {
        /**
         * Receives positions with headers excluded: from is the row where the drag started, and to
         * is the row under the finger at release, clamped to the last non-footer row.
         */
        void onDrop(int from, int to);
    }

    /**
     * Called each time the hovered row changes during a drag, and only when the unwrapped adapter
     * also implements OnDropListener.
     */
    public interface OnDragListener
    {
        /**
         * @param from  Starting position of dragged item
         * @param to    Position of dragged item
         * @param height    Height of dragged item
         */
        void onStartDrag(int from, int to, int height);
    }

    // Private fields

    private Dragging           _dragging;
    /**
     * Sees each touch event before anything else, so a long press can start a drag.
     */
    private GestureDetector    _longPressDetector;
    private OnDropListener     _dropListener;
    private OnDragListener     _dragListener;
    /**
     * List position, headers included, of the row where the current drag began.
     */
    private int                _dragStartPosition;
    /**
     * Last valid list position the pointer was over; it starts at the pressed row.
     */
    private int                _draggingItemHoverPosition;
    private int                _touchSlop;
    private boolean            _isDragNDropEnabled       = false;
    /**
     * Y thresholds in list pixels: a pointer above _upperBound or below _lowerBound auto-scrolls
     * the list. They start widened by the touch slop around the press point, so a drag begun near
     * an edge does not scroll at once, and resetScrollBounds narrows them back to the thirds of
     * the height once the pointer has crossed them.
     */
    private int                _upperBound;
    private int                _lowerBound;

    // Public methods

    public DragNDropListView(Context context)
    {
        this(context, null);
    }

    public DragNDropListView(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DragNDropListView(final Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Touch slop scaled to the display density; used only to widen the scroll bounds around
        // the press point.
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        _touchSlop = configuration.getScaledTouchSlop();

        _longPressDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener()
        {
            public void onLongPress(MotionEvent ev)
            {
                // Long presses do nothing until enableDragAndDrop has been called.
                if(!_isDragNDropEnabled)
                {
                    return;
                }

                int x = (int)ev.getX();
                int y = (int)ev.getY();
                int itemNumber = pointToPosition(x, y);

                // A press off any row, or on a header or footer, starts no drag; with 1 header, 10
                // items and 1 footer (count 12), only positions 1 to 10 pass.
                if (itemNumber == AdapterView.INVALID_POSITION ||
                    itemNumber < getHeaderViewsCount() || itemNumber >= (getCount() - getFooterViewsCount()))
                        return;

                // An earlier overlay is removed first, so only one drag window exists.
                if (_dragging != null)
                {
                    _dragging.stop();
                    _dragging = null;
                }

                // Child views are indexed from the first visible row, so the list position is
                // shifted by getFirstVisiblePosition.
                View item = getChildAt(itemNumber - getFirstVisiblePosition());
                // Cleared before start draws the row into its bitmap, so the copy is not drawn in
                // the pressed state.
                item.setPressed(false);

                _dragging = new Dragging(getContext());
                // Raw minus local coordinates give the list's offset on screen, which Dragging
                // adds to place its window over the row.
                _dragging.start(y, ((int) ev.getRawX()) - x, ((int) ev.getRawY()) - y, item);

                _draggingItemHoverPosition = itemNumber;
                _dragStartPosition = _draggingItemHoverPosition;

                int height = getHeight();
                // Example: height 900, slop 24 and a press at y 400 give bounds 300 and 600; a
                // press at y 250 gives an upper bound of 226, so the pointer must move past the
                // press point before scrolling at the top edge starts.
                _upperBound = Math.min(y - _touchSlop, height / 3);
                _lowerBound = Math.max(y + _touchSlop, height * 2 / 3);
            }
        });

        // Consuming the long click keeps ListView from running its own long-press handling, such
        // as a context menu, for the same press.
        this.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                long id)
            {
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Events that the detector reports as handled skip the rest of this method.
        if (_longPressDetector.onTouchEvent(ev))
            return true;

        // While a drag is active, each event is consumed, so the list itself neither scrolls nor
        // clicks under the overlay.
        if(_isDragNDropEnabled && _dragging != null)
        {
            switch(ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    int x = (int)ev.getX();
                    int y = (int)ev.getY();
                    _dragging.drag(x, y);
                    // INVALID_POSITION comes back over gaps or below the last row; the previous
                    // hover row is then kept.
                    int hoverPos =_dragging.calculateHoverPosition();

                    if (hoverPos != INVALID_POSITION && hoverPos != _draggingItemHoverPosition)
                    {
                        _draggingItemHoverPosition = hoverPos;
                        // Hover callbacks and auto-scroll happen only when the hovered row
                        // changes, so holding still near an edge does not keep scrolling.
                        doExpansion();
                        scrollList(y);
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    _dragging.stop();
                    _dragging = null;
                    if (_draggingItemHoverPosition != INVALID_POSITION)
                    {
                        // Example with one header: dragging list row 3 onto row 6 calls onDrop(2,
                        // 5).
                        _dropListener.onDrop(getCorrectFromPosition(_dragStartPosition),
                                             getCorrectToPosition(_draggingItemHoverPosition));
                    }

                    resetViews();
                    break;
            }

            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * @param position  position in visualized list (e.g. ListView)
     * @return  position in adapter
     */
    private int getCorrectFromPosition(int position)
    {
        // Example: with 2 headers, list position 5 is adapter position 3.
        return position - getHeaderViewsCount();
    }

    /**
     * @param position  position in visualized list (e.g. ListView)
     * @return  position in adapter
     */
    private int getCorrectToPosition(int position)
    {
        //Position can point past the last item (e.g. onto a footer)
        //when the dragging view is near the bottom border.
        int lastPos = getCount() - getFooterViewsCount();
        // Example: 12 rows with 1 footer give lastPos 11, so a hover on the footer (11) becomes 10
        // and then adapter position 9; a header position falls below zero and is clamped to 0.
        if(position >= lastPos)
        {
            position = lastPos - 1;
        }

        return Math.max(0, position - getHeaderViewsCount());
    }

    public ListAdapter getDraggableAdapter()
    {
        // ListView returns its own header/footer wrapper here when headers or footers were added;
        // one WrapperListAdapter layer is removed to reach the adapter passed to super.setAdapter.
        ListAdapter adapter = getAdapter();
        if(adapter instanceof WrapperListAdapter)
        {
            adapter = ((WrapperListAdapter)adapter).getWrappedAdapter();
        }
        return adapter;
    }

    private void doExpansion()
    {
        // Both offsets are turned back into list positions below, so origPosition ends equal to
        // the hover position, and the height passed on is that of the row now under the pointer.
        int origPosition = _draggingItemHoverPosition - getFirstVisiblePosition();
        int origDragStartPos = _dragStartPosition - getFirstVisiblePosition();

        // Hover notifications go out only when the unwrapped adapter implements OnDropListener;
        // _dragListener itself is set in enableDragAndDrop.
        if (getDraggableAdapter() instanceof OnDropListener)
        {
            origPosition += getFirstVisiblePosition();
            View dragItem = getChildAt(origPosition - getFirstVisiblePosition());
            int draggedHeight = dragItem.getHeight();

            _dragListener.onStartDrag(getCorrectFromPosition(_dragStartPosition),
                                      getCorrectToPosition(origPosition),
                                    draggedHeight);
        }
    }

    /**
     * Sets each attached row back to WRAP_CONTENT height, walking child indexes from 0. When a
     * child is missing, one layout pass is forced in case it adds more rows, and the walk ends
     * once that still yields none.
     */
    private void resetViews()
    {
        int origPosition = 0;
        while (true)
        {
            View item = getChildAt(origPosition);
            if (item == null)
            {
                layoutChildren();
                item = getChildAt(origPosition);
                if (item == null)
                    return;
            }

            ViewGroup.LayoutParams params = item.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            item.setLayoutParams(params);
            origPosition++;
        }
    }

    /**
     * Snaps each bound back to its third of the height once the pointer is on the inner side of
     * it, so the slop-widened bounds from the long press apply only until the pointer first
     * crosses them.
     */
    private void resetScrollBounds(int y)
    {
        int height = getHeight();
        if (y >= height / 3)
        {
            _upperBound = height / 3;
        }
        if (y <= height * 2 / 3)
        {
            _lowerBound = height * 2 / 3;
        }
    }

    /**
     * Scrolls by re-anchoring the row at the vertical middle of the list, not by a scroll call.
     */
    private void scrollList(int y)
    {
        int movement = 0;
        resetScrollBounds(y);

        int height = getHeight();
        int lowerBound = _lowerBound;
        int upperBound = _upperBound;

        // Example with height 900: with a lower bound of 600, y 800 is past the midpoint 750 and
        // moves 16 px, while y 650 moves 4 px; with an upper bound of 300, y below 150 moves -16
        // and y from 150 to 299 moves -4.
        if (y > lowerBound)
        {
            // scroll the list up a bit
            movement = y > (lowerBound + height) / 2 ? 16 : 4;
        }
        else if (y < upperBound)
        {
            // scroll the list down a bit
            movement = y < upperBound / 2 ? -16 : -4;
        }

        if (movement != 0)
        {
            int position = pointToPosition(0, height / 2);
            // When the middle point falls on a divider, a point lower by the divider height plus
            // 64 px is tried.
            if (position == INVALID_POSITION)
            {
                position = pointToPosition(0, height / 2 + getDividerHeight() + 64);
            }

            View child = getChildAt(position - getFirstVisiblePosition());
            if (child !=null)
            {
                // Placing the reference row's top higher by movement shifts the content up for
                // positive values and down for negative ones.
                int offset = child.getTop() - movement;
                setSelectionFromTop(position, offset);
            }
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // Any adapter change turns drag and drop off; enableDragAndDrop must be called again for
        // the new adapter.
        _isDragNDropEnabled = false;
        _dropListener = null;
        _dragListener = null;

        // A null adapter only clears these fields and returns without calling super, so the list
        // keeps the adapter it had.
        if(adapter == null)
        {
            return;
        }

        super.setAdapter(new DraggableWrapperAdapter(getContext(), adapter));
    }

    public void enableDragAndDrop()
    {
        if(!_isDragNDropEnabled)
        {
            // Relies on setAdapter having installed a DraggableWrapperAdapter; the same object
            // serves as drop and hover listener.
            DraggableWrapperAdapter adapter = (DraggableWrapperAdapter)getDraggableAdapter();
            _isDragNDropEnabled = true;
            _dropListener = adapter;
            _dragListener = adapter;
        }
    }

    public void disableDragAndDrop()
    {
        if(_isDragNDropEnabled)
        {
            _isDragNDropEnabled = false;
            _dropListener = null;
            _dragListener = null;
        }
    }

    /**
     * Owns the floating copy of the dragged row: a window added through WindowManager in start,
     * moved in drag and removed in stop, plus the last pointer y that is used to find the hovered
     * row.
     */
    class Dragging
    {
        private Context      context;
        private WindowManager      windowManager;
        private WindowManager.LayoutParams windowParams;
        private ImageView          dragView;
        private Bitmap dragBitmap;
        private int       dragPoint;          // at what offset inside the item did the user grab it
        /**
         * Screen offset of the list (raw minus local coordinates), added so that window
         * coordinates follow list coordinates.
         */
        private int       coordOffsetX;
        private int       coordOffsetY;
        private int y;

        public Dragging(Context context)
        {
            this.context = context;
            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        }

        public void start(int y, int coordOffsetX, int coordOffsetY, View viewToDrag)
        {
            this.y = y;
            this.coordOffsetX = coordOffsetX;
            this.coordOffsetY = coordOffsetY;
            // Example: a row with top 200 pressed at y 230 gives dragPoint 30; with the list 100
            // px down the screen, the window's y is 230 - 30 + 100 = 300, the row's screen top,
            // and a move to y 500 puts it at 570.
            dragPoint = y - viewToDrag.getTop();

            dragView = new ImageView(context);
            dragView.setBackgroundResource(R.drawable.drag_bg);
            dragBitmap = getViewBitmap(viewToDrag);
            dragView.setImageBitmap(dragBitmap);

            windowParams = new WindowManager.LayoutParams();
            windowParams.gravity = Gravity.TOP;
            windowParams.x = this.coordOffsetX;
            windowParams.y = y - dragPoint + coordOffsetY;

            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // The window takes no focus and no touches, so input keeps going to the list beneath;
            // laying it out in the screen measures y from the screen top.
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            windowParams.format = PixelFormat.TRANSLUCENT;
            windowParams.windowAnimations = 0;

            windowManager.addView(dragView, windowParams);
        }

        /**
         * Create a bitmap from view
         *
         * @param viewToDrag viewToDrag is used to be converted to bitmap
         * @return bitmap
         */
        Bitmap getViewBitmap(View viewToDrag)
        {
            // Rows 32 px wide or narrower give a non-positive width, which createBitmap rejects
            // with IllegalArgumentException; wider rows are drawn clipped to the narrower bitmap.
            int width = viewToDrag.getWidth()  - 32 /*background icon size*/;
            int height = viewToDrag.getHeight();

            Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            viewToDrag.draw(canvas);

            return bm;
        }

        public void drag(int x, int y)
        {
            this.y = y;
            windowParams.x = coordOffsetX;
            // Only y follows the finger; x stays at the list's screen offset, so the copy slides
            // vertically.
            windowParams.y = y -  dragPoint + coordOffsetY;
            windowManager.updateViewLayout(dragView, windowParams);
        }

        public void stop()
        {
            if (dragView != null)
            {
                // The window is removed and its image cleared before the bitmap is recycled, so
                // nothing still draws the recycled bitmap; the null checks make repeated calls do
                // nothing.
                windowManager.removeView(dragView);
                dragView.setImageDrawable(null);
                dragView = null;
            }

            if (dragBitmap != null)
            {
                dragBitmap.recycle();
                dragBitmap = null;
            }
        }

        public int calculateHoverPosition()
        {
            // Uses x 0 and the last y from start or drag, so the row under the left edge at the
            // pointer's height counts as hovered.
            return pointToPosition(0, y);
        }
    }
}
