/*
 * Binds PrimitiveTypeMapper to Double and adds no behaviour of its own.
 */
package ru.pelraro.android.optimum.database.persistent.mappers;

public class DoubleMapper extends PrimitiveTypeMapper<Double> {
}
