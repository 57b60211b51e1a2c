/*
 * Factory methods that build the constraints a document needs. Most of them return null when a
 * check does not apply to the document. Constraint.add skips those nulls, so callers can chain the
 * results into one composite. The validation method instead extends the document's own Constraint.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.DocumentType;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PriceManager;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.Restrictions;
import ru.pelraro.android.optimum.logic.Storage;
import ru.pelraro.android.optimum.logic.common.PredicativeIterator;
import ru.pelraro.android.optimum.logic.docs.ComplexDocument;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.scripts.Script;
import ru.pelraro.android.optimum.logic.scripts.ScriptAction;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class Constraints {

	/**
	 * Shared no-op constraint; test() below also checks nothing but returns a fresh instance on
	 * each call.
	 */
	public static final IConstraint EMPTY = new IConstraint() {
		@Override
		public void check(final Document doc) throws BusinessLogicException {
		}
	};

	private Constraints() {
	}

	public static IConstraint test() {
		return new IConstraint() {
			@Override
			public void check(final Document doc) throws BusinessLogicException {
			}
		};
	}

	public static IConstraint restriction(Document doc) {

		return Restrictions.create(doc);
	}

	public static IConstraint amount (Document doc) 
	{
		// Only items documents that use amount limitation get a stock check; trimming below
		// follows the same pattern.
		if(doc instanceof ItemsDocument && ((ItemsDocument)doc).isAmountLimitationUses())
		{
			return new AmountConstraint();
		}
		return null;
	}

	public static IConstraint trimming(Document doc)
	{
		if(doc instanceof ItemsDocument && ((ItemsDocument)doc).isTrimmingUses())
		{
			return new TrimmingConstraint();
		}
		return null;
	}

	public static IConstraint balance(Document doc)
	{
		if (doc.isPricing()) {
			// The cast assumes every pricing document is an ItemsDocument; any checking mode other
			// than No yields a BalanceConstraint.
			ItemsDocument paymentDoc = (ItemsDocument) doc;
			ItemsDocument.BalanceChecking checking = paymentDoc.useBalanceChecking();
			if (checking != ItemsDocument.BalanceChecking.No) {
				return new BalanceConstraint();
			}
		}
		return null;
	}

	public static IConstraint payment (Document doc)
	{
		if(doc instanceof Payment)
		{
			return new PaymentExistsConstraint();
		} 
		return null;
	}

	protected static PredicativeIterator<ProductTreeNode> createDocumentItemIterator(final ComplexDocument<?> doc, final PriceManager priceManager, ProductsTree productsTree) {
		IProductFilter checker = new IProductFilter() {
			// The storage is read once, when the filter is built, and a node passes only if both
			// the storage and the price manager accept it.
			private Storage _storage = ((ItemsDocument)doc).storage();
			@Override
			public boolean match(ProductTreeNode node) {
				return _storage.match(node) && priceManager.match(node);
			}
		};

		return (PredicativeIterator<ProductTreeNode>) Products.itemsIterator(productsTree.getRootElement(), doc, checker, null);
	}

	/**
	 * Values of the agent's MML check setting as read in mml.
	 */
	public interface MmlCheck {
		int NONE			= 0;
		int USER_INTERACT	= 1;
		int DENY_ACCEPT		= 2;
	}

	public static IConstraint mml(ComplexDocument<?> doc, IProductFilter checker, ProductsTree productsTree, PriceManager priceManager) {
		// NONE or a null checker yields no constraint; USER_INTERACT marks missing items as a
		// warning and DENY_ACCEPT does not; group checking is on when the group attribute equals
		// MMLCheckByGroup.Yes, that is 1.
		int mmlCheck = Persons.getAgentAttributeInteger(Attributes.ID.OFID_ORDER_CHECK_MML);
		boolean
			check = Persons.getAgentAttributeInteger(Attributes.ID.ATTR_CHECK_MML_IN_TYPE_GROUP) == MMLCheckByGroup.Yes.value,
			userInteract = mmlCheck == MmlCheck.USER_INTERACT;

		// if we do not need to check in product
		if (mmlCheck == MmlCheck.NONE || checker == null)
			return null;

		// Without document type 207 no constraint is built, even when checking is enabled.
		final DocumentType mmlDoc = DocumentType.get(207);
		if (mmlDoc != null) {
			PredicativeIterator<ProductTreeNode> iter = createDocumentItemIterator(doc, priceManager, productsTree);

			return new ItemObligatoryPresenceConstraint(mmlDoc.getCaption(), userInteract, checker, iter, check);
		}
		return null;
	}

	public static IConstraint powerPeriod(ComplexDocument<?> doc, IProductFilter checker, ProductsTree tree, PriceManager priceManager) {
		boolean checkSales = Persons.getAgentAttributeBoolean(Attributes.ID.OFID_ORDER_CHECK_POWER_PERIOD);
		if (!checkSales || checker == null)
			return null;

		final DocumentType salesDoc = DocumentType.get(200);

		if (salesDoc != null) {
			PredicativeIterator<ProductTreeNode> iter = createDocumentItemIterator(doc, priceManager, tree);
			// Power-period gaps are always raised as warnings and counted per item, never per
			// group.
			return new ItemObligatoryPresenceConstraint(salesDoc.name(), true, checker, iter, false);
		}
		return null;
	}

	public static IConstraint validation(Document doc) {
		// Casts the document's validation constraint to Constraint and appends an
		// obligatory-attribute check to that object.
		Constraint result = (Constraint)doc.getValidationConstraint();

		result.add(new ObligatoryAttributeConstraint(doc.getDocumentAttributesManager().getAttributes()));

		return result;
	}

	public static IConstraint noItems(Document doc, boolean dontAskAgain) {
		if (doc instanceof ComplexDocument<?>) {
			// A document's own items constraint wins over the default NoItemsConstraint;
			// non-complex documents get none.
			IConstraint constraint = ((ComplexDocument<?>)doc).getItemsConstraint();
			if (constraint != null) {
				return constraint;
			}
			return new NoItemsConstraint(dontAskAgain);
		}
		return null;
	}

	public static IConstraint scriptRequired(Script script, int nextAction)
	{
		// Asks whether the action at index nextAction is required; an index outside the list makes
		// List.get throw.
		return new ScriptRequiredConstraint(
						script.actions().get(nextAction).isRequired());
	}


	/**
	 * Agent attribute values for MML group checking, compared through value.
	 */
	public enum MMLCheckByGroup {
		Yes	(1),
		No	(0)
		;

		public final int value;

		MMLCheckByGroup (int value)
		{
			this.value = value;
		}
	}

}
