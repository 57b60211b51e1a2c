/*
 * Hosts DrawingFragment in a single-fragment activity with a save button. show packs the caller's
 * bundle, the attachment name formatter and a title into the launch intent. Saving returns the
 * written file's path to the caller inside that same bundle.
 */
package ru.pelraro.android.optimum.core.drawing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.baseui.activity.BaseSingleActivity;
import ru.pelraro.android.optimum.core.drawing.fragment.DrawingFragment;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;

public class DrawingActivity extends BaseSingleActivity {

    @Override
    protected Fragment createFragment(Bundle data) {
        return DrawingFragment.getInstance(data);
    }

    @Override
    protected String getName() {
        // The title set by show; a missing one gives an empty header.
        String title = getIntent().getStringExtra("KEY_TITLE");
        return title == null ? "" : title;
    }

    @Override
    protected boolean saveData() {
        DrawingFragment fragment = (DrawingFragment)getCurrentFragment();
        String fileName = fragment.save();

        // A null file name counts as failure: the result is canceled and carries no bundle.
        if (fileName == null) {
            setResult(RESULT_CANCELED);
            finish();
            return false;
        }

        // The caller's bundle is echoed back with "Filename" added, so its own keys return
        // unchanged.
        Bundle extras = getIntent().getBundleExtra("KEY_BUNDLE");
        if (extras == null) {
            extras = new Bundle();
        }

        Intent i = new Intent();
        extras.putString("Filename", fileName);
        i.putExtra("KEY_BUNDLE", extras);

        setResult(RESULT_OK, i);
        finish();
        // Both branches finish the activity themselves before returning false.
        return false;
    }

    @Override
    protected boolean isSaveButtonVisible() {
        return true;
    }

    public static void show(Activity activity,
            Bundle extras,
            IAttachmentNameFormat formatter, String headerTitle, int requestCode) {
        Intent i = new Intent(activity, DrawingActivity.class);
        // The formatter is stored in the caller's bundle itself under the key DrawingData.init
        // reads, so extras must not be null.
        extras.putSerializable("attachment_name_formatter",formatter);
        i.putExtra("KEY_BUNDLE", extras);
        i.putExtra("KEY_TITLE", headerTitle);
        activity.startActivityForResult(i, requestCode);
    }

}
