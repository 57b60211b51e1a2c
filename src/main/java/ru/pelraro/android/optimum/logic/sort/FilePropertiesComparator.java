/*
 * Orders files with directories first and sorts each group by name through Sorters.compareStrings.
 */
package ru.pelraro.android.optimum.logic.sort;

import java.io.File;
import java.util.Comparator;

public class FilePropertiesComparator implements Comparator<File> {
	@Override
	public int compare(File f1, File f2) {
		int retVal = 1;

		boolean dir1 = f1.isDirectory();
		boolean dir2 = f2.isDirectory();

		// A directory against a plain file returns -1 or 1 without comparing names.
		if (dir1 && !dir2) {
			retVal = -1;
		} else if (!dir1 && dir2) {
			retVal = 1;
		} else {
			retVal = Sorters.compareStrings(f1.getName(), f2.getName());
		}

		return retVal;
	}
}
