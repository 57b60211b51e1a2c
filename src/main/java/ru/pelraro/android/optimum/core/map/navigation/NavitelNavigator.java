package ru.pelraro.android.optimum.core.map.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.log.Logger;

class NavitelNavigator extends AbstractNavigator {

	private static final String TAG = "NavitelNavigator";

	NavitelNavigator() {
        super("com.navitel", R.string.navigator_navitel);
    }

    @Override
    public Intent getIntent(Context context, double latitude, double longitude) {
        // Out-of-range coordinates are only logged; the intent is still built with them.
        if (latitude < -90.0 || latitude > 90.0)
			Logger.warn(TAG, "Wrong latitude " + latitude);
        if (longitude < -180.0 || longitude > 180.0)
			Logger.warn(TAG + "->" + getPackageName(), "Wrong longitude " + longitude);

        // Uses the ll form of the google.navigation scheme, restricted to this package below.
        Uri uri = Uri.parse("google.navigation:ll=" + latitude + "," + longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(getPackageName());
        return intent;
    }
}
