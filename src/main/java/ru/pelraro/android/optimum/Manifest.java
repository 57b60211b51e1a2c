/*
 * Holds the app's custom permission name as a string constant.
 */
package ru.pelraro.android.optimum;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "ru.pelraro.android.optimum.permission.MAPS_RECEIVE";
    }
}
