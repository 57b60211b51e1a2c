/*
 * Holds the state behind an invoice's payment list: the invoice named by the INVOICE_ID argument,
 * its payments, the amount payable and a ClientContext used for permission checks. init loads all
 * of these; the UI then marks one payment with setSelectedPayment before it checks or deletes it.
 * Deleting a payment clears the selection, so a new one must be picked before the next delete.
 * Whether new payments may be created depends on initialization, a global availability setting,
 * the context's permission and a positive payable amount.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;
import androidx.annotation.NonNull;

import java.util.List;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.Payment;

public class PaymentsListData extends InitableImpl {
    // Incoming arguments
    public static final String INVOICE_ID = "invoice_id";

    private Invoice _invoice;
    private List<Payment> _payments;
    private Payment _selectedPayment;
    private double _amountPayable;
    private ClientContext _clientContext;

    @Override
    public void init(Bundle arguments) {
        _invoice = createInvoiceFrom(arguments);
        // The list is fetched once in init and is not refreshed after deleteSelectedPayment.
        _payments = Documents.getPaymentsFor(_invoice);

        Route route = Routes.getRouteAtDate(_invoice.creationDate(), Persons.getAgentId());
        // The ClientContext is kept in a field because canDeleteSelectedPayment and
        // canCreatePayments reuse it after init.
        _clientContext = ClientContext.getContext(_invoice.getClient(), route);
        Double sum = _invoice.calcPaymentSum(_clientContext);
        // A null or NaN sum becomes 0, which turns canCreatePayments off.
        _amountPayable = sum == null || sum.isNaN() ? 0 : sum;
    }

    @NonNull
    public Invoice getInvoice() {
        return _invoice;
    }

    @NonNull
    public List<Payment> getPayments() {
        return _payments;
    }

    public void setSelectedPayment(@NonNull Payment payment) {
        _selectedPayment = payment;
    }

    public boolean hasSelectedPayment() {
        return _selectedPayment != null;
    }

    @NonNull
    public Payment getSelectedPayment() {
        // Guards the selection, so the can-delete and delete calls fail loudly when no payment has
        // been picked.
        if (!hasSelectedPayment()) throw new NullPointerException("You should select payment calling setSelectedPayment() first");
        return _selectedPayment;
    }

    public boolean canDeleteSelectedPayment() {
        Payment payment = getSelectedPayment();
        // A payment can be deleted only when the context allows it and the payment is not yet
        // confirmed.
        return _clientContext.canDeleteDocument(payment)
               && !payment.isConfirmed();
    }

    public void deleteSelectedPayment() {
        Documents.deleteDocument(getSelectedPayment());
        // Clears the selection so that the deleted payment cannot be selected or deleted a second
        // time.
        _selectedPayment = null;
    }

    public boolean canCreatePayments() {
        // isInitialized is checked first, and the && short-circuits, so _clientContext is never
        // used before init has set it. Creation also needs the global availability type to equal 0
        // and a positive payable amount.
        return isInitialized() && Payment.getAvailabilityCreationType() == 0
                && _clientContext.canCreatePaymentFor(_invoice)
                && _amountPayable > 0;
    }

    public double getAmountPayable() {
        return _amountPayable;
    }

    @NonNull
    private static Invoice createInvoiceFrom(@NonNull Bundle arguments) {
        Document.ID documentId = (Document.ID) arguments.getSerializable(INVOICE_ID);
        // A missing key and a null value both end up here, since getSerializable gives null in
        // either case.
        if (documentId == null) throw new IllegalArgumentException("Incorrect identifier, use INVOICE_ID key in arguments");

        Document document = Documents.createDocument(documentId);
        if (!(document instanceof Invoice)) throw new IllegalArgumentException("Incorrect identifier for invoice ("+ documentId +")");

        return (Invoice) document;
    }
}
