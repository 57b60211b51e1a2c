/*
 * Template for IInitable: initialize resets the state, calls the subclass's init, and records
 * either success or the thrown exception. As a result, isInitialized is true only after an init
 * that returned normally.
 */
package ru.pelraro.android.optimum.core.loaders;

import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;

public abstract class InitableImpl implements IInitable
{
    private Context _context;
    
    private Exception _exception;
    
    protected Bundle _arguments = null;
    protected boolean _isInitialized = false;
    
    /**
     * Actions before initialization
     */
    protected void beforeInitialization()
    {
        _isInitialized = false;
    }
    
    /**
     * Actions after initialization
     */
    protected void aftedInitialization()
    {
        _isInitialized = true;
    }
    
    
    @Override
    public boolean isInitialized()
    {
        return _isInitialized && getException() == null;
    }

    @Override
    public final synchronized void initialize(@NonNull Context context, Bundle arguments)
    {
        _context = context;
        beforeInitialization();
        _arguments = arguments;
        _exception = null;

        try
        {
            init(arguments);
            // Reached only when init returns normally; a throw skips it and leaves the flag false.
            aftedInitialization();
        }
        catch (Exception e)
        {
            // The exception is kept until the next call to initialize clears it.
            _exception = e;
        }
    }
    
    @Override
    public Bundle getArguments() 
    { 
        return _arguments; 
    }

    public Context getContext()
    {
        return _context;
    }
    
    @Override
    public Exception getException()
    {
        return _exception;
    }

    public abstract void init(Bundle args);
}
