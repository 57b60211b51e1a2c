/*
 * Builds the launch intent for another navigation app from a coordinate pair, using a navigation
 * URI restricted to that app's package.
 */
package ru.pelraro.android.optimum.logic.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;

import ru.pelraro.android.optimum.logic.R;
import ru.pelraro.android.optimum.logic.log.Logger;

class NavitelNavigator extends AbstractNavigator {

    private static final String TAG = NavitelNavigator.class.getSimpleName();

    NavitelNavigator() {
        super("com.navitel", R.string.navigator_navitel);
    }

    @NonNull
    @Override
    public Intent getIntent(@NonNull Context context, double latitude, double longitude) {
        // Out-of-range coordinates are only logged, and the intent is still built from them. E.g.
        // latitude 95 and longitude 30 give a warning and "google.navigation:ll=95.0,30.0".
        if (latitude < -90 || latitude > 90) {
            Logger.warn(TAG, "Wrong latitude " + latitude);
        }

        if (longitude < -180 || longitude > 180) {
            // The longitude warning is tagged with the package name appended to the class tag.
            Logger.warn(TAG + "->" + getPackageName(), "Wrong longitude " + longitude);
        }
        String builder = "google.navigation" +
                         ":ll=" + latitude +
                         "," + longitude;

        Uri uri = Uri.parse(builder);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(getPackageName());

        return intent;
    }

}
