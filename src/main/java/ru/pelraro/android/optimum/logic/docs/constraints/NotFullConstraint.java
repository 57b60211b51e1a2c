/*
 * Requires that every product in a filtered list built over the whole product hierarchy is present
 * in the document. This applies only to document types whose merchandising filling control
 * attribute is true. The constructor reads that attribute from its own document's type and builds
 * the list only for a complex document with the flag set; otherwise the list stays null and check
 * does nothing. check reads the flag again from the document it is given, then matches that
 * document against the list built at construction.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import java.util.List;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.NotFullException;
import ru.pelraro.android.optimum.logic.filters.ProductList;
import ru.pelraro.android.optimum.logic.productfilter.DocumentPredicate;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.TreePath;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class NotFullConstraint implements IConstraint {

	/**
	 * Constructor for 'not full' product list constraint
	 * @param doc
	 * @param filter
	 */
	public NotFullConstraint(Document doc, IProductFilter filter) {
		final AttributeValue attr = doc.type().attributes().getFirstValue(Attributes.ID.MERCH_FILLING_CONTROL);
		// A missing attribute counts the same as false, so the product list is never built for
		// such types.
		if (doc instanceof ComplexDocument && attr != null && attr.getBoolean()) {
			final ProductTreeNode root = Products.getProductHierarchy().getRootElement();
			TreePath fullPath = new TreePath<ProductTreeNode>(root, root); 
			_list = new ProductList((ComplexDocument)doc, root, fullPath, filter, null);
		} else {
			_list = null;
		}
	}
    /*
     * (non-Javadoc)
     * @see ru.pelraro.android.optimum.logic.docs.constraints.IConstraint#check(ru.pelraro.android.optimum.logic.docs.Document)
     */
	@Override
	public void check(Document document) throws BusinessLogicException {
		if (_list != null) {
			AttributeValue attr = document.type().attributes().getFirstValue(Attributes.ID.MERCH_FILLING_CONTROL);
			if (attr != null && attr.getBoolean() && document instanceof ComplexDocument) {
				// The predicate is asked, node by node, whether the product occurs in the document
				// being checked.
				DocumentPredicate pred = new DocumentPredicate((ComplexDocument)document, DocumentPredicate.Values.InDocument);
				List<ProductTreeNode> products = _list.getNodes();
				for (ProductTreeNode node : products) {
					// The first product not in the document fails the check; the exception does
					// not say which product it was.
					if (!pred.match(node)) {
						throw new NotFullException();
					}
				}
			}
		}
	}

	/**
	 * Null marks the constraint as disabled for this document type.
	 */
	private final ProductList _list;	
}
