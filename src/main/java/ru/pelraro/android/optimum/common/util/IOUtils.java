/*
 * Reads streams into memory.
 */
package ru.pelraro.android.optimum.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class IOUtils {

	/**
	 * Reads the stream to its end and gives its text as UTF-8; the stream is not closed.
	 */
	public static String toString(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		// Loops until read returns -1. An empty stream gives "", and the whole content is held in
		// memory before decoding.
		while ((count = input.read(buffer)) != -1) {
			output.write(buffer, 0, count);
		}
		return output.toString("UTF-8");
	}
}
