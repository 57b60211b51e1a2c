/*
 * Hosts FileExplorerFragment without a save button. It offers two entry points to it: one sets the
 * toolbar subtitle, and one finishes with the picked path.
 */
package ru.pelraro.android.optimum.core;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;

import ru.pelraro.android.optimum.core.fragments.FileExplorerFragment;

/**
 * Picks a file from the device's storage. The chosen path goes back to the caller in the
 * "SELECTED_PATH" extra with RESULT_OK; the toolbar's subtitle shows the folder being browsed.
 */
public class FileExplorerActivity extends BaseSingleActivity {

	@Override
	protected Fragment createFragment(Bundle args) {
		// The arguments are ignored, and the explorer always starts without any.
		return FileExplorerFragment.getInstance();
	}

	@Override
	protected String getName() {
		return getString(R.string.choose_file);
	}

	@Override
	protected boolean isSaveButtonVisible() {
		return false;
	}

	public void setActivitySubtitle(String subtitle) {
		Toolbar toolbar = getToolbar();
		// Nothing is shown while the toolbar is missing.
		if (toolbar != null)
			toolbar.setSubtitle(subtitle);
	}

	public void onPathSelected(String path) {
		Intent result = new Intent();
		result.putExtra("SELECTED_PATH", path);
		// The result is set before finish so that the caller's onActivityResult receives it, as
		// EventViewActivity's does.
		setResult(RESULT_OK, result);
		finish();
	}
}
