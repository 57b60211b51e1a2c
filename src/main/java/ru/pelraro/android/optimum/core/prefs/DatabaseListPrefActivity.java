/*
 * Database settings screen. It hosts DatabaseListPrefFragment and binds to SynchronizationService
 * so it can report whether a synchronization is running. The binding is made in onCreate and
 * released in onDestroy. The binder field is set only while the service is connected, so
 * isSyncBinderExists and isSyncStarted depend on that connection.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.BaseSingleActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.prefs.fragment.DatabaseListPrefFragment;
import ru.pelraro.android.optimum.sync.SynchronizationService;

/**
 * Activity for database settings.
 */
public class DatabaseListPrefActivity extends BaseSingleActivity {
    /**
     * Null until onServiceConnected runs, and null again after the service disconnects.
     */
    private SynchronizationService.SynchronizationBinder _binder = null;

    private ServiceConnection _connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            _binder = (SynchronizationService.SynchronizationBinder) binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            _binder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, SynchronizationService.class);
        // With flags 0 there is no BIND_AUTO_CREATE, so the service is not started here. The
        // binder arrives only while the service is running for some other reason.
        bindService(intent, _connection, 0);
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate. The two calls must stay paired.
        unbindService(_connection);
        
        super.onDestroy();
    }

    public boolean isSyncBinderExists() {
        return _binder != null;
    }

    public boolean isSyncStarted() {
        // Returns false while unbound, so "not connected" and "not syncing" look the same to
        // callers. isSyncBinderExists tells them apart.
        return _binder != null && _binder.isSyncStarted();
    }

    @Override
    public String getName() {
        return getString(R.string.database_settings_activity_header);
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return DatabaseListPrefFragment.getInstance(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity. Leaving the
        // screen by back therefore always returns RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected boolean isSaveButtonVisible() {
        return false;
    }    
}
