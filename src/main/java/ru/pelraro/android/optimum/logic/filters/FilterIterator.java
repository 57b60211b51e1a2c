/*
 * Walks a filter tree depth-first in pre-order using an explicit stack. Each call to next pops a
 * filter and pushes its children in reverse, so the first child comes out next.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

class FilterIterator implements Iterator<IFilter>
{
    private Stack<IFilter> _nodes = new Stack<IFilter>();
    private IFilter _current;
    
    public FilterIterator(IFilter root)
    {
        _nodes.push(root);
    }

    @Override
    public boolean hasNext()
    {
        return !_nodes.isEmpty();
    }

    @Override
    public IFilter next()
    {
        _current = _nodes.pop();
        
        List<IFilter> childs = _current.getFilters();
        
        if (childs != null)
        {
            // Pushing from last to first keeps siblings in their list order.
            ListIterator<IFilter> i = childs.listIterator(childs.size());
            while (i.hasPrevious()) _nodes.push(i.previous());
        }

        return _current;
    }

    @Override
    public void remove()
    {
    }
}
