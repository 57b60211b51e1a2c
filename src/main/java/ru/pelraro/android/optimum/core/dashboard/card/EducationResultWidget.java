/*
 * Shows education results as a list in a two-column card, offered only when the education license
 * is active. The data object lives as long as the card and is filled through getData.
 * updateCardView then gives the whole object to the adapter, or shows the no-data message when it
 * is empty. The card returns no details intent.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.EducationResultWidgetAdapter;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;
import ru.pelraro.android.optimum.core.dashboard.card.common.ModuleWidget;
import ru.pelraro.android.optimum.core.dashboard.data.EducationResultWidgetData;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

public class EducationResultWidget extends ModuleWidget {
    private EducationResultWidgetData _data;

    private EducationResultWidgetAdapter _adapter;

    public EducationResultWidget(Context ctx) {
        super(ctx);
        _data = new EducationResultWidgetData();
    }

    @Override
    public EducationResultWidgetData getData() {
        return _data;
    }

    @Override
    public String getTitle() {
        return getString(R.string.card_education_result_title);
    }

    @Override
    public boolean isAvailable() {
        TabsManager tabsManager = Services.getTabsManager();
        // Unlike the courses chart card, no tab visibility check is made here.
        return tabsManager.isEducationLicense();
    }

    @Override
    public String getDescription() {
        return getString(R.string.card_education_result_desc);
    }

    @Override
    protected View createCardContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_education_result, null);
        ExpandableHeightListView list = (ExpandableHeightListView) view.findViewById(R.id.list);
        list.setExpanded(true);
        // The adapter is created here, so updateCardView can run only after the card view has been
        // built.
        _adapter = new EducationResultWidgetAdapter(getContext());
        list.setAdapter(_adapter);
        return view;
    }

    @Override
    protected void updateCardView() {
        if (_data.isEmpty()) {
            showEmptyView(R.string.no_data);
            return;
        }
        hideEmptyView();
        // The adapter receives the whole data object rather than a list taken from it.
        _adapter.setData(_data);
    }

    @Override
    public int getId() {
        return 5016;
    }

    @Override
    public int getColumns() {
        return 2;
    }

    @Override
    protected Intent getDetailsIntent() {
        return null;
    }
}
