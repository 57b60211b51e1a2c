/*
 * Stand-in for Fabric (io.fabric.sdk.android), which no Maven registry serves.
 * Written from the calls of this project only: a kit is something Fabric starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onStart(Context context);
}
