/*
 * Fails a sale action document whose rule is null by raising NoSaleActionNameException.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.SaleAction;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.NoSaleActionNameException;

public class NoSaleActionConstraint implements IConstraint {

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.logic.docs.constraints.IConstraint#check(ru.pelraro.android.optimum.logic.docs.Document)
	 */
	@Override
	public void check(Document document) throws BusinessLogicException {
		// The cast means only SaleAction documents are supported; any other type throws
		// ClassCastException.
		SaleAction saleAction = (SaleAction)document;
		if (saleAction.rule() == null) {
			throw new NoSaleActionNameException();
		}
	}
}
