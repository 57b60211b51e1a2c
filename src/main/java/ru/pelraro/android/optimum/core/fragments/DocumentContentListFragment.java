/*
 * Shows a document's rows in a ListView whose value columns form a sliding window over the
 * editable columns. The list data holds the first visible column index and how many columns fit,
 * and the header arrows, a header popup menu and a layout pass change that window before
 * refreshing adapter, header and keyboard. A row tap shows the item's description, opens the
 * editor, or moves the chosen editor cell and rebinds just the two affected rows. A
 * LastDistrAsyncTask fills a cache in the list data, and its text is copied into visible rows only
 * while the list is idle.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.common.util.CollectionUtil;
import ru.pelraro.android.optimum.core.DocumentViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.DelayedValidation;
import ru.pelraro.android.optimum.core.data.DocumentContentListData;
import ru.pelraro.android.optimum.core.data.LastDistrAsyncTask;
import ru.pelraro.android.optimum.core.listitems.DocumentContentListAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.document.IEditableColumn;
import ru.pelraro.android.optimum.logic.document.IField;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.infostring.IStorage;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class DocumentContentListFragment extends DocumentContentFragment {

	/**
	 * Tracked so that results arriving mid-scroll are not written into rows; when scrolling stops,
	 * onScrollStateChanged copies the cached text into the visible rows.
	 */
	int _listScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * Taken from onCreateView; updateHeaderInfo inflates header cells with it, so the header can
	 * only be built after onCreateView has run.
	 */
	private LayoutInflater _inflater;

	private FrameLayout _keyboardContainer;

	private ListView _viewList;

	private LinearLayout _headerColumns;

	private ImageButton _columnPrev;

	private ImageButton _columnNext;

	private View _columnNextSpace;

	/**
	 * Stays null when the LastDistr column is hidden or the item info string is null, so every
	 * caller must check for null. It is started in onResume and cancelled in onPause.
	 */
	private LastDistrAsyncTask _lastDistrTask;

	/**
	 * Pixel width of one editor cell; the header width divided by it gives the largest column
	 * count that fits.
	 */
	private float _editorWidth;

	public static DocumentContentListFragment getInstance(Bundle args) {
		DocumentContentListFragment fragment = new DocumentContentListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private DocumentContentListData getListData() {
		return (DocumentContentListData) _data;
	}

	/**
	 * Starts the task on first demand, but can still return null when startLastDistrTask declines
	 * to create one.
	 */
	protected LastDistrAsyncTask getLastDistrTask() {
		if(_lastDistrTask == null) {
			startLastDistrTask();
		}
		return _lastDistrTask;
	}

	/**
	 * Replaces the field with a new task each time it succeeds. onResume calls it on every resume,
	 * and the previous task has already been cancelled in onPause.
	 */
	private void startLastDistrTask() {
		if (getListData().isLastDistrVisible()) {
			String itemInfoString = getListData().getItemInfoString();
			if (itemInfoString != null) {
				_lastDistrTask = new LastDistrAsyncTask(getContext(), 20,
						itemInfoString);
				_lastDistrTask.setListener(_lastDistrListener);
				_lastDistrTask.execute();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept for inflating the header cells later
		_inflater = inflater;
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.fragment_content_list);
		setHasOptionsMenu(true);

		_viewList = (ListView)rootView.findViewById(android.R.id.list);
		_viewList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once scrolling stops, results cached while the list was moving are written into
				// the rows now on screen.
				_listScrollState = scrollState;
				if(_listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && _lastDistrTask != null)
					updateLastDistrInList();
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		setEmptyViewFor(_viewList);
		_viewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The tapped cell is always the field of the first visible column. A row with no
				// field at that index is treated as empty and ignored.
				DocumentContentListAdapter adapter = (DocumentContentListAdapter)_adapter;
				ProductContentInfo item = adapter.getItem(position);
		
				//Do not allow choosing empty row
				if(item.getFields().size() <= getListData().getFirstVisibleColumns()) {
					return;
				}
		        IField field = item.getFields().get(getListData().getFirstVisibleColumns());

				// In read-only mode, or when the already chosen row is tapped again, a non-blank
				// description is shown as a toast. Newlines become <br> because Html.fromHtml
				// would otherwise collapse them.
				if((_data.isReadOnly() || _data.isChoosenRow(item.getItem())) ){
					String description = getListData().getItemDescription(item, field.column());
					if (description != null && !description.trim().isEmpty()) {
						Toaster.showExtendedToast(getActivity(), item.getItem().fullName(), Html.fromHtml(description.replaceAll("(\\n)", "<br>")));
					}
				}
				
				if(!_data.isReadOnly()) {
					// With a single visible column a tap opens the editor directly, unless the
					// field is not editable or manual input is off. With several columns it only
					// moves the chosen editor to this cell, and only if restrictions pass and no
					// editor is locked.
					if (getListData().getCountVisibleColumns() == 1) {
						if (!field.isEditable() || field.isManualInputDisabled()) {
							return;
						}
						clickOnEditor(item, field);
					}
					else {
						if (checkRestrictions(item, field) && !hasLockedEditor()) {
							ProductTreeItem prevItem = _data.getChoosenProductItem();
							ProductTreeItem item2 = item.getItem();
							
							_data.setChoosenEditor(item2, field.column());
	
						    // Only the previously chosen row and the new one are rebound, instead
						    // of refreshing the whole list.
						    updateViewsInList(prevItem, item2);
						}
					}
				}
			}

		});

		_viewList.setSelector(R.drawable.selector_listview);
		registerForContextMenu(_viewList);
		_infoString = (TextView) rootView.findViewById(R.id.infoString);

		_headerColumns = (LinearLayout) rootView.findViewById(R.id.header);
		_columnPrev = (ImageButton) rootView.findViewById(R.id.headerPrev);
		_columnNext = (ImageButton) rootView.findViewById(R.id.headerNext);
		_columnNextSpace = rootView.findViewById(R.id.headerNextSpace);

		// The list data decides whether the shifted index is allowed; when it refuses,
		// shiftToColumn leaves everything as it was.
		_columnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shiftToColumn(getListData().getFirstVisibleColumns() + 1);
			}
		});

		_columnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shiftToColumn(getListData().getFirstVisibleColumns() - 1);
			}
		});

		_keyboardContainer = (FrameLayout) rootView.findViewById(R.id.keyboard);

		return rootView;
	}

	/**
	 * Shared by the arrows and the popup. After an accepted shift, rows and header are rebuilt and
	 * the keyboard is hidden.
	 */
	private void shiftToColumn(int index) {
		if (getListData().shiftFirstVisibleColumns(index)) {
			_adapter.notifyDataSetChanged();
			updateHeaderInfo();
			setKeyboardVisibility(false);
		}
	}

	/**
	 * Same refresh as shiftToColumn, but it changes how many columns are shown rather than which
	 * one comes first.
	 */
	private void changeCountColumns(int count) {
		if (getListData().setCountVisibleColumns(count)) {
			_adapter.notifyDataSetChanged();
			updateHeaderInfo();
			setKeyboardVisibility(false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The instance is retained across activity recreation, so data, validation and adapter are
		// built only on the first pass. Later passes reuse them and call initFragment if the data
		// is already initialized.
		setRetainInstance(true);
		_editorWidth = getResources().getDimension(R.dimen.editorWidth);

		initLoader(getArguments());

		if (this._data == null) {
			this._data = new DocumentContentListData(getActivity(), this);
			this._data.setPredicateProvider(this);
			this._validation = new DelayedValidation(this, this);
			this._adapter = new DocumentContentListAdapter(getActivity(),
					_lastDocumentLoader, _editorListener);

		} else if (this._data.isInitialized()) {
			initFragment();
		}

		_viewList.setAdapter(_adapter);
		// Requires a DocumentViewActivity host. The activity's current search text is applied
		// again to the adapter after every attach.
		String query = ((DocumentViewActivity)getActivity()).queryString;

		_adapter.filterByQuery(query);

	}

	@Override
	public void onDestroy() {
		if(_adapter != null) {
			((DocumentContentListAdapter)_adapter).onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void initFragment() {
		super.initFragment();
		// After base initialization, the column limit is measured again on the next header layout.
		checkMaxPossibleColumns();
	}

	@Override
	protected void initViewAdapter() {
		((DocumentContentListAdapter) _adapter).setData(getListData());
		updateHeaderInfo();
	}

	@Override
	protected void scrollUpViewToRow(int row) {
		// The last visible position also counts as out of view because that row may be only partly
		// shown. setSelection is posted after clearFocus so it runs on a later pass of the message
		// queue.
		if(row < _viewList.getFirstVisiblePosition() || row >= _viewList.getLastVisiblePosition()) {
			_viewList.clearFocus();
			final int fRow = row;
			_viewList.post(new Runnable() {

				@Override
				public void run() {
					_viewList.setSelection(fRow);
				}
			});
		}
	}

	@SuppressLint("InflateParams")
	private void updateHeaderInfo() {
		// INVISIBLE keeps the left arrow's space so the cells do not shift. The right arrow uses
		// GONE, and a spacer takes its place instead.
		_columnPrev
				.setVisibility(getListData().getFirstVisibleColumns() == 0 ? View.INVISIBLE
						: View.VISIBLE);

		if (getListData().hasNextColumn()) {
			_columnNext.setVisibility(View.VISIBLE);
			_columnNextSpace.setVisibility(View.GONE);
		} else {
			_columnNext.setVisibility(View.GONE);
			_columnNextSpace.setVisibility(View.VISIBLE);
		}

		if(_data.getEditableColumns().length > 1) {
			_headerColumns.setOnClickListener(_headerClickListener);
		}

		// Cells are rebuilt from scratch on every call. Each count view is tagged with its column
		// so updateHeaderCount can refresh the numbers without rebuilding.
		_headerColumns.removeAllViews();

		for (IEditableColumn col : getListData().getUserVisibleColumns()) {
			View cell = _inflater.inflate(
					R.layout.item_info_header_cell, null);

			((TextView) cell.findViewById(R.id.title)).setText(col.name());
			TextView countView = ((TextView) cell.findViewById(R.id.count));
			if(_data.isMerchandising()) {
				countView.setVisibility(View.VISIBLE);
				countView.setTag(col);
				countView.setText(String.valueOf(_data.getFilledCount(col)));
			} else {
				countView.setVisibility(View.GONE);
			}
			_headerColumns.addView(cell);
		}
	}

	/**
	 * Reads the column from each count view's tag set by updateHeaderInfo, so it only works after
	 * the header has been built.
	 */
	public void updateHeaderCount() {
		if(_data.isMerchandising()) {
			for(int i = 0; i < _headerColumns.getChildCount(); i++) {
				TextView countView = ((TextView) _headerColumns.getChildAt(i).findViewById(R.id.count));
				if(_data.isMerchandising()) {
					countView.setVisibility(View.VISIBLE);
					countView.setText(String.valueOf(_data.getFilledCount((IEditableColumn) countView.getTag())));
				} else {
					countView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Group 0 holds the vertical-mode item. In the count group the item id is the column count
	 * itself. In the goto group the id is the 1-based column position, so choosing the third
	 * column (id 3) calls shiftToColumn(2).
	 */
	private PopupMenu.OnMenuItemClickListener _headerMenuClickListener = new PopupMenu.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			int groupId = item.getGroupId();
			int itemId = item.getItemId();
			if(groupId == 0) {
				if(itemId == R.id.goto_vertical) {
					gotoVertical(_data.getChoosenProductItem());
					return true;
				}
			} else {
				if(groupId == R.id.group_count_column) {
					changeCountColumns(itemId);
					return true;
				} else if(groupId == R.id.group_goto_column) {
					shiftToColumn(itemId - 1);
					return true;
				}
			}

			return false;
		}
	};

	/**
	 * The adapter calls startTask for rows that need LastDistr text. The product and its column's
	 * storage are queued on the task only when a task exists.
	 */
	DocumentContentListAdapter.ILastDocumentLoader _lastDocumentLoader = new DocumentContentListAdapter.ILastDocumentLoader() {

		@Override
		public void startTask(ProductContentInfo item, IEditableColumn column) {
			if(getLastDistrTask() != null) {
				IStorage productStorage = _data.getDocumentInfoStorage(item, column);
				getLastDistrTask().addToStack(item.getItem(), productStorage);
			}
		}
	};
	/**
	 * The count submenu offers 1 to min(maxPossible, 99), with ">" marking the current count. With
	 * maxPossible 4 and 2 columns shown it lists " 1", "> 2", " 3", " 4". Goto ids start at 1, so
	 * a first visible index of 0 marks the first column.
	 */
	private View.OnClickListener _headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			PopupMenu popup = new PopupMenu(getActivity(), view);
			popup.inflate(R.menu.popup_document_content_header);

			SubMenu sub = popup.getMenu().findItem(R.id.count_column).getSubMenu();
			int maxItems = getListData().getMaxPossibleColumns();
			maxItems = Math.min(maxItems, 99);

			int current = 1;
			for(int i = 1; i <= maxItems; i++) {
				sub.add(R.id.group_count_column, i, i, (getListData().getCountVisibleColumns() == i ? ">" : " ") + " " + i);
			}

			sub = popup.getMenu().findItem(R.id.goto_column).getSubMenu();
			for(IEditableColumn item: _data.getEditableColumns()) {
				sub.add(R.id.group_goto_column, current, current, (getListData().getFirstVisibleColumns() == current - 1 ? ">" : " ") + " " + item.name());
				current++;
			}

			popup.getMenu().findItem(R.id.goto_vertical).setVisible(isUsingVerticalMode());

			popup.setOnMenuItemClickListener(_headerMenuClickListener);
			popup.show();
		}
	};

	/**
	 * The result is always cached first, then copied into rows on the UI thread only while the
	 * list is idle. If the list is scrolling, the idle callback does the copy later.
	 */
	private LastDistrAsyncTask.LastDistrTaskListener _lastDistrListener = new LastDistrAsyncTask.LastDistrTaskListener() {

		@Override
		public void onFinish(ProductTreeItem item, String lastDistrInfo) {

			getListData().setLastDistrInfoToCache(item, lastDistrInfo);

			if(_listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateLastDistrInList();
					}
				});
			}
		}
	};

	@Override
	protected InitableImpl getInitableData() {

		return _data;
	}

	/**
	 * The chosen editor is cleared before filtering, so no editor stays bound to a row the new
	 * filter may hide.
	 */
	@Override
	public void searchQuery(String query) {
		clearChoosedEditor();
		_adapter.filterByQuery(query);
	}

	@Override
	public void searchById(int productId) {
		clearChoosedEditor();
		_adapter.filterById(productId);
	}

	@Override
	public void onCatalogChoosed(IProductsList catalog,
                                 IProductsList additionalRestrictions, List<ProductTreeItem> catalogPath,
                                 Bundle extras) {

		// Filter extras are stored before the product list changes, and the loader is then
		// restarted with the fragment's original arguments.
		getListData().setFilterBundle(extras);

		this._data.setProductList(catalog, additionalRestrictions, catalogPath);
		startLoader(getArguments());
	}

	/**
	 * Only the row views currently attached are visited. Each row's tag is its ProductTreeItem,
	 * and its info view carries a TAG_INFO_LOADING flag. Once cached text is written, the flag is
	 * cleared so the row is not written again.
	 */
	public void updateLastDistrInList() {
		for(int index = 0; index < _viewList.getChildCount(); index++){
			View view = _viewList.getChildAt(index);
			if(view != null){
				ProductTreeItem item = (ProductTreeItem) view.getTag();

				TextView v = (TextView) view.findViewById(R.id.lastDocumentInfo);
				boolean isInfoLoading = (boolean) v.getTag(R.id.TAG_INFO_LOADING);
				if(isInfoLoading){

					String lastDistrInfo = getListData().getLastDistrInfoFromCache(item);
					if(lastDistrInfo != null){
						v.setText(Html.fromHtml(lastDistrInfo));
						v.setTag(R.id.TAG_INFO_LOADING,false);
					}
				}
			}
		}
	}

	/**
	 * Full refresh: all rows, the info string and the merchandising counts in the header.
	 */
	@Override
	protected void updateViewsInList() {		
		_adapter.notifyDataSetChanged();
		updateInfoString();
		updateHeaderCount();
	}

	@Override
	protected void updateViewsInList(ProductTreeItem... items) {

		// indexOf gives the adapter position, and rows outside the visible range (including -1)
		// are skipped. The child index is position minus first visible, so with row 10 at the top,
		// position 12 is child 2. getView with that child rebinds it in place.
		for(ProductTreeItem item: items) {
			int position = ((DocumentContentListAdapter)_adapter).getList().indexOf(item);
			
			if(position < _viewList.getFirstVisiblePosition() || position > _viewList.getLastVisiblePosition()) {
				continue;
			}
			final View v = _viewList.getChildAt(position - _viewList.getFirstVisiblePosition());
			if(v != null) {
				_adapter.getView(position, v, _viewList);
			}
		}
	}

	@Override
	protected void clickOnEditor(ProductContentInfo item, IField field) {

		_data.workaroundForWorksheet(item.getItem());

		super.clickOnEditor(item, field);
	}

	@Override
	public void updateVisibleViews() {
		// May be called from any thread, so the work is posted to the UI thread and skipped when
		// the fragment is detached. The keyboard is then synced to the chosen item's value.
		Activity a = getActivity();
		if(a != null){
			a.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {		
					updateViewsInList();
					if(isUsingKeyboard()) {
						String v = _data.getValueForChoosenItem();
						if(v != null) {
							getKeyboard().setValue(v);
						}
					}
				}

			});
		}
	}

	@Override
	public void updateVisibleViews(final ProductTreeItem... items) {

		Activity a = getActivity();
		if(a != null){
			a.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateViewsInList(items);
					if(isUsingKeyboard()) {
						String v = _data.getValueForChoosenItem();
						if(v != null) {
							getKeyboard().setValue(v);
						}
					}
				}

			});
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
		// Same move as a multi-column row tap, but without the restriction and lock checks.
		ProductTreeItem oldItem = _data.getChoosenProductItem();
		_data.setChoosenEditor(item, column);
		updateViewsInList(oldItem, item);
	}

	@Override
	public FrameLayout getKeyboardContainer() {

		return _keyboardContainer;
	}

	@Override
	public void onResume(){
		// Pairs with onPause: each resume starts a fresh task because the old one was cancelled,
		// with interruption, when the fragment paused.
		startLastDistrTask();
		super.onResume();
	}

	@Override
	public void onPause(){
		if(_lastDistrTask != null){
			_lastDistrTask.cancel(true);
		}
		super.onPause();
	}

	@Override
	public void onWidthChanged() {
		super.onWidthChanged();
		checkMaxPossibleColumns();
	}

	@Override
	protected ProductContentInfo getItem(int i) {
		return ((DocumentContentListAdapter) _adapter).getItem(i);
	}

	@Override
	protected void setSelection(final int position){
		// Chooses the editor for the row at position. If no column is chosen yet, single-column
		// mode uses the first visible field when it can be edited by hand. Otherwise the chosen
		// column is kept for the new row, unless that row's field in the same column cannot be
		// edited, in which case no editor is chosen and the keyboard is hidden.
		ProductContentInfo item = getItem(position);
		ProductTreeItem entityItem = item.getItem();
		IEditableColumn column = _data.getChoosenColumn();
		if (column == null) {
			if(item.getFields().size() > getListData().getFirstVisibleColumns()) {
				final IField mainField = item.getFields().get(getListData().getFirstVisibleColumns());
				if ((getListData().getCountVisibleColumns() == 1) && mainField.isEditable() && !mainField.isManualInputDisabled()) {
					column = mainField.column();
				}
			}
		} else {

			final IEditableColumn columnToFind = column;
			IField choosedField = CollectionUtil.find(item.getFields(), new IPredicate<IField>() {
				@Override
				public boolean match(IField value) {
					return value.column().equals(columnToFind);
				}
			});

			if(!choosedField.isEditable() || choosedField.isManualInputDisabled()) {
				column = null;
			}
		}

		_data.setChoosenEditor(entityItem, column);

		updateViewsInList();
		if (column != null) {
			setKeyboardVisibility(true);
			updateScreenKeyboard(false);
		} else {
			setKeyboardVisibility(false);
		}

		_viewList.clearFocus();
		_viewList.post(new Runnable() {

			@Override
			public void run() {
				_viewList.setSelection(position);
			}
		});
	}

	/**
	 * The header has no width until it is laid out, so the measurement waits for the next global
	 * layout. The listener removes itself on its first call, so each request is measured once.
	 */
	private void checkMaxPossibleColumns() {
		if (_headerColumns != null) {
			_headerColumns.getViewTreeObserver().addOnGlobalLayoutListener(
					_headerGlobalLayoutListener);
		}
	}

	private ViewTreeObserver.OnGlobalLayoutListener _headerGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			removeOnGlobalLayoutListener(_headerColumns, this);

			int width = _headerColumns.getWidth();

			if (_editorWidth > 0) {
				// Integer division truncates: a 640 px header with 150 px editors gives 4 columns.
				// The guard skips the update when the dimension is zero.
				getListData().setMaxPossibleColumns((int) (width / _editorWidth));
			}

			_adapter.notifyDataSetChanged();
			updateHeaderInfo();
			// After the limit changes, the keyboard is refreshed if the chosen column is still on
			// screen, and hidden otherwise.
			if (getListData().isChosenColumnVisible()) {
				updateScreenKeyboard();
			} else {
				setKeyboardVisibility(false);
			}
		}
	};

}
