/*
 * Runs the given Runnables in order on the AsyncTask background thread. Afterwards, on the main
 * thread, it notifies every listener in the shared weak-reference set whose referent has not been
 * collected.
 */
package ru.pelraro.android.optimum.ui.states.initialization;

import android.os.AsyncTask;

import java.util.Iterator;
import java.util.Set;

public class InitializeAsyncTask extends AsyncTask<Runnable, Void, Void> {

    /**
     * This set is shared with the caller, which can still change it. onPostExecute tolerates null
     * here.
     */
    private Set<WeakListener> _listeners;

    public InitializeAsyncTask(Set<WeakListener> listeners) {
        _listeners = listeners;
    }

    @Override
    protected final void onPostExecute(Void result) {

        if (_listeners != null)
        {
            Iterator<WeakListener> iterator = _listeners.iterator();
            while (iterator.hasNext()) {
                WeakListener listenerReference = iterator.next();
                IAsyncInitializationListener listener = listenerReference.get();
                if (listener != null) {
                    listener.onInitializationComplete();
                }
            }
        }
    }

    @Override
    protected Void doInBackground(Runnable... params) {
        // When params is null, nothing runs. An exception from one runnable stops the ones after
        // it.
        if (params != null)
        {
            for (Runnable runnable : params) {
                runnable.run();
            }
        }

        return null;
    }

    public void removeListener(WeakListener listener) {
        _listeners.remove(listener);
    }
}
