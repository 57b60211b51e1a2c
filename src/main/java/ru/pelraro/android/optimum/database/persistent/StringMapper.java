/*
 * Specializes PrimitiveTypeMapper to String and adds no members of its own.
 */
package ru.pelraro.android.optimum.database.persistent;

public class StringMapper extends PrimitiveTypeMapper<String>{
}
