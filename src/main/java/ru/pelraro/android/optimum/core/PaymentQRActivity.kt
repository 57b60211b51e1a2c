/*
 * Single-fragment screen with a title from a string resource and no save button. It hosts a
 * PaymentQRFragment built from whatever arguments the base activity passes to createFragment.
 */
package ru.pelraro.android.optimum.core

import android.os.Bundle
import androidx.fragment.app.Fragment
import ru.pelraro.android.optimum.baseui.activity.BaseSingleActivity
import ru.pelraro.android.optimum.core.fragments.PaymentQRFragment

/**
 * Activity for QR and payment method
 */
class PaymentQRActivity : BaseSingleActivity() {
    override fun isSaveButtonVisible(): Boolean = false

    override fun getName(): String {
        return getString(R.string.payment_qr_title)
    }

    override fun createFragment(args: Bundle?): Fragment {
        return PaymentQRFragment.getInstance(args)
    }
}
