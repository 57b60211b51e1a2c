/*
 * Lists the properties of one product and reacts to taps on two special rows: one opens a
 * presentation of the product and the other moves to its last sales. Left and right navigation
 * move to the product image and unit screens. All of this goes through the data controller
 * obtained in onCreate, which the click listener needs to be set.
 */
package ru.pelraro.android.optimum.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.PresentationController;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.data.ItemInfoDataController;
import ru.pelraro.android.optimum.ui.data.ItemInfoStaticItems;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.PropertyListAdapter;
import ru.pelraro.android.optimum.ui.listitems.SimpleItem;

public class ItemInfoActivity extends OptimumActivity 
implements ItemInfoStaticItems {
	private ItemInfoDataController _dc = null;
	
	//
	// Event handlers
	//
	private AdapterView.OnItemClickListener _listener = 
		new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Item item = _dc.getItem(position);
    		
			if (item instanceof SimpleItem) {
				// Image item opens the product presentation
				if (((SimpleItem)item).id() == 60) {
					// The presentation helper may return no intent, and then the tap does nothing.
					Intent intent = PresentationController.getView(
							ItemInfoActivity.this,
							_dc.getProduct());
					
					if (intent != null) {
						startActivity(intent);
					}
				}
				 
				SimpleItem simple = (SimpleItem)item;
				
				// Last sales item
				if (simple.id() == 15) {
					_dc.gotoLastSales();
				}
			}
		}
	};

	/**
	 * Left empty, so data changes do not refresh this screen.
	 */
	@Override
	public void notifyDataChanged() {
	}

	//
	// Activity methods
	//
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_list_activity);
		createActivityCaption(
				getString(R.string.item_info_activity_header), 1, 1);

		// Get data controller
		_dc = (ItemInfoDataController)getDataController();

		// The listener is attached only after the controller and adapter are ready, because its
		// handler reads _dc on every tap.
		setListAdapter(new PropertyListAdapter(this, _dc));
		getListView().setOnItemClickListener(_listener);
	}

	@Override
	protected boolean onNavigationRight() {
		_dc.gotoItemUnitActivity();
		return true;
	}

	@Override
	protected boolean onNavigationLeft() {
		_dc.gotoItemImageActivity();
		return true;
	}
	
	@Override
	public PropertyListAdapter getListAdapter() {
		return (PropertyListAdapter) super.getListAdapter();
	}
}
