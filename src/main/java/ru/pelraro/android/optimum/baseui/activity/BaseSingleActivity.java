/*
 * Hosts one main fragment in the container of its own layout: on first creation it asks the
 * subclass for the fragment through createFragment and adds it under a fixed tag, which
 * getCurrentFragment later uses to find it, while temporary fragments are opened in the same
 * container.
 */
package ru.pelraro.android.optimum.baseui.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.pelraro.android.optimum.baseui.R;

/**
 * <p>Базовая активность с одним фрагментом.
 * Фильтры фрагментов располагаются под тулбаром.</p>
 */
public abstract class BaseSingleActivity extends BaseActivity {

    private static final String CURRENT_FRAGMENT_TAG = "current_fragment_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baseui_activity_base_single);

        // Only on a fresh start; after recreation the fragment manager restores the tagged
        // fragment itself, and adding again would put a second copy in the container.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The bundle is null when the intent carries no such extra, so createFragment must
            // accept null.
            Bundle args = getIntent().getBundleExtra("KEY_BUNDLE");
            transaction.add(R.id.container, createFragment(args), CURRENT_FRAGMENT_TAG);
            transaction.commit();
        }
    }

    /**
     * Возвращает текущий основной фрагмент
     */
    protected Fragment getCurrentFragment() {
        // commit only schedules the transaction, so right after onCreate this can still return
        // null.
        return getSupportFragmentManager().findFragmentByTag(CURRENT_FRAGMENT_TAG);
    }

    @Override
    public void openTemporaryFragment(Fragment fragment) {
        openTemporaryFragment(fragment, R.id.container);
    }

    /**
     * Создание фрагмента
     *
     * @param args параметры запускаемой активности
     * @return объект фрагмента
     */
    protected abstract Fragment createFragment(Bundle args);

    @Override
    protected Toolbar getToolbar() {
        return (Toolbar)findViewById(R.id.toolbar);
    }

    @Override
    protected boolean isSaveButtonVisible() {
        return true;
    }

}
