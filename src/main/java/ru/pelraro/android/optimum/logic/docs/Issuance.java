/*
 * Van document that is editable only while isNew holds. It skips balance checking and trimming,
 * enforces amount limits, needs no payment or pricing, and reports its own type as its type group.
 */
package ru.pelraro.android.optimum.logic.docs;

import ru.pelraro.android.optimum.logic.DocumentType;

public final class Issuance extends VanDocument
{
	private static final long serialVersionUID = 1L;

	@Override
	public ItemsDocument.BalanceChecking useBalanceChecking()
	{
		return ItemsDocument.BalanceChecking.No;
	}

	@Override
	public boolean isReadOnly()
	{
		return !isNew();
	}

	@Override
	public boolean isTrimmingUses()
	{
		return false;
	}

	@Override
	public boolean isAmountLimitationUses()
	{
		return true;
	}

	@Override
	public DocumentType documentTypeGroup()
	{
		return type();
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
