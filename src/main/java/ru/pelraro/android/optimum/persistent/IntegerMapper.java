/*
 * Primitive-type mapper for Integer values, inheriting everything from PrimitiveTypeMapper.
 */
package ru.pelraro.android.optimum.persistent;

public class IntegerMapper extends PrimitiveTypeMapper<Integer> {

}
