package ru.pelraro.android.optimum.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.android.optimum.database.log.Logger;
import ru.pelraro.android.optimum.database.persistent.reflect.DatabaseField;
import ru.pelraro.android.optimum.database.persistent.reflect.PersistentObjectMethod;

/**
 * Версия приложения в формате <A.B.C.D>(build). <A> - версия приложения,
 * <B> - редакция приложения, <C> - релиз приложения, <D> - сервис пак.
 */
public class VersionInfo implements Comparable<VersionInfo>, Serializable {

	private static final long serialVersionUID = -2321785018274238669L;
	@DatabaseField(name = "Build")
	private int build;
	
	/**
	 * find() lets the match start anywhere in the string; text without four dot-separated numbers
	 * gives null, and a missing "(n)" leaves build 0.
	 */
	public static VersionInfo parseVersionInfo(String versionStr) {
		if ( versionStr == null ) return null;
		VersionInfo version = null;
		Matcher m = PATTERN.matcher(versionStr);
		
		if (m.find()) { 
			version = new VersionInfo();
			version.majorVer = Integer.parseInt(m.group(1));
			version.minorVer = Integer.parseInt(m.group(2));
			version.release = Integer.parseInt(m.group(3));
			version.servPack = Integer.parseInt(m.group(4));
			
			String sbuild = m.group(5);
			if ( sbuild != null ) {
				version.build = Integer.parseInt(sbuild);
			}
		}
		return version;
	}
	
	/**
	 * Returns null when the package is not found or its versionName does not match the pattern.
	 */
	public static VersionInfo parseFromContext(Context context) {
    	VersionInfo info = null;
    	try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0); // getting version of application
			info = parseVersionInfo(pi.versionName);
		}
    	catch (PackageManager.NameNotFoundException e) {}
    	return info;
    }
    
	
	public int getBuild() {
		return build;
	}

	/**
	 * Читает версию приложения из файла.
	 * @return Версия или <code>null</code>, если не удалось прочитать/разобрать файл.
	 */
	public static VersionInfo readFromFile(String filePath) {
		// Only the first line is parsed; any exception from opening, reading or parsing is logged
		// and turns into null.
		try {
			BufferedReader reader = new BufferedReader(new FileReader(filePath));
			try {
				return parseVersionInfo(reader.readLine());
			}
			finally {
				reader.close();
			}
		}
		catch (Exception ex) {
			Logger.warn("VersionInfo", "Cannot read version from: " + filePath);
		}
		return null;
	}

	/**
	 * Записывает версию приложения в файл.
	 * @return <code>true</code> если - успешно, <code>false</code> - в противном случае.
	 */
	public static boolean writeToFile(String filePath, VersionInfo version) {
		// FileWriter replaces the file contents; a null version throws inside the try and yields
		// false.
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
			try {
				writer.write(version.toString());
			}
			finally {
				writer.close();
			}
			return true;
		}
		catch (Exception ex) {
			Logger.warn("VersionInfo", "Cannot write version to: " + filePath, ex);
		}
		return false;
	}
	
	public static String toString(int format) {
		VersionInfo v = new VersionInfo();
		v.setVersion(format);
		return v.formatVersion(new StringBuilder(16)).toString();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = formatVersion(new StringBuilder(16));
		sb.append(String.format(Locale.US, "A(%03d)", build));		
		return sb.toString();
	}
	
	/**
	 * Two decimal digits per part: 9020304 gives major 9020304/1000000 = 9, minor 20304/10000 = 2,
	 * release 304/100 = 3 and servPack 4; the build is untouched.
	 */
	@PersistentObjectMethod(column = "Version", type = Integer.class)
	private void setVersion(int format) {
		majorVer = (format % 100000000)/1000000;
		minorVer = (format % 1000000)/10000;
		release = (format % 10000)/100;
		servPack = (format % 100);
	}
	
	
	/**
	 * Inverse of setVersion while each part is below 100: ((9*100+2)*100+3)*100+4 = 9020304.
	 */
	public int toInteger() {
		return ((majorVer*100 + minorVer) * 100 + release) * 100 + servPack;
	}
	
	public int build() {
		return build;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		
		if (obj != null && obj.getClass() == this.getClass())
			return compareTo((VersionInfo)obj) == 0;
		
		return false;
	}

	//
	//	Comparision functions and properties. 
	//

	
	/**
	 * Major version.
	 */
	private int majorVer;

	/**
	 * Редакция приложения
	 */
	private int minorVer;

	/**
	 * Релиз версии
	 */
	private int release;

	/**
	 * Сервис-пак
	 */
	private int servPack;

	/**
	 * Compares major, minor, release, service pack and then build, returning only -1, 0 or 1.
	 */
	@Override
	public int compareTo(VersionInfo another) {
		if (majorVer != another.majorVer)
			return (majorVer <= another.majorVer) ? -1 : 1;

		if (minorVer != another.minorVer)
			return (minorVer <= another.minorVer) ? -1 : 1;

		if (release != another.release)
			return (release <= another.release) ? -1 : 1;

		if (servPack != another.servPack)
			return (servPack <= another.servPack) ? -1 : 1;

		if (build != another.build)
			return (build <= another.build) ? -1 : 1;
		
		return 0;
	}
	
	private StringBuilder formatVersion(StringBuilder sb) {
		sb.append(majorVer).append('.');
		sb.append(minorVer).append('.');
		sb.append(release).append('.');
		sb.append(servPack);
		return sb;
	}
	
	public boolean isOptimum() {
		return (majorVer == 9 && minorVer == 2);
	}
	
	public boolean isSupervisor() {
		return (majorVer == 9 && minorVer == 3);
	}

	/**
	 * Only a 9.2 version can move to another 9.2, and a 9.3 to another 9.3, and only to a strictly
	 * greater version, build included.
	 */
	public boolean canUpgradeTo(VersionInfo to) {
		return isFromOneFamily(to) && compareTo(to) < 0;
	}

	private boolean isFromOneFamily(VersionInfo to) {
		return this.isOptimum() ? to.isOptimum() : this.isSupervisor() ? to.isSupervisor() : false;
	}
	
	/**
	 * Groups 1-4 are the dotted numbers, then any run of 'A', 'a' or whitespace, then an optional
	 * parenthesized build as group 5.
	 */
	static final private Pattern PATTERN = 
			Pattern.compile("([0-9]+)\\.([0-9]+)\\.([0-9]+)\\.([0-9]+)"
					+ "(?:[Aa\\s]+)?"
					+ "(?:\\(([0-9]+)\\))?");
}
