/*
 * Shows the print forms of one document in a PrintDocumentListFragment, with no save button and
 * the document number as the toolbar subtitle.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.PrintDocumentListFragment;

/**
 * Print forms of one document ("document_id", "masterfid" in KEY_BUNDLE); the document number
 * comes as KEY_SUBTITLE.
 */
public class PrintDocumentListActivity extends BaseSingleActivity {

    @Override
    protected String getName() {
        return getString(R.string.print_document);
    }

    @Override
    protected boolean isSaveButtonVisible() {
        return false;
    }

    @Override
    protected Fragment createFragment(Bundle args) {
        return PrintDocumentListFragment.getInstance(args);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subtitle is set after creation, once the toolbar exists. Without the KEY_SUBTITLE
        // extra, getStringExtra gives null, and setSubtitle(null) leaves the toolbar without a
        // subtitle.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setSubtitle(getIntent().getStringExtra("KEY_SUBTITLE"));
    }
}
