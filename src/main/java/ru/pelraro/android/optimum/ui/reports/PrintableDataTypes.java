/*
 * Data types a printable report column can declare for its cells.
 */
package ru.pelraro.android.optimum.ui.reports;

/**
 * Типы печатных данных
 * 
 */
public enum PrintableDataTypes {
    TypeString,
    TypeInteger,
    TypeFloat,
    TypeCurrency,
    TypeBoolean,
    TypeDateTime,
    TypeDateOnly
}
