/*
 * Named document type ids used by DocumentType's id checks.
 */
package ru.pelraro.android.optimum.logic;

public class DocumentTypes2 {
    public static final int AnketSV = 382;
    public static final int EventEdit = 1620;
}
