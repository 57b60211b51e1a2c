/*
 * Builds camera setting candidates from what the camera reports and applies them by trial. Each
 * candidate is written with camera.setParameters; a RuntimeException marks it unsuitable, and the
 * saved flattened parameters are restored before the next try. setParametersForThisCamera applies
 * focus mode, scene mode and preview size in that order and keeps the first accepted value of
 * each. getAvalailableFlashStates instead tries every flash candidate and returns the ones
 * accepted. Flattened parameter strings are parsed into maps so that each change can be logged.
 */
package com.google.zxing.client.android.camera.parameter;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CameraParameterFactory {

    public static final String TAG = CameraParameterFactory.class.getName();

    /**
     * Result holds the accepted modes in the order torch, on, auto, off; the camera keeps the last
     * mode it accepted, because only the local Parameters object is restored after each try.
     */
    public final static List<String> getAvalailableFlashStates(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> result = CameraParameterFactory.checkAllParameters(camera,getFlashMode(parameters, "torch", "on", "auto", "off"));

        Log.i(TAG, "Avalailable Flash States is " + result.toString());

        return result;
    }

    public final static void setParametersForThisCamera(Camera camera) {
        Log.i(TAG, "Setting parameters for this camera - START!");

        long t1 = System.currentTimeMillis();

        Camera.Parameters parameters = camera.getParameters();
        // Snapshot taken before any change, so each Diff log shows the total change from the
        // starting state, not only the last step.
        String defaultParameters = camera.getParameters().flatten();
        List<CameraParameter<?>> generatedParameters = CameraParameterFactory
                .generateParameters(parameters);

        for (CameraParameter<?> p : generatedParameters) {
            Log.i(TAG, "Try set " + p.toString());

            // The result is ignored: a setting with no accepted candidate stays at the camera's
            // current value, and the next setting is still tried.
            CameraParameterFactory.trySetParameter(camera, p);

            Log.i(TAG, "Diff is "
                    + CameraParameterFactory.diffParameters(defaultParameters, camera
                            .getParameters().flatten()));
        }

        // Elapsed milliseconds as seconds, e.g. 1530 ms logs time = 1.530000.
        Log.i(TAG, String.format("Setting parameters for this camera - END! (time = %f)",
                (System.currentTimeMillis() - t1) / 1000.0));
    }

    private final static SceneMode getSceneMode(Camera.Parameters parameters) {
        List<String> supportedValues = parameters.getSupportedSceneModes();
        // An empty list, unlike null, filters out every desired value, so scene mode is not
        // permissible and is never set.
        if (supportedValues == null) {
            supportedValues =  new LinkedList<String>();
        }
        List<String> desiredValues = new LinkedList<String>();

        desiredValues.add(Camera.Parameters.SCENE_MODE_BARCODE);
        desiredValues.add(Camera.Parameters.SCENE_MODE_AUTO);

        return new SceneMode(supportedValues, desiredValues);
    }

    @SuppressLint("InlinedApi")
    private final static FocusMode getFocusMode(Camera.Parameters parameters) {
        // Left as null when the camera reports none, and CameraParameter then treats every desired
        // focus mode as settable.
        List<String> supportedValues = parameters.getSupportedFocusModes();
        List<String> desiredValues = new LinkedList<String>();

        // The SDK string is parsed, and from Gingerbread on continuous video focus goes first,
        // ahead of auto, macro and edof.
        if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
            desiredValues.add(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        desiredValues.add(Camera.Parameters.FOCUS_MODE_AUTO);
        desiredValues.add(Camera.Parameters.FOCUS_MODE_MACRO);
        desiredValues.add(Camera.Parameters.FOCUS_MODE_EDOF);

        return new FocusMode(supportedValues, desiredValues);
    }

    /**
     * The varargs order becomes the priority order of the candidates.
     */
    private final static FlashMode getFlashMode(Camera.Parameters parameters, String... values) {
        List<String> supportedValues = parameters.getSupportedFlashModes();
        if (supportedValues == null) {
            supportedValues =  new LinkedList<String>();
        }
        List<String> desiredValues = new LinkedList<String>();
        for (String v : values) {
            desiredValues.add(v);
        }

        return new FlashMode(supportedValues, desiredValues);
    }

    private final static PreviewSize getPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> supportedValues = parameters.getSupportedPreviewSizes();

        return new PreviewSize(supportedValues);
    }

    private final static List<CameraParameter<?>> generateParameters(Camera.Parameters parameters) {
        List<CameraParameter<?>> result = new LinkedList<CameraParameter<?>>();
        result.add(getFocusMode(parameters));
        result.add(getSceneMode(parameters));
        // List order is the order of application; each later setting is tried on parameters that
        // already hold the values accepted before it.
        result.add(getPreviewSize(parameters));

        return result;
    }

    private final static boolean trySetParameter(Camera camera, CameraParameter<?> p) {
        // Read fresh from the camera so earlier accepted settings are kept; the snapshot lets a
        // rejected value be undone before the next candidate.
        Camera.Parameters parameters = camera.getParameters();
        String defaultParameters = parameters.flatten();
        while (p.isPermissible()) {
            p.set(parameters);
            try {
                camera.setParameters(parameters);
            } catch (RuntimeException ex) {
                p.notSuitable();
                parameters.unflatten(defaultParameters);
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike trySetParameter, it carries on after a success, calling notSuitable to move past each
     * candidate until all have been tried.
     */
    private final static <T> List<T> checkAllParameters(Camera camera, CameraParameter<T> p) {
        List<T> result = new LinkedList<T>();

        Camera.Parameters parameters = camera.getParameters();
        String defaultParameters = parameters.flatten();
        while (p.isPermissible()) {
            p.set(parameters);
            try {
                camera.setParameters(parameters);
                result.add(p.value);
                p.notSuitable();
            } catch (RuntimeException ex) {
                p.notSuitable();
            }
            // Restoring after every try means each candidate is tested against the same base, not
            // against the one tried before it.
            parameters.unflatten(defaultParameters);
        }

        return result;
    }

    /**
     * Only keys of a are checked, and a key missing from b shows as null; e.g. "x=1;y=2" against
     * "x=1;y=3" gives " key = y :: values = (2,3) ".
     */
    private final static String diffParameters(String a, String b) {
        StringBuffer sb = new StringBuffer();

        Map<String, String> hashA = convertToHashMap(a);
        Map<String, String> hashB = convertToHashMap(b);

        for (String key : hashA.keySet()) {
            if (!hashA.get(key).equals(hashB.get(key))) {
                sb.append(String.format(" key = %s :: values = (%s,%s) ", key, hashA.get(key),
                        hashB.get(key)));
            }
        }
        return sb.toString();
    }

    private final static HashMap<String, String> convertToHashMap(String str) {
        HashMap<String, String> result = new HashMap<String, String>();
        String[] parsedSemicolon = str.split(";");

        for (String s : parsedSemicolon) {
            String[] parsedEqual = s.split("=");

            // Any entry that does not split into exactly two parts maps its first part to an empty
            // string; e.g. "k=" (trailing empties are dropped by split) and "k=1=2" both store k
            // with an empty value.
            if (parsedEqual.length == 2) {
                result.put(parsedEqual[0], parsedEqual[1]);
            } else {
                result.put(parsedEqual[0], new String());
            }
        }

        return result;
    }
}
