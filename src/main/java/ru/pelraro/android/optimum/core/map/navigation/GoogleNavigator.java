package ru.pelraro.android.optimum.core.map.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ru.pelraro.android.optimum.logic.R;

class GoogleNavigator extends AbstractNavigator {

    GoogleNavigator() {
        super("com.google.android.apps.maps", R.string.navigator_google);
    }

    @Override
    public Intent getIntent(Context context, double latitude, double longitude) {
        // Coordinates go in as Java's double text, for example 55.75,37.62, with mode d for
        // driving.
        Uri uri = Uri.parse("google.navigation:q=" + latitude + "," + longitude + "&mode=d");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the package keeps another app from answering the view intent.
        intent.setPackage(getPackageName());
        return intent;
    }
}
