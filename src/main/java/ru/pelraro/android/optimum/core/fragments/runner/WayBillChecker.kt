/*
 * A guard that runs before waybill work. It first checks the network, then whether the waybill
 * attributes are configured, and then asks WayBillSoapRequest.checkUser, on the IO dispatcher, to
 * confirm the stored login while a waiting dialog is shown. Failures are shown in a one-button
 * error dialog. On success, isDone is set and setFutureDone is called on the main thread, so a
 * caller waiting on future continues. After that, later checks run synchronously.
 */
package ru.pelraro.android.optimum.core.fragments.runner

import android.os.Bundle

import androidx.fragment.app.Fragment

import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment
import ru.pelraro.android.optimum.core.R
import ru.pelraro.android.optimum.core.log.Logger
import ru.pelraro.android.optimum.logic.waybill.WayBill
import ru.pelraro.android.optimum.logic.waybill.getHasInternet
import ru.pelraro.android.optimum.logic.waybill.soap.WayBillSoapRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Проверки для ЭТН через ГЕ
 */
class WayBillChecker(private val fragment: Fragment) : AsyncChecker() {
    private val tag = "WayBillChecker"
    /**
     * Set once the service confirms the user. After that, isAsync is false and check returns true
     * without querying the service again.
     */
    private var isDone = false

    override fun isAsync(): Boolean {
        return !isDone
    }

    override fun check(): Boolean {
        // The base call creates the Future on the first call and keeps it, so setFutureDone later
        // has a target.
        super.check()
        val context = fragment.requireContext()
        // Connectivity is checked even after isDone is set, so a check that already passed still
        // fails offline.
        if (!getHasInternet(context) ) {
            val error = fragment.getString(R.string.waybill_error_offline)
            showError(error)
            return false
        }

        if (isDone)
            return true

        val inventory = WayBill.checkInventory()
        if (inventory.isEmpty()) {
            Logger.error(tag, "Waybill attrs are not set at all - skip all their checks")
            return true
        }

        val errors = WayBill.checkErrors(inventory)

        if (errors.isNotEmpty()) {
            // The default separator gives, for example, "A, B" for the list A and B.
            val errorString = errors.joinToString { it }

            Logger.error(tag, "Some waybill attrs are not set, show error: $errorString")

            val error = fragment.getString(R.string.waybill_error_init, errorString)
            showError(error)
            return false
        } else {
            val show = Bundle().apply {
                putInt("title_resid", R.string.waybill_wait_check)
            }
            DialogsFragment.waitingDialog(fragment, DIALOG_WAITING, show)

            uiScope.launch(Dispatchers.IO) {
                var isChecked: Boolean? = null
                // A null result means no answer, so the request is retried. With null, null, true
                // it waits twice for 10 s before succeeding. A third null stops the loop without a
                // further delay.
                for (i in 1..3) {
                    isChecked = checkUser(inventory["RS_GE_SU"]?.value, inventory["RS_GE_SP"]?.value)
                    if (isChecked != null || i == 3)
                        break

                    delay(10_000)
                }

                withContext(Dispatchers.Main) {
                    when {
                        isChecked == null -> {
                            Logger.error(tag, "Cannot check user on RS.GE. Maybe bad connection?")
                            val error = fragment.getString(R.string.waybill_error_bad_connection)
                            showError(error)
                        }
                        !isChecked -> {
                            Logger.error(tag, "Cannot check user on RS.GE - result is false")
                            val error = fragment.getString(R.string.waybill_error_check)
                            showError(error)
                        }
                        else -> {
                            // Set only on success, so a repeated check after it passes immediately.
                            isDone = true
                            setFutureDone()
                        }
                    }

                    // Runs after every branch, so the waiting dialog closes on both success and
                    // failure.
                    DialogsFragment.dismissWaitingDialog(fragment, DIALOG_WAITING)
                }
            }
        }

        // On this path, true only means the background check was started. The real outcome arrives
        // through future.
        return true
    }

    /**
     * Проверяет авторизацию через ГЕ
     */
    private fun checkUser(user: String?, password: String?): Boolean? {
        // A missing login or password returns false, not null. That counts as a definite rejection
        // and is not retried.
        return if (user != null && password != null)
            WayBillSoapRequest.checkUser(user, password)
        else
            false
    }

    private fun showError(error: String) {
        val args = Bundle().apply { putString("message", error) }

        DialogsFragment.oneButtonDialog(fragment, 1014, args)
    }

    companion object {
        private const val DIALOG_WAITING = 1 shl 0
    }
}
