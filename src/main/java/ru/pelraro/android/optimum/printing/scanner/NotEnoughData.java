package ru.pelraro.android.optimum.printing.scanner;

/**
 * Exception used to notify the {@link Scanner} implementation
 * wants more data from the source to parse.
 *
 */
public class NotEnoughData extends Exception
{
    /**
     * Thrown by getBarcode when the cached bytes hold only part of a barcode.
     */
    private static final long serialVersionUID = 3217668273986742772L;
}
