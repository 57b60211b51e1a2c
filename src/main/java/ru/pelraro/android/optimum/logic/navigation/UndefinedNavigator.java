/*
 * Placeholder entry meaning no navigation app is chosen: its empty package name makes
 * canBeInstalled false, and it cannot produce an intent.
 */
package ru.pelraro.android.optimum.logic.navigation;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;

import ru.pelraro.android.optimum.logic.R;

class UndefinedNavigator extends AbstractNavigator {

    UndefinedNavigator() {
        super("", R.string.navigator_undefined);
    }

    /**
     * Always throws. NavigatorsManager.startNavigator turns an exception from getIntent into an
     * onError callback carrying this message.
     */
    @NonNull
    @Override
    public Intent getIntent(@NonNull Context context, double latitude, double longitude) throws UnsupportedOperationException {
        // navigation must not be started for the undefined navigator
        throw new UnsupportedOperationException("Don't use navigation for the undefined value");
    }

}
