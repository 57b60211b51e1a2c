/*
 * Shows the units of one product. Row 0 is a header holding the product name, and each further row
 * shows a unit's name, signature and rate. The amount received in initState is only carried back
 * when returning to ItemInfoDataController.
 */
package ru.pelraro.android.optimum.ui.data;

import android.app.Activity;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.Product;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.ui.ItemUnitActivity;
import ru.pelraro.android.optimum.ui.listitems.UnitItem;
import ru.pelraro.android.optimum.ui.states.AbstractState;
import ru.pelraro.android.optimum.ui.states.DataContainer;

public class ItemUnitDataController extends AbstractState {
	private Product _p;
	private double _amount;

	@Override
	protected void initState(DataContainer data) {
		int productId = data.get(Integer.class);
		_amount = data.get(Double.class);
		_p = Products.getProduct(productId);
	}

	@Override
	protected Class<? extends Activity> activityClass() {
		return ItemUnitActivity.class;
	}

	/**
	 * With no units there are no rows at all, not even the header. Otherwise the count is units
	 * plus one, so 2 units give 3 rows.
	 */
	public int getItemCount() {
		return _p.units() == null ? 0 : _p.units().size() + 1;
	}

	public UnitItem getItem(int position) {
		UnitItem v = new UnitItem();
		if (position == 0) {
			v.unitName = _p.name();
			v.priceForUnit = getString(R.string.item_name);
			v.unitRatio = "";
		} else {
			// Row positions start one after the header, so position 2 reads the unit at index 1.
			// Double.toString turns a rate of 12 into "x12.0".
			Unit unit = _p.units().getUnitByIndex(position - 1);
			v.unitName = unit.name() + "(" + unit.signature() + ")";
			v.unitRatio = "x" + Double.toString(unit.rate());
			v.priceForUnit = "";
		}
		return v;

	}

	public void gotoItemInfoActivity() {
		DataContainer data = new DataContainer();
		data.put(Integer.class, _p.id());
		data.put(Double.class, _amount);
		gotoState(ItemInfoDataController.class, data);
	}
}
