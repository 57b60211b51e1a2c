/*
 * Deletes the user registration, but only when no synchronization is running. processing returns a
 * pair of (deleted, blocked by sync), and postProcessing turns that pair into one of three
 * messages.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.content.Context;
import android.util.Pair;

import ru.pelraro.android.optimum.core.CoreService;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.states.Services;

/**
 * Asynchronous task used to delete user registration. 
 */
public class RegistrationKiller extends SettingsAsyncTaskWrapper<Pair<Boolean, Boolean>> {
    private Context _context;

    public RegistrationKiller(Context application) {
        super(application.getString(R.string.MSG_DELETING_REGISTRATION));
        _context = application;
    }

    @Override
    protected Pair<Boolean, Boolean> processing() {
        // Both flags start false. At most one path sets one of them.
        boolean result = false;
        boolean exception = false;

        if (!CoreService.isSynchronizationStarted()) {
            result = Services.getDatabaseManager().killRegistration();
        } else {
            // A running sync skips the deletion, so "first" stays false.
            exception = true;
        }
        return new Pair<Boolean, Boolean>(result, exception);
    }

    @Override
    protected String postProcessing(Pair<Boolean, Boolean> result) {
        int message;

        // The sync flag is checked first. (false, true) gives the sync message rather than the
        // failure message.
        if (result.second) {
            message = R.string.MSG_DELETE_REGISTRATION_SYNC_EXCEPTION;
        } else {
            message = result.first ? R.string.MSG_DELETE_REGISTRATION_TRUE
                    : R.string.MSG_DELETE_REGISTRATION_FALSE;
        }

        return _context.getString(message);
    }
}
