/*
 * Base view model that runs a subclass's load on the AsyncTask thread pool and reports progress
 * and failures through LiveData. loadAsync cancels any running main load, stores its arguments and
 * wraps load in a LoadingAsyncTask. The task's main-thread callbacks set isLoading to true before
 * the load and to false after it, and publish any caught exception. async and asyncWithReload run
 * other work on the same pool, and asyncWithReload reruns the main load with the stored arguments
 * once that work ends.
 */
package ru.pelraro.android.optimum.baseui.viewmodel;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * View model class with async data loading
 *
 */

public abstract class LoadingViewModel extends AndroidViewModel {

    /**
     * Written only from the task callbacks on the main thread, so setValue is allowed here.
     */
    private MutableLiveData<Boolean> _isLoading = new MutableLiveData<>();
    private MutableLiveData<Exception> _exception = new MutableLiveData<>();

    /**
     * The only task the model tracks, and therefore the only one onCleared and later loadAsync
     * calls can cancel.
     */
    private LoadingAsyncTask _mainLoadingTask;
    private Bundle _args;

    public LoadingViewModel(Application application, Bundle args) {
        super(application);

        // Loading is started by LoadingViewModelFactory once the subclass's constructor has run,
        // so load sees the subclass's own fields.
    }

    public LiveData<Boolean> isLoading() {
        return _isLoading;
    }

    public LiveData<Exception> getException() {
        return _exception;
    }

    /**
     * @param args arguments for loading
     */
    public void loadAsync(Bundle args) {
        if (_mainLoadingTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so the old load cannot clear isLoading or
            // publish an exception after the new load has started.
            _mainLoadingTask.cancel(true);
            _mainLoadingTask = null;
        }
        // Kept so that reload and asyncWithReload can repeat the same arguments.
        _args = args;
        _mainLoadingTask = new LoadingAsyncTask(new LoadingAsyncTask.Callback() {
            @Override
            public void beforeLoad() {
                _isLoading.setValue(true);
            }

            @Override
            public Exception loadBackground() {
                try {
                    load(_args);
                    return null;
                } catch (Exception e) {
                    // The exception is returned rather than thrown so that it reaches the main
                    // thread through onPostExecute.
                    return e;
                }
            }

            @Override
            public void afterLoad(Exception exception) {
                _isLoading.setValue(false);
                if (exception != null)
                    _exception.setValue(exception);
            }
        });

        // THREAD_POOL_EXECUTOR lets the main load and async work run in parallel rather than one
        // after another on the serial default executor.
        _mainLoadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * reload data
     */
    protected void reload() {
        loadAsync(_args);
    }

    /**
     * Run the specified method asynchronously
     */
    protected void async(Runnable runnable) {
        executeRunnable(runnable, false);
    }

    /**
     * Run the specified method asynchronously with view model reloading
     */
    protected void asyncWithReload(Runnable runnable) {
        executeRunnable(runnable, true);
    }

    @Override
    protected void onCleared() {
        if (_mainLoadingTask != null) {
            _mainLoadingTask.cancel(true);
            _mainLoadingTask = null;
        }
    }

    private void executeRunnable(final Runnable runnable, final boolean isReloading) {
        LoadingAsyncTask task = new LoadingAsyncTask(new LoadingAsyncTask.Callback() {
            @Override
            public void beforeLoad() {

            }

            @Override
            public Exception loadBackground() {
                try {
                    runnable.run();
                    return null;
                } catch (Exception e) {
                    // Exceptions from the runnable are not published to getException.
                    return e;
                }
            }

            @Override
            public void afterLoad(Exception exception) {
                // With isReloading set, the main load reruns whether or not the runnable threw.
                if (isReloading)
                     reload();
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on a worker thread. An Exception thrown here becomes the value of getException.
     */
    protected abstract void load(Bundle args);



    // Internal -----------------------------------------------------------

    private static class LoadingAsyncTask extends AsyncTask<Object, Object, Exception> {

        private Callback _callback;

        LoadingAsyncTask(Callback callback) {
            _callback = callback;
        }

        @Override
        protected void onPreExecute() {
            _callback.beforeLoad();
        }

        @Override
        protected Exception doInBackground(Object... objects) {
            return _callback.loadBackground();
        }

        @Override
        protected void onPostExecute(Exception exception) {
            _callback.afterLoad(exception);
        }

        /**
         * The callbacks run in a fixed order: beforeLoad on the main thread, then loadBackground
         * on a worker, then afterLoad on the main thread with loadBackground's result.
         */
        protected interface Callback {
            void beforeLoad();
            Exception loadBackground();
            void afterLoad(Exception e);
        }
    }
}
