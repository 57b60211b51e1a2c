/*
 * Specialises PrimitiveTypeMapper for java.util.Date, adding no members.
 */
package ru.pelraro.android.optimum.database.persistent;

import java.util.Date;

public class DateMapper  extends PrimitiveTypeMapper <Date>
{
}
