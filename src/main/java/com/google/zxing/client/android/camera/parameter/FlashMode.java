/*
 * Flash-mode candidate list; setParameter writes the chosen mode with setFlashMode, while
 * ordering, filtering and retries come from CameraParameter.
 */
package com.google.zxing.client.android.camera.parameter;

import android.hardware.Camera;

import java.util.List;

public class FlashMode extends CameraParameter<String> {

    protected FlashMode(List<String> supportedValues, List<String> desiredValues) {
        super("flash-mode", supportedValues, desiredValues);
    }

    @Override
    protected void setParameter(String value, Camera.Parameters parameters) {
        parameters.setFlashMode(value);
    }

}
