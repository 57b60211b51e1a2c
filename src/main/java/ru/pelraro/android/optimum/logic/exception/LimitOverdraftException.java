/*
 * Holds the balance, credit limit and document sum from a limit check, and derives the allowed and
 * missing amounts from them. It reads the document's balance-checking mode to tell the handler
 * whether to warn only, switch the payment type or create a payment.
 */
package ru.pelraro.android.optimum.logic.exception;

import ru.pelraro.android.optimum.logic.docs.ItemsDocument;

/**
 * Эксепшн о предупреждении либо ограничении по документу – суммы по
 * документу, с поправкой на баланс и лимит, не удовлетворяют условиям по
 * документу.
 */
public final class LimitOverdraftException extends AcceptException {
    private final double _balance;
    private final double _limit;
    private final double _docsSum;
    private final ItemsDocument _document;

    public LimitOverdraftException(final double balance, final double limit,
        final double docsSum, final ItemsDocument document) {
        _balance = balance;
        _limit   = limit;
        _docsSum = docsSum;
        _document = document;
    }
    
    public double balance() {
        return _balance;
    }

    public double limit() {
        return _limit;
    }
    
    public double sum() {
        return _docsSum;
    }
    
    /**
     * Room left under the limit, clamped at zero: limit 1000 and balance 800 give 200, and balance
     * 1200 gives 0.
     */
    public double permissibleSum() {
        final double sum = limit() - balance();
        
        return sum > 0 ? sum : 0;
    }

    
    /**
     * Absolute gap between the limit and the balance plus the documents: limit 1000, balance 800
     * and sum 500 give |1000 - 1300| = 300.
     */
    public double requiredPaymentSum() {
        return Math.abs(_limit - (_balance + _docsSum));
    }
    
    /**
     * Only the WarnOverdraft mode makes the overdraft overridable; the two methods below test the
     * other modes.
     */
    @Override
    public boolean ignore() {
        return _document.useBalanceChecking() == ItemsDocument.BalanceChecking.WarnOverdraft;
    }
    
    public boolean applyPaymentTypeChange() {
        return _document.useBalanceChecking() == ItemsDocument.BalanceChecking.ChangePaymentTypeOnAccept;
    }

    public boolean performPaymentCreation() {
        return _document.useBalanceChecking() == ItemsDocument.BalanceChecking.CreatePaymentDocument;
    }    
}
