/*
 * The init hook takes the Application and, as written, does nothing.
 */
package ru.pelraro.android.optimum;

import android.app.Application;

public class StethoUtil {
    public static void init(Application app) {
    }
}
