/*
 * Shows one day's stored GPS coordinates as a generated HTML page in a WebView. showMap loads the
 * points between the start and end of _selected from the GPS database. It has VisualizerCreator
 * write them to a fixed file in the cache directory, then loads that file and sets the menu date
 * title. The date menu item opens a calendar dialog, and its result, received in onActivityResult,
 * replaces _selected and redraws. _selected starts as the current moment, so the first map shows
 * today.
 */
package ru.pelraro.android.optimum.core.prefs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.CoreService;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.prefs.VisualizerCreator;
import ru.pelraro.android.optimum.gps.core.Coordinate;

public class CoordinateViewFragment extends Fragment
{
	// region Fields
	private final static int DIALOG_DATE_PICKER = 100;
	private VisualizerCreator _visualizer;
	private WebView _webView;
	private ArrayList<Coordinate> _coords;
	private MenuItem _dateItem;
	private Date _selected = new Date();
	// endregion

	public static Fragment getInstance()
	{
		return new CoordinateViewFragment();
	}


	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	)
	{
		View root = inflater.inflate(
				R.layout.fragment_coordinate_view,
				container,
				false
		);

		// A retained instance keeps _selected across activity recreation, so the chosen day
		// survives rotation while the views are rebuilt here.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		_webView = (WebView) root.findViewById(
				R.id.webView
		);
		_webView.setWebChromeClient(new WebChromeClient());
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		return root;
	} // END: onCreateView


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// The visualizer needs the activity and must exist before showMap. The menu may not be
		// created yet at this point, which is why showMap null-checks _dateItem.
		_visualizer = new VisualizerCreator(getActivity());
		showMap();
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onCreateOptionsMenu(
			Menu menu,
			MenuInflater inflater
	)
	{
		inflater.inflate(
				R.menu.menu_map_view,
				menu
		);
		_dateItem = menu.findItem(
				R.id.date_picker
		);
		// The menu is created showing the selected day; showMap updates it when the day changes.
		_dateItem.setTitle(DateUtils.dbDateOnly(
				_selected
		));
		super.onCreateOptionsMenu(
				menu,
				inflater
		);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		int id = item.getItemId();

		if (id == R.id.date_picker)
		{
			// These keys configure the calendar dialog. date_value seeds it with the current day,
			// and the chosen value comes back under the same key inside the KEY_BUNDLE extra.
			Bundle bundle = new Bundle();
			bundle.putInt(
					"title_resid",
					R.string.date
			);
			bundle.putLong(
					"date_value",
					_selected.getTime()
			);
			bundle.putBoolean(
					"is_quick_mode",
					true
			);
			DialogsFragment.calendarDialog(
					this,
					DIALOG_DATE_PICKER,
					bundle
			);
		}
		else
		{
			result = super.onOptionsItemSelected(
					item
			);
		}
		return result;
	} // END: onOptionsItemSelected()


	@Override
	public void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data
	)
	{
		if (requestCode == DIALOG_DATE_PICKER && resultCode == Activity.RESULT_OK)
		{
			Bundle bundle = data.getBundleExtra(
					"KEY_BUNDLE"
			);
			long date = bundle.getLong(
					"date_value",
					0
			);
			// A missing or zero date falls back to now; for example, getLong's default of 0 shows
			// today's track.
			_selected = date > 0 ? new Date(date) : new Date();
			showMap();
		}
		super.onActivityResult(
				requestCode,
				resultCode,
				data
		);
	}


	private void showMap()
	{
		Date start = DateUtils.dateOnly(_selected);
		Date end = DateUtils.dateEnd(_selected);
		_coords = CoreService.getGPSDatabase().getCoordsInRange(
				start,
				end
		);
		// One fixed file name, so every call overwrites the previous page. It is deleted first so
		// createNewFile starts empty, and an IOException is ignored, with the write still
		// attempted at the same path.
		File temp = new File(
				getContext().getCacheDir(),
				"visualizer.html"
		);

		if (temp.exists())
		{
			temp.delete();
		}
		try
		{
			temp.createNewFile();
		}
		catch (IOException e)
		{
		}
		_visualizer.writeToHtmlFile(
				_coords,
				temp.getAbsolutePath()
		);
		_webView.loadUrl("file://" + temp.getAbsolutePath());
		if (_dateItem != null)
		{
			_dateItem.setTitle(DateUtils.dbDateOnly(
					_selected
			));
		}
	}
}
