/*
 * Lists the current document's properties as PropertyItem rows that the inherited loader loads
 * into DocumentPropertiesData and PropertyItemAdapter shows. Tapping a row lets the item act on
 * this fragment, and edited values come back through onActivityResult. There they are written with
 * setValue, which triggers a reload and notifies the hosting DocumentViewActivity. After each load
 * a showcase choice dialog may be offered, and the activity is asked to rebuild its editor tab
 * when one of the listed attributes has changed.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.android.optimum.core.DocumentViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.DocumentPropertiesData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.listitems.PropertyItemAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.propertyitem.PropertyItem;
import ru.pelraro.android.optimum.core.recognition.RecognitionCoreHelper;
import ru.pelraro.android.optimum.core.recognition.RecognitionShowcaseList;

public class DocumentPropertiesFragment extends ProgressFragment {
	
	private ListView _viewList;
	private PropertyItemAdapter _adapter;
	private DocumentPropertiesData _data;
	/**
	 * Set in setPropertyValue and cleared in onLoadFinished, so the editor tab is rebuilt only
	 * after the reload caused by the change has finished.
	 */
	private boolean _needReinitEditorTab = false;
	
	public final static int VIEW_ITEM_CLIENT = 100;
	/**
	 * Request code of the price-list warning dialog; an OK result applies the value to attribute 1
	 * anyway.
	 */
	public final static int DIALOG_PRICELIST_NOT_ALL_ITEMS = 101;
	
	// attribute ids whose change requires reinitializing the editor tab
    private static final List<Integer> _influenceIds =
            Arrays.asList(5,
	                      1,
	                      2,
	                      15,
	                      1933);
	
	public static ProgressFragment getInstance(Bundle args){
		ProgressFragment fragment = new DocumentPropertiesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public DocumentPropertiesFragment() {
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setContentView(inflater, R.layout.fragment_list_only);
		
		_viewList = (ListView) view.findViewById(android.R.id.list);
		setEmptyViewFor(_viewList);		
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setRetainInstance(true);
		registerForContextMenu(_viewList);
		
		initLoader(getArguments());
		
		// The data and adapter are created and loading starts only on the first call; a retained
		// instance reuses them for the new list view.
		if (_data == null){
			_data = new DocumentPropertiesData(getActivity());
			_adapter = new PropertyItemAdapter(this);
			startLoader(getArguments());
		}
		_viewList.setAdapter(_adapter);
		_viewList.setOnItemClickListener(_listener);
	}
	
	@Override
	public void onLoadFinished() {
        // The showcase dialog is offered before the list is refilled, using the freshly loaded
        // data.
        checkRecognition();
        _adapter.setReadOnly(_data.isReadOnly());
		_adapter.setData(_data.getList());
		getActivity().invalidateOptionsMenu();
		if (_needReinitEditorTab) {
            FragmentActivity a = getActivity();
			if (a instanceof DocumentViewActivity) {
				((DocumentViewActivity)a).reinitEditorTab();
			}
			_needReinitEditorTab = false;
		}
	}

	@Override
	protected InitableImpl getInitableData() {		
		return _data;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			return;

		Bundle args = data.getBundleExtra("KEY_BUNDLE");
		// By default the request code is taken as the attribute id whose value is being set.
		int id = requestCode;

		switch (requestCode) {
			case DIALOG_PRICELIST_NOT_ALL_ITEMS:
				setPropertyValue(1, args);
				// Setting id to -1 keeps the price-list check below from running again for a value
				// the user already confirmed.
				id = -1;
				break;
			// For a scan only the first code is used, as string_value, and the attribute id comes
			// from key_id; with no codes nothing is set.
			case ScannerCameraFragment.REQUEST_CAMERA_SCAN_BARCODES:
				ArrayList<String> codes = data.getStringArrayListExtra("key_codes");
				args.getInt("key_id");
				if (codes != null && codes.size() > 0) {
					args.putString("string_value", codes.get(0));
					id = args.getInt("key_id");
				} else {
					return;
				}
				break;
		}

		// For attribute 1 the value is held back when not all items are in the price list, and the
		// same args go to a two-button dialog whose OK result returns here.
		if (id == 1 &&
				!_data.isAllItemsInPriceList(args)) {
			args.putInt("message_resid", R.string.MSG_PRICE_NOT_AVAILABLE);
			DialogsFragment.twoButtonDialog(this, DIALOG_PRICELIST_NOT_ALL_ITEMS, args);
		} else
			setPropertyValue(id, args);
	}

	private void setPropertyValue(int id, Bundle args){
		// Nothing is reloaded or reported unless setValue reports that the value was accepted.
		if (_data.setValue(id, args)) {
			FragmentActivity a = this.getActivity();
			if (a != null && a instanceof DocumentViewActivity) {
				((DocumentViewActivity)a).onPropertiesChanged();
			}
			// The flag is overwritten on each accepted change, so only the latest attribute id
			// decides whether the tab is rebuilt.
			_needReinitEditorTab = _influenceIds.contains(id);
		
			// Reloads the properties; onLoadFinished then refreshes the list and performs any
			// pending editor-tab rebuild.
			startLoader(getArguments());
			// The jump to attachments runs only after the value has been stored and the reload
			// started.
			if (_data.isGotoAttachments(id)) {
				if (a instanceof DocumentViewActivity) {
					((DocumentViewActivity)a).gotoAttachments();
				}
			}
		}
	}
		
	// Events
	
	AdapterView.OnItemClickListener _listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Positions without an item are ignored; otherwise the item runs its own action with
			// this fragment as host.
			PropertyItem item = _adapter.getItem(position);
			if (item != null)
				item.action(DocumentPropertiesFragment.this);
		}
	};

    private void checkRecognition() {
        RecognitionShowcaseList recognition = _data.getRecognitionShowcaseList();
        // With no showcase list in the loaded data, no choice dialog is shown.
        if (recognition == null) {
            return;
        }

        // The dialog receives the visible showcases, the hidden list and whether choosing is
        // required.
        Bundle args = new Bundle();
        args.putInt("title_resid", R.string.choose_showcase);
        args.putBoolean("attr_required", recognition.isAttrRequired());
        args.putSerializable("string_list", recognition.getShowcases());
        args.putSerializable("list_hidden", recognition.getHiddenList());
        args.putBoolean("hidden", recognition.hasNotHidden());
        RecognitionCoreHelper.singleChoiceHideableDialog(this, 16000014, args);
    }
}
