/*
 * Runs Camera2Fragment in landscape and full screen, passing the intent's KEY_BUNDLE to it as
 * arguments.
 */
package ru.pelraro.android.optimum.core;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import ru.pelraro.android.optimum.core.fragments.Camera2Fragment;

public class Camera2Activity extends FragmentActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView; Android throws if it is called
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_camera);

        // After recreation the fragment manager restores the camera fragment, so a new one is
        // placed only on first creation.
        if (savedInstanceState == null) {
            final Fragment fragment = Camera2Fragment.newInstance();

            final Bundle data = getIntent().getBundleExtra("KEY_BUNDLE");
            fragment.setArguments(data);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }
}
