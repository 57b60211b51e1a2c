/*
 * Shows an invoice header and the list of its payments. From here the user can open any document,
 * create a payment for the invoice, confirm an unconfirmed payment, or delete a payment after a
 * confirmation dialog. A PaymentsListData object holds the invoice, its payments and the selected
 * payment. The base ProgressFragment's loader fills it on every resume, and onLoadFinished pushes
 * it into the header holder, the list adapter and the options menu. Context-menu actions first
 * record the long-pressed payment in that data object, so the later confirm and delete steps act
 * on it. The instance is retained, so the data and adapter outlive activity recreation.
 */
package ru.pelraro.android.optimum.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.BaseActivity;
import ru.pelraro.android.optimum.core.PaymentConfirmationActivity;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.data.PaymentsListData;
import ru.pelraro.android.optimum.core.dialogs.DialogsFragment;
import ru.pelraro.android.optimum.core.fragments.runner.DocumentRunner;
import ru.pelraro.android.optimum.core.listitems.PaymentsListAdapter;
import ru.pelraro.android.optimum.core.loaders.InitableImpl;
import ru.pelraro.android.optimum.core.states.Services;
import ru.pelraro.android.optimum.logic.Person;
import ru.pelraro.android.optimum.logic.docs.Document;
import ru.pelraro.android.optimum.logic.docs.Invoice;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

/**
 * Payments list window. Shows list of payment documents for invoice.
 */
public class PaymentsListFragment extends ProgressFragment {

    /**
     * Context menu item ids. DIALOG_CONFIRM_DELETE is a request code for the dialog result, which
     * is a separate id space, so sharing the value 1 does not clash.
     */
    private static final int ACTION_CONFIRM_PAYMENT = 1;
    private static final int ACTION_DELETE_PAYMENT = 2;
    private static final int DIALOG_CONFIRM_DELETE = 1;

    private PaymentsListData _paymentsData;
    private PaymentsListAdapter _paymentsAdapter;
    private ListView _paymentsView;
    private InvoiceViewHolder _invoiceViewHolder;
    
    public static PaymentsListFragment newInstance(Bundle args) {
        PaymentsListFragment list = new PaymentsListFragment();
        list.setArguments(args);
        // Retaining the instance keeps _paymentsData and _paymentsAdapter across activity
        // recreation, and onActivityCreated only builds them while they are still null.
        list.setRetainInstance(true);
        return list;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // setContentView places the payments layout inside the view the base class returned, so
        // the lookups below search that view.
        setContentView(inflater, R.layout.fragment_payments_list);
        setHasOptionsMenu(true);
        
        if (view != null) {
            _paymentsView = (ListView) view.findViewById(android.R.id.list);
            
            _invoiceViewHolder = new InvoiceViewHolder(view);
            
            setEmptyViewFor(_paymentsView);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Long-presses on rows now reach onCreateContextMenu.
        registerForContextMenu(_paymentsView);
        
        // create for the first time
        if (_paymentsData == null) {
            _paymentsData = createNewData();
            _paymentsAdapter = new PaymentsListAdapter(getContext());
        }
        
        // The views are new after every recreation, so the adapter and the click listener are
        // attached each time, even when the retained data is reused.
        _paymentsView.setAdapter(_paymentsAdapter);
        _paymentsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                openDocumentViewer(getActivity(), _paymentsAdapter.getItem(position));
            }
        });
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the list after the user returns from payment
        // creation, confirmation or a document viewer.
        startLoader(getArguments());
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_payments_list, menu);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        MenuItem newPayment = menu.findItem(R.id.action_create_payment);
        // Visibility depends on loaded data; onLoadFinished invalidates the menu so this runs
        // again after each load.
        newPayment.setVisible(_paymentsData.canCreatePayments());
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_create_payment) {
            openNewPayment(_paymentsData.getInvoice());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
        Payment payment = _paymentsAdapter.getItem(acmi.position);

        // The selection is stored before the items are added, because canDeleteSelectedPayment and
        // the later confirm and delete actions read it from the data object.
        _paymentsData.setSelectedPayment(payment);
        
        // Confirm appears only for unconfirmed payments and delete only when the data object
        // allows it, so the menu can end up with no items.
        if (!payment.isConfirmed()) {
            menu.add(Menu.NONE, ACTION_CONFIRM_PAYMENT, 0, getString(R.string.action_confirm_payment));
        }
        
        if (_paymentsData.canDeleteSelectedPayment()) {
            menu.add(Menu.NONE, ACTION_DELETE_PAYMENT, 0, getString(R.string.action_delete_payment));
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
            case ACTION_CONFIRM_PAYMENT : {
                onConfirm(_paymentsData.getSelectedPayment());
                return true;
            }
            case ACTION_DELETE_PAYMENT: {
                // Deletion waits for the user; the answer comes back in onActivityResult under
                // request code DIALOG_CONFIRM_DELETE.
                showDialog(DIALOG_CONFIRM_DELETE);
                return true;
            }
        }
        
        return super.onContextItemSelected(item);
    }
    
    /**
     * Subclasses can override this to supply a different PaymentsListData.
     */
    protected PaymentsListData createNewData() {
        return new PaymentsListData();
    }

    public void onConfirm(Payment payment) {
        // Opens the confirmation activity without expecting a result; the list is refreshed by the
        // reload in onResume instead.
        Intent intent = PaymentConfirmationActivity.createIntentFor(getActivity(), payment);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DIALOG_CONFIRM_DELETE:
                if (resultCode == Activity.RESULT_OK) {
                    // Only RESULT_OK deletes. The payment removed is the one stored in
                    // onCreateContextMenu, and the loader is restarted so the list drops it.
                    _paymentsData.deleteSelectedPayment();
                    startLoader(getArguments());
                }
                break;
            
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    
    @Override
    protected void onLoadFinished() {
        // Header first, then rows, then the menu, since all three read the freshly loaded data.
        _invoiceViewHolder.setData();
        _paymentsAdapter.setData(_paymentsData.getPayments());
        
        // update "new payment" button
        getActivity().invalidateOptionsMenu();
    }
    
    @Override
    protected InitableImpl getInitableData() {
        // Hands the base class the data object that its loading fills before onLoadFinished runs.
        return _paymentsData;
    }
    
    private void showDialog(int id) {
        Bundle args = new Bundle();
        
        switch(id) {
            case DIALOG_CONFIRM_DELETE:
                // The two-button dialog gets its message and positive button text as resource ids
                // in the args bundle.
                args.putInt("message_resid", R.string.MSG_CONFIRM_DELETE);
                args.putInt("button_positive_resid", R.string.action_delete_payment);
        
                DialogsFragment.twoButtonDialog(this, id, args);
                break;

            default:
        }
    }

    /**
     * Holds the views of the invoice header block found under R.id.invoice and fills them from
     * _paymentsData after each load.
     */
    private class InvoiceViewHolder {

        private View _invoiceView;

        private ImageView _documentStatusView;

        private TextView _documentNameView;

        private TextView _amountPayableView;

        private TextView _clientNameView;

        private TextView _amountPaidView;

        private TextView _clientAddressView;

        private TextView _amountTotalView;

        private TextView _documentDateView;

        InvoiceViewHolder(View parent) {

            // All header views are looked up inside this container, which setData makes visible
            // only after the first load.
            _invoiceView = parent.findViewById(R.id.invoice);

            _documentStatusView = (ImageView) _invoiceView.findViewById(R.id.document_status);
            _documentNameView = (TextView) _invoiceView.findViewById(R.id.document_name);

            _amountPayableView = (TextView) _invoiceView.findViewById(R.id.amount_payable);

            _clientNameView = (TextView) _invoiceView.findViewById(R.id.client_name);

            _amountPaidView = (TextView) _invoiceView.findViewById(R.id.amount_paid);

            _clientAddressView = (TextView) _invoiceView.findViewById(R.id.client_address);

            _amountTotalView = (TextView) _invoiceView.findViewById(R.id.amount_total);

            _documentDateView = (TextView) _invoiceView.findViewById(R.id.document_date);
        }

        void setData() {

            Invoice invoice = _paymentsData.getInvoice();

            int statusIcon = getStatusResourceId(invoice.getState());

            // -1 means the state has no icon; INVISIBLE rather than GONE keeps its space in the
            // header layout.
            if (statusIcon != -1) {
                _documentStatusView.setImageResource(statusIcon);
                _documentStatusView.setVisibility(View.VISIBLE);
            }
            else {
                _documentStatusView.setVisibility(View.INVISIBLE);
            }

            _documentNameView.setText(invoice.type() + " #" + invoice.getDocumentNumber());

            Person client = invoice.getClient();

            _clientNameView.setText(client.name());
            _clientAddressView.setText(client.getAddress());

            // The payable amount comes from the data object, while the total comes from the
            // invoice itself.
            double amountPayable = _paymentsData.getAmountPayable();

            _amountPayableView.setText(RounderUtils.money(amountPayable));

            double amountTotal = invoice.getSumRoubles();

            _amountTotalView.setText(RounderUtils.money(amountTotal));

            // The paid amount is derived rather than loaded: for a total of 1000.00 with 250.00
            // still payable, the header shows 750.00 paid.
            _amountPaidView.setText(RounderUtils.money(amountTotal - amountPayable));

            Date date = invoice.acceptDate();

            _documentDateView.setText(ToString.dateTimeShort(date));

            // A new listener is set on every load, and it captures the invoice of that load.
            _invoiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDocumentViewer(getActivity(), invoice);
                }
            });

            _invoiceView.setVisibility(View.VISIBLE);
        }

        // maps a document state code to its status icon, -1 if none
        private int getStatusResourceId(int state) {
            switch (state) {

                case 5:
                    return R.drawable.status_sended;

                case 21:
                    return R.drawable.status_sended_confirmed;

                case 15:
                    return R.drawable.status_received;

                case 20:
                    return R.drawable.status_received_confirmed;

                case 7:
                    return R.drawable.status_accepted;

                case 19:
                    return R.drawable.status_accepted_confirmed;

                case 2:
                    return R.drawable.status_not_accepted;

                default:
                    return -1;
            }
        }
    }
    
    private void openNewPayment(@NonNull Invoice invoice) {
        // Starts payment creation for this invoice and its client, passing the amount still
        // payable. The host activity must be a BaseActivity because of the cast.
        DocumentRunner.createPayment((BaseActivity)getActivity(), 
            invoice.getId(), invoice.getClient().id(), _paymentsData.getAmountPayable());
    }

    /**
     * Static, so it takes the activity from its caller; the cast requires a BaseActivity host.
     */
    private static void openDocumentViewer(@NonNull Activity parent, @NonNull Document doc) {
        if (Services.getSessionManager() == null) {
        DocumentRunner.view((BaseActivity) parent, doc.getId());
        }
    }
}
