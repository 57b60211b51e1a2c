/*
 * Reports a quantity problem for one named product, with an AmountExceed reason; it keeps the
 * inherited ignore(), which returns false, so it is never overridable.
 */
package ru.pelraro.android.optimum.logic.exception;

public class AmountException extends AcceptException {
    public static enum AmountExceed {
        STORAGE_NOT_ENOUGH,
        CIS_NOT_RESERVED
    }

    protected final AmountExceed _reason;
    protected final String _productName;

    public AmountException(final AmountExceed ex, final String product) {
        _reason = ex;
        _productName = product;
    }

    public AmountExceed getReason() {
        return _reason;
    }

    public String getProductName() {
        return _productName;
    }
}
