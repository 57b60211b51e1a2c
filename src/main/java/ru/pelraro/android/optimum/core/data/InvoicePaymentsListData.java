/*
 * Holds the state behind the payment list for one invoice. init resolves the invoice from the
 * arguments and loads its payments. It builds a ClientContext from the invoice's client and the
 * agent's route on the invoice date, and totals confirmed payments into cash and card sums.
 * Printing is tracked in two ways: a payment kept in memory by setPrintingPayment, and a
 * PrintedPayment record stored under the invoice ID. hasPrintedPayment reloads and caches that
 * record, and fillMessage, getPrintedPaymentGuid and getPaymentByPrinted read the cached copy, so
 * they need an earlier hasPrintedPayment that returned true.
 */
package ru.pelraro.android.optimum.core.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.PrintDocumentListActivity;
import ru.pelraro.android.optimum.core.print.PrintDisabledTypeException;
import ru.pelraro.android.optimum.core.print.PrintingContext;
import ru.pelraro.android.optimum.core.print.printform.PrintFormManager;
import ru.pelraro.android.optimum.database.persistent.PersistentFacade;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.docs.PrintedPayment;

public class InvoicePaymentsListData extends InitableImpl {

    public static final String INVOICE_ID = "invoice_id";

    private boolean _isReadOnly;
    private List<Payment> _payments;
    private double _amountPayable;
    private Invoice _invoice;
    private ClientContext _clientContext;
    private Payment _printingPayment;
    private PrintedPayment _printedPayment;
    private PrintFormManager _formManager;
    private BigDecimal _cashPaid;
    private BigDecimal _cardPaid;
    private Document.ID _acceptedPayment;

    @Override
    public void init(Bundle args) {
        _isReadOnly = args.getBoolean("key_readonly");

        _invoice = createInvoiceFrom(args);
        _payments = Documents.getPaymentsFor(_invoice.getId());

        Route route = Routes.getRouteAtDate(_invoice.creationDate(), Persons.getAgentId());
        _clientContext = new ClientContext(_invoice.getClient(), route);

        Double calcSum = _invoice.calcPaymentSum(_clientContext);
        // A null or NaN calculated sum becomes 0, which makes canCreatePayments return false.
        _amountPayable = calcSum != null && !calcSum.isNaN() ? calcSum : 0;

        _cashPaid = BigDecimal.ZERO;
        _cardPaid = BigDecimal.ZERO;
        // Only confirmed payments count toward the paid totals; summing BigDecimal.valueOf values
        // avoids accumulating double rounding error across many payments.
        for (Payment payment : _payments) {
            final boolean confirmed = payment.isConfirmed();
            if (confirmed) {
                int paymentTypeId = payment.getPaymentType();
                BigDecimal sum = BigDecimal.valueOf(payment.getSumRoubles());
                // cash payment type
                if (paymentTypeId == Attributes.Value.ATTR_PAYMENT_CASH) {
                    _cashPaid = _cashPaid.add(sum);
                } else {
                    // Every payment type other than cash is added to the card total.
                    _cardPaid = _cardPaid.add(sum);
                }
            }
        }
    }

    /**
     * Side effect: this reloads the cached record through hasPrintedPayment. A payment is
     * suspended when it is the document named in the stored record.
     */
    public boolean isPaymentSuspended(Payment payment) {
        if (!hasPrintedPayment()) {
            return false;
        }
        return _printedPayment.createDocumentId().equals(payment.getId());
    }

    private PrintedPayment loadPrintedPayment() {
        return PersistentFacade.getInstance().get(PrintedPayment.class, _invoice.getId());
    }

    /**
     * Reads storage on every call and overwrites the cached record, setting it to null when
     * nothing is stored.
     */
    public boolean hasPrintedPayment() {
        _printedPayment = loadPrintedPayment();
        return _printedPayment != null;
    }

    /**
     * Unlike hasPrintedPayment, checks only the cached record and does not touch storage.
     */
    public boolean isPrintingSavedPayment() {
        return _printedPayment != null;
    }

    public void savePrintedPayment(Payment payment) {
        PrintedPayment.saveFrom(payment, _invoice);
    }

    public String fillMessage(int messageId) {
        return getContext().getString(messageId, _printedPayment.getNumber(),
                _printedPayment.getMasterNumber());
    }

    /**
     * A cached printed record takes precedence over the payment set with setPrintingPayment.
     */
    public Payment getCurrentPrintingPayment() {
        if (_printedPayment != null) {
            return getPaymentByPrinted();
        }
        return _printingPayment;
    }

    /**
     * Returns null when the recorded document ID resolves to something other than a Payment.
     */
    public Payment getPaymentByPrinted() {
        Document document = Documents.createDocument(_printedPayment.createDocumentId());
        return document instanceof Payment ? ((Payment) document) : null;
    }

    /**
     * With a cached record, removes it and clears the cache. Otherwise loads the stored record and
     * removes it without caching, so either way the stored copy is gone.
     */
    public void dropPrintedPayment() {
        if (isPrintingSavedPayment()) {
            _printedPayment.remove();
            _printedPayment = null;
        } else {
            final PrintedPayment loaded = loadPrintedPayment();
            if (loaded != null) {
                loaded.remove();
            }
        }
    }

    public String getPrintedPaymentGuid() {
        return _printedPayment.getGuid();
    }

    public Invoice getInvoice() {
        return _invoice;
    }

    public boolean canDeletePayment(Payment document) {
        return _clientContext.canDeleteDocument(document) && !document.isConfirmed();
    }

    public boolean canCreatePayments() {
        // Before init has run, this returns false instead of reading fields that are still null.
        if (!isInitialized()) {
            return false;
        }
        return !_isReadOnly && _clientContext.canCreatePaymentFor(_invoice)
                && _amountPayable > 0;
    }

    public boolean canPrintPayment(Payment payment) {
        return payment.canPrint() && hasPrintFormsFor(payment);
    }

    public List<Payment> getPayments() {
        return _payments;
    }

    public void printPayment(Activity activity, Payment payment) throws PrintDisabledTypeException {

        Document.ID documentId = payment.getId();
        PrintingContext context = PrintingContext.create(activity, payment,
                getPrintFormManager(documentId.ownerDistId())
                        .printFormsFor((payment)));
        // A null PrintingContext for the available print forms means printing is disabled for this
        // payment, reported as PrintDisabledTypeException.
        if (context == null) {
            throw new PrintDisabledTypeException();
        }

        // The document ID is split into its parts and passed under KEY_BUNDLE to the print list
        // screen, with the document number as the subtitle.
        Bundle args = new Bundle();
        args.putInt("document_id", documentId.id());
        args.putInt("masterfid", documentId.agentId());
        args.putInt("document_owner_dist_id", documentId.ownerDistId());
        Intent intent = new Intent(activity, PrintDocumentListActivity.class);
        intent.putExtra("KEY_BUNDLE", args);
        intent.putExtra("KEY_SUBTITLE", payment.getDocumentNumber().toString());
        activity.startActivity(intent);
    }

    private boolean hasPrintFormsFor(Payment payment) {
        return !getPrintFormManager(payment.getId().ownerDistId())
                .printFormsFor((payment)).isEmpty();
    }

    private PrintFormManager getPrintFormManager(int distId) {
        // The manager is created once, with the first ID passed, and reused on later calls
        // whatever ID they pass.
        if (_formManager == null) {
            _formManager = new PrintFormManager(distId);
        }
        return _formManager;
    }

    public double getAmountPayable() {
        return _amountPayable;
    }

    private static Invoice createInvoiceFrom(Bundle args) {
        // Requires a Document.ID under INVOICE_ID that resolves to an Invoice; a missing key or
        // any other document type is rejected with IllegalArgumentException.
        Document.ID invoiceId = (Document.ID) args.getSerializable(INVOICE_ID);
        if (invoiceId == null) {
            throw new IllegalArgumentException("Incorrect identifier, use INVOICE_ID " +
                    "key in arguments");
        }
        Document doc = Documents.createDocument(invoiceId);
        if (!(doc instanceof Invoice)) {
            throw new IllegalArgumentException("Incorrect identifier for invoice ("
                    + invoiceId + ")");
        }
        return (Invoice) doc;
    }

    public double getCashPaidSum() {
        return _cashPaid.doubleValue();
    }

    public double getCardPaidSum() {
        return _cardPaid.doubleValue();
    }

    public int getPercentPaid() {
        double total = _invoice.getSumRoubles();
        // The cast truncates toward zero: 750 paid of 1000 gives 75, and 999.9 of 1000 gives 99.
        return (int) (_cardPaid.add(_cashPaid).doubleValue() / total * 100);

    }

    public List<Payment> getConfirmedPayments() {
        List<Payment> payments = new ArrayList<>();
        for (Payment payment : _payments) {
            if (payment.isConfirmed()) {
                payments.add(payment);
            }
        }
        return payments;
    }

    public Payment getPayment(Document.ID id) {
        // Linear search over the loaded payments; returns null when no ID matches.
        for (Payment payment : _payments) {
            if (payment.getId().equals(id)) {
                return payment;
            }
        }
        return null;
    }

    public void setPrintingPayment(Payment payment) {
        _printingPayment = payment;
    }

    public Payment getPrintingPayment() {
        return _printingPayment;
    }

    public void setPaymentForAccept(Document.ID id) {
        _acceptedPayment = id;
    }

    public Payment getPaymentForAccept() {
        // Looked up in the loaded list on each call, so it is null if no ID was set or the ID
        // belongs to no loaded payment.
        return getPayment(_acceptedPayment);
    }
}
