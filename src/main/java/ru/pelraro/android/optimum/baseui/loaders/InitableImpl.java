/*
 * Template base for IInitable. initialize records the context and arguments, clears the previous
 * error, runs the subclass's init and marks success only when init returns normally. An exception
 * from init is wrapped and stored instead of thrown, so isInitialized turns false and getException
 * reports it. The method is synchronized, so overlapping runs on one instance execute one after
 * another.
 */
package ru.pelraro.android.optimum.baseui.loaders;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.baseui.log.Logger;

public abstract class InitableImpl implements IInitable {
	protected transient Bundle _arguments = null;
    protected boolean _isInitialized = false;
    private transient Exception _exception;

    private transient Context _context;
    private boolean _isLogInitTime = true;
    
    protected void beforeInitialization() {
    	_isInitialized = false;
    }

    protected  void aftedInitialization() {
    	_isInitialized = true;
    }
    
    @Override
    public boolean isInitialized() {
        // A failed run leaves this false even if an earlier run succeeded, because
        // beforeInitialization resets the flag first.
        return _isInitialized && getException() == null;
    }
    
    public abstract void init(Bundle args);
    
    @Override
    public final synchronized void initialize(Context context, Bundle args) {
    	_context = context;
    	beforeInitialization();
    	_arguments = args;

        _exception = null;
        long startTime = System.currentTimeMillis();
    	try{
    	    init(args);
            aftedInitialization();
    	} catch(Exception e){
    	    _exception = new RuntimeException("Init failed in " + getClass().getName(), e);
    	}

        // Failed runs are timed too; the value is in seconds, so 1250 ms prints 1.250.
        if(_isLogInitTime)
            Logger.info("Loading", "%s loaded in %.3f seconds", this.toString(), (System.currentTimeMillis() - startTime) / 1000d);
    }

    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    @Override
	public Bundle getArguments() {
		return _arguments;
	}

    public Context getContext() {
        return _context;
    }

    @Override
    public Exception getException() {
        return _exception;
    }

    public void setLogInitTime(boolean isLog) {
        _isLogInitTime = isLog;
    }
}
