/*
 * Shows a document's products as an image grid whose column count the user picks in a spinner. The
 * choice is stored in shared preferences and read back when the activity is created. updateAdapter
 * works out the tile size from the display and rebuilds the ImageAdapter only when the count
 * differs from _lastColumns, which is also kept in the saved instance state. Tapping a tile passes
 * its product to the controller for editing, and the adapter is released in onDestroy.
 */
package ru.pelraro.android.optimum.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.data.DocumentPresentationDataController;
import ru.pelraro.android.optimum.ui.imagelist.ImageAdapter;
import ru.pelraro.android.optimum.ui.imagelist.ImageAdapter.ISlotClickListener;
import ru.pelraro.android.optimum.ui.states.IDataController;

/**
 * Documents presentation.
 */
public class DocumentPresentationActivity extends OptimumActivity {

	/**
	 * Tile height is three quarters of the tile width.
	 */
	private static final double IMAGE_ASPECT_RATIO = 0.75;
	
	private static final int COLUMNS_IN_PORTRET = 2;
	
	private static final String KEY_LAST_COLUMNS = "key_last_columns";
	private static final String KEY_IMAGES_PER_ROW = "key_images_per_row";
	/**
	 * Spinner positions map to these counts; the selection listener reads ITEMS[position] even
	 * though the labels shown may be scaled.
	 */
	private static final Integer[] ITEMS = {1, 2, 3, 4, 5};  // For Spinner
	
	/**
	 * Starts at 0, which no spinner entry uses, so the first updateAdapter call always builds an
	 * adapter.
	 */
	private int _lastColumns = 0;
	/**
	 * Display width divided by height, clamped to at least 1, so it stays 1 in portrait.
	 */
	private double _fixWidthToHeight = 1d;
	
	private OnItemSelectedListener _listenerSpinner = new OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> spinner, View view,	int position, long id) {
			SharedPreferences sp = OptimumApplication.app().getSharedPreferences();
			SharedPreferences.Editor editor = sp.edit();
			int newValue = ITEMS[position];
			editor.putInt(KEY_IMAGES_PER_ROW, newValue);
			editor.commit();
			
			// When the count equals _lastColumns, as with the selection set in onCreate,
			// updateAdapter does nothing.
			updateAdapter(newValue);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	private ISlotClickListener _listener = new ISlotClickListener() {
		@Override
		public void OnClick(ProductTreeItem item) 
		{			
			if (item != null)
			{
				IDataController contoller = getDataController();
				if (contoller instanceof DocumentPresentationDataController)
				{
					DocumentPresentationDataController dc = (DocumentPresentationDataController)contoller;
					dc.gotoItemEdit(item);					
				}
			}
		}
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_LAST_COLUMNS, _lastColumns);
		super.onSaveInstanceState(outState);
	}
	
    @Override
	protected void onRestoreInstanceState(Bundle state) {
    	_lastColumns  = state.getInt(KEY_LAST_COLUMNS);
		
		super.onRestoreInstanceState(state);
	}
	
	private void updateAdapter(int columnCount) {
		
    	if(columnCount != _lastColumns) { 
		    	_lastColumns = columnCount;
				
				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				int min = Math.min(width, height);			
				
				// For example, 800x480 gives about 1.67, while 480x800 gives 0.6, which is then
				// raised to 1.0.
				_fixWidthToHeight = (double)width/height;
				
				if (_fixWidthToHeight < 1.0)
					_fixWidthToHeight = 1.0;
				
				// Example with 2 chosen on 800x480: min 480 gives a tile width of 240, 2*1.67
				// truncates to 3 tiles per row, and the height is 240*0.75 = 180.
				width = (int) ((double)min / columnCount);
				int columnsPerRow = (int) (columnCount * _fixWidthToHeight);
				
				height = (int) (width * IMAGE_ASPECT_RATIO);
				
				IDataController dc = getDataController();
				// Unlike the click listener, this cast has no type check and needs a presentation
				// controller.
				DocumentPresentationDataController pdc = (DocumentPresentationDataController)dc;
				ImageAdapter adapter = new ImageAdapter(this, dc, width, height, 
						columnsPerRow, pdc.getGraphicalProvider());
				setListAdapter(adapter);
				adapter.setOnClickListener(_listener);
			}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document_presentation);
		
		SharedPreferences sp = OptimumApplication.app().getSharedPreferences();
		int def = COLUMNS_IN_PORTRET;
		int columns = sp.getInt(KEY_IMAGES_PER_ROW, def);
		
		// The grid is built before the spinner so that _fixWidthToHeight is already known when the
		// labels are scaled.
		updateAdapter(columns);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.presentation_title_bar);
		
		// ITEMS is cloned so the labels can be scaled while positions still map to the base
		// counts; at a ratio of 1.67, the entries 1, 2, 4 and 5 show as 1, 3, 6 and 8.
		Integer[] items = ITEMS.clone();
		if (_fixWidthToHeight > 1.0) {
			for(int i=0; i<items.length; i++) 
				items[i] = (int)(items[i]*_fixWidthToHeight);
		}
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		SpinnerAdapter adapterSpinner = new ArrayAdapter(this, R.layout.spinner_item, items);
		Spinner spinner = (Spinner)findViewById(R.id.spinner);
		spinner.setAdapter(adapterSpinner);
		spinner.setOnItemSelectedListener(_listenerSpinner);
		
		// Set spinner's value
		for(int i=0; i<ITEMS.length; i++) {
			// The Integer is unboxed, so values are compared; a stored count not found in ITEMS
			// leaves the spinner at its default position.
			if(ITEMS[i] == columns) {
				spinner.setSelection(i);
				break;
			}
		}
	}
	
	@Override
    protected void onDestroy() {
		// The adapter is null only if no adapter was ever set, so the release step is skipped.
		ImageAdapter adapter = (ImageAdapter)getListAdapter();
		if(adapter != null)
			adapter.onDestroy();
    	
        super.onDestroy();
    }
}
