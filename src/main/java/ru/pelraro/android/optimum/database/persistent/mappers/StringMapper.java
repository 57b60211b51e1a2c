package ru.pelraro.android.optimum.database.persistent.mappers;

/**
 * String mapper.
 */
public class StringMapper extends PrimitiveTypeMapper<String> {
}
