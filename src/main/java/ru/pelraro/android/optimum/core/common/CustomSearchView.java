/*
 * A SearchView that shows content-provider suggestions as the user types. init() must be called
 * first: it sets the searchable info, the result adapter and a query listener. Each non-empty text
 * change cancels the pending Timer and schedules a SearchTimerTask 600 ms later. That task queries
 * the provider on the timer thread, then on the UI thread puts the cursor into the suggestions
 * adapter and hides the progress bar. The progress bar is inflated only when needed, inserted as
 * the first child, and removed while the view is collapsed.
 */
package ru.pelraro.android.optimum.core.common;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.appcompat.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import ru.pelraro.android.optimum.core.CoreService;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.search.SearchSuggesterProvider;

public class CustomSearchView extends SearchView {

    private SearchResultsAdapter _searchResultAdapter;
    /**
     * Each scheduled search gets a fresh Timer, because a cancelled Timer cannot accept new tasks.
     */
    private Timer _searchTimer;

    private View _progressBar;

    public CustomSearchView(Context context) {
        super(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final Activity activity) {
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));

        _searchResultAdapter = new SearchResultsAdapter(activity, R.layout.item_search_result,
                SearchSuggesterProvider.COLUMNS);
        setSuggestionsAdapter(_searchResultAdapter);

        this.setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // changeCursor closes the old cursor. Submitting clears the suggestion list and
                // the spinner.
                CustomSearchView.this._searchResultAdapter.changeCursor(null);
                hideProgressBar();
                // Returning false lets SearchView go on with its default submit action.
                return false;
            }

            private void loadData(String query) {
                if (_searchTimer != null) {
                    // Cancelling drops a query that has not started yet, but it does not stop a
                    // provider query that is already running.
                    _searchTimer.cancel();
                }

                CustomSearchView.this.showProgressBar();

                // Debounce: the query runs only after typing pauses
                _searchTimer = new Timer();
                _searchTimer.schedule(new SearchTimerTask(activity, CustomSearchView.this, query), 600);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (!TextUtils.isEmpty(newText)) {
                    loadData(newText);
                } else {
                    // Empty text clears the suggestions. swapCursor, unlike changeCursor, does not
                    // close the cursor it replaces.
                    CustomSearchView.this.getSuggestionsAdapter().swapCursor(null);
                }
                // Returning true tells SearchView that the text change was handled here.
                return true;
            }
        });

        setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public void showProgressBar() {
        // While the view is collapsed, the spinner is taken out of the layout instead of being
        // shown.
        if (this.isIconified()) {
            removeProgressBar();
            return;
        }

        if (_progressBar == null) {
            _progressBar = LayoutInflater.from(getContext()).
                    inflate(R.layout.view_progress_bar, this, false);
            // Index 0 puts the spinner before the search field inside the view.
            addView(_progressBar, 0);
        }

        _progressBar.setVisibility(VISIBLE);
    }

    public void hideProgressBar() {
        if (_progressBar != null) {
            // INVISIBLE keeps the spinner's space in the layout, so the field does not shift.
            _progressBar.setVisibility(INVISIBLE);
        }
    }

    public void removeProgressBar() {
        if (_progressBar != null) {
            this.removeView(_progressBar);
            _progressBar = null;
        }
    }

    /**
     * The class is static and holds weak references, so a scheduled search does not keep the
     * activity or view alive. If either one has been collected, run() does nothing.
     */
    private static class SearchTimerTask extends TimerTask {

        private String _query;
        private WeakReference<Activity> _activity;
        private WeakReference<CustomSearchView> _view;

        public SearchTimerTask(Activity activity, CustomSearchView view, String query) {
            _activity = new WeakReference<Activity>(activity);
            _view = new WeakReference<CustomSearchView>(view);
            _query = query;
        }

        @Override
        public void run() {
            final Activity activity = _activity.get();
            final CustomSearchView view = _view.get();

            if (activity != null && view != null) {
                // The query text is appended to the URI unencoded, after the authority returned by
                // CoreService.getSearchProvider(). This call runs on the Timer's background
                // thread.
                final Cursor cursor = activity.getContentResolver().query(Uri.parse("content://"
                        + CoreService.getSearchProvider() + "/search_suggest_query/" + _query),
                        new String[]{"_id", "word"}, null, null, null);

                // Adapter and view changes must happen on the UI thread, so the cursor is handed
                // over through runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.getSuggestionsAdapter().changeCursor(cursor);
                        view.hideProgressBar();
                    }
                });
            }
        }
    }

    private static class SearchResultsAdapter extends SimpleCursorAdapter {

        public SearchResultsAdapter(Context context, int layout, String[] from) {
            // No target view ids are passed, because bindView below fills both text views itself.
            super(context, layout, null, from, null, -1000);
        }

        /**
         * Reads the cursor columns at positions 1 and 2 into text1 and text2.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(R.id.text1)).setText(cursor.getString(1));
            ((TextView) view.findViewById(R.id.text2)).setText(cursor.getString(2));
        }

    }
}
