/*
 * Known scanner models; ScannerManager matches the stored preference against these constant names.
 */
package ru.pelraro.android.optimum.scanner.devices;

/**
 * List of some known barcode scanner devices.
 * <br><br>
 * These values are used in preferences so they can not be changed
 * without providing any type of back compatibility.
 * 
 */
public enum BarcodeScanners
{
	Mindeo_MS_3390
}
