/*
 * Describes a print form by its kind, type, number of copies and template text.
 */
package ru.pelraro.android.optimum.logic;

import ru.pelraro.android.optimum.logic.tradeconditions.printforms.PrintFormKind;
import ru.pelraro.android.optimum.logic.tradeconditions.printforms.PrintFormType;

public interface IPrintForm {
    PrintFormKind kind();

    PrintFormType type();

    int copies();

    String template();
}
