/*
 * Shows payments in a searchable list, each row with a state icon, a name, the payment type, the
 * accept date and the amount in roubles. setData stores the list in SearchableListAdapter,
 * rebuilds its search provider and refreshes the view. getView keeps a PaymentView holder in each
 * row's tag, and PaymentView.setData fills the row from a Payment, mapping its state code to an
 * icon.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.AttributeValue;
import ru.pelraro.android.optimum.logic.docs.Payment;
import ru.pelraro.android.optimum.logic.round.RounderUtils;
import ru.pelraro.android.optimum.logic.common.Attributes;

public class PaymentsListAdapter extends SearchableListAdapter {

    private static final String TAG = "PaymentsListAdapter";

    private LayoutInflater _inflater;
    private Context _context;

    public PaymentsListAdapter(@NonNull Context context) {
        _context = context;
        _inflater = LayoutInflater.from(context);
    }

    /**
     * The list is handed straight to setList; the search provider is rebuilt afterwards so it
     * works over the new payments.
     */
    public void setData(@NonNull List<Payment> list) {
        setList(list);
        initSearchProvider();
        notifyDataSetChanged();
    }

    @Override
    protected String getSearchProviderTag() {
        return TAG;
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public Payment getItem(int i) {
        return (Payment) getList().get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from the payment's own id, so they follow the payment rather than its
        // position.
        return getItem(i).getId().id();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PaymentView paymentView;
        View result = view;
        // A recycled row already carries its PaymentView in the tag; only new rows are inflated
        // and given a holder.
        if (result != null) {
            paymentView = (PaymentView) result.getTag();
        } else {
            result = _inflater.inflate(R.layout.item_payments_list, viewGroup, false);
            paymentView = new PaymentView(result);
            result.setTag(paymentView);
        }
        paymentView.setData(getItem(i), _context);
        return result;
    }

    /**
     * Holds the row's views so that each bind skips findViewById; being static, it keeps no
     * reference to the adapter.
     */
    private static class PaymentView {
        ImageView _documentStatusView;
        TextView _documentNameView;
        TextView _documentDateView;
        TextView _paymentTypeView;
        TextView _amountView;

        PaymentView(@NonNull View itemView) {
            _documentStatusView = (ImageView) itemView.findViewById(R.id.document_status);
            _documentNameView = (TextView) itemView.findViewById(R.id.document_name);
            _paymentTypeView = (TextView) itemView.findViewById(R.id.payment_type);
            _amountView = (TextView) itemView.findViewById(R.id.amount);
            _documentDateView = (TextView) itemView.findViewById(R.id.document_date);
        }

        void setData(Payment payment, @NonNull Context context) {
            int statusResourceId = getStatusResourceId(payment.getState());
            // States without an icon hide it with INVISIBLE, which keeps the space it takes in the
            // layout.
            if (statusResourceId != -1) {
                _documentStatusView.setImageResource(statusResourceId);
                _documentStatusView.setVisibility(View.VISIBLE);
            } else {
                _documentStatusView.setVisibility(View.INVISIBLE);
            }

            final String paymentName = payment.searchName();
            _documentNameView.setText(paymentName);

            // 4083 - payment type attribute
            final AttributeValue type = payment.getAttributes().getFirstValue(Attributes.ID.ATTR_PAYMENT_TYPE);
            // A payment without a type value shows an empty type.
            String paymentType = type != null ? type.getText() : "";
            _paymentTypeView.setText(paymentType);

            final Date date = payment.acceptDate();
            final String paymentDate = ToString.dateTimeShort(date);
            _documentDateView.setText(paymentDate);

            final double sum = payment.getSumRoubles();
            // The rouble sum is formatted for display by RounderUtils.money.
            final String paymentSum = RounderUtils.money(sum);
            _amountView.setText(paymentSum);
        }

        /**
         * Maps a payment state code to its status drawable; any code other than the seven handled
         * returns -1, which setData treats as no icon.
         */
        private static int getStatusResourceId(int state) {
            switch (state) {
                case 2:
                    return R.drawable.status_not_accepted;

                case 7:
                    return R.drawable.status_accepted;

                case 19:
                    return R.drawable.status_accepted_confirmed;

                case 5:
                    return R.drawable.status_sended;

                case 21:
                    return R.drawable.status_sended_confirmed;

                case 15:
                    return R.drawable.status_received;

                case 20:
                    return R.drawable.status_received_confirmed;

                default:
                    return -1;
            }
        }
    }
}
