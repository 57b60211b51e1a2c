/*
 * An unchecked exception that getNode throws for an unknown id; the id goes through String.valueOf
 * before it enters the message.
 */
package ru.pelraro.android.optimum.core.treeview;

/**
 * Thrown when a tree operation names an element that is not in the tree.
 */
public class NodeNotInTreeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public NodeNotInTreeException(String id)
	{
		super("The tree does not contain the node " + id);
	}
}
