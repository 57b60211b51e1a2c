/*
 * Wraps a base rounding algorithm: the base result is rounded up to a whole number of packages of
 * a product unit, picked by a fixed level or by id. Limited amounts go to the base unchanged.
 */
package ru.pelraro.android.optimum.logic.round;

import ru.pelraro.android.optimum.logic.DocumentUnitsCache;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

class UnitsRoundAlgorithm implements IRoundAlgorithm
{
	private final IRoundAlgorithm _base;
	private final DocumentUnitsCache _units;
	private final int _unitId;
	private final int _unitLevel;
	private final boolean _isUsingLevel;
	
	UnitsRoundAlgorithm(IRoundAlgorithm base, DocumentUnitsCache units,
			boolean isUsingLevel, int unitId)
	{
		_base = base;
		_units = units;
		// The level lookup always uses 3; the constructor takes no level argument.
		_unitLevel = 3;
		_unitId = unitId;
		_isUsingLevel = isUsingLevel;
	}
	
	public boolean isUsingLevel()
	{
		return _isUsingLevel;
	}
	
	public double roundAmount(ProductTreeItem ptItem, Unit unit, double amount)
	{
		double res = _base.roundAmount(ptItem, unit, amount);
		
		ProductUnits units = _units.getUnits(ptItem);
		if (units != null)
		{
			Unit unit1 = _isUsingLevel
				? units.getUnitByLevel(_unitLevel)
				: units.getUnitById(_unitId);
		
			// With id lookup, a unit whose level is below the level of the passed unit is dropped,
			// and the base result is kept.
			if (!_isUsingLevel && unit1 != null && unit1.level() < unit.level())
			{
				unit1 = null;
			}
			
			if (unit1 != null)
			{
				Double amount1 = res;
				Double amountPakets = amount1 / unit1.rate();
				Double wholePakets = (double)amountPakets.longValue();
				
				// Only a fractional package rounds up: rate 6 and res 7 give about 1.17, truncated
				// to 1, so res becomes 12; res 12 gives exactly 2 and stays 12.
				if (amountPakets.compareTo(wholePakets) > 0)
				{
					// Add partial pak.
					res = (wholePakets + 1) * unit1.rate();
				}
			}
		}
		
		return res;
	}
	
	public double roundLimitedAmount(ProductTreeItem ptItem, Unit unit, double amount)
	{
		return _base.roundLimitedAmount(ptItem, unit, amount);
	}
}
