/*
 * Contract for an external navigation app: how to find it on the device, show its name, and build
 * the intent that opens a route to a coordinate.
 */
package ru.pelraro.android.optimum.logic.navigation;

import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;

public interface Navigator {

    @NonNull
    String getPackageName();

    @NonNull
    String getName(@NonNull Context context);

    boolean canBeInstalled();

    boolean isInstalled(@NonNull Context context);

    /**
     * Implementations may throw; NavigatorsManager reports such failures through its listener.
     */
    @NonNull
    Intent getIntent(@NonNull Context context, double latitude, double longitude) throws Exception;

}
