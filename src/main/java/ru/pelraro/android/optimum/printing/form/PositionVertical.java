package ru.pelraro.android.optimum.printing.form;

/**
 * Vertical positioning: top or bottom.
 * 
 * 
 */
public enum PositionVertical {
	/**
	 * Vertical placement choices.
	 */
	TOP, BOTTOM
}
