/*
 * Stand-in for Fabric (io.fabric.sdk.android), which no Maven registry serves.
 * Written from the calls of this project only: starts the given kits once, locally; sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    private static Fabric _instance;

    private final List<Kit> _kits = new ArrayList<Kit>();

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (_instance == null) {
            _instance = new Fabric();
            for (Kit kit : kits) {
                kit.onStart(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                _instance._kits.add(kit);
            }
        }
        return _instance;
    }
}
