/*
 * Starts the camera application with ACTION_IMAGE_CAPTURE, telling it to write to a file named by
 * the IAttachmentNameFormat in the incoming bundle, and turns its answer into the reply format of
 * OptimumCameraActivity. The file name is the only state. It is saved in onSaveInstanceState and
 * restored in onCreate, because the activity can be recreated while the camera application is in
 * front. onActivityResult accepts the photo only when the file exists and is non-empty; every
 * other path deletes the file and replies with RESULT_CANCELED through finishWithError.
 */
package ru.pelraro.android.optimum.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;

import java.io.File;

import ru.pelraro.android.optimum.common.util.FileUtils;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;

/**
 * Takes a photo with the device's camera application (chosen in the settings instead of the
 * program's own camera) and answers like OptimumCameraActivity: the incoming KEY_BUNDLE with
 * "Filename" (RESULT_OK) or "ErrorMsg" (RESULT_CANCELED).
 */
public class ThirdPartyCameraWrapperActivity extends Activity {

    private static final String TAG = "ThirdPartyCameraWrapperActivity";
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final String KEY_FILENAME_STATE = "key_filename_state";

    /**
     * Absolute path of the photo file; null when no name format was supplied.
     */
    private String _filename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the camera application is already running for the saved file name.
        if (savedInstanceState != null) {
            _filename = savedInstanceState.getString(KEY_FILENAME_STATE);
            return;
        }

        Bundle args = getIntent().getBundleExtra("KEY_BUNDLE");
        IAttachmentNameFormat format = args == null ? null
                : (IAttachmentNameFormat) args.getSerializable(OptimumCameraActivity.KEY_NAME_FORMATTER);
        if (format == null) {
            finishWithError(getString(R.string.take_picture_failed));
            return;
        }
        _filename = format.getName();

        File file = new File(_filename);
        File dir = file.getParentFile();
        // The camera application writes to this path itself, so a missing parent directory is
        // created first; if mkdirs fails, the missing file later sends onActivityResult to the
        // failure branch.
        if (dir != null && !dir.exists())
            dir.mkdirs();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured roots, and the catch below treats that like a missing camera application.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The grant flags give the receiving camera application temporary read and write
            // access to this content URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Logger.error(TAG, "Camera application cannot be started: %s", e.toString());
            finishWithError(getString(R.string.take_picture_failed));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_FILENAME_STATE, _filename);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE_CAPTURE)
            return;

        File file = _filename == null ? null : new File(_filename);
        // Only RESULT_OK together with an existing, non-empty file is a success; RESULT_OK with a
        // 0-byte file, for example, goes to the failure branch.
        if (resultCode == RESULT_OK && file != null && file.exists() && file.length() > 0) {
            Bundle args = getArguments();
            args.putString(OptimumCameraActivity.KEY_FILENAME, _filename);
            Intent result = new Intent();
            result.putExtra("KEY_BUNDLE", args);
            setResult(RESULT_OK, result);
            finish();
        } else {
            // An empty or missing file is left over by a cancelled camera application.
            if (_filename != null)
                FileUtils.deleteFileIfExists(_filename);
            // A cancellation (any result code but RESULT_OK) replies with a null error message;
            // only RESULT_OK without a usable file carries the failure text.
            finishWithError(resultCode == RESULT_OK ? getString(R.string.take_picture_failed) : null);
        }
    }

    private Bundle getArguments() {
        // The reply reuses the caller's KEY_BUNDLE, so whatever the caller put there comes back
        // with the added key; without one, a new bundle is used.
        Bundle args = getIntent().getBundleExtra("KEY_BUNDLE");
        return args == null ? new Bundle() : args;
    }

    private void finishWithError(String errorMsg) {
        Bundle args = getArguments();
        args.putString(OptimumCameraActivity.KEY_ERROR_MSG, errorMsg);
        Intent result = new Intent();
        result.putExtra("KEY_BUNDLE", args);
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
