package ru.pelraro.android.optimum.core.print.printform.printforms;

import ru.pelraro.android.optimum.printing.printing.printform.IPrintFormKind;

/**
 * Represents kind of printing forms.
 *
 */
public class PrintFormKind extends PrintFormProperty
                           implements IPrintFormKind {
    
    /**
     * Type ID of printing form kinds.
     */
    public static final int TYPE_ID = 5;
    
    public PrintFormKind() {
        // The no-argument constructor yields a placeholder with id -1 and an empty name,
        // presumably for the persistence layer to fill.
        this(-1, "");
    }
    
    public PrintFormKind(int id, String name) {
        super(id, name);
    }
    
}
