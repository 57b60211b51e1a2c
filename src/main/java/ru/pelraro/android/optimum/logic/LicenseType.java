/*
 * Maps license ids to type bits and tests capabilities on a combined bit mask. fromId turns an id
 * into its type bits, and each predicate checks that all bits of its flag are set.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.OptimumApplication;

abstract class LicenseType {
    // @formatter:off
    // Bit
    private static final int MONITORING  = 0x02;
    /**
     * Spans two bits, 0x01 and 0x04, so isTrading needs both set.
     */
    private static final int TRADING     = 0x05;
    private static final int SERVICE     = 0x08;
    private static final int ANDROID     = 0x10;
    private static final int WM_DENY     = 0x20;
    private static final int SUPERVISOR  = 0x40;
    private static final int EXPEDITOR  = 0x80;
    private static final int EDUCATION = 0x400;
    // @formatter:on

    public class ID {
        /**
         * fromId(116001) gives 16, the ANDROID bit.
         */
        public final static int ANDROID = 116001;
    }

    public static int fromId(final int id) {
        // Integer arithmetic: ids 116001 to 117000 give 16, while 116000 gives 15.
        return (id - 1) / 1000 - 100;
    }

    public static String name(final int type) {
        // Entries of the license_types array match monitoring, trading and service by position, so
        // the array needs at least three entries.
        final String[] names = OptimumApplication.app().getResources()
                .getStringArray(R.array.license_types);

        final Integer[] all = {
                MONITORING, TRADING, SERVICE
        };
        StringBuilder sb = new StringBuilder();
        for (int index = 0, size = all.length; index < size; index++) {
            // Several matches are joined with " + "; a type with none of these bits gives an empty
            // string.
            if ((all[index] & type) == all[index]) {
                if (sb.length() > 0) {
                    sb.append(" + ");
                }
                sb.append(names[index]);
            }
        }

        return sb.toString();
    }

    public static boolean isMonitoring(int type) {
        return (type & MONITORING) == MONITORING;
    }

    public static boolean isTrading(int type) {
        return (type & TRADING) == TRADING;
    }

    public static boolean isService(int type) {
        return (type & SERVICE) == SERVICE;
    }

    public static boolean isAndroid(int type) {
        return (type & ANDROID) == ANDROID;
    }

    public static boolean isSupervisor(int type) {
        return (type & SUPERVISOR) == SUPERVISOR;
    }

    public static boolean isAndroidOnly(int type) {
        // True only when both the ANDROID and WM_DENY bits are set.
        return (type & (ANDROID | WM_DENY)) == (ANDROID | WM_DENY);
    }

    public static boolean isExpeditor(int type) {
        return (type & (EXPEDITOR)) == (EXPEDITOR);
    }

    public static boolean isEducation(int type) {
        return (type & (EDUCATION)) == (EDUCATION);
    }
}
