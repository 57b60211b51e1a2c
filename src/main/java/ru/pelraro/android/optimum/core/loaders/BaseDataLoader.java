/*
 * Runs an IInitable's initialize off the main thread through an AsyncTaskLoader, reloading on
 * every start and cancelling on stop. The loader's result is only a load counter.
 */
package ru.pelraro.android.optimum.core.loaders;

import android.content.Context;
import android.os.Bundle;
import androidx.loader.content.AsyncTaskLoader;

public class BaseDataLoader extends AsyncTaskLoader<Object>
{
    protected IInitable _data;
    protected Integer _counter = 0;
    protected Bundle _args;

    public BaseDataLoader(Context context, IInitable initable, Bundle args)
    {
        super(context);
        _data = initable;
        _args = args;
    }

    @Override
    public Object loadInBackground()
    {
        if (_data != null)
        {
            // The counter rises on each load, so every delivered result differs; the first load
            // gives 1. With no data, the unchanged count is returned.
            _counter++;
            _data.initialize(getContext(), _args);
        }
        return _counter;
    }

    @Override
    protected void onStartLoading()
    {
        // No result is cached, so every start triggers a new load.
        forceLoad();
    }


    @Override
    protected void onStopLoading() 
    {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}
