/*
 * Source of the cards to lay out; their list order sets rows and loader ids.
 */
package ru.pelraro.android.optimum.baseui.dashboard;

import java.util.List;

import ru.pelraro.android.optimum.baseui.dashboard.base.DashboardCard;

public interface IDashboardStorage {
	String getType();
	List<DashboardCard> getCards();
}
