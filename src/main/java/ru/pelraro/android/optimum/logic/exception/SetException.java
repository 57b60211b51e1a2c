/*
 * Bundles several business-logic exceptions into one throwable; getExceptions returns the list
 * passed in, so its order and any later changes to it stay visible.
 */
package ru.pelraro.android.optimum.logic.exception;

import java.util.List;

public class SetException extends BusinessLogicException {
    
	private static final long serialVersionUID = 5684422829350865073L;
	
	private final List<BusinessLogicException> _exceptions;
    
    public SetException(List<BusinessLogicException> exceptions) {
        _exceptions = exceptions;
    }
    
    public List<BusinessLogicException> getExceptions() {
        return _exceptions;
    }
}
