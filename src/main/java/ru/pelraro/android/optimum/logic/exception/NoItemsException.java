/*
 * The no-argument constructor makes it non-overridable, while the boolean one lets the thrower
 * choose.
 */
package ru.pelraro.android.optimum.logic.exception;

public class NoItemsException extends AcceptException {

    private boolean _ignore;

    public NoItemsException(){
        _ignore = false;
    }
    
    public NoItemsException(boolean ignore){
        _ignore = ignore;
    }
    
    @Override
    public boolean ignore() {
        return _ignore;
    }
}
