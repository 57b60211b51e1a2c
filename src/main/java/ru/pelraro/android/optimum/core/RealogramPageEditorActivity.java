/*
 * Opens the realogram view fragment in editing mode at the page requested by the intent, and
 * delegates save and change checks to it.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.recognition.ui.RealogramViewFragment;

/**
 * Editing of the realogram pages of the current document (from the realogram tab's edit action):
 * the realogram pager in editing mode, opened at "extra_position". Saving checks that every page
 * has its products; the recognition that may follow runs in this activity's container and
 * finishes it.
 */
public class RealogramPageEditorActivity extends BaseSingleActivity {

    @Override
    protected String getName() {
        return getString(R.string.realogram);
    }

    @Override
    protected Fragment createFragment(Bundle args) {
        // Copies the arguments so the added keys don't change the bundle it was given. Null
        // arguments start from an empty bundle.
        Bundle bundle = args == null ? new Bundle() : new Bundle(args);
        bundle.putBoolean("extra_editing", true);
        // Without the extra, the position is -1, which is passed on as is.
        bundle.putInt("extra_position", getIntent().getIntExtra("extra_position", -1));
        return RealogramViewFragment.getInstance(bundle);
    }

    @Override
    protected boolean saveData() {
        return ((RealogramViewFragment) getCurrentFragment()).saveData();
    }

    @Override
    protected boolean isDataChanged() {
        return ((RealogramViewFragment) getCurrentFragment()).isDataChanged();
    }
}
