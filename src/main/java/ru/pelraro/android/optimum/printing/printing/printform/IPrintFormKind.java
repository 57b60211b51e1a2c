/*
 * Marker type for print form kinds, adding nothing to IValue.
 */
package ru.pelraro.android.optimum.printing.printing.printform;

import ru.pelraro.android.optimum.common.token.IValue;

public interface IPrintFormKind extends IValue {
    /* Marker interface */
}
