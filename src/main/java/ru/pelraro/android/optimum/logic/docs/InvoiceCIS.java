/*
 * Invoice with no storage van. While it has items its sum is computed from them; with none, it is
 * read from the stored _sumRoubles field.
 */
package ru.pelraro.android.optimum.logic.docs;

import ru.pelraro.android.optimum.logic.Van;

public class InvoiceCIS extends Invoice
{
    private static final long serialVersionUID = 1L;

    @Override
    public double getSumRoubles()
    {
        if (getItems().size() != 0)
            return super.getSumRoubles();
        return _sumRoubles;
    }

    @Override
    public Van storage()
    {
        return null;
    }
}
