/*
 * Supplies payment-list data for a client's debt document instead of an invoice. init reads the
 * client ID from the arguments, fetches that client's debt documents and keeps the one whose ID
 * equals the master document ID from getMasterDocumentId. The other getters read that client and
 * debt, so init must run before any of them.
 */
package ru.pelraro.android.optimum.core.data;

import android.os.Bundle;

import java.util.List;

import ru.pelraro.android.optimum.common.util.MathUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.Balances;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class DebtPaymentsListData extends PaymentsListData {

    public static final String CLIENT_ID = "client_id";
    private Person _client;
    private DocumentDebt _debt;

    @Override
    public void init(Bundle args) {
        super.init(args);

        final int clientId = args.getInt(CLIENT_ID);
        _client = Persons.getClient(clientId);

        List<DocumentDebt> debtDocs = Balances.getBalanceDocumentsDebt(_client, null, true);
        Document.ID ownerDoc = getMasterDocumentId();
        _debt = null;

        for (DocumentDebt debt : debtDocs) {
            if (ownerDoc.equals(debt.getId())) {
                _debt = debt;
                break;
            }
        }
        // A missing match fails here: every later getter dereferences _debt, so it would otherwise
        // fail later on a null.
        if (_debt == null) {
            throw new IllegalArgumentException("Debt document isn't found for client ID = "
                    + clientId + " by master document ID = " + ownerDoc);
        }
    }

    @Override
    public int getClientId() {
        return _client.id();
    }

    @Override
    public double getPaymentAmount() {
        // The debt is formatted as a rounded money string by RounderUtils and parsed back, so the
        // suggested amount carries the rounded value rather than the raw one.
        return MathUtils.parseDouble(RounderUtils.money(_debt.debt()));
    }

    @Override
    public String getMasterDocumentName() {
        return getContext().getString(R.string.item_balance_doc_num, _debt.type(), _debt.number());
    }

    @Override
    public Document getMasterDocument() {
        return null;
    }

    @Override
    public boolean isFiscal() {
        return false;
    }

    @Override
    public String getClientName() {
        return _client.name();
    }

    @Override
    public double getTotalSum() {
        return _debt.sum();
    }

    @Override
    public double getAmountPayable() {
        return _debt.debt();
    }

    @Override
    public boolean isPaymentCreationAllowed() {
        // Also requires an outstanding debt above zero, so a fully paid debt gives false.
        return super.isPaymentCreationAllowed() && getAmountPayable() > 0;
    }
}
