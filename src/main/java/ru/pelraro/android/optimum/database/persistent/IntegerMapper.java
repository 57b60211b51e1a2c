package ru.pelraro.android.optimum.database.persistent;

/**
 * Маппер для целочисленных значений
 */
public class IntegerMapper extends PrimitiveTypeMapper<Integer> {

}
