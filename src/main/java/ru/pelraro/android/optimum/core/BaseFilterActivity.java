package ru.pelraro.android.optimum.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.common.DragAndDropFilter;
import ru.pelraro.android.optimum.core.filters.base.Filter;
import ru.pelraro.android.optimum.core.filters.base.IFilter;
import ru.pelraro.android.optimum.core.fragments.filter.FilterDrawerFragment;
import ru.pelraro.android.optimum.core.fragments.filter.FilterFragment;
import ru.pelraro.android.optimum.core.fragments.filter.FilterQuickFragment;
import ru.pelraro.android.optimum.baseui.view.CustomSearchView;

/**
 * Экран ядра со списком и фильтром (фильтры ядра): слева меню (если {@link #isMenuEnabled()}), справа панель
 * фильтров, под тулбаром быстрые фильтры, в тулбаре поиск. Содержимое экрана создаёт
 * наследник в {@link #initContainerLayout(Bundle, FrameLayout)}.
 */
public abstract class BaseFilterActivity extends BaseActivity implements
        FilterFragment.OnFilterAcceptListener, DragAndDropFilter.IDragAndDropActivity {

    private static final String KEY_FILTER_INSTANCE = "key_filter_instance";
    protected static final String TAG_MENU = "menu_fragment";
    private static final String TAG_FILTER_DRAWER = "filter_drawer_fragment";
    private static final String TAG_FILTER_QUICK = "filter_quick_fragment";

    private static final int MENU_SEARCH = Menu.FIRST + 901;
    private static final int MENU_FILTER = Menu.FIRST + 902;

    private DrawerLayout _drawerLayout;
    private ActionBarDrawerToggle _drawerToggle;
    private FrameLayout _container;
    private CompositeFilter _filter;
    private Bundle _filterInstance;
    private DragAndDropFilter _dragAndDrop;
    private CustomSearchView _searchView;
    private String _searchText;

    protected abstract void initContainerLayout(Bundle savedInstanceState, FrameLayout container);

    protected abstract CompositeFilter createFilter();

    protected abstract void notifyFilterChanged(Bundle args);

    protected abstract void notifySearchChanged(String text);

    protected abstract void notifySearchById(int id);

    protected boolean isMenuEnabled() {
        return false;
    }

    protected boolean isSearchEnabled() {
        return false;
    }

    /**
     * Фрагмент бокового меню; нужен, если {@link #isMenuEnabled()}.
     */
    protected Fragment createMenuFragment() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            _filterInstance = savedInstanceState.getBundle(KEY_FILTER_INSTANCE);
        }

        super.onCreate(savedInstanceState);

        setContentView(createContentView());

        _dragAndDrop = new DragAndDropFilter(this);

        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            FragmentTransaction ft = fm.beginTransaction();
            if (isMenuEnabled()) {
                Fragment menu = createMenuFragment();
                if (menu != null)
                    ft.add(R.id.drawer_menu, menu, TAG_MENU);
            }
            ft.add(R.id.drawer_filter, FilterDrawerFragment.newInstance(), TAG_FILTER_DRAWER);
            ft.add(R.id.quick_filter, FilterQuickFragment.newInstance(), TAG_FILTER_QUICK);
            ft.commitNow();
        }

        if (!isMenuEnabled()) {
            _drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
        }

        // Фильтр нужен до содержимого: фрагменты экрана создаются с getFilterBundle()
        updateFilterLayout();
        initContainerLayout(savedInstanceState, _container);
    }

    /**
     * Экран: DrawerLayout с тулбаром, быстрыми фильтрами и содержимым; слева меню, справа фильтры.
     */
    private View createContentView() {
        _drawerLayout = new DrawerLayout(this);

        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(R.id.toolbar);
        TypedValue actionBarSize = new TypedValue();
        int toolbarHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        if (getTheme().resolveAttribute(R.attr.actionBarSize, actionBarSize, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(actionBarSize.data,
                    getResources().getDisplayMetrics());
        }
        TypedValue colorPrimary = new TypedValue();
        if (getTheme().resolveAttribute(R.attr.colorPrimary, colorPrimary, true)) {
            toolbar.setBackgroundColor(colorPrimary.data);
        }
        main.addView(toolbar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, toolbarHeight));

        FrameLayout quick = new FrameLayout(this);
        quick.setId(R.id.quick_filter);
        main.addView(quick, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        _container = new FrameLayout(this);
        _container.setId(R.id.container);
        main.addView(_container, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        _drawerLayout.addView(main, new DrawerLayout.LayoutParams(
                DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT));

        int drawerWidth = (int) (300 * getResources().getDisplayMetrics().density);

        FrameLayout menu = new FrameLayout(this);
        menu.setId(R.id.drawer_menu);
        menu.setBackgroundColor(Color.WHITE);
        _drawerLayout.addView(menu, new DrawerLayout.LayoutParams(
                drawerWidth, DrawerLayout.LayoutParams.MATCH_PARENT, GravityCompat.START));

        FrameLayout filter = new FrameLayout(this);
        filter.setId(R.id.drawer_filter);
        filter.setBackgroundColor(Color.WHITE);
        _drawerLayout.addView(filter, new DrawerLayout.LayoutParams(
                drawerWidth, DrawerLayout.LayoutParams.MATCH_PARENT, GravityCompat.END));

        return _drawerLayout;
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();

        Toolbar toolbar = getToolbar();
        if (toolbar != null && isMenuEnabled()) {
            _drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout, toolbar, 0, 0);
            _drawerLayout.addDrawerListener(_drawerToggle);
            _drawerToggle.syncState();
        }
    }

    @Override
    protected Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_FILTER_INSTANCE, getFilterInstance());
    }

    /**
     * @return параметры экрана из интента ("KEY_BUNDLE") вместе с состоянием фильтров,
     * сохранённым при пересоздании
     */
    protected Bundle getActivityBundle() {
        Bundle result = new Bundle();
        Bundle extras = getIntent().getBundleExtra("KEY_BUNDLE");
        if (extras != null)
            result.putAll(extras);
        if (_filterInstance != null)
            result.putAll(_filterInstance);
        return result;
    }

    /**
     * @return состояние фильтров для сохранения при пересоздании экрана
     */
    protected Bundle getFilterInstance() {
        return _filter == null ? null : _filter.getBundle();
    }

    /**
     * @return параметры экрана вместе с текущими значениями фильтра
     */
    public Bundle getFilterBundle() {
        Bundle result = getActivityBundle();
        CompositeFilter filter = getFilter();
        if (filter != null)
            result.putAll(filter.getBundle());
        return result;
    }

    protected CompositeFilter getFilter() {
        return _filter;
    }

    protected void setFilter(CompositeFilter filter) {
        _filter = filter;
    }

    /**
     * Берёт фильтр экрана (для страниц - фильтр текущей страницы) и передаёт его панелям фильтров.
     */
    protected void updateFilterLayout() {
        _filter = createFilter();
        refreshFilterViews();
    }

    private void refreshFilterViews() {
        FragmentManager fm = getSupportFragmentManager();
        FilterFragment drawer = (FilterFragment) fm.findFragmentByTag(TAG_FILTER_DRAWER);
        FilterFragment quick = (FilterFragment) fm.findFragmentByTag(TAG_FILTER_QUICK);

        if (drawer != null) {
            drawer.init(_filter, this);
            drawer.update();
        }
        if (quick != null) {
            quick.init(_filter, this);
            quick.update();
        }

        boolean hasFilters = hasVisibleFilters();
        _drawerLayout.setDrawerLockMode(hasFilters ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        findViewById(R.id.quick_filter).setVisibility(
                hasFilters && !_filter.getQuickFilters().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private boolean hasVisibleFilters() {
        return _filter != null
                && (!_filter.getDrawerFilters().isEmpty() || !_filter.getQuickFilters().isEmpty());
    }

    protected void updateFilterMenuItem() {
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isSearchEnabled()) {
            MenuItem search = menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, android.R.string.search_go);
            search.setIcon(R.drawable.baseui_small_search);
            search.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                    | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            _searchView = new CustomSearchView(this);
            _searchView.init(this, new CustomSearchView.Callback() {
                @Override
                public void onQueryAccepted(String query) {
                    if (!TextUtils.equals(query, _searchText)) {
                        _searchText = query;
                        notifySearchChanged(query);
                    }
                }
            });
            search.setActionView(_searchView);
            if (!TextUtils.isEmpty(_searchText)) {
                search.expandActionView();
                _searchView.setQuery(_searchText, false);
            }
        }

        if (hasVisibleFilters()) {
            MenuItem filter = menu.add(Menu.NONE, MENU_FILTER, Menu.NONE, R.string.filter_header);
            filter.setIcon(android.R.drawable.ic_menu_sort_by_size);
            // Фильтр со значениями не по умолчанию показывается ярче
            filter.getIcon().mutate().setAlpha(_filter.isDefault() ? 140 : 255);
            filter.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && _drawerToggle != null) {
            return _drawerToggle.onOptionsItemSelected(item);
        }
        if (item.getItemId() == MENU_FILTER) {
            openFilterDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Выбор подсказки поиска приходит как ACTION_VIEW с id в данных, ввод - как ACTION_SEARCH.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            _searchText = intent.getStringExtra(android.app.SearchManager.QUERY);
            notifySearchChanged(_searchText);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            try {
                notifySearchById(Integer.parseInt(intent.getData().getLastPathSegment()));
            } catch (NumberFormatException e) {
                // not an id of ours
            }
        }
    }

    protected void clearSearch() {
        if (_searchText != null) {
            _searchText = null;
            if (_searchView != null) {
                _searchView.cancelQuery();
                _searchView.setQuery("", false);
                _searchView.setIconified(true);
            }
        }
    }

    public void openFilterDrawer() {
        if (_filter != null) {
            _filter.saveInstance();
        }
        refreshFilterViews();
        _drawerLayout.openDrawer(GravityCompat.END);
    }

    public void closeAllDrawers() {
        _drawerLayout.closeDrawers();
    }

    @Override
    public void onBackPressed() {
        if (_drawerLayout != null && (_drawerLayout.isDrawerOpen(GravityCompat.START)
                || _drawerLayout.isDrawerOpen(GravityCompat.END))) {
            closeAllDrawers();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (_searchView != null)
            _searchView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void openTemporaryFragment(Fragment fragment) {
        openTemporaryFragment(fragment, R.id.container);
    }

    // --- FilterFragment.OnFilterAcceptListener ---

    @Override
    public void clickDisabledFilter(Filter f) {
        Toast.makeText(this, f.name(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnFilterAccept() {
        closeAllDrawers();
        if (_filter != null) {
            _filter.saveState();
            _filter.saveInstance();
        }
        refreshFilterViews();
        updateFilterMenuItem();
        notifyFilterChanged(getFilterBundle());
    }

    @Override
    public void OnFilterClear() {
        refreshFilterViews();
        updateFilterMenuItem();
    }

    // --- DragAndDropFilter.IDragAndDropActivity ---

    @Override
    public void dragFilterFromQuick(View view, IFilter filter) {
        FilterFragment drawer = (FilterFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_FILTER_DRAWER);
        if (drawer != null) {
            _drawerLayout.openDrawer(GravityCompat.END);
            _dragAndDrop.dragFilter(view, filter, drawer.getDropableView());
        }
    }

    @Override
    public void dragFilterFromDrawer(View view, IFilter filter) {
        FilterFragment quick = (FilterFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_FILTER_QUICK);
        if (quick != null) {
            findViewById(R.id.quick_filter).setVisibility(View.VISIBLE);
            _dragAndDrop.dragFilter(view, filter, quick.getDropableView());
        }
    }

    @Override
    public void updateAfterDrop() {
        if (_filter != null) {
            _filter.setPositionChanged();
            _filter.saveState();
        }
        refreshFilterViews();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void quickNoPlace() {
        refreshFilterViews();
    }
}
