/*
 * Supplies the ordered list of cards a dashboard shows.
 */
package ru.pelraro.android.optimum.core.dashboard;

import java.util.List;

import ru.pelraro.android.optimum.core.dashboard.base.DashboardCard;

public interface IDashboardStorage {
    List<DashboardCard> getCards();
}
