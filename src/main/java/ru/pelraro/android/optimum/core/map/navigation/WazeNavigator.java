package ru.pelraro.android.optimum.core.map.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ru.pelraro.android.optimum.logic.R;

class WazeNavigator extends AbstractNavigator {

    WazeNavigator() {
        super("com.waze", R.string.navigator_waze);
    }

    @Override
    public Intent getIntent(Context context, double latitude, double longitude) {
        // No package is set, so any app handling the waze scheme may open it; z is the zoom level.
        String uri = "waze://?ll=" + latitude + "," + longitude + "&navigate=yes&z=10";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // NEW_TASK allows starting from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
