/*
 * Reports how many items are missing for a named action; the suppressionAllowed flag becomes the
 * ignore() result, so the thrower chooses whether acceptance can proceed.
 */
package ru.pelraro.android.optimum.logic.exception;

public class MissingItemsException extends AcceptException {
    private String _action;
    private int _count;
    private boolean _ignore;
    
    public MissingItemsException(final String action, final int count, final boolean suppressionAllowed) {
        _action = action;
        _count  = count;
        _ignore = suppressionAllowed;
    }
    
    public int count() {
        return _count;
    }
    
    public String action() {
        return _action;
    }
    
    @Override
    public boolean ignore() {
        return _ignore;
    }
}
