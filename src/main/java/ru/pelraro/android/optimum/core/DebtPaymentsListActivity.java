/*
 * Payments list screen for debt payments, with its own title and a DebtPaymentsListFragment built
 * from the shared list arguments.
 */
package ru.pelraro.android.optimum.core;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.android.optimum.core.fragments.DebtPaymentsListFragment;
import ru.pelraro.android.optimum.core.fragments.PaymentsListFragment;
import ru.pelraro.android.optimum.logic.docs.Document;

public class DebtPaymentsListActivity extends PaymentsListActivity {

    protected String getName(){
        return getString(R.string.debt_payments_list_title);
    }

    public static void start(Context context, Document.ID paymentsForAccept, int clientId, boolean allowAccept) {
        Bundle bundle = PaymentsListActivity.createArguments(paymentsForAccept, allowAccept);
        // Adds the client id to the common payments-list arguments so that it travels in the same
        // bundle the fragment is created from.
        bundle.putInt("client_id", clientId);
        start(context, bundle, DebtPaymentsListActivity.class);
    }

    @Override
    protected PaymentsListFragment createPaymentsListFragment(Bundle bundle) {
        return DebtPaymentsListFragment.newInstance(bundle);
    }
}
