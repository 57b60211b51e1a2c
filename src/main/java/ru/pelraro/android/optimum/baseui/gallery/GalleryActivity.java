/*
 * Full-screen host for GalleryPagerFragment, created with the bundle that AttachmentsListFragment
 * nests under KEY_BUNDLE.
 */
package ru.pelraro.android.optimum.baseui.gallery;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import ru.pelraro.android.optimum.baseui.R;

public class GalleryActivity extends AppCompatActivity {
    private static final String CURRENT_FRAGMENT_TAG = "current_fragment_tag";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features and flags must be set before any content is added, hence before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.baseui_activity_base_single);
        getToolbar().setVisibility(View.GONE);

        // On recreation the fragment manager restores the tagged fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Bundle mBundle = getIntent().getBundleExtra("KEY_BUNDLE");
            ft.add(R.id.container, GalleryPagerFragment.newInstance(mBundle), CURRENT_FRAGMENT_TAG);
            ft.commit();
        }
    }

    private Toolbar getToolbar() {
        return findViewById(R.id.toolbar);
    }
}
