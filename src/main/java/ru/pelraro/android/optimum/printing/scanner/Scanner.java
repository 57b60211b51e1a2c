package ru.pelraro.android.optimum.printing.scanner;

import java.util.List;

/**
 * Interface to use when implements a scanners
 * of different vendors or models.
 *
 */
public interface Scanner
{
    /**
     * Stays in the cached list and parsing resumes after more bytes arrive.
     */
    int IDM_SCAN_BARCODES = 62233;

    /**
     * Scans the list of data and if found barcode
     * removes it from the list and returns it as a
     * string, otherwise simply remove data until
     * barcode start is found.
     *
     * @param cachedBytes
     * 		bytes to parse
     * @return
     * 		read barcode or null if barcode not detected
     * @throws NotEnoughData
     * 		exception thrown if there is no way to parse
     */
    String getBarcode(List<Byte> cachedBytes) throws NotEnoughData;
}
