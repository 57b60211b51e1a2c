/*
 * Activity that finishes as soon as it is created; PositionService launches it when its task is
 * removed.
 */
package ru.pelraro.android.optimum.core.gps;

import android.app.Activity;
import android.os.Bundle;

public class PositionDummyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
