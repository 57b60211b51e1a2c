/*
 * Promo action van document: acceptance still moves van stock, but balance checking, payment,
 * pricing and trimming are off, amount limitation is on, and its own type serves as the type
 * group.
 */
package ru.pelraro.android.optimum.logic.docs;

import ru.pelraro.android.optimum.logic.DocumentType;

/**
 * Промо-акции.
 * 
 */
public class PromoAction extends VanDocument {

	private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------
	// Configuration

	public BalanceChecking useBalanceChecking() {
		return BalanceChecking.No;
	}

	@Override
	public boolean isRequiresPayment() {
		return false;
	}

	@Override
	public boolean isPricing() {
		return false;
	}

	@Override
	public boolean isTrimmingUses() {
		return false;
	}

	@Override
	public boolean isAmountLimitationUses() {
		return true;
	}

	@Override
	public DocumentType documentTypeGroup() {
		return type();
	}

}
