/*
 * Print-form type with a copy count per id, kept in Options under "PrintCopies:" followed by the
 * id and cached in the object after the first read or write. isStandard tests the id against nine
 * fixed constants.
 */
package ru.pelraro.android.optimum.core.print.printform.printforms;

import ru.pelraro.android.optimum.logic.common.Options;
import ru.pelraro.android.optimum.printing.printing.printform.IPrintFormType;

/**
 * Represents types of printing forms.
 *
 */
public class PrintFormType extends PrintFormProperty
                         implements IPrintFormType {

    /**
     * Type ID of printing form types.
     */
    public static final int TYPE_ID = 10;
    
    // Known standard ids
    public static final int kInvoiceBlack   = 149; 
    public static final int kFaktura        = 186;
    public static final int kPKO            = 195;
    public static final int kSpravka        = 197;
    public static final int kCert           = 502;
    public static final int kBill           = 1026;
    public static final int kTTN            = 1033;
    public static final int kTorg12         = 1081;
    public static final int kBlank          = 1101;
    
    
    /**
     * Null until copies() or setCopies() runs; after that it holds the value last read from or
     * written to Options.
     */
    private Integer _copies;

    public PrintFormType() {
        this(-1, "");
    }

    public PrintFormType(int id, String name) {
        super(id, name);
    }

    @Override
    public int copies() {
        if (_copies == null) {
            // A missing option gives 1 copy; for example, id 1081 reads the key
            // "PrintCopies:1081".
            _copies = Options.getInstance().get(option(), 1);
        }
        return _copies;
    }

    @Override
    public void setCopies(int copies) {
        _copies = copies;
        // The value is written through to Options, so a new instance with the same id reads the
        // new count. Instances that have already cached a value keep their old one.
        Options.getInstance().set(option(), _copies);
    }
    
    /**
     * @return Is printform type one of the known standard types?
     */
    public boolean isStandard() {
        int id = id();
        return ( (id == kInvoiceBlack) || 
            (id == kTorg12) ||
            (id == kTTN) ||
            (id == kFaktura) ||
            (id == kPKO) ||
            (id == kBill) ||
            (id == kCert) ||
            (id == kSpravka) ||
            (id == kBlank) 
            );
    }

    private String option() {
        return "PrintCopies:" + id();
    }
}
