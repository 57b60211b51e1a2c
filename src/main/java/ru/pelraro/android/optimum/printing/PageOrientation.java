/*
 * Two page orientations a printer can be set to: landscape or portrait.
 */
package ru.pelraro.android.optimum.printing;

public enum PageOrientation
{
    LANDSCAPE, PORTRAIT
}
