/*
 * Fails an items document whose price list id is -1 by raising NoPriceListException. The cast
 * means other document types throw ClassCastException.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.NoPriceListException;

public class PriceListConstraint implements IConstraint {

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.logic.docs.constraints.IConstraint#check(ru.pelraro.android.optimum.logic.docs.Document)
	 */
	@Override
	public void check(Document document) throws BusinessLogicException {
		ItemsDocument doc = (ItemsDocument)document;
		// Only -1 is rejected; every other id passes.
		if (doc.getPriceListId() == -1) {
			throw new NoPriceListException();
		}
	}
}
