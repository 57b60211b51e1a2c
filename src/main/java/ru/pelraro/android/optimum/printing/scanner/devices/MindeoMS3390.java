/*
 * Pulls terminated barcode strings out of a shared byte list for one scanner model. Each barcode
 * and its terminator are removed from the list as they are read.
 */
package ru.pelraro.android.optimum.printing.scanner.devices;

import java.io.UnsupportedEncodingException;
import java.util.List;

import ru.pelraro.android.optimum.printing.scanner.NotEnoughData;
import ru.pelraro.android.optimum.printing.scanner.Scanner;

public class MindeoMS3390 implements Scanner {
	private static final byte[] END = { 13, 10 };

	/**
	 * The first END pair wins. For [a, b, END[0], END[1], c] it matches at i=3, returns a and b as
	 * ASCII text, and leaves only c in the list.
	 */
	public String getBarcode(List<Byte> data) throws NotEnoughData {
		for (int i = 1; i < data.size(); i++) {
			if (data.get(i - 1) == END[0] && data.get(i) == END[1]) {
				byte[] bytes = new byte[i - 1];
				for (int j = 0; j < bytes.length; j++) {
					bytes[j] = data.get(0);
					data.remove(0);
				}
				data.remove(0);
				data.remove(0);
				String result;
				try {
					result = new String(bytes, "ASCII");
				} catch (UnsupportedEncodingException e) {
					break;
				}
				return result;
			}
		}
		// Without a complete terminator the list is left untouched, so the caller can append more
		// bytes and call again.
		throw new NotEnoughData();
	}
}
