/*
 * Builds a view intent that opens Waze and starts navigation to the given coordinates, and
 * registers the Waze package name and its display-name string with the base navigator.
 */
package ru.pelraro.android.optimum.logic.navigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;

import ru.pelraro.android.optimum.logic.R;

class WazeNavigator extends AbstractNavigator {

	WazeNavigator() {
		super("com.waze", R.string.navigator_waze);
	}

	@NonNull
	@Override
	public Intent getIntent(@NonNull Context context, double latitude,
			double longitude) {
		// Coordinates use Java's default double formatting, so 55.75 becomes "55.75". The zoom
		// level is fixed at 10.
		String uri = "waze://?ll=" + latitude + "," + longitude
				+ "&navigate=yes&z=" + 10;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
