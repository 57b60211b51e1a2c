/*
 * A payment whose master is another payment; master() skips over that payment to reach its master.
 */
package ru.pelraro.android.optimum.logic.docs;

public class PaymentCancel extends Payment {
    
    @Override
    public Document master() {
        return super.master().master();
    }
    
    public Payment payment() {
        return (Payment)super.master();
    }
}
