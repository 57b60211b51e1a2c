/*
 * Page orientation read from a form template and set on the printer.
 */
package ru.pelraro.android.optimum.printing.printing;

public enum PageOrientation {
    LANDSCAPE,
	PORTRAIT
}
