/*
 * Decodes license ids into type bit masks and tests those masks for single types. fromId turns an
 * id into bits, and each is... method checks that all bits of one constant are set. name lists the
 * localized names of the types present, in a fixed order.
 */
package ru.pelraro.android.optimum.common;

import android.content.Context;

public abstract class LicenseType 
{
	private static final int MONITORING = 0x02;
	/**
	 * TRADING holds two bits, 0x01 and 0x04, and isTrading needs both of them set.
	 */
	private static final int TRADING = 0x05;
	private static final int SERVICE = 0x08;
	private static final int ANDROID = 0x10;
	private static final int WM_DENY = 0x20;
	private static final int EXPEDITOR = 0x80;
	private static final int SUPERVISOR = 0x40;
	private static final int EDUCATION = 0x400;
	private static final int RECOGNITION = 0x2000;
	
	public static int fromId(int id) 
	{
		// ID.ANDROID is 100*1000 + 16*1000 + 1 = 116001, and (116001 - 1)/1000 - 100 = 16, the
		// ANDROID bit.
		return (id - 1)/1000 - 100;
	}
	
	public static String name(Context context, int mask) 
	{
		// names[i] is paired with masks[i], so the license_types array must list names in the
		// order of the masks below.
		String names[] = context.getResources().getStringArray(ru.pelraro.android.optimum.database.R.array.license_types);

		Integer masks[] = new Integer[]{ 
			MONITORING, 
			TRADING, 
			SERVICE, 
			EDUCATION, 
			SUPERVISOR,
			RECOGNITION
			};
		
		StringBuilder list = new StringBuilder();
		for(int i=0; i < masks.length; i++) {
			// A mask with several types yields names joined by " + "; ANDROID, WM_DENY and
			// EXPEDITOR are not listed.
			if ((mask&masks[i]) == masks[i]) {
				if (list.length() > 0)
					list.append(" + ");
				list.append(names[i]);
			}
		}
		
		return list.toString();
	}
	
	public class ID { 
		public static final int ANDROID = 100*1000 + LicenseType.ANDROID*1000 + 1; 
	}
	
	public static boolean isAndroid(int licenseType) 
	{
		return (licenseType & LicenseType.ANDROID) == LicenseType.ANDROID; 
	}
	
    public static boolean isAndroidOnly(int licenseType) 
    {
        // Requires both the ANDROID and WM_DENY bits, 0x30 together.
        return (licenseType & (LicenseType.ANDROID | LicenseType.WM_DENY)) == (LicenseType.ANDROID | LicenseType.WM_DENY); 
    }
    
	public static boolean isEducation(int licenseType) 
	{
		return (licenseType & LicenseType.EDUCATION) == LicenseType.EDUCATION; 
	}
	
	public static boolean isMonitoring(int licenseType) 
	{
		return (licenseType & LicenseType.MONITORING) == LicenseType.MONITORING; 
	}
	
	public static boolean isRecognition(int licenseType) 
	{
		return (licenseType & LicenseType.RECOGNITION) == LicenseType.RECOGNITION; 
	}
	
	public static boolean isService(int licenseType) 
	{
		return (licenseType & LicenseType.SERVICE) == LicenseType.SERVICE; 
	}
	
	public static boolean isSupervisor(int licenseType) 
	{
		return (licenseType & LicenseType.SUPERVISOR) == LicenseType.SUPERVISOR; 
	}
	
	public static boolean isExpeditor(int licenseType)
	{
		return (licenseType & LicenseType.EXPEDITOR) == LicenseType.EXPEDITOR; 
	}
	
	public static boolean isTrading(int licenseType) 
	{
		return (licenseType & LicenseType.TRADING) == LicenseType.TRADING; 
	}
}
