/*
 * Fills balance_doc rows from BalanceDocItem entries: date, short type, number, sum and balance.
 * Recycled views keep their looked-up TextViews in a ViewHolder tag, so only new views are
 * inflated and searched.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.ui.states.IDataSource;

public class BalanceDocListAdapter extends ItemListAdapter {

	public BalanceDocListAdapter(Context context, IDataSource datasource) {
		super(context, datasource);
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {        	
        	holder = new ViewHolder();
        	convertView = getLayoutInflater().inflate(
        			R.layout.balance_doc, null);
        	holder.docDate    = (TextView) convertView.findViewById(R.id.dateDoc);
        	holder.docType   = (TextView) convertView.findViewById(R.id.docType);
        	holder.docNumber = (TextView) convertView.findViewById(R.id.docNumber);
        	holder.docSumm = (TextView) convertView.findViewById(R.id.docSumm);
			holder.docBalance = (TextView) convertView
					.findViewById(R.id.docBalance);
        	convertView.setTag(holder);
        	
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        
        // Positions must hold BalanceDocItem objects. Their public fields are read directly, and
        // money values are formatted by ToString.money.
        BalanceDocItem item = (BalanceDocItem)getItem(position);
		
        holder.docDate.setText(ToString.date(item.date));
        holder.docType.setText(item.shortNameTypeDoc);
        holder.docNumber.setText(item.numberDoc);
        holder.docSumm.setText(ToString.money(item.summDoc));
        holder.docBalance.setText(ToString.money(item.balanceDoc));

        return convertView;
	}

	class ViewHolder {
		TextView docDate;
		TextView docType;
		TextView docNumber;
		TextView docSumm;
		TextView docBalance;
	}

}
