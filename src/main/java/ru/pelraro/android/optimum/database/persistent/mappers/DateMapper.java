/*
 * Binds PrimitiveTypeMapper to java.util.Date and adds no behaviour of its own.
 */
package ru.pelraro.android.optimum.database.persistent.mappers;

import java.util.Date;

public class DateMapper extends PrimitiveTypeMapper<Date> {
}
