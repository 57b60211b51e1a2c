/*
 * Home screen on the filter base. On a fresh start it adds the dashboard fragment with the
 * "KEY_BUNDLE" extra, and it supplies the main menu to the base; it has no filter or search. On
 * every resume, DocumentViewRestore runs with the crash-loop dialog code, and that dialog's answer
 * comes back through onResult. Activity results first go to a one-shot callback registered for the
 * matching request code. A return from a screen opened by the dashboard then rebuilds the menu and
 * the dashboard.
 */
package ru.pelraro.android.optimum.core;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.MainDashboardFragment;
import ru.pelraro.android.optimum.core.fragments.MainMenuFragment;
import ru.pelraro.android.optimum.core.states.DocumentViewRestore;
import ru.pelraro.android.optimum.core.tabs.TabType;

/**
 * Главный экран: боковое меню из {@link #createMenuFragment()} и рабочий стол
 * {@link MainDashboardFragment}. При возврате сюда восстанавливает документ,
 * прерванный аварийным завершением.
 */
public class HomeActivity extends BaseFilterActivity implements MainMenuFragment.IMainMenuActivity {

    /**
     * Tag under which the dashboard is added, so updateFragments can find it again after the
     * activity is recreated.
     */
    private static final String TAG_DASHBOARD = "dashboard_fragment";

    /**
     * Код диалога о повторяющихся сбоях при восстановлении документа.
     */
    private static final int DIALOG_CRASH_LOOP = 50102;

    /**
     * Ожидающий результата обработчик экрана, открытого сценарием (Lua startTab).
     */
    private ResultActivityCallback _resultActivityCallback;

    /**
     * Обработчик результата экрана, открытого с кодом запроса requestCode.
     */
    public abstract class ResultActivityCallback {
        /**
         * Request code this callback waits for. onActivityResult ignores results with any other
         * code.
         */
        private final int _requestCode;

        public ResultActivityCallback(int requestCode) {
            _requestCode = requestCode;
        }

        /**
         * Receives the result code and data once. The activity clears its reference before calling
         * this.
         */
        public abstract void action(int resultCode, Intent data);
    }

    /**
     * Only one callback is held. Setting a new one replaces any callback still waiting, and null
     * clears it.
     */
    public void setResultActivityCallback(ResultActivityCallback callback) {
        _resultActivityCallback = callback;
    }

    @Override
    protected String getName() {
        return getString(R.string.app_name);
    }

    @Override
    protected Fragment createMenuFragment() {
        return MainMenuFragment.newInstance();
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    @Override
    protected void initContainerLayout(Bundle savedInstanceState, FrameLayout container) {
        // Runs only on a fresh start. After recreation the fragment manager restores the dashboard
        // under TAG_DASHBOARD, and adding it again would put a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(),
                            MainDashboardFragment.getInstance(getIntent().getBundleExtra("KEY_BUNDLE")),
                            TAG_DASHBOARD)
                    .commit();
        }
    }

    @Override
    protected CompositeFilter createFilter() {
        return null;
    }

    @Override
    protected void notifyFilterChanged(Bundle args) {
    }

    @Override
    protected void notifySearchChanged(String text) {
    }

    @Override
    protected void notifySearchById(int id) {
    }

    @Override
    public TabType getSelectedTab() {
        return TabType.MainPage;
    }

    @Override
    public boolean canGotoOtherTab() {
        return true;
    }

    /**
     * Главный экран остаётся под открытыми из меню экранами.
     */
    @Override
    public boolean isSaveInStack() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        DocumentViewRestore.onResume(this, DIALOG_CRASH_LOOP);
    }

    /**
     * Перестраивает меню и рабочий стол: после синхронизации, регистрации или удаления регистрации
     * меняются доступные разделы.
     */
    public void updateFragments() {
        FragmentManager fm = getSupportFragmentManager();

        // TAG_MENU comes from the base. The isAdded checks skip fragments that are not yet
        // attached or have already been removed.
        Fragment menu = fm.findFragmentByTag(TAG_MENU);
        if (menu instanceof MainMenuFragment && menu.isAdded()) {
            ((MainMenuFragment) menu).reloadMenu();
        }

        Fragment dashboard = fm.findFragmentByTag(TAG_DASHBOARD);
        if (dashboard instanceof MainDashboardFragment && dashboard.isAdded()) {
            ((MainDashboardFragment) dashboard).reload();
        }

        // The toolbar options are redrawn as well.
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The field is copied and cleared before action runs. A callback that registers a new one
        // for its next screen therefore keeps it, and a second result with the same code is not
        // handled twice.
        ResultActivityCallback callback = _resultActivityCallback;
        if (callback != null && callback._requestCode == requestCode) {
            _resultActivityCallback = null;
            callback.action(resultCode, data);
        }

        // Independent of the callback: any result for OPEN_ACTIVITY refreshes the menu and the
        // dashboard, whatever its result code.
        if (requestCode == MainDashboardFragment.OPEN_ACTIVITY) {
            updateFragments();
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // The crash-loop dialog's answer is handled here and not passed to the base. All other
        // codes go to super.
        if (requestCode == DIALOG_CRASH_LOOP) {
            DocumentViewRestore.onCrashLoopDialogButton(this, resultCode);
            return;
        }
        super.onResult(requestCode, resultCode, data);
    }
}
