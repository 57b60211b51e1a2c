package ru.pelraro.android.optimum.logic.tree;

import java.util.LinkedList;
import java.util.Queue;

import ru.pelraro.android.optimum.common.IPredicate;

/**
 * Итератор, осуществляющий обход в ширину.
 * Указанный в конструкторе щаблон должен быть
 * потомком класса INode.
 */
public class LevelIterator<T extends INode<?>> extends TreeIterator<T> {
	
	/**
	 * Visits every node level by level, since no filter is given.
	 */
	public LevelIterator(T root) {
		this( root, null );
	}
	
	public LevelIterator(T root, IPredicate<T> visitor) {
		super(new LinkedList<T>(), visitor, root );
	}

	@Override
	protected void push(T element) {
		// FIFO order makes children come out after all nodes of the current level, giving
		// breadth-first order.
		nodes().offer( element );
	}

	@Override
	protected T current() {
		return nodes().remove();
	}
	
	@Override
	protected Queue<T> nodes() {
		return (Queue<T>)super.nodes();
	}

}
