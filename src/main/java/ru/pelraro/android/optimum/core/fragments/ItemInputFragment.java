/*
 * Lets the user fill in the editable fields of one product at a time inside a document. _data
 * holds the current item, the chosen column and the entered values, and the adapter renders the
 * item's fields in the list. The previous and next header buttons step _data left or right. Values
 * from the on-screen keyboard and from a matching barcode scan both reach setValue, which writes
 * them to the chosen column, refreshes the list and, for items documents, schedules a delayed
 * validation. _data and _validation are created once and kept by setRetainInstance, so
 * initFragment rebinds them to fresh views after each load or view rebuild.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.DelayedValidation;
import ru.pelraro.android.optimum.core.data.DocumentContentData;
import ru.pelraro.android.optimum.core.data.ItemInputData;
import ru.pelraro.android.optimum.core.keyboard.IKeyboard;
import ru.pelraro.android.optimum.core.listitems.ItemInputAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.document.IColumn;
import ru.pelraro.android.optimum.logic.document.IEditableColumn;
import ru.pelraro.android.optimum.logic.document.IField;
import ru.pelraro.android.optimum.logic.document.ProductContentInfo;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.infostring.IStorage;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

public class ItemInputFragment
	extends DocumentEditorFragment
	implements DocumentContentData.DataChangeListener, DelayedValidation.LimitationExecutor
{
	public static final String KEY_PRODUCT_INDEX = "product_index";

	private ListView _listView;
	private ItemInputAdapter _adapter;
	private ItemInputData _data;
	private TextView _headerText;
	private ImageButton _columnPrev;
	private ImageButton _columnNext;
	private FrameLayout _keyboardContainer;
	
	/**
	 * Created together with _data the first time the activity is created, and used only by
	 * setValue.
	 */
	private DelayedValidation _validation;

	/**
	 * Request code for the product view activity that opens when the header title is tapped.
	 */
	private static final int VIEW_ITEM = 100;

	public static DocumentEditorFragment getInstance(Bundle data) {
		DocumentEditorFragment fragment = new ItemInputFragment();
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		// The findViewById lookups below run after setContentView, so they can reach the content
		// layout's list, header buttons and keyboard container.
		setContentView(inflater, R.layout.fragment_content_vertical);

		// Without this flag the options menu callbacks below are never called, and the barcode
		// action never appears.
		setHasOptionsMenu(true);

		_listView = (ListView) view.findViewById(android.R.id.list);
		setEmptyViewFor(_listView);

		_listView.setOnItemClickListener(_onItemClickListener);

		_columnPrev = (ImageButton) view.findViewById(R.id.headerPrev);
		_columnNext = (ImageButton) view.findViewById(R.id.headerNext);
		_headerText = (TextView) view.findViewById(R.id.headerTitle);

		_columnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After a successful step the list is redrawn for the new item and the keyboard is
				// hidden, so no editor stays open across the step. updateHeader then runs in both
				// branches to refresh the arrows.
				if (_data.isMoreRight()) {
					_data.gotoRight();
					_adapter.notifyDataSetChanged();
					setKeyboardVisibility(false);
				} else {
					Toaster.showShortToast(getActivity(),
							R.string.no_element_at_right);
				}
				updateHeader();
			}
		});
		_columnPrev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_data.isMoreLeft()) {
					_data.gotoLeft();
					_adapter.notifyDataSetChanged();
					setKeyboardVisibility(false);
				} else {
					Toaster.showShortToast(getActivity(),
							R.string.no_element_at_left);
				}
				updateHeader();
			}
		});

		_keyboardContainer = (FrameLayout) view.findViewById(R.id.keyboard);

		return view;
	}

	/**
	 * The arrows are made INVISIBLE rather than GONE, so they keep their space and the title does
	 * not shift. The title's click handler is set only while _data is valid, so a tap on a blank
	 * header never reaches a null item.
	 */
	private void updateHeader() {
		if (_data != null && _data.isInitialized() && _data.isValid()) {
			_columnPrev.setVisibility(_data.isMoreLeft() ? View.VISIBLE
					: View.INVISIBLE);
			_columnNext.setVisibility(_data.isMoreRight() ? View.VISIBLE
					: View.INVISIBLE);
			_headerText.setOnClickListener(_onHeaderClickListener);
			_headerText.setText(_data.getItem().visibleName());
		} else {
			_columnPrev.setVisibility(View.INVISIBLE);
			_columnNext.setVisibility(View.INVISIBLE);
			_headerText.setOnClickListener(null);
			_headerText.setText("");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_item_input, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem actionBarcode = menu.findItem(R.id.action_barcode);
		// onLoadFinished invalidates the options menu, so this visibility check runs again after
		// each load.
		actionBarcode.setVisible(_data != null && _data.isInitialized() &&
				_data.hasBarcode());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == R.id.action_barcode) {
			ScannerCameraFragment.startScan(this, new Bundle(), true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// result of the barcode scan started from the options menu
		if (requestCode == ScannerCameraFragment.REQUEST_CAMERA_SCAN_BARCODES) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Only the first scanned code is compared, and the comparison ignores case, so
				// "abc1" matches "ABC1". On a match each field of the item gets its barcode
				// action; otherwise a toast shows the scanned code.
				ArrayList<String> codes =
						data.getStringArrayListExtra("key_codes");
				String newCode = codes.get(0);

				String barcode = _data.getBarcode();
				if (barcode != null && barcode.equalsIgnoreCase(newCode)) {
					for (IField field : _data.getFields()) {
						changeFieldValue(field);
					}
				} else {
					Toaster.showShortToast(getActivity(),
							getString(R.string.barcode_mismatch, newCode));
				}
			}
		}
	}

	/**
	 * Chooses the field's column first, because setValue writes to the chosen column. A Boolean
	 * column with any barcode type other than None becomes true. An Integer column is set to 1
	 * with SetOne or raised by one with Increase. Any other combination leaves the value alone but
	 * still leaves this column chosen.
	 */
	private void changeFieldValue(final IField field) {
		final IEditableColumn column = field.column();
		_data.setChosenColumn(column);
		IColumn.Type columnType = column.type();
		IField.BarcodeInputType barcodeInputType = field.getBarcodeInputType();

		if (columnType == IColumn.Type.Boolean &&
				barcodeInputType != IField.BarcodeInputType.None) {
			setBooleanValue(true);
		} else if (columnType == IColumn.Type.Integer &&
				barcodeInputType == IField.BarcodeInputType.SetOne) {
			setIntegerValue(1);
		} else if (columnType == IColumn.Type.Integer &&
			barcodeInputType == IField.BarcodeInputType.Increase) {

			Double val = field.getDouble();
			// A null or NaN value counts as 0, and a fraction is truncated. For example, 2.7
			// becomes 2 and is stored as "3", and null is stored as "1".
			int intVal = (val == null || val.isNaN()) ? 0 : val.intValue();

			setIntegerValue(++intVal);
		}
	}

	private void setBooleanValue(boolean valueToSet) {
		Bundle b = new Bundle();
		b.putBoolean("key_boolean", valueToSet);
		setValue(b);
	}

	private void setIntegerValue(int valueToSet) {
		Bundle b = new Bundle();
		// The integer travels as text under "string_value", while the boolean goes under
		// "key_boolean".
		b.putString("string_value", String.valueOf(valueToSet));
		setValue(b);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A retained instance keeps _data across recreation, which is why the branch below either
		// creates it or reuses it.
		setRetainInstance(true);
		// Runs before _data may exist; with _data null it takes the blank branch, hiding the
		// arrows and clearing the title.
		updateHeader();

		if (_data == null) {
			_data = new ItemInputData(getActivity());
			_data.setPredicateProvider(this);
			_validation = new DelayedValidation(this, this);
		} else {
			// The instance was retained, so _data already holds loaded content and only needs
			// binding to the new views.
			initFragment();
		}
	}

	@Override
	protected void onLoadFinished() {
		// Clearing the chosen column first makes initFragment's reopen loop skip, so no editor
		// from before the load reappears.
		clearChoosedEditor();
		initFragment();
		getActivity().invalidateOptionsMenu();
	}

	private void clearChoosedEditor() {
		_data.setChosenColumn(null);
		setKeyboardVisibility(false);
	}

	private void initFragment() {
		// Read-only documents get no keyboard. Even when one exists, its changes are applied only
		// while isUsingKeyboard() holds.
		if (!_data.isReadOnly()) {
			initKeyboard(new IKeyboard.OnValueChangeListener() {

				@Override
				public void onValueChange(Bundle value) {
					if (isUsingKeyboard())
						setValue(value);
				}
			}, new IKeyboard.OnEnterClickListener() {

				@Override
				public void onEnterClick() {

				}
			});
		}

		initAdapter();
		updateHeader();


		ProductTreeItem item = _data.getItem();
		IEditableColumn editColumn = _data.getChosenColumn();

		// reopen the editor for the column that was being edited
		if ((item != null) && (editColumn != null) && isUsingKeyboard()) {
		    ProductContentInfo pci = _data.getProductContentInfo();
		    for (IField f : pci.getFields()) {
			if (f.column().equals(editColumn)) {
			    clickOnEditor(pci, f);
			    break;
			}
		    }
		}
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	private void initAdapter() {
		// A new adapter is built on each init, bound to the current _data and the base class's
		// _editorListener.
		_adapter = new ItemInputAdapter(getActivity(), _data, _editorListener);
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(_onItemClickListener);
	}

	@Override
	public void setValue(Bundle value) {
		// The chosen column must be set before this is called. For items documents, validation of
		// the current item runs 1000 ms later.
		_data.setValueToColumn(getChoosenColumn(), value);
		if (_data.isItemsDocument())
			_validation.executeAfter(_data.getItem(), 1000L);
		_adapter.notifyDataSetChanged();
	}

	@Override
	public void onCatalogChoosed(IProductsList content,
			IProductsList allProducts,
			List<ProductTreeItem> items, Bundle data) {
		// The filter bundle and product lists are stored in _data before the loader restarts with
		// the fragment's original arguments.
		_data.setFilterBundle(data);
		_data.setProductList(content, allProducts, items);
		startLoader(getArguments());
	}

	@Override
	public IEditableColumn getChoosenColumn() {
		return _data.getChosenColumn();
	}

	@Override
	public ProductTreeItem getChoosenProductItem() {
		return _data.getProductContentInfo().getItem();
	}

	@Override
	public void onColumnEdit(ProductTreeItem item, IEditableColumn column) {
		// The item argument is ignored; only the chosen column changes, and the whole list is
		// redrawn.
		_data.setChosenColumn(column);
		updateViewsInList();
	}

	@Override
	public FrameLayout getKeyboardContainer() {
		return _keyboardContainer;
	}

	private android.widget.AdapterView.OnItemClickListener _onItemClickListener =
			new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			};

	private View.OnClickListener _onHeaderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the product view for the item in the header, identified by its dict id and id.
			// setPackage keeps the implicit intent inside this application, and the visible name
			// is passed as the subtitle.
			ProductTreeItem item = _data.getItem();
			Bundle b = new Bundle();
			b.putInt("key_dictid", item.dictId());
			b.putInt("key_id", item.id());

			Intent intent = new Intent("cdc.intent.action.PRODUCT_VIEW");
			intent.setPackage(getActivity().getPackageName());
			intent.putExtra("KEY_BUNDLE", b);
			intent.putExtra("KEY_SUBTITLE", item.visibleName());

			startActivityForResult(intent, VIEW_ITEM);
		}
	};

	@Override
	protected void updateViewsInList() {
		_adapter.notifyDataSetChanged();
	}

	/**
	 * The listed items are ignored; the whole list is redrawn.
	 */
	@Override
	protected void updateViewsInList(ProductTreeItem... items) {
		_adapter.notifyDataSetChanged();
	}

	@Override
	protected IStorage getDocumentInfoStorage() {
		// Both arguments are passed as null.
		return _data.getDocumentInfoStorage(null, null);
	}

	@Override
	public Integer getPerfectStoreLinkedGuid() {
		return _data.getPerfectStoreLinkedGuid();
	}

	@Override
	public String limitAmount(ProductTreeItem item) {
		return _data.limitAmount(item);
	}

	@Override
	public void updateVisibleViews(ProductTreeItem... items) {

	}

	@Override
	public void onDiscountAmountChanged(List<DocumentItem> items) {
		
	}

	@Override
	public void updateVisibleViews() {

	}

	@Override
	public void searchById(int guid) {

	}

	@Override
	public void searchQuery(String query) {

	}

}
