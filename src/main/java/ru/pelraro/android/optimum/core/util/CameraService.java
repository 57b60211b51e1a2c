/*
 * Launches camera activities for a photo result and supplies a serializable rule for naming the
 * photo file. Each start method puts the name formatter into the caller's bundle, so the bundle
 * passed in is itself modified. The bundle is then attached to the intent and the activity is
 * started for a result with the given request code. For startCamera, settings and the Android
 * version decide which camera screen opens, while startPreviewCamera always opens the preview
 * screen.
 */
package ru.pelraro.android.optimum.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.File;

import ru.pelraro.android.optimum.core.Camera2Activity;
import ru.pelraro.android.optimum.core.CameraPreviewActivity;
import ru.pelraro.android.optimum.core.OptimumCameraActivity;
import ru.pelraro.android.optimum.core.ThirdPartyCameraWrapperActivity;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;

public final class CameraService {

    public static void startCamera(@NonNull Activity activity, @NonNull Bundle bundle,
                                   @NonNull IAttachmentNameFormat formatter, int requestCode){
        // The formatter travels inside the nested bundle under KEY_BUNDLE, not as a top-level
        // extra, and this overload stores it exactly as given, with no default.
        Intent intent = new Intent(activity, CameraService.getCameraActivityClass(activity));
        bundle.putSerializable("attachment_name_formatter", formatter);
        intent.putExtra("KEY_BUNDLE", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the camera for a fragment, so the result comes back to the fragment; with a null
     * formatter the photo gets the default name ({@link #generateNameFormat()}).
     */
    public static void startCamera(@NonNull Fragment fragment, @NonNull Bundle bundle,
                                   IAttachmentNameFormat formatter, int requestCode){
        Intent intent = new Intent(fragment.requireContext(),
                CameraService.getCameraActivityClass(fragment.requireContext()));
        bundle.putSerializable("attachment_name_formatter",
                formatter != null ? formatter : generateNameFormat());
        intent.putExtra("KEY_BUNDLE", bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startPreviewCamera(@NonNull Activity activity, @NonNull Bundle bundle,
                        @NonNull IAttachmentNameFormat formatter, int requestCode){
        Intent intent = new Intent(activity, CameraPreviewActivity.class);
        bundle.putSerializable("attachment_name_formatter", formatter);
        intent.putExtra("KEY_BUNDLE", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Class<?> getCameraActivityClass(Context context) {
        SettingsManager settingsManager = new SettingsManager(context);
        if (settingsManager.isOptimumCamera()) {
            // The Camera2 API exists only from Lollipop (API 21), so older devices get the legacy
            // built-in camera activity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return OptimumCameraActivity.class;
            } else {
                return Camera2Activity.class;
            }
        } else {
            // When the setting is off, the third-party wrapper activity is used whatever the
            // Android version.
            return ThirdPartyCameraWrapperActivity.class;
        }
    }

    /**
     * Default name format: a not yet used "<millis>.jpg" in the attachments folder.
     */
    public static IAttachmentNameFormat generateNameFormat() {
        return new DefaultNameFormat();
    }

    private static final class DefaultNameFormat implements IAttachmentNameFormat {
        /**
         * Instances are stored in a Bundle with putSerializable, so this class must stay
         * serializable.
         */
        private static final long serialVersionUID = 1L;

        @Override
        public String getName() {
            String dir = PathManager.getAttachmentsPath();
            String filename;
            // Loops while a file with the generated name already exists, re-reading the clock
            // until it passes the taken millisecond.
            do {
                filename = String.format("%s/%d.jpg", dir, System.currentTimeMillis());
            } while ((new File(filename)).exists());
            return filename;
        }
    }
}
