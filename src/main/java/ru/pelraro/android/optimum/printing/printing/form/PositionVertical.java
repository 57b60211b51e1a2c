package ru.pelraro.android.optimum.printing.printing.form;

/**
 * Vertical position of a block on a page.
 */
public enum PositionVertical {
	TOP,
	BOTTOM;
}
