package ru.pelraro.android.optimum.logic.posm;

import android.util.SparseArray;

import ru.pelraro.android.optimum.logic.Warehouse;

/**
 * A price or amount for an item not in the arrays counts as absent. price gives 0 for it.
 */
public class PosmEquipmentStore extends Warehouse
{
	private SparseArray<Double> _prices;
	
	public PosmEquipmentStore(int id, SparseArray<Double> amounts, SparseArray<Double> prices)
	{
		// -1 and the fixed name fill the Warehouse fields.
		super(id, -1, "PosmEquipmentStore");
		
		_amounts = amounts;
		_prices = prices;
	}

	public final double price(int iid)
	{
		if (_prices.get(iid) == null)
		{
			return 0;
		}
		return _prices.get(iid);
	}
}
