/*
 * Shows the payments of one invoice in a PaymentsListFragment with no save button. Callers open it
 * either with createIntentFor, which packs only the invoice id, or with start, which takes a
 * prepared bundle (for example from createArguments) and the concrete activity class. When any
 * activity started from here returns, the list is reloaded with the fragment's own arguments.
 */
package ru.pelraro.android.optimum.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import ru.pelraro.android.optimum.core.data.PaymentsListData;
import ru.pelraro.android.optimum.core.fragments.PaymentsListFragment;
import ru.pelraro.android.optimum.logic.docs.Document;

/**
 * Payments of an invoice. Started after an accepted invoice is saved and from the documents list.
 */
public class PaymentsListActivity extends BaseSingleActivity {

    public static final String KEY_PAYMENT_FOR_ACCEPT = "KEY_PAYMENT_FOR_ACCEPT";
    public static final String KEY_ALLOW_ACCEPT = "key_allow_accept";

    @Override
    protected String getName() {
        return getString(R.string.action_open_payments);
    }

    @Override
    protected boolean isSaveButtonVisible() {
        return false;
    }

    @Override
    protected Fragment createFragment(Bundle args) {
        return createPaymentsListFragment(args);
    }

    /**
     * Hook for subclasses opened through start with their own class, letting them supply a
     * different PaymentsListFragment.
     */
    protected PaymentsListFragment createPaymentsListFragment(Bundle bundle) {
        return PaymentsListFragment.newInstance(bundle);
    }

    public static Intent createIntentFor(Context context, Document invoice) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(PaymentsListData.INVOICE_ID, invoice.getId());

        Intent intent = new Intent(context, PaymentsListActivity.class);
        intent.putExtra("KEY_BUNDLE", bundle);
        return intent;
    }

    /**
     * Common arguments of the payment lists: the payment waiting for acceptance and whether
     * acceptance is allowed.
     */
    public static Bundle createArguments(Document.ID paymentsForAccept, boolean allowAccept) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PAYMENT_FOR_ACCEPT, paymentsForAccept);
        bundle.putBoolean(KEY_ALLOW_ACCEPT, allowAccept);
        return bundle;
    }

    /**
     * The activity class is a parameter so the same bundle can open a subclass. The bundle goes
     * unchanged into KEY_BUNDLE, the same extra createIntentFor uses.
     */
    public static void start(Context context, Bundle bundle, Class<? extends PaymentsListActivity> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("KEY_BUNDLE", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A payment confirmed or created from this list changes it: reload.
        Fragment fragment = getCurrentFragment();
        // The reload ignores the request and result codes, so even a cancelled child screen
        // triggers it. The instanceof check also skips it when no list fragment is present.
        if (fragment instanceof PaymentsListFragment)
            ((PaymentsListFragment) fragment).startLoader(fragment.getArguments());
    }
}
