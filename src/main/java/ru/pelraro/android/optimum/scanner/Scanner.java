package ru.pelraro.android.optimum.scanner;

import java.util.List;

/**
 * Interface of barcode scanner. All scanner realization should implement
 * that interface.
 *
 */
public interface Scanner
{
	/**
	 * Parse a string with barcode from the data buffer
	 * @param buffer Data to parse
	 * @return Barcode as a string value
	 * @throws NotEnoughData
	 */
	String getBarcode(List<Byte> buffer) throws NotEnoughData;
}
