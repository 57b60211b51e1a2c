/*
 * Print form type that also carries a changeable number of copies.
 */
package ru.pelraro.android.optimum.printing.printing.printform;

import ru.pelraro.android.optimum.common.token.IValue;

public interface IPrintFormType extends IValue {
    int copies();
    void setCopies(int i);
}
