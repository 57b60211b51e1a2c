/*
 * Loads a client's per-document debts and keeps two totals, all debt and overdue debt, which the
 * getters return as formatted money strings.
 */
package ru.pelraro.android.optimum.core.dashboard.data;

import android.os.Bundle;

import java.util.ArrayList;

import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.logic.Balances;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.Persons;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class ClientDebtWidgetData extends InitableImpl {

    private double _debt;
    private double _debtOverdue;
    private ArrayList<DocumentDebt> _documentDebts;

    @Override
    public void init(Bundle extras)
    {
        // Getting data for widget
        Person person = Persons.getClient(extras.getInt("key_client_id", -1));
        _documentDebts = Balances.getBalanceDocumentsDebt(person, null);
        double d = 0;

        // Example: debts of 100 and 50, with only the 50 outstanding, give _debt 150 and
        // _debtOverdue 50.
        for (DocumentDebt documentDebt : _documentDebts)
            d += documentDebt.debt();
        _debt = d;

        // The running total is reset so the second pass, which sums only outstanding documents,
        // does not start from the first sum.
        d = 0;
        for (DocumentDebt documentDebt : _documentDebts) {
            if (documentDebt.isOutstanding())
                d += documentDebt.debt();
        }
        _debtOverdue = d;
    }

    public String getDebt()
    {
        return RounderUtils.money(_debt);
    }

    public String getDebtOverdue()
    {
        return RounderUtils.money(_debtOverdue);
    }
}
