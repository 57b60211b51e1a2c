/*
 * Wraps a PaymentConfirmationFragment in a single-fragment screen without a save button, and
 * builds the intent that opens it for a given payment document.
 */
package ru.pelraro.android.optimum.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.data.PaymentConfirmationData;
import ru.pelraro.android.optimum.core.fragments.PaymentConfirmationFragment;
import ru.pelraro.android.optimum.logic.docs.Document;

/**
 * Confirmation of a payment (fiscal register or mobile cash); the work is done by
 * PaymentConfirmationFragment.
 */
public class PaymentConfirmationActivity extends BaseSingleActivity {

    @Override
    protected String getName() {
        return getString(R.string.payment_type);
    }

    @Override
    protected boolean isSaveButtonVisible() {
        return false;
    }

    @Override
    protected Fragment createFragment(Bundle args) {
        return PaymentConfirmationFragment.newInstance(args);
    }

    /**
     * Only the payment's id is put into the bundle, as a Serializable under
     * PaymentConfirmationData.PAYMENT_ID. The bundle travels as the KEY_BUNDLE extra that the
     * other screens of this package also use.
     */
    public static Intent createIntentFor(Context context, Document payment) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PaymentConfirmationData.PAYMENT_ID, payment.getId());

        Intent intent = new Intent(context, PaymentConfirmationActivity.class);
        intent.putExtra("KEY_BUNDLE", bundle);
        return intent;
    }
}
