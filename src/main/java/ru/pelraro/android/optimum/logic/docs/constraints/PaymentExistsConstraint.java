/*
 * Validates a payment against the items document it belongs to. The check fails when the parent's
 * payment calculation returns null. It also fails when this payment's rouble sum is larger than
 * the returned residue. A payment with no master, or with a master that is not an items document,
 * passes.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.InvoiceOverPaidException;
import ru.pelraro.android.optimum.logic.exception.InvoicePaidException;

public class PaymentExistsConstraint implements IConstraint {

	/* (non-Javadoc)
	 * @see ru.pelraro.android.optimum.logic.docs.constraints.IConstraint#check(ru.pelraro.android.optimum.logic.docs.Document)
	 */
	@Override
	public void check(Document document) throws BusinessLogicException {
		Payment payment = (Payment)document;
		Document parent = payment.master(); 
		if (parent != null && parent instanceof ItemsDocument) {
			ItemsDocument doc = (ItemsDocument)parent;
			// The returned value is compared against the payment sum as the amount still open; a
			// null result is treated as already paid in full.
			Double residue = doc.calcPaymentSum(null);
			if (residue == null) {
				throw new InvoicePaidException();
			} else if (residue < payment.getSumRoubles()) {
				throw new InvoiceOverPaidException();
			}
		}
	}
}
