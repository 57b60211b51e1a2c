/*
 * The raster compression modes a printer can be set to.
 */
package ru.pelraro.android.optimum.printing.printers;

public enum Compression
{
	NONE,
	PACK_BITS;
}
