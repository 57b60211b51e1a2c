/*
 * Hosts a ProductPhotosFragment for one product line, titled with the product name, and delegates
 * saving to it. It keeps a flag of whether photos were ever added and turns it into RESULT_OK for
 * the caller. Camera results carrying its own request code are passed on to the current fragment.
 */
package ru.pelraro.android.optimum.core;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.ProductPhotosFragment;

/**
 * Photos of one product line of a document ("key_dictid", "key_id", "key_attr_id" in KEY_BUNDLE,
 * the product name as "key_product_name"). The camera is started from the activity, so its
 * results are passed on to the fragment.
 */
public class ProductPhotosActivity extends BaseSingleActivity {

    /**
     * Request code compared in onActivityResult; results with any other code are not forwarded to
     * the fragment.
     */
    private static final int REQUEST_CAMERA = 47001;

    /**
     * Set for the life of this activity by onAttachmentsAdded.
     */
    private boolean _attachmentsAdded = false;

    @Override
    protected String getName() {
        return getIntent().getStringExtra("key_product_name");
    }

    @Override
    protected boolean saveData() {
        return ((ProductPhotosFragment) getCurrentFragment()).save();
    }

    @Override
    protected Fragment createFragment(Bundle args) {
        return ProductPhotosFragment.getInstance(args);
    }

    /**
     * Called when photos were added, so the editor reloads the line on return.
     */
    public void onAttachmentsAdded(boolean added) {
        // The flag only ever turns on. Calls with true and then false keep it true, so RESULT_OK,
        // once set, stays.
        _attachmentsAdded = _attachmentsAdded || added;
        if (_attachmentsAdded)
            setResult(RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment starts the camera on behalf of the activity with this request code.
        Fragment fragment = getCurrentFragment();
        if (requestCode == REQUEST_CAMERA && fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }
}
