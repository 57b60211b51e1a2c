/*
 * Shows document products as a grid of cards in a RecyclerView, with the card width stored
 * separately for portrait and landscape in the default shared preferences. onActivityCreated reads
 * the stored width (default 150 dip), sizes images at 0.75 of that width, builds the adapter and a
 * one-column GridLayoutManager, and sets up the data the same way as the table view. The first
 * global layout with a measured width attaches the layout manager and derives the column count
 * from screen width divided by card width. After that, pinch gestures add or remove one column at
 * a time. changeLayoutManagerSpanCount updates the span count, card width, stored preference and
 * image size together. Selecting a card falls back to the amount column, so the keyboard opens for
 * it.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.DelayedValidation;
import ru.pelraro.android.optimum.core.common.ScaleGesture;
import ru.pelraro.android.optimum.core.data.DocumentContentTileData;
import ru.pelraro.android.optimum.core.listitems.DocumentContentTileAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.common.ISearchable;
import ru.pelraro.android.optimum.logic.document.IEditableColumn;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

/**
 * Визуализация документа в виде гридвью.
 */
public class DocumentContentTileFragment extends DocumentContentFragment
							implements ViewTreeObserver.OnGlobalLayoutListener {
	
	/**
	 * Fallback card width, converted to pixels, used when nothing is stored for the current
	 * orientation.
	 */
	private static final int DEFAULT_CARD_VIEW_WIDTH = 150; // dip
	private static final String KEY_CARD_VIEW_WIDTH_PORTRAIT = "key_card_view_width_portrait";
	/**
	 * Separate keys let portrait and landscape each remember their own card width.
	 */
	private static final String KEY_CARD_VIEW_WIDTH_LANDSCAPE = "key_card_view_width_landscape";
	private static final double IMAGE_ASPECT_RATIO = 0.75;
	/**
	 * No card may be narrower than this: the column count is lowered until each column is at least
	 * this wide.
	 */
	private static final int MIN_CARD_VIEW_WIDTH = 100; // dip

	private RecyclerView _recyclerView;

	private int _screenWidth;
	/**
	 * Card width in pixels. It is read from preferences and recalculated as screen width divided
	 * by column count whenever the count changes.
	 */
	private int _cardViewWidth;
	
	private FrameLayout _keyboardContainer;

	private ScaleGesture _scaleGesture;
	/**
	 * A pinch changes the column count by one, and changeLayoutManagerSpanCount clamps the result.
	 */
	private ScaleGesture.ScaleChangeListener _scaleChangeListener = new ScaleGesture.ScaleChangeListener() {
		
		@Override
		public void onIncreaseScale()
		{
			changeLayoutManagerSpanCount(_layoutManager.getSpanCount() + 1);
		}
		
		@Override
		public void onReduceScale()
		{
			changeLayoutManagerSpanCount(_layoutManager.getSpanCount() - 1);
		}
	};

	private DocumentContentTileAdapter _adapter;
	private GridLayoutManager _layoutManager;
	
	public static DocumentContentTileFragment getInstance(Bundle args)
	{
		DocumentContentTileFragment f = new DocumentContentTileFragment();
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.fragment_content_presentation);
		
		setHasOptionsMenu(true);
		
		_keyboardContainer = (FrameLayout) v.findViewById(R.id.keyboard);
		
		_recyclerView = (RecyclerView)v.findViewById(R.id.recycler_view);
		_recyclerView.setHasFixedSize(true);
		
		_infoString = (TextView)v.findViewById(R.id.infoString);
		
		setEmptyViewVisibility(true);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		setRetainInstance(true);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Converts dip to pixels, for example 150 dip at display density 2 gives 300 px.
		final int defaultValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_CARD_VIEW_WIDTH, getResources().getDisplayMetrics());
		_cardViewWidth = prefs.getInt(getCardWidthStateKey(), defaultValue);

		final int imageWidth = _cardViewWidth;
		// For example, a 300 px wide card gets a 225 px high image.
		final int imageHeight = (int)(imageWidth * IMAGE_ASPECT_RATIO);
		
		_adapter = new DocumentContentTileAdapter(getActivity(),_editorListener);
		_adapter.updateLayout(imageWidth, imageHeight);
		super._adapter = _adapter.getSearchableAdapter();
		// Starts with one column. The real count is set in onGlobalLayout once the screen width is
		// known.
		_layoutManager = new GridLayoutManager(getActivity(), 1);
		_layoutManager.setAutoMeasureEnabled(false);

		initLoader(getArguments());
		
		if (_data == null)
		{
			_data = new DocumentContentTileData(getActivity(), this);
			_data.setPredicateProvider(this);
			
			_validation = new DelayedValidation(this, this);
		}
		else
		{
			initFragment();
            
            setEmptyViewVisibility(_data.getList().isEmpty());
		}
		
		registerForContextMenu(_recyclerView);
		_recyclerView.setAdapter(_adapter);
		
		_scaleGesture = new ScaleGesture(getActivity());
		_scaleGesture.registerFor(_recyclerView, _scaleChangeListener);

		View contentView = getView();
		ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(this);
		
	}
	
	@Override
	public void onDestroy()
	{
		if(_adapter!=null && _adapter.getSearchableAdapter()!=null)
			_adapter.getSearchableAdapter().onDestroy();
		
		super.onDestroy();
	}
	
	@Override
    protected void onLoadFinished()
	{
		super.onLoadFinished();

		setEmptyViewVisibility(_data.getList().isEmpty());
	}
	
	@Override
	protected void initViewAdapter()
	{
		_adapter.setData(getTileData());
	}
	
	private DocumentContentTileData getTileData()
	{
		return (DocumentContentTileData)_data;
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	@Override
	public void onCatalogChoosed(IProductsList useSelfForList, IProductsList primaryList,
			List<ProductTreeItem> alternateList, Bundle extra) 
	{
		_data.setProductList(useSelfForList, primaryList, alternateList);

		startLoader(getArguments());
	}

	@Override
	public void searchQuery(String query) 
	{
		_adapter.filterByQuery(query);
	}

	@Override
	public void searchById(int id) 
	{
		_adapter.filterById(id);
	}

	 @Override
	 public void onGlobalLayout() {
		// The layout manager is set on every layout callback until a positive width is measured
		// and the listener removed.
		_recyclerView.setLayoutManager(_layoutManager);
		// The column count uses integer division: 1080 px screen / 300 px card gives 3 columns.
		_screenWidth = getView().getMeasuredWidth();
		
		// Set screen column width based on screen width
		if (_screenWidth > 0) {
			// Initial screen width 0 we can get only in OnGlobalLayout
			// so double check prevent crash in init
			changeLayoutManagerSpanCount(_screenWidth/_cardViewWidth);
			removeOnGlobalLayoutListener(getView(), this);
		}
	}
	
	@Override
	public IEditableColumn getChoosenColumn() {
		return _data.getChoosenColumn();
	}

	@Override
	public ProductTreeItem getChoosenProductItem() {
		return _data.getChoosenProductItem();
	}
	
	@Override
	public void onColumnEdit(ProductTreeItem item, IEditableColumn column) {
		_data.setChoosenEditor(item, column);
		
		updateListPartially();
	}
	
	@Override
	public FrameLayout getKeyboardContainer() {
		return _keyboardContainer;
	}

	@Override
	protected void scrollUpViewToRow(final int index) {
		// Scrolls only when the row is not fully visible; an index equal to the last fully visible
		// position also scrolls. Posting runs the scroll later on the view's message queue.
		if (index < _layoutManager.findFirstCompletelyVisibleItemPosition()
				|| index >= _layoutManager.findLastCompletelyVisibleItemPosition()) {
			_recyclerView.post(new Runnable() {
				@Override
				public void run() {
					_layoutManager.scrollToPosition(index);
				}
			});
		}
	}

	@Override
	public String limitAmount(ProductTreeItem item) {
		return _data.limitAmount(item);
	}

	@Override
	public void updateVisibleViews() {
		updateViewsInList();
	}
	
	@Override
	public void updateVisibleViews(ProductTreeItem... items) {
		updateViewsInList(items);
	}

	private void changeLayoutManagerSpanCount(int spanCount) {
		// Clamps the requested count to the range 1 to 10 before the width check.
		spanCount = Math.max(spanCount, 1);
		spanCount = Math.min(spanCount, 10);

		// Example at density 2: min width is 200 px; on a 1080 px screen, asking for 6 columns
		// gives 180 px cards, so the count drops to 1080/200 = 5.
		if (_screenWidth > 0) { // Fix for case 0 width
			final int minCardWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_CARD_VIEW_WIDTH, getResources().getDisplayMetrics());
			final int maxSpanCount = _screenWidth / minCardWidth;
			if ((_screenWidth / spanCount) < minCardWidth) {
				spanCount = maxSpanCount;
			}
		}

		// An unchanged count skips the preference write and redraw, so a pinch at a limit does
		// nothing.
		if (_layoutManager.getSpanCount() == spanCount) {
			return;
		}

		// With no measured width, the old card width is kept, and only the column count changes.
		if (_screenWidth > 0) { // Fix for case 0 width
			_cardViewWidth = _screenWidth / spanCount;
		}

		// Save width to preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// commit writes the preference synchronously before the layout is updated.
		prefs.edit()
				.putInt(getCardWidthStateKey(), _cardViewWidth)
				.commit();

		_layoutManager.setSpanCount(spanCount);
		// All cards change size, so images are resized and the whole list is redrawn.
		_adapter.updateLayout(_cardViewWidth, (int)(_cardViewWidth * IMAGE_ASPECT_RATIO));
		_adapter.notifyDataSetChanged();
	}
	
	private String getCardWidthStateKey() {
		// The current orientation picks which stored width is read and written.
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				? KEY_CARD_VIEW_WIDTH_LANDSCAPE : KEY_CARD_VIEW_WIDTH_PORTRAIT;
	}
	
	private void updateListPartially() {
		// The loop refreshes the adapter positions of the child views currently on screen.
		for(int i = 0; i < _recyclerView.getChildCount(); i++)
        {
			// Views with no adapter position (NO_POSITION) are skipped rather than passed to
			// notifyItemChanged.
			int position = _recyclerView.getChildAdapterPosition(_recyclerView.getChildAt(i));
			if (position != RecyclerView.NO_POSITION)
				_adapter.notifyItemChanged(position);
        }
		
		if (isUsingKeyboard())
        {
	        String value = _data.getValueForChoosenItem();
            if(value != null)
            {
            	getKeyboard().setValue(value);
            }
        }
		
		updateInfoString();
	}
	
	@Override
	protected void updateViewsInList()
	{
		_adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void updateViewsInList(ProductTreeItem... items)
	{
		// indexOf matches items in the adapter's current list, so items that are not in it are
		// skipped.
		List<ISearchable> list = _adapter.getSearchableAdapter().getList();
		
		for(ProductTreeItem item : items)
		{
			int index = list.indexOf(item);
			if(index != -1)
				_adapter.notifyItemChanged(index);
		}
	}
	
	@Override
	protected ProductContentInfo getItem(int position)
	{
		return _adapter.getItem(position);
	}
	
	@Override
	protected void setSelection(int position)
	{
		ProductTreeItem item = getItem(position).getItem();
		IEditableColumn column = _data.getChoosenColumn();
		// Unlike the table view, a card selection with no chosen column falls back to the amount
		// column.
		if(column == null)
			column = getData().getAmountColumn();
		
		_data.setChoosenEditor(item, column);
		// Redraws every card after the chosen editor moves to the new item.
		updateViewsInList();
		
		if(column != null)
		{	
			setKeyboardVisibility(true);
			updateScreenKeyboard(false);
		}
		else
			setKeyboardVisibility(false);
		
		scrollUpViewToRow(position);
	}
	
	private DocumentContentTileData getData()
	{
		return (DocumentContentTileData)_data;
	}
}
