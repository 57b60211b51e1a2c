/*
 * Lists the user's targets inside a module card, and a tapped row opens that target's own view
 * screen. createCardContentView sets up the list, its adapter, and a click handler. updateCardView
 * then passes the data object to the adapter, or shows the empty view. The click handler looks up
 * rows by position in the same data object. For that to work, the adapter's rows must stay in the
 * same order as getTargetsList. The card is offered only while the Targets tab is visible, and it
 * has a preference dialog and a details intent for the full list.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;
import ru.pelraro.android.optimum.core.dashboard.adapter.TargetsListWidgetAdapter;
import ru.pelraro.android.optimum.core.dashboard.card.common.ModuleWidget;
import ru.pelraro.android.optimum.core.dashboard.data.TargetsListWidgetData;
import ru.pelraro.android.optimum.core.dashboard.pref.TargetsListWidgetPrefDialog;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;

public class TargetsListWidget extends ModuleWidget {

    /**
     * Shared by updateCardView, which feeds it to the adapter, and by the click handler, which
     * indexes its targets list by position.
     */
    private TargetsListWidgetData _data = new TargetsListWidgetData();

    /**
     * Assigned in createCardContentView. It stays in place across updates, and only its data is
     * replaced.
     */
    private TargetsListWidgetAdapter _adapter;

    public TargetsListWidget(Context context) {
        super(context);
    }

    @Override
    public TargetsListWidgetData getData() {
        return _data;
    }

    @Override
    public String getTitle() {
        return getString(R.string.dashboard_card_targets_title);
    }

    @Override
    public String getDescription() {
        return getString(R.string.dashboard_card_targets_description);
    }

    @Override
    protected View createCardContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_targets_list, null);

        ExpandableHeightListView listView = (ExpandableHeightListView) view.findViewById(R.id.list);
        listView.setExpanded(true);

        _adapter = new TargetsListWidgetAdapter(getContext());
        listView.setAdapter(_adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is used directly as an index into the data's list, not into
                // the adapter. A null item, or an item without a target, opens nothing.
                TargetsListWidgetData.TargetItem item = _data.getTargetsList().get(position);
                if (item == null || item.getTarget() == null) {
                    return;
                }
                // The target id and its detail object id are packed into a nested bundle under
                // KEY_BUNDLE. The row title is passed separately as the subtitle.
                Bundle bundle = new Bundle();
                bundle.putInt("KEY_TARGET_ID", item.getTarget().id());
                bundle.putInt("KEY_DETAIL_OBJECT_ID", item.getTarget().getDetailObjID());

                Intent intent = new Intent("cdc.intent.action.TARGET_VIEW");
                intent.setPackage(getContext().getPackageName());
                intent.putExtra("KEY_BUNDLE", bundle);
                intent.putExtra("KEY_SUBTITLE", item.getTitle());
                getContext().startActivity(intent);
            }
        });

        return view;
    }

    @Override
    protected void updateCardView() {
        // On empty data the adapter is not updated; the empty view is shown in its place.
        if (_data.isEmpty()) {
            showEmptyView(R.string.no_data);
        } else {
            hideEmptyView();
            _adapter.setData(_data);
        }
    }

    @Override
    public boolean isAvailable() {
        // Availability depends only on whether the Targets tab is visible.
        return Services.getTabsManager().isTabVisible(TabType.Targets);
    }

    @Override
    @Nullable
    public DialogFragment getPreferenceDialog() {
        return TargetsListWidgetPrefDialog.newInstance();
    }

    @Override
    protected Intent getDetailsIntent() {
        // This intent names the full targets list screen and is returned for the base module card
        // to use.
        return new Intent("cdc.intent.action.TARGETS_LIST");
    }

    @Override
    public int getColumns() {
        return 2;
    }

    @Override
    public int getId() {
        return 5006;
    }
}
