/*
 * Shows the properties of the planned address matched to a route address, using
 * PropertyListAdapter over a TargetInfoDataController. Clicks on the list only act on the item
 * with id 16, which opens the associated period target. The click listener is attached in onResume
 * and detached when that item is chosen, so it is active again each time the screen resumes.
 */
package ru.pelraro.android.optimum.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.data.TargetInfoDataController;
import ru.pelraro.android.optimum.ui.listitems.PropertyListAdapter;

/**
 * Контекстная форма информации о сопоставленном с маршрутным адресом плановом адресе. 
 * 
 */
public class TargetInfoActivity extends OptimumActivity {

	private TargetInfoDataController dc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.common_list_activity);
		createActivityCaption(getString(R.string.target_info_activity_header), 0, 0);
		
		// The cast requires the controller to be a TargetInfoDataController, or it throws
		// ClassCastException.
		dc = (TargetInfoDataController) getDataController(); 
		setListAdapter(new PropertyListAdapter(this, dc));
	}

	@Override
	public PropertyListAdapter getListAdapter() {
		return (PropertyListAdapter) super.getListAdapter();
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		
		getListView().setOnItemClickListener(_itemClickListener);
	}	

	private final AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			//Выбран координатный адрес планового периода.
			if(id == 16L) {
				// Detaching the listener before navigating stops a second tap from starting the
				// jump twice. onResume attaches it again.
				parent.setOnItemClickListener(null);
				dc.gotoAssociatedPeriodTarget();
			}
		}
	};
	
	/**
	 * Left empty, so data change notifications cause no refresh on this screen.
	 */
	@Override
	public void notifyDataChanged() {
	}
}
