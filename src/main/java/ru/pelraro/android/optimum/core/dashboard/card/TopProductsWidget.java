/*
 * Lists the top products for the selected period, and tapping a row opens that product's view
 * screen in this app. It follows the same flow as the top-clients card, with the widget as the
 * list's click listener and updateCardView passing the data object to the adapter. Here, though,
 * the id and subtitle both come from the adapter item itself, not from the row id. The bundle
 * carries no read-only flag. The card also has a preference dialog and requires the Products tab
 * and a trade license.
 */
package ru.pelraro.android.optimum.core.dashboard.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.adapter.ExpandableHeightListView;
import ru.pelraro.android.optimum.core.dashboard.adapter.TopProductsWidgetAdapter;
import ru.pelraro.android.optimum.core.dashboard.card.common.PeriodWidget;
import ru.pelraro.android.optimum.core.dashboard.data.TopProductsWidgetData;
import ru.pelraro.android.optimum.core.dashboard.pref.TopProductWidgetPrefDialog;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.tabs.TabType;
import ru.pelraro.android.optimum.core.tabs.TabsManager;

public class TopProductsWidget extends PeriodWidget implements AdapterView.OnItemClickListener {

    /**
     * Created once. updateCardView checks it for emptiness and hands it to the adapter.
     */
    private TopProductsWidgetData _data = new TopProductsWidgetData();

    /**
     * Assigned in createCardContentView. onItemClick looks up the tapped product in it.
     */
    private TopProductsWidgetAdapter _adapter;

    public TopProductsWidget(Context context) {
        super(context);
    }

    @Override
    public TopProductsWidgetData getData() {
        return _data;
    }

    @Override
    public String getTitle() {
        return getString(R.string.top_products_title);
    }

    @Override
    public String getDescription() {
        return getString(R.string.top_products_description);
    }

    @Override
    protected View createCardContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_top_products, null);

        ExpandableHeightListView listView = (ExpandableHeightListView) view.findViewById(R.id.list);
        listView.setExpanded(true);

        _adapter = new TopProductsWidgetAdapter(getContext());
        listView.setAdapter(_adapter);

        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The product is taken from the adapter at the tapped position, so its id and title come
        // from the same row.
        TopProductsWidgetData.ProductItem item = _adapter.getItem(position);
        Bundle bundle = new Bundle();
        // Dictionary id 1 together with the product id selects the product record to open.
        bundle.putInt("key_dictid", 1);
        bundle.putInt("key_id", item.getId());

        Context context = getContext();
        Intent intent = new Intent("cdc.intent.action.PRODUCT_VIEW");
        // Setting the package makes the implicit action resolve only to activities of this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("KEY_BUNDLE", bundle);
        intent.putExtra("KEY_SUBTITLE", item.getTitle());
        context.startActivity(intent);
    }

    @Override
    protected void updateCardView() {
        if (_data.isEmpty()) {
            showEmptyView(R.string.no_data);
        } else {
            hideEmptyView();
            // The whole data object is passed to the adapter, which builds the rows from it.
            _adapter.setData(_data);
        }
    }

    @Override
    public boolean isAvailable() {
        TabsManager manager = Services.getTabsManager();
        // The Products tab must be visible and a trade license present, in that order of
        // evaluation.
        return manager.isTabVisible(TabType.Products) && manager.isTradeLicensePresent();
    }

    @Override
    public DialogFragment getPreferenceDialog() {
        // Returns a new preference dialog on each call.
        return TopProductWidgetPrefDialog.newInstance();
    }

    @Override
    public int getColumns() {
        return 2;
    }

    @Override
    protected Intent getDetailsIntent() {
        return null;
    }

    @Override
    public int getId() {
        // Fixed card identifier, distinct from those of the other cards in this package.
        return 5013;
    }
}
