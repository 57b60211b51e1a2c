package ru.pelraro.android.optimum.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;

import ru.pelraro.android.optimum.core.Camera2Activity;
import ru.pelraro.android.optimum.core.CameraPreviewActivity;
import ru.pelraro.android.optimum.core.OptimumCameraActivity;
import ru.pelraro.android.optimum.core.ThirdPartyCameraWrapperActivity;
import ru.pelraro.android.optimum.logic.IAttachmentNameFormat;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;

public final class CameraService {

    public static void startCamera(@NonNull Activity activity, @NonNull Bundle bundle,
                                   @NonNull IAttachmentNameFormat formatter, int requestCode){
        // The screen is picked from settings and the Android version on every call.
        Intent intent = new Intent(activity, CameraService.getCameraActivityClass(activity));
        // Mutates the caller's bundle; the receiving screen reads the formatter under this key
        // inside "KEY_BUNDLE".
        bundle.putSerializable("attachment_name_formatter", formatter);
        intent.putExtra("KEY_BUNDLE", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startPreviewCamera(@NonNull Activity activity, @NonNull Bundle bundle,
                        @NonNull IAttachmentNameFormat formatter, int requestCode){
        // Always opens the preview screen, whatever the camera setting is.
        Intent intent = new Intent(activity, CameraPreviewActivity.class);
        bundle.putSerializable("attachment_name_formatter", formatter);
        intent.putExtra("KEY_BUNDLE", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Class<?> getCameraActivityClass(Context context) {
        SettingsManager settingsManager = new SettingsManager(context);
        if (settingsManager.isOptimumCamera()) {
            // The built-in camera uses the older screen below Lollipop, since the newer camera API
            // needs API 21 or later.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return OptimumCameraActivity.class;
            } else {
                return Camera2Activity.class;
            }
        } else {
            return ThirdPartyCameraWrapperActivity.class;
        }
    }
}
