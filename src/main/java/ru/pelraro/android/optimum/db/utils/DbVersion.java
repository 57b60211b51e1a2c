package ru.pelraro.android.optimum.db.utils;

/**
 * 
 * Utilities to operate with database version values.
 *
 */

public class DbVersion {
	

	// converts database version from its string representation to integer
	// version should have 4 parts in format XX.XX.XX.XX
	public static int toInt(String version) {
		int[] v = new int[4];
		final String spoint = ".";
		String s = version.concat(spoint);
		
		for (int i = 0; i < v.length; ++i) {
			int point = s.indexOf(spoint);
			String subString = s.substring(0, point);
			// replaceFirst treats its argument as a regex, so the dot in it matches any character.
			s = s.replaceFirst(subString + spoint, "");
			v[i] = Integer.valueOf(subString); 
		}
		return make(v[0], v[1], v[2], v[3]);
	}

	// creates version number from version
	private static int make(int v0, int v1, int v2, int v3) {
		// Each part takes two decimal digits, so parts above 99 spill into the next part and the
		// value no longer round-trips.
		return ((v0 * 100 + v1) * 100 + v2) * 100 + v3;
	}

	// formats database version from its integer representation to string
	public static String toString(int version) {
		return String.format("%d.%d.%d.%d", 
				version % 100000000 / 1000000,
				version % 1000000 / 10000,
				version % 10000 / 100,
				version % 100);
	}
	
}
