/*
 * Builds its layout in code: a message with the waiting version, an install button and, unless the
 * update is required, a later button. getUpdateBaseName decides which package the screen is about
 * by asking SyncUpdateManager whether the updates path holds a newer build of the application or
 * of the camera package. That one name then feeds both the version text and the install call. The
 * required flag is read once in onCreate and also governs the back key.
 */
package ru.pelraro.android.optimum.core;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.core.app.AppRunner;
import ru.pelraro.android.optimum.core.recognition.RecognitionPanorama;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.sync.SyncUpdateManager;

/**
 * Offers the new version received by synchronisation (in the updates path) for installation.
 * With the extra "isUpdateRequireAnyway" the update cannot be put off: leaving the screen closes
 * the application.
 */
public class UpdateActivity extends AppCompatActivity {

    private static final String BASE_NAME_OPTIMUM = "Optimum";
    private static final String BASE_NAME_CAMERA = "optimumcamera";

    /**
     * Read from the "isUpdateRequireAnyway" extra (default false); onCreate uses it to decide on
     * the later button and onBackPressed to decide how back behaves.
     */
    private boolean _isUpdateRequired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _isUpdateRequired = getIntent().getBooleanExtra("isUpdateRequireAnyway", false);
        final String baseName = getUpdateBaseName();

        // 16 dp converted to pixels, e.g. 32 px at density 2.0; the cast truncates any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        // With no newer package the version is null and the message gets an empty string in place
        // of the version.
        VersionInfo version = baseName == null ? null
                : SyncUpdateManager.getUpdateVersionInfo(PathManager.getUpdatesPath(), baseName);
        message.setText(getString(R.string.update_new_version_available,
                version == null ? "" : version.toString()));
        layout.addView(message);

        Button install = new Button(this);
        install.setText(R.string.update_install);
        // Without a package name there is nothing to install, so the button stays visible but
        // disabled.
        install.setEnabled(baseName != null);
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncUpdateManager.installNewVersion(UpdateActivity.this, PathManager.getUpdatesPath(), baseName);
                // The screen finishes as soon as installNewVersion returns.
                finish();
            }
        });
        layout.addView(install);

        if (!_isUpdateRequired) {
            Button later = new Button(this);
            later.setText(R.string.update_later);
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            layout.addView(later);
        }

        setContentView(layout);
        setTitle(R.string.update_activity_header);
    }

    /**
     * @return the package whose newer version waits in the updates path, or null
     */
    private String getUpdateBaseName() {
        String path = PathManager.getUpdatesPath();
        // The application is checked before the camera package, so when both have newer builds
        // only the application is offered.
        if (SyncUpdateManager.newerVersionAvailable(path, BASE_NAME_OPTIMUM, VersionInfo.parseFromContext(this)))
            return BASE_NAME_OPTIMUM;
        if (SyncUpdateManager.newerVersionAvailable(path, BASE_NAME_CAMERA,
                RecognitionPanorama.getVersionInfo(getPackageManager())))
            return BASE_NAME_CAMERA;
        return null;
    }

    @Override
    public void onBackPressed() {
        if (_isUpdateRequired) {
            // A required update cannot be dismissed: back exits the whole application instead of
            // returning to the previous screen.
            AppRunner.stopApplication(this);
        } else {
            super.onBackPressed();
        }
    }
}
