/*
 * Shows a document's product rows in a table with a fixed top header, and leaves loading,
 * validation and editor state to the DocumentContentFragment base class. onCreateView finds the
 * table, keyboard container and info string. onActivityCreated builds the table adapter and gives
 * its searchable adapter to the base class, then starts the loader. It then either creates
 * DocumentContentTableData with a DelayedValidation, or reuses the existing data and
 * re-initialises the fragment. Loaded data reaches the table through initViewAdapter, and search
 * calls filter the adapter. Picking a cell stores the item and column in the data, then refreshes
 * the keyboard value and the info string.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.DelayedValidation;
import ru.pelraro.android.optimum.core.common.table.TableFixHeaders;
import ru.pelraro.android.optimum.core.data.DocumentContentTableData;
import ru.pelraro.android.optimum.core.listitems.DocumentTableAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.document.IEditableColumn;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

/**
 * Визуализация документа в виде таблицы.
 */
public class DocumentContentTableFragment extends DocumentContentFragment
	implements ViewTreeObserver.OnGlobalLayoutListener {

	private static final double IMAGE_ASPECT_RATIO = 0.75;

	private TableFixHeaders _table;

	private FrameLayout _keyboardContainer;

	private DocumentTableAdapter _adapter;

	/**
	 * Measured width of the fragment's root view, in pixels, recorded by onGlobalLayout.
	 */
	private int _screenWidth;

	public static DocumentContentTableFragment getInstance(Bundle args) {
		DocumentContentTableFragment f = new DocumentContentTableFragment();
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The views below are looked up in v, the view the base class returned, so this layout
		// must be installed before the findViewById calls.
		setContentView(inflater, R.layout.fragment_content_table);
		
		setHasOptionsMenu(true);
		
		_keyboardContainer = (FrameLayout) v.findViewById(R.id.keyboard);

		_table = (TableFixHeaders) v.findViewById(R.id.table);
		_table.setFixedTopHeader(true);
		
		_infoString = (TextView)v.findViewById(R.id.infoString);
		
		setEmptyViewVisibility(true);
		
		return v;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
			
	}
	
	@Override
	public void onAttach(Context activity) 
	{
		super.onAttach(activity);
	}
	
	@Override
	public void onAttachFragment(Fragment childFragment) 
	{
		super.onAttachFragment(childFragment);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Retaining the instance keeps fields such as _data across configuration changes, which is
		// why the null check below can find existing data.
		setRetainInstance(true);
		
		_adapter = new DocumentTableAdapter(getContext(),_editorListener);
		// The base class's own _adapter field gets the searchable wrapper, which is separate from
		// this class's table adapter of the same name.
		super._adapter = _adapter.getSearchableAdapter();

		initLoader(getArguments());
		
		// On first creation the data and validation are built here. When data already exists,
		// initFragment binds it again and the empty view follows the current list.
		if (_data == null)
		{
			_data = new DocumentContentTableData(getActivity(), this);
			_data.setPredicateProvider(this);
			
			_validation = new DelayedValidation(this, this);
		}
		else
		{
			initFragment();
            
            setEmptyViewVisibility(_data.getList().isEmpty());
		}

		_table.setAdapter(_adapter);
		
		View contentView = getView();
		ViewTreeObserver viewTreeObserver = contentView.getViewTreeObserver();
		// The listener stays registered until onGlobalLayout reads a positive width.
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
		// Cast to the table data type. It throws ClassCastException if _data was created as
		// another subclass.
		_adapter.setData(getTableData());
	}
	
	private DocumentContentTableData getTableData()
	{
		return (DocumentContentTableData)_data;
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
		
		// Reloads with the fragment's original arguments so the list reflects the newly chosen
		// product source.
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
		// The width is 0 before the first layout pass, so the listener is removed only once a
		// positive width is seen, and later layouts call this again until then.
		_screenWidth = getView().getMeasuredWidth();
		
		if (_screenWidth > 0) {
			// Initial screen width 0 we can get only in OnGlobalLayout
			// so double check prevent crash in init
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
	
	/**
	 * The table does not scroll to the selected row.
	 */
	@Override
	protected void scrollUpViewToRow(int index) {
		// Do nothing.
	}
	
	@Override
	public String limitAmount(ProductTreeItem item) {
		return _data.limitAmount(item);
	}
	
	/**
	 * With this no-op, updateVisibleViews(items) refreshes nothing in the table, while
	 * updateVisibleViews() redraws the whole adapter.
	 */
	@Override
	protected void updateViewsInList(ProductTreeItem... items) {
		// Do nothing
	}
	
	@Override
	public void updateVisibleViews() {
		updateViewsInList();
	}
	
	@Override
	public void updateVisibleViews(ProductTreeItem... items) {
		updateViewsInList(items);
	}
	
	private void updateListPartially()
	{
		// The keyboard is updated only while it is in use, and a null value leaves its current
		// text unchanged.
		if (isUsingKeyboard())
        {
	        String value = _data.getValueForChoosenItem();
            if (value != null) {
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
	protected ProductContentInfo getItem(int position)
	{
		return _adapter.getItem(position);
	}
	
	@Override
	protected void setSelection(int position)
	{
		// Keeps the previously chosen column and only moves the item: with a chosen amount column,
		// tapping row 5 edits row 5's amount; with no column chosen, the keyboard is hidden.
		ProductTreeItem item = getItem(position).getItem();
		IEditableColumn column = _data.getChoosenColumn();
		_data.setChoosenEditor(item, column);
		
		if(column != null)
		{	
			setKeyboardVisibility(true);
			updateScreenKeyboard(false);
		}
		else
			setKeyboardVisibility(false);
		
		scrollUpViewToRow(position);
	}
	
	private DocumentContentTableData getData()
	{
		return (DocumentContentTableData)_data;
	}
}
