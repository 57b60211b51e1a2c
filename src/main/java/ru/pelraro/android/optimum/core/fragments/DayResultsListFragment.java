package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.DayResultsListData;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;

/**
 * Day results: report 998 of {@link DayResultsListData} shown as HTML. finish() closes the screen
 * with RESULT_OK, so a caller waiting for it (day opening, Lua startTab) goes on.
 */
public class DayResultsListFragment extends ProgressFragment {

	private final DayResultsListData _data = new DayResultsListData();

	private WebView _webView;

	public static Fragment getInstance(Bundle args) {
		Fragment f = new DayResultsListFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		setContentView(inflater, R.layout.fragment_day_results_list);
		_webView = (WebView) view.findViewById(R.id.webView);
		_webView.setBackgroundColor(0x00000000);

		return view;
	}

	@Override
	protected void onLoadFinished() {
		String file = _data.getReportUrl();
		if (file != null) {
			_webView.loadUrl("file://" + file);
		}
	}

	@Override
	protected InitableImpl getInitableData() {
		return _data;
	}

	public void finish() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
