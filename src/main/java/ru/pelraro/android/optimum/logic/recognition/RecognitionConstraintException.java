/*
 * Business-logic exception carrying the list of failed recognition checks. The list is stored as
 * passed rather than copied, so it is the caller's own list instance.
 */
package ru.pelraro.android.optimum.logic.recognition;

import java.util.ArrayList;

import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;

public class RecognitionConstraintException extends BusinessLogicException
{
	public enum Error 
	{
		NO_SHOWCASE,
		NO_PHOTOS,
		NO_DOCS,
	}
	
	private ArrayList<Error> _errors;
	
	public RecognitionConstraintException(ArrayList<Error> errors)
	{
		_errors = errors;
	}
	
	public ArrayList<Error> getErrors()
	{
		return _errors;
	}
}
