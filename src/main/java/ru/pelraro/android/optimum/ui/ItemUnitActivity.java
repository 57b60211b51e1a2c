/*
 * Lists the units of a product from its data controller, and left navigation returns to the
 * previous screen through that controller. Data change notifications are ignored.
 */
package ru.pelraro.android.optimum.ui;

import android.os.Bundle;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.common.OptimumActivity;
import ru.pelraro.android.optimum.ui.data.ItemUnitDataController;
import ru.pelraro.android.optimum.ui.listitems.UnitListAdapter;

public class ItemUnitActivity extends OptimumActivity {
	private ItemUnitDataController dc = null;

	@Override
	public void notifyDataChanged() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_list_activity);
		createActivityCaption(
				getString(R.string.item_unit_activity_header), 0, 2);

		// Kept in a field because left navigation calls back into it.
		dc = (ItemUnitDataController)getDataController();

		setListAdapter(new UnitListAdapter(this, dc));
	}

	@Override
	protected boolean onNavigationLeft() {
		dc.goBack();

		return true;
	}

}
