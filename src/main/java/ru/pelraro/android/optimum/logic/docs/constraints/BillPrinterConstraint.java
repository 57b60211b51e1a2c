/*
 * Forbids a document once its fiscal bill printed attribute holds true, by throwing a bare
 * BusinessLogicException; a missing or false attribute passes.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class BillPrinterConstraint implements IConstraint {

	@Override
	public void check(Document doc) throws BusinessLogicException {
		AttributeValue checkPrintValue = doc.getAttributes().getFirstValue(Attributes.ID.FISCAL_BILL_PRINTED);
		if(checkPrintValue != null && checkPrintValue.getBoolean())
			throw new BusinessLogicException();
	}
}
