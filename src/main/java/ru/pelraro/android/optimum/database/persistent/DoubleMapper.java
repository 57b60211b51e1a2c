/*
 * Specialises PrimitiveTypeMapper for Double, adding no members.
 */
package ru.pelraro.android.optimum.database.persistent;

public class DoubleMapper extends PrimitiveTypeMapper <Double>{
}
