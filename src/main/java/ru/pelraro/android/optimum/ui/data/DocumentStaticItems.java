/*
 * Integer ids for the fixed rows of a document header, unique and running from 0 to 17. Interface
 * fields are implicitly public static final, so the explicit modifiers on the last three change
 * nothing.
 */
package ru.pelraro.android.optimum.ui.data;

public interface DocumentStaticItems {
    
    int NUMBER                  = 0;
    int PRICE                   = 1;
    int STOCK                   = 2;
    int CLIENT                  = 3;
    int LEGAL_PERSON            = 4;
    int TYPE                    = 5;
    int DATE                    = 6;
    int SHIPMENT_DATE           = 7;
    int SHIPMENT_DATE_END       = 8;
    int COMMENT                 = 9;
    int NUMBER_BILL             = 10;
    int SUMM                    = 11;
    int OWN_FIRM                = 12;
    int RECOM_COEFFICIENT       = 13;
    int RECOM_NEXT_VISIT_DATE   = 14;
    public static final int SALE_ACTION_NAME       = 15;
    public static final int CONTRACT_DATE_START    = 16;
    public static final int CONTRACT_DATE_END      = 17;
}
