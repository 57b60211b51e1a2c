/*
 * Packs a collection of files into a single ZIP archive and reports success as a boolean.
 */
package ru.pelraro.android.optimum.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.pelraro.android.optimum.common.log.Logger;

public class Compress {

	private static final String COMPRESS_TAG = "Compress";
	private static final int BUFFER = 2048;
	
	/**
	 * Files that do not exist are skipped with a verbose log entry. Any failure is logged and
	 * returns false, and the archive written so far stays on disk. Each entry uses the bare file
	 * name, so two files with the same name raise ZipOutputStream's duplicate-entry error and the
	 * call fails.
	 */
	public static boolean zip(Collection<File> _files, String _zipFile) {
		
		try {
			BufferedInputStream origin = null;
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(_zipFile)));
			try {
				byte data[] = new byte[BUFFER];
	
				for(File file : _files) {
					Logger.verbose(COMPRESS_TAG, "Adding: %s", file.toString());
					if (!file.exists()) {
						Logger.verbose(COMPRESS_TAG, "File doesn't exist: %s", file.toString());
						continue;
					}
					
					try {
						FileInputStream fi = new FileInputStream(file);
						origin = new BufferedInputStream(fi, BUFFER);

						// Only getName() is used, so directory structure is not kept inside the
						// archive.
						ZipEntry entry = new ZipEntry(file.getName());
						out.putNextEntry(entry);
						int count;

						// Copies the file in chunks of up to BUFFER bytes, writing only the count
						// actually read.
						while ((count = origin.read(data, 0, BUFFER)) != -1) {
							out.write(data, 0, count);
						}

						out.closeEntry();
					} finally {
						if (origin != null)
							origin.close();
					}
				}
	
				return true;
			} finally {
				if (out != null)
					out.close();
			}
		} catch(Exception e) {
			Logger.error(COMPRESS_TAG, "zipping failed", e);
			return false;
		}
	}
}
