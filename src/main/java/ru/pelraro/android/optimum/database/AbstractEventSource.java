/*
 * Keeps a list of listeners and passes each fired event to every one of them through the
 * subclass's notifyListener, in registration order. A listener registered as one-time is also kept
 * in a second list. After the next fireEvent it is dropped from both lists.
 */
package ru.pelraro.android.optimum.database;

import java.util.ArrayList;
import java.util.Iterator;

abstract class AbstractEventSource<TEventListener, TEventType>
{
	/**
	 * Holds every registered listener, one-time ones included; a listener added twice is notified
	 * twice.
	 */
	private ArrayList<TEventListener> _listeners = new ArrayList<TEventListener>(10);
	/**
	 * Holds only listeners that are also in _listeners; they are purged after the next event.
	 */
	private ArrayList<TEventListener> _oneTimeListeners = new ArrayList<TEventListener>();

    public void addListener(TEventListener listener)
    {
    	addListener(listener, false);
    }
    
    public void addListener(TEventListener listener, boolean oneTimeListener)
    {
    	_listeners.add(listener);
    	if (oneTimeListener) {
    		_oneTimeListeners.add(listener);
    	}
    }
    
    /**
     * ArrayList.remove(Object) drops only the first equal entry from each list; the result tells
     * whether _listeners held it.
     */
    public boolean removeListener(TEventListener listener)
    {
    	_oneTimeListeners.remove(listener);
    	return _listeners.remove(listener);
    }
    
    public void removeListeners()
    {
    	_listeners.clear();
    	_oneTimeListeners.clear();
    }

    /**
     * One-time listeners are purged after the notify loop, so _listeners is not changed while it
     * is being iterated.
     */
    public void fireEvent(TEventType eventObject)
    {
    	for (final TEventListener listener : _listeners) 
    	{
    		notifyListener(listener, eventObject);
    	}
    	final Iterator<TEventListener> i = _oneTimeListeners.iterator();
    	while (i.hasNext()) 
    	{
    		final TEventListener listener = i.next();
    		_listeners.remove(listener);
    		i.remove();
    	}
    }
    
    protected abstract void notifyListener(TEventListener listener, TEventType eventObject); 
}
