/*
 * Wraps another product list and replaces its products with their parts: the child nodes of each
 * product that pass the parts predicate and, if one is given, the parameter filter. Nodes are
 * passed through from the wrapped list unchanged. The parts are collected once in the constructor
 * and are not rebuilt afterwards.
 */
package ru.pelraro.android.optimum.logic.filters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.pelraro.android.optimum.common.IPredicate;
import ru.pelraro.android.optimum.logic.common.PredicativeIterator;
import ru.pelraro.android.optimum.logic.tree.INode;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;

public class PartsList implements IProductsList
{
    private final IProductsList _products;
    private List<ProductTreeItem> _parts;
    
    public PartsList(IProductsList products, IProductFilter productParamsFilter)
    {
        _products = products;
        _parts = getParts(
                _products.getProducts(), 
                productParamsFilter);
    }

    @Override
    public List<ProductTreeNode> getNodes()
    {
        return _products.getNodes();
    }

    @Override
    public List<ProductTreeItem> getProducts()
    {
        return _parts;
    }
    
    private List<ProductTreeItem> getParts(
            List<ProductTreeItem> productTrees, IProductFilter productParamsFilter)
    {
        IPredicate<INode<ProductTreeItem>> pf = ProductFilters.productPartsFilter();
        // The list is sized to the product count as a starting capacity; a product may add zero
        // parts or many.
        ArrayList<ProductTreeItem> parts = new ArrayList<ProductTreeItem>(
                productTrees.size());
        
        Iterator<INode<ProductTreeItem>> i;
        ProductTreeNode ptn;
        
        for (ProductTreeItem pti : productTrees)
        {
            i = getChildsIterator(pti, pf);
            
            // A null iterator means the product has no children, so it adds nothing.
            if (i != null)
            {
                while (i.hasNext())
                {
                    ptn = (ProductTreeNode) i.next();
                    
                    // A null parameter filter accepts every child that passed the parts predicate.
                    if ((productParamsFilter == null) || productParamsFilter.match(ptn))
                    {
                        parts.add(ptn.getData());
                    }
                }
            }
        }
        return parts;
    }
    
    /**
     * Returns null for a childless node rather than an empty iterator. Otherwise it wraps the
     * children iterator so only nodes matching pf come out, or returns all children when pf is
     * null.
     */
    private Iterator<INode<ProductTreeItem>> getChildsIterator(
            ProductTreeItem pti, IPredicate<INode<ProductTreeItem>> pf)
    {
        Iterator<INode<ProductTreeItem>> iterator = null;
        
        if (pti.node().getNumberOfChildren() > 0) 
        {
            iterator = pti.node().getChildren().iterator();
            if (pf != null)
            {
                return new PredicativeIterator<INode<ProductTreeItem>>(iterator, pf);
            }
        }
        
        return iterator;
    }
}
