/*
 * Primitive-type mapper for Double values; PrimitiveTypeMapper supplies all behavior.
 */
package ru.pelraro.android.optimum.persistent;

public class DoubleMapper extends PrimitiveTypeMapper<Double> {

}
