/*
 * Parses, formats, stores and compares four-part versions with an optional build number.
 * parseVersionInfo reads text with a regex, and readFromFile and writeToFile move the first line
 * of a file through that parser and toString. toString prints "a.b.c.dA(nnn)", which the regex
 * accepts again. toInteger produces a packed integer with two decimal digits per part, and
 * setVersion unpacks it. The persistence layer calls setVersion through its annotation for the
 * Version column, and it fills build from the Build column.
 */
package ru.pelraro.android.optimum.app;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.common.log.Logger;
import ru.pelraro.android.optimum.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.persistent.reflect.PersistentObjectMethod;

public class VersionInfo implements Comparable<VersionInfo> {

	private static final Pattern PATTERN = Pattern.compile("([0-9]+)\\.([0-9]+)\\.([0-9]+)\\.([0-9]+)(?:[Aa\\s]+)?(?:\\(([0-9]+)\\))?");

	private int majorVer;
	private int minorVer;
	private int release;
	private int servPack;
	@DatabaseField(name="Build")
	private int build;

	/**
	 * Returns null when nothing matches. build stays 0 when the bracketed part is absent. A group
	 * too large for int makes parseInt throw.
	 */
	public static VersionInfo parseVersionInfo(String version) {
		Matcher m = PATTERN.matcher(version);
		VersionInfo v = null;
		if (m.find()) {
			v = new VersionInfo();
			v.majorVer = Integer.parseInt(m.group(1));
			v.minorVer = Integer.parseInt(m.group(2));
			v.release = Integer.parseInt(m.group(3));
			v.servPack = Integer.parseInt(m.group(4));
			String build = m.group(5);
			if (build != null)
				v.build = Integer.parseInt(build);
		}
		return v;
	}

	/**
	 * Only the first line is read. A missing or empty file (readLine yields null) or an unmatched
	 * line gives null, and any exception is logged first.
	 */
	public static VersionInfo readFromFile(String fileName) {
		try {
			BufferedReader br = new BufferedReader(new FileReader(fileName));
			try {
				return parseVersionInfo(br.readLine());
			} finally {
				br.close();
			}

		} catch (Exception e) {
			Logger.warn("VersionInfo", "Cannot read version from: " + fileName, e);
			return null;
		}
	}

	/**
	 * Writes the toString form, so readFromFile can parse it back. Any failure, including a null
	 * ver, is logged and returns false.
	 */
	public static boolean writeToFile(String fileName, VersionInfo ver) {
		try {
			BufferedWriter outs = new BufferedWriter(new FileWriter(fileName));
			try {
				outs.write(ver.toString());
			} finally {
				outs.close();
			}
			return true;
		} catch (Exception e) {
			Logger.warn("VersionInfo", "Cannot write version to: " + fileName, e);
			return false;
		}
	}

	public static String toString(int version) {
		VersionInfo v = new VersionInfo();
		v.setVersion(version);
		return v.formatVersion(new StringBuilder(16)).toString();
	}

	@Override	
	public String toString() {
		return formatVersion(new StringBuilder(16)).
			append(String.format(Locale.US, "A(%03d)", build)).toString();
	}

	@PersistentObjectMethod(column = "Version", type=Integer.class)
	private void setVersion(int version) {

		// Unpacks two decimal digits per part: 1020304 gives major 1, minor 2, release 3, servPack
		// 4. Digits above the eighth are dropped.
		majorVer = version % 100000000 / 1000000;
		minorVer = version % 1000000 / 10000;
		release = version % 10000 / 100;
		servPack = version % 100;
	}

	public int toInteger() {

		// Inverse of setVersion. It round-trips only while each part is 0–99, and a larger part
		// spills into the next: minor 100 reads back as major + 1, minor 0.
		return ((majorVer * 100 + minorVer) * 100 + release) * 100 + servPack;
	}

	public int build() {
		return build;
	}

	@Override
	public boolean equals(Object o) {
		// Two versions are equal only when all five numbers, build included, match.
		return o == this || (o != null && o.getClass() == getClass() && compareTo((VersionInfo)o) == 0);
	}

	@Override
	public int compareTo(VersionInfo v) {
		if (majorVer != v.majorVer)
			return majorVer > v.majorVer ? 1 : -1;
		if (minorVer != v.minorVer)
			return minorVer > v.minorVer ? 1 : -1;
		if (release != v.release)
			return release > v.release ? 1 : -1;
		if (servPack != v.servPack)
			return servPack > v.servPack ? 1 : -1;
		if (build != v.build)
			return build > v.build ? 1 : -1;
		return 0;
	}

	private StringBuilder formatVersion(StringBuilder b) {
		return b.append(majorVer).append('.').append(minorVer).
				append('.').append(release).append('.').append(servPack);
	}
}
