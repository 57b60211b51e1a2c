/*
 * Shows the product list with prices, using the shared items screen for list, filter and tab
 * navigation. It adds a menu entry that prints a price report.
 */
package ru.pelraro.android.optimum.ui;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.ui.data.ItemPricesDataController;
import ru.pelraro.android.optimum.ui.data.ItemsDataController;
import ru.pelraro.android.optimum.ui.listitems.ProductListAdapter;

public class ItemPricesActivity extends ItemsActivity {

	private static final int MENU_PRINT = 300;
	
	@Override
	public ListAdapter createListAdapter() {
		ItemsDataController dc = (ItemsDataController)getDataController();

		return new ProductListAdapter(this, dc, R.layout.product_list_item);
	}

	@Override
	protected String getActivityCaption() {
		return getString(R.string.items_activity_prices_header);
	}

	/**
	 * These counts, one tab marker on the left and none on the right, go to the caption when it is
	 * created and on every resume.
	 */
	@Override
	protected int getRightTabsCount() {
		return 0;
	}

	@Override
	protected int getLeftTabsCount() {
		return 1;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_PRINT, 0, R.string.MENU_ITEM_PRINT_REPORT);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		if (item.getItemId() == MENU_PRINT){
			// The cast requires this screen's controller to be a price controller. Returning true
			// consumes the item, so base menu handling is skipped.
			ItemPricesDataController dc = (ItemPricesDataController)getDataController();
			dc.printPriceReport();
			return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}
}
