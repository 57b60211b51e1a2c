/*
 * Fills documents_row rows from DocumentInfo entries with number, date, type, client, address,
 * agent, sum and several icons, reusing recycled views through a ViewHolder tag. Each optional
 * element is shown or hidden on every call, so a reused view does not keep another document's
 * state. Contract documents replace the date with a shipping period and show a contract icon. One
 * TextView holds either the shipping date or the master document number, and the master document
 * wins when both apply. The client address is shown only if the constructor asks for it.
 */
package ru.pelraro.android.optimum.ui.listitems;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.android.optimum.R;
import ru.pelraro.android.optimum.common.ToString;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.persistent.RecordState;
import ru.pelraro.android.optimum.ui.states.IDataSource;

public class DocumentListAdapter extends ItemListAdapter {
	
	//Отображаем ли адрес клиента в списке
	private boolean _showAddress = true;

	public DocumentListAdapter(Context context, IDataSource datasource,
			boolean showAddress) {
		super(context, datasource);
		// Fixed for the adapter's lifetime and applied to every row.
		_showAddress = showAddress;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {        	
        	holder = new ViewHolder();
        	convertView = getLayoutInflater().inflate(
        			R.layout.documents_row, null);
        	holder.dName    = (TextView) convertView.findViewById(R.id.docNumber);
        	holder.dDate = (TextView) convertView.findViewById(R.id.docDate);
            holder.dType   = (TextView) convertView.findViewById(R.id.docType);
            holder.dStatusIcon = (ImageView) convertView.findViewById(R.id.docStatus);
            holder.dIsShippedIcon = (ImageView) convertView.findViewById(R.id.docIsShippedIcon);
            holder.dShipmentDate = (TextView) convertView.findViewById(R.id.docShipment);
        	holder.dClient = (TextView) convertView.findViewById(R.id.docClient);
        	holder.dAgent = (TextView) convertView.findViewById(R.id.docAgent);
        	holder.dAddress = (TextView) convertView.findViewById(R.id.docAddress);
        	holder.dSumm = (TextView) convertView.findViewById(R.id.docSumm);
        	holder.dIcon = (ImageView) convertView.findViewById(R.id.docIcon);
        	convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        
        DocumentInfo info = (DocumentInfo)getItem(position);
        holder.dName.setText(info.getNumberDoc());
        // The date with short time is shown by default, and a contract document overwrites it
        // below.
        holder.dDate.setText(ToString.dateShortTime(info.getDate()));
        holder.dType.setText(info.getTypeDoc());
        
        // Иконка статуса заказа
        Integer statusIconId = RecordState.getStatusIcon(info.getStatusDoc());
        // A null icon id makes the view INVISIBLE, so it still takes up its space in the row.
        if (statusIconId != null) {
        	holder.dStatusIcon.setBackgroundResource(statusIconId);
        	holder.dStatusIcon.setVisibility(ImageView.VISIBLE);
        } else {
        	holder.dStatusIcon.setVisibility(ImageView.INVISIBLE);
        }
        
        // Иконка, указывающая, что заказ уже отгружен
        if (info.getShippedOrder() == 1) {
        	// Only the value 1 shows the icon. Any other value hides it and frees its space.
        	holder.dIsShippedIcon.setBackgroundResource(R.drawable.document_is_shipped);
        	holder.dIsShippedIcon.setVisibility(ImageView.VISIBLE);
        }
        else {
        	holder.dIsShippedIcon.setVisibility(ImageView.GONE);
        }

        holder.dClient.setText(info.getClient());

        // Shown here, but may be overwritten below by the master document text.
        if (info.isShipmentDateVisible()) {
            holder.dShipmentDate.setText(getContext().getString(R.string.order_shipping_date) + " " + ToString.date(info.getShippingDate()));
            holder.dShipmentDate.setVisibility(ImageView.VISIBLE);
        }

        if (info.isContractDocument()){
            // For example, a contract shows its shipping start date, a dash and its end date in
            // the date field.
            holder.dDate.setText(ToString.date(info.getShippingDate()) + "-" + ToString.date(info.getShippingDateEnd()));
        	holder.dIcon.setVisibility(ImageView.VISIBLE);
        	holder.dIcon.setBackgroundResource(R.drawable.contract);
        }
        else {
            holder.dIcon.setVisibility(ImageView.GONE);
        }

        // Мастер-документ
        if (info.isMasterDocVisible()) {
            // Runs after the shipping date text, so the master document number replaces it when
            // both flags are set.
            holder.dShipmentDate.setText(getContext().getString(R.string.payment_master_doc) + " " + info.getMasterDocNumber());
            holder.dShipmentDate.setVisibility(ImageView.VISIBLE);
        }
        // Hidden only when neither text applies, because the two blocks above only ever make it
        // visible.
        if (!info.isShipmentDateVisible() && !info.isMasterDocVisible()) {
            holder.dShipmentDate.setVisibility(ImageView.GONE);
        }

        String agent = info.getAgent();
        // Both a non-null agent and the visibility flag are required to show the agent name.
        if (agent != null && info.isAgentNameVisible()) {
        	holder.dAgent.setText(agent);
        	holder.dAgent.setVisibility(TextView.VISIBLE);
        } else {
        	holder.dAgent.setVisibility(TextView.GONE);
        }
        holder.dAddress.setText(info.getAddress());
        // The address text is set even when hidden, so only visibility depends on the flag.
        holder.dAddress.setVisibility(_showAddress ? TextView.VISIBLE : TextView.GONE);

        holder.dSumm.setText(ToString.money(info.getSumm()));
        
        return convertView;
	}
	

	/**
	 * Caches the row's views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView dName;
		TextView dDate;
		TextView dType;
		ImageView dStatusIcon;
		ImageView dIsShippedIcon;
		TextView dShipmentDate;
		TextView dClient;
		TextView dAgent;
		TextView dAddress;
		TextView dSumm;
		ImageView dIcon;
	}

}
