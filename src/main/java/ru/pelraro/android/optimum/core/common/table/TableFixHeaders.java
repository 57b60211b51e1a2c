/*
 * readAdapter copies the column widths, the row heights and a computed placement of every header
 * cell out of the adapter, and runs again whenever the adapter reports a change. Touches go
 * through a GestureDetector that moves scrollX and scrollY directly or starts an OverScroller
 * fling, which computeScroll follows frame by frame. Every scroll and layout pass clamps the
 * offsets, sends all child views back to the recycler and rebuilds only the cells in sight.
 * childTypes runs parallel to the children, so each view is recycled under the view type it was
 * made with.
 */
package ru.pelraro.android.optimum.core.common.table;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.common.table.adapters.TableAdapter;

/**
 * Table of cells from a {@link TableAdapter} that scrolls both ways while column 0 stays at the
 * left and, with a fixed top header, the header rows stay at the top.
 * <p>
 * Data cells are asked as getView(row, column), rows 0..getRowCount()-1 and columns
 * 0..getColumnCount()-1. Header cells are asked as getView(-1, index), index counting the cells of
 * all header rows in turn; a header cell spans getHeaderHosizontalSpan and getHeaderVerticalSpan of
 * (header row, cell in that row) and takes the next free columns of its row, like an HTML table. A
 * header row whose cell count is 0 gets one cell per free column. Column 0 is getWidth(-1) wide,
 * other columns getWidth(column); header rows are getHeight(-1) high, data rows getHeight(row).
 * Only the cells in sight are made; the others' views go back to a {@link Recycler}.
 */
public class TableFixHeaders extends ViewGroup {

	private static class HeaderCell {
		/**
		 * A placed header cell: its getView index, its top-left header row and column, and spans
		 * already clamped to the table.
		 */
		int index, row, column, columnSpan, rowSpan;
	}

	private TableAdapter adapter;
	private Recycler recycler;
	/**
	 * When false, the header rows scroll up with the body instead of staying at the top.
	 */
	private boolean fixedTopHeader = true;

	private int[] widths = new int[0];
	private int[] heights = new int[0];
	private int headerRowHeight;
	private int headerRows;
	private final ArrayList<HeaderCell> headerCells = new ArrayList<HeaderCell>();
	/**
	 * The adapter view type of each child, at the same index as getChildAt, filled in step with
	 * the children by addCell.
	 */
	private final ArrayList<Integer> childTypes = new ArrayList<Integer>();

	/**
	 * Scroll offsets in pixels, kept within 0..getMaxScrollX() and 0..getMaxScrollY() by
	 * scrollTable and onLayout.
	 */
	private int scrollX, scrollY;
	private final OverScroller scroller;
	private final GestureDetector gestureDetector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			readAdapter();
		}

		@Override
		public void onInvalidated() {
			readAdapter();
		}
	};

	public TableFixHeaders(Context context) {
		this(context, null);
	}

	public TableFixHeaders(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch down stops a running fling.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the old minus the new finger position, so adding it moves the
				// content with the finger; scrollTable clamps the result.
				scrollTable(scrollX + (int) distanceX, scrollY + (int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because the content moves opposite to the offset, and the
				// fling is bounded by the same limits scrollTable uses.
				scroller.fling(scrollX, scrollY, (int) -velocityX, (int) -velocityY, 0, getMaxScrollX(), 0, getMaxScrollY());
				// Starts the frame loop in which computeScroll reads the scroller.
				postInvalidateOnAnimation();
				return true;
			}
		});
		setWillNotDraw(false);
	}

	public void setFixedTopHeader(boolean fixed) {
		fixedTopHeader = fixed;
		requestLayout();
	}

	public TableAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(TableAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			// Each adapter gets a new recycler sized by its view type count; readAdapter removes
			// the old adapter's views without recycling them.
			recycler = new Recycler(adapter.getViewTypeCount());
		}
		// A new adapter starts at the top left; changes reported through the observer keep the
		// offsets, which onLayout then clamps.
		scrollX = 0;
		scrollY = 0;
		readAdapter();
	}

	private void readAdapter() {
		// Children are removed, not recycled, and childTypes is cleared to match.
		removeAllViewsInLayout();
		childTypes.clear();
		headerCells.clear();
		if (adapter == null) {
			widths = new int[0];
			heights = new int[0];
			headerRows = 0;
			requestLayout();
			return;
		}
		final int columns = adapter.getColumnCount();
		widths = new int[columns];
		for (int c = 0; c < columns; c++) {
			// Column 0 is asked as -1, the width of the fixed column.
			widths[c] = adapter.getWidth(c == 0 ? -1 : c);
		}
		final int rows = adapter.getRowCount();
		heights = new int[rows];
		for (int r = 0; r < rows; r++) {
			heights[r] = adapter.getHeight(r);
		}
		headerRowHeight = adapter.getHeight(-1);
		headerRows = adapter.getHeaderRowsCount();

		// Place the header cells row by row into the columns not yet taken by cells from above
		final boolean[][] taken = new boolean[headerRows][columns];
		int index = 0;
		for (int hr = 0; hr < headerRows; hr++) {
			int count = adapter.getHeaderColumnsCount(hr);
			final boolean oneEach = count <= 0;
			int column = 0;
			// With a count of 0 or less the loop has no count limit and ends only at the break,
			// once every column of the row is taken; with no columns it adds nothing.
			for (int i = 0; oneEach || i < count; i++) {
				while (column < columns && taken[hr][column]) {
					column++;
				}
				if (column >= columns) {
					break;
				}
				final HeaderCell cell = new HeaderCell();
				cell.index = index++;
				cell.row = hr;
				cell.column = column;
				// Spans are clamped to at least 1 and to what is left of the table, so a cell
				// never runs past the last column or header row.
				cell.columnSpan = oneEach ? 1 : Math.max(1, Math.min(adapter.getHeaderHosizontalSpan(hr, i), columns - column));
				cell.rowSpan = oneEach ? 1 : Math.max(1, Math.min(adapter.getHeaderVerticalSpan(hr, i), headerRows - hr));
				for (int r = hr; r < hr + cell.rowSpan; r++) {
					for (int c = column; c < column + cell.columnSpan; c++) {
						taken[r][c] = true;
					}
				}
				headerCells.add(cell);
				column += cell.columnSpan;
			}
		}
		requestLayout();
		invalidate();
	}

	private int sum(int[] values, int from, int to) {
		int s = 0;
		for (int i = from; i < to; i++) {
			s += values[i];
		}
		return s;
	}

	private int getHeaderHeight() {
		return headerRows * headerRowHeight;
	}

	private int getMaxScrollX() {
		// Widths 100, 80 and 80 in a view 200 wide give 60; a table narrower than the view cannot
		// scroll.
		return Math.max(0, sum(widths, 0, widths.length) - getWidth());
	}

	private int getMaxScrollY() {
		return Math.max(0, getHeaderHeight() + sum(heights, 0, heights.length) - getHeight());
	}

	private void scrollTable(int x, int y) {
		scrollX = Math.max(0, Math.min(x, getMaxScrollX()));
		scrollY = Math.max(0, Math.min(y, getMaxScrollY()));
		layoutCells();
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTable(scroller.getCurrX(), scroller.getCurrY());
			// Keeps asking for frames until the fling ends.
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		// Every event also feeds the detector; a down goes on to the cells, but a move is taken
		// over, so the drag scrolls the table and the child's gesture is cancelled.
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for the full table size; resolveSize keeps it within the parent's limits.
		final int w = resolveSize(sum(widths, 0, widths.length), widthMeasureSpec);
		final int h = resolveSize(getHeaderHeight() + sum(heights, 0, heights.length), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The size may have changed, so the offsets are clamped to the new limits before cells are
		// placed.
		scrollX = Math.max(0, Math.min(scrollX, getMaxScrollX()));
		scrollY = Math.max(0, Math.min(scrollY, getMaxScrollY()));
		layoutCells();
	}

	private void recycleAll() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			// childTypes matches the children by index because addCell adds one entry for each
			// view it adds.
			final int type = childTypes.get(i);
			// Views of IGNORE_ITEM_VIEW_TYPE are never recycled, and addCell likewise gives them
			// no convert view.
			if (type != TableAdapter.IGNORE_ITEM_VIEW_TYPE) {
				recycler.addRecycledView(getChildAt(i), type);
			}
		}
		removeAllViewsInLayout();
		childTypes.clear();
	}

	private void addCell(int row, int column, int left, int top, int width, int height) {
		final int type = adapter.getItemViewType(row, column);
		final View convert = type == TableAdapter.IGNORE_ITEM_VIEW_TYPE ? null : recycler.getRecycledView(type);
		final View view = adapter.getView(row, column, convert, this);
		LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = generateDefaultLayoutParams();
		}
		// Added without a layout request, since this runs during layout and scrolling.
		addViewInLayout(view, -1, params, true);
		childTypes.add(type);
		// Exactly the cell size, whatever the view's own layout params say.
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(left, top, left + width, top + height);
	}

	private void layoutCells() {
		if (adapter == null) {
			return;
		}
		recycleAll();
		final int viewWidth = getWidth();
		final int viewHeight = getHeight();
		final int fixedWidth = widths.length > 0 ? widths[0] : 0;
		// A fixed header stays at y 0; otherwise it moves up with scrollY like the body.
		final int headerTop = fixedTopHeader ? 0 : -scrollY;
		final int bodyTop = headerTop + getHeaderHeight();

		// Data rows in sight: scrolled columns first, so column 0 is drawn over them
		int top = getHeaderHeight() - scrollY;
		for (int r = 0; r < heights.length && top < viewHeight; r++) {
			// Rows whose bottom is at or above the header's bottom are hidden and skipped: with a
			// header 40 high, scrollY 100 and rows 30 high, row 3 at 30..60 is the first one
			// added.
			if (top + heights[r] > bodyTop) {
				int left = fixedWidth - scrollX;
				for (int c = 1; c < widths.length && left < viewWidth; c++) {
					// Columns wholly behind the fixed column are skipped.
					if (left + widths[c] > fixedWidth) {
						addCell(r, c, left, top, widths[c], heights[r]);
					}
					left += widths[c];
				}
				if (widths.length > 0) {
					// Added after the row's other cells, so column 0 is drawn over any that slide
					// beneath it.
					addCell(r, 0, 0, top, fixedWidth, heights[r]);
				}
			}
			top += heights[r];
		}

		// Header cells: those starting in column 0 stay at the left, the others scroll sideways
		for (int pass = 0; pass < 2; pass++) {
			for (HeaderCell cell : headerCells) {
				final boolean fixed = cell.column == 0;
				if (fixed != (pass == 1)) {
					continue;
				}
				// A fixed cell starts at 0 and is as wide as all the columns it spans.
				final int left = fixed ? 0 : sum(widths, 0, cell.column) - scrollX;
				final int width = sum(widths, cell.column, cell.column + cell.columnSpan);
				final int cellTop = headerTop + cell.row * headerRowHeight;
				final int height = cell.rowSpan * headerRowHeight;
				// Added only if some part lies in the view; scrolling cells hidden wholly behind
				// column 0 are skipped.
				if (left < viewWidth && left + width > (fixed ? 0 : fixedWidth) && cellTop < viewHeight && cellTop + height > 0) {
					addCell(-1, cell.index, left, cellTop, width, height);
				}
			}
		}
	}
}
