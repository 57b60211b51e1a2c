/*
 * Shows a SessionMessagesListFragment for one session, titled from the KEY_TITLE extra with the
 * synchronisation header as fallback, and subtitled from KEY_SUBTITLE. Between onStart and onStop
 * it is bound to the synchronisation service. The binder arrives asynchronously and reaches the
 * fragment through getBinder, which returns null before the connection is made and after onStop.
 */
package ru.pelraro.android.optimum.core;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.SessionMessagesListFragment;
import ru.pelraro.android.optimum.sync.SynchronizationService;

/**
 * Messages of one synchronisation session (extras: "KEY_BUNDLE" with the session,
 * "KEY_TITLE", "KEY_SUBTITLE"); bound to {@link SynchronizationService} while started to follow
 * a running synchronisation.
 */
public class SessionMessagesListActivity extends BaseSingleActivity {

    /**
     * Set by the connection callback and cleared on disconnect or in onStop; null means no service
     * is reachable.
     */
    private SynchronizationService.SynchronizationBinder _binder;

    private final ServiceConnection _connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            _binder = (SynchronizationService.SynchronizationBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            _binder = null;
        }
    };

    @Override
    protected String getName() {
        String title = getIntent().getStringExtra("KEY_TITLE");
        return title == null ? getString(R.string.sync_activity_header) : title;
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        ActionBar actionBar = getSupportActionBar();
        String subtitle = getIntent().getStringExtra("KEY_SUBTITLE");
        // Both checks are needed: the theme may give no support action bar, and without the extra
        // the subtitle is left as the base class set it.
        if (actionBar != null && subtitle != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    protected boolean isSaveButtonVisible() {
        return false;
    }

    @Override
    protected Fragment createFragment(Bundle args) {
        return SessionMessagesListFragment.getInstance(args);
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindService(new Intent(this, SynchronizationService.class), _connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        unbindService(_connection);
        // Unbinding does not call onServiceDisconnected, so the binder is cleared here to keep
        // callers of getBinder from getting a released service.
        _binder = null;
        super.onStop();
    }

    public SynchronizationService.SynchronizationBinder getBinder() {
        return _binder;
    }
}
