/*
 * Shows one invoice with its payments and a pie chart of the cash-paid, card-paid and
 * still-payable amounts, and lets the user create, confirm, delete or print payments. Confirming a
 * payment on an invoice that uses the fiscal register sends JSON to an external cash app through
 * startActivityForResult. onActivityResult reads the reply, copies the returned attributes onto
 * the payment, accepts it and reloads. State is kept in the retained InvoicePaymentsListData,
 * which holds the payment being printed and a saved "printed" payment whose outcome is still open.
 * While such a payment exists, a new print first asks the user, then queries the cash app for
 * suspended and then printed receipts to settle it. Dialogs report back through onActivityResult
 * under their DIALOG_ codes, as the DIALOG_UNCONFIRMED_PAYMENT branch relies on.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.android.optimum.baseui.activity.BaseActivity;
import ru.pelraro.android.optimum.baseui.dialog.DialogsFragment;
import ru.pelraro.android.optimum.baseui.loaders.InitableImpl;
import ru.pelraro.android.optimum.baseui.loaders.ProgressFragment;
import ru.pelraro.android.optimum.common.VersionInfo;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.charts.StatusPieChart;
import ru.pelraro.android.optimum.core.data.InvoicePaymentsListData;
import ru.pelraro.android.optimum.core.dialogs.PrinterSettingsDialogFragment;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.listitems.PaymentsListAdapter;
import ru.pelraro.android.optimum.core.log.Logger;
import ru.pelraro.android.optimum.core.log.LoggerFiscal;
import ru.pelraro.android.optimum.core.print.PrintDisabledTypeException;
import ru.pelraro.android.optimum.core.print.PrinterSettings;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.core.util.Toaster;
import ru.pelraro.android.optimum.logic.AttributeKey;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.DocumentAttributes;
import ru.pelraro.android.optimum.logic.common.Attributes;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Documents;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.exception.AcceptException;
import ru.pelraro.android.optimum.logic.mobilecash.MobileCashRegister;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.states.AcceptValidator;

public class InvoicePaymentsListFragment extends ProgressFragment {

    private static final String TAG = InvoicePaymentsListFragment.class.getSimpleName();

    public static final String KEY_PAYMENT_FOR_ACCEPT = "KEY_PAYMENT_FOR_ACCEPT";
    /**
     * Checked in this order by getMobileCashPackage, so when both are installed the first one
     * listed is used.
     */
    private static final String[] MOBILE_CASH_PACKAGES = {"ru.pelraro.optimum.mobilecashdesk.ent", "ru.pelraro.optimum.mobilecashdesk"};
    /**
     * Suffixes appended to the chosen package name to form the intent action, so each action
     * matches the installed app.
     */
    private static final String MOBILE_CASH_ACTION_PRINT = ".PRINT_RECEIPT";
    private static final String MOBILE_CASH_ACTION_SUSPENDED = ".GET_SUSPENDED_RECEIPTS";
    private static final String MOBILE_CASH_ACTION_PRINTED = ".GET_PRINTED_RECEIPTS";
    private static final String MOBILE_CASH_REQUEST_DATA = "EXTRA_DATA";
    private static final String MOBILE_CASH_REPLY_DATA = "EXTRA_DATA";
    /**
     * Extra result code from the cash app for a suspended receipt; onActivityResult treats it as
     * not confirmed but keeps the saved printed payment.
     */
    private static final int MOBILE_CASH_RESULT_SUSPENDED = -2;
    /**
     * Request codes for the cash app (1001–1003) lie outside the dialog codes (101–111), so
     * onActivityResult can tell a cash app reply from a dialog result.
     */
    private static final int MOBILE_CASH_PRINT_RECEIPT = 1001;
    private static final int MOBILE_CASH_GET_SUSPENDED = 1002;
    private static final int MOBILE_CASH_GET_PRINTED = 1003;
    /**
     * Dialog codes are also the request codes under which dialog results return to
     * onActivityResult.
     */
    private static final int DIALOG_PRINTER_SETTINGS = 106;
    private static final int DIALOG_MOBILE_CASH_NOT_INSTALLED = 104;
    private static final int DIALOG_UNCONFIRMED_PAYMENT = 107;
    private static final int DIALOG_PAYMENT_ACCEPT_ERROR = 103;
    private static final int DIALOG_INVOICE_OVER_PAID = 102;
    private static final int DIALOG_INVOICE_WAS_PAID = 101;
    private static final int DIALOG_PAYMENT_PRINT_ERROR = 108;
    private static final int DIALOG_PAYMENT_PRINT_SUCCESS = 109;
    private static final int DIALOG_MOBILE_CASH_NOT_CONFIRMED = 105;
    private static final int DIALOG_CANNOT_PRINT_PAYMENT = 110;
    private static final int DIALOG_CANNOT_CONFIRM_PAYMENT = 111;
    /**
     * Context menu item ids that onContextItemSelected switches on.
     */
    private static final int ACTION_CONFIRM_PAYMENT = 1;
    private static final int ACTION_DELETE_PAYMENT = 2;
    private static final int ACTION_PRINT_PAYMENT = 3;
    private ListView _paymentsView;
    private InvoicePaymentsListData _data;
    private PaymentsListAdapter _paymentsAdapter;
    private TextView _invoiceTitle;
    private TextView _invoiceSum;
    private TextView _invoiceClient;
    private StatusPieChart _chart;

    /**
     * The adapter's confirm button goes down the same path as the "confirm" context menu item.
     */
    PaymentsListAdapter.IConfirmClickListener _printListener = new PaymentsListAdapter.IConfirmClickListener() {
        @Override
        public void onConfirm(Payment payment) {
            runReceiptPrinting(payment);
        }
    };

    /**
     * setRetainInstance keeps _data and the adapter across recreation, which is why
     * onActivityCreated starts loading only when _data is still null.
     */
    public static InvoicePaymentsListFragment newInstance(Bundle args) {
        InvoicePaymentsListFragment fragment = new InvoicePaymentsListFragment();

        fragment.setArguments(args);
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setContentView(inflater, R.layout.fragment_payments_list);

        setHasOptionsMenu(true);

        _paymentsView = (ListView) view.findViewById(android.R.id.list);

        // The header takes list position 0, so every list position must be reduced by
        // getHeaderViewsCount before it indexes the adapter.
        View header = inflater.inflate(R.layout.fragment_payments_header, null, false);
        _paymentsView.addHeaderView(header, null, true);

        _invoiceTitle = (TextView) view.findViewById(R.id.documentTitle);
        _invoiceSum = (TextView) view.findViewById(R.id.documentSum);
        _invoiceClient = (TextView) view.findViewById(R.id.documentClient);
        _chart = (StatusPieChart) view.findViewById(R.id.chart);

        Legend legend = _chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setYOffset(2);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        registerForContextMenu(_paymentsView);

        // A null _data means this is a first creation, so data and adapter are built and loading
        // starts. Otherwise the retained data is reused and only the newly inflated views are
        // refilled, and only once loading has finished.
        if (_data == null) {
            _data = new InvoicePaymentsListData();
            _paymentsAdapter = new PaymentsListAdapter(getContext(), _printListener);
            startLoader(getArguments());
        } else if (_data.isInitialized()) {
            updateView();
        }

        _paymentsView.setAdapter(_paymentsAdapter);

        _paymentsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Document doc;
                // Position 0 is the header and stands for the invoice. With one header, list
                // position 3 maps to adapter item 2.
                if (position == 0) {
                    doc = _data.getInvoice();
                } else {
                    doc = _paymentsAdapter.getItem(position - _paymentsView.getHeaderViewsCount());
                }
                // Documents open only when no session manager exists; otherwise clicks do nothing.
                if (doc != null && Services.getSessionManager() == null) {
                    DocumentRunner.view((BaseActivity) getActivity(), doc.getId());
                }
            }
        });
    }

    /**
     * Sends data to the cash app with an explicit package so only that app receives it. The action
     * is the package name plus a suffix, for example "ru.pelraro.optimum.mobilecashdesk" +
     * ".PRINT_RECEIPT". If no cash app is installed, the user sees a dialog and no intent is
     * started.
     */
    private void requestMobileCash(String data, String logOperation, String actionSuffix, int requestCode) {
        // A null package means neither known cash app is installed.
        String mobileCashPackage = getMobileCashPackage();
        if (mobileCashPackage == null) {
            Logger.get().info("Cannot execute OMK operation " + logOperation + ". OMK is not installed");
            showDialog(DIALOG_MOBILE_CASH_NOT_INSTALLED);
            return;
        }

        LoggerFiscal.get().info(TAG, createLogMessage(data, logOperation));

        Intent intent = new Intent(mobileCashPackage + actionSuffix).setPackage(mobileCashPackage);
        intent.putExtra(MOBILE_CASH_REQUEST_DATA, data);
        startActivityForResult(intent, requestCode);
    }

    /**
     * True only when the installed cash app has an activity for the suspended-receipts action.
     * resolveActivity returns null if nothing handles the intent, so older app builds without it
     * give false.
     */
    private boolean hasOMKSupportForSuspendedReceipts() {
        String mobileCashPackage = getMobileCashPackage();
        if (mobileCashPackage == null) {
            return false;
        }

        Intent intent = new Intent(mobileCashPackage + MOBILE_CASH_ACTION_SUSPENDED).setPackage(mobileCashPackage);
        return intent.resolveActivity(getActivity().getPackageManager()) != null;
    }

    private void requestSuspendedReceipts() {
        String data = MobileCashRegister.createJson();
        requestMobileCash(data, "REQUEST_SUSPENDED", MOBILE_CASH_ACTION_SUSPENDED, MOBILE_CASH_GET_SUSPENDED);
    }

    private void requestPrintedReceipts() {
        String data = MobileCashRegister.createJson();
        requestMobileCash(data, "REQUEST_PRINTED", MOBILE_CASH_ACTION_PRINTED, MOBILE_CASH_GET_PRINTED);
    }

    /**
     * A fiscal payment still suspended in the cash app is not deleted. It becomes the printing
     * payment and the user is asked about it. Any other payment is deleted at once and the list
     * reloads.
     */
    private void runPaymentDeleting(Payment payment) {
        if (Documents.useFiscalRegister(payment) && _data.isPaymentSuspended(payment)) {
            _data.setPrintingPayment(payment);
            showDialog(DIALOG_UNCONFIRMED_PAYMENT);
        } else {
            Documents.deleteDocument(payment);
            startLoader(getArguments());
        }
    }

    /**
     * The payment is recorded as the printing payment before the check. When an earlier printed
     * payment is still open, the user is asked first, and an OK later starts the
     * suspended-receipts query in onActivityResult.
     */
    private void runReceiptPrinting(Payment payment) {
        _data.setPrintingPayment(payment);
        if (_data.hasPrintedPayment()) {
            showDialog(DIALOG_UNCONFIRMED_PAYMENT);
        } else {
            printReceipt(payment);
        }
    }

    private void printReceipt(Payment payment) {
        // Checks run in order. With 0 payable the invoice is already paid. With 500 payable and a
        // 700 payment it would be overpaid. Only after both pass is the fiscal register
        // considered.
        double payable = _data.getAmountPayable();
        if (payable <= 0) {
            showDialog(DIALOG_INVOICE_WAS_PAID);
        } else if (payable < payment.getSumRoubles()) {
            showDialog(DIALOG_INVOICE_OVER_PAID);
        } else if (!Documents.useFiscalRegister(_data.getInvoice())) {
            acceptPayment(payment);
        } else {
            Invoice invoice = _data.getInvoice();
            List<Payment> payments = _data.getConfirmedPayments();
            String mobileCashPackage = getMobileCashPackage();
            if (mobileCashPackage == null) {
                Logger.get().info("Cannot execute OMK operation REQUEST_PRINT. OMK is not installed");
                showDialog(DIALOG_MOBILE_CASH_NOT_INSTALLED);
                return;
            }
            // May be null if version info cannot be read; it is passed on to the JSON builder as
            // is.
            VersionInfo mobileCashVersion = getMobileCashAppVersion(mobileCashPackage);
            String data = MobileCashRegister.createJson(invoice, payments, payment, mobileCashVersion);
            // A null JSON means no request can be built, so the failure is logged with the payment
            // and the print error dialog is shown.
            if (data == null) {
                LoggerFiscal.get().error(TAG, createLogMessage(payment, null, "REQUEST_PRINT"));
                showDialog(DIALOG_PAYMENT_PRINT_ERROR);
            } else {
                // The payment is saved as printed before the request is sent, so an open outcome
                // can be traced later. This is skipped when the saved payment itself is being
                // resent, or when the cash app cannot list suspended receipts.
                if (!_data.isPrintingSavedPayment() && hasOMKSupportForSuspendedReceipts()) {
                    _data.savePrintedPayment(payment);
                }
                requestMobileCash(data, "REQUEST_PRINT", MOBILE_CASH_ACTION_PRINT, MOBILE_CASH_PRINT_RECEIPT);
            }
        }
    }

    /**
     * The loader restarts even when acceptance fails, so the list always shows the stored state
     * after an attempt.
     */
    private void acceptPayment(Payment payment) {
        try {
            AcceptValidator validator = new AcceptValidator(payment);
            validator.saveSession();
            validator.session().close();
        } catch (AcceptException e) {
            Logger.get().error(getString(R.string.payment_accept_error), e);
            showDialog(DIALOG_PAYMENT_ACCEPT_ERROR);
        }
        startLoader(getArguments());
    }

    private void showDialog(final int requestCode) {
        // Without a view the fragment is not attached and no dialog is shown. Otherwise the dialog
        // is posted to run after the current callback returns, which also covers calls made from
        // onActivityResult.
        View view = getView();
        if (view == null) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                Bundle args = new Bundle();
                switch (requestCode) {
                    case DIALOG_PAYMENT_ACCEPT_ERROR:
                        args.putInt("message_resid", R.string.payment_accept_error);
                        DialogsFragment.oneButtonDialog(InvoicePaymentsListFragment.this, requestCode, args);
                        break;
                    case DIALOG_PRINTER_SETTINGS:
                        PrinterSettingsDialogFragment.show(InvoicePaymentsListFragment.this);
                        break;
                    case DIALOG_INVOICE_OVER_PAID:
                        args.putString("message", getString(R.string.invoice_over_paid));
                        DialogsFragment.oneButtonDialog(InvoicePaymentsListFragment.this, requestCode, args);
                        break;
                    case DIALOG_INVOICE_WAS_PAID:
                        args.putString("message", getString(R.string.invoice_was_paid));
                        DialogsFragment.oneButtonDialog(InvoicePaymentsListFragment.this, requestCode, args);
                        break;
                    case DIALOG_MOBILE_CASH_NOT_INSTALLED:
                        args.putInt("message_resid", R.string.mobile_cash_not_installed);
                        DialogsFragment.oneButtonDialog(InvoicePaymentsListFragment.this, requestCode, args);
                        break;
                    case DIALOG_MOBILE_CASH_NOT_CONFIRMED:
                        args.putInt("message_resid", R.string.mobile_cash_not_confirmed);
                        DialogsFragment.oneButtonDialog(InvoicePaymentsListFragment.this, requestCode, args);
                        break;
                    case DIALOG_UNCONFIRMED_PAYMENT:
                        args.putString("message", _data.fillMessage(R.string.unconfirmed_payment));
                        DialogsFragment.twoButtonDialog(InvoicePaymentsListFragment.this, requestCode, args);
                        break;
                    case DIALOG_PAYMENT_PRINT_ERROR:
                        args.putString("message", _data.fillMessage(R.string.receipt_print_error));
                        DialogsFragment.oneButtonDialog(InvoicePaymentsListFragment.this, requestCode, args);
                        break;
                    case DIALOG_PAYMENT_PRINT_SUCCESS:
                        args.putString("message", _data.fillMessage(R.string.receipt_print_success));
                        DialogsFragment.oneButtonDialog(InvoicePaymentsListFragment.this, requestCode, args);
                        break;
                    case DIALOG_CANNOT_PRINT_PAYMENT:
                        args.putString("message", _data.fillMessage(R.string.receipt_cannot_print));
                        DialogsFragment.oneButtonDialog(InvoicePaymentsListFragment.this, requestCode, args);
                        break;
                    case DIALOG_CANNOT_CONFIRM_PAYMENT:
                        args.putString("message", _data.fillMessage(R.string.receipt_cannot_confirm));
                        DialogsFragment.oneButtonDialog(InvoicePaymentsListFragment.this, requestCode, args);
                        break;
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_payments_list, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.action_create_payment);
        // The create item is shown only when the data allows new payments and no session manager
        // exists. onLoadFinished invalidates the menu so this runs again after each load.
        item.setVisible(_data.canCreatePayments() && Services.getSessionManager() == null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create_payment) {
            openNewPayment(_data.getInvoice());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // A negative position after subtracting the header means the header was long-pressed, and
        // no menu is built for it.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        position -= _paymentsView.getHeaderViewsCount();
        if (position < 0) {
            return;
        }

        Payment payment = _paymentsAdapter.getItem(position);

        if (!payment.isConfirmed()) {
            // Each action is added only when its own check passes, so the menu can have from zero
            // to three items.
            menu.add(0, ACTION_CONFIRM_PAYMENT, 0, getString(R.string.action_confirm_payment));
        }

        if (_data.canDeletePayment(payment)) {
            menu.add(0, ACTION_DELETE_PAYMENT, 0, getString(R.string.action_delete_payment));
        }

        if (_data.canPrintPayment(payment)) {
            menu.add(0, ACTION_PRINT_PAYMENT, 0, getString(R.string.print_document));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Same header offset as in onCreateContextMenu, so the position refers to the payment the
        // menu was built for.
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        position -= _paymentsView.getHeaderViewsCount();
        Payment payment = _paymentsAdapter.getItem(position);

        switch (itemId) {
            case ACTION_CONFIRM_PAYMENT:
                runReceiptPrinting(payment);
                return true;
            case ACTION_DELETE_PAYMENT:
                runPaymentDeleting(payment);
                return true;
            case ACTION_PRINT_PAYMENT:
                printPayment(payment);
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String json = null;
        if (data != null) {
            json = data.getStringExtra(MOBILE_CASH_REPLY_DATA);
        }

        // Result of a print request. The payment it concerns is read back from _data, since the
        // reply itself does not carry it.
        if (requestCode == MOBILE_CASH_PRINT_RECEIPT) {
            Payment printingPayment = _data.getCurrentPrintingPayment();
            if (printingPayment == null) {
                Logger.get().info("Couldn't confirm payment");
                return;
            }

            String logOperation;
            // The result code picks the log label. Any code other than suspended or OK, including
            // cancel, is logged as rejected.
            if (resultCode == MOBILE_CASH_RESULT_SUSPENDED) {
                logOperation = "PRINT_SUSPENDED";
            } else if (resultCode == Activity.RESULT_OK) {
                logOperation = "RECEIPT_PRINTED";
            } else {
                logOperation = "PRINT_REJECTED";
            }
            LoggerFiscal.get().info(TAG, createLogMessage(printingPayment, json, logOperation));

            // Cancelled and suspended prints both leave the payment unconfirmed, so the user is
            // told.
            if (resultCode == Activity.RESULT_CANCELED || resultCode == MOBILE_CASH_RESULT_SUSPENDED) {
                showDialog(DIALOG_MOBILE_CASH_NOT_CONFIRMED);
            }

            // OK and cancel settle the outcome and drop the saved printed payment. A suspended
            // result keeps it, so the next print asks the user to resolve it.
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                _data.dropPrintedPayment();
            }

            if (resultCode == Activity.RESULT_OK) {
                // Attributes are taken from the reply using the payment owner's distributor id and
                // stored on the payment before it is accepted.
                HashMap<AttributeKey, AttributeValue> attributes = MobileCashRegister
                        .getAttributes(json, printingPayment.getId().ownerDistId());

                acceptPaymentWithAttributes(printingPayment, attributes);

                // When this print was resending the saved payment, printing goes on with the
                // payment from getPrintingPayment. Otherwise the printing payment is cleared.
                if (_data.isPrintingSavedPayment()) {
                    printReceipt(_data.getPrintingPayment());
                } else {
                    _data.setPrintingPayment(null);
                }
            }
            return;

        } else if (requestCode == DIALOG_UNCONFIRMED_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                requestSuspendedReceipts();
            }
            return;
        } else if (requestCode == MOBILE_CASH_GET_SUSPENDED) {
            LoggerFiscal.get().info(TAG, createLogMessage(json, "REPLY_SUSPENDED"));

            // If the saved payment's guid is missing from the suspended list, or the query was
            // cancelled, the printed-receipts list is asked next. If the guid is there, the
            // receipt was suspended and is printed again.
            String guid = _data.getPrintedPaymentGuid();
            if (resultCode == Activity.RESULT_CANCELED || !MobileCashRegister.containsGuid(json, guid)) {
                requestPrintedReceipts();
            } else if (resultCode == Activity.RESULT_OK) {
                Payment payment = _data.getPaymentByPrinted();
                if (payment != null) {
                    printReceipt(payment);
                } else {
                    showDialog(DIALOG_CANNOT_PRINT_PAYMENT);
                }
            }
            return;
        } else if (requestCode == MOBILE_CASH_GET_PRINTED) {
            LoggerFiscal.get().info(TAG, createLogMessage(json, "REPLY_PRINTED"));

            // Second stage of the query. A guid missing from the printed list means the outcome
            // could not be confirmed. If it is there, the receipt was printed, so its attributes
            // are taken from that receipt entry and the payment is accepted.
            String guid = _data.getPrintedPaymentGuid();
            if (resultCode == Activity.RESULT_CANCELED || !MobileCashRegister.containsGuid(json, guid)) {
                showDialog(DIALOG_PAYMENT_PRINT_ERROR);
            } else if (resultCode == Activity.RESULT_OK) {
                Payment payment = _data.getPaymentByPrinted();
                if (payment != null) {
                    HashMap<AttributeKey, AttributeValue> attributes = MobileCashRegister
                            .getAttributes(json, guid, payment.getId().ownerDistId());

                    acceptPaymentWithAttributes(payment, attributes);
                    showDialog(DIALOG_PAYMENT_PRINT_SUCCESS);
                } else {
                    showDialog(DIALOG_CANNOT_CONFIRM_PAYMENT);
                }
            }
            return;
        } else if (requestCode == DIALOG_PAYMENT_PRINT_ERROR || requestCode == DIALOG_PAYMENT_PRINT_SUCCESS) {
            _data.dropPrintedPayment();
        }

        // Every other code is passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each returned attribute overwrites any value under the same key on the payment. An empty map
     * leads to a plain acceptance.
     */
    private void acceptPaymentWithAttributes(Payment payment, HashMap<AttributeKey, AttributeValue> attributes) {
        DocumentAttributes documentAttributes = payment.getAttributes();
        for (Map.Entry<AttributeKey, AttributeValue> item : attributes.entrySet()) {
            documentAttributes.setValue(item.getKey(), item.getValue());
        }
        acceptPayment(payment);
    }

    /**
     * Stored only here; onLoadFinished picks it up after the next load and starts printing it.
     */
    public void setPaymentForAccept(Document.ID paymentId) {
        _data.setPaymentForAccept(paymentId);
    }

    /**
     * Called when loading completes: the views are refreshed and the menu is invalidated.
     */
    @Override
    protected void onLoadFinished() {
        updateView();
        getActivity().invalidateOptionsMenu();

        Payment paymentForAccept = _data.getPaymentForAccept();
        // The pending payment is cleared before printing starts. Accepting it restarts the loader
        // and calls this method again, and clearing it first stops it from being processed twice.
        if (paymentForAccept != null) {
            _data.setPaymentForAccept(null);
            runReceiptPrinting(paymentForAccept);
        }
    }

    /**
     * Prints on the printer set up in PrinterSettings, not through the cash app. When printing is
     * not allowed, the settings dialog opens instead.
     */
    private void printPayment(Payment payment) {
        FragmentActivity activity = getActivity();
        PrinterSettings settings = new PrinterSettings(activity);
        if (!settings.isPrintingAllowed()) {
            showDialog(DIALOG_PRINTER_SETTINGS);
            return;
        }
        try {
            _data.printPayment(activity, payment);
        } catch (PrintDisabledTypeException e) {
            Toaster.showLongToast(getActivity(), getString(R.string.MSG_UNABLE_TO_PRINT));
        }
    }

    private void updateView() {
        Invoice invoice = _data.getInvoice();

        // The title is the invoice type followed by " #" and the document number, so number 15
        // gives "<type> #15".
        String result = invoice.type() + " #" + invoice.getDocumentNumber();
        _invoiceTitle.setText(result);
        _invoiceClient.setText(invoice.getClient().name());
        _invoiceSum.setText(RounderUtils.money(invoice.getSumRoubles()));

        ArrayList<PieEntry> entries = new ArrayList<>();

        ArrayList<Integer> colors = new ArrayList<>();

        // 40000909 - cash payment type, 40000910 - card payment type
        entries.add(createEntry(_paymentsAdapter.getPaymentTypeName(Attributes.Value.ATTR_PAYMENT_CASH), _data.getCashPaidSum()));
        colors.add(getColor(R.color.green_pale));
        // The card slice is added only when the adapter has payment types, so the chart has two or
        // three slices. Colors are added in step so each index matches its entry.
        if (_paymentsAdapter.hasPaymentTypes()) {
            entries.add(createEntry(_paymentsAdapter.getPaymentTypeName(Attributes.Value.ATTR_PAYMENT_CARD), _data.getCardPaidSum()));
            colors.add(getColor(R.color.orange_pale));
        }
        entries.add(createEntry(getString(R.string.amount_payable), _data.getAmountPayable()));
        colors.add(getColor(R.color.black_pale));

        _chart.setValues(entries, colors, _data.getPercentPaid());

        // The fiscal flag decides how the adapter shows the payment rows.
        _paymentsAdapter.setData(_data.getPayments(), Documents.useFiscalRegister(invoice));
    }

    /**
     * The slice label is the name plus the money-formatted value. The value is cast to float for
     * the chart library, so very large sums lose precision.
     */
    private PieEntry createEntry(String name, double value) {
        StringBuffer title = new StringBuffer(name)
                .append(": ").append(RounderUtils.money(value));
        return new PieEntry((float)value, title.toString());
    }

    private int getColor(int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    @Override
    protected InitableImpl getInitableData() {
        return _data;
    }

    /**
     * Открытие новой платежки
     */
    private void openNewPayment(Invoice invoice) {
        DocumentRunner.createPayment((BaseActivity) getActivity(), invoice.getId(),
                invoice.getClient().id(), _data.getAmountPayable());
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so the
     * first package that resolves is returned. null is returned when neither is installed.
     */
    private String getMobileCashPackage() {
        PackageManager packageManager = getContext().getPackageManager();
        for (String packageName : MOBILE_CASH_PACKAGES) {
            try {
                PackageInfo info = packageManager.getPackageInfo(packageName, 0);
                return info.packageName;
            } catch (PackageManager.NameNotFoundException ignored) { }
        }
        return null;
    }

    /**
     * Returns null if the package is not installed; otherwise the value is whatever
     * VersionInfo.parseVersionInfo makes of versionName.
     */
    private VersionInfo getMobileCashAppVersion(String packageName) {
        PackageManager packageManager = getContext().getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(packageName, 0);
            return VersionInfo.parseVersionInfo(info.versionName);
        } catch (PackageManager.NameNotFoundException ignored) { }
        return null;
    }

    private static String createLogMessage(String json, String operation) {
        return createLogMessage(null, json, operation);
    }

    /**
     * Builds "Operation NAME for document #N (id):" followed by a newline and the JSON. The
     * document part is left out when document is null. A null or empty JSON is written as "JSON is
     * empty", so createLogMessage("", "REPLY_PRINTED") gives "Operation REPLY_PRINTED:\nJSON is
     * empty".
     */
    private static String createLogMessage(Document document, String json, String operation) {
        StringBuilder builder = new StringBuilder();
        builder.append("Operation ").append(operation);
        if (document != null) {
            builder.append(" for document #");
            builder.append(document.getDocumentNumber().toString());
            builder.append(" (");
            builder.append(document.getId().toString());
            builder.append(")");
        }
        builder.append(":\n");

        if (json == null || json.isEmpty()) {
            builder.append("JSON is empty");
        } else {
            builder.append(json);
        }
        return builder.toString();
    }
}
