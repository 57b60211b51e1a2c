/*
 * Preview size setting whose candidates are all supported sizes, largest area first. The supported
 * list passed up is null, so nothing is filtered, and trial by the factory settles on the largest
 * size the camera accepts.
 */
package com.google.zxing.client.android.camera.parameter;

import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PreviewSize extends CameraParameter<Camera.Size> {

    public final static String TAG = PreviewSize.class.getName();

    protected PreviewSize(List<Camera.Size> supportedValues) {
        super("preview-size", null, supportedToDesired(supportedValues));
    }

    private final static List<Camera.Size> supportedToDesired(List<Camera.Size> supportedValues) {
        // Sorting a copy leaves the caller's list in its original order.
        List<Camera.Size> desiredValues = new ArrayList<Camera.Size>(supportedValues);

        Collections.sort(desiredValues, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size lhs, Camera.Size rhs) {
                int lhsPixels = lhs.height * lhs.width;
                int rhsPixels = rhs.height * rhs.width;

                // Descending by pixel count, e.g. 1920x1080 (2073600) before 1280x720 (921600);
                // sizes with equal area keep their order because Collections.sort is stable.
                return rhsPixels < lhsPixels ? -1 : rhsPixels > lhsPixels ? 1 : 0;
            }
        });

        Log.i(TAG, "Sorted supported preview size: " + desiredValues);

        return desiredValues;
    }

    @Override
    protected void setParameter(Camera.Size value, Camera.Parameters parameters) {
        parameters.setPreviewSize(value.width, value.height);
    }

}
