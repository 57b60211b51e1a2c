/*
 * Shows a product list loaded through the ProgressFragment loader machinery and lets the user open
 * an item, pick a display unit, or, in selection mode, return an item to the calling activity.
 * Loading does not start when the activity is created: onCatalogChoosed stores the chosen nodes
 * and filter bundle in the shared ProductsListData and restarts the loader. When the load
 * completes, that same data object is pushed into the adapter. Because the instance is retained,
 * the data and adapter outlive view recreation and are reattached to each new ListView. Results
 * from the unit dialog and the product view screen come back through onActivityResult.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.ProductsListData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.dialogs.PrinterSettingsDialogFragment;
import ru.pelraro.android.optimum.core.listitems.ProductsListAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.print.PrinterSettings;
import ru.pelraro.android.optimum.core.reports.Reports;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Unit;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;

/**
 * Fragment products list in product list activity
 */
public class ProductsListFragment extends ProgressFragment
        implements CatalogFragment.CatalogChooserListener {

    private ListView _viewList;
    private ProductsListData _data;
    private ProductsListAdapter _adapter;
    private TextView _infoString;
    /**
     * Set from the "key_product_select" argument; when true, a long press returns the item to the
     * calling activity instead of offering units.
     */
    private boolean _productSelect = false;

    /**
     * Bundle key that carries the product id through the unit dialog, so the result handler can
     * look up that product's units again.
     */
    private static final String ITEM_ID = "item_id";

    /**
     * Request code for the unit choice dialog; onActivityResult handles it only when the result is
     * OK.
     */
    private final static int SELECT_UNITS = 1;
    /**
     * Request code for the product view screen; its return triggers a reload whatever the result
     * code.
     */
    private final static int VIEW_ITEM = 100;

    /**
     * Called when a view has been clicked.
     */
    AdapterView.OnItemClickListener _clickListener =
            new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {
                    gotoItem(getItem(position));
                }
            };

    /**
     * In selection mode a long press finishes the activity with the item's object id; otherwise it
     * opens a single-choice dialog of the product's units.
     */
    AdapterView.OnItemLongClickListener _longClickListener =
            new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                                               View view, int position, long id) {

                    ProductTreeItem item = _adapter.getItem(position);

                    if (_productSelect) {
                        Intent i = new Intent();
                        i.putExtra("key_obj_id", item.objectId());
                        getActivity().setResult(Activity.RESULT_OK, i);
                        getActivity().finish();
                        return true;
                    }

                    // Products without a unit list get a short toast and no dialog, and returning
                    // true still consumes the press.
                    ProductUnits pu = _data.getUnitListFor(item.id());
                    if (pu == null) {
                        Toaster.showShortToast(getContext(), R.string.toast_units_not_set);
                        return true;
                    }

                    int lvl = _data.getCurrentUnitLevel();

                    Bundle args = new Bundle();
                    args.putInt("title_resid", R.string.select_unit);
                    ArrayList<Unit> units = new ArrayList<>(); // for Serializable...
                    // The preselected row is the index whose unit level matches the current level.
                    // With units at levels 1, 2 and 3 and a current level of 2, selected_position
                    // becomes 1. If several units match, the last one wins; if none matches, the
                    // key is left unset.
                    for (int i = 0; i < pu.size(); i++) {
                        Unit u = pu.getUnitByIndex(i);
                        if (u.level() == lvl)
                            args.putInt("selected_position", i);
                        units.add(u);
                    }

                    args.putSerializable("string_list", units);
                    args.putInt(ITEM_ID, item.id());

                    DialogsFragment.singleChoiceDialog(ProductsListFragment.this,
                            SELECT_UNITS, args);

                    return true;
                }
            };

    /**
     * Attaches the bundle as arguments, which are later read for "key_product_select" and passed
     * to each loader start.
     */
    public static ProgressFragment getInstance(Bundle bundle) {
        ProgressFragment fragment = new ProductsListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private ProductTreeItem getItem(int position) {
        return _adapter.getItem(position);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // setContentView uses the containers found by super.onCreateView, so it must follow that
        // call.
        setContentView(inflater, R.layout.fragment_list_with_header);
        setHasOptionsMenu(true);

        _viewList = (ListView) v.findViewById(android.R.id.list);
        _infoString = (TextView) v.findViewById(R.id.infoString);
        // The shared empty view stands in for the list while it has no rows, showing the loading
        // or empty text set by the progress methods.
        setEmptyViewFor(_viewList);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps _data and _adapter across configuration changes, which is
        // why they are created only while still null.
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null)
            _productSelect = args.getBoolean(
                    "key_product_select", _productSelect);

        // The inherited initLoader has an empty body; loading actually starts from
        // onCatalogChoosed or on return from the product view.
        initLoader(args);

        if (_data == null) {
            _data = new ProductsListData();
            _adapter = new ProductsListAdapter(getActivity());
        }

        // The adapter and listeners are set on every call because the ListView is new each time
        // the view is recreated, even when the adapter is reused.
        _viewList.setAdapter(_adapter);
        _viewList.setOnItemClickListener(_clickListener);
        _viewList.setOnItemLongClickListener(_longClickListener);
    }

    @Override
    public void onDestroy() {
        if (_adapter != null) {
            // The null check covers destruction before onActivityCreated has created the adapter.
            _adapter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLoadFinished() {

        // ProgressFragment calls this only after an initialized load without error, so _data is
        // complete here.
        _adapter.setData(_data);
        updateInfoString();
    }

    /**
     * When the data has no info string, the header line is hidden entirely rather than shown
     * empty.
     */
    private void updateInfoString() {
        String info = _data.getInfoString(getActivity());
        if (info != null) {
            _infoString.setText(info);
            _infoString.setVisibility(View.VISIBLE);
        } else {
            _infoString.setVisibility(View.GONE);
        }
    }

    @Override
    protected InitableImpl getInitableData() {
        return _data;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_products_list, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Both print actions check the printer settings first; if printing is not allowed, the
        // settings dialog opens and the event is consumed without printing.
        if (id == R.id.action_print_amount
                || id == R.id.action_print_price) {
            PrinterSettings settings =
                    new PrinterSettings(getActivity());

            if (!settings.isPrintingAllowed()) {
                PrinterSettingsDialogFragment.create(this);
                return true;
            }
        }

        if (id == R.id.action_print_amount) {
            Reports.printReport(
                    _data.getReportAmount(), getActivity());

            return true;
        }

        if (id == R.id.action_print_price) {
            Reports.printReport(
                    _data.getReportPrice(), getActivity());

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any return from the product view reloads the list with the arguments merged with the
        // activity's current filter.
        if (requestCode == VIEW_ITEM) {
            startLoader(getFilterBundle());
            return;
        }

        if (resultCode != Activity.RESULT_OK)
            return;

        // Reads back the product id and chosen index from the returned bundle and converts the
        // index to a unit level. The level is stored on the data shared with the adapter, so every
        // row redraws in that unit.
        if (requestCode == SELECT_UNITS) {
            Bundle args = data.getBundleExtra("KEY_BUNDLE");

            int itemId = args.getInt(ITEM_ID, -1);
            int position = args.getInt("selected_position", -1);

            ProductUnits units = _data.getUnitListFor(itemId);
            int level = units.getLevelByIndex(position);

            _data.setCurrentUnitLevel(level);
            _adapter.notifyDataSetChanged();
        }

    }

    private void gotoItem(ProductTreeItem item) {
        // Only items whose dictId is exactly 1 open a view screen; taps on all other items are
        // ignored.
        if (item.dictId() != 1) return;

        Bundle bundle = new Bundle();
        bundle.putInt("key_dictid", item.dictId());
        bundle.putInt("key_id", item.id());

        Intent intent = new Intent("cdc.intent.action.PRODUCT_VIEW");

        // Limiting the implicit action to this app's package keeps it from resolving to another
        // app's activity.
        intent.setPackage(getActivity().getPackageName());
        intent.putExtra("KEY_BUNDLE", bundle);
        intent.putExtra("KEY_SUBTITLE", item.visibleName());
        startActivityForResult(intent, VIEW_ITEM);
    }

    /**
     * Filtering is delegated to the adapter, and the data is not reloaded.
     */
    public void searchQuery(String query) {
        _adapter.filterByQuery(query);
    }

    public void searchById(int id) {
        _adapter.filterById(id);
    }

    @Override
    public void onCatalogChoosed(IProductsList filter,
                                 IProductsList printableFilter,
                                 List<ProductTreeItem> nodes,
                                 Bundle filterBundle) {
        // The bundle and node list are stored before the loader restarts, because the loader
        // initializes this same data object.
        _data.setFilterBundle(filterBundle);
        _data.setProductList(nodes);

        startLoader(getArguments());
    }
}
