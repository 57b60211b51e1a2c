/*
 * Hosts EmployeeReplacementEditorFragment in the single-fragment base and passes the base's save
 * and changed-data checks on to it.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.fragments.EmployeeReplacementEditorFragment;

/**
 * Editor of one employee replacement (agent, substitute, dates); saved with the save button.
 */
public class EmployeeReplacementEditorActivity extends BaseSingleActivity {

    @Override
    protected String getName() {
        return getString(R.string.btn_supervisor_employee_replacement);
    }

    @Override
    protected Fragment createFragment(Bundle args) {
        return EmployeeReplacementEditorFragment.getInstance(args);
    }

    @Override
    protected boolean saveData() {
        // The cast assumes the current fragment is the one createFragment made. The boolean from
        // save() is returned to the base unchanged.
        return ((EmployeeReplacementEditorFragment) getCurrentFragment()).save();
    }

    @Override
    protected boolean isDataChanged() {
        return ((EmployeeReplacementEditorFragment) getCurrentFragment()).wasChanged();
    }
}
