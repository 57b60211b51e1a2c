/*
 * Hosts the marking scan screen in MarkingScanFragment, with no save button. Leaving with back is
 * blocked until the fragment reports that marking is finished.
 */
package ru.pelraro.android.optimum.core.marking.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.baseui.activity.BaseSingleActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.marking.fragment.MarkingScanFragment;
import ru.pelraro.android.optimum.logic.common.LogicService;

public class MarkingScanViewActivity extends BaseSingleActivity {

    @Override
    protected String getName() {
        // The title is resolved through LogicService instead of the activity's own getString.
        return LogicService.getString(R.string.marking_scan_activity_header);
    }

    @Override
    protected boolean isSaveButtonVisible() {
        return false;
    }

    @Override
    protected Fragment createFragment(Bundle arguments) {
        return MarkingScanFragment.getInstance(arguments);
    }

    @Override
    public void onBackPressed() {
        // If checkMarkingEnded() returns false, the back press is swallowed and the screen stays.
        // The cast assumes the current fragment is the one built by createFragment.
        if (((MarkingScanFragment) getCurrentFragment()).checkMarkingEnded()) {
            super.onBackPressed();
        }
    }

}
