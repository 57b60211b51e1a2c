/*
 * Opens the camera through the deprecated android.hardware.Camera API. open prefers the first
 * back-facing camera, and GoalResolution checks that a size position stored in the settings still
 * fits the camera's list.
 */
package ru.pelraro.android.optimum.core.prefs;

import android.hardware.Camera;

import java.util.List;

/**
 * Access to the device's back camera for the settings (supported picture sizes) and the
 * application's own camera screen.
 */
public class DeviceCamera {

    /**
     * @return the first back-facing camera, else the first camera, or null when the device has
     * none
     */
    @SuppressWarnings("deprecation")
    public static Camera open() {
        // With no camera, null comes back before any Camera.open call, which would fail.
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Camera ids are scanned in order, so the lowest back-facing id wins.
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return Camera.open(i);
            }
        }
        // Used only when no back camera exists, for example on a device with one front camera. The
        // caller owns the returned camera and must release it.
        return Camera.open(0);
    }

    /**
     * The picture size chosen in the settings: its value is the position in the camera's list of
     * supported picture sizes.
     */
    @SuppressWarnings("deprecation")
    public static class GoalResolution {

        /**
         * @return the position of the chosen size in the list, or -1 when it is not in the list
         */
        public static int findPictureSize(List<Camera.Size> sizes, int index) {
            // For example, with 5 sizes, position 2 gives 2 and position 5 gives -1; a null list
            // also gives -1.
            if (sizes == null || index < 0 || index >= sizes.size()) {
                return -1;
            }
            return index;
        }
    }
}
