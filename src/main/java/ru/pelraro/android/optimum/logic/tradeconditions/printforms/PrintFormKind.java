/*
 * A print form property for a kind. The no-argument constructor gives id -1 and an empty name.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.printforms;

public class PrintFormKind extends PrintFormProperty
{
    public static final int TYPE_ID = 5;

    public PrintFormKind()
    {
        this(-1, "");
    }

    public PrintFormKind(int id, String name)
    {
        super(id, name);
    }
}
