/*
 * Displays a payment message built from the sum in the arguments and the currency short name, then
 * shows the QR bitmap from PaymentQRData once the loader, started in onActivityCreated with the
 * same arguments, finishes.
 */
package ru.pelraro.android.optimum.core.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import kotlin.jvm.JvmStatic

import ru.pelraro.android.optimum.baseui.loaders.InitableImpl
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment
import ru.pelraro.android.optimum.common.util.ToString
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.data.PaymentQRData
import ru.pelraro.android.optimum.logic.util.Currency

class PaymentQRFragment : ProgressFragment() {
    private var data = PaymentQRData()

    private var imageView: ImageView? = null

    override fun getInitableData(): InitableImpl = data

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = super.onCreateView(inflater, container, savedInstanceState)?.also { view ->
        setContentView(inflater, R.layout.fragment_payment_qr)

        // The sum comes from the extra_payment_sum argument; a missing key or missing arguments
        // both give 0.0.
        view.findViewById<TextView>(R.id.text)!!.text =
            getString(R.string.payment_qr_message,
                ToString.money(arguments?.getDouble("extra_payment_sum", 0.0) ?: 0.0),
                Currency.getCurrencyShortName())

        imageView = view.findViewById(R.id.image)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        retainInstance = true

        // Passes the fragment arguments to the loader, so the data sees the same bundle used for
        // the message text.
        startLoader(arguments)
    }

    override fun onLoadFinished() {
        // The image is set only when both the loaded bitmap and the view exist; otherwise the view
        // is left unchanged.
        data.qrBitmap?.also { bitmap ->
            imageView?.also {
                it.setImageBitmap(bitmap)
            }
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(args: Bundle?) = PaymentQRFragment().apply {
            arguments = args
        }
    }
}
