/*
 * Iterates over a tree node's children, filtered by a predicate; the double cast only retypes the
 * child list to the node's own type.
 */
package ru.pelraro.android.optimum.logic.tree;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.logic.common.PredicativeIterator;

public class ChildIterator<E extends INode<?>> extends PredicativeIterator<E> {
    @SuppressWarnings("unchecked")
    public ChildIterator(E node, IPredicate<E> visitor) {
        super((java.util.List<E>) (java.util.List<?>) node.getChildren(), visitor);
    }
}
