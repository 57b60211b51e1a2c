/*
 * A print form type that keeps its copy count in Options under a key built from its id, and caches
 * the count after the first read. isStandard() reports whether the id is one of the listed
 * constants.
 */
package ru.pelraro.android.optimum.logic.tradeconditions.printforms;

import ru.pelraro.android.optimum.logic.common.Options;

public class PrintFormType extends PrintFormProperty
{
    public static final int     TYPE_ID  = 10;

    public static final int     kTTN     = 1033;
    public static final int     kInvoiceBlack = 149;
    public static final int     kBill    = 1026;
    public static final int     kFaktura = 186;
    public static final int     kCert    = 502;
    public static final int     kPKO     = 195;
    public static final int     kSpravka = 197;
    public static final int     kTorg12  = 1081;
    public static final int     kBlank   = 1101;

    private Integer  _copies;

    public PrintFormType()
    {
        this(-1, "");
    }

    public PrintFormType(int id, String name)
    {
        super(id, name);
    }

    public int copies()
    {
        // The first call reads the option with a default of 1. Later calls return the cached value
        // without reading Options again, and setCopies updates both the cache and Options.
        if (_copies == null)
        {
            _copies = Options.get(option(), 1);
        }
        return _copies;
    }

    public void setCopies(int count)
    {
        _copies = count;
        Options.set(option(), _copies.intValue());
    }

    public boolean isStandard()
    {
        switch (id())
        {
            case kTTN:
            case kInvoiceBlack:
            case kBill:
            case kFaktura:
            case kCert:
            case kPKO:
            case kSpravka:
            case kTorg12:
            case kBlank:
                return true;
            default:
                return false;
        }
    }

    private String option()
    {
        // The key is made per id, so id 1026 gives PrintCopies:1026.
        return "PrintCopies:" + id();
    }
}
