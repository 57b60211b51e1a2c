/*
 * Unchecked, application-wide exception that carries only a message.
 */
package ru.pelraro.android.optimum.common;

/**
 * Общее исключение приложения.
 */
public class ApplicationException extends RuntimeException
{	
	public ApplicationException(String text){
		super(text);
	}	
}
