/*
 * For merchandising documents, asks the document's obligatory condition manager which attributes
 * each product in a filtered product list still lacks. It builds one text report of every failing
 * product with its empty attributes and throws it in a single exception. The constructor and check
 * both return early for other documents. When the constructor returns early, _manager and _list
 * stay null, so check must only receive a merchandising document if the constructor was also given
 * one.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.ObligatoryConditionManager;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.ObligatoryConditionException;
import ru.pelraro.android.optimum.logic.filters.ProductList;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.TreePath;

public class ObligatoryConditionsConstraint implements IConstraint {
	
    public ObligatoryConditionsConstraint(Document document, IProductFilter filter) {
    	if (!(document instanceof Merchandising)) {
    		return;
    	}
    	_manager = ((Merchandising) document).getObligatoryConditionManager();
		final ProductTreeNode root = Products.getProductHierarchy().getRootElement();
		final TreePath fullPath = new TreePath<ProductTreeNode>(root, root); 
		// The list is built from the root of the product hierarchy and narrowed by the filter.
		_list = new ProductList((ComplexDocument) document, root, fullPath, filter, null);
	}	
	
    /*
     * (non-Javadoc)
     * @see ru.pelraro.android.optimum.logic.docs.constraints.IConstraint#check(ru.pelraro.android.optimum.logic.docs.Document)
     */
	@Override
	public void check(Document document) throws BusinessLogicException {
		if (!(document instanceof Merchandising)) {
			return;
		}

	    List<ProductTreeItem> products = _list.getProducts();
	    
	    // For a product lacking two attributes the text becomes the product name, a colon and
	    // newline, one indented line per attribute name, and then a blank line before the next
	    // product.
	    StringBuilder merchandisingRestrictions = new StringBuilder();
	    // Tracks whether any product failed, so that an empty report never causes an exception.
	    boolean hasErrors = false;
	    ArrayList<Attribute> emptyAttrs;
	    for (ProductTreeItem product : products) {
	    	// The manager returns the attributes still empty for this product; an empty list means
	    	// the product satisfies its conditions.
	    	emptyAttrs = _manager.check(product);
	    	if (emptyAttrs.size() > 0) {
	    		hasErrors = true;
	    		merchandisingRestrictions.append(product.visibleName());
	    		merchandisingRestrictions.append(":\n");
	    		for (Attribute attr : emptyAttrs) {
		    		merchandisingRestrictions.append(" \u2022 ");
	    			merchandisingRestrictions.append(attr.name());
	    			merchandisingRestrictions.append("\n");
	    		}
	    		// The extra newline separates one product's block from the next in the final
	    		// message.
	    		merchandisingRestrictions.append("\n");
	    	}
	    }
	    
	    if (hasErrors) {
	    	throw new ObligatoryConditionException(merchandisingRestrictions.toString());
	    }
	}
	/**
	 * Set only when the constructor was given a merchandising document; otherwise it stays null.
	 */
	private ObligatoryConditionManager _manager;
	private ProductList _list;
}
