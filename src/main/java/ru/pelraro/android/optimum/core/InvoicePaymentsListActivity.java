/*
 * Single-fragment screen listing the payments of one invoice. createIntentFor packs the read-only
 * flag and the invoice id into a bundle stored under KEY_BUNDLE. When request 11000 returns, the
 * screen can pass an accepted payment id to the fragment, and it always reloads the fragment with
 * the current filter.
 */
package ru.pelraro.android.optimum.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.baseui.activity.BaseSingleActivity;
import ru.pelraro.android.optimum.core.fragments.InvoicePaymentsListFragment;
import ru.pelraro.android.optimum.logic.docs.Document;

public class InvoicePaymentsListActivity extends BaseSingleActivity {

    @Override
    protected String getName() {
        return getString(R.string.invoice_payments_list_title);
    }

    @Override
    protected Fragment createFragment(Bundle args) {
        return InvoicePaymentsListFragment.newInstance(args);
    }

    public static Intent createIntentFor(Context context, Document invoice, boolean isReadOnly) {
        // Only the invoice's id goes into the intent, so both overloads produce identical extras
        // for the same document.
        return createIntentFor(context, invoice.getId(), isReadOnly);
    }

    public static Intent createIntentFor(Context context, Document.ID invoiceID, boolean isReadOnly) {
        Bundle arg = new Bundle();
        arg.putBoolean("key_readonly", isReadOnly);
        arg.putSerializable("invoice_id", invoiceID);

        Intent intent = new Intent(context, InvoicePaymentsListActivity.class);
        intent.putExtra("KEY_BUNDLE", arg);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 11000 is handled here, and every other result goes to the base activity.
        // The reload runs even when data is null or carries no payment id, for example after a
        // cancelled child screen.
        if (requestCode == 11000) {
            if (data != null && data.hasExtra("KEY_PAYMENT_FOR_ACCEPT")) {
                Document.ID paymentDocID = (Document.ID) data.getSerializableExtra("KEY_PAYMENT_FOR_ACCEPT");
                ((InvoicePaymentsListFragment) getCurrentFragment()).setPaymentForAccept(paymentDocID);
            }
            ((InvoicePaymentsListFragment) getCurrentFragment()).startLoader(getFilterBundle());
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }
}
