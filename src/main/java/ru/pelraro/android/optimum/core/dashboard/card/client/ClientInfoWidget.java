/*
 * Shows the client's name, external id, address, phone and contact person as text lines on a
 * dashboard card with id 0. The card has no header. updateCardView shows the no-data view for
 * empty data. Otherwise it fills each line through setTextOrHide, so blank fields disappear.
 */
package ru.pelraro.android.optimum.core.dashboard.card.client;

import android.content.Context;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.data.ClientInfoWidgetData;

public class ClientInfoWidget extends ClientBaseWidget {
	
	private ClientInfoWidgetData _data = new ClientInfoWidgetData();
	private TextView _name;
	private TextView _exid;
	private TextView _address;
	private TextView _phone;
	private TextView _contact;

	public ClientInfoWidget(Context context) {
		super(context);
	}

	@Override
	public int getId() {
		return 0;
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.client_info_header);
	}
	
	@Override
	protected View createCardContentView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.widget_client_info, null);
		_name = (TextView) v.findViewById(R.id.name);
		_exid = (TextView) v.findViewById(R.id.exid);
		_address = (TextView) v.findViewById(R.id.address);
		_phone = (TextView) v.findViewById(R.id.phone);
		_contact = (TextView) v.findViewById(R.id.contact);
		return v;
	}
	
	@Override
	protected void updateCardView() {
		// Returns before the lines are updated when there is no data, so they keep their previous
		// text.
		if(_data.isEmpty()) {
			showEmptyView(R.string.no_data);
			return;
		} else {
			hideEmptyView();
		}
		// The name is shown without a label, and every other line is prefixed with its dimmed
		// label.
		setTextOrHide(_name, _data.getName());
		setTextOrHide(_exid, _data.getExID(), R.string.exid);
		setTextOrHide(_address, _data.getAddress(), R.string.address);
		setTextOrHide(_phone, _data.getPhone(), R.string.phone);
		setTextOrHide(_contact, _data.getContact(), R.string.contact_person);
	}
	
	@Override
	public boolean isAvailable() {
		return true;
	}
	
	@Override
	public ClientInfoWidgetData getData() {
		return _data;
	}
	
	@Override
	public int getColumns() {
		return 2;
	}
	
	@Override
	public String getDescription() {
		return null;
	}
	
	@Override
	@Nullable
	protected View createCardHeaderView() {
		return null;
	}
}
