/*
 * Unchecked exception for inconsistent mileage input; each Reason holds the string resource id of
 * the message to show.
 */
package ru.pelraro.android.optimum.logic.exception;

import ru.pelraro.android.optimum.logic.R;

/**
 * Invalid days mileage data from user input.
 *
 */
public class MileageValidException extends IllegalArgumentException {
   
    private static final long serialVersionUID = 1L;
    
    public enum Reason {
        END_LESS_BEGIN(R.string.exception_end_less_begin),
        END_LESS_ROUTE(R.string.exception_end_less_route),
        ROUTE_LESS_BEGIN(R.string.exception_route_less_begin);
        
        /**
         * Android string resource id used as the dialog text.
         */
        public final int _dialogId;
        
        Reason(int dialogId) {
            _dialogId = dialogId;
        }
    }
    
    private Reason _reason;
    
    public MileageValidException(Reason reason) {
        super();
        if(reason != null) _reason = reason;
    }
    
    /**
     * Returns the resource id of the Reason given to the constructor.
     */
    public int getMessageResourceID() {
        return _reason._dialogId;
    }
}
