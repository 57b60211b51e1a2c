/*
 * A warehouse for POSM stock that copies per-item amounts into the base Warehouse and keeps a
 * price table keyed by item id.
 */
package ru.pelraro.android.optimum.logic.posm;

import android.util.SparseArray;

import ru.pelraro.android.optimum.logic.Warehouse;

public class PosmEquipmentStore extends Warehouse
{
	private SparseArray<Double> _prices;
	
	public PosmEquipmentStore(int id, SparseArray<Double> amounts, SparseArray<Double> prices)
	{
		// The fixed name fills the Warehouse name.
		super(id, "PosmEquipmentStore");
		
		for (int i = 0; i < amounts.size(); i++)
			setAmount(amounts.keyAt(i), amounts.valueAt(i));
		_prices = prices;
	}

	/**
	 * Items without a price entry give 0 instead of null.
	 */
	public final double price(int iid)
	{
		if (_prices.get(iid) == null)
		{
			return 0;
		}
		return _prices.get(iid);
	}
}
