/*
 * Rounding contract for doubles, plus the isShowDoubleCurrency flag.
 */
package ru.pelraro.android.optimum.printing.printing.storage;

public interface IMathRounder {
    
    double round(double value);   
    
    boolean isShowDoubleCurrency();
    
}
