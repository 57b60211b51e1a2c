/*
 * Maps license ids to bit masks of license types and tests a mask for single type flags. fromId
 * turns an id into a mask, each is* method checks that every bit of its flag is set, and name
 * builds a display string from localized names in a resource array.
 */
package ru.pelraro.android.optimum.sync.common;

import android.content.Context;

import ru.pelraro.android.optimum.database.R;

public abstract class LicenseType {
	
	public class ID {
		public static final int ANDROID = 116001;
	}
	
	private static final int MONITORING	=   (1 << 1); // "Мониторинг",
	/**
	 * Trading uses two bits (value 5), and isTrading needs both, so a mask with only bit 0 or only
	 * bit 2 is not trading.
	 */
	private static final int TRADING 	=   (1 << 2) | (1 << 0); // "Торговля"
	private static final int SERVICE 	=   (1 << 3); // "Сервисный"
	private static final int ANDROID 	=   (1 << 4); // "Для Android",
	private static final int WM_DENY 	=   (1 << 5); // "Запрет WinMobile"
	private static final int SUPERVISOR =   (1 << 6); // "Супервайзерская"
	private static final int EXPEDITOR 	=   (1 << 7); // "Для экспедитора",
	private static final int EDUCATION 	=  (1 << 10); // "Обучение",
	private static final int OMK 		=  (1 << 12); // "Для ОМК",
	private static final int SMARTLOOK 	=  (1 << 13); // "Для СмартЛук",
	private static final int POSM 		=  (1 << 17);  // "Для ПОСМ"
	
	/**
	 * Integer division picks the thousands block: 116001 gives (116000 / 1000) - 100 = 16, which
	 * is the ANDROID bit.
	 */
	static public int fromId(int licenseId) { return (((licenseId - 1) / 1000) - 100);	}
	
	public static String name(Context ctx, int mask) {
		String[] names = ctx.getResources().getStringArray(R.array.license_types);		
	 
		// This order must match the entries of the license_types array, because idx pairs each
		// flag with names[idx]; ANDROID and WM_DENY have no name here.
		Integer[] arr = {MONITORING, TRADING, SERVICE, EDUCATION, SUPERVISOR,
				EXPEDITOR, OMK, SMARTLOOK, POSM};
		StringBuilder sb = new StringBuilder();
		int idx = 0;
		for (Integer v: arr) {
			if ((v & mask) == v) {
				if (sb.length()>0)
					sb.append(" + ");
				sb.append(names[idx]);
			}
			idx++;
		}
		return sb.toString();
	}
	
	public static boolean isAndroid (int mask) {
		return (mask & ANDROID) == ANDROID;
	}
	
	public static boolean isAndroidOnly (int mask) {
		// True only when the Android bit and the WM_DENY bit are both set.
		return (mask & (ANDROID | WM_DENY)) == (ANDROID | WM_DENY);
	}
	
	public static boolean isEducation(int mask)	{
		return (mask & EDUCATION) == EDUCATION;
	}
	
	public static boolean isExpeditor(int mask) {
		return (mask & EXPEDITOR) == EXPEDITOR;
	}
	
	public static boolean isMonitoring(int mask) {
		return (mask & MONITORING) == MONITORING;
	}
	
	public static boolean isOmk(int mask) {
		return (mask & OMK) == OMK;
	}
	
	public static boolean isPosm(int mask) {
		return (mask & POSM) == POSM;
	}
	
	public static boolean isService (int mask) {
		return (mask & SERVICE) == SERVICE;
	}
	
	public static boolean isSmartlook (int mask) {
		return (mask & SMARTLOOK) == SMARTLOOK;
	}
	
	public static boolean isSupervisor(int mask) {
		return (mask & SUPERVISOR) == SUPERVISOR;
	}
	
	public static boolean isTrading(int mask) {
		return (mask & TRADING) == TRADING;
	}
}
