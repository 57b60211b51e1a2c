/*
 * Paper kinds given to setPaperType; PDFPrinter's version ignores them.
 */
package ru.pelraro.android.optimum.printing.printing.printers;

public enum PaperType {
    LIST,
    ROLL,
    THERMO4,
    PERFO12,
    PERFO14,
}
