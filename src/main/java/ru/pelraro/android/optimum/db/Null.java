package ru.pelraro.android.optimum.db;

import ru.pelraro.android.optimum.common.Invalid;

/**
 * The "no data" marks under the name the older data classes import; they are Invalid's.
 */
public interface Null extends Invalid {
}
