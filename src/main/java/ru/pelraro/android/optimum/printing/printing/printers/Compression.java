package ru.pelraro.android.optimum.printing.printing.printers;

/**
 * Compression method enum
 *
 */
public enum Compression {
	/**
	 * none - no compression
	 */
	NONE, 
	/**
	 * pack bits compression
	 */
	PACK_BITS, 
}
