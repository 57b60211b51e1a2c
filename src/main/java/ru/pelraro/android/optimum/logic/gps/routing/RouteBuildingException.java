/*
 * Signals a failed route build, carrying a string resource id that becomes text only when the
 * message is read.
 */
package ru.pelraro.android.optimum.logic.gps.routing;

import ru.pelraro.android.optimum.logic.common.LogicService;

public class RouteBuildingException extends Exception {
	private static final long serialVersionUID = 1L;

	private int _errorResId ;
	
	public RouteBuildingException(int errorResId) {
		_errorResId = errorResId ;
	}
	
	@Override
	public String getMessage() {
		// The id is resolved through LogicService's context on each call.
		return LogicService.getContext().getString(_errorResId);
	}
	
}
