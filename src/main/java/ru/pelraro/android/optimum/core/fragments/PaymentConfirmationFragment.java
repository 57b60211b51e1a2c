/*
 * Runs the final confirmation step of a payment inside its host activity, then finishes that
 * activity with OK or canceled. When the loader has filled PaymentConfirmationData,
 * runConfirmation does one of three things: rejects the payment with a one-button dialog, accepts
 * it directly, or, when a fiscal register is used, sends a JSON receipt request to an installed
 * cash-register app. The app's reply arrives in onActivityResult, and its attributes are copied
 * onto the payment before acceptance. Any dismissed error dialog also returns through
 * onActivityResult and cancels the activity. Debuggable builds append requests and replies to a
 * daily log file on a background task.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.pelraro.android.optimum.common.util.DateUtils;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.PaymentConfirmationData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.DocumentNumber;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.mobilecash.MobileCashRegister;
import ru.pelraro.android.optimum.logic.prefs.PathManager;
import ru.pelraro.android.optimum.logic.states.AcceptValidator;

/**
 * Fragment for payment confirmation stage logic.
 *
 */
public class PaymentConfirmationFragment extends ProgressFragment {
    private static final String TAG = "PaymentConfirmationFragment";

    // Dialogs requestCodes
    private static final int DIALOG_INVOICE_WAS_PAID = 1;
    /**
     * Dialog request codes. A dismissed dialog reports back through onActivityResult with its
     * code, which leads to cancellation.
     */
    private static final int DIALOG_PAYMENT_ACCEPT_ERROR = 2;
    private static final int DIALOG_MOBILE_CASH_NOT_INSTALLED = 3;
    private static final int DIALOG_MOBILE_CASH_NOT_CONFIRMED = 5;
    private static final int DIALOG_MOBILE_CASH_NOT_COMPATIBLE = 6;
    private static final int DIALOG_INVOICE_OVER_PAID = 7;

    /**
     * Request code for the cash-register activity. It differs from every dialog code, so
     * onActivityResult can tell the reply apart.
     */
    private static final int MOBILE_CASH_REGISTER_CONFIRMATION = 4;

    /**
     * Extra key read from the cash-register reply. It is the same string as ACTION_PRINT_DATA,
     * which is used for the request.
     */
    private static final String RECEIPT_DATA = "EXTRA_DATA";

    private static final String ACTION_PRINT_DATA = "EXTRA_DATA";
    // MobileCashDesk app package names
    private static final String[] MOBILE_CASH_PACKAGES = {
            "ru.pelraro.optimum.mobilecashdesk.ent",
            "ru.pelraro.optimum.mobilecashdesk"
    };
    /**
     * Appended to the found package name to form the intent action, so each listed package has its
     * own action.
     */
    private static final String ACTION_PRINT = ".PRINT_RECEIPT";
    /**
     * Loaded payment state. It is created once and survives configuration changes because the
     * instance is retained.
     */
    private PaymentConfirmationData _paymentData;

    public static PaymentConfirmationFragment newInstance(Bundle args) {
        PaymentConfirmationFragment fragment = new PaymentConfirmationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With the instance retained, _paymentData survives recreation, so the null check starts
        // the loader only on first creation.
        setRetainInstance(true);
        if (_paymentData == null) {
            _paymentData = new PaymentConfirmationData();
            startLoader(getArguments());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MOBILE_CASH_REGISTER_CONFIRMATION) {
            Payment payment = _paymentData.getPayment();
            Document.ID paymentId = payment.getId();
            DocumentNumber paymentNumber = payment.getDocumentNumber();
            if (resultCode == Activity.RESULT_OK) {
                // A missing result intent gives a null reply, which is passed unchanged to
                // MobileCashRegister.getAttributes and to the log entry.
                String replyJson = (data != null) ? data.getStringExtra(RECEIPT_DATA) : null;

                // FLAG_DEBUGGABLE gates the JSON log, so non-debuggable builds never write it.
                if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    String logEntry = createLogEntry(payment, replyJson, "REPLY");
                    new WriteLogTask().execute(logEntry);
                }

                HashMap<AttributeKey, AttributeValue> attributes =
                        MobileCashRegister.getAttributes(replyJson);
                DocumentAttributes docAttrs = payment.getAttributes();
                // Each attribute from the reply overwrites the same key on the payment before
                // acceptPayment saves it.
                for (Map.Entry<AttributeKey, AttributeValue> entry : attributes.entrySet()) {
                    docAttrs.setValue(entry.getKey(), entry.getValue());
                }

                acceptPayment(payment);

                String logMsg = "Document #" + paymentNumber
                        + " (" + paymentId + ") - bill has been printed";
                Logger.info(TAG, logMsg);
            } else {
                String logMsg = "Document #" + paymentNumber + " (" + paymentId + ") - bill printing has been failed";
                Logger.info(TAG, logMsg);
                showDialog(DIALOG_MOBILE_CASH_NOT_CONFIRMED);
            }
        } else if (requestCode == DIALOG_INVOICE_WAS_PAID ||
                    requestCode == DIALOG_PAYMENT_ACCEPT_ERROR ||
                    requestCode == DIALOG_MOBILE_CASH_NOT_INSTALLED ||
                    requestCode == DIALOG_MOBILE_CASH_NOT_CONFIRMED ||
                    requestCode == DIALOG_MOBILE_CASH_NOT_COMPATIBLE ||
                    requestCode == DIALOG_INVOICE_OVER_PAID) {
            // Closing any error dialog cancels the whole confirmation and finishes the activity.
            sendResult(Activity.RESULT_CANCELED);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onLoadFinished() {
        // Called by ProgressFragment once loading into the object from getInitableData has
        // finished.
        runConfirmation();
    }

    @Override
    protected InitableImpl getInitableData() {
        return _paymentData;
    }

    private void runConfirmation() {
        // The checks run in a fixed order: nothing left to pay, then overpayment, then the
        // register or direct path. A failing check shows a dialog, and dismissing it cancels.
        if (!_paymentData.hasAmountPayable()) {
            showDialog(DIALOG_INVOICE_WAS_PAID);
            return;
        }
        if (_paymentData.isOverpaid()) {
            showDialog(DIALOG_INVOICE_OVER_PAID);
            return;
        }
        if (_paymentData.useFiscalRegister()) {
            Payment payment = _paymentData.getPayment();
            Document.ID paymentId = payment.getId();
            DocumentNumber paymentNumber = payment.getDocumentNumber();
            // createIntent returns null both when no cash-register app is found, after it has
            // already shown a dialog, and when the JSON could not be built. In both cases the
            // toast and cancellation below follow.
            Intent intent = createIntent();
            if (intent != null) {
                String logMsg = "Payment #" + paymentNumber + " (" + paymentId + ") - confirmation was started";
                Logger.info(TAG, logMsg);

                PackageManager packageManager = getActivity().getPackageManager();
                // The app may be installed but handle no activity for this action. resolveActivity
                // then returns null, and a dialog is shown instead of launching.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, MOBILE_CASH_REGISTER_CONFIRMATION);
                } else {
                    showDialog(DIALOG_MOBILE_CASH_NOT_COMPATIBLE);
                }
            } else {
                String logMsg = "Payment #" + paymentNumber + " (" + paymentId + ") - confirmation couldn't be started";
                Logger.info(TAG, logMsg);
                Toaster.showShortToast(getContext(), R.string.payment_confirmation_prepare_error);
                sendResult(Activity.RESULT_CANCELED);
            }
        } else {
            acceptPayment(_paymentData.getPayment());
        }
    }

    /**
     * Validates and saves the payment through AcceptValidator, closes its session, and finishes
     * with RESULT_OK. An AcceptException is logged and shown as a dialog, and the activity is
     * cancelled when that dialog is dismissed.
     */
    private void acceptPayment(@NonNull Payment payment) {
        try {
            AcceptValidator acceptValidator = new AcceptValidator(payment);
            acceptValidator.saveSession();
            acceptValidator.session().close();
            sendResult(Activity.RESULT_OK);
        } catch (AcceptException e) {
            Logger.error(TAG, getString(R.string.payment_accept_error), e);
            showDialog(DIALOG_PAYMENT_ACCEPT_ERROR);
        }
    }

    /**
     * Passes the message either as text or as a resource id, together with the request code that
     * DialogsFragment reports back. Codes not listed show nothing.
     */
    private void showDialog(int what) {
        Bundle bnd = new Bundle();
        switch (what) {
            case DIALOG_INVOICE_WAS_PAID:
                bnd.putString("message", getString(R.string.invoice_was_paid));
                DialogsFragment.oneButtonDialog(this, what, bnd);
                break;
            case DIALOG_INVOICE_OVER_PAID:
                bnd.putString("message", getString(R.string.invoice_over_paid));
                DialogsFragment.oneButtonDialog(this, what, bnd);
                break;
            case DIALOG_PAYMENT_ACCEPT_ERROR:
                bnd.putInt("message_resid", R.string.payment_accept_error);
                DialogsFragment.oneButtonDialog(this, what, bnd);
                break;
            case DIALOG_MOBILE_CASH_NOT_INSTALLED:
                bnd.putInt("message_resid", R.string.mobile_cash_not_installed);
                DialogsFragment.oneButtonDialog(this, what, bnd);
                break;
            case DIALOG_MOBILE_CASH_NOT_COMPATIBLE:
                bnd.putInt("message_resid", R.string.mobile_cash_not_compatible);
                DialogsFragment.oneButtonDialog(this, what, bnd);
                break;
            case DIALOG_MOBILE_CASH_NOT_CONFIRMED:
                bnd.putInt("message_resid", R.string.mobile_cash_not_confirmed);
                DialogsFragment.oneButtonDialog(this, what, bnd);
                break;
            default:
                break;
        }
    }

    /**
     * Finishes the host activity with an empty result intent, so the caller learns only the result
     * code.
     */
    private void sendResult(int resultCode) {
        Activity activity = getActivity();
        activity.setResult(resultCode, new Intent());
        activity.finish();
    }

    /**
     * Returns first found installed MobileCashDesk package name from {@link #MOBILE_CASH_PACKAGES}
     */
    @Nullable
    private String getMobileCashPackage() {
        // The order of MOBILE_CASH_PACKAGES sets the priority: the first listed package that is
        // installed wins, whatever the order of the installed list.
        List<ApplicationInfo> installedApps = getContext().getPackageManager().getInstalledApplications(
                PackageManager.GET_META_DATA);
        for (String pack : MOBILE_CASH_PACKAGES) {
            for (ApplicationInfo app : installedApps) {
                if (pack.equals(app.packageName)) {
                    return pack;
                }
            }
        }
        return null;
    }

    @Nullable
    private Intent createIntent() {
        String mobileCashApp = getMobileCashPackage();
        if (mobileCashApp != null) {
            Invoice invoice = _paymentData.getInvoice();
            List<Payment> payments = _paymentData.getConfirmedPayments();
            Payment payment = _paymentData.getPayment();
            String json = MobileCashRegister.createJson(invoice, payments, payment);

            // The request is logged even when json is null, in which case createLogEntry writes a
            // placeholder.
            if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                String logEntry = createLogEntry(payment, json, "REQUEST");
                new WriteLogTask().execute(logEntry);
            }

            if (json != null) {
                // Setting both the package and the action addresses the receipt data to that one
                // app.
                return new Intent(mobileCashApp + ACTION_PRINT)
                        .setPackage(mobileCashApp)
                        .putExtra(ACTION_PRINT_DATA, json);
            }
        } else {
            showDialog(DIALOG_MOBILE_CASH_NOT_INSTALLED);
        }
        return null;
    }

    /**
     * Builds one log entry: a time stamp, the type (REQUEST or REPLY), the payment id, then the
     * JSON or a placeholder when it is null or empty. A trailing blank line separates entries in
     * the shared file.
     */
    private static String createLogEntry(@NonNull Payment payment, @Nullable String json, @NonNull String type) {
        final StringBuilder sb = new StringBuilder();
        DateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String dateStr = df.format(DateUtils.now());
        sb.append("[").append(dateStr).append("] ");
        sb.append("Payment confirmation ").append(type).append(" (")
                .append(payment.getId()).append("):\n");
        if (json == null || json.isEmpty())
            sb.append("JSON is empty");
        else
            sb.append(json);
        sb.append("\n\n");
        return sb.toString();
    }

    /**
     * Appends one entry to a file named after today's date in PathManager's external storage
     * directory, so all entries from one day share a file.
     */
    private static class WriteLogTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String logEntry = params[0];
            DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String dateStr = df.format(DateUtils.now()) ;
            File outputFile = new File(PathManager.getExternalStorageDirectory(), dateStr + "_json.log");
            writeStringToFile(logEntry, outputFile);
            return null;
        }

        /**
         * Opens the file in append mode and ignores write errors, so logging failures do not
         * interrupt the payment flow. Closing the buffered writer flushes the data. The plain
         * writer is closed separately in case the buffered one was never created.
         */
        private static void writeStringToFile(@NonNull String data, @NonNull File file) {
            FileWriter fileWriter = null;
            BufferedWriter bufferedWriter = null;
            try {
                fileWriter = new FileWriter(file, true);
                bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(data);
            } catch (IOException ignored) {
            } finally {
                closeQuietly(bufferedWriter);
                closeQuietly(fileWriter);
            }
        }

        /**
         * Ignores a null writer and any close error.
         */
        private static void closeQuietly(@Nullable Writer w) {
            if (w != null)
                try {
                    w.close();
                } catch (IOException ignored) {
                }
        }
    }
}
