package ru.pelraro.android.optimum.core.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import ru.pelraro.android.optimum.core.DayResultViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.DayResultsListData;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;

/**
 * Day results: report 998 of {@link DayResultsListData} shown as HTML; a row tapped on the page
 * (AndroidFunction.onReportRowClick) opens that day result. finish() closes the screen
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

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		setContentView(inflater, R.layout.fragment_day_results_list);
		_webView = (WebView) view.findViewById(R.id.webView);
		_webView.setBackgroundColor(0x00000000);
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.addJavascriptInterface(this, "AndroidFunction");

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startLoader(getArguments());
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

	/** Called from the report page's script: opens the day result of the row. */
	@JavascriptInterface
	public void onReportRowClick(int row) {
		Intent intent = new Intent(getActivity(), DayResultViewActivity.class);
		intent.putExtra("KEY_BUNDLE", _data.getReport().getDetailsBundle(row));
		startActivity(intent);
	}

	public void finish() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
