/*
 * Shows the product list with stock amounts, using the shared items screen for filtering, tab
 * navigation and print feedback. The caption is picked by which amounts the data controller shows,
 * with a fixed word in it replaced by the configured title of the amounts tab. An extra menu entry
 * prints a report of remaining stock through the data controller.
 */
package ru.pelraro.android.optimum.ui;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;
import ru.pelraro.android.optimum.logic.tabs.TabType;
import ru.pelraro.android.optimum.logic.tabs.TabsManager;
import ru.pelraro.android.optimum.ui.data.ItemAmountsDataController;
import ru.pelraro.android.optimum.ui.data.ItemsDataController;
import ru.pelraro.android.optimum.ui.listitems.ProductListAdapter;

public class ItemAmountsActivity extends ItemsActivity {

	private static final int MENU_PRINT = 300;
	
	@Override
	public ListAdapter createListAdapter() {
		
		ItemsDataController dc = (ItemsDataController)getDataController();

		return new ProductListAdapter(this, dc, R.layout.product_list_item);
	}

	@Override
	protected String getActivityCaption() {
		ItemsDataController dc = (ItemsDataController)getDataController();

		TabsManager tm = OptimumApplication.app().getTabsManager();
		
		// When both kinds of amount are shown, the combined header is used, and when only ware
		// amounts are shown, the ware header is used. Every other case, including neither flag
		// set, gets the van header. For example, showWareAmount true and showVanAmount false gives
		// the ware header.
		if (dc.showWareAmount() && dc.showVanAmount())
			return getString(R.string.items_activity_amounts_header).replace("\u0422\u043e\u0432\u0430\u0440\u044b", tm.getTabTitle(TabType.ItemAmounts));
		else if (dc.showWareAmount())
			return getString(R.string.items_activity_ware_amounts_header).replace("\u0422\u043e\u0432\u0430\u0440\u044b", tm.getTabTitle(TabType.ItemAmounts));
		else
			return getString(R.string.items_activity_van_amounts_header).replace("\u0422\u043e\u0432\u0430\u0440\u044b", tm.getTabTitle(TabType.ItemAmounts));
	}

	@Override
	protected int getRightTabsCount() {
		return 1;
	}

	@Override
	protected int getLeftTabsCount() {
		return 0;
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
			ItemAmountsDataController dc = (ItemAmountsDataController)getDataController();
			dc.printRestReport();
			return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}
}
