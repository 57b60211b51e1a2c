/*
 * Scene-mode candidate list; setParameter writes the chosen mode with setSceneMode, while
 * ordering, filtering and retries come from CameraParameter.
 */
package com.google.zxing.client.android.camera.parameter;

import android.hardware.Camera;

import java.util.List;

public class SceneMode extends CameraParameter<String> {

    protected SceneMode(List<String> supportedValues, List<String> desiredValues) {
        super("scene-mode", supportedValues, desiredValues);
    }

    @Override
    protected void setParameter(String value, Camera.Parameters parameters) {
        parameters.setSceneMode(value);
    }

}
