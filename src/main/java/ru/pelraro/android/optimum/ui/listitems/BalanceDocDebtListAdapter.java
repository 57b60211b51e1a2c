/*
 * Fills balance_debt rows from DocumentDebt entries of the data source, reusing recycled views
 * through a ViewHolder stored in the view's tag. Each row shows the document's number, type,
 * dates, sum, debt, payment type and client. The number is red when the document is outstanding
 * and yellow on a peremptory day. The row is disabled when the document cannot be paid.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.DocumentDebt;
import ru.pelraro.android.optimum.ui.states.IDataSource;
import ru.pelraro.android.optimum.ui.util.ThemeResources;

public class BalanceDocDebtListAdapter extends ItemListAdapter {

	public BalanceDocDebtListAdapter(Context context, IDataSource datasource) {
		super(context, datasource);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {        	
        	holder = new ViewHolder();
        	convertView = getLayoutInflater().inflate(
        			R.layout.balance_debt, null);
        	holder.docNumber    = (TextView) convertView.findViewById(R.id.docNumber);
        	holder.docType      = (TextView) convertView.findViewById(R.id.docType);
        	holder.docShippingDate   = (TextView) convertView.findViewById(R.id.docShippingDate);
        	holder.docSumm      = (TextView) convertView.findViewById(R.id.docSumm);
			holder.docPaymentDate      = (TextView) convertView
					.findViewById(R.id.docPaymentDate);
			holder.docTypePayment = (TextView) convertView
					.findViewById(R.id.docTypePayment);
			holder.docDebt = (TextView) convertView
					.findViewById(R.id.docDebt);
			holder.docClientName = (TextView) convertView
					.findViewById(R.id.docClientName);

					
        	// Later calls with a recycled view read the holder back from this tag instead of
        	// looking the views up again.
        	convertView.setTag(holder);
        	
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        
        // The data source must supply DocumentDebt objects at each position, or this cast fails.
        DocumentDebt item = (DocumentDebt)getItem(position);
		
        holder.docNumber.setText(item.number());
        holder.docShippingDate.setText(ToString.date(item.shippingDate()));
        holder.docSumm.setText(ToString.money(item.sum()));
        holder.docType.setText(item.type());
        holder.docPaymentDate.setText(ToString.date(item.paymentDate()));
		holder.docDebt.setText(ToString.money(item.debt()));
		holder.docTypePayment.setText(item.paymentType());
		holder.docClientName.setText(item.clientName());

		// Being outstanding is checked first, so it wins over the peremptory-day color.
		if (item.isOutstanding())
		{
			holder.docNumber.setTextColor(ThemeResources.getColor(R.attr.redColor));
		}
		else if (item.isPeremptoryDay())
		{
			holder.docNumber.setTextColor(ThemeResources.getColor(R.attr.yellowColor));
		}
		else 
			holder.docNumber.setTextColor(getDefaultTextColor());

		// Set on every call, so a reused view never keeps the enabled state of another document.
		convertView.setEnabled(item.canPay());
        return convertView;
	}

	class ViewHolder {
		TextView docNumber;
		TextView docType;
		TextView docShippingDate;
		TextView docSumm;
		TextView docPaymentDate;
		TextView docTypePayment;
		TextView docCredit;
		TextView docDebt;
		TextView docClientName;
	}

}
