/*
 * Exposes a debt type code and a credit condition entity for filtering balances.
 */
package ru.pelraro.android.optimum.logic.filters;

import ru.pelraro.android.optimum.logic.Entity;

public interface IBalanceFilter {

	public int getDebtType();
	
	public Entity getCreditCondition();
}
