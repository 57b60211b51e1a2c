/*
 * Drives a filtered, searchable product list screen. initState reads the agent's display flags,
 * loads the product hierarchy and the filter's saved state, then init builds the product list and
 * a guid index that getItem and the navigation methods look up. When the state is re-entered after
 * the filter changed, the filter state is written back to options and the list is rebuilt.
 * Subclasses supply the filter, its option name, price list, store, tree path and product
 * predicate, and the list is sorted with the default comparator when one exists.
 */
package ru.pelraro.android.optimum.ui.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.logic.IGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.Options;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.PriceList;
import ru.pelraro.android.optimum.logic.ProductGraphicalAttributesProvider;
import ru.pelraro.android.optimum.logic.ProductUnits;
import ru.pelraro.android.optimum.logic.Products;
import ru.pelraro.android.optimum.logic.Van;
import ru.pelraro.android.optimum.logic.Warehouse;
import ru.pelraro.android.optimum.logic.filters.AbstractItemsListFilter;
import ru.pelraro.android.optimum.logic.filters.CompositeFilter;
import ru.pelraro.android.optimum.logic.filters.IFilter;
import ru.pelraro.android.optimum.logic.filters.IProductsList;
import ru.pelraro.android.optimum.logic.filters.ItemsFilter;
import ru.pelraro.android.optimum.logic.filters.ProductList;
import ru.pelraro.android.optimum.logic.productfilter.AssortmentPredicate;
import ru.pelraro.android.optimum.logic.productfilter.IProductFilter;
import ru.pelraro.android.optimum.logic.productfilter.ProductFilters;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeItem;
import ru.pelraro.android.optimum.logic.producttree.ProductTreeNode;
import ru.pelraro.android.optimum.logic.producttree.ProductsTree;
import ru.pelraro.android.optimum.logic.producttree.TreePath;
import ru.pelraro.android.optimum.persistent.PersistentFacade;
import ru.pelraro.android.optimum.ui.listitems.Item;
import ru.pelraro.android.optimum.ui.listitems.ProductItem;
import ru.pelraro.android.optimum.ui.search.ISearchableItem;
import ru.pelraro.android.optimum.ui.search.SearchableInfo;
import ru.pelraro.android.optimum.ui.states.DataContainer;
import ru.pelraro.android.optimum.logic.common.Attributes;

public abstract class ItemsDataController extends SearchableDataController implements
        ProductGraphicalAttributesProvider.PredicateProvider, CatalogDataController.ICatalogBuilder {
    protected static final int AMOUNT_FILTER_MORE_ZERO_ID = 1;

    protected PriceList _currentPriceList;
    /**
     * Built on first request in getSearchModes; the order (name, full name, external id) matches
     * the three variants each entry gets in getSearchableItems.
     */
    private String[] SEARCH_MODES = null;
    private IGraphicalAttributesProvider<ProductTreeItem> _gap;

    /**
     * Stays null until init builds it, which is why getSearchableItems checks for null.
     */
    private IProductsList _lists = null;

    protected AbstractItemsListFilter _filter;

    private boolean _showWareAmount;
    private boolean _showVanAmount;
    protected IProductFilter _mmlChecker;
    private IProductFilter _powerPeriodChecker;

    protected ProductsTree _productTree;
    /**
     * Keyed by the tree node guid, the same id each SearchableInfo carries, so getItem and
     * gotoItemInfoActivity can turn a row id back into a product.
     */
    protected HashMap<Integer, ProductTreeItem> _productsByGUID;
    protected Warehouse _store;
    protected Van _van;
    protected AssortmentPredicate _assortment = new AssortmentPredicate();
    /**
     * Defaults to 1, is re-read from the "Last UnitLevel" option on every rebuild and is saved
     * there by SelectUnitDialogContext.onOK.
     */
    protected int _currentItemUnitLevel = 1;
    private int _curPosition = 0;

    /**
     * One shared instance: each getItem call overwrites its fields, so a caller must finish with
     * one row before asking for the next.
     */
    private ProductItem _item = new ProductItem();

    @Override
    protected boolean isSupportAsyncInitialization(){
        return true;
    }

    @Override
    protected void initState(DataContainer data) {
        super.initState(data);

        setMarked(true);

        _showWareAmount = Persons.getAgentAttributeBoolean(Attributes.ID.OFID_REST_SHOWWARE);
        _showVanAmount = Persons.getAgentAttributeBoolean(Attributes.ID.OFID_REST_SHOWVAN);

        PersistentFacade.getInstance().get(ProductUnits.class, -1);
        _productTree = Products.getProductHierarchy();

        _mmlChecker = ProductFilters.mmlFilter(null);
        _powerPeriodChecker = ProductFilters.powerPeriodFilter(null);

        _gap = new ProductGraphicalAttributesProvider(this, null);

        // createFilter must assign _filter, because the next lines load the saved state into it;
        // with no saved string the filter loads from an empty builder.
        createFilter();
        String filterInitString = Options.get(getFilterOptionName(), "");
        _filter.loadState(new StringBuilder(filterInitString));

        // init only builds the list if the filter reports a change, so the first list depends on
        // the filter counting as changed after creation and loading.
        init();

        // Runs after init so the search sees the freshly built products.
        requerySearch();
    }

    @Override
    protected void reenterState() {
        // With an unchanged filter nothing happens, not even the base class re-entry.
        if (_filter.isChanged()) {
            super.reenterState();

            final StringBuilder sb = new StringBuilder(100);
            _filter.saveState(sb);

            // Stored under the same option name that initState reads, so the filter survives a
            // restart.
            Options.set(getFilterOptionName(), sb.toString());

            // isChanged is still true here, since only init clears it, so init really rebuilds.
            init();
            requerySearch();
        }
    }

    private void init() {
        if (_filter.isChanged()) {
            // The flag is cleared before rebuilding; price list, store, van and unit level are all
            // re-read on each rebuild.
            _filter.setUnchanged();
            _currentPriceList = getPriceList();
            _store = getStore();
            _van = PersistentFacade.getInstance().get(Van.class, -1);
            _currentItemUnitLevel = Options.get("Last UnitLevel", 1);

            _lists = createProductList();

            // If two products share a guid, the later one in list order replaces the earlier.
            _productsByGUID = new HashMap<Integer, ProductTreeItem>(_lists.getProducts().size());
            for (ProductTreeItem product : _lists.getProducts()) {
                _productsByGUID.put(product.node().guid(), product);
            }
        }
    }

    @Override
    public Item getItem(int position) {
        int guid = getItemId(position);
        ProductTreeItem pti = _productsByGUID.get(guid);
        // Returns null when no product is indexed under that position's id.
        return pti == null ? null : createProductItem(pti);
    }

    private ProductItem createProductItem(ProductTreeItem product) {
        _item.id = product.id();
        _item.productName = product.name();
        _item.color = _gap.colorFor(product);
        _item.isBold = _gap.boldStyleFor(product);
        _item.icons = _gap.iconsFor(product);
        _item.productInfo = getProductInfo(product);
        return _item;
    }

    protected abstract String getProductInfo(ProductTreeItem product);

    @Override
    public String[] getSearchModes() {
        if (SEARCH_MODES == null) {
            SEARCH_MODES = new String[]{
                    getString(R.string.search_product_by_name),
                    getString(R.string.search_product_by_full_name),
                    getString(R.string.search_product_by_ex_id)
            };
        }
        return SEARCH_MODES;
    }

    @Override
    public List<ISearchableItem> getSearchableItems() {
        List<ISearchableItem> list;
        // An empty list is returned while the products have not been built yet.
        if (_lists == null || _lists.getProducts() == null) {
            list = new ArrayList<ISearchableItem>();
        } else {
            list = new ArrayList<ISearchableItem>(_lists.getProducts().size());
            for (ProductTreeItem product : _lists.getProducts()) {
                // Every variant shows the short name; only the text matched differs by mode.
                SearchableInfo.Searchable[] variants = {
                        new SearchableInfo.Searchable(product.name(), product.name()),
                        new SearchableInfo.Searchable(product.fullName(), product.name()),
                        new SearchableInfo.Searchable(product.exId(), product.name())
                };
                list.add(new SearchableInfo(variants, product.node().guid()));
            }
        }
        return list;
    }

    @Override
    public CompositeFilter getFilter() {
        return _filter;
    }

    public final boolean showWareAmount() {
        return _showWareAmount;
    }

    public final boolean showVanAmount() {
        // Van amounts are forced visible whenever warehouse amounts are hidden: with the warehouse
        // flag false the result is true whatever the van flag says.
        return _showWareAmount ? _showVanAmount : true;
    }

    protected double getProductAmount(int productID) {
        // _store is only set in init, so this needs init to have run.
        return _store.amount(productID);
    }

    /**
     * This is an index into the product list, not a guid; the unit dialog resolves it against
     * _lists.
     */
    public void setCurPosition(int position) {
        _curPosition = position;
    }

    public SelectUnitDialogContext createSelectUnitDialogContext() {
        return new SelectUnitDialogContext(_curPosition);
    }

    public abstract boolean isUnitsDialogUsed();

    public void gotoItemInfoActivity(int guid) {
        ProductTreeItem pti = _productsByGUID.get(guid);
        // only dictionary 1 entries are products with an info screen
        if (pti != null && pti.dictId() == 1) {
            int productID = pti.id();
            DataContainer data = new DataContainer();
            data.put(Integer.class, productID);
            data.put(Double.class, getProductAmount(productID));
            gotoStateKeepAlive(ItemInfoDataController.class, data);
        }
    }


    public void gotoFilter() {
        DataContainer data = new DataContainer();
        data.put("filter", _filter);
        data.put("catalog_builder", this);

        gotoStateKeepAlive(FilterDataController.class, data);
    }

    public void gotoCatalog() {
        ItemsFilter itemsFilter = null;
        // Only the first ItemsFilter in the composite is used; without one the catalog is not
        // opened.
        for (IFilter f : _filter.getFilters()) {
            if (f instanceof ItemsFilter) {
                itemsFilter = (ItemsFilter) f;
                break;
            }
        }

        if (itemsFilter != null) {
            DataContainer data = new DataContainer();
            data.put(ItemsFilter.class, itemsFilter);
            data.put("catalog_builder", this);

            gotoStateKeepAlive(CatalogDataController.class, data);
        }
    }

    public abstract boolean gotoRightTab();

    public abstract boolean gotoLeftTab();

    @Override
    public IProductFilter predicateByType(int type) {
        IProductFilter filter = null;
        // Type 6 maps to the mml checker and type 5 to the power-period checker; any other type
        // yields null.
        switch (type) {
            case 6:
                filter = _mmlChecker;
                break;
            case 5:
                filter = _powerPeriodChecker;
                break;
        }

        return filter;
    }

    /**
     * Looks up the units of the product at the remembered position as soon as it is constructed.
     */
    public class SelectUnitDialogContext {
        private ProductUnits _units;

        private SelectUnitDialogContext(int position) {
            _units = PersistentFacade.getInstance().get(ProductUnits.class, _lists.getProducts().get(position).id());
        }

        public String[] items() {
            // Null when no units record exists for the product.
            return _units != null ? _units.getUnitNames() : null;
        }

        public void onOK(int itemIndex) {
            // Needs a units record; itemIndex indexes the names returned by items(). The level is
            // saved and the list refreshed so rows redraw with the new unit.
            _currentItemUnitLevel = _units.getUnitByIndex(itemIndex).level();
            Options.set("Last UnitLevel", ItemsDataController.this._currentItemUnitLevel);
            fireListChanged();
        }
    }

    protected abstract void createFilter();

    protected abstract String getFilterOptionName();

    protected abstract PriceList getPriceList();

    protected abstract Warehouse getStore();

    @Override
    public IProductsList createProductList() {
        // Walks the product tree from its root along the subclass path, keeping products that pass
        // the subclass filter.
        IProductsList list = new ProductList(null, _productTree.getRootElement(), getPath(), getProductFilter(),
                null);

        Products.IProductComparator comparator = Products.defaultComparator();
        // Sorting is skipped when no default comparator is configured.
        if(comparator != null){
            Collections.sort(list.getProducts(), comparator);
        }

        return list;
    }

    @Override
    public void updateItemFilter(ItemsFilter filter, IProductsList list) {
        // The current search query and mode are applied to the catalog's item filter.
        CatalogDataController.updateFilter(filter, list, _productTree, getSearchQuery(), getSearchMode());
    }

    protected abstract TreePath<ProductTreeNode> getPath();

    protected abstract IProductFilter getProductFilter();
}
