/*
 * Lists a document item's properties and lets the user edit the changeable ones through a value
 * input dialog. The fragment is retained, so its data and adapter survive recreation and the
 * loader starts only on the first creation; onLoadFinished then fills the adapter. A row click
 * records the property id, which the dialog's value watcher later uses to validate the input and
 * apply it. save and wasChanged pass straight through to the data object.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.pelraro.android.optimum.common.util.Convert;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.common.ValueInputDialog;
import ru.pelraro.android.optimum.core.data.DocumentItemPropertiesData;
import ru.pelraro.android.optimum.core.dialogs.ValueInputDialogFragment;
import ru.pelraro.android.optimum.core.listitems.PropertyItemAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;

/**
 * Fragment for activity that contains document item properties list
 */
public class DocumentItemPropertiesListFragment extends ProgressFragment
		implements AdapterView.OnItemClickListener, ValueInputDialogFragment.ValueWatchingFragment {

	public static final String DOCUMENT_ITEM_ID = "document_item_id";

	private static final int DIALOG_EDIT_PROPERTY = 1001;

	private DocumentItemPropertiesData _data;
	private PropertyItemAdapter _adapter;
	private ListView _listView;
	/**
	 * Id of the property clicked last, shared with _watcher; it is -1 until a row is clicked.
	 */
	private int _propertyId = -1;
		
	public static Fragment getInstance(Bundle arguments) {
		DocumentItemPropertiesListFragment f = new DocumentItemPropertiesListFragment();
		f.setArguments(arguments);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.fragment_list_only);
		setHasOptionsMenu(true);

		_listView = (ListView) v.findViewById(android.R.id.list);
		setEmptyViewFor(_listView);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Retaining the instance keeps _data non-null after a configuration change, so the loader
		// starts only once, while the list view is rebuilt and rebound every time.
		setRetainInstance(true);
		initLoader(getArguments());

		if (_data == null) {
			_data = new DocumentItemPropertiesData();
			_adapter = new PropertyItemAdapter(this);
			startLoader(getArguments());
		}
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(this);
	}

	@Override
	protected void onLoadFinished() {
		_adapter.setData(_data.getList());
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		
		// The adapter's row id is used as the property id and the position picks the PropertyItem;
		// clicks on properties that cannot be changed are ignored.
		_propertyId = (int) id;
		if (_data.canBeChanged(_propertyId)) {
			
			PropertyItem property = _data.getList().get(position);
			Bundle bnd = new Bundle();
			bnd.putString("title", property.name());
			bnd.putDouble("double_value", Convert.toDouble(property.getValue()));
			bnd.putString("input_type", "double_value");
			ValueInputDialogFragment dialog = ValueInputDialogFragment.getInstance(bnd);
			dialog.setTargetFragment(this, DIALOG_EDIT_PROPERTY);
			dialog.show(getFragmentManager(), ValueInputDialogFragment.class.getName());
		}
	}

	private ValueInputDialog.ValueWatcher _watcher = new ValueInputDialog.ValueWatcher() {

		// Validates against the property recorded at click time; getErrorDescription below
		// supplies the out-of-range message.
		@Override
		public boolean isValid(String value) {
			return _data.isValid(_propertyId, value);
		}

		@Override
		public void onDone(String varName) {

			// Applies the accepted value to the clicked property and redraws the list.
			_data.refreshValues(_propertyId, varName);
			_adapter.notifyDataSetChanged();
		}

		@Override
		public String getErrorDescription() {
			return getString(R.string.msg_out_of_range);
		}
	};

	@Override
	public ValueInputDialog.ValueWatcher getValueWatcher() {
		return _watcher;
	}
	
	public boolean save() {
		
		_data.save();
		return true;
	}
	
	public boolean wasChanged() {
		return _data.wasChanged();
	}
}
