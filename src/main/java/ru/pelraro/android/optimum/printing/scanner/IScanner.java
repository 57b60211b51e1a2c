package ru.pelraro.android.optimum.printing.scanner;

import java.io.IOException;

/**
 * Interface for input data analyze for barcodes
 */
public interface IScanner 
{
	/**
	 * Extract barcode from input byte array
	 * 
	 * @param data - data from input stream
	 * @return extracted barcode as string
	 * @throws NotEnoughData when cannot extract barcode 
	 * @throws IOException on device i/o errors
	 */
	public String getBarcode(byte[] data) throws NotEnoughData, IOException;
}
