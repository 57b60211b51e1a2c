/*
 * Three fixed levels of personal trade restriction, each one acting only when the document's type
 * uses personal trade restrictions. Constants are used directly as constraints.
 */
package ru.pelraro.android.optimum.logic.docs.constraints;

import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.ItemsDocument;
import ru.pelraro.android.optimum.logic.exception.BusinessLogicException;
import ru.pelraro.android.optimum.logic.exception.PersonalTradeRestrictionException;

public enum TradeRestriction implements IConstraint {
	
	/**
	 * Rejects any document whose type uses personal trade restrictions, whatever its content.
	 */
	Yes {
		@Override
		public void check(Document document)
				throws BusinessLogicException {
			if (document.type().isPersonalTradeRestrictionUses()) {
				throw new PersonalTradeRestrictionException(document);
			}
		}
	},
	/**
	 * Never fails.
	 */
	No {
		@Override
		public void check(Document document)
				throws BusinessLogicException {
		}
	},
	/**
	 * Allows only cash payment; a document with no payment type counts as not cash and fails.
	 */
	CashOnly {
		@Override
		public void check(Document document)
				throws BusinessLogicException {
			if (document.type().isPersonalTradeRestrictionUses()) {
				// The cast happens only after the type check, so types that do not use
				// restrictions pass even if they are not items documents.
				final ItemsDocument doc = (ItemsDocument) document;
				if (doc.paymentType() == null || !doc.paymentType().isCash()) {
					throw new PersonalTradeRestrictionException(doc);
				}
			}
		}
	},
	/**
	 * Ends the constant list; the enum declares no shared fields or methods.
	 */
	;
}
