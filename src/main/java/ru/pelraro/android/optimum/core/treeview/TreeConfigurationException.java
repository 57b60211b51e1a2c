/*
 * Unchecked exception carrying only a message, so code that throws it need not declare it.
 */
package ru.pelraro.android.optimum.core.treeview;

public class TreeConfigurationException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	
	public TreeConfigurationException(String detailMessage)
	{
		super(detailMessage);
	}
}
