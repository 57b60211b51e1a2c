/*
 * Order kind set up without pricing, discounts or balance checking; it may be empty, and both sum
 * getters always report zero.
 */
package ru.pelraro.android.optimum.logic.docs;

public final class OrderLoading extends Order {

	// ---------------------------------------------------------------------
	// Configuring

	public final ItemsDocument.BalanceChecking useBalanceChecking() {
		return BalanceChecking.No;
	}

	public boolean isPricing() {
		return false;
	}

	public boolean canBeEmpty() {
		return true;
	}

	public boolean useDiscounts() {
		return false;
	}

	public double getSum() {
		return 0f;
	}

	public double getSumRoubles() {
		return getSum();
	}
}
