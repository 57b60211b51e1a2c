package ru.pelraro.android.optimum.core.dashboard;

import ru.pelraro.android.optimum.core.dashboard.base.DashboardCard;
import ru.pelraro.android.optimum.core.dashboard.base.DashboardRow;

/**
 * Gives the fragment the row layout and the mapping between cards and loader ids.
 */
public interface IDashboardManager {
    int getCardsCount();

    int getColumnCount();

    int getRowCount();

    DashboardRow getDashboardRow(int index);

    /**
     * Get card loader id
     *
     * @param card Card
     * @return Loader id
     */
    int getLoaderId(DashboardCard card);

    /**
     * Get card by loader id
     *
     * @param id Loader id
     * @return Card
     */
    DashboardCard getByLoaderId(int id);

    /**
     * True when the manager holds no cards.
     */
    boolean isEmpty();
}
