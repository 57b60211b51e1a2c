/*
 * Checks a merchandising document for obligatory merchandising attributes that have no value. The
 * attribute list comes from persistence in a field initializer. Field initializers run before the
 * constructor body, so the constructor can already test that list. If the lookup gave null, no
 * product list is built and check does nothing. Otherwise check walks each product of a filtered
 * list built from the root of the product hierarchy. It collects every editable obligatory
 * attribute that has no value for some product, and reports all of them together in one exception.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ru.pelraro.android.optimum.common.token.ObjId;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.Attribute;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.MerchendisingItemsCollection;
import ru.pelraro.android.optimum.logic.ObjAttributeKey;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Merchandising;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.MerchObligatoryFieldsException;
import ru.pelraro.android.optimum.logic.filters.ProductList;
import ru.pelraro.android.optimum.logic.persistent.DbOperations;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.TreePath;

public class MerchObligatoryFieldsConstraint implements IConstraint {

	/**
	 * Constructor for merchandising product list constraint
	 * @param doc
	 * @param filter
	 */
	public MerchObligatoryFieldsConstraint(Merchandising doc, IProductFilter filter) {
		// _attrs is already set here because its initializer has run; a null result disables the
		// constraint by leaving _list null.
		if (_attrs != null) {
			final ProductTreeNode root = Products.getProductHierarchy().getRootElement();
			// The path starts and ends at the root node, so the list is built from the top of the
			// hierarchy and narrowed only by the filter.
			TreePath fullPath = new TreePath<ProductTreeNode>(root, root); 
			_list = new ProductList(doc, root, fullPath, filter, null);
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
		if (!(document instanceof Merchandising)) {
			return;
		}
		final Merchandising merch = (Merchandising) document;
		if (_list != null) {
			// A set keeps each missing attribute once, however many products lack it; an attribute
			// empty for three products is reported a single time.
			HashSet<Attribute> emptyAttributes = new HashSet<Attribute>();
			MerchendisingItemsCollection collection = merch.getItems();
			List<ProductTreeNode> products = _list.getNodes();
			for (ProductTreeNode node : products) {
				ProductTreeItem item = node.getData();
				final ObjId objectId = item.objectId();
				for (Attribute attr : _attrs) {
					// Attributes that the document does not let the user edit for this item are
					// skipped, so they can never cause a failure.
					if (merch.canEditMerchFieldOnlyMyFields(attr, item)) {
						ObjAttributeKey key = new ObjAttributeKey(attr.id(), objectId);
						AttributeValue value = collection.getValue(key);
						// Only a missing value counts; any stored value for the product and
						// attribute pair passes.
						if (value == null) {
							emptyAttributes.add(attr);
						}
					}
				}
			}
			if (emptyAttributes.size() > 0) {
				throw new MerchObligatoryFieldsException(emptyAttributes);
			}
		}
	}

	/**
	 * Loaded once per constraint instance, at construction, and may be null, which check treats as
	 * nothing to verify.
	 */
	private final ArrayList<Attribute> _attrs = PersistentFacade.getInstance().getCollection(
			Attribute.class, DbOperations.getMerchObligatoryFields());
	private final ProductList _list;
}
