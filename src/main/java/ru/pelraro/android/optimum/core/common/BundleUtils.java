/*
 * Writes filter values, identifiers and dates into an Android Bundle and reads dates back.
 * Enumerable values are stored as their int id and dates as epoch milliseconds, and a null value
 * leaves the key out.
 */
package ru.pelraro.android.optimum.core.common;

import android.os.Bundle;

import java.util.Date;

import ru.pelraro.android.optimum.common.token.IValue;
import ru.pelraro.android.optimum.core.filters.simple.DateFilter;
import ru.pelraro.android.optimum.core.filters.simple.EnumerableFilter;

public class BundleUtils {

    public static void put(Bundle bundle, String key, EnumerableFilter filter) {
        IValue value = filter.getValue();
        if (value != null) {
            bundle.putInt(key, value.id());
        }
    }

    public static void put(Bundle bundle, String key, IValue value) {
        if (value != null) {
            bundle.putInt(key, value.id());
        }
    }

    public static void put(Bundle bundle, String key, DateFilter filter) {
        Date date = filter.getValue();
        if (date != null) {
            bundle.putLong(key, date.getTime());
        }
    }

    /**
     * Если date == null, ключ не добавляется
     */
    public static void put(Bundle bundle, String key, Date date) {
        if (date != null) {
            bundle.putLong(key, date.getTime());
        }

    }

    /**
     * A missing key reads as 0 from Bundle.getLong, so the result is null; any stored time at or
     * before the epoch, such as 0 or -1, also comes back as null rather than a Date.
     */
    public static Date getDate(Bundle bundle, String key) {
        long datetime = bundle.getLong(key);
        return datetime > 0 ? new Date(datetime) : null;
    }

}
