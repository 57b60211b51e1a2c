/*
 * A SearchView that reports query text to a callback only after typing pauses. Each change cancels
 * the pending report and posts a new one 600 ms later on the main thread. The handler and the
 * pending runnable are static, so all instances share one pending report, and a change in any of
 * them cancels another's. It also manages an optional progress bar placed before the search
 * widgets.
 */
package ru.pelraro.android.optimum.baseui.view;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;

import ru.pelraro.android.optimum.baseui.R;

public class CustomSearchView extends SearchView {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static @Nullable
    Runnable sRunnable = null;

    private View _progressBar;

    public CustomSearchView(Context context) {
        super(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final Activity activity, final @NonNull Callback callback) {
        SearchManager searchManager = ((SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE));
        if (searchManager != null) {
            setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        }

        setOnQueryTextListener(new OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the default SearchView handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                if (sRunnable != null) {
                    sHandler.removeCallbacks(sRunnable);
                    sRunnable = null;
                }
                sRunnable = new Runnable() {
                    @Override
                    public void run() {
                        callback.onQueryAccepted(query);
                    }
                };
                sHandler.postDelayed(sRunnable, 600);
                return true;
            }
        });
    }

    public void onDestroy() {
        // Cancelling first keeps a posted report from reaching the callback after teardown.
        cancelQuery();
        setOnQueryTextListener(null);
    }

    public void cancelQuery() {
        if (sRunnable != null) {
            sHandler.removeCallbacks(sRunnable);
            sRunnable = null;
        }
    }

    public void showProgressBar() {
        if (isIconified()) {
            // An iconified view shows no progress bar, so the bar is removed outright.
            removeProgressBar();
            return;
        }
        if (_progressBar == null) {
            // Inflated once, then inserted at index 0 so it comes first among the children.
            _progressBar = LayoutInflater.from(getContext()).inflate(R.layout.baseui_view_progress_bar, this, false);
           addView(_progressBar, 0);
        }
        _progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        if (_progressBar != null) {
            // INVISIBLE keeps the bar's space in the layout; removeProgressBar instead detaches it
            // and clears the reference, so the next show inflates a new one.
            _progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void removeProgressBar() {
        if (_progressBar != null) {
            removeView(_progressBar);
            _progressBar = null;
        }
    }

    public interface Callback {
        void onQueryAccepted(String query);
    }
}
