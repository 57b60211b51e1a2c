/*
 * Binds a searchable list of document summaries to rows inflated from item_document, keeping each
 * row's widgets in a ViewHolder stored as the view tag. setData replaces or clears the list,
 * re-initialises search and refreshes the list. getView then reads the document at the position
 * and fills in the name with its number, the date, the status and shipping icons, the client, one
 * line of extra information, the agent, the address and the sum. Whether addresses show is read
 * from the settings once, in the constructor.
 */
package ru.pelraro.android.optimum.core.listitems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.pelraro.android.optimum.common.util.ToString;
import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.logic.DocumentInfo;
import ru.pelraro.android.optimum.logic.prefs.SettingsManager;
import ru.pelraro.android.optimum.logic.round.RounderUtils;

public class DocumentsListAdapter extends SearchableListAdapter{
    private static final String TAG = "DocumentsListAdapter";	
	private Context _context;
	private LayoutInflater _inflater;
	/**
	 * Read only once, so a change in the settings takes effect only for a new adapter.
	 */
	private boolean _showAddress;
	
	public DocumentsListAdapter(Context context) {
		_context = context;
		_inflater = LayoutInflater.from(context);
		_showAddress = new SettingsManager(context).isAddressVisibile();
	}
	
	public void setData(List<DocumentInfo> data){
		// Null clears the list rather than storing null, so getCount and getItem keep working on
		// an empty list.
		if (data != null) { 
			setList(data);
		} else {
			clearData();
		}
		initSearchProvider();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return getList().size();
	}
	
	@Override
	public long getItemId(int position) {
		// Returns 0 for every position, so documents have to be told apart by position or by item,
		// not by id.
		return 0;
	}

	@Override
	public DocumentInfo getItem(int position) {
		return (DocumentInfo)getList().get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
    	// Views are looked up only when a row is inflated; a recycled row takes its holder from
    	// the tag, which requires every recycled view to have been built here.
    	if (convertView == null) {
			convertView = _inflater.inflate(R.layout.item_document, parent ,false);
			holder = new ViewHolder();
			holder.dStatusIcon = (ImageView)convertView.findViewById(R.id.docStatus);
			holder.dIsShippedIcon = (ImageView)convertView.findViewById(R.id.docIsShippedIcon);
			holder.dName = (TextView)convertView.findViewById(R.id.docTypeNum);
			holder.dDate = (TextView)convertView.findViewById(R.id.docDate);
			holder.dClient = (TextView) convertView.findViewById(R.id.docClient);			
			holder.dAdditionalInfo = (TextView) convertView.findViewById(R.id.docAdditionalInfo);	
			holder.dClient = (TextView) convertView.findViewById(R.id.docClient);
			holder.dAgent = (TextView) convertView.findViewById(R.id.docAgent);			
			holder.dAddress = (TextView) convertView.findViewById(R.id.docAddress);
			holder.dSumm = (TextView) convertView.findViewById(R.id.docSumm);			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
    	
		final DocumentInfo document = getItem(position);
		
    	final String nameAndNumber = _context.getString(R.string.document_type_num,
    			document.getTypeDoc(), document.getNumberDoc());
    	holder.dName.setText(nameAndNumber);
    	
		holder.dDate.setText(ToString.dateTimeShort(document.getDate()));
		final int statusIconId = getStatusIconId(document.getStatusDoc());
		// -1 marks a status without an icon; INVISIBLE rather than GONE keeps the icon's space, so
		// the row layout does not shift.
		if (statusIconId != -1) {
			holder.dStatusIcon.setBackgroundResource(statusIconId);
			holder.dStatusIcon.setVisibility(View.VISIBLE);
		} else {
			holder.dStatusIcon.setVisibility(View.INVISIBLE);
		}
		
		// A shipped order outranks a contract document, and only one badge shows; with neither,
		// the view is removed from the layout.
		if (document.isShippedOrder()) {
			holder.dIsShippedIcon.setBackgroundResource(R.drawable.status_shipped);
			holder.dIsShippedIcon.setVisibility(View.VISIBLE);
		} else if (document.isContractDocument()) {
            holder.dIsShippedIcon.setBackgroundResource(R.drawable.status_contract);
            holder.dIsShippedIcon.setVisibility(View.VISIBLE);
        } else {
			holder.dIsShippedIcon.setVisibility(View.GONE);
		}
		
		holder.dClient.setText(document.getClient());

		
		/*
		 * Дополнительная информация к накладной: дата плановой отгрузки, номер мастер-документа
		 * или название акции. Если ничего из этого показывать не нужно, поле скрываем.
		 */ 
		
		
		if (document.isShipmentDateVisible()) {
	        // Only the first source that applies is shown, in the order shipping date, master
	        // document, promotion; a promotion counts only when its id is above 0.
	        String shipTo = _context.getString(R.string.order_shipping_date) + " " + 
	        				ToString.dateTimeShort(document.getShippingDate());

			holder.dAdditionalInfo.setText(shipTo);			
			holder.dAdditionalInfo.setVisibility(View.VISIBLE);
		} else if (document.isMasterDocVisible()) {
	        String masterDoc = _context.getString(R.string.payment_master_doc) + " " + 
					document.getMasterDocNumber();
				
			holder.dAdditionalInfo.setText(masterDoc);			
			holder.dAdditionalInfo.setVisibility(View.VISIBLE);
		} else if(document.getPromotionId()>0){
	        String promotionName = _context.getString(R.string.promotion_info,document.getPromotionName());
				
			holder.dAdditionalInfo.setText(promotionName);			
			holder.dAdditionalInfo.setVisibility(View.VISIBLE);
		}	
		else {
			holder.dAdditionalInfo.setVisibility(View.GONE);
		}
		
		String agent = document.getAgent();
		// The agent line needs both a non-null name and the document's own visibility flag.
		if (agent != null && document.isAgentNameVisible()) {
			holder.dAgent.setText(agent);
			holder.dAgent.setVisibility(View.VISIBLE);
		} else {
			holder.dAgent.setVisibility(View.GONE);
		}		
		
		holder.dAddress.setText(document.getAddress());
		// Visibility depends only on the setting, not on whether the document has an address.
		holder.dAddress.setVisibility(_showAddress ? View.VISIBLE : View.GONE);
		
		// A zero or negative sum hides the field, but the text is still formatted with
		// RounderUtils.money.
		holder.dSumm.setVisibility(document.getSumm() > 0 ? View.VISIBLE : View.GONE);
		holder.dSumm.setText(RounderUtils.money(document.getSumm()));
		
		return convertView;
	}
	
    /**
     * Holds the widgets of one inflated row so that findViewById runs only once per view.
     */
    class ViewHolder {
        TextView dName;
        ImageView dStatusIcon;
        ImageView dIsShippedIcon;
        TextView dDate;
        TextView dAdditionalInfo;
        TextView dClient;
		TextView dAgent;
		TextView dAddress;
		TextView dSumm;		
    }

	@Override
	protected String getSearchProviderTag() {
		// Identifies this adapter's search provider by a fixed string.
		return TAG;
	}	
	
	/**
	 * Возвращает идентификатор ресурса (иконки), используемой для пиктограммы по идентификатору статуса документа
	 * 
	 * @param statusDoc статус документа из {@link DocumentInfo}
	 * @return R.drawable... или -1, если иконки для статуса нет
	 */
    private int getStatusIconId(int statusDoc) {
    	// Only the seven listed codes map to icons; every other code, including 0, gives -1.
    	int result;
    	
    	switch (statusDoc) {
    		case 2:
    			result = R.drawable.status_not_accepted;
    			break;
    		case 5:
    			result = R.drawable.status_sended;
    			break;
    		case 7:
    			result = R.drawable.status_accepted;
    			break;
    		case 19:
    			result = R.drawable.status_accepted_confirmed;
    			break;
    		case 20:
    			result = R.drawable.status_received_confirmed;
    			break;
    		case 21:
    			result = R.drawable.status_sended_confirmed;
    			break;
    		case 15:
    			result = R.drawable.status_received;
    			break;
    		default:
    			result = -1;
    			break;
    	}
    	
    	return result;
    }
}
