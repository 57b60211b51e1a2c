/*
 * Picks the allocation strategy for a numeric allocation type and gives it the round algorithm set
 * beforehand; build reads the fields as they stand, so call the setters first, since an unset
 * rounder is passed on as null.
 */
package ru.pelraro.android.optimum.logic.recommended.allocation;

import ru.pelraro.android.optimum.logic.recommended.round.IRoundAlgorithm;

public class AllocationAlgorithmBuilder {
	
	private IRoundAlgorithm _rounder;
	private boolean _checkWareAmount;
	
	public void setCheckWareAmount(boolean check) {
		_checkWareAmount = check;
	}
	
	public void setRoundAlgorithm(IRoundAlgorithm alg) {
		_rounder = alg;
	}
	
	public AllocationAlgorithm build(int alloctionType) {
		switch (alloctionType) {
		// stock based allocation types
		case 9:
		case 10:
			// Types 9 and 10 share this branch; only the ware-amount flag decides which class is
			// built.
			if (_checkWareAmount)
				return new MinimalPriceAndStockAmountAllocation(_rounder);
			else
				return new LastItemReceiveRestAllocation(_rounder);
			
		case 13:
			return new SNSAllocationAlgorithm(_rounder);
			
		default:
			return new AllocationAlgorithm(_rounder);
		}
	}

}
