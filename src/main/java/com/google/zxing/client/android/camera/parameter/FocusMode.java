/*
 * Focus-mode candidate list; setParameter writes the chosen mode with setFocusMode, while
 * ordering, filtering and retries come from CameraParameter.
 */
package com.google.zxing.client.android.camera.parameter;

import android.hardware.Camera;

import java.util.List;

public class FocusMode extends CameraParameter<String> {

    protected FocusMode(List<String> supportedValues, List<String> desiredValues) {
        super("focus-mode", supportedValues, desiredValues);
    }

    @Override
    protected void setParameter(String value, Camera.Parameters parameters) {
        parameters.setFocusMode(value);
    }

}
