package ru.pelraro.android.optimum.baseui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;

import ru.pelraro.android.optimum.baseui.R;
import ru.pelraro.android.optimum.baseui.adapter.MultiplePagerAdapter;
import ru.pelraro.android.optimum.baseui.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.baseui.view.ExtendedViewPager;

/**
 * Базовая активность с поддержкой переключения между несколькими фреймами.
 * Имеет возможность свапать фреймы множественного экрана горизонтально
 * <ul>
 * <li>{@link BasePagerDualActivity#getDefaultFrameMode(int)} установка дефолтного режима работы множественного фрейма
 * для каждой категории
 * <li>{@link BasePagerDualActivity#changeFrameMode(MultiplePagerAdapter.FrameMode, int)} изменение режима экрана
 * <li>{@link BasePagerDualActivity#freezeTab(boolean)} блокировка/разблокировка возможности смены режима экрана
 * </ul>
 */
public abstract class BasePagerDualActivity extends BaseFilterActivity
        implements TabLayout.OnTabSelectedListener {

    public static final String KEY_STARTING_POSITION = "starting_position";

    private TabLayout _tabLayout;

    protected ExtendedViewPager _viewPager;
    protected BasePagerAdapter _pagerAdapter;
    private SparseArray<CompositeFilter> _filters = new SparseArray<CompositeFilter>();
    Bundle _args;

    @Override
    protected final void initContainerLayout(Bundle savedInstanceState, FrameLayout containerLayout) {

        // The inflated view is attached to the container before the lookups below, because
        // findViewById on the activity only finds views already in its hierarchy.
        View view = LayoutInflater.from(this).inflate(R.layout.baseui_activity_base_pager, null, false);

        containerLayout.addView(view);

        _viewPager = (ExtendedViewPager) findViewById(R.id.viewPager);
        _pagerAdapter = new BasePagerAdapter(this, getSupportFragmentManager(), _viewPager);
        // Default frame modes are set on the adapter before initializeViews and setAdapter, so
        // each dual tab starts in its own mode; non-dual tabs keep the adapter's default.
        for (int i = 0; i < getTabCount(); i++) {
            if (isDualTab(i)) {
                MultiplePagerAdapter.FrameMode frameMode = getDefaultFrameMode(i);
                _pagerAdapter.setDefaultFrameMode(i, frameMode);
            }
        }
        _pagerAdapter.initializeViews();
        _viewPager.setAdapter(_pagerAdapter);

        _tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        _tabLayout.setVisibility(View.VISIBLE);
        // setupWithViewPager builds the tabs from the adapter, so the adapter has to be set on the
        // pager first.
        _tabLayout.setupWithViewPager(_viewPager);
        _tabLayout.addOnTabSelectedListener(this);

        _args = getIntent().getBundleExtra("KEY_BUNDLE");
        if (_args != null) {
            // A bundle without the key yields position 0, the first tab.
            int startingPosition = _args.getInt(KEY_STARTING_POSITION);
            _viewPager.setCurrentItem(startingPosition);
        }
    }

    /**
     * Возвращает режим работы множественного фрейма по умолчанию для категории pos {@link MultiplePagerAdapter.FrameMode}
     *
     * @param pos категория фрейма
     */
    protected MultiplePagerAdapter.FrameMode getDefaultFrameMode(int pos) {
        return MultiplePagerAdapter.FrameMode.BOTH_FRAMES;
    }

    /**
     * Заблокировать возможность переключения табов
     *
     * @param isFreeze значение блокировки
     */
    public void freezeTab(boolean isFreeze) {
        // Freezing hides the tabs and also blocks swiping, since either would otherwise change the
        // page.
        _tabLayout.setVisibility(isFreeze ? View.GONE : View.VISIBLE);
        _viewPager.setSwipeable(!isFreeze);
    }

    @Override
    protected CompositeFilter createFilter() {
        // Before the pager exists, position 0 is used, so the first tab's filter is created and
        // cached.
        int pos = 0;
        if (_viewPager != null) {
            pos = _viewPager.getCurrentItem();
        }

        // One filter is kept per tab position and created lazily; the same instance is returned on
        // later calls for that tab.
        CompositeFilter filter = _filters.get(pos);
        if (filter == null) {
            filter = createFilter(pos);
            _filters.put(pos, filter);
        }
        return filter;
    }

    protected abstract CompositeFilter createFilter(int position);

    /**
     * Создание списка во фрейме left в категории frameSwitchPosition
     *
     * @param args               параметры инициализации
     * @param frameSwitchPosition категория фрейма
     * @return объект фрагмента для фрейма left
     */
    public abstract Fragment createLeftFragment(Bundle args, int frameSwitchPosition);

    /**
     * Создание фрагмента во фрейме right в категории frameSwitchPosition
     *
     * @param args               параметры инициализации
     * @param frameSwitchPosition категория фрейма
     * @return объект фрагмента для фрейма right
     */
    public abstract Fragment createRightFragment(Bundle args, int frameSwitchPosition);

    /**
     * Смена видимости фреймов
     *
     * @param mode        режим являения фреймов {@link MultiplePagerAdapter.FrameMode}
     * @param frameSwitchPosition категория фрейма
     */
    public void changeFrameMode(MultiplePagerAdapter.FrameMode mode, int frameSwitchPosition) {
        _pagerAdapter.updateFramesVisibility(mode, frameSwitchPosition);
    }

    protected int getCurrentItem() {
        return _viewPager.getCurrentItem();
    }

    /**
     * Вызывается при смене режима работы фрейма в категории
     *
     * @param position категория фрейма активности
     * @param mode  выбранный режим работы фрейма
     */
    protected void onFrameModeChanged(int position, MultiplePagerAdapter.FrameMode mode) {

    }

    @Override
    protected boolean isSearchEnabled() {
        return isSearchEnableFor(getCurrentItem());
    }

    /**
     * Возвращает признак того что поиск на категории position возможен.
     * В данной категории присутствует вью поиска
     */
    protected abstract boolean isSearchEnableFor(int position);

    @Override
    protected void notifyFilterChanged(android.os.Bundle data) {
        notifyFilterChanged(getCurrentItem(), data);
    }

    @Override
    protected void notifySearchChanged(String sequence) {
        notifySearchChanged(getCurrentItem(), sequence);
    }

    @Override
    protected void notifySearchById(int id) {
        notifySearchById(getCurrentItem(), id);
    }

    /**
     * Фильтрация в текущем фрагменте
     *
     * @param position текущий фрагмент
     * @param data   {@link Bundle} критерии фильтрации
     */
    protected abstract void notifyFilterChanged(int position, Bundle data);

    /**
     * Поиск в текущем фрагменте
     *
     * @param position текущий фрагмент
     * @param data   {@link String} критерии поиска
     */
    protected abstract void notifySearchChanged(int position, String data);

    /**
     * Поиск в текущем фрагменте по id
     *
     * @param position текущий фрагмент
     * @param id     идентификатор объекта поиска
     */
    protected abstract void notifySearchById(int position, int id);

    @Override
    protected boolean isMenuEnabled() {
        return false;
    }

    public abstract int getTabCount();

    /**
     * Определяет является ли выбранная tab двухфреймовой
     *
     * @param position номер таба
     */
    public abstract boolean isDualTab(int position);

    public void onTabSelected(TabLayout.Tab tab) {
        onTabSelected(tab.getPosition());
    }

    public void onTabUnselected(TabLayout.Tab tab) {
        onTabUnselected(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    protected void onTabSelected(int selectedNumber) {
        _viewPager.setCurrentItem(selectedNumber);
        // The page is switched first so that the filter layout and menu below read the newly
        // selected position.
        updateFilterLayout();
        updateFilterMenuItem();
        invalidateOptionsMenu();
    }

    protected void onTabUnselected(int unselectedNumber) {
        // The cached filter of the tab being left is saved; nothing is saved if it was never
        // created.
        saveAndCloseFilter(_filters.get(unselectedNumber));
        clearSearch();
    }

    protected void saveAndCloseFilter(CompositeFilter filter) {
        if (filter != null) {
            filter.restoreInstance();
            filter.saveState();
        }
    }

    /**
     * @return Состояние фильтров на всех tab'ах
     */
    @Override
    protected Bundle getFilterInstance() {
        if (_pagerAdapter == null)
            return null;

        Bundle bundle = null;

        // Bundles of all cached filters are merged into one; keys repeated across tabs are
        // overwritten by the later tab. Null is returned when no filter has anything to save.
        for (int i = 0; i < _pagerAdapter.getCount(); i++) {
            CompositeFilter filter = _filters.get(i);

            Bundle filterBundle = filter == null ? null : filter.getBundle();

            if (filterBundle != null) {
                if (bundle == null)
                    bundle = new Bundle();

                bundle.putAll(filterBundle);
            }
        }

        return bundle;
    }

    public abstract String getTabTitle(int position);

    protected Fragment getLeftFragment(int position) {
        return _pagerAdapter.getLeftFragment(position);
    }

    protected Fragment getRightFragment(int position) {
        return _pagerAdapter.getRightFragment(position);
    }

    protected MultiplePagerAdapter.FrameMode getFrameMode(int pos) {
        return _pagerAdapter.getFrameMode(pos);
    }

    private class BasePagerAdapter extends MultiplePagerAdapter {
        public BasePagerAdapter(Context context, FragmentManager fm, ExtendedViewPager pager) {
            super(context, fm, pager);
        }

        protected Fragment createLeftFragment(int position) {
            // Each fragment gets the activity's launch arguments plus its tab filter's bundle;
            // filter keys override launch keys with the same name.
            Bundle args = new Bundle();
            if (_args != null)
                args.putAll(_args);
            CompositeFilter filter = createFilter(position);
            if (filter != null)
                args.putAll(filter.getBundle());

            return BasePagerDualActivity.this.createLeftFragment(args, position);
        }

        protected Fragment createRightFragment(int position) {
            Bundle args = new Bundle();
            if (_args != null)
                args.putAll(_args);
            CompositeFilter filter = createFilter(position);
            if (filter != null)
                args.putAll(filter.getBundle());

            return BasePagerDualActivity.this.createRightFragment(args, position);
        }

        protected boolean isDualTab(int position) {
            return BasePagerDualActivity.this.isDualTab(position);
        }

        public String getTabTitle(int position) {
            return BasePagerDualActivity.this.getTabTitle(position);
        }

        @Override
        public int getTabCount() {
            return BasePagerDualActivity.this.getTabCount();
        }

        @Override
        protected void notifyFrameModeChanged(int position, MultiplePagerAdapter.FrameMode frameMode) {
            // The base adapter is notified first, then the activity hook, so subclasses see the
            // adapter already in the new mode.
            super.notifyFrameModeChanged(position, frameMode);
            onFrameModeChanged(position, frameMode);
        }
    }
}
