package ru.pelraro.android.optimum.printing.printing.form;

/**
 * Horizontal position of a block on a page.
 */
public enum PositionHorizontal {
	LEFT,
	CENTER,
	RIGHT;
}
