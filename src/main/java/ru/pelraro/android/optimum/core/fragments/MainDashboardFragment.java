/*
 * Builds the main dashboard. It supplies a DashboardManager backed by a
 * MainDashboardStorageFactory, opens DashboardSettingsViewActivity for preferences, and can
 * replace the dashboard with a special view. With no registered agent it shows a logo page in a
 * WebView and a sync button. With an empty manager it shows an empty-state view with a preferences
 * button. Otherwise it returns null.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import ru.pelraro.android.optimum.core.DashboardSettingsViewActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.DashboardFragment;
import ru.pelraro.android.optimum.core.dashboard.DashboardManager;
import ru.pelraro.android.optimum.core.dashboard.IDashboardManager;
import ru.pelraro.android.optimum.core.dashboard.MainDashboardStorageFactory;
import ru.pelraro.android.optimum.logic.Persons;

public class MainDashboardFragment extends DashboardFragment {

    private static final int MAGIC_NUMBER = 180;

    public static MainDashboardFragment getInstance(Bundle args) {
        MainDashboardFragment fragment = new MainDashboardFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected IDashboardManager createDashboardManager(int columnWidth) {
        MainDashboardStorageFactory factory = new MainDashboardStorageFactory(
                getActivity());

        // Integer division passes a whole number. For example, a column width of 720 gives 4, 500
        // gives 2, and any width under 180 gives 0.
        return new DashboardManager(factory,
                columnWidth / MAGIC_NUMBER);
    }

    @Override
    protected boolean isPreferencesEditingAvailable() {
        return true;
    }

    @Override
    protected void onOpenPreferences(int requestCode) {
        Intent intent = new Intent(getActivity(), DashboardSettingsViewActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected View createIrregularView(LayoutInflater inflater) {
        // The registration check comes first, so the empty-dashboard view can only appear once an
        // agent exists.
        if (Persons.getAgent() == null) {
            View view = inflater.inflate(R.layout.view_no_registration, null);

            WebView webView = (WebView) view.findViewById(R.id.webView);
            webView.clearCache(true);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            // consume move events so the logo page cannot be scrolled
            webView.setOnTouchListener(new View.OnTouchListener() {

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false for every other action lets taps and other events reach the
                    // WebView as usual.
                    return (event.getAction() == MotionEvent.ACTION_MOVE);
                }
            });

            // Software rendering is switched on only when the API level is exactly 15.
            if (Build.VERSION.SDK_INT == 15) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            webView.clearCache(true);
            // The asset base URL lets the relative image path from getHtml resolve against the
            // application's assets.
            webView.loadDataWithBaseURL("file:///android_asset/",
                    getHtml(), "text/html", "utf-8",
                    null);

            Button button = ((Button) view.findViewById(R.id.btn_sync));
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The activity starts the sync list, so its result reaches the activity with
                    // request code OPEN_ACTIVITY, not this fragment.
                    Intent intent = new Intent("cdc.intent.action.SYNC_LIST");
                    intent.setPackage(getActivity().getPackageName());
                    getActivity().startActivityForResult(intent,
                            OPEN_ACTIVITY);
                }
            });

            return view;
        } else if (((DashboardManager) getDashboardManager()).isEmpty()) {
            View dashboardEmptyView = inflater.inflate(R.layout.dashboard_empty,
                    null);
            ((Button) dashboardEmptyView.findViewById(R.id.btn_prefs))
                    .setOnClickListener(_preferencesClickListener);

            return dashboardEmptyView;
        }

        // Null is returned when neither special case applies.
        return null;
    }

    /**
     * Centres the logo in a single-cell table that fills the page. Width 100% with auto height
     * scales the image to the screen width and keeps its aspect ratio. The image path is the
     * default_logo_file string, inserted as it is.
     */
    public String getHtml() {
        String htmlString = "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width\">"
                + "</head><body style=\"margin: 0; padding: 0\">"
                + "<table width=\"100%\" height=\"100%\" align=\"center\" valign=\"center\">"
                + "<tr><td><img src=\""
                + getString(R.string.default_logo_file)
                + "\" style=\"width: 100%; height: auto;\">"
                + "</td></tr>" + "</table></body></html>";

        return htmlString;
    }

    /**
     * Request code used when the sync list activity is started from the no-registration view.
     */
    public static final int OPEN_ACTIVITY = 50101;
}
