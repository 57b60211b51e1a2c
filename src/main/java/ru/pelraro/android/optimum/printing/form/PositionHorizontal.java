package ru.pelraro.android.optimum.printing.form;

/**
 * Horizontal positioning: left, center, right.
 * 
 * 
 */
public enum PositionHorizontal {
	/**
	 * Horizontal placement choices.
	 */
	LEFT,
	CENTER,
	RIGHT
}
