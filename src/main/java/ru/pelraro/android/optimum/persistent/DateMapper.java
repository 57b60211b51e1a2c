/*
 * Primitive-type mapper for Date values, with all behavior inherited from PrimitiveTypeMapper.
 */
package ru.pelraro.android.optimum.persistent;

import java.util.Date;

public class DateMapper extends PrimitiveTypeMapper<Date> {

}
