package ru.pelraro.android.optimum.db.utils;

import ru.pelraro.android.optimum.common.util.DateUtils;

/**
 * The date helpers under the name the older data classes import; all of them are DateUtils'.
 */
public class DateUtil extends DateUtils {
}
