/*
 * Document whose isReadOnly always returns true. It returns null rather than a BalanceChecking
 * value and turns off trimming, amount limits, payment and pricing.
 */
package ru.pelraro.android.optimum.logic.docs;

public class Inventory extends ItemsDocument
{
	private static final long serialVersionUID = 1L;

	@Override
	public boolean isReadOnly()
	{
		return true;
	}

	@Override
	public BalanceChecking useBalanceChecking()
	{
		return null;
	}

	@Override
	public boolean isTrimmingUses()
	{
		return false;
	}

	@Override
	public boolean isAmountLimitationUses()
	{
		return false;
	}
	
	@Override
	public boolean isRequiresPayment()
	{
		return false;
	}

	@Override
	public boolean isPricing()
	{
		return false;
	}
}
