/*
 * Holds one static date conversion.
 */
package com.syrodex.optimum.skynet.retail.internal;

import java.util.Date;
import java.util.TimeZone;

public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Shifts the date by the default time zone's offset at that moment, so that its local fields
     * (as Julianday reads them) show the UTC time.
     */
    public static Date toUtc(Date date) {
        long time = date.getTime();
        // Example: at UTC+3 the offset is 10,800,000 ms, so a moment shown as 12:00 local gives a
        // Date shown as 09:00 local.
        return new Date(time - TimeZone.getDefault().getOffset(time));
    }
}
