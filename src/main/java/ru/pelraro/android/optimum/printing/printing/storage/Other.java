/*
 * Names that Variable.create matches in template text besides object types.
 */
package ru.pelraro.android.optimum.printing.printing.storage;

public enum Other {
    PaymentTypeName, TAgentVanName, DocAttr, CurrentTime, CurrentDate, MainStoreName;
}
