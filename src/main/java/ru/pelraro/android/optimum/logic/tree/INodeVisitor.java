package ru.pelraro.android.optimum.logic.tree;

/**
 * The meaning of the boolean result is left to callers.
 */
public interface INodeVisitor<T extends INode<?>> {
	/**
	 * Visitor method
	 *
	 * @param node node to process
	 */
	boolean accept(T node);
}
