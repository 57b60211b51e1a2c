/*
 * Rejects a document whose rouble sum is not positive. For documents of type 56 whose master is an
 * Invoice, it also rejects a sum larger than the payment amount the invoice computes. That amount
 * depends on a client context built from the current agent's route on the invoice's creation date,
 * so the check reads person and route state at call time.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.InvoiceOverPaidException;
import ru.pelraro.android.optimum.logic.exception.ZeroCostException;

public class PaymentSumConstraint implements IConstraint {
	@Override
	public void check(Document document) throws BusinessLogicException {
		// check sum for everything
		double sum = document.getSumRoubles();
		// Zero and negative sums both fail, so 0.0 raises ZeroCostException before any
		// type-specific check runs.
		if (sum <= 0)
			throw new ZeroCostException();

		// check payment sum
		if (document.getType() == 56) {
			Document invoice = document.master();
			// When master() returns anything other than an Invoice, including null, the
			// overpayment check is skipped and the document passes.
			if (invoice instanceof Invoice) {
				Invoice invoiceDoc = (Invoice) invoice;
				int agent = Persons.getAgentId();
				Route r = Routes.getRouteAtDate(invoiceDoc.creationDate(),
						agent);
				ClientContext ctx = ClientContext.getContext(invoiceDoc
						.getClient(), r);
				// Equal sums pass; only a strict excess, such as 1000.01 against 1000, is
				// rejected.
				if (sum > invoiceDoc.calcPaymentSum(ctx))
					throw new InvoiceOverPaidException();
			}
		}
	}
}
