/*
 * Builds a view intent that hands a destination to one specific map app, identified by its package
 * name.
 */
package ru.pelraro.android.optimum.logic.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;

import ru.pelraro.android.optimum.logic.R;

class GoogleNavigator extends AbstractNavigator {

    GoogleNavigator() {
        super("com.google.android.apps.maps", R.string.navigator_google);
    }

    @NonNull
    @Override
    public Intent getIntent(@NonNull Context context, double latitude, double longitude) {
        // Example: latitude 55.75 and longitude 37.62 give
        // "google.navigation:q=55.75,37.62&mode=d".
        String builder = "google.navigation" +
                         ":q=" + latitude +
                         "," + longitude +
                         "&mode=d";

        Uri uri = Uri.parse(builder);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the intent to the package keeps other apps from handling this URI.
        intent.setPackage(getPackageName());

        return intent;
    }

}
