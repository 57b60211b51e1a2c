/*
 * Dashboard card that only swaps in the borderless card layout, passing context and title straight
 * to BaseDashboardCard.
 */
package ru.pelraro.android.optimum.baseui.dashboard.base;

import android.content.Context;

import ru.pelraro.android.optimum.baseui.R;

public abstract class BaseNoBorderDashboardCard extends BaseDashboardCard {

    public BaseNoBorderDashboardCard(Context context, String title) {
        super(context, title);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.baseui_dashboard_no_border_card_layout;
    }
}
