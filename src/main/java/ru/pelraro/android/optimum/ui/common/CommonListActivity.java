/*
 * Base list activity that applies the application's theme, enables a custom title bar and
 * refreshes its list on each resume. createActivityCaption() installs the title layout and caches
 * its views, so it must run before updateActivityCaption().
 */
package ru.pelraro.android.optimum.ui.common;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;

public class CommonListActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate(), and the custom-title request must precede any
		// content being set.
		setTheme(OptimumApplication.app().getCurrentTheme());
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    }

	@Override
	protected void onResume() {
		super.onResume();
		notifyDataChanged();
		notifyListChanged();
	}

	/**
	 * The list adapter must be a BaseAdapter by the time onResume() runs, or this cast fails.
	 */
	public void notifyListChanged() {
		((BaseAdapter) getListAdapter()).notifyDataSetChanged();
	}
	public void notifyDataChanged() {
	}

	public void makeDialog(int id)
	{
		// Removing first drops the cached dialog, so showDialog() rebuilds it through
		// onCreateDialog().
		removeDialog(id);
		showDialog(id);
	}
	
	protected void createActivityCaption (String title, int leftPages, int rightPages){
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.optimum_title_bar);		
		
		_leftPagesMarker = (TextView) findViewById(R.id.leftPagesMarker);
		_rightPagesMarker = (TextView) findViewById(R.id.rightPagesMarker);
		_title = (TextView) findViewById(R.id.optimumTitleBarCaption);
		
		updateActivityCaption(title, leftPages, rightPages);
	}
	
	protected void updateActivityCaption (String title, int leftPages, int rightPages){
		// A null title keeps the current caption. For example, leftPages 2 and rightPages 0 give
		// two circles on the left and an empty right marker.
		if (title != null){
			_title.setText(title);	
		}

		StringBuilder leftMarkers = new StringBuilder(leftPages);
		StringBuilder rightMarkers = new StringBuilder(rightPages);

		// 9679 is the black circle character used as a page marker
		for (int i = 0; i < leftPages; ++i){
			leftMarkers.appendCodePoint(9679);
		}	
		
		for (int i = 0; i < rightPages; ++i){
			rightMarkers.appendCodePoint(9679);
		}	
		
		_leftPagesMarker.setText(leftMarkers.toString());
		_rightPagesMarker.setText(rightMarkers.toString());
	}
		
	
    private TextView _leftPagesMarker;
    private TextView _rightPagesMarker;
    private TextView _title;	
}
