/*
 * Lists synchronisation sessions in a SessionsListFragment with no filter and no search, so the
 * filter and search notifications do nothing. Between onStart and onStop the screen holds a
 * binding to the synchronisation service. The binder it receives is what getBinder hands to
 * fragments and what canGoAway asks whether a synchronisation is running. Back is ignored while
 * one runs, and reloadMenu lets a fragment refresh the main menu afterwards.
 */
package ru.pelraro.android.optimum.core;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.filters.base.CompositeFilter;
import ru.pelraro.android.optimum.core.fragments.SessionsListFragment;
import ru.pelraro.android.optimum.sync.SynchronizationService;

/**
 * Synchronisation screen (cdc.intent.action.SYNC_LIST): the list of synchronisation sessions,
 * from which a synchronisation is started. The screen is bound to {@link SynchronizationService}
 * while it is started; its fragments reach the service through {@link #getBinder()}.
 */
public class SessionsListActivity extends BaseListActivity {

    private SynchronizationService.SynchronizationBinder _binder;

    private final ServiceConnection _connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            _binder = (SynchronizationService.SynchronizationBinder) service;
            // The options menu is rebuilt now that the binder is available, so menu code that
            // calls getBinder sees it.
            invalidateOptionsMenu();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            _binder = null;
        }
    };

    @Override
    protected String getName() {
        return getString(R.string.sync_activity_header);
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, SynchronizationService.class), _connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        unbindService(_connection);
        // onServiceDisconnected is not called for an ordinary unbind, so the binder is cleared
        // here; getBinder returns null until the next onStart connects again.
        _binder = null;
        super.onStop();
    }

    public SynchronizationService.SynchronizationBinder getBinder() {
        return _binder;
    }

    /**
     * Rebuilds the side menu: the available sections change after a synchronisation.
     */
    public void reloadMenu() {
        Fragment menu = getSupportFragmentManager().findFragmentByTag(TAG_MENU);
        // The menu fragment may be absent or not yet attached; in either case nothing is reloaded.
        if (menu instanceof ru.pelraro.android.optimum.core.fragments.MainMenuFragment && menu.isAdded()) {
            ((ru.pelraro.android.optimum.core.fragments.MainMenuFragment) menu).reloadMenu();
        }
    }

    /**
     * The screen cannot be left while a synchronisation runs.
     */
    protected boolean canGoAway() {
        // Before the connection exists the binder is null and leaving is allowed; with a binder,
        // leaving is blocked only while isSyncStarted is true.
        return _binder == null || !_binder.isSyncStarted();
    }

    @Override
    protected Fragment createFragment(Bundle args) {
        return SessionsListFragment.getInstance(args);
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
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (canGoAway()) {
            super.onBackPressed();
        }
    }
}
