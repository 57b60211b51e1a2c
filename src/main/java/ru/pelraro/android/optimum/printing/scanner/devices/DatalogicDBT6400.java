package ru.pelraro.android.optimum.printing.scanner.devices;

public class DatalogicDBT6400 extends AbstractScanner {

	/**
	 * In general, the end of the input line for barcode scanner contains "\r".
	 */
	@Override
	protected byte[] getEnding() {
		// The barcode text ends at the first carriage return (0x0D).
		byte[] ending = {0x0D};
		return ending;
	}
}
