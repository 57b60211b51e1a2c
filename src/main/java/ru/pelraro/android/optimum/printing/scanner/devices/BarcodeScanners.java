/*
 * Enumerates the barcode scanner models known to the printing scanner code.
 */
package ru.pelraro.android.optimum.printing.scanner.devices;

public enum BarcodeScanners {
	Mindeo_MS_3390;
}
