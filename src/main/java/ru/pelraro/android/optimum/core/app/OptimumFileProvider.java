/*
 * Subclass of FileProvider with an empty body, giving the app its own provider class.
 */
package ru.pelraro.android.optimum.core.app;

import androidx.core.content.FileProvider;

public class OptimumFileProvider extends FileProvider {
}
