/*
 * Shows the client's total debt and overdue debt on a dashboard card with id 4. Each value gets a
 * dimmed label and is hidden when it is blank. createCardContentView must run before
 * updateCardView, because the update writes into the two text views that it looks up.
 */
package ru.pelraro.android.optimum.core.dashboard.card.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.pelraro.android.optimum.core.R;
import ru.pelraro.android.optimum.core.dashboard.data.ClientDebtWidgetData;

public class ClientDebtWidget extends ClientBaseWidget {
	
	private ClientDebtWidgetData _data = new ClientDebtWidgetData();
	private TextView _debt;
	private TextView _overdueDebt;
	
	public ClientDebtWidget(Context context) {
		super(context);
	}

	@Override
	public int getId() {
		return 4;
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.balance_debt_activity);
	}
	
	@Override
	protected View createCardContentView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.widget_client_debt, null);
		_debt = (TextView) v.findViewById(R.id.debt);
		_overdueDebt = (TextView) v.findViewById(R.id.overdue_debt);
		return v;
	}
	
	@Override
	protected void updateCardView() {
		// The two lines are checked separately, so a blank overdue amount hides only its own line
		// and the total still shows.
		setTextOrHide(_debt, _data.getDebt(), R.string.dashboard_client_debt_debt);
		setTextOrHide(_overdueDebt, _data.getDebtOverdue(), R.string.dashboard_client_debt_debt_overdue);
	}
	
	@Override
	public boolean isAvailable() {
		return true;
	}
	
	@Override
	public ClientDebtWidgetData getData() {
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
}
