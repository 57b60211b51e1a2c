/*
 * Items document for a money-back order. It does not touch stock, pricing, payment or balance
 * checks, and its storage is a lazily created MoneybackAmounts bound to this document. Whether a
 * master document id is set decides two things: amounts are limited only with a master, and the
 * own firm can be changed only without one.
 */
package ru.pelraro.android.optimum.logic.docs;

import ru.pelraro.android.optimum.logic.MoneybackAmounts;

public final class MoneybackOrder extends ItemsDocument {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isTrimmingUses() {
		return false;
	}

	@Override
	public final Invoice master() {
		Invoice invoice = null;
		try {
			// A master that is not an Invoice gives a failed cast, which is swallowed, so this
			// returns null just as it does when there is no master at all.
			invoice = (Invoice) super.master();
		} catch (ClassCastException e) {
		}

		return invoice;
	}

	@Override
	public MoneybackAmounts storage() {
		// Storage is created on first access and bound to this document, so the cast below always
		// sees a MoneybackAmounts unless another storage type was set.
		if (null == super.storage()) {
			setStorage(new MoneybackAmounts(this));
		}

		return (MoneybackAmounts) super.storage();
	}

	@Override
	public BalanceChecking useBalanceChecking() {
		return BalanceChecking.No;
	}

	@Override
	public final boolean isEffectOnStorage() {
		return false;
	}

	@Override
	public boolean isRequiresPayment() {
		return false;
	}

	@Override
	public boolean isAmountLimitationUses() {
		return haveMasterInvoice();
	}

	@Override
	public final boolean isPricing() {
		return false;
	}

	@Override
	public boolean canChangeOwnFirm() {
		return !haveMasterInvoice();
	}

	private boolean haveMasterInvoice() {
		// Only the stored master id is checked; the master document itself is not loaded.
		return !getMasterDocumentId().isEmpty();
	}
}
