package ru.pelraro.android.optimum.core.map.navigation;

import android.content.Context;
import android.content.Intent;

import ru.pelraro.android.optimum.logic.R;

class UndefinedNavigator extends AbstractNavigator {

    UndefinedNavigator() {
        // Empty package makes canBeInstalled false and isInstalled look up an empty name.
        super("", R.string.navigator_undefined);
    }

    @Override
    public Intent getIntent(Context context, double latitude, double longitude)
	    throws UnsupportedOperationException {
		// Callers must not ask for an intent here; NavigatorsManager reports this exception as an
		// error message.
		throw new UnsupportedOperationException("Don't use navigation for the undefined value");
    }
}
