/*
 * Rejects an items document whose item asks for more of a product than its storage holds, naming
 * the first such product.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.DocumentItem;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.exception.AmountException;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;

public class AmountConstraint implements IConstraint {

	@Override
	public void check(final Document doc) throws BusinessLogicException {
		ItemsDocument itemsDocument = (ItemsDocument)doc;

		for (DocumentItem item: itemsDocument.getItems()) {
			Product product = item.product();

			// Equal amounts pass; each item is compared on its own, so separate items for one
			// product are not summed.
			if (itemsDocument.storage().amount(product.id()) < item.getAmount())
				throw new AmountException(AmountException.AmountExceed.STORAGE_NOT_ENOUGH, product.getShortName());
		}
	}
}
