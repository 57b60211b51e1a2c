/*
 * Keeps one camera setting as an ordered list of candidate values and tries them one at a time.
 * Callers loop while isPermissible() is true, call set() to write the first candidate into
 * Camera.Parameters through the subclass's setParameter, and call notSuitable() to drop it, which
 * moves the next set() on to the next candidate.
 */
package com.google.zxing.client.android.camera.parameter;

import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class CameraParameter<T> {
    public static final String TAG = CameraParameter.class.getName();

    private boolean permissible;

    protected final String name;
    protected T value;
    private final List<T> settableValues = new ArrayList<T>();

    protected CameraParameter(String name, List<T> supportedValues, List<T> desiredValues) {
        this.name = name;
        // This first value is replaced by refreshPermissible at the end of findSettableValues, so
        // in the end permissible is true only if at least one desired value survives filtering.
        this.permissible = desiredValues == null || desiredValues.size() == 0 ? false
                : true;

        findSettableValues(desiredValues, supportedValues);
    }

    public boolean isPermissible() {
        return permissible;
    }

    /**
     * Call only while isPermissible() is true, since it reads the head of the list; value keeps
     * the candidate last written, for notSuitable's log and for checkAllParameters.
     */
    public void set(Camera.Parameters parameters) {
        this.value = settableValues.get(0);
        setParameter(this.value, parameters);
    }

    public void notSuitable() {
        // Removing the head makes the next set() try the next candidate; once the list is empty,
        // permissible turns false and callers' loops stop.
        this.settableValues.remove(0);

        Log.w(TAG, String.format("Parameter (%s) not suitable one of supporting value:%s", name,
                value));

        refreshPermissible();
    }

    private void refreshPermissible() {
        this.permissible = settableValues.size() == 0 ? false : true;
    }

    private void findSettableValues(List<T> desiredValues, List<T> supportedValues) {
        for (T s : desiredValues) {
            // A null supported list means no filtering, so desired order becomes priority order;
            // e.g. desired [barcode, auto] with supported [auto, night] leaves settable [auto].
            if (supportedValues ==  null || supportedValues.contains(s)) {
                settableValues.add(s);
            }
        }
        Log.i(TAG, String.format("Parameter values\nName=%s\nDesired=%s\nSupported=%s\nSettable=%s",
                name,
                desiredValues == null ? "all" : desiredValues.toString(),
                supportedValues == null ? "all" : supportedValues.toString(),
                settableValues == null ? "all" : settableValues.toString()));
        refreshPermissible();
    }

    protected abstract void setParameter(T value, Camera.Parameters parameters);

    @Override
    public String toString() {
        return String.format("Parameter ( name = %s :: settable values = %s)", name, settableValues);
    }

}
