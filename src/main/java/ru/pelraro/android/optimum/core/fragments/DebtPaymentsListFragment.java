/*
 * Payments list screen that reuses the base list fragment but supplies DebtPaymentsListData as its
 * data.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.os.Bundle;

import ru.pelraro.android.optimum.core.data.DebtPaymentsListData;
import ru.pelraro.android.optimum.core.data.PaymentsListData;
import ru.pelraro.android.optimum.logic.docs.Payment;

public class DebtPaymentsListFragment extends PaymentsListFragment {
    
    /**
     * Arguments are attached before the fragment is returned, typed as the base fragment.
     */
    public static PaymentsListFragment newInstance(Bundle params) {
        PaymentsListFragment fragment = new DebtPaymentsListFragment();
        fragment.setArguments(params);
        return fragment;
    }

    @Override
    protected PaymentsListData createNewData() {
        return new DebtPaymentsListData();
    }

    @Override
    public void onConfirm(Payment payment) {
    }
}
