/*
 * Loads DayResultsListData on every resume, then points the WebView at the report file and
 * refreshes the menu. The page's script calls back into onReportRowClick through the JavaScript
 * bridge. canCreateNewDocument gates both the menu item and the automatic opening of a new day
 * result. _newOffered limits that automatic opening to once per fragment instance, so returning
 * from the new document and reloading does not open another. The mode comes from the arguments and
 * is View when it is absent.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.annotation.SuppressLint;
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
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import ru.pelraro.android.optimum.core.DayResultListActivity;
import ru.pelraro.android.optimum.core.DayResultViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.DayResultsListData;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;

/**
 * Day results: report 998 of {@link DayResultsListData} shown as HTML; a row tapped on the page
 * (AndroidFunction.onReportRowClick) opens that day result. While there is no day result of today
 * (DayResultsListData.canCreateNewDocument) and the day may be edited, the menu makes a new one;
 * opened to open or close the day (DayResultListActivity.KEY_MODE), the screen opens that new day
 * result at once. finish() closes the screen with RESULT_OK, so a caller waiting for it (day
 * opening, Lua startTab) goes on.
 */
public class DayResultsListFragment extends ProgressFragment {

	private final DayResultsListData _data = new DayResultsListData();

	private WebView _webView;

	/**
	 * Set once the new day result has been opened automatically and never reset, so later loads
	 * only show the menu item.
	 */
	private boolean _newOffered;

	public static Fragment getInstance(Bundle args) {
		Fragment f = new DayResultsListFragment();
		f.setArguments(args);
		return f;
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		setContentView(inflater, R.layout.fragment_day_results_list);
		_webView = (WebView) view.findViewById(R.id.webView);
		// Fully transparent, so the layout's own background shows behind the report page.
		_webView.setBackgroundColor(0x00000000);
		_webView.getSettings().setJavaScriptEnabled(true);
		// The page script reaches this fragment's @JavascriptInterface methods as
		// window.AndroidFunction.
		_webView.addJavascriptInterface(this, "AndroidFunction");
		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading here rather than once means the report is rebuilt each time an opened day result
		// returns to this screen.
		startLoader(getArguments());
	}

	@Override
	protected void onLoadFinished() {
		String file = _data.getReportUrl();
		if (file != null) {
			// getReportUrl gives a file path; with no report the WebView keeps whatever it showed
			// before.
			_webView.loadUrl("file://" + file);
		}
		// Makes onPrepareOptionsMenu run again so the menu item follows the freshly loaded data.
		requireActivity().invalidateOptionsMenu();
		if (getMode() != DayResultListActivity.Mode.View && !_newOffered && canCreateNewDocument()) {
			_newOffered = true;
			openNewDayResult();
		}
	}

	private DayResultListActivity.Mode getMode() {
		Bundle args = getArguments();
		Object mode = args != null ? args.getSerializable(DayResultListActivity.KEY_MODE) : null;
		return mode != null ? (DayResultListActivity.Mode) mode : DayResultListActivity.Mode.View;
	}

	private boolean canCreateNewDocument() {
		// isInitialized is checked first so nothing is asked of data that has not loaded yet;
		// before the first load this is false.
		return _data.isInitialized() && !_data.isReadOnly() && _data.canCreateNewDocument();
	}

	/** A day result without ids: DayResultViewData makes a new one (type 104) of today. */
	private void openNewDayResult() {
		Intent intent = new Intent(getActivity(), DayResultViewActivity.class);
		intent.putExtra("KEY_BUNDLE", new Bundle());
		startActivity(intent);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_day_results_list, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.action_new_day_result).setVisible(canCreateNewDocument());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_new_day_result) {
			openNewDayResult();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	/** Called from the report page's script: opens the day result of the row. */
	@JavascriptInterface
	public void onReportRowClick(int row) {
		Intent intent = new Intent(getActivity(), DayResultViewActivity.class);
		intent.putExtra("KEY_BUNDLE", _data.getReport().getDetailsBundle(row));
		startActivity(intent);
	}

	public void finish() {
		Activity activity = getActivity();
		// A detached fragment has no activity, and then nothing happens.
		if (activity != null) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
