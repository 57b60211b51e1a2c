/*
 * Gathers what a payment confirmation needs: the payment named by the PAYMENT_ID argument, the
 * invoice it belongs to, the amount still payable on that invoice and the invoice's confirmed
 * payments. init must run first, because every getter reads fields that only init sets. The
 * payable amount is worked out in a ClientContext built from the invoice's client and the agent's
 * route on the invoice's creation date. Whether a fiscal register is used is decided on each call,
 * from an attribute on the invoice's own firm or on the agent.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.ClientContext;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.Route;
import ru.pelraro.android.optimum.logic.Routes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PaymentConfirmationData extends InitableImpl {
    // Incoming arguments
    public static final String PAYMENT_ID = "payment_id";

    private Payment _payment;
    private Invoice _masterInvoice;
    private double _amountPayable;
    private List<Payment> _confirmedPayments;

    @Override
    public void init(Bundle arguments) {
        // The key has to be present, but its value is not checked here; a null ID is passed on to
        // Documents.createDocument.
        if (!arguments.containsKey(PAYMENT_ID)) {
            throw new NullPointerException("Use PAYMENT_ID key for sending payment Document.ID using bundle arguments");
        }

        _payment = createDocumentOrDie((Document.ID)arguments.getSerializable(PAYMENT_ID), Payment.class);
        // The payment's master document must be an Invoice, or createDocumentOrDie throws
        // IllegalStateException and init stops.
        _masterInvoice = createDocumentOrDie(_payment.getMasterDocumentId(), Invoice.class);

        // Looks up the agent's route on the date the invoice was created, not today's route.
        Route route = Routes.getRouteAtDate(_masterInvoice.creationDate(), Persons.getAgentId());
        ClientContext context = ClientContext.getContext(_masterInvoice.getClient(), route);
        Double sum = _masterInvoice.calcPaymentSum(context);
        // A null or NaN sum becomes 0, so hasAmountPayable and isOverpaid always compare against a
        // number; a negative sum is kept as it is.
        _amountPayable = sum == null || sum.isNaN() ? 0 : sum;

        _confirmedPayments = createConfirmedPayments(_masterInvoice);
    }

    @NonNull
    public Payment getPayment() {
        return _payment;
    }

    @NonNull
    public Invoice getInvoice() {
        return _masterInvoice;
    }

    public boolean hasAmountPayable() {
        // True only for a strictly positive amount; 0 here also covers a sum that was null or NaN.
        return _amountPayable > 0;
    }

    /**
     * Compares the payment's rouble sum with the payable amount, for example payment 150 against
     * payable 100 gives true. When the payable amount is 0, any positive payment counts as
     * overpaid.
     */
    public boolean isOverpaid() {
        return _payment.getSumRoubles() > _amountPayable;
    }

    @NonNull
    public List<Payment> getConfirmedPayments() {
        return _confirmedPayments;
    }

    public boolean useFiscalRegister() {
        Person ownFirm = _masterInvoice.getOwnFirm();
        Person agent = Persons.getAgent();
        // True when either the own firm or the agent has the attribute set; the agent is checked
        // only if the own firm does not enable it.
        return useFiscalRegisterForPerson(ownFirm) || useFiscalRegisterForPerson(agent);
    }

    private static boolean useFiscalRegisterForPerson(@NonNull Person person) {
        // 4082: attribute that enables the fiscal register for the person
        AttributeValue value = person.attributes().getFirstValue(Attributes.ID.ATTR_USE_FISCAL_REGISTER);
        // A missing attribute value reads as false, so the register stays off unless it is
        // explicitly enabled.
        return value != null && value.getBoolean();
    }

    @NonNull
    private static <T extends Document> T createDocumentOrDie(Document.ID documentId, Class<T> clazz) {
        // Builds the document and then checks its runtime class, so a wrong ID fails here with a
        // clear message rather than as a ClassCastException later.
        Document doc = Documents.createDocument(documentId);
        if (clazz.isInstance(doc)) {
            return clazz.cast(doc);
        }
        throw new IllegalStateException("Document.ID ("+ documentId +") is not " + clazz + ". Use correct documentId");
    }

    @NonNull
    private static List<Payment> createConfirmedPayments(@NonNull Invoice document) {
        List<Payment> payments = Documents.getPaymentsFor(document);
        List<Payment> result = new ArrayList<>(payments.size());
        for (Payment payment: payments) {
            // Keeps only payments that have a positive rouble sum and are confirmed; zero-sum
            // payments and unconfirmed ones are dropped.
            if (payment.getSumRoubles() > 0 && payment.isConfirmed()) {
                result.add(payment);
            }
        }
        return result;
    }
}
