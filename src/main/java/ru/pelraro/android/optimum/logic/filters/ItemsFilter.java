package ru.pelraro.android.optimum.logic.filters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import ru.pelraro.android.optimum.common.IValue;
import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.logic.tree.ChildIterator;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.producttree.TreePath;
import ru.pelraro.android.optimum.logic.sort.AlphabeticalComparator;
import ru.pelraro.android.optimum.ui.treeview.TreeElement;

/**
 * Filters for objects.
 * 
 */
public class ItemsFilter extends Filter
{
    public static class Parameters
    {
        public String filterName;
        public String rootElementName;
        public boolean editable = true;
        
        public ProductsTree catalog;
        public IProductFilter documentTypeFilter;
    }
    
    private ProductTreeNode _root;
    private ProductTreeNode _current;

    /**
     * Children of {@link #_current}, sorted alphabetically.
     * Used by data source for fast access to current tree level.
     */
    private List<ProductTreeNode> _level;

    /** Used to filter tree by document properties like
     *  DocumentInfoContext. */
    private IProductFilter _documentTypeFilter;
    
    
    /**
     * Expanded path of the tree view, kept between screens.
     */
    private List<TreeElement> _expanded;
    
	/**
	 * Marks the end of a saved path, so several filters can share one state buffer.
	 */
	private static final String END_OF_PATH = "$";
    
	public List<ProductTreeNode> getCurrentLevel()
	{
		if (_level == null)
		    initializeLevel();
		
		return _level;
	}
	
    @Override
    public TreePath<ProductTreeNode> getValue()
    {
        return new TreePath<ProductTreeNode>(_root, _current);
    }

    @Override
    public boolean isEmpty()
	{
		// There is always a current node, so this filter is never empty.
		return false;
	}

    @Override
	public boolean setDefault()
	{
	    boolean changed = true;
	    
	    if (isDefault()) {
	        changed = false;
	    } else {
            _current = _root;
	    }
		
		return changed;
	}

	@Override
	public void setValue(Object value)
	{
	    if (value instanceof ProductTreeNode) {
	       _current = (ProductTreeNode) value; 
	    } else if (value instanceof TreePath<?>) {
	       // Any other value type changes nothing, but the level is still rebuilt.
	       _current = ((TreePath<ProductTreeNode>) value).end(); 
	    }
	    
	    initializeLevel();
	}

	@Override
	public boolean isDefault()
	{
	    return _root.equals(_current);
	}

    @Override
    public ArrayList<? extends IValue> getValues()
    {
        // See description to Filter.getValues()
        return null;
    }

    /**
     * Writes the guids from the root down to the current node, each followed by ";", then "$".
     * Example: root 1, child 5 gives "1;5;$".
     */
    @Override
    public void saveState(StringBuilder state)
    {
        StringBuilder temp = new StringBuilder(50);        
        ProductTreeNode node = _current;

        while (true)
        {
            temp.insert(0, ";");
            temp.insert(0, node.guid());
            
            if (!node.hasParent()) break;
            node = node.getParent();
        }
        temp.append(END_OF_PATH);

        state.append(temp);
    }

    /**
     * Sets internal state according to specified string. 
     * Data in begin of the buffer is used to restore value. Any other data 
     * will be left unchanged.
     * 
     * Note: if the delimiter is found, specified buffer will be emptied up to 
     * the first occurance of a specified string delimiter.
     * 
     * @param state a buffer holding data to restore internal state.
     * 
     * @return true if the stored path was found and parsed.
     */
    @Override
    public boolean loadState(StringBuilder state)
    {
        boolean rc = false;
        
        // Reset current state        
        setDefault();
        
        int position = state.indexOf(END_OF_PATH);
        
        if (position != -1)
        {
            String temp = state.substring(0, position);
            state.delete(0, position + 1); // Delete with delimiter included
            
            if (temp.length() == 0) return true; // Means default state
            
            try
            {
                // The path is followed from the root, so a partly matching path leaves the deepest
                // node that was found.
                _current = _root;
                StringTokenizer token = new StringTokenizer(temp);
                int id = Integer.parseInt(token.nextToken(";"));
                
                // If root does not match, then inventory was changed, 
                // restoring is not possible
                if (_root.guid() != id) return true;

                // Looking for child node until all specified nodes are 
                // processed
                while (token.hasMoreTokens())
                { 
                    id = Integer.parseInt(token.nextToken(";"));
                    
                    ProductTreeNode child = (ProductTreeNode) _current.getChild(id);
                    if (child == null) return true; // Product was deleted or removed
                    
                    _current = child;
                }
                
                // Save changes
                rc = true;
            }
            catch (Exception e)
            {
                Logger.error("ItemsFilter", "loadState()", e);
            }
        }
        
        return rc;
    }
    
    
    
    // ---------------------------------------------------------------------
    // Non-common methods
    // ---------------------------------------------------------------------
	
	/**
	 * Empty constructor, used by clone().
	 */
	public ItemsFilter()
	{
		super("");
	}
	
	/**
	 * Constructor
	 * @param parameters Filter parameters.
	 */
	public ItemsFilter(Parameters parameters)
	{
        super(parameters.filterName);
        parameters.catalog.getRootElement().getData().setName(parameters.rootElementName);
        
        _root = parameters.catalog.getRootElement();
        _current = _root;
        _documentTypeFilter = parameters.documentTypeFilter;
	}
	
	/**
	 * @param current The _currentElement to set.
	 */
	public void setNodeCurrent(ProductTreeNode current)
	{
		_current = current;
	}

	public ProductTreeNode getCurrent()
	{
	    return _current;
	}
	
	public void setNodeRoot(ProductTreeNode root)
	{
		_root = root;
	}
	
	/**
	 * Clone implementation. 
	 * Creates a new copy of the object. New TreeNode created with children 
	 * (cloneWithChild() is used)
	 * @return Copy of the object.
	 */
	@Override
	public ItemsFilter clone()
	{	    
		ItemsFilter filter = new ItemsFilter(); 

		// The copy's _current is a separate clone and is not a node inside the cloned root, and
		// _level is a separate copy of the original's list.
		filter._current = _current.cloneWithChild();
		filter._documentTypeFilter = _documentTypeFilter;
		filter._level = _level == null ? null : new ArrayList<ProductTreeNode>(_level);
		filter._root = _root.cloneWithChild();

		return filter;
	}
	
	/**
	 * Rebuilds the children of _current that pass the document type filter and sorts them. The
	 * same list instance is reused, so filters sharing it through readParams see the
	 * change.
	 */
	private void initializeLevel()
	{
        Iterator<ProductTreeNode> i = new ChildIterator<ProductTreeNode>(_current, _documentTypeFilter);

        if (_level == null)
            _level = new ArrayList<ProductTreeNode>();
            
        _level.clear();
        while (i.hasNext())
        {
            ProductTreeNode node = i.next();
            _level.add(node); 
        }
		
        Collections.sort(_level, new AlphabeticalComparator());
	}

    /**
     * Replaces the expanded path with the chain from the other filter's current node up to the
     * root, in order from leaf to root.
     */
    public void collapsUnchosen(ItemsFilter filter)
    {
        assert _expanded != null : "ItemsFilter._expanded should not be null!";
        
        if (_expanded != null) {
            _expanded.clear();
            
            // Path is constructed from end to top
            ProductTreeNode node = filter._current;
            
            while (node != null)
            {
                _expanded.add(new TreeElement(
                        node.guid(), 
                        node.getData().name(), 
                        node));
                
                node = node.getParent();
            }
        }
    }
    
    /**
     * Copy other filter state to this object.
     * @param filter other filter to read.
     */
    public void readParams(ItemsFilter filter)
    {
        // Shares references, including _level, with the other filter; nothing is copied.
        _current = filter._current;
        _root = filter._root;
        _documentTypeFilter = filter._documentTypeFilter;
        _level = filter._level;
    }
    
    public ProductTreeNode getRoot()
    {
        return _root;
    }
    
    /**
     * Get expanded.
     * @return the expanded
     */
    public List<TreeElement> getExpanded()
    {
        return _expanded;
    }
    
    /**
     * Set expanded.
     * @param expanded the expanded to set
     */
    public void setExpanded(List<TreeElement> expanded)
    {
        this._expanded = expanded;
    }
}
