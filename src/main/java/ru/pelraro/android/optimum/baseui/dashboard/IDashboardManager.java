/*
 * Layout and id mapping the dashboard fragment relies on: rows of cards, and conversion between a
 * card and its loader id.
 */
package ru.pelraro.android.optimum.baseui.dashboard;

import ru.pelraro.android.optimum.baseui.dashboard.base.DashboardCard;
import ru.pelraro.android.optimum.baseui.dashboard.base.DashboardRow;

public interface IDashboardManager {
	int getColumnCount();
	int getRowCount();
	DashboardRow getDashboardRow(int i);
	int getLoaderId(DashboardCard card);
	DashboardCard getByLoaderId(int loaderId);

	int getCardsCount();
	boolean isEmpty();
}
